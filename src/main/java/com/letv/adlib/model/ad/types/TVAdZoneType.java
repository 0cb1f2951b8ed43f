/*
 * TV ad zones and their string codes; poster is the only one.
 */
package com.letv.adlib.model.ad.types;

/**
 * TV广告位类型，编码如配置键X60_tv_poster的后缀
 */
public enum TVAdZoneType {
	POSTER("poster");

	private String _value;

	TVAdZoneType(String value) {
		this._value = value;
	}

	public String value() {
		return _value;
	}
}
