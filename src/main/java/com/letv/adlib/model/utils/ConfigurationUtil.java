/*
 * Holds the ad SDK's configuration as one lazily created object, built by getInstance. It keeps a
 * base table of domains and paths and a table that maps ad-slot keys to ids, both filled with
 * built-in defaults at construction. setContext opens the two preference stores, reloads the slot
 * table last saved by setArkValues and wipes the log store. getArkByQueryParam turns request
 * parameters into a key and looks it up in the slot table. storeLogs and sendLogs add log lines to
 * the log store on a background worker and later upload them in timestamp order.
 */
package com.letv.adlib.model.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.letv.adlib.apps.types.LetvAppsType;
import com.letv.adlib.managers.debugger.ARKDebugManager;
import com.letv.adlib.model.request.SimpleAdReqParams;
import com.letv.adlib.model.video.BaseClientInfo;
import com.letv.adlib.model.video.MobileAppClientInfo;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 读取配置参数
 */
public class ConfigurationUtil {
	/**
	 * Shared instance, created on the first getInstance call and kept for the life of the process.
	 */
	private static ConfigurationUtil _instance = null;

	private ConfigurationUtil() {

		initArkValues();
	}

	private SharedPreferences spDb = null;
	private SharedPreferences logDb = null; // 记录日志，可发送到服务器
	/**
	 * One worker thread, so queued log writes and their pruning run one at a time, in the order
	 * doStore submits them.
	 */
	private ExecutorService executor = Executors.newSingleThreadExecutor();
	private Thread nativeLogThread = null;

	/**
	 * Synchronized so that two threads calling at once cannot each build an instance and run
	 * initArkValues twice.
	 */
	public synchronized static ConfigurationUtil getInstance() {
		if (_instance == null) {
			_instance = new ConfigurationUtil();
		}
		return _instance;
	}

	/** ark域名 */
	private String arkDomain = null;
	/** ark广告曝光上报地址 */
	private String arkShow = null;
	/** ark广告预览地址 */
	private String arkPreview = null;
	/** dc域名 */
	private String dcDomain = null;
	/** G3域名关键词 */
	private String g3Domain = null;

	/** admaster 配置文件地址 */
	private String adMasterConfPath = null;
	/** 是否获取到CMS的数据 */
	private Boolean hasDownload = false;

	/** admaster域名 */
	private final String adMasterDomain = "admaster.com.cn";

	/** 内部版本号 */
	private final String adSdkVer = "aps_android_2.1.0.15";

	/** 广告配置存储数据库名 */
	private final String storedDbName = "ark_config";

	/** 日志存储数据库名 */
	private final String logsDbName = "ark_debug_logs";

	/** 新用户不投广告cid */
	public final String newUser24hNoAdCode = "110001;";

	private int avdTickDur = 100;

	/** 是否调试模式 */
	public boolean isDebug = false;

	/** 广告位配置 */
	private Map<String, String> adArkMap;

	/** 基础配置 */
	private Map<String, String> adBaseConfig;

	/**
	 * Each of these lazy getters caches the first value readBaseConfig returns, so setting isDebug
	 * after the first read does not change what later calls return.
	 */
	public String getArkDomain() {
		if (arkDomain == null) {
			arkDomain = readBaseConfig("arkdomain");
		}
		return arkDomain;
	}

	public String getArkShow() {
		if (arkShow == null) {
			arkShow = readBaseConfig("arkshow");
		}
		return arkShow;
	}

	public String getAdSdkVer() {
		return adSdkVer;
	}

	public String getUAString() {
		return "android/ark/" + adSdkVer;
	}

	public String getArkPreview() {
		if (arkPreview == null) {
			arkPreview = readBaseConfig("arkpreview");
		}

		return arkPreview;
	}

	public String getDcDomain() {
		if (dcDomain == null) {
			dcDomain = readBaseConfig("dcdomain");
		}
		return dcDomain;
	}

	public String getG3Domain() {
		if (g3Domain == null) {
			g3Domain = readBaseConfig("g3Domain");
		}

		return g3Domain;
	}

	public String getAdMasterConfPath() {
		if (adMasterConfPath == null) {
			adMasterConfPath = readBaseConfig("adMasterPath");
		}

		return adMasterConfPath;
	}

	public String getAdMasterDomain() {
		return adMasterDomain;
	}

	public int getAVDTimerTick() {
		return avdTickDur;
	}

