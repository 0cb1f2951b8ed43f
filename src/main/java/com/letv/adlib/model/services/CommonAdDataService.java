/*
 * Builds the ad list and video-status informer for a player ad request, first deciding whether ads
 * should be requested at all. getAdWithInformer pairs an informer from getAdVideoInformer with the
 * list from getAdData. getAdData drops the request for VIP, hot, QR-code, push, missing-policy and
 * portrait-pause cases, reporting most of these through an AdStatusManager with a reason code, and
 * otherwise fetches items through AppAdDataService. For pre-roll third-party DSP items,
 * getThirdPartyAdData fetches VAST data that is merged into the item or causes the item's removal.
 * initAd and initRemoteConfig fill the shared ConfigurationUtil singleton and the debug flags, and
 * sendDebugLog uploads logs on a new thread.
 */
package com.letv.adlib.model.services;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.letv.adlib.managers.debugger.ARKDebugManager;
import com.letv.adlib.managers.status.ad.AdRequestCache;
import com.letv.adlib.managers.status.ad.AdStatusManager;
import com.letv.adlib.managers.status.ad.IAdStatusManager;
import com.letv.adlib.managers.status.video.IVideoStatusInformer;
import com.letv.adlib.managers.status.video.MobileVideoStatusManager;
import com.letv.adlib.model.ad.common.AdInfo;
import com.letv.adlib.model.ad.common.CommonAdItem;
import com.letv.adlib.model.ad.types.AdClickShowType;
import com.letv.adlib.model.ad.types.CuePointType;
import com.letv.adlib.model.ad.types.UserLogErrorType;
import com.letv.adlib.model.ad.vast.InLine;
import com.letv.adlib.model.ad.vast.LinearAd;
import com.letv.adlib.model.ad.vast.MediaFile;
import com.letv.adlib.model.ad.vast.VASTInfo;
import com.letv.adlib.model.exceptions.AdParamsException;
import com.letv.adlib.model.exceptions.ExceptionHandler;
import com.letv.adlib.model.request.SimpleAdReqParams;
import com.letv.adlib.model.utils.AdReqUrlUtil;
import com.letv.adlib.model.utils.ConfigurationUtil;
import com.letv.adlib.model.utils.DeviceInfoUtils;
import com.letv.adlib.model.utils.UIController;
import com.letv.adlib.model.video.BaseClientInfo;
import com.letv.adlib.model.video.MobileAppClientInfo;

import java.util.ArrayList;

public class CommonAdDataService {

    /**
     * 获取AdInfo，包含视频状态通知器和广告列表
     */
    public AdInfo getAdWithInformer(SimpleAdReqParams reqParam) {
        // Stays empty, with no informer or list assigned here, when reqParam or its clientInfo is
        // null or the client info is not a MobileAppClientInfo.
        AdInfo adInfo = new AdInfo();
        if (reqParam != null && reqParam.clientInfo != null) {
            if (reqParam.clientInfo instanceof MobileAppClientInfo) {
                if (reqParam.disableAVD) {//关闭avd
                    // With AVD disabled the informer is still created, but with null client info.
                    adInfo.informer = this.getAdVideoInformer(null);

                } else {
                    adInfo.informer = this.getAdVideoInformer((MobileAppClientInfo) reqParam.clientInfo);
                }
                adInfo.adList = this.getAdData(reqParam);
            }
        }
        return adInfo;
    }


