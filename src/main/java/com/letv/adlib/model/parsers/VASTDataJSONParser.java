/*
 * Converts an ad server's JSON response into a VASTInfo tree. The stream overload reads the whole
 * body into one string and hands it to the string overload. That overload reads the header fields,
 * the policy cue points and the ad list, settles arkId and clienttime, reports stime and
 * clientTime to AdMasterService, and stores the rewritten vast object in jsonStr. Each ad item
 * goes through parseInLine, which calls parseLinearAd or parseNonLinearAds for each creative.
 * AdData and PolicyData both point back to the shared VASTInfo. A JSON error inside one ad item
 * only drops that item; any other error propagates to the caller.
 */
package com.letv.adlib.model.parsers;

import android.text.TextUtils;

import com.letv.adlib.managers.debugger.ARKDebugManager;
import com.letv.adlib.model.ad.types.CuePointType;
import com.letv.adlib.model.ad.vast.AdData;
import com.letv.adlib.model.ad.vast.AdParameters;
import com.letv.adlib.model.ad.vast.ClickThrough;
import com.letv.adlib.model.ad.vast.Creative;
import com.letv.adlib.model.ad.vast.Impression;
import com.letv.adlib.model.ad.vast.InLine;
import com.letv.adlib.model.ad.vast.LinearAd;
import com.letv.adlib.model.ad.vast.MediaFile;
import com.letv.adlib.model.ad.vast.NonLinearAd;
import com.letv.adlib.model.ad.vast.NonLinearAdsDef;
import com.letv.adlib.model.ad.vast.PolicyCuePoint;
import com.letv.adlib.model.ad.vast.PolicyData;
import com.letv.adlib.model.ad.vast.StaticResource;
import com.letv.adlib.model.ad.vast.Tracking;
import com.letv.adlib.model.ad.vast.VASTInfo;
import com.letv.adlib.model.ad.vast.VideoClick;
import com.letv.adlib.model.services.AdMasterService;
import com.letv.adlib.model.utils.MediaTypeUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * VASTDataJSONParser:广告请求Parser
 * 
 */
public class VASTDataJSONParser {

	public VASTDataJSONParser() {

	}

	/**
	 * Joins all lines with no separator between them. A read error is logged and yields null,
	 * while an IOException from close() in the finally block propagates.
	 */
	public static VASTInfo parseAd(InputStream jsonInputStream,String arkImpressionId) throws Exception {
		BufferedReader reader = new BufferedReader(new InputStreamReader(jsonInputStream));
		StringBuilder sb = new StringBuilder();
		String line = null;
		try {
			while((line = reader.readLine())!=null){
				sb.append(line);
			}
		} catch (IOException e) {
			ARKDebugManager.showArkErrorInfo("解析广告String数据出错", e);
			return null;
		} finally{
			reader.close();
		}
		String jsonStr = sb.toString();
		return parseAd(jsonStr, arkImpressionId);
	}