	/**
	 * Becomes true once setArkValues accepts remote data; from then on buildArkKey uses the remote
	 * key scheme instead of the built-in device_app keys.
	 */
	public Boolean hasRamoteData() {
		return hasDownload;
	}

	/**
	 * 读取缓存库内容，清空日志
	 * 
	 * @param context
	 */
	public void setContext(Context context) {
		// A null context does nothing, so both stores stay null and all later log calls and saves
		// are skipped.
		if (context != null) {
			spDb = context.getSharedPreferences(storedDbName,
					Context.MODE_PRIVATE);
			logDb = context.getSharedPreferences(logsDbName,
					Context.MODE_PRIVATE);
			if (spDb != null) {
				// Replays the last saved remote data through setArkValues, which sets hasDownload
				// again and writes the same string back to the store.
				String storeData = spDb.getString(storedDbName, "");
				setArkValues(storeData);

				ARKDebugManager.setNativeLog("从存储中读取数据，数据："
						+ storeData);
			}
			// Runs on every setContext call, so logs from before this call are dropped.
			clearLogs();
		}
	}

	/**
	 * 设置ARK远程内容
	 * 
	 * @param remoteData
	 */
	public void setArkValues(final String remoteData) {
		// Expects "key,value" pairs joined by ';', for example "c,400;f,229", which gives c→400
		// and f→229; a pair without a comma throws, is caught and logged, and leaves the earlier
		// map in place.
		if (!TextUtils.isEmpty(remoteData)) {
			try {
				String[] arr = remoteData.split(";");
				int count = arr.length;
				Map<String, String> parsedArkMap = new HashMap<String, String>();
				for (String keyval : arr) {
					String[] array = keyval.split(",");
					parsedArkMap.put(array[0], array[1]);
				}

				if (count > 0) {
					// The old map is swapped out as a whole only after every pair has parsed, so
					// readers never see a half-filled map.
					adArkMap = parsedArkMap;
					hasDownload = true;
					ARKDebugManager.setNativeLog("从CMS下载数据成功！下载条数：" + count);
					if (spDb != null) {
						spDb.edit().putString(storedDbName, remoteData)
								.commit();
						ARKDebugManager.showArkDebugInfo("存储数据,数据："
								+ remoteData);

					}
				}
			} catch (Exception e) {
				ARKDebugManager.showArkErrorInfo("从CMS下载数据失败", e);
			}
		} else {
			ARKDebugManager.showArkDebugInfo("CMS数据为空,debug=" + hasDownload);
		}
	}

	/**
	 * 根据广告参数获取相关ARK配置信息
	 */
	public String getArkByQueryParam(SimpleAdReqParams simpleParams) {
		// Builds a key and looks it up, first in its most specific form and then in its plain
		// form.
		String arkKey, deviceType, fullArkKey;
		deviceType = null;
		LetvAppsType appType = null;
		String arkVal;

		String cid = null;
		BaseClientInfo cInfo = simpleParams.clientInfo;
		if (simpleParams.clientInfo != null) {
			appType = cInfo.appType;
			deviceType = cInfo.deviceType;
			cid = cInfo.cid;
		}

		String azType = simpleParams.azType;

		// A null appType gives a null value here, and string concatenation in buildArkKey turns
		// any null part into the text "null".
		arkKey = buildArkKey(deviceType, appType == null ? null : appType.value(), azType);

		fullArkKey = arkKey;
		// The built-in table has an "other_" set of keys. It is used only before remote data
		// arrives, when the pcode has 9 characters whose last four are not "0000", or when it has
		// 13 characters. Any other length keeps the plain key.
		if (!hasDownload && cInfo instanceof MobileAppClientInfo) {
			String pcodeString = ((MobileAppClientInfo) cInfo).dynamicParams
					.get("pcode");
			if (pcodeString != null && !TextUtils.isEmpty(pcodeString)) {
				if (pcodeString.length() == 9) {
					String tmp = pcodeString.substring(5, 9);
					if (!tmp.equals("0000")) {
						arkKey = "other_" + arkKey;
						fullArkKey = arkKey;
					}
				} else if (pcodeString.length() == 13) {
					arkKey = "other_" + arkKey;
					fullArkKey = arkKey;
				}
			}
		}

		/**
		 * cid判断
		 */
		if (cid != null) {
			// Example: "mobile_letvVideo_f" with cid "1" gives "mobile_letvVideo_f_1".
			fullArkKey = arkKey + "_" + cid;
		}

		if (cInfo != null && cInfo.streamURL != null && !TextUtils.isEmpty(cInfo.streamURL)) {
			// A non-empty stream URL replaces any cid suffix: the key becomes arkKey + "_l", for
			// example "mobile_letvVideo_l".
			fullArkKey = arkKey + "_l";
		}

		arkVal = readPropertiesFromArk(fullArkKey);
		// If the specific key has no entry, or an empty one, the lookup retries with arkKey, which
		// has neither the cid nor the "_l" suffix.
		if (TextUtils.isEmpty(arkVal)) {
			arkVal = readPropertiesFromArk(arkKey);
		}

		return arkVal;
	}

