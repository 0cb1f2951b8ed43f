/*
 * Builds and sends the tracking calls for one ad, using the AdData and client info given to the
 * constructor. Exposure and click-through URLs go through AdMasterService together with an
 * ArkModel from buildArkModel, whose key map collects ad, slot, user, video and timing values.
 * combineUrl later reads those same keys back, joins them into a checksummed data field and lets
 * AdReqUrlUtil build the final tracking URL. sendDcTracking instead hands a URL straight to
 * SendHttpRequest.
 */
package com.letv.adlib.model.services;

import android.text.TextUtils;

import cn.com.mma.mobile.tracking.bean.ArkModel;

import com.letv.adlib.managers.debugger.ARKDebugManager;
import com.letv.adlib.model.ad.types.TrackingType;
import com.letv.adlib.model.ad.vast.AdData;
import com.letv.adlib.model.ad.vast.ClickThrough;
import com.letv.adlib.model.request.TrackingReqArkInfo;
import com.letv.adlib.model.request.TrackingReqParam;
import com.letv.adlib.model.utils.AdReqUrlUtil;
import com.letv.adlib.model.utils.TrackingVerifyUtil;
import com.letv.adlib.model.video.BaseClientInfo;
import com.letv.adlib.model.video.CommonClientInfo;
import com.letv.adlib.model.video.MobileAppClientInfo;
import com.letv.adlib.tasks.SendHttpRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 广告Tracking service
 */
public class AdTrackingService {

    private AdData adData;
    private BaseClientInfo clientInfo;
    /**
     * True when the first creative has a Linear part; it decides between Linear and the first
     * NonLinearAds item wherever a click-through or adzone id is read.
     */
    private boolean isInline = false;

    public AdTrackingService() {
    }

    public AdTrackingService(AdData adDataObj, BaseClientInfo clientInfoObj) {
        adData = adDataObj;
        clientInfo = clientInfoObj;
        if (clientInfo != null && adData != null) {
            // isInline stays false unless both arguments are non-null, and the first creative must
            // exist or get(0) throws.
            isInline = adData.InLine.Creatives.get(0).Linear != null ? true : false;
        }
    }

    /**
     * 该方法当前没有用
     */
    @Deprecated
    public void sendTracking(final String strTracking, final String eventType) {
    }

    public void sendDcTracking(final String strTracking, final String eventType) {
        // Null or empty URLs are dropped; otherwise the URL and event type go to a new
        // SendHttpRequest built from this ad and client.
        if (TextUtils.isEmpty(strTracking)) {
            return;
        }
        new SendHttpRequest(adData, clientInfo).execute(strTracking, eventType);
    }

    public String getClickThroughUrlString(final String strClickTrakcingUrl) {
        try {
            String retUrlString = "";
            // A caller-supplied click-tracking URL wins; only when it is empty is the
            // click-through read from the first creative.
            if (strClickTrakcingUrl != null && !TextUtils.isEmpty(strClickTrakcingUrl)) {
                retUrlString = strClickTrakcingUrl;
            } else {
                ClickThrough clickThrough = isInline
                        ? adData.InLine.Creatives.get(0).Linear.VideoClicks.clickThrough
                        : adData.InLine.Creatives.get(0).NonLinearAds.items.get(0).NonLinearClickThrough;

                if (clickThrough == null) {
                    // No click-through configured means no URL at all, rather than an empty
                    // string.
                    return null;
                }
                retUrlString = clickThrough.url;
            }
            return AdMasterService.Instance().getClickThrough(retUrlString,
                    buildArkModel(TrackingType.ClickThrough.getValueString()));
        } catch (Exception ex) {
            ARKDebugManager.showArkErrorInfo("获取点击地址出错", ex);
            return strClickTrakcingUrl;
        }
    }

    /**
     * Reports the exposure through AdMasterService and returns the same URL it was given.
     */
    public String getSendUrlString(final String strTrackingUrl, final String eventType) {

        AdMasterService.Instance().sendTracking(strTrackingUrl,
                buildArkModel(eventType));
        return strTrackingUrl;
    }

    /**
     * @param trackingType 广告事件类型
     */

