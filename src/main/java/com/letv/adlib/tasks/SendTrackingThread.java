/*
 * Sends ad tracking on its own thread for one TrackingDataModel. Depending on the tracking type,
 * it fires impression, click, completion or reach URLs through AdTrackingService, and for
 * in-player ads it also sends a user log through AdUserTrackingService. The constructor captures
 * the ad, the client info and whether the first creative is linear, and execute stores the model
 * and starts the thread. Every exception inside run is caught and logged, so a failed send does
 * not escape the thread.
 */
package com.letv.adlib.tasks;

import android.text.TextUtils;

import com.letv.adlib.managers.debugger.ARKDebugManager;
import com.letv.adlib.model.ad.TrackingDataModel;
import com.letv.adlib.model.ad.common.UserLogInfo;
import com.letv.adlib.model.ad.types.TrackingType;
import com.letv.adlib.model.ad.types.UserLogErrorType;
import com.letv.adlib.model.ad.types.UserLogType;
import com.letv.adlib.model.ad.vast.AdData;
import com.letv.adlib.model.ad.vast.Impression;
import com.letv.adlib.model.ad.vast.Tracking;
import com.letv.adlib.model.services.AdTrackingService;
import com.letv.adlib.model.services.AdUserTrackingService;
import com.letv.adlib.model.utils.AdReqUrlUtil;
import com.letv.adlib.model.video.BaseClientInfo;

import java.util.ArrayList;

public class SendTrackingThread extends Thread {

	private AdData adData;

	private AdTrackingService adTrackingService;

	private BaseClientInfo clientInfo;

	/**
	 * True when the first creative has a Linear part; it picks Linear or NonLinearAds as the
	 * source of click and event URLs.
	 */
	private boolean isInline;

	/**
	 * Set by execute just before start, so run reads the model of that call.
	 */
	TrackingDataModel typeModel;



	public SendTrackingThread(AdData adInfo, BaseClientInfo clientInfo) {
		this.adData = adInfo;
		this.clientInfo = clientInfo;
		if (adData == null) {
			this.isInline = false;
		} else {
			// Only the first creative is inspected.
			this.isInline = this.adData.InLine.Creatives.get(0).Linear != null ? true : false;
		}
		adTrackingService = new AdTrackingService(adInfo, clientInfo);
	}

