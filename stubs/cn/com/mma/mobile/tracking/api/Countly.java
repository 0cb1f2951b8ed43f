/*
 * Stand-in for the MMA tracking SDK's Countly (outside code that no registry serves): the members
 * this ad SDK calls, written for it. Exposures and clicks really go out: the tracking URL is
 * combined with the ad's fields by AdTrackingService.combineUrl and sent as an HTTP GET on a
 * thread of its own, through HttpClientFactory (so the device's proxy applies).
 */
package cn.com.mma.mobile.tracking.api;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import cn.com.mma.mobile.tracking.bean.ArkModel;

import com.letv.adlib.model.services.AdTrackingService;
import com.letv.adlib.model.utils.HttpClientFactory;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class Countly {

	private static final String TAG = "Countly";
	private static final Countly instance = new Countly();

	private Context context;
	private String configPath;
	private boolean logState = false;

	public static Countly sharedInstance() {
		return instance;
	}

	public void init(Context context, String configPath) {
		this.context = context;
		this.configPath = configPath;
		log("init, config: " + configPath);
	}

	public void setLogState(boolean logState) {
		this.logState = logState;
	}

	public void onExpose(String url, ArkModel arkModel) {
		send(AdTrackingService.combineUrl(url, arkModel));
	}

	public void onClick(String url, ArkModel arkModel) {
		send(AdTrackingService.combineUrl(url, arkModel));
	}

	public String getClickThroughUrl(String url, ArkModel arkModel) {
		return AdTrackingService.combineUrl(url, arkModel);
	}

	/**
	 * serverSeconds is the server's clock in seconds at clientMillis on the client's clock (0: now).
	 */
	public void updateCSTimeSpan(long serverSeconds, long clientMillis) {
		long client = clientMillis > 0 ? clientMillis : System.currentTimeMillis();
		ArkModel.lastCSTimeSpan = client - serverSeconds * 1000;
	}

	private void send(final String url) {
		if (TextUtils.isEmpty(url)) {
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				DefaultHttpClient client = HttpClientFactory.createHttpClient();
				try {
					int status = client.execute(new HttpGet(url)).getStatusLine().getStatusCode();
					log("sent " + url + " -> " + status);
				} catch (Exception e) {
					log("send failed " + url + ": " + e);
				} finally {
					client.getConnectionManager().shutdown();
				}
			}
		}).start();
	}

	private void log(String msg) {
		if (logState) {
			Log.d(TAG, msg);
		}
	}
}
