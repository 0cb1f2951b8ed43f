/*
 * Two ad source platforms, each with an int code read through value().
 */
package com.letv.adlib.model.ad.types;

/**
 * 广告来源平台，value()作为上报参数sys
 */
public enum DSPType {
	ARK(1),
	MIAOZHEN(2);

	private int _value;

	DSPType(int value) {
		this._value = value;
	}

	public int value() {
		return _value;
	}
}
