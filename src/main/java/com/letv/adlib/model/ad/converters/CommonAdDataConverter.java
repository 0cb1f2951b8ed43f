/*
 * Turns ad server responses (XML as a string or stream, or a JSON string) into lists of
 * CommonAdItem. Each path parses into a VASTInfo, records the server IP and any policy in the
 * AdRequestCache singleton, and stamps acTime. It then maps every AdData that has an InLine
 * section through GetCommonAd, logging and skipping the others. Parse and cache failures are
 * rethrown as RequestArkException tagged with the Page cue point. GetCommonAd reads only the first
 * creative and uses its AdParameters JSON to override the duration and choose the click behavior.
 */
package com.letv.adlib.model.ad.converters;

import android.text.TextUtils;

import com.letv.adlib.managers.debugger.ARKDebugManager;
import com.letv.adlib.managers.status.ad.AdRequestCache;
import com.letv.adlib.model.ad.common.AdExtraInfo;
import com.letv.adlib.model.ad.common.CommonAdItem;
import com.letv.adlib.model.ad.common.SpecialAdInfo;
import com.letv.adlib.model.ad.types.AdClickShowType;
import com.letv.adlib.model.ad.types.CuePointType;
import com.letv.adlib.model.ad.types.DSPType;
import com.letv.adlib.model.ad.types.ThirdPartyDspType;
import com.letv.adlib.model.ad.vast.AdData;
import com.letv.adlib.model.ad.vast.Creative;
import com.letv.adlib.model.ad.vast.LinearAd;
import com.letv.adlib.model.ad.vast.MediaFile;
import com.letv.adlib.model.ad.vast.NonLinearAd;
import com.letv.adlib.model.ad.vast.VASTInfo;
import com.letv.adlib.model.exceptions.ExceptionHandler;
import com.letv.adlib.model.exceptions.RequestArkException;
import com.letv.adlib.model.parsers.VASTDataJSONParser;
import com.letv.adlib.model.parsers.VASTDataXmlParser;
import com.letv.adlib.model.request.AdReqParam;
import com.letv.adlib.model.utils.AdReqUrlUtil;
import com.letv.adlib.model.video.BaseClientInfo;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonAdDataConverter {

	public static ArrayList<CommonAdItem> convertWithXmlStrAndReqParam(
			String xmlStr, AdReqParam reqParam) throws Exception {
		// getBytes uses the platform default charset. A null xmlStr throws before any parsing
		// happens.
		return convertWithXmlStrAndReqParam(new ByteArrayInputStream(
				xmlStr.getBytes()), reqParam);
	}

	public static ArrayList<CommonAdItem> convertWithXmlStrAndReqParam(
			InputStream xmlStream, AdReqParam reqParam) throws Exception {

		// reqParam must be non-null. Its ark value is handed to the parser.
		String arkVal = reqParam.ark;

		BaseClientInfo cInfo = null;

		// Client info is attached only when both nested objects exist. Otherwise null is passed
		// on, and every resulting item's extraInfo.clientInfo stays null.
		if (reqParam.simpreReqParmas != null
				&& reqParam.simpreReqParmas.clientInfo != null) {
			cInfo = reqParam.simpreReqParmas.clientInfo;
		}
		return convertWithXmlStream(xmlStream, cInfo,
				arkVal);
	}

	/**
	 * Parses only, with none of the cache updates or timestamping that the convert methods
	 * perform.
	 */
	public static VASTInfo getAdVastInfoByXml(InputStream adXmlStream,
			String ark) throws Exception {

		return VASTDataXmlParser.parseAd(adXmlStream, ark);
	}

	private static ArrayList<CommonAdItem> convertWithXmlStream(
			InputStream adXmlStream, BaseClientInfo cInfo, String ark)
			throws Exception {
		VASTInfo vast = null;
		ArrayList<CommonAdItem> adList = null;
		try {
			// A null parse result fails at vast.ip inside this try block, so it also ends up as a
			// RequestArkException.
			vast = getAdVastInfoByXml(adXmlStream, ark);
			AdRequestCache.Instance().setIP(vast.ip);
			vast.acTime = System.currentTimeMillis();

			if (vast.policy != null)
				AdRequestCache.Instance().cache(vast.policy);

		} catch (Exception e) {
			// Wraps any failure from parsing or cache updates, tagging it with the Page cue point
			// value.
			throw new RequestArkException(e, CuePointType.Page.value());
		}

		if (vast != null) {

			// The size is only a capacity hint. Entries without InLine are skipped, so 3 AdData
			// entries with one lacking InLine give a list of 2.
			int adItemsCount = vast.adDatas.size();
			adList = new ArrayList<CommonAdItem>(adItemsCount);

			for (int i = 0; i < adItemsCount; i++) {

				AdData adData = vast.adDatas.get(i);
				if (adData.InLine != null) {
					CommonAdItem tempItem = GetCommonAd(adData, vast, cInfo);
					// Every item gets the same full-response JSON string, not just its own part.
					tempItem.AdJSONStr = vast.jsonStr;
					adList.add(tempItem);

				} else {
					ARKDebugManager.setNativeLog("没有可用广告数据 ");
				}
			}
		}
		return adList;
	}

	public static ArrayList<CommonAdItem> convertWithJsonStrAndReqParam(
			String adJsonStr, AdReqParam reqParam) throws Exception {

		String arkVal = reqParam.ark;

		BaseClientInfo cInfo = null;

		if (reqParam.simpreReqParmas != null
				&& reqParam.simpreReqParmas.clientInfo != null) {
			cInfo = reqParam.simpreReqParmas.clientInfo;
		}

		return convertWithJSONStr(adJsonStr, cInfo,
				arkVal);
	}


	/**
	 * Offline entry point with a null ark. Failures are logged and reported through
	 * ExceptionHandler, and the method returns null instead of throwing.
	 */
	public static ArrayList<CommonAdItem> convertWithJSONStrAndClientInfo(
			String adJsonStr, BaseClientInfo cInfo) {
		try {
			return convertWithJSONStr(adJsonStr,
					cInfo, null);
		} catch (Exception e) {
			ARKDebugManager.showArkErrorInfo("转换离线JSON串失败", e);
			ExceptionHandler.sendErrorLog(e, cInfo);
		}
		return null;
	}

	public static ArrayList<CommonAdItem> convertWithJSONStr(String adJsonStr,
			BaseClientInfo cInfo, String ark) throws Exception {

		VASTInfo vast = null;
		try {
			vast = VASTDataJSONParser.parseAd(adJsonStr, ark);

			// Unlike the XML path, the JSON path also caches the response code.
			AdRequestCache.Instance().setVastCode(vast.code);
			AdRequestCache.Instance().setIP(vast.ip);
			vast.acTime = System.currentTimeMillis();

			if (vast.policy != null)
				AdRequestCache.Instance().cache(vast.policy);

		} catch (Exception e) {
			throw new RequestArkException(e, CuePointType.Page.value());
		}

		// vast is non-null here, because a null parse result would have thrown inside the try
		// block. A null adDatas list, however, throws outside that block and is not wrapped.
		int adItemsCount = vast.adDatas.size();
		ArrayList<CommonAdItem> adList = new ArrayList<CommonAdItem>(
				adItemsCount);

		for (int i = 0; i < adItemsCount; i++) {

			AdData adData = vast.adDatas.get(i);

			if (adData.InLine != null) {

				CommonAdItem tempItem = GetCommonAd(adData, vast, cInfo);
				tempItem.AdJSONStr = vast.jsonStr;
				adList.add(tempItem);

			} else {
				ARKDebugManager.setNativeLog("没有可用广告数据 ");
			}
		}

		return adList;
	}

	/**
	 * Only creative 0 is read, and a non-linear ad takes priority over a linear one. If the
	 * creative has neither, or the linear ad has no media files, the item gets only an empty
	 * extraInfo, client info and index before click handling. Errors other than JSONException,
	 * such as a NumberFormatException from a duration, reach the caller unwrapped.
	 */
	private static CommonAdItem GetCommonAd(AdData adData, VASTInfo vast,
			BaseClientInfo clientInfo) throws JSONException, Exception {
		Creative adCreative = adData.InLine.Creatives.get(0);

		CommonAdItem tempItem = new CommonAdItem();

		if (adCreative.NonLinearAds != null) {
			// -----------非线性广告-----
			NonLinearAd nonLinearItem = adCreative.NonLinearAds.items.get(0);

			// adParameters must be present, and its content must be JSON, because setClickShowType
			// parses it later.
			tempItem.AdParameters = nonLinearItem.adParameters.content;

			tempItem.mediaFileUrl = AdReqUrlUtil.getAslbFileUrl(nonLinearItem.staticResource.url);

			String cType = nonLinearItem.staticResource.creativeType;

			tempItem.mediaFileType = AdReqUrlUtil.getAdFileType(cType);
			tempItem.message = nonLinearItem.staticResource.message;
			// minSuggestedDuration must be an integer string. Anything else throws
			// NumberFormatException.
			tempItem.duration = Integer
					.parseInt(nonLinearItem.minSuggestedDuration);

			tempItem.extraInfo = AdConverterUtil.parseExtraInfo(adData,
					nonLinearItem ,vast);

			// Without a click-through element, clickThrough stays null, which later makes the
			// click type NoAction.
			if (nonLinearItem.NonLinearClickThrough != null) {
				tempItem.clickThrough = nonLinearItem.NonLinearClickThrough.url;
			}

		} else if (adCreative.Linear != null) {
			// -----------线性广告-----
			LinearAd linearAd = adCreative.Linear;
			tempItem.AdParameters = linearAd.adParameters.content;

			if (linearAd.MediaFiles.size() > 0) {
				MediaFile mFile = linearAd.MediaFiles.get(0);

				// 其他渠道(miaozhen)
				if (mFile.type.equals(ThirdPartyDspType.HPG.getName())) {
					tempItem.isThirdPartyDsp = true;
					tempItem.dspType = DSPType.MIAOZHEN;
				}

				tempItem.mediaFileType = AdReqUrlUtil.getAdFileType(mFile.type);

				tempItem.mediaFileUrl = AdReqUrlUtil.getAslbFileUrl(mFile.fileURL);
				
				tempItem.duration = Integer.parseInt(linearAd.Duration);

				
				// clickThrough is set only for a non-empty URL, so an empty VAST value leads to
				// NoAction later.
				if(linearAd.VideoClicks != null
						&& linearAd.VideoClicks.clickThrough != null
						&& !TextUtils.isEmpty(linearAd.VideoClicks.clickThrough.url)){
					tempItem.clickThrough = linearAd.VideoClicks.clickThrough.url;
				}

				// A non-zero "duration" in AdParameters replaces the VAST duration and is written
				// back into the AdData. For example, Duration "15" with {"duration":"30"} gives
				// duration 30 and Linear.Duration "30". A JSONException is wrapped with the ad's
				// cue point, but a NumberFormatException is not caught here.
				try {
					// 视频内容时长替代广告总时长
					int specialDur = getSpecialDuration(tempItem,
							tempItem.AdParameters);
					if (specialDur != 0) {
						tempItem.duration = specialDur;
						adData.InLine.Creatives.get(0).Linear.Duration = String
								.valueOf(tempItem.duration);
					}
				} catch (JSONException e) {
					throw new RequestArkException(e, adData.cuepoint_type);
				}

				if (tempItem.extraInfo == null) {
					tempItem.extraInfo = AdConverterUtil.parseExtraInfo(
							adData, linearAd,vast);
				}

			}

		}
		
		// Guarantees the client info assignment below has an object to write to when neither
		// branch built one.
		if(tempItem.extraInfo==null){
			tempItem.extraInfo=new AdExtraInfo();
		}
		
		// Applied after both branches, so every returned item carries the request's client info,
		// or null.
		tempItem.extraInfo.clientInfo = clientInfo;

		try {
			// Runs last because the click type depends on the clickThrough value set above.
			setClickShowType(tempItem, tempItem.AdParameters);
		} catch (JSONException e) {
			throw new RequestArkException(e, adData.cuepoint_type);
		}
		// The item's order comes from the VAST sequence attribute.
		tempItem.index = adData.sequence;
		return tempItem;
	}

	/**
	 * Priority order: vid/pid selects EnterVideoPlayer, then streamURL selects EnterLivePlayer.
	 * Otherwise an empty clickThrough selects NoAction, and an openType of "Browser" or "WebView"
	 * selects the matching mode. Any other openType, or none at all, keeps the current value,
	 * which defaults to ExternalWebBrowser.
	 */
	private static void setClickShowType(CommonAdItem adItem, String adParamStr)
			throws JSONException {
		JSONObject adParamsJsonObject = null;
		adParamsJsonObject = new JSONObject(adParamStr);
		
		// Either key alone opens the video player; the missing one stays null.
		if (adParamsJsonObject.has("vid") || adParamsJsonObject.has("pid")) {
			SpecialAdInfo specialInfo = new SpecialAdInfo();
			specialInfo.vid = adParamsJsonObject.optString("vid", null);
			specialInfo.pid = adParamsJsonObject.optString("pid", null);
			
			adItem.specialAdInfo = specialInfo;
			adItem.clickShowType = AdClickShowType.EnterVideoPlayer;
			
		} else if (adParamsJsonObject.has("streamURL")) {
			SpecialAdInfo specialInfo = new SpecialAdInfo();
			if(adParamsJsonObject.has("streamCode")){
				// streamCode is optional. Without it, only the URL is stored.
				specialInfo.streamCode = adParamsJsonObject.getString("streamCode");
			}
			if(adParamsJsonObject.has("streamURL")){
				specialInfo.streamURL = adParamsJsonObject.getString("streamURL");
			}
			
			adItem.specialAdInfo = specialInfo;
			adItem.clickShowType = AdClickShowType.EnterLivePlayer;
		}
		else {
			// An empty click URL forces NoAction, even if openType is present.
			if (TextUtils.isEmpty(adItem.clickThrough))
				adItem.clickShowType = AdClickShowType.NoAction;
			else if (adParamsJsonObject.has("openType")) {
				String openType = adParamsJsonObject.getString("openType");
				// The comparison is case-sensitive, so "browser" leaves clickShowType unchanged.
				if (openType.equals("Browser"))
					adItem.clickShowType = AdClickShowType.ExternalWebBrowser;
				else if (openType.equals("WebView"))
					adItem.clickShowType = AdClickShowType.InternalWebView;
			}
		}

	}

	/**
	 * Returns 0 when "duration" is missing or empty, which the caller treats as no override. A
	 * value of "0" therefore also keeps the VAST duration. A non-numeric value throws
	 * NumberFormatException.
	 */
	private static int getSpecialDuration(CommonAdItem adItem,
			String adParamStr) throws JSONException {
		JSONObject adParamsJsonObject = null;
		adParamsJsonObject = new JSONObject(adParamStr);
		
		if (adParamsJsonObject.has("duration")) {			
			String durString = adParamsJsonObject.getString("duration");
			if(TextUtils.isEmpty(durString))return 0;
			return Integer.parseInt(durString);
		}
		return 0;
	}
}
