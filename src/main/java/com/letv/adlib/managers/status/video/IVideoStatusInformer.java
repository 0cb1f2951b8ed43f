/*
 * Callback contract through which a player reports video start, pause and resume (with an
 * outer-player flag), resize, completion and errors, hosting activity lifecycle changes, and final
 * teardown.
 */
package com.letv.adlib.managers.status.video;

import android.graphics.Rect;

/**
 * 设置video广告状态回调
 * 
 * */

public interface IVideoStatusInformer {
	
	public void OnVideoResize(Rect playerRect); 
	public void OnVideoComplate();  
	public void onVideoError(); 
 
	public void OnVideoPause(boolean isOuterPlayer);
	public void OnVideoResume(boolean isOuterPlayer); 

	public void OnVideoStart();
	public void OnActivityResume();
	public void OnActivityPause();
	public void OnActivityExit(); 

	public void destory();
}
