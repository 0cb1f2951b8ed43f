/*
 * Gives ad code read access to the player's screen rectangle and current video and ad positions,
 * and lets it pause or resume the video.
 */
package com.letv.adlib.managers.status.ad;

import android.graphics.Rect;

public interface IPlayerStatusDelegate {
	public Rect getPlayerRect();
	public int getVideoCurrentTime();
	public int getAdCurrentTime();
	public void pauseVideo();
	public void resumeVideo();
}