    /**
     * Returns null for every skip case, for a missing client or context, and after any caught
     * exception; otherwise it returns whatever the data service produced, which may be null or
     * empty, minus failed third-party items.
     */
    public ArrayList<CommonAdItem> getAdData(SimpleAdReqParams reqParam) {
        try {
            if (reqParam.clientInfo == null || reqParam.clientInfo.appContext == null) {
                ARKDebugManager.setNativeLog("\u5ba2\u6237\u7aef\u4f20\u503c\u4e0d\u6b63\u786e!clientinfo \u4e3a\u7a7a\uff0c\u6216\u8005Context\u4e3a\u7a7a");
                return null;
            }

            // Set only after the WiFi and pre-roll checks pass, then copied onto each pre-roll
            // item in the result loop.
            boolean isOfflineAd = false;
            //VIP用户、禁用广告或付费影片时，不加载播放器内广告
            if (reqParam.clientInfo != null
                    && (reqParam.clientInfo.isVIP || reqParam.clientInfo.isDisableAd || reqParam.clientInfo.isVipMovie)
                    && AdReqUrlUtil.isInPlayerAd(reqParam.azType)) {

                //返回无广告
                IAdStatusManager adStatusManager = new AdStatusManager(reqParam.clientInfo, AdReqUrlUtil.getCpType(reqParam).value());
                // The skip is reported as NO_AD before returning, so statistics still see the
                // request.
                adStatusManager.OnAcComplate(UserLogErrorType.NO_AD);
                return null;
            }
            if (reqParam.isOfflineAd) {
                //离线广告只适用于贴片，且需要WiFi
                if (!DeviceInfoUtils.isWifi(reqParam.clientInfo.appContext) || AdReqUrlUtil.getCpType(reqParam) != CuePointType.PreRoll) {
                    ARKDebugManager.showArkDebugInfo("\u79bb\u7ebf\u5e7f\u544a\uff1a\u7f51\u7edc\u72b6\u51b5\u4e0d\u6b63\u786e\uff01");
                    return null;
                }
                isOfflineAd = true;
            }


            ARKDebugManager.setNativeLog(reqParam);
            ArrayList<CommonAdItem> adItems = null;

            // Computed once and reused below; the filters that follow apply only to in-player cue
            // points, and other zones go straight to the request.
            CuePointType cuePointType = AdReqUrlUtil.getCpType(reqParam);
            /**
             * 中了热播，扫码看，推送来的，也无策略。
             * 这几种情况，暂时一致，都不加载。
             **/
            if (AdReqUrlUtil.isInPlayerAd(cuePointType)) {

                //热点视频，不请求广告，上报统计并退出
                if (reqParam.clientInfo.isHotVideo) {
                    IAdStatusManager adStatusManager = new AdStatusManager(reqParam.clientInfo, cuePointType.value());
                    adStatusManager.OnAcComplate(UserLogErrorType.IS_HOT_VIDEO);
                    return null;
                }

                //判断是否从二维码进入的。如果满足条件，再统计并退出
                if (reqParam.clientInfo.isFromQRCode && reqParam.clientInfo instanceof MobileAppClientInfo) {
                    MobileAppClientInfo macAppClientInfo = (MobileAppClientInfo) reqParam.clientInfo;
                    // Defaults to 0, so a missing or non-numeric htime lets a QR-code entry load
                    // ads; only a parsed non-zero value, for example "1200", skips them, while "0"
                    // does not.
                    long htime = 0;
                    try {
                        htime = Long.parseLong(macAppClientInfo.dynamicParams.get("htime"));
                    } catch (Exception e) {
                        ARKDebugManager.showArkErrorInfo("\u63d0\u53d6htime\u51fa\u9519", e);
                    }

                    if (htime != 0) {
                        IAdStatusManager adStatusManager = new AdStatusManager(reqParam.clientInfo, cuePointType.value());
                        adStatusManager.OnAcComplate(UserLogErrorType.IS_FROM_QR_CODE);
                        return null;
                    }
                }

                //推送过来的，不加载广告。
                if (reqParam.clientInfo.isFromPush) {
                    IAdStatusManager adStatusManager = new AdStatusManager(reqParam.clientInfo, cuePointType.value());
                    adStatusManager.OnAcComplate(UserLogErrorType.IS_FROM_PUSH);
                    return null;
                }

                //无策略，不加载广告
                if (cuePointType != CuePointType.PreRoll) {
                    // Pre-roll is exempt; any other in-player cue point needs a policy cached in
                    // AdRequestCache, otherwise it is reported as NO_POLICY.
                    if (AdRequestCache.Instance().getPolicy(cuePointType) == null) {
                        IAdStatusManager adStatusManager = new AdStatusManager(reqParam.clientInfo, cuePointType.value());
                        ARKDebugManager.showArkErrorInfo("\u6ca1\u6709\u7b56\u7565");
                        adStatusManager.OnAcComplate(UserLogErrorType.NO_POLICY);
                        return null;
                    }
                }

                //竖屏不加载暂停广告。
                if (cuePointType == CuePointType.Pause) {
                    // appContext is cast to Activity here, so a non-Activity context throws
                    // ClassCastException, which the generic catch turns into an error log and a
                    // null result.
                    if (!UIController.isLandscape((Activity) reqParam.clientInfo.appContext)) {
                        ARKDebugManager.showArkErrorInfo("\u6a2a\u5c4f\u4e0d\u52a0\u8f7d\u6682\u505c\u5e7f\u544a");
                        IAdStatusManager adStatusManager = new AdStatusManager(reqParam.clientInfo, AdReqUrlUtil.getCpType(reqParam).value());
                        adStatusManager.OnAcComplate(UserLogErrorType.PORTRAIT_NO_PAUSE);
                        return null;
                    }
                }
            }
            //去请求广告
            adItems = new AppAdDataService<CommonAdItem>().getAdData(reqParam, new AdDataService());

            // The status report for a successful load uses only the first item; the loop then
            // post-processes pre-roll items only.
            if (adItems != null && adItems.size() > 0) {

                //状态上报
                CommonAdItem firstAdItem = adItems.get(0);

                IAdStatusManager adStatusManager = new AdStatusManager(firstAdItem);
                adStatusManager.OnAcComplate(UserLogErrorType.NO_ERROR);

                // The list can shrink inside this loop, so adItems.size() is re-read on every pass
                // and i is stepped back after a removal.
                for (int i = 0; i < adItems.size(); i++) {
                    CommonAdItem adItem = adItems.get(i);
                    if (adItem.getCuePointType() == CuePointType.PreRoll) {
                        // Records the position at processing time; if item 1 is removed, the old
                        // item 2 is visited next with i = 1 and gets index 1.
                        adItem.index = i;
                        adItem.isOfflineAd = isOfflineAd;

                        // A third-party DSP item carries its own VAST data, whose first creative's
                        // first media file supplies the type and URL for the third-party request,
                        // with the arkId of its VAST info.
                        if (adItem.isThirdPartyDsp) {
                            boolean thirdPartyDataFailed = false;

                            adStatusManager = new AdStatusManager(adItem);
                            adStatusManager.onThirdPartyDataRequest();

                            //获取第三方数据
                            MediaFile mediaFile = adItem.extraInfo.vastAdData.InLine.Creatives.get(0).Linear.MediaFiles.get(0);
                            VASTInfo thirdPartyAdData = getThirdPartyAdData(mediaFile.type, mediaFile.fileURL, reqParam.clientInfo, adItem.extraInfo.vastAdData.vastInfo.arkId);

                            // Success needs a non-null VASTInfo with at least one ad whose first
                            // creative's linear ad has media files; every missing piece marks the
                            // item as failed.
                            if (thirdPartyAdData != null && thirdPartyAdData.adDatas != null && thirdPartyAdData.adDatas.size() > 0) {
                                InLine vastInline = thirdPartyAdData.adDatas.get(0).InLine;
                                LinearAd vastLinearAd = vastInline.Creatives.get(0).Linear;

                                ArrayList<MediaFile> vastMediaFiles = vastLinearAd.MediaFiles;
                                if (vastMediaFiles != null && vastMediaFiles.size() > 0) {
                                    //第三方广告获取成功
                                    adStatusManager.onThirdPartyDataBack();

                                    //设置Aslb地址
                                    MediaFile vastMf = vastMediaFiles.get(0);
                                    // The item's media URL is replaced by an Aslb URL derived from
                                    // the third-party file URL; a null or blank result counts as a
                                    // failure.
                                    String asLb = AdReqUrlUtil.getAslbFileUrl(vastMf.fileURL);
                                    adItem.mediaFileUrl = asLb;

                                    if (adItem.mediaFileUrl == null || TextUtils.isEmpty(adItem.mediaFileUrl.trim())) {
                                        thirdPartyDataFailed = true;
                                    } else {
                                        //设置文件类型
                                        adItem.mediaFileType = AdReqUrlUtil.getAdFileType(vastMf.type);

                                        // The third-party click-through is used only when the item
                                        // has none of its own, and it then opens in the internal
                                        // web view.
                                        if (TextUtils.isEmpty(adItem.clickThrough)) {
                                            adItem.clickThrough = vastLinearAd.VideoClicks.clickThrough.url;
                                            adItem.clickShowType = AdClickShowType.InternalWebView;
                                        }

                                        //设置第三方Tracking
                                        if (adItem.extraInfo.vastAdData.InLine.Creatives.get(0).Linear.TrackingEvents == null) {
                                            adItem.extraInfo.vastAdData.InLine.Creatives.get(0).Linear.TrackingEvents = new ArrayList<>();
                                        }
                                        adItem.extraInfo.vastAdData.InLine.Creatives.get(0).Linear.TrackingEvents
                                                .addAll(vastLinearAd.TrackingEvents);

                                        //设置第三方ClickTracking
                                        if (adItem.extraInfo.vastAdData.InLine.Creatives.get(0).Linear.VideoClicks.clickTrackings == null) {
                                            adItem.extraInfo.vastAdData.InLine.Creatives.get(0).Linear.VideoClicks.clickTrackings = new ArrayList<>();
                                        }
                                        adItem.extraInfo.vastAdData.InLine.Creatives.get(0).Linear.VideoClicks.clickTrackings.addAll(vastLinearAd.VideoClicks.clickTrackings);

                                        //设置第三方Impression（使用第三方的Impression覆盖）
                                        adItem.extraInfo.vastAdData.InLine.impressions = vastInline.impressions;

                                        adItem.hasThirdAdData = true;
                                    }
                                } else {
                                    thirdPartyDataFailed = true;
                                }
                            } else {
                                thirdPartyDataFailed = true;
                            }

                            if (thirdPartyDataFailed) {
                                // A failed item gets a load-error report and is removed; after i--
                                // the loop's increment returns i to the same slot, which now holds
                                // the next item.
                                adStatusManager.onAdLoadError();

                                adItems.remove(i);
                                i--;

                                //同步删除第一个广告中对应的VAST数据
                                try {
                                    // The first item's VAST adDatas list is treated as parallel to
                                    // adItems, so i + 1, the removed item's former position, is
                                    // dropped there; an index error is only logged.
                                    if (adItems.size() > 0) {
                                        adItems.get(0).extraInfo.vastAdData.vastInfo.adDatas.remove(i + 1);
                                    }
                                } catch (Exception e) {
                                    ARKDebugManager.showArkErrorInfo("\u5220\u9664\u5931\u8d25\u7684\u7b2c\u4e09\u65b9\u6570\u636e\u5931\u8d25", e);
                                }
                            }
                        }
                    }
                }
            } else {
                //如果 isNewUserNoAd == true，则是24小时内不加载广告，也就没有策略，所以output之前不需要验证是否有策略
                if (AdRequestCache.Instance().isNewUserNoAd() && AdReqUrlUtil.isInPlayerAd(cuePointType)) {
                    // The new-user no-ad window has no policy, so it is reported as
                    // NEWUSER_24H_NO_AD without the policy check below, and the null or empty list
                    // is returned.
                    ARKDebugManager.setNativeLog("24\u5c0f\u65f6\u65e0\u5e7f\u544a\uff0c\u4e2d\u4e86\u3002");
                    IAdStatusManager adStatusManager = new AdStatusManager(reqParam.clientInfo,
                            cuePointType.value());
                    adStatusManager.OnAcComplate(UserLogErrorType.NEWUSER_24H_NO_AD);
                    return adItems;
                }
                //如果没有广告，则上报统计，但是需要验证是否中了策略
                if (cuePointType != CuePointType.PreRoll) {
                    // An in-player, non-pre-roll cue point with no cached policy is reported as
                    // NO_POLICY instead of NO_AD.
                    if (AdReqUrlUtil.isInPlayerAd(cuePointType)) {
                        if (AdRequestCache.Instance().getPolicy(cuePointType) == null) {
                            ARKDebugManager.setNativeLog("\u6ca1\u6709\u53d6\u5230" + cuePointType.name() + "\u7b56\u7565\uff0c\u4e2d\u4e86\u3002");
                            IAdStatusManager adStatusManager = new AdStatusManager(reqParam.clientInfo, cuePointType.value());
                            adStatusManager.OnAcComplate(UserLogErrorType.NO_POLICY);
                            return adItems;
                        }
                    }
                }


                IAdStatusManager adStatusManager = new AdStatusManager(reqParam.clientInfo, cuePointType.value());
                adStatusManager.OnAcComplate(UserLogErrorType.NO_AD);
            }

            return adItems;
        } catch (AdParamsException e) {
            // AdParamsException is logged with client info only, and other exceptions also with
            // the cue point value; both paths end in the null return below.
            ExceptionHandler.sendErrorLog(e, reqParam.clientInfo);
        } catch (Exception exception) {
            ExceptionHandler.sendErrorLog(exception, reqParam.clientInfo, AdReqUrlUtil.getCpType(reqParam).value());
        }
        return null;
    }


