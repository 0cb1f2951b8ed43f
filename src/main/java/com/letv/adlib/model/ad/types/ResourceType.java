/*
 * The only data format, json, is sent in the ad request as res=json.
 */
package com.letv.adlib.model.ad.types;

/**
 * 广告数据格式，请求参数res
 */
public enum ResourceType {
	JSON("json");

	private String _value;

	ResourceType(String value) {
		this._value = value;
	}

	public String value() {
		return _value;
	}
}
