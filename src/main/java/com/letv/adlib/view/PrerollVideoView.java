/*
 * A video view for preroll playback that also keeps a volume setting: setVoice applies it to the
 * music stream and stores it in shared preferences, and getVoice reads it back.
 */
package com.letv.adlib.view;

import android.content.Context;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.widget.VideoView;

import com.letv.adlib.model.utils.SharedPreferencedUtil;

/**
 * preroll视频客户端
 */
public class PrerollVideoView extends VideoView {

	public PrerollVideoView(Context context) {
		super(context);
	}

	public PrerollVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PrerollVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	// 设置声音
	public void setVoice(int step, Context context, AudioManager audio) {
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, step, 0);
		// A step of zero or below is stored as -1, so storing never writes 0; for example, step 0
		// mutes the stream and saves -1.
		if (step <= 0) {
			step = -1;
		}
		SharedPreferencedUtil.putInt(context, "cn.com.mma.mobile.tracking.other", "preroll_voice", step);

	}

	// 获得声音，默认为-2
	public int getVoice(Context context) {
		int voice = SharedPreferencedUtil.getInt(context,
				"cn.com.mma.mobile.tracking.other", "preroll_voice");
		// A read value of 0 is reported as -2.
		if (voice == 0)
			return -2;
		return voice;
	}
}