    /**
     * Each call creates a new MobileVideoStatusManager; a null clientInfo reaches here when AVD is
     * disabled.
     */
    public IVideoStatusInformer getAdVideoInformer(MobileAppClientInfo clientInfo) {
        return new MobileVideoStatusManager(clientInfo);
    }

    /**
     * Debug mode, context and log flag are set on shared state before AdMasterService starts with
     * the conf path read from the same ConfigurationUtil singleton; any failure is only logged.
     */
    public void initAd(Context context, boolean isDebug, boolean showLog) {
        try {
            //设置调试模式，是否打印日志
            ConfigurationUtil.getInstance().isDebug = isDebug;
            ConfigurationUtil.getInstance().setContext(context);
            ARKDebugManager.isShowDebugInfo = showLog;

            ARKDebugManager.setNativeLog("debug:" + isDebug + ",sLog:" + showLog);

            //初始化adMasterService
            AdMasterService.Instance().initAdMasterService(context, ConfigurationUtil.getInstance().getAdMasterConfPath());
        } catch (Exception ex) {
            ARKDebugManager.showArkErrorInfo("\u521d\u59cb\u5316\u5e7f\u544a\u51fa\u9519", ex);
        }
    }

    /**
     * 初始化远程配置
     */
    public void initRemoteConfig(String remoteConfig) {
        try {
            // setArkValues is called even for an empty or null config; only the log line is
            // skipped in that case.
            ConfigurationUtil.getInstance().setArkValues(remoteConfig);

            if (!TextUtils.isEmpty(remoteConfig)) {
                ARKDebugManager.setNativeLog("remote config:" + remoteConfig);
            }
        } catch (Exception ex) {
            ARKDebugManager.showArkErrorInfo("\u8bfb\u53d6\u8fdc\u7a0b\u914d\u7f6e\u51fa\u9519", ex);
        }
    }

