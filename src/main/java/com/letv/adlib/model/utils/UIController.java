/*
 * Reports whether the activity's current configuration is landscape; any other orientation,
 * undefined included, counts as not landscape.
 */
package com.letv.adlib.model.utils;

import android.app.Activity;
import android.content.res.Configuration;

/**
 * 界面状态
 */
public class UIController {

	public static boolean isLandscape(Activity activity) {
		return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}
}
