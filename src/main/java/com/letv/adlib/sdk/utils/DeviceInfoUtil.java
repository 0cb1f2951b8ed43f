/*
 * Collects device, app and network facts for the ad SDK as short strings or flags, mostly read
 * from Build, system services and settings. Methods without a Context parameter read the static
 * mcontext, which is taken once from CommonAdDataService when the class loads, so that context
 * must exist before this class is first used. Many lookups catch exceptions and fall back to null,
 * an empty string or false rather than throwing. The advertising id is fetched on a background
 * thread and pushed into native tracking code instead of being returned.
 */
package com.letv.adlib.sdk.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import cn.mmachina.JniClient;

import com.letv.adlib.managers.debugger.ARKDebugManager;
import com.letv.adlib.model.services.CommonAdDataService;
import com.letv.adlib.sdk.jni.AdSdkApi;

import java.io.IOException;
import java.math.BigInteger;
import java.security.SecureRandom;

public class DeviceInfoUtil {
    private static final String TAG = "DeviceInfoUtil";
    public static final String SDK_CONFIG_FILE = "sdkconfig.xml";

    /**
     * Set once at class initialization and never reassigned, so if no application context is
     * available then, it stays null for as long as the class is loaded; isPortrait and the network
     * checks test for that, and the broad try blocks in several other methods turn the resulting
     * exception into their fallback.
     */
    private static Context mcontext = CommonAdDataService.getApplicationContext();

    @SuppressLint("DefaultLocale")
    public static String getArch() {
        // Matches by substring on the lower-cased ABI, so "arm64-v8a" and "armeabi-v7a" both give
        // "00" and "x86_64" gives "01"; an ABI matching none of the three yields an empty string.
        String cpuAbi = Build.CPU_ABI.toLowerCase();
        if (cpuAbi.contains("arm")) {
            return "00";
        } else if (cpuAbi.contains("x86")) {
            return "01";
        } else if (cpuAbi.contains("mips")) {
            return "02";
        } else {
            return "";
        }
    }

    public static String getBits() {
        // Returns the same code on every device, whatever getArch reports.
        return "00";
    }

    public static String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getDevice() {
        return Build.MODEL;
    }

    public static String getBrandName() {
        return Build.BRAND;
    }

