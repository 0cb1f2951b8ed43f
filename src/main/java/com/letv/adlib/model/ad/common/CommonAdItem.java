/*
 * One ad converted from a VAST response into a flat form that players use: media location and
 * type, duration, click target, and how a click is shown. Also links back to identifiers and raw
 * data. The click URL is resolved through AdStatusManager, and the cue point comes from extraInfo.
 */
package com.letv.adlib.model.ad.common;

import com.letv.adlib.managers.debugger.ARKDebugManager;
import com.letv.adlib.managers.status.ad.AdStatusManager;
import com.letv.adlib.model.ad.types.AdClickShowType;
import com.letv.adlib.model.ad.types.CuePointType;
import com.letv.adlib.model.ad.types.DSPType;
import com.letv.adlib.model.ad.types.SimpleAdMediaType;

public class CommonAdItem {
	
	public String combineErrorCode= "";

	public String mediaFileUrl;
	public SimpleAdMediaType mediaFileType;
	public int index;
	public int duration;
	public String message;
	public String clickThrough;
	/**
	 * This is the default click behavior. CommonAdDataConverter.setClickShowType overrides it
	 * whenever AdParameters names a player target, the click URL is empty, or openType is a
	 * recognized value.
	 */
	public AdClickShowType clickShowType = AdClickShowType.ExternalWebBrowser;
	public SpecialAdInfo specialAdInfo;
	public String AdJSONStr;
	public AdExtraInfo extraInfo;

	public String AdParameters;
	public boolean isOfflineAd = false;

	// 公司第三方 (非letvDps) 输出视频
	public boolean isThirdPartyDsp = false;
	public DSPType dspType = DSPType.ARK;
	
	// 标志是否还有第三方监测数据未发送，默认是false
	public boolean hasThirdAdData = false;

	/**
	 * Logs the raw clickThrough next to the URL that AdStatusManager derives, then returns the
	 * derived URL. Any exception along the way is logged and yields null, so callers must handle
	 * null.
	 */
	public String getClickUrl() {
		try {
			String sendLog = "点击地址:raw:" + clickThrough;
			String url = new AdStatusManager(this).getClickUrl();
			sendLog += ",new:" + url;

			ARKDebugManager.setNativeLog(sendLog);
			return url;
		} catch (Exception ex) {
			ARKDebugManager.showArkErrorInfo("get click url fail", ex);
		}
		return null;
	}

	/**
	 * Parses extraInfo.cuepoint_type as an integer before the enum lookup. A null extraInfo, a
	 * null or non-numeric string (for example "abc"), or a failed lookup is logged and falls back
	 * to Page.
	 */
	public CuePointType getCuePointType() {
		try {
			return CuePointType.valueOf(Integer
					.parseInt(extraInfo.cuepoint_type));
		} catch (Exception ex) {
			ARKDebugManager.showArkErrorInfo("转换CuePointType失败", ex);
			return CuePointType.Page;
		}
	}
}
