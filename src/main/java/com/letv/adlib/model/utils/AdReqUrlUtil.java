/*
 * Static helpers that build and inspect ad request and tracking URLs and classify ad zones.
 * getQuery reads query values by parsing with Uri, and getStreamId and getAslbFileUrl reuse it.
 * connectURLAndParams is the shared joiner that prepareTrackingUrl and getAslbFileUrl use to
 * append parameter strings. Device identifiers come from DeviceInfoUtils, first from its
 * DevicesMapper cache and then from the Context. Zone strings (azType) map to cue point and policy
 * types, and either a zone string or a cue point decides whether an ad plays inside the player.
 */
package com.letv.adlib.model.utils;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.letv.adlib.apps.types.LetvAppsType;
import com.letv.adlib.managers.debugger.ARKDebugManager;
import com.letv.adlib.managers.status.ad.AdRequestCache;
import com.letv.adlib.model.ad.types.CuePointType;
import com.letv.adlib.model.ad.types.LetvVideoAdZoneType;
import com.letv.adlib.model.ad.types.PolicyType;
import com.letv.adlib.model.ad.types.SimpleAdMediaType;
import com.letv.adlib.model.ad.types.TVAdZoneType;
import com.letv.adlib.model.request.AdReqParam;
import com.letv.adlib.model.request.SimpleAdReqParams;
import com.letv.adlib.model.request.TrackingReqArkInfo;
import com.letv.adlib.model.request.TrackingReqParam;
import com.letv.adlib.model.video.BaseClientInfo;
import com.letv.adlib.model.video.CommonClientInfo;
import com.letv.adlib.model.video.MobileAppClientInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class AdReqUrlUtil {

    /**
     * Returns the named query parameter, or null when it is absent or when parsing throws; the
     * error is only logged through ARKDebugManager.
     */
    public static String getQuery(String str, String name) {
        try {
            Uri uri = Uri.parse(str);
            return uri.getQueryParameter(name);
        } catch (Exception e) {
            ARKDebugManager.showArkErrorInfo("获取地址出错", e);
        }
        return null;
    }

    public static String generateReqUrl(AdReqParam param){
        return param.toString();
    }

	/**
	 * Only the "hpg" domain name gets device parameters appended, and any other name returns
	 * domainBase unchanged; a null domainName throws on equals.
	 */
	public static String generateReqUrl(String domainName, String domainBase , Context cxt) {
		if (domainName.equals("hpg")) {
			domainBase = buildHSPReqParams(domainBase, cxt);
		}
		return domainBase;
	}

	/**
	 * Empty or null gives PLAIN, and png, jpeg and gif give BITMAP; any other string, such as
	 * "video/mp4", falls through to VIDEO.
	 */
	public static SimpleAdMediaType getAdFileType(String type) {
		if(TextUtils.isEmpty(type)){
			return SimpleAdMediaType.PLAIN;
		}else if(type.equals("image/png")
				|| type.equals("image/jpeg")
				|| type.equals("image/gif")){
			return SimpleAdMediaType.BITMAP;
		}
		return SimpleAdMediaType.VIDEO;
	}

	/*
	 * appends device identifiers and client ip to the url
	 */
	private static String buildHSPReqParams(String domainBase, Context cxt) {
		// Each identifier is taken from the DevicesMapper cache first and is read from the Context
		// only when the cached value is empty.
		String androidId = DeviceInfoUtils.DevicesMapper
				.get("ANDROIDID");
		if (TextUtils.isEmpty(androidId)) {
			androidId = DeviceInfoUtils.getAndroidId(cxt);
		}
		String imei = DeviceInfoUtils.DevicesMapper
				.get("IMEI");
		if (TextUtils.isEmpty(imei)) {
			imei = DeviceInfoUtils.getImei(cxt);
		}
		String macAddress = DeviceInfoUtils.DevicesMapper
				.get("MAC");
		if (TextUtils.isEmpty(macAddress)) {
			macAddress = DeviceInfoUtils.getMacAddress(cxt);
		}
		String osType = "0";

		String tmp = domainBase;
		// Adds a separator unless the URL already ends with "&", so "a?x=1" becomes "a?x=1&" while
		// "a?x=1&" is kept; a URL ending in "?" still gains "&", as in "a?&".
		if (tmp.lastIndexOf("&") != tmp.length() - 1) {
			tmp = tmp + "&";
		}
		// Values are joined without URL encoding, so a null identifier appears as the text "null".
		tmp += "m1=" + androidId + "&m2=" + imei + "&m7=" + macAddress + "&m_os=" + osType
				+ "&m_ip=" + AdRequestCache.Instance().getIP();
		return tmp;
	}

	/*
	 * appends the query params to the url
	 */
	public static String connectURLAndParams(String url, String params) {
		// With an empty url or empty params, the url is returned as it came.
		if (TextUtils.isEmpty(url) || TextUtils.isEmpty(params)) {
			return url;
		}

		// lastPos marks the last character. A URL ending in "?" gets the params with no "&", and a
		// URL with no "?" gets "?" added first. Only a "?" in the middle of the URL leads to an "&"
		// join.
		int lastPos = url.length() - 1;

		// queryPos is taken before any "?" is appended, so the join check below still describes
		// the URL as passed in.
		int queryPos = url.indexOf("?");

		if (queryPos == -1) {
			url += "?";
		}

		// A leading "&" is dropped so the join adds its own separator only once; for example,
		// "&a=1" becomes "a=1".
		if (params.indexOf("&") == 0) {
			params = params.substring(1);
		}

		if (queryPos != -1 && queryPos != lastPos) {
			url += "&" + params;
		} else {
			url += params;
		}
		return url;
	}

	/**
	 * When arkInfo is null, trackingURL is returned unchanged; otherwise the ark parameters are
	 * appended, and arkInfo.cuid on the passed object is rewritten in place.
	 */
	public static String prepareTrackingUrl(TrackingReqParam trackingReqParam) {
		TrackingReqArkInfo arkInfo = trackingReqParam.arkInfo;
		String url = trackingReqParam.trackingURL;
		if (arkInfo != null) {
			String cuidStr = "00000000000000000000000000000000";
			// cuid is normalized to exactly 32 characters: empty becomes 32 zeros, a longer value
			// is cut to its first 32, and a shorter one is right-padded with zeros, so "abc" gains
			// 29 zeros.
			if (TextUtils.isEmpty(arkInfo.cuid)) {
				arkInfo.cuid = cuidStr;
			} else {
				int currentLen = arkInfo.cuid.length();
				if (currentLen > 32) {
					arkInfo.cuid = arkInfo.cuid.substring(0, 32);
				} else {
					arkInfo.cuid += cuidStr.substring(0, 32 - currentLen);
				}
			}
			StringBuilder arkParamsbuilder = new StringBuilder();
			// The parameter order is fixed as rt, oid, im, cuid, t, data, s; values are not
			// encoded, and null fields appear as "null".
			arkParamsbuilder.append("rt=" + arkInfo.rt);
			arkParamsbuilder.append("&oid=" + arkInfo.oid);
			arkParamsbuilder.append("&im=" + arkInfo.im);
			arkParamsbuilder.append("&cuid=" + arkInfo.cuid);
			arkParamsbuilder.append("&t=" + arkInfo.t);
			arkParamsbuilder.append("&data=" + arkInfo.data);
			arkParamsbuilder.append("&s=" + arkInfo.s);
			String arkStr = arkParamsbuilder.toString();
			url = connectURLAndParams(url, arkStr);
		}
		return url;
	}

	/*
	 * get cp type of ad
	 */
	public static CuePointType getCpType(SimpleAdReqParams simpleAdReqParams) {
		LetvAppsType appType = null;
		String deviceType = null;
		if (simpleAdReqParams.clientInfo != null) {
			appType = simpleAdReqParams.clientInfo.appType;
			deviceType = simpleAdReqParams.clientInfo.deviceType;
		}
		String azType = simpleAdReqParams.azType;
		CuePointType adCp = null;
		// A null clientInfo or deviceType takes the non-mobile branch. A null azType throws. A
		// mobile zone that matches none of the branches returns null.
		if ("mobile".equals(deviceType)) {
			if (azType.equals(LetvVideoAdZoneType.FOCUS.value())
					|| azType.equals(LetvVideoAdZoneType.BANNER.value())
					|| azType.equals(LetvVideoAdZoneType.SPLASH_SCREEN.value())
					|| azType.equals(LetvVideoAdZoneType.ALERT.value())
					|| azType.equals(LetvVideoAdZoneType.KEYWORD.value())) {
				// The page-level zones (focus, banner, splash, alert and keyword) share the Page
				// cue point, while each in-player zone maps to its own cue point.
				adCp = CuePointType.Page;
			} else if (azType.equals(LetvVideoAdZoneType.PREROLL.value())) {
				adCp = CuePointType.PreRoll;
			} else if (azType.equals(LetvVideoAdZoneType.PAUSE.value())) {
				adCp = CuePointType.Pause;
			} else if (azType.equals(LetvVideoAdZoneType.OVERLAY.value())) {
				adCp = CuePointType.Overlay;
			}
		} else {
			// A non-mobile device gets a cue point only for the TV POSTER zone, and every other
			// zone leaves the result null.
			if (azType.equals(TVAdZoneType.POSTER.value())) {
				adCp = CuePointType.Page;
			}
		}
		return adCp;
	}

	/*
	 * get version
	 */
	public static String getVersion(SimpleAdReqParams simpleAdReqParams) {
		// Any exception is logged and yields null, as does a null clientInfo.
		try {
			if (simpleAdReqParams.clientInfo == null) {
				return null;
			}
			if (simpleAdReqParams.clientInfo instanceof MobileAppClientInfo) {
				MobileAppClientInfo androidClientInfo = (MobileAppClientInfo) simpleAdReqParams.clientInfo;
				String appType = "";
				// LETV_VIDEO leaves out the app prefix, so pv "5.0" gives "android_5.0", while an
				// app type whose value is X gives "android_X_5.0".
				if (simpleAdReqParams.clientInfo.appType != LetvAppsType.LETV_VIDEO) {
					appType = simpleAdReqParams.clientInfo.appType.value()
							+ "_";
				}
				return "android_"
						+ appType
						+ androidClientInfo.dynamicParams.get("pv");
			} else {
				// Any client info that is not MobileAppClientInfo is cast to CommonClientInfo;
				// another subtype throws ClassCastException, which the catch turns into null.
				CommonClientInfo commonClientInfo = (CommonClientInfo) simpleAdReqParams.clientInfo;
				return "TV_" + commonClientInfo.pv;
			}
		} catch (Exception e) {
			ARKDebugManager.showArkErrorInfo("获取版本号出错", e);
		}
		return null;
	}

	public static String getDeviceId(SimpleAdReqParams simpleAdReqParams) {
		try {
			// The Android ID is preferred, and the MAC address is the fallback when it is empty; a
			// missing clientInfo or context, or a throwing lookup, returns null.
			if (simpleAdReqParams.clientInfo == null || simpleAdReqParams.clientInfo.appContext == null) {
				return null;
			}
			String did = DeviceInfoUtils
					.getAndroidId(simpleAdReqParams.clientInfo.appContext);
			if (TextUtils.isEmpty(did)) {
				did = DeviceInfoUtils
						.getMacAddress(simpleAdReqParams.clientInfo.appContext);
			}
			return did;
		} catch (Exception e) {
			ARKDebugManager.showArkErrorInfo("获取did出错", e);
		}
		return null;
	}

	/*
	 * get policy type of ad
	 */
	public static PolicyType getPolicyType(SimpleAdReqParams simpleAdReqParams) {
		// Only the PREROLL zone needs a policy, and every other zone, such as PAUSE, gets NoNeed;
		// a null azType throws.
		if (simpleAdReqParams.azType.equals(LetvVideoAdZoneType.PREROLL
				.value())) {
			return PolicyType.Need;
		}
		return PolicyType.NoNeed;
	}

	/*
	 * 获取广告是否是in-player广告
	 */
	public static boolean isInPlayerAd(String azType) {
		// The in-player zones are preroll, pause and overlay, and a null azType gives false.
		if (azType != null
				&& (azType.equals(LetvVideoAdZoneType.PREROLL.value())
						|| azType.equals(LetvVideoAdZoneType.PAUSE.value()) || azType
							.equals(LetvVideoAdZoneType.OVERLAY.value()))) {
			return true;
		}
		return false;
	}
	
	public static boolean isInPlayerAd( CuePointType ct) {
		// Compares by integer value so the result agrees with isInPlayerAd(int); a null ct throws.
		return isInPlayerAd(ct.valueInt());
	}

	public static boolean isInPlayerAd(int cpType) {
		if (cpType == CuePointType.PreRoll.valueInt() || cpType == CuePointType.Pause.valueInt() || cpType == CuePointType.Overlay.valueInt()) {
			return true;
		}
		return false;
	}

	public static String getStreamId(BaseClientInfo clientInfo) {
		
		// A non-empty "stream_id" query parameter in streamURL is preferred; otherwise the stored
		// streamId is used, with null turned into "", so the result is never null.
		if(TextUtils.isEmpty(clientInfo.streamURL)){
			return clientInfo.streamId == null ? "" : clientInfo.streamId;
		}
		
		String streamIdString = getQuery(clientInfo.streamURL, "stream_id");
		if (TextUtils.isEmpty(streamIdString)) {
			return clientInfo.streamId == null ? "" : clientInfo.streamId;
		}
		return streamIdString;
	}
	
	/*
	 * 广告文件url添加g3相关参数
	 */
	public static String getAslbFileUrl(String url) {
		// Only URLs that contain the configured g3 domain are extended, and others are logged and
		// returned unchanged; an empty url returns null before any logging.
		if(TextUtils.isEmpty(url)){
			return null;
		}
		StringBuilder stringBuilder = new StringBuilder();
		String g3Domain = ConfigurationUtil.getInstance().getG3Domain();
		if(url.contains(g3Domain)){
			Iterator<String> iterator = g3KV.keySet().iterator();
			while(iterator.hasNext()){
				String key = iterator.next();
				// A key already present in the URL keeps its value, and only missing keys are
				// filled from g3KV.
				String value = getQuery(url, key); 
				if(TextUtils.isEmpty(value)){
					value = g3KV.get(key); 
					// hwtype is the only value that is encoded: empty becomes "un", spaces become
					// underscores before URL encoding, and an encoding failure also yields "un".
					if(key.equals("hwtype")){
						if(TextUtils.isEmpty(value)){
							value = "un";
						}
						try {
							value = URLEncoder.encode(value.replace(" ", "_"), "UTF8");
						} catch (UnsupportedEncodingException e) {
							value = "un";
						}
					}
					stringBuilder.append("&" + key + "=" + value);
				}
			}
			// Each pair starts with "&", and connectURLAndParams strips the leading one; when no
			// key is missing the builder is empty and the URL is unchanged.
			url = connectURLAndParams(url, stringBuilder.toString());
		}
		ARKDebugManager.showArkDebugInfo("g3:new："  + url);
		return url;
	}

	/**
	 * Holds the default query values for g3 file URLs; hwtype is read from
	 * DeviceInfoUtils.getDevice() once, when the class loads, and an empty value is handled where
	 * it is used.
	 */
	private final static Map<String, String> g3KV = new HashMap<String, String>() {
		{
			put("playid", "0");
			put("platid", "100");
			put("splatid", "10000");
			put("termid", "2");
			put("pay", "0");
			put("hwtype", DeviceInfoUtils.getDevice());
			put("ostype", "android");
		}
	};
}
