/*
 * Checks three host-facing pieces: PrerollVideoView keeping a voice level in shared preferences
 * and setting the music stream volume, ArkApplication finishing the activities it was given, and
 * ArkAdReqParam turning its fields into string request parameters.
 */
package com.letv.adlib.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;

import com.letv.adlib.sdk.types.ArkAdReqParam;
import com.letv.adlib.sdk.utils.ArkApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HostComponentsTest {

	@Test
	public void prerollVoiceIsStoredAndReadBack() {
		Context context = RuntimeEnvironment.getApplication();
		// Clearing this preferences file makes getVoice start from its unset value, which reads as
		// -2.
		context.getSharedPreferences("cn.com.mma.mobile.tracking.other", Context.MODE_PRIVATE).edit().clear().commit();
		PrerollVideoView view = new PrerollVideoView(context);
		AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

		assertEquals(-2, view.getVoice(context));
		view.setVoice(7, context, audio);
		assertEquals(7, view.getVoice(context));
		// setVoice pushes the level to the music stream as well as storing it.
		assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		view.setVoice(0, context, audio);
		// A level of 0 reads back as -1 rather than 0.
		assertEquals(-1, view.getVoice(context));
	}

	@Test
	public void arkApplicationFinishesTheActivitiesItHolds() {
		Activity first = Robolectric.buildActivity(Activity.class).create().get();
		Activity second = Robolectric.buildActivity(Activity.class).create().get();
		ArkApplication.getInstance().addActivity(first);
		ArkApplication.getInstance().addActivity(second);
		// One finishActivity call finishes both held activities.
		ArkApplication.getInstance().finishActivity();
		assertTrue(first.isFinishing());
		assertTrue(second.isFinishing());
	}

	@Test
	public void arkAdReqParamFillsItsParams() {
		ArkAdReqParam param = new ArkAdReqParam();
		param.adZoneType = ArkAdReqParam.LetvAdZoneType.PAUSE;
		param.isVIP = true;
		param.vid = "1001";
		param.streamUrl = "http://live.example/play?stream_id=s42";
		// fillParams maps PAUSE to "6", isVIP true to "1", unset flags to "0" and the unset cid to
		// an empty string, and takes sid from the stream_id value in streamUrl.
		param.fillParams();

		assertEquals("6", param.getAdReqParam("adZoneType"));
		assertEquals("0", param.getAdReqParam("adReqType"));
		assertEquals("1", param.getAdReqParam("isVIP"));
		assertEquals("0", param.getAdReqParam("isFromPush"));
		assertEquals("1001", param.getAdReqParam("vid"));
		assertEquals("s42", param.getAdReqParam("sid"));
		assertEquals("", param.getAdReqParam("cid"));

		// A streamId set directly wins over the one in streamUrl once fillParams runs again.
		param.streamId = "direct";
		param.fillParams();
		assertEquals("direct", param.getAdReqParam("sid"));
	}
}
