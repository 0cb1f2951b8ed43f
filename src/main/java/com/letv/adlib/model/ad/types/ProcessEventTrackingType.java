/*
 * Each playback event carries its place as a fraction of the ad's length. For a 15 s ad, midpoint
 * at 0.5 falls at 7.5 s; progress carries 0, like start.
 */
package com.letv.adlib.model.ad.types;

/**
 * 播放进度监测事件（VAST事件名），value()为该事件在广告时长中的位置比例
 */
public enum ProcessEventTrackingType {
	start(0f),
	firstQuartile(0.25f),
	midpoint(0.5f),
	thirdQuartile(0.75f),
	complete(1f),
	progress(0f);

	private float _value;

	ProcessEventTrackingType(float value) {
		this._value = value;
	}

	public float value() {
		return _value;
	}
}
