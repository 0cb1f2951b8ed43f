package com.letv.adlib.sdk.jni;

import com.letv.adlib.managers.debugger.ARKDebugManager;
import com.letv.adlib.sdk.types.AdConfig;
import com.letv.adlib.sdk.types.AdElementMime;
import com.letv.adlib.sdk.types.AdElementOffline;
import com.letv.adlib.sdk.types.AdElementSplash;
import com.letv.adlib.sdk.types.ArkAdReqParam;
import com.letv.adlib.sdk.utils.DeviceInfoUtil;
import com.letv.adlib.sdk.utils.GlobalPara;
import com.letv.adlib.sdk.utils.LocationUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 广告SDK对动态库的调用
 */
public class ArkJniClient {

    //debug
    private static final String TAG = "ArkJniClient";

    public static int version = 1;
    // native库是否已加载
    private static boolean nativeLibLoaded = false;

    //so文件名
    public static final String LETV_AD_SDK = "LetvAdSDK";
    public static final String LETV_AD_SDK_UPD = "LetvAdSDKUpd";//so文件更新路径名
    public static final String LETV_AD_SDK_TMP = "LetvAdSDKTmp";//so文件更新临时路径名
    public static final String LETV_AD_SDK_TEST = "LetvAdSDKTest";
    /**
     * Computed once at class initialization, so GlobalPara.sdkUpdPath must already be set when
     * this class is first used; later changes to it are not seen here.
     */
    public static final String LETV_AD_SDK_UPD_PATH = GlobalPara.sdkUpdPath + File.separator + "libLetvAdSDK.so";
    // 先加载更新的so，失败则加载自带的so并删除更新文件
    static {
        // nativeLibLoaded must stay declared above this block: a field initializer placed after it
        // would run later and reset the flag to false.
        try {
            // System.load needs an absolute path; a missing or incompatible file throws
            // UnsatisfiedLinkError, which is an Error, so the catch (Error) branch below is the
            // usual fallback route.
            System.load(LETV_AD_SDK_UPD_PATH);
            // Set only after the load call returns, so the flag never reports a library that
            // failed to load.
            nativeLibLoaded = true;
            ARKDebugManager.showArkDebugInfo(TAG, "Load succesfully - " + LETV_AD_SDK_UPD_PATH);
        } catch (Exception e) {
            ARKDebugManager.showArkDebugInfo(TAG, LETV_AD_SDK_UPD_PATH + " Load exception - " + e.getMessage());
            try {
                System.loadLibrary(LETV_AD_SDK);
                nativeLibLoaded = true;
                ARKDebugManager.showArkDebugInfo(TAG, "Load succesfully - " + LETV_AD_SDK);
            } catch (Exception e2) {
                ARKDebugManager.showArkDebugInfo(TAG, LETV_AD_SDK + " Load exception - " + e2.getMessage());
            }
            // The update file is deleted whenever it fails to load, even if the bundled library
            // also fails, so the next start does not try it again.
            deleteSDkUpd();
        } catch (Error error) {
            ARKDebugManager.showArkDebugInfo(TAG, LETV_AD_SDK_UPD_PATH + " Load error - " + error.getMessage());
            try {
                // Falls back to the library bundled with the app, resolved from the short name to
                // libLetvAdSDK.so.
                System.loadLibrary(LETV_AD_SDK);
                nativeLibLoaded = true;
                ARKDebugManager.showArkDebugInfo(TAG, "Load successfully - " + LETV_AD_SDK);
            } catch (Exception e) {
                ARKDebugManager.showArkDebugInfo(TAG, LETV_AD_SDK + " Load exception - " + e.getMessage());
            } catch (Error error2) {
                ARKDebugManager.showArkDebugInfo(TAG, LETV_AD_SDK + " Load error - " + error2.getMessage());
            }
            deleteSDkUpd();
        }
    }

