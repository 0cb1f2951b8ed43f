/*
 * Checked exception for invalid ad parameters; ExceptionHandler reports any AdParamsException as
 * "paramsError", which it maps to UserLogErrorType.PARAMS_ERROR.
 */
package com.letv.adlib.model.exceptions;

/**
 * AdParamsException:广告相关异常
 */
public class AdParamsException extends Exception {

	private static final long serialVersionUID = 1L;

	public AdParamsException() {
		super();
		
	}

	/**
	 * @param detailMessage
	 */
	public AdParamsException(String detailMessage) {
		super(detailMessage);
		
	}

	/**
	 * @param throwable
	 */
	public AdParamsException(Throwable throwable) {
		super(throwable);
		
	}

	/**
	 * @param detailMessage
	 * @param throwable
	 */
	public AdParamsException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
		
	}

	

}
