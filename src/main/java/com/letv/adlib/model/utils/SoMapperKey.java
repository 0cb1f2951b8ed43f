/*
 * String constants naming the keys used to pass values to and read values from the native library,
 * so both sides spell each key the same way. The class holds no state and no methods. Each
 * constant only fixes the text of one key, and several differ from their constant names, so search
 * by the string value when tracing a key.
 */
package com.letv.adlib.model.utils;

/**
 * 
 * 与so库进行信息交互使用的key集合
 * 
 */
public class SoMapperKey {
	public static final String ISTEST = "isTest";
	public static final String ISDEBUG = "isDebug";
	public static final String APPPATH = "appPath";
	public static final String APPTYPE = "appType";
	public static final String DEVICE_TYPE = "deviceType";
	public static final String CUID = "cuid";
	public static final String P1 = "p1";
	public static final String P2 = "p2";
	public static final String P3 = "p3";
	public static final String PV = "pv";
	public static final String PCODE = "pcode";
	public static final String SUPPORT_LEVEL = "supportLevel";
	public static final String WIDTH = "width";
	public static final String HEIGHT = "height";
	public static final String CID = "cid";
	public static final String PID = "pid";
	public static final String VID = "vid";
	public static final String MMSID = "mmsid";
	public static final String UUID = "uuid";
	public static final String UID = "uid";
	public static final String VLEN = "vlen";
	public static final String PY = "py";
	public static final String TY = "ty";
	public static final String HTIME = "htime";
	public static final String STREAM_URL = "streamURL";
	public static final String SID = "sid";
	/**
	 * The key text is "macAddr", not "mac", so match on the value rather than the constant name.
	 */
	public static final String MAC = "macAddr";
	public static final String CH = "ch";
	public static final String ANDROID_ID = "androidId";
	/**
	 * Unlike the other keys, this value is entirely upper case.
	 */
	public static final String AAID = "AAID";
	/**
	 * The key text is the short form "osv".
	 */
	public static final String OS_VER = "osv";
	public static final String DEVICE = "device";
	public static final String APP_NAME = "appName";
	public static final String PKG_NAME = "pkgName";
	public static final String IMEI = "imei";
	public static final String BRAND = "brand";
	public static final String MMA_PATH = "mmaPath";
	public static final String NETWORK_STATUS = "networkStatus";
	
	public static final String IS_HOTVIDEO = "isHotVideo";
	public static final String IS_TRYLOOK = "isTryLook";
	public static final String AD_DATA = "adData";
	public static final String ERROR_CODE = "errorCode";
	
	public static final String ARKID = "arkId";
	
	public static final String EXT = "ext";
}
