package com.letv.adlib.sdk.utils;

import android.app.Activity;
import android.app.Application;

import java.util.LinkedList;
import java.util.List;

/**
 * Keeps every added activity in a list so they can all be finished together; entries are never
 * removed here.
 */
public class ArkApplication extends Application {
	private List<Activity> activityList = new LinkedList<Activity>();
	private static ArkApplication instance;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	private ArkApplication() {
	}

	/**
	 * Returns the instance set in onCreate; called before that, it builds a separate object that
	 * the framework never created.
	 */
	public static ArkApplication getInstance() {
		if (null == instance) {
			instance = new ArkApplication();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	public void finishActivity() {
		for (Activity activity : activityList) {
			activity.finish();
		}
	}

	/**
	 * Finishes all tracked activities, then ends the whole process.
	 */
	public void exit() {
		for (Activity activity : activityList) {
			activity.finish();
		}
		System.exit(0);
	}

}