    private ArkModel buildArkModel(String trackingType) {
        // Builds the key map that combineUrl reads back; adData and clientInfo must be non-null,
        // and clientInfo must be a MobileAppClientInfo or a CommonClientInfo, or a cast throws.
        ArkModel arkModel = new ArkModel();
        arkModel.typeString = trackingType;
        arkModel.arkKeyMap.put("LE_RT", trackingType);
        arkModel.arkKeyMap.put("ADID", adData.order_item_id);
        arkModel.arkKeyMap.put("LE_IM", "1");
        // MUID and LE_UID both hold the user unique id, taken from whichever client info type is
        // present.
        if (clientInfo instanceof MobileAppClientInfo) {

            MobileAppClientInfo mobileAppClientInfo = (MobileAppClientInfo) clientInfo;
            arkModel.arkKeyMap.put("MUID", mobileAppClientInfo.getUserUniqueId());
            arkModel.arkKeyMap.put("LE_UID", mobileAppClientInfo.getUserUniqueId());
        } else {
            CommonClientInfo commonClientInfo = (CommonClientInfo) clientInfo;
            arkModel.arkKeyMap.put("MUID", commonClientInfo.getUserUniqueId());
            arkModel.arkKeyMap.put("LE_UID", commonClientInfo.getUserUniqueId());
        }
        // Passing 0 makes the timestamp start from the server stime in adData.vastInfo.
        arkModel.arkKeyMap.put("LE_TS", getTrackingTimeStamp(0L));
        arkModel.arkKeyMap.put("LE_AREA", adData.vastInfo.area_id);
        String pid = isInline
                ? adData.InLine.Creatives.get(0).Linear.adzone_id
                : adData.InLine.Creatives.get(0).NonLinearAds.items.get(0).adzone_id;
        arkModel.arkKeyMap.put("LE_PID", pid);


        String uuid = "";
        if (clientInfo instanceof CommonClientInfo) {
            CommonClientInfo commonClientInfo = (CommonClientInfo) clientInfo;
            uuid = commonClientInfo.userPlayVideoId;
        } else {
            MobileAppClientInfo mobileClientInfo = (MobileAppClientInfo) clientInfo;
            uuid = mobileClientInfo.getUserPlayVideoId();
        }
        String ch = "";
        if (clientInfo instanceof CommonClientInfo) {
            ch = "";
        } else {
            MobileAppClientInfo mobileAppClientInfo = (MobileAppClientInfo) clientInfo;
            // CID gets the pcode dynamic parameter for mobile clients and an empty string for
            // common clients.
            ch = mobileAppClientInfo.dynamicParams.get("pcode");
        }

        arkModel.arkKeyMap.put("LE_UUID", uuid);
        arkModel.arkKeyMap.put("MUDS", adData.order_id);
        arkModel.arkKeyMap.put("LE_ARK", adData.vastInfo.arkId);
        arkModel.arkKeyMap.put("LE_VID", clientInfo.vid);
        arkModel.arkKeyMap.put("LE_AID", clientInfo.pid);
        arkModel.arkKeyMap.put("LE_CID", clientInfo.cid);
        arkModel.arkKeyMap.put("CID", ch);
        arkModel.arkKeyMap.put("LE_RT", trackingType);
        arkModel.arkKeyMap.put("LE_LC", adData.lc);
        arkModel.arkKeyMap.put("LE_CT", adData.cuepoint_type);
        arkModel.arkKeyMap.put("LE_SID", AdReqUrlUtil.getStreamId(clientInfo));
        arkModel.arkKeyMap.put("IP", adData.vastInfo.ip);

        //加上creativeId
        String crid = "";
        // The creative id is optional: if the first creative cannot be read, CRID is simply left
        // out of the map.
        try {
            crid = adData.InLine.Creatives.get(0).id;
            arkModel.arkKeyMap.put("CRID", crid);
        } catch (Exception ex) {

        }

        arkModel.adData = adData;
        arkModel.clientInfo = clientInfo;
        return arkModel;
    }

    /**
     * 全片加载广告时的耗时统计
     */