	/**
	 * The five header keys are required; a missing one makes getString throw a JSONException and
	 * aborts the whole parse.
	 */
	public static VASTInfo parseAd(String jsonStr,String arkImpressionId) throws Exception {
		JSONObject jsonObj = new JSONObject(jsonStr);
		VASTInfo vastData = new VASTInfo();
		JSONObject vastObj;
		
		// Accepts the payload either wrapped as {"vast": {...}} or unwrapped.
		if (jsonObj.has("vast")) {
			 vastObj = jsonObj.getJSONObject("vast");			 
		}else{
			vastObj = jsonObj;
		}
		
		vastData.ip = vastObj.getString("ip");
		vastData.area_id = vastObj.getString("area_id");
		vastData.code = vastObj.getString("code");
		vastData.version = vastObj.getString("version");
		vastData.stime = vastObj.getString("stime");

		// Policy is parsed before the ads; both receive the same vastData.
		vastData.policy = parsePolicyList(vastObj,vastData);
		vastData.adDatas = parseAdList(vastObj,vastData);
		// A null arkImpressionId reads "ark" from the body, which throws if that key is absent. An
		// empty one uses the body's "ark" only when it is present, and otherwise stays "". Any
		// non-empty argument wins over the body.
		if(arkImpressionId == null || (TextUtils.isEmpty(arkImpressionId) && vastObj.has("ark"))){
			vastData.arkId = vastObj.getString("ark");
		}else{
			vastData.arkId = arkImpressionId;
		}
		if(vastObj.has("clienttime")){
			// clienttime is read as a string and must parse as a long; anything else throws
			// NumberFormatException.
			vastData.clientTime = Long.parseLong(vastObj.getString("clienttime"));
		}else{
			vastData.clientTime = System.currentTimeMillis();
			// Stores the same time as a string so a later reparse of jsonStr reads it back through
			// the clienttime branch with Long.parseLong.
			vastObj.put("clienttime", String.valueOf(vastData.clientTime));
		}
		AdMasterService.Instance().setLastCSTimeSpan(vastData.stime,vastData.clientTime);
		// Written after arkId is chosen, so the cached JSON carries that arkId, whether it was
		// passed in or came from the body.
		vastObj.put("ark", vastData.arkId);
		// Only the vast object is serialized, so any outer "vast" wrapper is not kept in jsonStr.
		vastData.jsonStr = vastObj.toString();
		return vastData;
	}

	/**
	 * parseAdList:解析广告数据列表
	 * 
	 * @param jsonObject
	 * @param vastData
	 * @return
	 * @throws JSONException
	 */

	private static ArrayList<AdData> parseAdList(JSONObject jsonObject,
			VASTInfo vastData) throws JSONException {
		// A response with no "Ad" array yields an empty list rather than null.
		if (jsonObject.has("Ad")) {
			JSONArray adJsonArr = jsonObject.getJSONArray("Ad");
			int adItemCount = adJsonArr.length();

			ArrayList<AdData> adList = new ArrayList<AdData>(adItemCount);			

			for (int i = 0; i < adItemCount; i++) {
				JSONObject adObj = null;
				AdData adData = new AdData();
				// A bad field drops this item but does not abort the list; the partly filled
				// AdData is set to null and not added.
				try {
					adObj = adJsonArr.getJSONObject(i);
					adData.id = adObj.getString("id");
					adData.order_id = adObj.getString("order_id");
					adData.order_item_id = adObj.getString("order_item_id");
					adData.cuepoint_type = adObj.getString("cuepoint_type");
					adData.lc = adObj.getString("lc");
					adData.impression_id = adObj.getString("impression_id");
					adData.sub = adObj.getString("sub");
					adData.vastInfo = vastData;
					
					// InLine is required; its absence throws here and drops the item.
					JSONObject inLineObj = adObj.getJSONObject("InLine");
					adData.InLine = parseInLine(inLineObj,adData);	
					
				} catch (JSONException e) {
					ARKDebugManager.showArkErrorInfo("解析广告JSON数据出错", e);
					adData = null;
				}	
				
				if(adData != null){
					adList.add(adData);		
				}				
			}
			return adList;
		}else{
			return new ArrayList<AdData>();
		}		
	}
	
	
	