	/**
	 * 读取ARK配置项
	 * 
	 * @param key
	 */
	public String readPropertiesFromArk(String key) {
		try {
			// Returns null when the key is absent; any error is logged and also gives null.
			return adArkMap.get(key);
		} catch (Exception e) {
			ARKDebugManager.showArkErrorInfo("获取配置信息出错", e);
			return null;
		}
	}

	/**
	 * 读取基础配置项，调试模式下读取debug_前缀的配置
	 * 
	 * @param key
	 */
	private String readBaseConfig(String key) {
		try {
			// In debug mode "arkdomain" becomes "debug_arkdomain", which points at the test
			// entries in the base table.
			if (isDebug)
				key = "debug_" + key;

			return adBaseConfig.get(key);
		} catch (Exception e) {
			ARKDebugManager.showArkErrorInfo("获取配置信息出错", e);
			return null;
		}
	}

	/**
	 * ark 各应用id值
	 */
	private void initArkValues() {
		// Both tables are filled only when still null, so only the first call has an effect;
		// setArkValues later replaces the slot table as a whole.
		if (adBaseConfig == null) {
			adBaseConfig = new HashMap<String, String>();
			adBaseConfig.put("debug_X60_tv_poster", "283");
			adBaseConfig.put("debug_offline_tv_poster", "poster.data");
			adBaseConfig.put("debug_offline_tv_focus", "focus.data");
			adBaseConfig.put("debug_arkdomain", "test.ark.video.example");
			adBaseConfig.put("debug_arkshow", "http://test.ark.video.example/s?");
			adBaseConfig
					.put("debug_arkpreview", "http://test.ark.video.example/p?");
			adBaseConfig.put("debug_dcdomain", "http://dev.dc.video.example/va/?");
			adBaseConfig.put("debug_g3Domain", "g3.video.example");
			adBaseConfig.put("debug_adMasterPath",
					"http://ark.video.example/mma/5.4.3/sdkconfig.xml");
			
			adBaseConfig.put("X60_tv_poster", "160");
			adBaseConfig.put("offline_tv_poster", "poster.data");
			adBaseConfig.put("offline_tv_focus", "focus.data");
			adBaseConfig.put("arkdomain", "ark.video.example");
			adBaseConfig.put("arkshow", "http://ark.video.example/s?");
			adBaseConfig.put("arkpreview", "http://ark.video.example/p?");
			adBaseConfig.put("dcdomain", "http://dc.video.example/va/?");
			adBaseConfig.put("g3Domain", "g3.video.example");
			adBaseConfig.put("adMasterPath",
					"http://ark.video.example/mma/5.4.3/sdkconfig.xml");
		}

		// Keys follow the form device_app, then optionally "_" with a slot type or a cid, or "_l"
		// for streams. The "other_" copies serve the pcode case in getArkByQueryParam.
		if (adArkMap == null) {
			adArkMap = new HashMap<String, String>();
			adArkMap.put("mobile_letvVideo_f", "229");
			adArkMap.put("mobile_letvVideo_b", "230");
			adArkMap.put("mobile_letvVideo_s", "231");
			adArkMap.put("mobile_letvVideo_a", "317");
			adArkMap.put("mobile_letvVideo_k", "318");
			adArkMap.put("other_mobile_letvVideo_f", "226");
			adArkMap.put("other_mobile_letvVideo_b", "227");
			adArkMap.put("other_mobile_letvVideo_s", "228");
			adArkMap.put("other_mobile_letvVideo_a", "319");
			adArkMap.put("other_mobile_letvVideo_k", "320");
			adArkMap.put("mobile_letvVideo", "272");
			adArkMap.put("mobile_letvVideo_l", "264");
			adArkMap.put("mobile_letvVideo_2", "200");
			adArkMap.put("mobile_letvVideo_1", "201");
			adArkMap.put("mobile_letvVideo_5", "202");
			adArkMap.put("mobile_letvVideo_3", "203");
			adArkMap.put("mobile_letvVideo_11", "204");
			adArkMap.put("mobile_letvVideo_4", "205");
			adArkMap.put("mobile_letvVideo_16", "206");
			adArkMap.put("mobile_letvVideo_17", "207");
			adArkMap.put("mobile_letvVideo_20", "208");
			adArkMap.put("mobile_letvVideo_22", "209");
			adArkMap.put("mobile_letvVideo_14", "210");
			adArkMap.put("mobile_letvVideo_23", "211");
			adArkMap.put("mobile_letvVideo_1000", "212");
			adArkMap.put("mobile_letvVideo_1002", "272");
			adArkMap.put("mobile_letvVideo_1001", "272");
			adArkMap.put("mobile_letvVideo_19", "272");
			adArkMap.put("mobile_letvVideo_9", "286");
			adArkMap.put("other_mobile_letvVideo", "271");
			adArkMap.put("other_mobile_letvVideo_l", "265");
			adArkMap.put("other_mobile_letvVideo_2", "213");
			adArkMap.put("other_mobile_letvVideo_1", "214");
			adArkMap.put("other_mobile_letvVideo_5", "215");
			adArkMap.put("other_mobile_letvVideo_3", "216");
			adArkMap.put("other_mobile_letvVideo_11", "217");
			adArkMap.put("other_mobile_letvVideo_4", "218");
			adArkMap.put("other_mobile_letvVideo_16", "219");
			adArkMap.put("other_mobile_letvVideo_17", "220");
			adArkMap.put("other_mobile_letvVideo_20", "221");
			adArkMap.put("other_mobile_letvVideo_22", "222");
			adArkMap.put("other_mobile_letvVideo_14", "223");
			adArkMap.put("other_mobile_letvVideo_23", "224");
			adArkMap.put("other_mobile_letvVideo_1000", "225");
			adArkMap.put("other_mobile_letvVideo_1002", "271");
			adArkMap.put("other_mobile_letvVideo_1001", "271");
			adArkMap.put("other_mobile_letvVideo_19", "271");
			adArkMap.put("other_mobile_letvVideo_9", "287");
			adArkMap.put("mobile_letvSport_s", "349");
			adArkMap.put("other_mobile_letvSport_s", "352");
			adArkMap.put("mobile_letvSport", "350");
			adArkMap.put("mobile_letvSport_l", "351");
			adArkMap.put("other_mobile_letvSport", "353");
			adArkMap.put("other_mobile_letvSport_l", "354");
			adArkMap.put("mobile_baidu", "420");
			adArkMap.put("mobile_baidu_1", "375");
			adArkMap.put("mobile_baidu_2", "379");
			adArkMap.put("mobile_baidu_5", "381");
			adArkMap.put("mobile_baidu_11", "380");
			adArkMap.put("other_mobile_baidu", "420");
			adArkMap.put("other_mobile_baidu_1", "375");
			adArkMap.put("other_mobile_baidu_2", "379");
			adArkMap.put("other_mobile_baidu_5", "381");
			adArkMap.put("other_mobile_baidu_11", "380");
			adArkMap.put("mobile_qihu", "421");
			adArkMap.put("mobile_qihu_1", "376");
			adArkMap.put("mobile_qihu_2", "382");
			adArkMap.put("mobile_qihu_5", "384");
			adArkMap.put("mobile_qihu_11", "383");
			adArkMap.put("other_mobile_qihu", "421");
			adArkMap.put("other_mobile_qihu_1", "376");
			adArkMap.put("other_mobile_qihu_2", "382");
			adArkMap.put("other_mobile_qihu_5", "384");
			adArkMap.put("other_mobile_qihu_11", "383");
			adArkMap.put("mobile_100tv", "460");
			adArkMap.put("mobile_100tv_1", "456");
			adArkMap.put("mobile_100tv_2", "457");
			adArkMap.put("mobile_100tv_11", "458");
			adArkMap.put("mobile_100tv_5", "459");
			adArkMap.put("other_mobile_100tv", "460");
			adArkMap.put("other_mobile_100tv_1", "456");
			adArkMap.put("other_mobile_100tv_2", "457");
			adArkMap.put("other_mobile_100tv_11", "458");
			adArkMap.put("other_mobile_100tv_5", "459");
			adArkMap.put("mobile_easou", "465");
			adArkMap.put("mobile_easou_1", "461");
			adArkMap.put("mobile_easou_2", "462");
			adArkMap.put("mobile_easou_11", "463");
			adArkMap.put("mobile_easou_5", "464");
			adArkMap.put("other_mobile_easou", "465");
			adArkMap.put("other_mobile_easou_1", "461");
			adArkMap.put("other_mobile_easou_2", "462");
			adArkMap.put("other_mobile_easou_11", "463");
			adArkMap.put("other_mobile_easou_5", "464");
			adArkMap.put("mobile_qihu_ass", "470");
			adArkMap.put("mobile_qihu_ass_1", "466");
			adArkMap.put("mobile_qihu_ass_2", "467");
			adArkMap.put("mobile_qihu_ass_11", "468");
			adArkMap.put("mobile_qihu_ass_5", "469");
			adArkMap.put("other_mobile_qihu_ass", "470");
			adArkMap.put("other_mobile_qihu_ass_1", "466");
			adArkMap.put("other_mobile_qihu_ass_2", "467");
			adArkMap.put("other_mobile_qihu_ass_11", "468");
			adArkMap.put("other_mobile_qihu_ass_5", "469");
		}
	}

