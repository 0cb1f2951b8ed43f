/*
 * Numbers each kind of tracking event from 1 to 9. It gives the number as an int or a string, and
 * looks a constant up by its exact name.
 */
package com.letv.adlib.model.ad.types;

/**
 * 监测事件类型，value()作为监测地址参数rt
 */
public enum TrackingType {
	Impression(1),
	ClickThrough(2),
	ClickTracking(3),
	EventTracking(4),
	Compalete(5),
	ACComplate(6),
	DownloadError(7),
	ReachS(8),
	ReachR(9);

	private int _value;

	TrackingType(int value) {
		this._value = value;
	}

	public int value() {
		return _value;
	}

	public String getValueString() {
		return String.valueOf(_value);
	}

	/**
	 * Matching is by constant name; an unknown name or null returns null.
	 */
	public static TrackingType getEnumByName(String name) {
		// The name is trimmed, but case must match: " Impression " gives Impression, while
		// impression gives null.
		if (name != null) {
			try {
				return Enum.valueOf(TrackingType.class, name.trim());
			} catch (IllegalArgumentException ex) {
				return null;
			}
		}
		return null;
	}
}
