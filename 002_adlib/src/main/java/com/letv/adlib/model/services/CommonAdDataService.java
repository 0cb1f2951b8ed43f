/*
 * Sets up an ad SDK backed by native code and serves ad data and local ad files to the app. initAd
 * stores the application context in a static field, builds a key/value config of device, display,
 * network and caller values, passes it to the native SDK, and then loads any bundled local config.
 * Most later calls read that stored context, so they depend on initAd having run first. getAdData
 * chooses between parsing a supplied config, reading downloaded offline materials and making a
 * live request. It then attaches local file paths found through the download records. Other static
 * helpers pause and resume offline downloads, forward debug logs and network changes to native
 * code, and request a merged playlist over HTTP.
 */
package com.letv.adlib.model.services;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.text.TextUtils;
import android.view.Display;
import android.view.WindowManager;

import com.letv.adlib.managers.debugger.ARKDebugManager;
import com.letv.adlib.managers.status.ad.DownloadCallback;
import com.letv.adlib.managers.status.ad.IAdDownloadInformer;
import com.letv.adlib.managers.status.video.IVideoStatusInformer;
import com.letv.adlib.managers.status.video.MobileVideoStatusManager;
import com.letv.adlib.model.ad.DownloadHistory;
import com.letv.adlib.model.ad.common.AdInfo;
import com.letv.adlib.model.ad.common.AdInfoWrapper;
import com.letv.adlib.model.ad.common.VideoCombineBean;
import com.letv.adlib.model.utils.AdDownloadDao;
import com.letv.adlib.model.utils.ConfigurationUtil;
import com.letv.adlib.model.utils.DeviceInfoUtils;
import com.letv.adlib.model.utils.FileUtils;
import com.letv.adlib.model.utils.HttpClientFactory;
import com.letv.adlib.model.utils.UIController;
import com.letv.adlib.sdk.jni.AdSdkApi;
import com.letv.adlib.sdk.jni.ArkJniClient;
import com.letv.adlib.sdk.jni.ArkJniInit;
import com.letv.adlib.sdk.types.AdConfig;
import com.letv.adlib.sdk.types.AdElement;
import com.letv.adlib.sdk.types.AdElementMime;
import com.letv.adlib.sdk.types.AdElementOffline;
import com.letv.adlib.sdk.types.AdElementSplash;
import com.letv.adlib.sdk.types.ArkAdReqParam;
import com.letv.adlib.sdk.utils.DeviceInfoUtil;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

public class  CommonAdDataService {

	/**
	 * Set only by initAd; once true it is never cleared, so later initAd calls in the same process
	 * return at once.
	 */
	private static boolean hasInited = false;
	/**
	 * Context saved by initAd and used by getAdData, getOfflineAdData and requestOfflineAd; it is
	 * null until initAd has run.
	 */
	private static Context mContext;

	public static Context getApplicationContext() {
		return mContext;
	}