    public static String getGooglePlayAdId(Context ctx) {
        try {
            // A null AdInfo and any exception from the lookup both end in a null return, so
            // callers cannot tell a missing id from a failure.
            AdvertisingIdClient.AdInfo adinfo = AdvertisingIdClient.getAdvertisingIdInfo(ctx);
            if (adinfo == null) return null;
            return adinfo.getId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void getGooglePlayAdIdAsync(final Context ctx) {
        // Runs the lookup on a new thread so the caller does not wait; the id is never returned,
        // only handed to native tracking code when non-empty.
        new Thread() {
            @Override
            public void run() {
                String aaid = getGooglePlayAdId(ctx);
                if (!TextUtils.isEmpty(aaid)) {
                    try {
                        AdSdkApi.setTrackingAAID(aaid);
                    } catch (UnsatisfiedLinkError e) {
                        e.printStackTrace();
                    }
                }
                // Also logged for null or empty ids, so the debug output reads "null" when no id
                // was found.
                ARKDebugManager.showArkDebugInfo("google play id is :" + aaid);
            }
        }.start();
    }

    public static String getImei() {
        String deviceid;
        try {
            // Any failure, such as a missing phone permission or a null mcontext, returns null
            // instead of throwing.
            TelephonyManager tm = (TelephonyManager) mcontext.getSystemService(Context.TELEPHONY_SERVICE);
            deviceid = tm.getDeviceId();
        } catch (Exception e) {
            return null;
        }
        return deviceid;
    }

    public static boolean isPortrait() {
        if (null != mcontext) {
            Configuration configuration = mcontext.getResources().getConfiguration();
            if (null != configuration) {
                // False covers both landscape and the case where no context or configuration is
                // available.
                return Configuration.ORIENTATION_PORTRAIT == configuration.orientation;
            }
        }
        return false;
    }

    public static String getAppName() {
        String appName = "";
        PackageManager pm = mcontext.getPackageManager();
        ApplicationInfo ai = null;
        try {
            // GET_META_DATA asks for the manifest meta-data along with the label info.
            ai = pm.getApplicationInfo(mcontext.getPackageName(), PackageManager.GET_META_DATA);
            // If NameNotFoundException is thrown, the label stays the empty string set above.
            appName = ai.loadLabel(pm).toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appName;
    }

    public static String getPackageName() {
        return mcontext.getPackageName();
    }

    /**
     * 若Android ID是9774d56d682e549c或者长度小于15位，则认为此ID无效，改为随机生成的64位十六进制串
     */
    public static String getAndroidId() {
        String androidID = "";
        try {
            androidID = Settings.Secure.getString(mcontext.getContentResolver(), Settings.Secure.ANDROID_ID);
            // The random replacement is not stored, so each call on a device whose id fails this
            // check returns a different value.
            if (androidID == null || androidID.equals("9774d56d682e549c") || androidID.length() < 15) {
                SecureRandom random = new SecureRandom();
                // The value is uniform in 0 to 2^64-1 and toString(16) drops leading zeros, so a
                // value of 255 gives just "ff" rather than 16 digits.
                androidID = new BigInteger(64, random).toString(16);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return androidID;
    }

    public static String getMacAddress() {
        String macAddr = "";
        try {
            WifiManager wifi = (WifiManager) mcontext.getSystemService(Context.WIFI_SERVICE);
            if (wifi != null) {
                WifiInfo info = wifi.getConnectionInfo();
                if (info != null) {
                    // If getMacAddress returns null, that null replaces the empty default.
                    macAddr = info.getMacAddress();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return macAddr;
    }

    /**
     * An instance method although it reads only static state, so an object is needed to call it;
     * the same holds for the network, signature, CPU and config methods below.
     */
    public String getResolution() {
        String resolution = null;
        try {
            WindowManager wm = (WindowManager) mcontext.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics dm = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(dm);
            // The screen's own pixel counts, e.g. "720x1280" for a 720x1280 screen at any density.
            // Returns null if any step throws.
            resolution = dm.widthPixels + "x" + dm.heightPixels;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resolution;
    }

    /**
     * 检测Wifi是否连接
     */
    public boolean isWifiConnected() {
        boolean wifiState = false;
        try {
            if (mcontext != null) {
                ConnectivityManager mConnectivityManager = (ConnectivityManager) mcontext.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo mWiFiNetworkInfo = mConnectivityManager
                        .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if (mWiFiNetworkInfo != null) {
                    wifiState = mWiFiNetworkInfo.isConnected();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return wifiState;
    }

    /**
     * 检测手机网络是否连接
     */
    public boolean isMobileConnected() {
        boolean mobileState = false;
        try {
            if (mcontext != null) {
                ConnectivityManager mConnectivityManager = (ConnectivityManager) mcontext.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo mMobileNetworkInfo = mConnectivityManager
                        .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                if (mMobileNetworkInfo != null) {
                    mobileState = mMobileNetworkInfo.isConnected();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mobileState;
    }

    public String getSignature(String spec) {
        try {
            // Any Exception from the native call gives an empty string.
            return JniClient.MDString("", mcontext, spec);
        } catch (Exception e) {
            return "";
        }
    }

    public int getCpuNums() {
        // Counts processors currently available to the JVM, which can be fewer than the cores on
        // the chip.
        return Runtime.getRuntime().availableProcessors();
    }

    public String getSDKConfig() {
        try {
            // Reads the sdkconfig.xml asset as a string through CommonUtility; an IOException,
            // such as a missing file, gives an empty string.
            return CommonUtility.loadAssets(mcontext, SDK_CONFIG_FILE);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 判断是否走代理WiFi模式
     */
    public static boolean isProxyNet(Context context) {

        try {
            // Uses the passed context rather than mcontext; a null context or WifiManager ends in
            // the catch and returns false.
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            wifiManager.getConnectionInfo();
            String proxyAddress;
            // On Android 4.0 and later the proxy host comes from the JVM system property, on older
            // releases from Proxy.getHost; only whether a host string is set decides the answer,
            // and no port is checked.
            boolean IS_ICS_OR_LATER = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
            if (IS_ICS_OR_LATER)
                proxyAddress = System.getProperty("http.proxyHost");
            else
                proxyAddress = Proxy.getHost(context);
            return !TextUtils.isEmpty(proxyAddress);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

}
