/*
 * Checked exception for a tracking request answered with an error status; it keeps the code for
 * getCode and puts the code and URL in the message.
 */
package com.letv.adlib.model.exceptions;

import java.net.URL;

/**
 * 监测请求返回了错误状态码
 */
public class TrackingException extends Exception {

	private static final long serialVersionUID = 1L;

	private int code;

	public TrackingException(int code, URL url) {
		super("tracking status " + code + ": " + url);
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