	@Override
	public void run() {
		try {
			TrackingType trackingType = typeModel.trackingType;
			UserLogErrorType userLogErrorType = typeModel.userLogErrorType;
			String cuepointType = typeModel.cuePointType;
			AdUserTrackingService adUserTrackingService = new AdUserTrackingService(adData, clientInfo);

			UserLogInfo userLogInfo = new UserLogInfo();
			// astatus is "1" for offline ads and "0" otherwise; sys holds the DSP type value as
			// text.
			userLogInfo.astatus = typeModel.isOffline ? "1" : "0";
			userLogInfo.sys = typeModel.dspType.value() + "";
			// num stays -1 when the cue-point type is not a number, and that -1 is what
			// isInPlayerAd then receives.
			int num = -1;
			ArrayList<String> sendUrlArrayList = new ArrayList<String>();
			ArrayList<Tracking> tracking = new ArrayList<Tracking>();
			switch (trackingType) {
			case Impression:

				// Impression URLs are sent now unless the inline ad is marked isSAPC; for those
				// ads the Compalete case sends them instead.
				if (!adData.InLine.isSAPC) {
					ArrayList<Impression> impressions = adData.InLine.impressions;
					for (int i = 0; i < impressions.size(); i++) {
						String sendUrl = adTrackingService.getSendUrlString(impressions.get(i).url, trackingType.getValueString());
						adTrackingService.sendTracking(sendUrl, TrackingType.Impression.name());
					}
				} else {
					ARKDebugManager.setNativeLog("结束频控！！！不发送");
				}
				userLogInfo.atype = typeModel.cuePointType;
				try {
					num = Integer.parseInt(cuepointType);
				} catch (NumberFormatException e) {
					ARKDebugManager.showArkErrorInfo("atype转换失败", e);
				}
				if (AdReqUrlUtil.isInPlayerAd(num)) {
					userLogInfo.logType = UserLogType.EventStart;
					userLogInfo.logErrType = UserLogErrorType.NO_ERROR;
					// ut is the cost time the tracking service computes from the ad's acTime.
					userLogInfo.ut = adTrackingService.getTrackingCostTime(adData.vastInfo.acTime);
					adUserTrackingService.sendTracking(userLogInfo);
				}

				break;

			case DownloadError:
				userLogInfo.atype = cuepointType;
				try {
					num = Integer.parseInt(cuepointType);
				} catch (NumberFormatException e) {
					ARKDebugManager.showArkErrorInfo("atype转换失败", e);
				}
				if (AdReqUrlUtil.isInPlayerAd(num)) {
					userLogInfo.logType = UserLogType.EventStart;
					userLogInfo.logErrType = userLogErrorType;
					userLogInfo.combineErrCode = typeModel.errorCode;
					// Download errors report ut as 0 and pass the model's error code on through
					// combineErrCode.
					userLogInfo.ut = "0";
					adUserTrackingService.sendTracking(userLogInfo);
				}
				break;
			case ACComplate:// 广告流程完成统计
				userLogInfo.atype = cuepointType;
				try {
					num = Integer.parseInt(cuepointType);
				} catch (NumberFormatException e) {
					ARKDebugManager.showArkErrorInfo("atype转换失败", e);
				}
				if (AdReqUrlUtil.isInPlayerAd(num)) {
					userLogInfo.logErrType = userLogErrorType;
					// An error type whose value is empty is logged as ACSuccess, and any other as
					// ACFail.
					if (TextUtils.isEmpty(userLogErrorType.value())) {
						userLogInfo.logType = UserLogType.ACSuccess;
					} else {
						userLogInfo.logType = UserLogType.ACFail;
					}
					userLogInfo.ut = adTrackingService.getTrackingCostTime(0L);
					
					// 修改AC回调的errorType
					if(userLogErrorType == UserLogErrorType.NO_AD) {
						// For NO_AD the reason is refined in priority order: VIP user, then VIP
						// movie, then ads disabled, each with ut set to 0. If none applies, NO_AD
						// stays. These Boolean fields are unboxed here; their defaults are false.
						if (clientInfo.isVIP) {
							userLogInfo.logErrType = UserLogErrorType.IS_VIP;
							userLogInfo.ut = "0";
						} else if (clientInfo.isVipMovie) {
							userLogInfo.logErrType = UserLogErrorType.IS_VIP_MOVIE;
							userLogInfo.ut = "0";
						} else if (clientInfo.isDisableAd) {
							userLogInfo.logErrType = UserLogErrorType.DISABLED;
							userLogInfo.ut = "0";
						}
					}
					
					adUserTrackingService.sendTracking(userLogInfo);
				}
				break;
			case ClickThrough:
			case ClickTracking:
				// ClickThrough and ClickTracking both send the click-tracking URLs, taken from the
				// linear VideoClicks or from the first NonLinearAds item, and both are labelled
				// ClickTracking.
				sendUrlArrayList = isInline ? adData.InLine.Creatives.get(0).Linear.VideoClicks.clickTrackings : adData.InLine.Creatives.get(0).NonLinearAds.items
						.get(0).clickTrackings;
				for (int i = 0; i < sendUrlArrayList.size(); i++) {
					String sendUrl = adTrackingService.getSendUrlString(sendUrlArrayList.get(i), trackingType.getValueString());
					adTrackingService.sendTracking(sendUrl, TrackingType.ClickTracking.name());
				}
				userLogInfo.atype = cuepointType;
				try {
					num = Integer.parseInt(cuepointType);
				} catch (NumberFormatException e) {
					ARKDebugManager.showArkErrorInfo("atype转换失败", e);
				}
				if (AdReqUrlUtil.isInPlayerAd(num)) {
					userLogInfo.logType = UserLogType.EventClicked;
					userLogInfo.logErrType = userLogErrorType;
					// For clicks and completion, ut is the ad's downTime.
					userLogInfo.ut = String.valueOf(adData.vastInfo.downTime);
					adUserTrackingService.sendTracking(userLogInfo);
				}
				break;
			case Compalete:

				// For isSAPC ads, the impressions deferred from the Impression case are sent at
				// completion.
				if (adData.InLine.isSAPC) {
					ArrayList<Impression> impressions = adData.InLine.impressions;
					for (int i = 0; i < impressions.size(); i++) {
						String sendUrl = adTrackingService.getSendUrlString(impressions.get(i).url, TrackingType.Impression.getValueString());
						adTrackingService.sendTracking(sendUrl, TrackingType.Impression.name());
					}
					ARKDebugManager.setNativeLog("结束频控！！！发送");
				}

				// A null event list is replaced with an empty one, so the loop runs zero times.
				tracking = isInline ? adData.InLine.Creatives.get(0).Linear.TrackingEvents : adData.InLine.Creatives.get(0).NonLinearAds.TrackingEvents;
				if (tracking == null) {
					tracking = new ArrayList<Tracking>();
				}
				for (int i = 0; i < tracking.size(); i++) {
					// 播放完成上报
					if ("complete".equals(tracking.get(i).event)) {
						// Only events named exactly "complete" are sent; other events are skipped.
						String sendUrl = adTrackingService.getSendUrlString(tracking.get(i).url, TrackingType.EventTracking.getValueString());
						adTrackingService.sendTracking(sendUrl, TrackingType.EventTracking.name());
					}
				}
				userLogInfo.atype = cuepointType;
				try {
					num = Integer.parseInt(cuepointType);
				} catch (NumberFormatException e) {
					ARKDebugManager.showArkErrorInfo("atype转换失败", e);
				}
				if (AdReqUrlUtil.isInPlayerAd(num)) {
					userLogInfo.logType = UserLogType.EventEnd;
					userLogInfo.logErrType = userLogErrorType;
					userLogInfo.ut = String.valueOf(adData.vastInfo.downTime);
					adUserTrackingService.sendTracking(userLogInfo);
				}

				break;
			
			case ReachR:
				// ReachR and ReachS only call getSendUrlString and send no user log.
				ArrayList<String> reachRList = adData.InLine.getReachRs();
				for (int i = 0; i < reachRList.size(); i++) {
					// getSendUrlString sends each URL through AdMaster; its return value is not needed.
					adTrackingService.getSendUrlString(reachRList.get(i), TrackingType.EventTracking.getValueString());
				}
				break;
			case ReachS:
				// ReachS walks the impression list from GetImpressions and labels each call as
				// Impression.
				ArrayList<String> reachSList = adData.InLine.GetImpressions();
				for (int i = 0; i < reachSList.size(); i++) {
					adTrackingService.getSendUrlString(reachSList.get(i), TrackingType.Impression.getValueString());
				}
				break;
			// Other tracking types send nothing.
			default:
				break;
			}
		} catch (Exception ex) {
			// Any exception from the switch is logged here and not rethrown.
			ARKDebugManager.showArkErrorInfo("发送监测异常", ex);
		}
	}

	/**
	 * Stores the model and starts the thread; as with any Thread, a second call on the same
	 * instance throws.
	 */
	public void execute(TrackingDataModel typeModel) {
		this.typeModel = typeModel;
		start();
	}
}
