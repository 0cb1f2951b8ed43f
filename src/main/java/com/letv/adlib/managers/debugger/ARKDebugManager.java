/*
 * Logs for the ad library in two ways: console output through android.util.Log under the tag
 * "ark", and stored entries sent to ConfigurationUtil's storeLogs. Console output depends on the
 * static isShowDebugInfo flag. setNativeLog(String) always stores and prints only when the flag is
 * on, while setNativeLog(SimpleAdReqParams) flattens request and client fields into one stored
 * record. Every public method catches its own exceptions, so a logging failure never reaches the
 * caller.
 */
package com.letv.adlib.managers.debugger;

import android.text.TextUtils;
import android.util.Log;

import com.letv.adlib.model.exceptions.RequestArkException;
import com.letv.adlib.model.request.SimpleAdReqParams;
import com.letv.adlib.model.utils.ConfigurationUtil;
import com.letv.adlib.model.video.BaseClientInfo;
import com.letv.adlib.model.video.MobileAppClientInfo;

import java.util.Map;
import java.util.Set;

public class ARKDebugManager {

	/** 是否输出调试信息 */
	public static Boolean isShowDebugInfo = false;

	public static void showArkDebugInfo(String value) {
		try {
			// isShowDebugInfo is a boxed Boolean, so if it were set to null the unboxing would
			// throw; the catch below swallows that.
			if (isShowDebugInfo) {
				Log.v("ark", value);
			}
		} catch (Exception e) {
		}

	}

	public static void showArkDebugInfo(String tag, String value) {
		try {
			if (isShowDebugInfo) {
				Log.v("ark", tag + ":" + value);
			}
		} catch (Exception e) {
		}
	}

	public static void showArkErrorInfo(String message) {
		try {
			if (isShowDebugInfo) {
				Log.e("ark", message);
			}
		} catch (Exception e) {
		}
	}

	public static void showArkErrorInfo(String message, Exception e) {
		try {
			// A null exception is ignored entirely, so the message is neither stored nor printed.
			if (e == null) {
				return;
			}

			// Only in debug mode is the message stored through setNativeLog, joined with the
			// exception message; the wrapped sourceException's trace is printed before the outer
			// one.
			if (isShowDebugInfo) {
				ARKDebugManager.setNativeLog(message + ":" + e.getMessage());
				if (e instanceof RequestArkException) {
					RequestArkException exception = (RequestArkException) e;
					if (exception.sourceException != null) {
						exception.sourceException.printStackTrace();
					}
				}
				e.printStackTrace();
			}
		} catch (Exception e2) {
		}
	}

	/**
	 * 存储日志并输出调试信息
	 * 
	 * @param info
	 */
	public static void setNativeLog(String info) {
		// Storing happens regardless of isShowDebugInfo; only the console echo depends on it.
		storeLog(info);
		showArkDebugInfo(info);
	}

	private static void storeLog(String info) {
		try {
			ConfigurationUtil.getInstance().storeLogs(info);
		} catch (Exception e) {
			// Storage failures print a stack trace even when debug output is off.
			e.printStackTrace();
		}
	}

	/**
	 * 存储请求参数
	 * 
	 * @param params
	 */
	public static void setNativeLog(SimpleAdReqParams params) {
		try {
			// A missing request or client is recorded as a single fixed note instead of a full
			// record.
			if (params == null || params.clientInfo == null) {
				storeLog("请求参数为空，或者clientINfo为空");
				return;
			}
			StringBuilder combineStr = new StringBuilder(100);
			// Each record starts with a separator line, then puts one key:value pair per line,
			// with lines ended by carriage returns.
			combineStr.append("===--===\r");
			combineStr.append("azType:" + params.azType + "\r");
			combineStr.append("disableAVD:" + params.disableAVD + "\r");
			combineStr.append("needMultiPreRoll:" + params.needMultiPreRoll
					+ "\r");
			combineStr.append("isOfflinead:" + params.isOfflineAd + "\r");

			BaseClientInfo baseClient = params.clientInfo;
			combineStr.append("vid:" + baseClient.vid + "\r");
			combineStr.append("cid:" + baseClient.cid + "\r");
			combineStr.append("pid:" + baseClient.pid + "\r");
			combineStr.append("mmsid:" + baseClient.mmsid + "\r");
			combineStr.append("streamId:" + baseClient.streamId + "\r");
			combineStr.append("streamURL:" + baseClient.streamURL + "\r");
			combineStr.append("macAddr:" + baseClient.macAddr + "\r");
			combineStr.append("isVIP:" + baseClient.isVIP + "\r");
			combineStr.append("isVipMovie:" + baseClient.isVipMovie + "\r");
			combineStr.append("isDisableAd:" + baseClient.isDisableAd + "\r");
			// appType.name() throws on a null appType; the catch then reports through
			// showArkErrorInfo and nothing is stored for this request.
			combineStr.append("appType:" + baseClient.appType.name() + "\r");
			combineStr
					.append("deviceType:" + baseClient.deviceType + "\r");
			combineStr.append("isFromPush:" + baseClient.isFromPush + "\r");
			combineStr.append("isHotVideo:" + baseClient.isHotVideo + "\r");
			combineStr.append("isFromQRCode:" + baseClient.isFromQRCode + "\r");

			// Only mobile app clients add the two identifier lines plus the dynamic parameters,
			// which are appended as one unterminated line of key/value pairs.
			if (baseClient instanceof MobileAppClientInfo) {
				MobileAppClientInfo mbAppClientInfo = (MobileAppClientInfo) baseClient;
				combineStr.append("uuid:"
						+ mbAppClientInfo.getUserPlayVideoId() + "\r");
				combineStr.append("lc:" + mbAppClientInfo.getUserUniqueId()
						+ "\r");
				String resultString = getStoreLogs(mbAppClientInfo.dynamicParams);
				if (!TextUtils.isEmpty(resultString)) {
					combineStr.append(resultString);
				}
			}
			ConfigurationUtil.getInstance().storeLogs(combineStr.toString());
		} catch (Exception e) {
			showArkErrorInfo("存储日志出错", e);
		}
	}

	/**
	 * 将动态参数存起来
	 * 
	 * @param map
	 * @return
	 */
	private static String getStoreLogs(Map<String, String> map) {
		StringBuilder sbBuilder = new StringBuilder();
		// Returns null for a null map and an empty string for an empty one; the caller's isEmpty
		// check skips both. Example: {a=1, b=2} gives "k:a,v:1`k:b,v:2`" in the map's iteration
		// order.
		if (map == null) {
			return null;
		}
		Set<String> keySet = map.keySet();
		for (String key : keySet) {
			sbBuilder.append("k:" + key + ",v:" + map.get(key) + "`");
		}

		return sbBuilder.toString();
	}

}