	/**
	 * parsePolicyList:解析Policy数据
	 * 
	 * @param jsonObject
	 * @param vastData
	 * @return
	 * @throws JSONException
	 */
	private static PolicyData parsePolicyList(JSONObject jsonObject, VASTInfo vastData)
			throws JSONException {
		// Returns null when there is no Policy. A Policy without CuePoint returns a PolicyData
		// whose policyCuePointList is left at its default.
		if (jsonObject.has("Policy")) {
			JSONObject policyJsonObject = jsonObject.getJSONObject("Policy");
			PolicyData policyData = new PolicyData();
			policyData.vastData = vastData;
			if (policyJsonObject.has("CuePoint")) {
				JSONArray policyList = policyJsonObject.getJSONArray("CuePoint");
				int count = policyList.length();
				policyData.policyCuePointList = new ArrayList<PolicyCuePoint>(count);
				for (int i = 0; i < count; i++) {
					PolicyCuePoint policyCuePoint = new PolicyCuePoint();
					JSONObject pObject = policyList.getJSONObject(i);
					if(pObject!=null){
						// Unlike the ad list, one bad cue point throws and aborts the whole
						// response.
						policyCuePoint.id = pObject.getInt("id");
						policyCuePoint.type = CuePointType.valueOf(pObject.getInt("type"));
						policyCuePoint.duration = pObject.getInt("duration");
						policyCuePoint.startTime = pObject.getInt("startTime");
						policyData.policyCuePointList.add(policyCuePoint);
					}
				}
				return policyData;
			}
			return policyData;
		}
		return null;
	}

	
	private static InLine parseInLine(JSONObject inLineObj,AdData adData)
			throws JSONException {

		InLine inLine = new InLine();

		// AdSystem, Impression and Creatives are all required; any one missing throws and drops
		// the ad item.
		JSONObject adSysObj = inLineObj.getJSONObject("AdSystem");
		inLine.AdSystem = adSysObj.getString("cdata");

		JSONArray imprJsonArr = inLineObj.getJSONArray("Impression");
		int imprArrLength = imprJsonArr.length();
		ArrayList<Impression> impressionList = new ArrayList<Impression>(imprArrLength);
		for (int i = 0; i < imprArrLength; i++) {
			JSONObject imprObj = imprJsonArr.getJSONObject(i);
			impressionList.add(new Impression(imprObj.getString("cdata")));
		}
		inLine.impressions = impressionList;
		
		JSONObject creativesObj = inLineObj.getJSONObject("Creatives");
		JSONArray creativeArr = creativesObj.getJSONArray("Creative");
		int creativesCount = creativeArr.length();

		ArrayList<Creative> creatives = new ArrayList<Creative>(creativesCount);
		for (int i = 0; i < creativesCount; i++) {
			JSONObject cObj = creativeArr.getJSONObject(i);			
			Creative creative = new Creative();
			creative.id = cObj.getString("id");
			
			if (cObj.has("Linear")) {
				creative.Linear = parseLinearAd(cObj,adData);
				// Each Linear creative overwrites inLine.isSAPC, so with several creatives the
				// last Linear one decides.
				inLine.isSAPC = creative.Linear.isSAPC;
			}
			if(cObj.has("NonLinearAds")){
				creative.NonLinearAds = parseNonLinearAds(cObj,adData);
			}						
			creatives.add(creative);
		}
		inLine.Creatives = creatives;
		return inLine;
	}
	
