/*
 * Wraps the Countly tracking library behind a lazily created singleton obtained from Instance.
 * initAdMasterService starts Countly once on a background thread and copies the debug flag into
 * its log state. The other methods forward exposure, click, click-through and server time offset
 * calls to the same Countly shared instance, and isAdMasterUrl checks a URI host against the
 * domain from ConfigurationUtil.
 */
package com.letv.adlib.model.services;

import android.content.Context;

import cn.com.mma.mobile.tracking.api.Countly;
import cn.com.mma.mobile.tracking.bean.ArkModel;

import com.letv.adlib.managers.debugger.ARKDebugManager;
import com.letv.adlib.model.utils.ConfigurationUtil;

import java.net.URI;

/**
 * AdMaster 监测服务
 */
public class AdMasterService {

    private Boolean hasInited;

    private static AdMasterService _instance;

    private AdMasterService() {
        hasInited = false;
    }

    public static synchronized AdMasterService Instance() {
        if (_instance == null) {
            _instance = new AdMasterService();
        }
        return _instance;
    }

    public void initAdMasterService(final Context context, final String configPath) {
        // The flag is set before the thread starts, so a second call returns at once even if the
        // first init has not finished.
        if (!hasInited) {
            hasInited = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Countly.sharedInstance().init(context, configPath);
                    Countly.sharedInstance().setLogState(ARKDebugManager.isShowDebugInfo);
                }
            }).start();
        }
    }

    public Boolean isAdMasterUrl(URI uri) {
        if (uri == null || uri.getHost() == null) {
            return false;
        }
        // This is a substring match on the host, so any host containing the configured domain
        // anywhere, such as a subdomain of it, counts.
        if (uri.getHost().indexOf(ConfigurationUtil.getInstance().getAdMasterDomain()) > -1) {
            return true;
        } else {
            return false;
        }
    }

    public void sendTracking(String strTracking, ArkModel arkModel) {
        Countly.sharedInstance().onExpose(strTracking, arkModel);
    }

    public void sendClickTracking(String strClickTracking, ArkModel arkModel) {
        Countly.sharedInstance().onClick(strClickTracking, arkModel);
    }

    public void sendCustomTracking(String strCustomTracking, String EventName) throws Exception {
        throw new Exception("还没有实现");
    }

    public String getClickThrough(String strClickThrough, ArkModel arkModel) {
        return Countly.sharedInstance().getClickThroughUrl(strClickThrough, arkModel);
    }

    public void setLastCSTimeSpan(String timeSpan, Long clientTime) {
        // timeSpan must be a decimal long string; anything else throws NumberFormatException to
        // the caller.
        Countly.sharedInstance().updateCSTimeSpan(Long.parseLong(timeSpan), clientTime);
    }

}
