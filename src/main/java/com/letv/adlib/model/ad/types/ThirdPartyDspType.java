/*
 * Third-party ad platforms; getName() returns the lowercase label, hpg for the only constant.
 */
package com.letv.adlib.model.ad.types;

/**
 * 第三方广告平台，名称即JSON解析时给第三方素材设置的类型
 */
public enum ThirdPartyDspType {
	HPG("hpg");

	private String _name;

	ThirdPartyDspType(String name) {
		this._name = name;
	}

	public String getName() {
		return _name;
	}
}
