/*
 * Wraps a failed ad request, built either from a caught exception or from an HTTP status code. It
 * records in innerExMsg the marker string that ExceptionHandler classifies by substring, and keeps
 * the cue point type that triggered the request for that report.
 */
package com.letv.adlib.model.exceptions;

import java.net.SocketTimeoutException;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;

/**
 * @description 封装后的请求广告异常
 */

public class RequestArkException extends Exception {

    private static final long serialVersionUID = -7388675765326869447L;

    public Exception sourceException;

    private int statusCode;
    /**外部错误信息,如超时解析错误等*/
    public String innerExMsg = "";

    /**记录是那种类型触发的广告*/
    public String cuePointType;

    /**
     * e must not be null, since any exception other than a timeout or JSON error falls through to
     * e.getMessage(), whose result may itself be null.
     */
    public RequestArkException(Exception e, String cuePointType) {
        this.sourceException = e;

        if (sourceException instanceof ConnectTimeoutException
                || sourceException instanceof SocketTimeoutException) {
            innerExMsg = "timed out";
        } else if (sourceException instanceof JSONException) {
            innerExMsg = "JSONObject";
        } else {
            innerExMsg = e.getMessage();
        }
        this.cuePointType = cuePointType;
    }

    public RequestArkException(int statusCode, String cuePointType) {
        this.statusCode = statusCode;
        this.cuePointType = cuePointType;

        // A status above 200, such as 404, marks "httpError" and is reported as ARK_HTTP_ERROR;
        // 200 or below leaves innerExMsg as "", reported as ARK_OTHER_ERROR.
        if (statusCode > 200) {
            this.innerExMsg = "httpError";
        }
    }

    @Override
    public String getMessage() {
        // With the status-code constructor there is no source exception, so the message is the
        // code as text, for example "404".
        if (this.sourceException == null) {
            return String.valueOf(statusCode);
        }
        return this.sourceException.getMessage();
    }

    @Override
    public StackTraceElement[] getStackTrace() {
        // Returns this exception's own trace, not that of sourceException.
        return super.getStackTrace();
    }

}
