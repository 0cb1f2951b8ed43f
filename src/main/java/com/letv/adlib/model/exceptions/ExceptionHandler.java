/*
 * Turns ad-request failures into a UserLogErrorType, reports it through a new AdStatusManager
 * built for the client info and cue point type, and passes the error text to ARKDebugManager. The
 * public overloads first reduce an exception to a marker string: RequestArkException's innerExMsg,
 * "paramsError" for AdParamsException, or getMessage() otherwise. The private overload then
 * classifies that string by substring.
 */
package com.letv.adlib.model.exceptions;

import android.text.TextUtils;

import com.letv.adlib.managers.debugger.ARKDebugManager;
import com.letv.adlib.managers.status.ad.AdStatusManager;
import com.letv.adlib.model.ad.types.UserLogErrorType;
import com.letv.adlib.model.video.BaseClientInfo;

/** 广告相关异常统一处理类 */

public class ExceptionHandler {
		
	/**
	 * Checks run in order, so the first match wins: a message holding both "timed out" and
	 * "JSONObject" is reported as ARK_TIMEOUT, and an empty or null message falls through to
	 * ARK_OTHER_ERROR.
	 */
	private static void sendErrorLog(String errMsg,BaseClientInfo baseClientInfo,String cuePointType){
		UserLogErrorType errType;
		if(errMsg == null) errMsg = "";
		if(errMsg.contains("timed out")){
			errType = UserLogErrorType.ARK_TIMEOUT;
		}else if(errMsg.contains("JSONObject")){
			errType = UserLogErrorType.RESOLVE_ERROR;			
		}
		else if(errMsg.contains("paramsError")){
			errType = UserLogErrorType.PARAMS_ERROR;		
		}
		else if(errMsg.contains("httpError")){
			errType = UserLogErrorType.ARK_HTTP_ERROR;			
		}
		else {
			errType = UserLogErrorType.ARK_OTHER_ERROR;			
		}		
		AdStatusManager adStatusManager = new AdStatusManager(baseClientInfo, cuePointType);		
		adStatusManager.OnAcComplate(errType);
		ARKDebugManager.showArkErrorInfo(errMsg);
	}	
	
	public static void sendErrorLog(Exception e,BaseClientInfo baseClientInfo){
		// A RequestArkException carries its own cuePointType; any other exception is reported with
		// an empty cue point type.
		if(e instanceof RequestArkException){
			RequestArkException arkException = (RequestArkException)e;
			sendErrorLog(arkException, baseClientInfo, arkException.cuePointType);
		}else{
			sendErrorLog(e,baseClientInfo,"");
		}
	}
	
	public static void sendErrorLog(Exception e,BaseClientInfo baseClientInfo,String cuePointType){
		if(e instanceof RequestArkException){
			RequestArkException arkException = (RequestArkException)e;			
			String msg = arkException.innerExMsg;						
			// innerExMsg may be null when the wrapped exception had no message; TextUtils.isEmpty
			// treats null as empty, so "" is passed on.
			if(!TextUtils.isEmpty(msg)){
				sendErrorLog(msg, baseClientInfo, cuePointType);				
			}else{
				sendErrorLog("", baseClientInfo, cuePointType);
			}
		}else if(e instanceof AdParamsException){
			sendErrorLog("paramsError",baseClientInfo,cuePointType);			
		}else {			
			String msg = e.getMessage();
			if(msg == null)	msg = "";
			sendErrorLog(msg, baseClientInfo, cuePointType);				
		}
		ARKDebugManager.showArkErrorInfo("error info:", e);
	}
	
}
