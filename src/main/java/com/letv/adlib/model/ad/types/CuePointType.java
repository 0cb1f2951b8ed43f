/*
 * Maps kinds of ad point to numeric codes. value() gives the code as a string for requests, and
 * valueOf(int) maps a code back to its kind.
 */
package com.letv.adlib.model.ad.types;

/**
 * 广告点类型，value()为请求和上报中使用的数字编码
 */
public enum CuePointType {
	Page(1),
	PreRoll(2),
	Pause(3),
	Overlay(4),
	Standard(5);

	private int _value;

	CuePointType(int value) {
		this._value = value;
	}

	public String value() {
		return String.valueOf(_value);
	}

	public int valueInt() {
		return _value;
	}

	/**
	 * An unknown code returns null.
	 */
	public static CuePointType valueOf(int value) {
		// This is a linear scan over the five constants; for example, 2 gives PreRoll.
		for (CuePointType type : values()) {
			if (type._value == value) {
				return type;
			}
		}
		return null;
	}
}