	private String buildArkKey(String deviceType, String appType, String azType) {
		// After a download the key is "c" for in-player slots and the raw azType otherwise. Before
		// it, for example, "mobile", "letvVideo" and "f" give "mobile_letvVideo_f", while an
		// in-player azType gives just "mobile_letvVideo".
		if (hasDownload) {
			if (AdReqUrlUtil.isInPlayerAd(azType)) {
				return "c";
			} else
				return azType;

		} else {
			String result = deviceType + "_" + appType;
			if (!AdReqUrlUtil.isInPlayerAd(azType)) {
				result += "_" + azType;
			}
			return result;
		}
	}

	public void storeLogs(String txt) {
		// Prefixes each line with the current date and time in brackets before queueing it.
		txt = "[" + new Date() + "]" + txt;
		doStore(txt);
	}

	private void doStore(final String txt) {
		if (TextUtils.isEmpty(txt))
			return;
		if (logDb != null) {
			// The Thread object is only passed to the executor as a Runnable; the executor's
			// single worker calls its run method.
			nativeLogThread = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						if (logDb != null) {
							// Copying into a TreeMap sorts the keys. Keys are epoch milliseconds
							// plus "_" and a random number, so when the millisecond counts have
							// the same number of digits the oldest entries come first.
							TreeMap<String, ?> treeMap = new TreeMap<String, Object>(
									logDb.getAll());
							int len = treeMap.size();
							// 日志过多时删除最早的记录
							if (len > 80) {
								int i = 0;
								for (Map.Entry<String, ?> entry : treeMap
										.entrySet()) {
									// Example: with 81 or more entries, i runs from 0 to 10 before
									// the check stops the loop, so the 11 oldest entries are
									// removed before the new one is added.
									if (i++ > 10)
										break;
									logDb.edit().remove(entry.getKey())
											.commit();
								}
							} else {
								treeMap = null;
							}
							logDb.edit()
									.putString(
											System.currentTimeMillis()
													+ "_"
													+ Math.round(Math.random()
															* 1000), txt)
									.commit();
						}
					} catch (Exception e) {
						ARKDebugManager.showArkErrorInfo("存储日志出错", e);
					}
				}
			});
			executor.submit(nativeLogThread);
		}
	}

	public void clearLogs() {
		if (logDb != null) {
			logDb.edit().clear().commit();
		}
	}

	public String sendLogs(String uniqueId) {
		if (logDb != null) {
			try {
				StringBuilder sbBuilder = new StringBuilder();
				// Values are joined oldest first, each followed by a carriage return.
				TreeMap<String, ?> keys = new TreeMap<String, Object>(
						logDb.getAll());
				for (Map.Entry<String, ?> entry : keys.entrySet()) {
					sbBuilder.append(entry.getValue()).append("\r");
				}

				// An empty or null id is sent under the "/unknown" path.
				if (TextUtils.isEmpty(uniqueId)) {
					uniqueId = "/unknown";
				} else {
					uniqueId = "/" + uniqueId;
				}
				return HttpClientFactory.post("http://ark.video.example/apsdbg/mb/and"
						+ uniqueId, sbBuilder.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Returns an empty string when no log store is set or the upload throws.
		return "";
	}
}
