/*
 * Supplies the tests with what a host app would give the SDK: filled client info, a zone request,
 * a poster answer and file reading. resetSdk uses reflection to null the static _instance of
 * ConfigurationUtil and of AdRequestCache, so a test does not inherit state from an earlier one.
 * servers() starts the servers with the preroll stub already mapped to the ad server.
 */
package com.letv.adlib;

import android.content.Context;

import com.letv.adlib.apps.types.LetvAppsType;
import com.letv.adlib.managers.status.ad.AdRequestCache;
import com.letv.adlib.model.ad.types.LetvVideoAdZoneType;
import com.letv.adlib.model.request.SimpleAdReqParams;
import com.letv.adlib.model.utils.ConfigurationUtil;
import com.letv.adlib.model.video.MobileAppClientInfo;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;

import standin.StandInServers;

/** What a host app hands the SDK, and a fresh start of the SDK's process-wide state. */
public final class HostApp {

	/** An ad server's answer with one TV poster. */
	public static final String POSTER_JSON = "{\"ip\":\"127.0.0.1\",\"area_id\":\"1\",\"code\":\"\",\"version\":\"3.0\","
			+ "\"stime\":\"1765584000\",\"Ad\":[{\"id\":\"p1\",\"order_id\":\"o\",\"order_item_id\":\"oi\","
			+ "\"cuepoint_type\":\"1\",\"lc\":\"l\",\"impression_id\":\"i\",\"sub\":\"0\",\"InLine\":{"
			+ "\"AdSystem\":{\"cdata\":\"ARK\"},\"Impression\":[],\"Creatives\":{\"Creative\":[{\"id\":\"c\","
			+ "\"NonLinearAds\":{\"NonLinear\":[{\"adzone_id\":\"pz\",\"minSuggestedDuration\":\"5\","
			+ "\"AdParameters\":\"{\\\"url\\\":\\\"http://cdn.example/p.jpg\\\"}\"}]}}]}}}]}";

	private HostApp() {
	}

	/**
	 * Tests match these exact values in sent URLs, such as vid=1001 and the cuid built from lc;
	 * changing one means changing those assertions.
	 */
	public static MobileAppClientInfo client(Context context) {
		MobileAppClientInfo info = new MobileAppClientInfo();
		info.appContext = context;
		info.appType = LetvAppsType.LETV_VIDEO;
		info.vid = "1001";
		info.cid = "1";
		info.pid = "301";
		// A new mutable map on each call, since some tests add keys such as htime.
		info.dynamicParams = new HashMap<String, String>();
		info.dynamicParams.put("lc", "lc0123456789");
		info.dynamicParams.put("uuid", "uuid-play-1");
		info.dynamicParams.put("pv", "6.2");
		info.dynamicParams.put("pcode", "010110000");
		return info;
	}

	public static SimpleAdReqParams request(MobileAppClientInfo info, LetvVideoAdZoneType zone) {
		SimpleAdReqParams params = new SimpleAdReqParams();
		params.clientInfo = info;
		params.azType = zone.value();
		return params;
	}

	/** Drops the configuration and request cache singletons, as a new process would. */
	public static void resetSdk() throws Exception {
		clear(ConfigurationUtil.class);
		clear(AdRequestCache.class);
	}

	private static void clear(Class<?> type) throws Exception {
		// getDeclaredField throws NoSuchFieldException if a class has no _instance field, and set
		// with a null target only works for a static field.
		Field field = type.getDeclaredField("_instance");
		field.setAccessible(true);
		field.set(null, null);
	}

	/** Starts the stand-in servers with the sample preroll answer on the ad server. */
	public static StandInServers servers() throws Exception {
		StandInServers servers = StandInServers.start();
		servers.answer("ark.video.example/s", 200, read("stubs/preroll.json"));
		return servers;
	}

	/**
	 * Reads the whole file as UTF-8, relative to the working directory.
	 */
	public static String read(String path) throws Exception {
		return new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
	}
}
