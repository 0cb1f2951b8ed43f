/*
 * Sends one tracking URL as an HTTP GET on its own thread. When the request fails, it reports a
 * TrackError user log through AdUserTrackingService, tagged with a category for the kind of
 * failure. The constructor builds the tracking service from the ad and client info, and execute
 * stores the URL and method label and starts the thread. Status codes below 200 or from 400 up
 * count as failures.
 */
package com.letv.adlib.tasks;

import android.text.TextUtils;

import com.letv.adlib.managers.debugger.ARKDebugManager;
import com.letv.adlib.model.ad.common.UserLogInfo;
import com.letv.adlib.model.ad.types.UserLogErrorType;
import com.letv.adlib.model.ad.types.UserLogType;
import com.letv.adlib.model.ad.vast.AdData;
import com.letv.adlib.model.exceptions.TrackingException;
import com.letv.adlib.model.services.AdUserTrackingService;
import com.letv.adlib.model.utils.HttpClientFactory;
import com.letv.adlib.model.video.BaseClientInfo;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class SendHttpRequest extends Thread {

	private AdUserTrackingService adUserTrackingService;

	private AdData adData;

	private String urlString;

	private String methodString;

	@Override
	public void run() {
		// The log record is prepared before the request so every error branch can send it: loc
		// carries the URL, id the method label, and atype the ad's cue-point type, or empty when
		// there is no ad.
		UserLogInfo userLogInfo = new UserLogInfo();
		userLogInfo.loc = urlString;
		userLogInfo.id = methodString;
		if (adData != null) {
			userLogInfo.atype = adData.cuepoint_type;
		} else {
			userLogInfo.atype = "";
		}
		userLogInfo.logType = UserLogType.TrackError;
		DefaultHttpClient hClient = null;
		try {
			URL url = new URL(urlString);
			URI uri;
			try {
				// A well-formed URL is sent as it is, so escaped separators in its values stay
				// escaped.
				uri = url.toURI();
			} catch (URISyntaxException e) {
				// Otherwise the path and query are decoded and then re-encoded by the URI
				// constructor, so the request uses one consistent escaping. Malformed input lands
				// in URISyntaxException.
				uri = new URI(url.getProtocol(), null, url.getHost(), url.getPort(), url.getPath() == null ? null : URLDecoder.decode(url.getPath(), "UTF-8"), url.getQuery() == null ? null : URLDecoder.decode(url.getQuery(), "UTF-8"), url.getRef());
			}
			ARKDebugManager.setNativeLog("SendDcUrl:" + uri.toString());
			hClient = HttpClientFactory.createHttpClient();
			HttpGet httpGet = new HttpGet(uri);
			HttpResponse httpResponse = hClient.execute(httpGet);

			int status = httpResponse.getStatusLine().getStatusCode();

			// For example, 404 or 500 throws TrackingException, 302 passes, and 199 fails.
			if (status >= 400 || status < 200) {

				throw new TrackingException(status, url);
			}

		} catch (ClientProtocolException e) {
			ARKDebugManager.showArkErrorInfo("Tracking", e);
			// ClientProtocolException is caught before IOException because it is a subclass, so it
			// keeps its own protocol category.
			userLogInfo.logErrType = UserLogErrorType.TRAC_PROTOCOL_ERROR;
			adUserTrackingService.sendTracking(userLogInfo);
		} catch (IOException e) {
			ARKDebugManager.showArkErrorInfo("Tracking", e);
			// A malformed urlString makes new URL throw MalformedURLException, which is an
			// IOException and so is reported here as an IO error.
			userLogInfo.logErrType = UserLogErrorType.TRAC_IO_ERROR;
			adUserTrackingService.sendTracking(userLogInfo);
		} catch (TrackingException e) {
			ARKDebugManager.showArkErrorInfo("Tracking", e);
			userLogInfo.logErrType = UserLogErrorType.TRAC_RETURN_ERROR;
			// combineErrCode is "1" followed by the exception's code.
			userLogInfo.combineErrCode = "1" + e.getCode();
			adUserTrackingService.sendTracking(userLogInfo);
		} catch (URISyntaxException e) {
			ARKDebugManager.showArkErrorInfo("Tracking", e);
			userLogInfo.logErrType = UserLogErrorType.TRAC_FORMAT_ERROR;
			adUserTrackingService.sendTracking(userLogInfo);
		} catch (IllegalStateException e) {
			// IllegalStateException shares the format category with URI syntax errors.
			userLogInfo.logErrType = UserLogErrorType.TRAC_FORMAT_ERROR;
			adUserTrackingService.sendTracking(userLogInfo);
			ARKDebugManager.showArkErrorInfo("Tracking", e);
		} catch (Exception ex) {
			userLogInfo.logErrType = UserLogErrorType.TRAC_OTHER_ERROR;
			adUserTrackingService.sendTracking(userLogInfo);
			ARKDebugManager.showArkErrorInfo("Tracking", ex);
		} finally {
			// The connection manager is shut down on success and on every error path.
			if (hClient != null) {
				hClient.getConnectionManager().shutdown();
			}
			adData = null;
			adUserTrackingService = null;
		}

	}

	public void execute(String urlString, String methodString) {
		// A null or empty URL returns without starting the thread, so nothing is sent or logged.
		if (TextUtils.isEmpty(urlString)) {
			return;
		}

		this.methodString = methodString;
		this.urlString = urlString;
		// A Thread can be started only once, so each instance sends a single URL.
		start();
	}

	public SendHttpRequest(AdData adData, BaseClientInfo clientInfo) {
		this.adData = adData;
		// The tracking service is created up front because run() reports errors through it.
		adUserTrackingService = new AdUserTrackingService(adData, clientInfo);
	}

}