	/**
	 * parseLinearAd:解析线性视频广告
	 * 
	 * @param cObj
	 * @param adData
	 * @return
	 * @throws JSONException
	 */
	private static LinearAd parseLinearAd(JSONObject cObj, AdData adData)
			throws JSONException {
		LinearAd linear = new LinearAd();

		JSONObject linearObj = cObj.getJSONObject("Linear");
		linear.Duration = linearObj.getString("Duration");
		linear.adzone_id = linearObj.getString("adzone_id");
		// AdParameters
		AdParameters adParams = new AdParameters(linearObj.getString("AdParameters"));
		linear.adParameters = adParams;				
				
		JSONObject adParamsJsonObject = new JSONObject(adParams.content);
		// MediaFiles gets at most two entries, the "url" file first and then the "hpg_url" file.
		linear.MediaFiles = new ArrayList<MediaFile>();
		if(adParamsJsonObject.has("url")){
			String mediaUrl = adParamsJsonObject.getString("url");
			String mediaMimeType = MediaTypeUtil.getResourceType(mediaUrl);
			
			MediaFile mFile = new MediaFile();
			mFile.type = mediaMimeType;
			mFile.fileURL = mediaUrl;			
			linear.MediaFiles.add(mFile);						
		}
		
		if(adParamsJsonObject.has("isSAPC")){
			String isSAPC = adParamsJsonObject.getString("isSAPC");
			// Only "1", surrounding spaces allowed, sets the flag; "0", "true" or "" leave the
			// default.
			if(!TextUtils.isEmpty(isSAPC) && isSAPC.trim().equals("1")){
				linear.isSAPC = true;
			}			
		}
		
		if(adParamsJsonObject.has("hpg_url")){
			String thirdDspUrl = adParamsJsonObject.getString("hpg_url");				
			MediaFile mFile = new MediaFile();
			// An empty hpg_url still adds a MediaFile, with fileURL and type left unset.
			if(!TextUtils.isEmpty(thirdDspUrl)){
				mFile.fileURL = thirdDspUrl.trim();
				mFile.type = "hpg";
			}
			linear.MediaFiles.add(mFile);						
		}
						
		if(adParamsJsonObject.has("index")){
		 // Sets the sequence on the owning AdData; a later creative of the same ad that also has
		 // an index overwrites it.
		 int indexVal = Integer.parseInt(adParamsJsonObject.getString("index"));
		 adData.sequence = indexVal;
		}
		
		//VideoClick
		VideoClick videoClick = new VideoClick();
		// Without VideoClicks, linear.VideoClicks stays unset. With it, a missing ClickThrough
		// becomes an empty ClickThrough("").
		if(linearObj.has("VideoClicks")){
			JSONObject videoClickJSON = linearObj.getJSONObject("VideoClicks");
			if(videoClickJSON.has("ClickTracking")){
				JSONArray clickTrackingJson = videoClickJSON.getJSONArray("ClickTracking");
				int trackingLength = clickTrackingJson.length();
				ArrayList<String> trackingArr = new ArrayList<String>(trackingLength);
				for(int i=0;i<trackingLength;i++){
					JSONObject ctItem = clickTrackingJson.getJSONObject(i);				
					if(ctItem!=null){
						trackingArr.add(ctItem.getString("cdata"));
					}
				}
				videoClick.clickTrackings = trackingArr;
			}
		videoClick.clickThrough = new ClickThrough(videoClickJSON.has("ClickThrough")?videoClickJSON.getString("ClickThrough"):"");
		linear.VideoClicks = videoClick;
		}
		
		// TrackingEvents and its Tracking array are required; getJSONObject and getJSONArray throw
		// when either is missing.
		JSONObject trackEventJsonObject = linearObj.getJSONObject("TrackingEvents");
		if(trackEventJsonObject!=null){
			JSONArray trackEventJsonArray = trackEventJsonObject.getJSONArray("Tracking");
			int trackEventLength = trackEventJsonArray.length();
			ArrayList<Tracking> trackEventArrayList = new ArrayList<Tracking>(trackEventLength);
			for(int i =0;i<trackEventLength;i++){
				Tracking track = new Tracking();
				JSONObject trackObj = trackEventJsonArray .getJSONObject(i);
				track.event = trackObj.getString("event");
				if (track.event.equals("reachs")) {
					track.event = "start";//reachs->start 做兼容处理 							
				}
				// offset is optional and is set only when present.
				if (trackObj.has("offset")) {
					track.offset = trackObj.getString("offset");
				}
				track.url = trackObj.getString("cdata");
				trackEventArrayList.add(track);
			}
			linear.TrackingEvents = trackEventArrayList;
			return linear;
		}
		return linear;		
	}
	
	
	/**
	 * parseNonLinearAds:解析非线性视频广告
	 * 
	 * @param cObj
	 * @param adData
	 * @return
	 * @throws JSONException
	 */
	private static NonLinearAdsDef parseNonLinearAds(JSONObject cObj,AdData adData)
			throws JSONException {
		NonLinearAdsDef nonLinearDef = new NonLinearAdsDef();

		JSONObject nonLinearObj = cObj.getJSONObject("NonLinearAds");
		// Each NonLinear item needs adzone_id, minSuggestedDuration and AdParameters.
		JSONArray nonLinearArr = nonLinearObj.getJSONArray("NonLinear");
		int nonLinearItemsCount = nonLinearArr.length();
		ArrayList<NonLinearAd> nonLinears = new ArrayList<NonLinearAd>(
				nonLinearItemsCount);
		for (int i = 0; i < nonLinearItemsCount; i++) {
			JSONObject nonLinearItem = nonLinearArr.getJSONObject(i);				
			NonLinearAd nonLinearAd = new NonLinearAd();				
			nonLinearAd.adzone_id = nonLinearItem.getString("adzone_id");
			nonLinearAd.minSuggestedDuration = nonLinearItem.getString("minSuggestedDuration");				
			
			//AdParameters
			String adParamStr = nonLinearItem.getString("AdParameters");
			AdParameters adParams = new AdParameters(adParamStr);
			nonLinearAd.adParameters = adParams;
				
			
			
			if (nonLinearItem.has("NonLinearClickThrough")) {
				nonLinearAd.NonLinearClickThrough = new ClickThrough(nonLinearItem.getString("NonLinearClickThrough"));
			}
			if(nonLinearItem.has("NonLinearClickTracking")){
				JSONArray clickTrackingJson = nonLinearItem.getJSONArray("NonLinearClickTracking");
				int trackingLength = clickTrackingJson.length();
				ArrayList<String> trackingArr = new ArrayList<String>(trackingLength);
				for(int j=0;j<trackingLength;j++){
					JSONObject ctItem = clickTrackingJson.getJSONObject(j);				
					if(ctItem!=null){
						trackingArr.add(ctItem.getString("cdata"));
					}
				}
				nonLinearAd.clickTrackings = trackingArr;
			}else{
				// Missing click tracking yields an empty list, so clickTrackings is never null.
				nonLinearAd.clickTrackings = new ArrayList<String>();
			}
			// The same AdParameters text is parsed as JSON to pick out the resource fields.
			JSONObject apJsonObj = new JSONObject(adParamStr);
			
			if(apJsonObj.has("url")){
				String resURL = apJsonObj.getString("url");
				// The resource type comes from the URL, via MediaTypeUtil.
				String resType = MediaTypeUtil.getResourceType(resURL);					
				nonLinearAd.staticResource = new StaticResource(resURL,resType);
			}					
			
			if(apJsonObj.has("index")){
				int indexVal = Integer.parseInt(apJsonObj.getString("index"));
				adData.sequence = indexVal;
			}
			
			if(apJsonObj.has("specialCreativeType")){
				String url = apJsonObj.getString("specialCreativeType");
				// specialCreativeType replaces any "url" resource and is always typed "video/mp4".
				nonLinearAd.staticResource = new StaticResource(url,"video/mp4");					
			}
			//广告信息文案
			if(apJsonObj.has("message")){
				String message = apJsonObj.getString("message");
				// For example, {"url":"a.jpg","message":"m"} gives a.jpg's resource with message
				// m, while {"message":"m"} alone gives a resource with null URL and type.
				if(nonLinearAd.staticResource!=null){
					nonLinearAd.staticResource.message = message;
				}else{
					nonLinearAd.staticResource = new StaticResource(null,null,message);
				}					
			}
			if(nonLinearAd.staticResource == null){
				// Guarantees a non-null staticResource; with none of these keys, both URL and type
				// are "".
				nonLinearAd.staticResource = new StaticResource("","");
			}				
			nonLinears.add(nonLinearAd);
		}
		nonLinearDef.items = nonLinears;
		return nonLinearDef;

	}

}
