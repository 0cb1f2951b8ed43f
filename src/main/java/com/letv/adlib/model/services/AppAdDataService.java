/*
 * Builds an AdReqParam from the caller's SimpleAdReqParams and hands it to a supplied
 * BaseAdService, which fetches and converts the ad data. getAdData keeps that service in
 * _adDataSvc so that destroy can later release its connection. A pre-roll request empties the
 * shared AdRequestCache. An in-player cue point needs a policy already in that cache and returns
 * null without one. Failures from the service come out as RequestArkException, but missing client
 * info fails earlier with AdParamsException.
 */
package com.letv.adlib.model.services;

import android.app.Activity;

import com.letv.adlib.managers.status.ad.AdRequestCache;
import com.letv.adlib.model.ad.types.CuePointType;
import com.letv.adlib.model.ad.types.ResourceType;
import com.letv.adlib.model.ad.vast.PolicyCuePoint;
import com.letv.adlib.model.ad.vast.VASTInfo;
import com.letv.adlib.model.exceptions.AdParamsException;
import com.letv.adlib.model.exceptions.RequestArkException;
import com.letv.adlib.model.request.AdReqParam;
import com.letv.adlib.model.request.SimpleAdReqParams;
import com.letv.adlib.model.utils.AdReqUrlUtil;
import com.letv.adlib.model.utils.ConfigurationUtil;
import com.letv.adlib.model.utils.UIController;
import com.letv.adlib.model.video.BaseClientInfo;
import com.letv.adlib.model.video.CommonClientInfo;
import com.letv.adlib.model.video.MobileAppClientInfo;

import java.util.ArrayList;

/**
 * @Title: AppAdDataService.java
 * @Package com.letv.adlib.model.services
 * @Description: APP 格式数据请求服务所在类
 */
public class AppAdDataService<E> {
    /**
     * Service from the latest getAdData call. It is replaced on each call and cleared by destroy,
     * so destroy only reaches the most recent one.
     */
    private BaseAdService<E> _adDataSvc;

    /**
     * @param queryParamInfo 简单请求参数
     * @param svc 实际的数据请求服务
     * @return ArrayList<E>
     * @throws Exception
     * @Title: getAdData
     * @Description: 获取APP广告配置策略数据
     */
    public ArrayList<E> getAdData(SimpleAdReqParams queryParamInfo, BaseAdService<E> svc) throws Exception {
        _adDataSvc = svc;
        AdReqParam adReqCfg = new AdReqParam();
        // When configuration yields no ark for these parameters, a fixed ark value is used
        // instead.
        adReqCfg.ark = ConfigurationUtil.getInstance().getArkByQueryParam(queryParamInfo);
        if (adReqCfg.ark == null) {
            adReqCfg.ark = "272";
        }
        adReqCfg.ct = AdReqUrlUtil.getCpType(queryParamInfo);
        adReqCfg.n = AdReqUrlUtil.getPolicyType(queryParamInfo);
        adReqCfg.res = ResourceType.JSON;
        adReqCfg.isSaveData = queryParamInfo.isSaveAdData;
        adReqCfg.v = AdReqUrlUtil.getVersion(queryParamInfo);
        adReqCfg.did = AdReqUrlUtil.getDeviceId(queryParamInfo);
        adReqCfg.needMultiPreroll = queryParamInfo.needMultiPreRoll;
        // A pre-roll empties the shared policy cache, and the in-player branch below reads
        // policies from that same cache.
        if (adReqCfg.ct == CuePointType.PreRoll) {
            AdRequestCache.Instance().clear();
        } else if (AdReqUrlUtil.isInPlayerAd(adReqCfg.ct)) {
            if (adReqCfg.ct == CuePointType.Pause) {
                // A pause ad returns null when the client context, cast to Activity, is not in
                // landscape. Without client info or context the orientation check is skipped and
                // the request goes on.
                if (queryParamInfo.clientInfo != null && queryParamInfo.clientInfo.appContext != null) {
                    if (!UIController.isLandscape((Activity) queryParamInfo.clientInfo.appContext)) {
                        return null;
                    }
                }
            }
            // With no cached policy for this cue point the method returns null rather than
            // throwing. Otherwise the policy id is sent as cis.
            PolicyCuePoint destPolicy = AdRequestCache.Instance().getPolicy(adReqCfg.ct);
            if (destPolicy == null) {
                return null;
            }
            adReqCfg.cis = String.valueOf(destPolicy.id);
        }
        // Client info is required, and null throws AdParamsException before any network call. Any
        // client info that is not CommonClientInfo is cast to MobileAppClientInfo.
        if (queryParamInfo.clientInfo != null) { //-- add 播放信息
            String uuid = "";
            BaseClientInfo cInfo = queryParamInfo.clientInfo;
            if (cInfo instanceof CommonClientInfo) {
                CommonClientInfo commonCInfo = (CommonClientInfo) cInfo;
                uuid = commonCInfo.getUserUniqueId();
            } else {
                MobileAppClientInfo mobileCInfo = (MobileAppClientInfo) cInfo;
                uuid = mobileCInfo.getUserUniqueId();
            }
            adReqCfg.cuid = uuid;
            // vid is only written when the client has one, leaving AdReqParam's own value
            // otherwise.
            if (cInfo.vid != null) {
                adReqCfg.vid = cInfo.vid;
            }
        } else {
            throw new AdParamsException("Ad Params Invalid.");
        }
        adReqCfg.apiEndpoint = ConfigurationUtil.getInstance().getArkShow();
        adReqCfg.simpreReqParmas = queryParamInfo;
        // A RequestArkException passes through unchanged. Any other exception is wrapped together
        // with the value of the cue point type.
        try {
            return _adDataSvc.getAdData(adReqCfg);
        } catch (Exception e) {
            if (e instanceof RequestArkException){
                throw e;
            } else {
                throw new RequestArkException(e, AdReqUrlUtil.getCpType(queryParamInfo).value());
            }
        }
    }

    /**
     * Delegates straight to svc without storing it, so destroy here does not close this service's
     * connection.
     */
    public VASTInfo getThirdPartyAdData(String url, String ark, BaseAdService<E> svc) throws Exception {
        return svc.getThirdPartyAdData(url, ark);
    }

    /**
     * The field is cleared after use, so a second call does nothing.
     */
    public void destroy() {
        if (_adDataSvc != null) {
            _adDataSvc.destroy();
            _adDataSvc = null;
        }
    }
}
