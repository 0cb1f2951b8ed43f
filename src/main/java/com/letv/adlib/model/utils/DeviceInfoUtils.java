/*
 * Reads device identifiers and network state through the caller's Context. Each getter catches its
 * own failures and returns a fallback instead of throwing. The fallbacks are null for the IMEI, a
 * random hex string for an unusable Android ID, "" for the MAC and false for the WiFi check.
 * Nothing in these methods writes to DevicesMapper.
 */
package com.letv.adlib.model.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 设备信息，调用方传入Context
 */
public class DeviceInfoUtils {

	/** 已取得的设备标识（ANDROIDID、IMEI、MAC），优先于重新读取 */
	public static final Map<String, String> DevicesMapper = new ConcurrentHashMap<String, String>();

	public static String getDevice() {
		return Build.MODEL;
	}

	public static String getImei(Context context) {
		String deviceid;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// getDeviceId may itself return null, which is passed on as is.
			deviceid = tm.getDeviceId();
		} catch (Exception e) {
			return null;
		}
		return deviceid;
	}

	/**
	 * 若Android ID是9774d56d682e549c或者长度小于15位，则认为此ID无效，改为随机生成的64位十六进制串
	 */
	public static String getAndroidId(Context context) {
		String androidID = "";
		try {
			androidID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			if (androidID == null || androidID.equals("9774d56d682e549c") || androidID.length() < 15) {
				SecureRandom random = new SecureRandom();
				// This is 64 random bits in hex with leading zeros dropped, so at most 16 digits.
				// The value is not stored, so each call that reaches this branch draws a new one.
				androidID = new BigInteger(64, random).toString(16);
			}
		} catch (Exception e) {
			// If getString throws, the starting "" is returned.
			e.printStackTrace();
		}
		return androidID;
	}

	public static String getMacAddress(Context context) {
		String macAddr = "";
		try {
			WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			if (wifi != null) {
				WifiInfo info = wifi.getConnectionInfo();
				if (info != null) {
					// info.getMacAddress may return null, which replaces the "" default.
					macAddr = info.getMacAddress();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return macAddr;
	}

	/**
	 * 当前活动网络是否为WiFi
	 */
	public static boolean isWifi(Context context) {
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();
			return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
}