    /**
     * The upload runs on a new thread on every call so the caller is not blocked; the surrounding
     * try covers only creating and starting the thread, not exceptions thrown inside run.
     */
    public void sendDebugLog(final String uniqueId) {
        try {
            Thread th = new Thread(new Runnable() {
                @Override
                public void run() {
                    ConfigurationUtil.getInstance().sendLogs(uniqueId);
                }
            });

            th.start();
        } catch (Exception e) {
            ARKDebugManager.showArkErrorInfo("\u53d1\u9001\u8c03\u8bd5\u65e5\u5fd7\u51fa\u9519", e);
        }
    }

    public VASTInfo getThirdPartyAdData(String type, String url, BaseClientInfo clientInfo, String arkId) {
        try {

            // The raw third-party URL is rewritten using the media type and app context before the
            // XML request is made.
            url = AdReqUrlUtil.generateReqUrl(type, url, clientInfo.appContext);

            ARKDebugManager.showArkDebugInfo("\u7b2c\u4e09\u65b9\u6570\u636e\u8bf7\u6c42\u5730\u5740\u4e3a\uff1a" + url);

            //去请求广告
            return new AppAdDataService<CommonAdItem>().getThirdPartyAdData(url, arkId, new AdDataXmlService());
        } catch (Exception e) {
            ARKDebugManager.showArkErrorInfo("\u83b7\u53d6\u7b2c\u4e09\u65b9\u6570\u636e\u51fa\u9519\uff1a", e);
        }
        // Any failure yields null, which getAdData treats as failed third-party data and uses to
        // remove the item.
        return null;
    }
}
