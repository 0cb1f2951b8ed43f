/*
 * Lists the app types the ad library distinguishes, each paired with a fixed string code that
 * value() returns.
 */
package com.letv.adlib.apps.types;

/**
 * APP类型
 * 
 */
public enum LetvAppsType {
	LETV_VIDEO("letvVideo"),
	DAKA("daKa"),
	TV("tv"),
	LETV_SPORT("letvSport"),
	BAIDU_SDK("baidu"),
	QIHU_SDK("qihu"),
	EASOU("easou"),
	QIHU_ASS("qihu_ass"),
	TV100("100tv");
	
	private String _value;
	
	private LetvAppsType(String value) {
		this._value = value;
	}

	public String value() {
		return _value;
	}

}