    /**
     * delete the updated sdk file after it failed to load
     */
    private static void deleteSDkUpd() {
        try {
            File sdkUpd = new File(LETV_AD_SDK_UPD_PATH);
            // A missing file needs nothing; the result of delete is not checked.
            if (sdkUpd.exists()) {
                sdkUpd.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 判断native库是否已经加载成功
     *
     * @return true - 加载成功 false - 加载失败
     */
    public static boolean isNativeLibLoaded() {
        // The native methods below throw UnsatisfiedLinkError when called while this is false, so
        // callers should check it first.
        return nativeLibLoaded;
    }


    /**
     * init the ads sdk
     *
     * @param DeviceUtil   设备信息
     * @param LocationUtil
     * @param config       广告配置信息
     * @return true - 广告SDK初始化成功 false - 广告SDK初始化失败
     */
    public static native boolean arkAdInit(DeviceInfoUtil DeviceUtil, LocationUtil LocationUtil, AdConfig config);

    /**
     * 使用本地的广告配置文件
     *
     * @param path 配置文件路径名
     * @return true - 使用本地配置文件成功 false - 使用本地配置文件失败
     */
    public static native boolean arkAdInitLocalConf(String path);


    /**
     * 使用远程的广告配置文件
     *
     * @param path 配置文件路径名
     * @return true - 使用远程配置文件成功 false - 使用远程配置文件失败
     */
    public static native boolean arkAdInitRemoteConf(String path);




    /**
     * get ad content
     *
     * @param arkAdReqParam
     * @return List of AdElementMime
     */
    public static native ArrayList<AdElementMime> arkAdReq(ArkAdReqParam arkAdReqParam);

    /**
     * 获取广告请求参数
     *
     * @param arkAdReqParam 请求参数
     * @return java.util.HashMap
     */
    public static native HashMap<String, String> getAdReqParams(ArkAdReqParam arkAdReqParam);

    /**
     * ad data parser
     *
     * @param arkAdReqParam
     * @param adDateList
     * @return List of AdElementMime
     */
    public static native ArrayList<AdElementMime> adDataParser(ArkAdReqParam arkAdReqParam, HashMap<String, String> adDateList);


    public static native ArrayList<AdElementOffline> getAdMaterials(ArkAdReqParam arkAdReqParam);


    public static native ArrayList<AdElementSplash> arkSplashParser(ArkAdReqParam arkAdReqParam, String rspContent);


    /**
     * as Video player timer
     *
     * @param type  play type
     * @param count timer tick
     * @param index
     */
    public static native void arkAdPlayerTimer(int type, int count, int index);


    /**
     * notify ark of Net Status Change
     *
     * @param status network status
     */
    public static native void notifyNetStatusChange(int status);


    /**
     * 获取广告SDK版本信息
     *
     * @return java.lang.String
     */
    public static native String arkAdGetSdkVer();

    /**
     * get sdk version NO.
     *
     * @return java.lang.String
     */
    public static native String arkAdGetSdkVerNo();


    /**
     * 某一类广告已经加载
     *
     * @param adClassId 广告大类
     * @param adTypeId  具体广告位id
     * @param loadTime
     */
    public static native void arkAdLoadComplete(int adClassId, int adTypeId, long loadTime);

    /**
     * 某一类广告加载失败
     *
     * @param adClassId 广告类型ID
     * @param adTypeId  具体广告位
     * @param errorCode 错误类型
     */
    public static native void arkAdLoadError(int adClassId, int adTypeId, int errorCode);


    public static native void arkAdCombineError(int adTypeId, String materialUrl);

    /**
     * 某一类广告开始播放
     *
     * @param adClassId 广告大类
     * @param adTypeId  具体广告位id
     */
    public static native void arkAdPlayStart(int adClassId, int adTypeId);

    /**
     * 某一类广告播放完成
     *
     * @param adClassId 广告大类
     * @param adTypeId  具体广告位id
     */
    public static native void arkAdPlayComplete(int adClassId, int adTypeId);


    /**
     * 广告暂停
     *
     * @param adClassId 广告大类
     * @param adTypeId  具体广告位id
     */
    public static native void arkAdPaused(int adClassId, int adTypeId);


    /**
     * 广告恢复
     *
     * @param adClassId 广告大类
     * @param adTypeId  具体广告位id
     */
    public static native void arkAdResumed(int adClassId, int adTypeId);


    /**
     * 广告停止
     *
     * @param adClassId 广告大类
     * @param adTypeId  具体广告位id
     */
    public static native void arkAdStopped(int adClassId, int adTypeId);

    /**
     * 广告关闭
     *
     * @param adClassId 广告大类
     * @param adTypeId  具体广告位id
     */
    public static native void arkAdClosed(int adClassId, int adTypeId);

    /**
     * 广告点击
     *
     * @param adClassId 广告大类
     * @param adTypeId  具体广告位id
     */
    public static native void arkAdClicked(int adClassId, int adTypeId);

    public static native void arkAdBlock(int adClassId, int adTypeId);

    public static native void arkAdEndBlock(int adClassId, int adTypeId);

    public static native void arkAdReturn(int adClassId, int adTypeId);

    public static native void arkAdClickSkip(int adClassId, int adTypeId);

    public static native void arkAdDestroy(int adTypeId);

    public static native int getProgressTrackRemain(int adTypeId, int progress);

    public static native String getClickThroughCombine(int adTypeId, int streamType);

    public static native void hasAvd(boolean avdExist);

    public static native void sendDebugLog(String stmp);

    public static native void setTrackingAAID(String trackingAAID);

    public static native void addDebugLog(String cate, String msg);

    public static native void debugFunction(String strEvent, String strParam1, String strParam2);

    public static native boolean isMaterialInUse(String mtrlImg);


}
