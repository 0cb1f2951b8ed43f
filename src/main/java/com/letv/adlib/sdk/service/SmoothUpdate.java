/*
 * Checks, at most once every two hours and only on Wi-Fi, whether a newer native ad library should
 * be fetched, then starts the download. perform reads the update directory from GlobalPara
 * (running ArkJniInit().init() first if it is still empty), creates it, and compares the current
 * time with the timestamp stored in its .lastCheck file through FileCache. If the interval has
 * passed, it overwrites that timestamp, builds the config URL and passes the URL, client version
 * and temp and destination paths to SmoothGetTask in an Intent. The singleton keeps the
 * application context taken from CommonAdDataService when it is constructed.
 */
package com.letv.adlib.sdk.service;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.letv.adlib.managers.debugger.ARKDebugManager;
import com.letv.adlib.model.services.CommonAdDataService;
import com.letv.adlib.sdk.jni.ArkJniInit;
import com.letv.adlib.sdk.tasks.SmoothGetTask;
import com.letv.adlib.sdk.types.AdConfig;
import com.letv.adlib.sdk.utils.DeviceInfoUtil;
import com.letv.adlib.sdk.utils.FileCache;
import com.letv.adlib.sdk.utils.GlobalPara;

import java.io.File;

public class SmoothUpdate {

    private static final String TAG = "SmoothUpdate";
    private Context _context = null;
    /**
     * Created lazily by getInstance on first use.
     */
    private static SmoothUpdate instance;
    //so lib full name
    public static final String sdkName = "libLetvAdSDK.so";
    /**
     * The downloaded library ends up at updDir/libLetvAdSDK.so, which is the same path
     * ArkJniClient tries to load before its bundled library.
     */
    public static final String sdkNameUpd = "libLetvAdSDK.so";
    /**
     * The download is first saved under this archive name and is unzipped from there.
     */
    public static final String sdkNameTmp = "libLetvAdSDKTmp.zip";
    //ark server
    private static final String ARK_URL = "https://ads-update.example/";
    private static final String ARK_URL_CLOUD = "https://ads-update.example/apsconf/";

    //last checking time 
    private static String lastCheck = ".lastCheck";
    //check interval time 2hrs=2*3600*1000
    private static final long checkInterval = (long) 2 * 3600 * 1000;

    //download dir 
    private static String updDir = "";

    private FileCache cache = new FileCache();


    /**
     * value() is appended to the config URL after the device arch and bits.
     */
    public enum LetvPlatformType
    {
        LETV_Android("00"),
        LETV_TV("01"),
        LETV_CLOUD("02"),
        ;
        private String _value;
        private LetvPlatformType(String type) {
            this._value = type;
        }
        public String value() {
            return _value;
        }
    }


    /**
     * get instance
     *
     * @return SmoothUpdate
     */
    public static SmoothUpdate getInstance() {
        if (instance == null) {
            instance = new SmoothUpdate();
        }
        return instance;
    }

    /**
     * constructor
     */
    private SmoothUpdate() {
        if (_context == null) {
            _context = CommonAdDataService.getApplicationContext();
        }
    }

    /**
     * 检查并下载SDK更新
     *
     * @param letvPlatformType
     * @param appsType
     * @param clientVersion
     */
    public void perform(final LetvPlatformType letvPlatformType, final AdConfig.LetvAppsType appsType, final int clientVersion) {
        try {
            // Wi-Fi is checked before anything touches the disk, so on mobile data no directory is
            // created and no timestamp is written.
            final DeviceInfoUtil _dInfoUtil = new DeviceInfoUtil();
            //only wifi connect perform update
            if (!_dInfoUtil.isWifiConnected()) {
                ARKDebugManager.showArkDebugInfo(TAG, "非WIFI环境，不执行更新");
                return;
            }
            final Long localTime = System.currentTimeMillis();
            //create update dir if not exist
            updDir = GlobalPara.sdkUpdPath;
            // An empty sdkUpdPath means GlobalPara has not been filled yet, so ArkJniInit().init()
            // runs once and the path is read again.
            if (TextUtils.isEmpty(updDir)) {
                new ArkJniInit().init();
                updDir = GlobalPara.sdkUpdPath;
            }
            final File cacheDir = new File(updDir);
            if (!cacheDir.exists()) {
                cacheDir.mkdirs();
            }
            // The check is repeated after mkdirs because mkdirs can fail, and without the
            // directory neither the timestamp nor the download could be written.
            if (!cacheDir.exists()) {
                ARKDebugManager.showArkDebugInfo(TAG, "目录创建失败 - " + updDir);
                return;
            }
            lastCheck = updDir + File.separator + ".lastCheck";

            //check update interval
            String tmpTime = null;
            long upTime = 0;
            final File tmpFile = new File(lastCheck);
            if (tmpFile.exists()) {
                tmpTime = (String) cache.getObject(lastCheck);
                try {
                    upTime = Long.valueOf(tmpTime).longValue();
                    // Example: last check at 1,000,000 ms and now 5,000,000 ms gives 4,000,000,
                    // which is below 7,200,000, so nothing happens.
                    if (localTime - upTime < checkInterval) {
                        ARKDebugManager.showArkDebugInfo(TAG, "上次更新：" + tmpTime + ",本次：" + localTime + ",do not update.");
                        return;
                    }
                } catch (NumberFormatException e) {
                    // A timestamp that cannot be parsed does not stop the update; control falls
                    // through and a new timestamp is saved.
                    tmpTime = localTime + "";
                }
            }
            // The timestamp is written before the download starts, so after a failed download the
            // next attempt still waits two hours.
            cache.saveObject(String.valueOf(localTime), lastCheck);
            String confURL = "";
            // Only LeCloud apps use the cloud base URL, and they also add the app type code to the
            // URL.
            if (AdConfig.LetvAppsType.LETV_LeCloud == appsType) {
                confURL = ARK_URL_CLOUD + DeviceInfoUtil.getArch() + DeviceInfoUtil.getBits() + letvPlatformType.value() + appsType.value();
            } else {
                confURL = ARK_URL + DeviceInfoUtil.getArch() + DeviceInfoUtil.getBits() + letvPlatformType.value();
            }
            // create directory if not exists
            if (!TextUtils.isEmpty(confURL)) {
                File file = new File(updDir);
                if (!file.exists()) {
                    file.mkdirs();
                }
                Intent intent = new Intent();
                intent.putExtra("confURL", confURL);
                intent.putExtra("clientVersion", clientVersion);
                intent.putExtra("tmpPath", updDir + File.separator + sdkNameTmp);
                intent.putExtra("destPath", updDir + File.separator + sdkNameUpd);
                // The update itself runs through SmoothGetTask's own async tasks, so perform
                // returns without waiting for it.
                SmoothGetTask task = new SmoothGetTask(intent);
                task.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
