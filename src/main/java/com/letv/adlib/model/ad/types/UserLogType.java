/*
 * Lists ad user-log events with fixed numeric codes and maps them to action strings. Both mapping
 * methods agree: start or impression gives "1", click gives "2", and end or completion gives "3".
 * Anything else gives null.
 */
package com.letv.adlib.model.ad.types;

public enum UserLogType {
	// 访谈成功
	ACSuccess(1),// 访谈失败
	ACFail(2),// 素材获取成功
	AslbSuccess(3),// 素材获取失败
	AslbFail(4), // 广告开始
	EventStart(5),// 广告结束
	EventEnd(6), // 广告点击
	EventClicked(7),// 广告上报错误
	TrackError(100);

	private int _value;

	UserLogType(int value) {
		this._value = value;
	}

	public int value() {
		return this._value;
	}

	/**
	 * Only codes 5, 6 and 7 have an action; every other constant returns null.
	 */
	public String getUserLogAction() {
		String Action = null;
		switch(_value){
			case 5:
				Action = "1";
				break;
			case 6:
				Action = "3";
				break;
			case 7:
				Action = "2";
				break;
			default:
				break;
		}
		return Action;
	}
	
	/**
	 * The name is resolved through TrackingType, and a name that does not resolve gives null.
	 */
	public String getUserLogAction(String type){
		String Action = null;
		TrackingType trackType = TrackingType.getEnumByName(type);
		if(trackType != null){
			switch(trackType){
				case Impression:
					Action = "1";
					break;
				case Compalete:
					Action = "3";
					break ;
				case ClickThrough:
				case ClickTracking:
					Action = "2";
					break;
				default:
					break;
			}
		}
		return Action;
	}

	/**
	 * Names must match case exactly after trimming, so " EventEnd " gives EventEnd and "eventend"
	 * gives null.
	 */
	public UserLogType getEnumFromString(String value) {
		if (value != null) {
			try {
				return Enum.valueOf(UserLogType.class, value.trim());
			} catch (IllegalArgumentException ex) {
				return null;
			}
		}
		return null;
	}
}
