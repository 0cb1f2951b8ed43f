/*
 * Enumerates playback kinds, each carrying the string code returned by value().
 */
package com.letv.adlib.model.video.types;

/**
 * 视频播放类型
 */
public enum PlayType {
	/** 点播视频 **/
	VOD("1"),
	/** 点播续播视频 **/
	VOD_CONTINUE("2"),
	/** 直播视频 **/
	LIVE("3");

	private String _value;

	PlayType(String val) {
		_value = val;
	}

	public String value() {
		return _value;
	}
}
