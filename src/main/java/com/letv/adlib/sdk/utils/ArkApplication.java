package com.letv.adlib.sdk.utils;

import android.app.Activity;
import android.app.Application;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;

/**
 * Keeps every added activity in a list so they can all be finished together. The list holds them
 * weakly, so an activity that has finished and gone is not kept in memory by it.
 */
public class ArkApplication extends Application {
	private List<WeakReference<Activity>> activityList = new LinkedList<WeakReference<Activity>>();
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
		activityList.add(new WeakReference<Activity>(activity));
	}

	public void finishActivity() {
		for (WeakReference<Activity> ref : activityList) {
			Activity activity = ref.get();
			if (activity != null) {
				activity.finish();
			}
		}
	}

	/**
	 * Finishes all tracked activities, then ends the whole process.
	 */
	public void exit() {
		finishActivity();
		System.exit(0);
	}

}
