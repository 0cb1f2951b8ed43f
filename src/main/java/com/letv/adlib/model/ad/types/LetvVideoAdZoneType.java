/*
 * Gives each video ad zone the string code a request puts in azType; page zones use one letter,
 * player zones a word such as pause.
 */
package com.letv.adlib.model.ad.types;

/**
 * 乐视视频广告位类型；页面广告位的编码即ark配置键的后缀，如mobile_letvVideo_f
 */
public enum LetvVideoAdZoneType {
	SPLASH_SCREEN("s"),
	FOCUS("f"),
	BANNER("b"),
	ALERT("a"),
	KEYWORD("k"),
	PREROLL("preroll"),
	PAUSE("pause"),
	OVERLAY("overlay");

	private String _value;

	LetvVideoAdZoneType(String value) {
		this._value = value;
	}

	public String value() {
		return _value;
	}
}
