/*
 * Lists device types, each bound to a fixed string code that value() returns.
 */
package com.letv.adlib.devices.types;

/**
 * 设备类型
 * 
 */
public enum DeviceType {

	X60("x60"),S40("s40"),S50("s50"),C1("c1"),C1S("c1s"),MOBILE("mobile");
	
	private String _value;
	
	private DeviceType(String value) {
		_value = value;
	}

	public String value() {
		return _value;
	}

}
