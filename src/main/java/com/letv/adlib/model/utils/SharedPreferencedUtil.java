/*
 * Reads and writes single ints in a named private preferences file. putInt uses commit, which
 * writes synchronously and whose boolean result is dropped.
 */
package com.letv.adlib.model.utils;

import android.content.Context;

/**
 * SharedPreferences存取
 */
public class SharedPreferencedUtil {

	public static void putInt(Context context, String spName, String key, int value) {
		context.getSharedPreferences(spName, Context.MODE_PRIVATE).edit().putInt(key, value).commit();
	}

	/**
	 * An unset key reads as 0.
	 */
	public static int getInt(Context context, String spName, String key) {
		return context.getSharedPreferences(spName, Context.MODE_PRIVATE).getInt(key, 0);
	}
}