	/**
	 * Maps the active network to the string sent as networkStatus. It returns null when there is
	 * no ConnectivityManager or no active network. Any type that is neither Wi-Fi nor mobile, such
	 * as Ethernet, is also reported as "wifi".
	 */
	private static String getNetType(Context context) {
		String netType = null;

		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager != null) {
			NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
			if (networkInfo != null) {
				if (ConnectivityManager.TYPE_WIFI == networkInfo.getType()) {
					netType = "wifi";
				} else if (ConnectivityManager.TYPE_MOBILE == networkInfo
						.getType()) {
					netType = "3G";
				} else {
					netType = "wifi";
				}
			}
		}
		return netType;
	}

	/**
	 * 初始化ARK_BASE
	 */
	public synchronized static void initAd(Context context, boolean useTestServer,
			boolean showLog, int supportLevel, String deviceId, String p1,
			String p2, String p3, String pv, String pcode, String ext) {

		if (hasInited) {
			return;
		}
		// The flag is set before any setup step, so if a later step throws, initialisation is not
		// tried again.
		hasInited = true;
		
		mContext  =context;

		// Native initialisation comes first because the later SDK and local-config calls go to
		// native code.
		new ArkJniInit().init(); 

		AdConfig adconfig = new AdConfig();

		adconfig.adconfigmap = new HashMap<String, String>();

		// ****设置是否显示调试日志
		ARKDebugManager.isShowDebugInfo = showLog;

		ConfigurationUtil.getInstance().isDebug = useTestServer;
		

		ARKDebugManager.showArkErrorInfo("初始化广告");

		// 广告平台的参数配置
		//****设置测试/线上模式
		adconfig.adconfigmap.put("isTest", useTestServer ? "1" : "0");

		//****设置调试日志开/关
		adconfig.adconfigmap.put("isDebug", showLog ? "1" : "0");

		
		//****存储路径设置
		adconfig.adconfigmap.put("appPath",
				context.getDir("ark_storage", Context.MODE_PRIVATE)
						.getAbsolutePath());
		
		//****设置appType
		adconfig.adconfigmap.put("appType",
				AdConfig.LetvAppsType.LETV_VIDEO.value());

		//****设置deviceType
		adconfig.adconfigmap.put("deviceType",
				AdConfig.LetvMobileType.ANDROID_LETV.value());

		//****设置cuid
		adconfig.adconfigmap.put("cuid", deviceId);
		
		//****设置p1
		adconfig.adconfigmap.put("p1", p1);
		
		//****设置p2
		adconfig.adconfigmap.put("p2", p2);

		//****设置p3
		adconfig.adconfigmap.put("p3", p3);

		//****设置pv
		adconfig.adconfigmap.put("pv", pv);
		
		//****设置pcode
		adconfig.adconfigmap.put("pcode", pcode);
		
		//****设置supportLevel
		adconfig.adconfigmap.put("supportLevel", supportLevel+"");

		adconfig.adconfigmap.put("androidId", DeviceInfoUtil.getAndroidId());
		
		adconfig.adconfigmap.put("AAID", DeviceInfoUtil.getGooglePlayAdId(context));


		//****设置osv
		adconfig.adconfigmap.put("osv", DeviceInfoUtil.getOSVersion());

		//****设置device
		adconfig.adconfigmap.put("device", DeviceInfoUtil.getDevice());


		//****设置brand
		adconfig.adconfigmap.put("brand", DeviceInfoUtil.getBrandName());


        //****设置appName
        adconfig.adconfigmap.put("appName", DeviceInfoUtil.getAppName());

        //****设置pkgName
        adconfig.adconfigmap.put("pkgName", DeviceInfoUtil.getPackageName());

       
		
		//****设置imei
		adconfig.adconfigmap.put("imei", DeviceInfoUtil.getImei());

		//****设置macAddr
		adconfig.adconfigmap.put("macAddr", DeviceInfoUtil.getMacAddress());
		
		// Display.getWidth and getHeight give the size in pixels for the current orientation, so
		// the values depend on how the device is held when initAd runs.
		Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		int width = display.getWidth();
		int height = display.getHeight();
		
		ARKDebugManager.showArkDebugInfo("--->initad", "useTestServer="+useTestServer+",showLog="+showLog+",supportLevel="+supportLevel+",deviceId="+deviceId+",p1="+p1+",p2="+p2+",p3="+p3+",pv="+pv+",pcode="+pcode+"  DeviceInfoUtil.getAndroidId()="+DeviceInfoUtil.getAndroidId()+",ext="+ext);
		
		

		//****设置width
		adconfig.adconfigmap.put("width", width+"");
		
		//****设置height
		adconfig.adconfigmap.put("height", height+"");

		//****设置networkStatus
		adconfig.adconfigmap.put("networkStatus", getNetType(context));


		//****设置ext
		adconfig.adconfigmap.put("ext", ext);



		// All map entries must be in place before this call. The local config and the offline
		// check that follow run only after the SDK has its base config.
		AdSdkApi.AdSdkInit(adconfig);
		
		//如果有本地配置文件，则初始化本地配置文件
		readLocalConfig(context);
		
		checkOffAdIsInUsed(context);


	}

	/**
	 * Same as the full overload, with ext set to an empty string.
	 */
	public synchronized static void initAd(Context context, boolean useTestServer,
			boolean showLog, int supportLevel, String deviceId, String p1,
			String p2, String p3, String pv, String pcode) {
		initAd(context, useTestServer, showLog, supportLevel, deviceId, p1, p2, p3, pv, pcode, "");
	}
	
	/**
	 * Any exception from the offline-ad check is printed and swallowed, so initAd never fails
	 * here.
	 */
	private static void checkOffAdIsInUsed(Context context){
		try {
			OfflineAdMatrialDownloader.getInstance().queryOffAdIsInUsed(context);
		} catch (Exception e) {
			e.printStackTrace();
		}    
	
	}
	
	/**
	 * Reads arkapsconf.json from the app assets. A missing or unreadable asset throws, and the
	 * empty catch ignores it. The text reaches native code only when the native library is loaded.
	 */
	private static void readLocalConfig(Context context){
		
		
		if (context != null) {
			try {
				
				String conf_str = FileUtils.convertStreamToString(context.getAssets()
						.open("arkapsconf.json"));
				
				ARKDebugManager.showArkDebugInfo("ARK",
                        "本地配置：" + conf_str);
				if(ArkJniClient.isNativeLibLoaded()){
					ArkJniClient.arkAdInitLocalConf(conf_str);
				}
				
			} catch (Exception e) {
			}

		}
		
	}
	
	
	/**
	 * Does nothing if the native library is not loaded, so remote config sent before the library
	 * loads is dropped.
	 */
	public static void initRemoteConfig(String conf_str){

		if(!ArkJniClient.isNativeLibLoaded()){
			return;
		}
		
		ArkJniClient.arkAdInitRemoteConf(conf_str);
	}


	/**
	 * 在后台线程中清除广告存储目录
	 * 
	 */
	public static void appIsFirstInstalled(Context context) {
		
		// The store path is worked out on the calling thread, and only the delete runs on the new
		// thread. The path is one of two locations chosen by free space (see getStorePath).
		final String defaultPath =getStorePath(context);
		Thread clearThread=new Thread(new Runnable() {
			
			@Override
			public void run() {
				FileUtils.pathDelete(defaultPath);
			}
		});
		clearThread.start();

	}

	public static ArrayList<AdElementSplash> convertWithJSONStrAndClientInfo(ArkAdReqParam reqParams,String json) {
		return AdSdkApi.arkSplashParser(reqParams, json);
	}

	// 获取广告视频存储的本地路径
	public static String getBootVideoLocalPath(AdElementMime element, Context context) {
		
		// Looks up the download record by the full media URL and returns its stored path. Unlike
		// getLocalMartialPath, it does not check that the file still exists.
		if (context == null)
			return null;
		
		AdDownloadDao dao = new AdDownloadDao(context);
		DownloadHistory history = dao.getHistory(element.mediaFileUrl);
		if (history != null) {
			return history.getStoredPath();
		}
		
		return null;
		
	}



	public static AdInfo  getAdWithInformer(ArkAdReqParam reqParams){
		
		return getAdWithInformer(reqParams, null);
		
	}
	
	


	/**
	 * 根据请求参数获取广告数据及adInformer
	 * 
	 * @param reqParams
	 * @param conf
	 * @return
	 */
	public static AdInfo  getAdWithInformer(ArkAdReqParam reqParams,HashMap<String, String> conf) {

		AdInfo adInfo=new AdInfo();
		
		// A null request gives an AdInfo with neither an informer nor an ad list set.
		if(reqParams == null){
			return adInfo;
		}
		
		
		
		// When isDisableAVD is set, the status manager is built without request parameters.
		if (reqParams.isDisableAVD) {
			adInfo.informer = getAdVideoInformer(null);
		} else {
			adInfo.informer = getAdVideoInformer(reqParams);

		}
		// May be null, because getAdData returns null for a null request.
		adInfo.adList = getAdData(reqParams,conf);
		
		return adInfo;
	}

	public static IVideoStatusInformer getAdVideoInformer(ArkAdReqParam params) {
		return new MobileVideoStatusManager(params);
	}

	public static String getAdJsonString(AdElement element) {
		// The instanceof test is also false for null, so only splash elements give JSON text;
		// every other element gives null.
		if (element != null && element instanceof AdElementSplash) {
			return ((AdElementSplash) element).jsonStr;

		}
		return null;

	}
	
	
	
	
	public static void  sendDebugLog(String uniqueId){
		
		try {
			
			// The native send runs on its own thread, and exceptions there are silently dropped.
			// The outer catch only covers creating and starting the thread.
			Thread debugLogThread=new Thread(new Runnable() {
				
				@Override
				public void run() {
				
					try {
						if(ArkJniClient.isNativeLibLoaded()){
							ArkJniClient.sendDebugLog(uniqueId);
						}
					} catch (Exception e) {
						
					}
					
				}
			});
			debugLogThread.start();
			
		} catch (Exception e) {
			ARKDebugManager.showArkErrorInfo("发送调试日志出错",e);
		}
		
		
	}
	
	

	private static ArrayList<AdElementMime> getAdData(ArkAdReqParam reqParam,HashMap<String, String> conf) {

		if(reqParam == null){
			ARKDebugManager.showArkErrorInfo("请求广告,参数不正确！");
            return null;
        }

		//获取横竖屏
		reqParam.isLandscape = UIController.isLandscape(mContext);
		
		ARKDebugManager.showArkErrorInfo("请求广告,adZoneType="+reqParam.adZoneType+",adReqType="+reqParam.adReqType+
				",disable:"+reqParam.isDisableAd+",isVip:"+reqParam.isVIP);
			
		reqParam.fillParams();
				

		ArrayList<AdElementMime> adDatas = null;
		
		// Branches are checked in order. A non-empty conf always wins. Otherwise, a pre-roll that
		// is offline and meant for playback, with no Wi-Fi, is served from downloaded materials.
		// Every other case goes to a live SDK request.
		if (null != conf&&!conf.isEmpty()) {
			adDatas = AdSdkApi.adDataParser(reqParam, conf);
		} else if(reqParam.isUseToPlay && reqParam.isOfflineAd 
				&& reqParam.adZoneType == ArkAdReqParam.LetvAdZoneType.PREROLL  && !DeviceInfoUtils.isWifi(mContext)){
				adDatas=getOfflineAdData(reqParam); //如果是做播放使用的离线广告
		 }else{
			adDatas = AdSdkApi.AdSdkReq(reqParam);
		}
		
		//原生打点
		if (reqParam.iPlayerStatusDelegate != null&&adDatas!=null&&adDatas.size()>0&&reqParam.adZoneType == ArkAdReqParam.LetvAdZoneType.PREROLL) {
			for (AdElementMime data : adDatas) {
				data.playerStatusDelegate = reqParam.iPlayerStatusDelegate;
				if(reqParam.isUseToPlay){
					String localPath = getLocalMartialPath(mContext,data.getShortPath());
					if(!TextUtils.isEmpty(localPath)){
						data.localPath=localPath;
					}
				}
				
			}
		}

		return adDatas;
	}

	public static ArrayList<AdElementMime> getAdData(ArkAdReqParam reqParam) {
		
		return getAdData(reqParam,null);
	}

	/******************************************************************************************************/
	/******************************************************************************************************/
	// 以下为离线广告接口函数
	/******************************************************************************************************/
	/******************************************************************************************************/

	
	
	/**
	 * 获得离线广告数据
	 * @param reqParam
	 * @return
	 */
	public static ArrayList<AdElementMime> getOfflineAdData(ArkAdReqParam reqParam) {
		
		// Forces the offline request type and refills the parameters, so a request arriving from
		// getAdData is filled twice.
		reqParam.adReqType  =ArkAdReqParam.AdReqType.REQ_Offline;
		reqParam.fillParams();
		ArrayList<AdElementOffline> offline_list=AdSdkApi.getAdMaterials(reqParam);
		
			if(offline_list==null||offline_list.size()==0){
				ARKDebugManager.showArkErrorInfo("offline ad is empty....");
				return new ArrayList<AdElementMime>();
			}
			
			
			ArrayList<AdElementMime> adMimes=new ArrayList<AdElementMime>();
			// Keeps only materials whose file is on disk. For example, with three materials
			// returned and one downloaded, the result holds one element. An empty or null SDK
			// result gives an empty list, never null.
			for(AdElementMime adElement : offline_list){
				String localPath=getLocalMartialPath(mContext,adElement.getShortPath());
				if(!TextUtils.isEmpty(localPath)){
					adElement.localPath=localPath;
					adMimes.add(adElement);
				}
				
			}

		return adMimes;
		
	}
	
	/**
	 * Returns the stored path for a short URL only when the record exists, the path is non-empty
	 * and the file is present. Otherwise it logs whether the record or the file was missing and
	 * returns null.
	 */
	private static String getLocalMartialPath(Context context,String shortUrl){
		
		if(context==null){
			return null;
		}
		
		AdDownloadDao dao=new AdDownloadDao(context);
		
		DownloadHistory history = dao.getHistoryByShortUrl(shortUrl);
		
		String localPath=null;
		
		if(history!=null){
			localPath=history.getStoredPath();
			if (!TextUtils.isEmpty(localPath) && FileUtils.fileExists(localPath)) {
				return localPath;
			}else{
				ARKDebugManager.showArkDebugInfo(shortUrl+" not found in file,localPath="+localPath);
			}
		}else{
			ARKDebugManager.showArkDebugInfo(shortUrl+" not found in db");
		}
		
		
		return null;
	}
	
	/**
	 * ark 剩余的打点数
	 * @param vastTag
	 * @param adTag
	 * @return
	 */
	public static int  getRemainProcessTickCount(int vastTag,int adTag){
		
		// Returns 0 when the native library is not loaded or the native call throws, so 0 does not
		// always mean no ticks remain.
		if(ArkJniClient.isNativeLibLoaded()){
			try {
				return ArkJniClient.getProgressTrackRemain(vastTag, adTag);
			} catch (Exception e) {
				return 0;
			}
		}
		return 0;
		
	}


	/**
	 * 请求离线素材并下载
	 * reqParam
	 * @return AdInfoWrapper包含了离线广告请求结果
	 */
	public static AdInfoWrapper requestOfflineAd(ArkAdReqParam reqParam, final IAdDownloadInformer callback) {
		reqParam.isOfflineAd = true;
		// Setting isUseToPlay to false means getAdData skips its offline-playback branch and makes
		// a live SDK request of the offline type.
		int[] code={0};
        reqParam.isOfflineAd = true;
        reqParam.adReqType  =ArkAdReqParam.AdReqType.REQ_Offline;
        reqParam.isUseToPlay  =false;
		final ArrayList<AdElementMime> data = getAdData(reqParam);

		
		// An empty or null result gives null rather than an empty wrapper.
		if (data == null || data.size() == 0) {
			return null;
		}

		ArrayList<AdElementOffline> arrList = new ArrayList<AdElementOffline>(
				data.size());
		for (AdElementMime e : data) {
			// The cast expects every element returned for an offline request to be an
			// AdElementOffline; any other type throws ClassCastException.
			arrList.add((AdElementOffline) e);
		}

		AdInfoWrapper info = OfflineAdMatrialDownloader.getInstance().download(mContext,
				arrList, callback);

		return info;

	}
	/**
	 * 暂停离线广告所有任务
	 */
	public static void pauseAdDownloadAll() {
		OfflineAdMatrialDownloader.getInstance().pauseAll();

	}


	/**
	 * 通知网络状态改变
	 * @param netVal 网络状态，大于0时恢复离线广告下载
	 */
	public static void notifyNetStatusChange(Context c,int netVal) {
		
		try {
			if(ArkJniClient.isNativeLibLoaded()){
				ArkJniClient.notifyNetStatusChange(netVal);
			}
			//如果有网络现在，继续下载离线广告
			if(netVal>0){
				// Offline downloads resume whenever netVal is positive, even if the native library
				// is not loaded.
				OfflineAdMatrialDownloader.getInstance().resumeAll(c);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		

	}

	/**
	 * 请求合并服务
	 * @param vp 形如：=====hls.m3u8+ hls.m3u8+ hls.m3u8+
	 * @param vl 形如：=====30+20+
	 * @param vsl 形如：=====30+20+
	 * @return VideoCombineBean
	 */

	public static VideoCombineBean getRemoteCombineResult(String vp,String vl,String vsl,boolean isUseCde){
		
		String param="";
		
		// Each list ends with a '+' separator, which is removed before URL encoding. For example,
		// "30+20+" becomes "30+20" and is then encoded as "30%2B20". An empty vp is left
		// unchanged, while empty vl and vsl become "".
		if(!TextUtils.isEmpty(vp)){
			vp=vp.substring(0, vp.length()-1);
			vp=URLEncoder.encode(vp);
		}
		if(TextUtils.isEmpty(vl)){
			vl="";
		}else{
			vl=vl.substring(0, vl.length()-1);
			vl=URLEncoder.encode(vl);
		}
		
		if(TextUtils.isEmpty(vsl)){
			vsl="";
		}else{
			vsl=vsl.substring(0, vsl.length()-1);
			vsl=URLEncoder.encode(vsl);
		}
		
		param="ahl="+vp+"&vl="+vl+"&atl="+vsl+"&hash=1&bks=2";
		
		// once=1 is sent when CDE is used, and once=0 otherwise.
		if(isUseCde){
			param+="&once=1";
		}else{
			param+="&once=0";
		}
		
		String url="http://m3u8.ads.example/m3u8api/";
		String combineStr= HttpClientFactory.post(url,param);
		
		writeDebugLog("combine start at "+param+"|| combine result ||"+combineStr);
		
		// The raw response, which is also logged above, is handed to VideoCombineBean unparsed
		// here.
		VideoCombineBean bean=new VideoCombineBean(combineStr);
		
		return bean;
		
		
	}
	
	/**
	 * Always logs through the debug manager, and also appends to the native log under the "ad" tag
	 * when the library is loaded.
	 */
	public static void writeDebugLog(String log){
		
		ARKDebugManager.showArkErrorInfo(log);
		if(ArkJniClient.isNativeLibLoaded()){
			try {
				ArkJniClient.addDebugLog("ad", log);
			} catch (Exception e) {
			     e.printStackTrace();
			}
		}
	}
	

	protected static String getStorePath(Context context) {
		
		// Falls back by free space with a threshold of 2 × 1024 × 1024 = 2,097,152 bytes. For
		// example, with 1 MB free on external storage and 10 MB in the app's files dir, the files
		// dir is used. Null means neither place has enough space.
		String defaultPath = Environment.getExternalStorageDirectory().getAbsolutePath()+"/Letv/storage/.ark_download/";
		if(DeviceInfoUtils.getAvailableSpaceByPath(defaultPath) < 2 * 1024 * 1024){
			defaultPath = context.getFilesDir()+"/";
			if(DeviceInfoUtils.getAvailableSpaceByPath(defaultPath) < 2 * 1024 * 1024){
				return null;
			}
		}

		ARKDebugManager.showArkErrorInfo("default:path"+defaultPath);
		return defaultPath;
	}

	protected static String getTempPath(Context context) {
		
		// Appends "temp/" to the store path and makes sure the directory exists before returning
		// it.
		String tempPath = getStorePath(context)+"temp/";
		FileUtils.createDirs(tempPath);

		return tempPath;
	}

	public static String get(String url) {
		return HttpClientFactory.get(url);
	}



	/**
	 * The service's current downloader; each downloadAdVideoMaterial call replaces it.
	 */
	private AdMatrialDownloader downloader;

	/**
	 * Stops at once, logging to the native log, when getStorePath finds no location with enough
	 * space.
	 */
	public void downloadAdVideoMaterial(Context context,AdElementMime element) {
		String storePath = this.getStorePath(context);

		if (TextUtils.isEmpty(storePath)) {
			ARKDebugManager.setNativeLog("downloading:no enough space !!!");
			return;
		}
		String tempPath = this.getTempPath(context);
		// The temp dir is cleared only when the first downloader is created. A later call resets
		// the previous downloader; each call then downloads its own element.
		if (downloader == null) {

			FileUtils.pathDelete(tempPath);

		} else {
			downloader.reset();
		}
		// The count argument is 1. Each call starts a new download for this element's media URL,
		// reporting through a DownloadCallback bound to the context and element.
		downloader = new AdMatrialDownloader(element.mediaFileUrl,
				storePath, tempPath, 1, context, new DownloadCallback(context,
						element));
		// Downloader info is gathered before download starts.
		downloader.getDownloaderInfors();
		downloader.download();
	}

}