    public String getTrackingCostTime(long startTime) {
        // Returns elapsed milliseconds as a string, measured from the response's clientTime when
        // startTime is 0 and from startTime otherwise; for example, clientTime 1000 and now 1500
        // give "500". Without adData it returns "0".
        long currentTime = System.currentTimeMillis();
        if (adData == null) {
            return "0";
        } else {
            long clientTime = adData.vastInfo.clientTime;
            if (startTime == 0) {
                return String.valueOf(currentTime - clientTime);
            } else {
                return String.valueOf(currentTime - startTime);
            }
        }


    }

    /**
     * 全片加载广告时的时间戳
     */
    public String getTrackingTimeStamp(long startTime) {
        long currentTime = System.currentTimeMillis();
        long clientTime = adData.vastInfo.clientTime;
        if (startTime == 0) {
            // With startTime 0 the base is the server stime, which is in seconds and is converted
            // to milliseconds; the time elapsed on the client since clientTime is then added.
            startTime = Long.parseLong(adData.vastInfo.stime) * 1000;
        }
        String strValue = String.valueOf(startTime + Math.abs(currentTime - clientTime));
        // Keeping the first 10 digits turns a 13-digit millisecond value into whole seconds, so
        // 1234567895123 becomes "1234567895"; shorter values are returned as they are.
        if (!TextUtils.isEmpty(strValue) && strValue.length() > 10) {
            return strValue.substring(0, 10);
        } else {
            return strValue;
        }
    }

    /**
     * 将埋点地址和乐视自定义信息集合组合成发送链接
     */
    public static String combineUrl(String TrackingURL, ArkModel arkModel) {
        // Without an ArkModel the tracking URL is returned untouched.
        if (arkModel == null) {
            return TrackingURL;
        }
        TrackingReqParam trackingReqParam = new TrackingReqParam();
        trackingReqParam.trackingURL = TrackingURL;
        TrackingReqArkInfo trackingArkInfo = new TrackingReqArkInfo();
        trackingArkInfo.rt = arkModel.get("LE_RT");
        trackingArkInfo.oid = arkModel.get("ADID");
        trackingArkInfo.im = arkModel.get("LE_IM");
        trackingArkInfo.cuid = arkModel.get("MUID");
        // t is whole seconds of the current time minus ArkModel.lastCSTimeSpan.
        trackingArkInfo.t = String.valueOf((System.currentTimeMillis() - ArkModel.lastCSTimeSpan) / 1000);

        String area = arkModel.get("LE_AREA");
        String pid = arkModel.get("LE_PID");
        String uuId = arkModel.get("LE_UUID");
        String ark = arkModel.get("LE_ARK");
        String muds = arkModel.get("MUDS");
        String vid = arkModel.get("LE_VID");
        String aid = arkModel.get("LE_AID");
        String cid = arkModel.get("LE_CID");
        String lc = arkModel.get("LE_LC");
        String ct = arkModel.get("LE_CT");
        String ch = arkModel.get("CID");
        String sid = arkModel.get("LE_SID");

        // The twelve values are joined by commas in this fixed order, and any null value appears
        // as the text null.
        String dataResult = pid + "," + area + "," + ark + "," + uuId + "," + muds + "," + vid + "," + aid + "," + cid + "," + lc + "," + ct + "," + ch + "," + sid;
        trackingArkInfo.data = dataResult;

        // The checksum is taken before data is URL-encoded, so it covers whatever genCRCStr reads
        // from the unencoded info.
        trackingArkInfo.s = TrackingVerifyUtil.genCRCStr(trackingArkInfo);
        try {
            trackingArkInfo.data = URLEncoder.encode(trackingArkInfo.data, "utf-8");
        } catch (UnsupportedEncodingException e) {
            ARKDebugManager.showArkErrorInfo("Tracking error", e);
            // An encoding failure is logged and yields an empty string instead of a URL.
            return "";
        } catch (Exception e) {
            ARKDebugManager.showArkErrorInfo("Tracking error", e);
            return "";
        }
        trackingReqParam.arkInfo = trackingArkInfo;
        return AdReqUrlUtil.prepareTrackingUrl(trackingReqParam);
    }

    public void destroy() {

    }
}
