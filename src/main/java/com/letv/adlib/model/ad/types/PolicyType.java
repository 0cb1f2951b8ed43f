/*
 * Two values for a request flag, mapped to the strings 1 and 0; the preroll request shown carries
 * n=1.
 */
package com.letv.adlib.model.ad.types;

/**
 * 是否需要返回策略，请求参数n
 */
public enum PolicyType {
	Need("1"),
	NoNeed("0");

	private String _value;

	PolicyType(String value) {
		this._value = value;
	}

	public String value() {
		return _value;
	}
}
