/*
 * Builds a new Apache DefaultHttpClient on each call, with fixed timeouts and the SDK user agent.
 * When the JVM's http.proxyHost property is set, the client also gets a default proxy route. post
 * makes its own client for one UTF-8 POST and shuts down its connection manager afterwards, so no
 * client outlives a call.
 */
package com.letv.adlib.model.utils;

import android.text.TextUtils;

import com.letv.adlib.managers.debugger.ARKDebugManager;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

/**
 * 创建广告请求使用的HttpClient，设备设置了代理（http.proxyHost、http.proxyPort）时经由代理
 */
public class HttpClientFactory {

	/**
	 * Times are in milliseconds: 5 s to connect, and 10 s of socket silence before a read fails.
	 */
	private static final int CONNECT_TIMEOUT = 5000;
	private static final int READ_TIMEOUT = 10000;

	public static DefaultHttpClient createHttpClient() {
		DefaultHttpClient client = new DefaultHttpClient();
		HttpParams params = client.getParams();
		HttpConnectionParams.setConnectionTimeout(params, CONNECT_TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, READ_TIMEOUT);
		HttpProtocolParams.setUserAgent(params, ConfigurationUtil.getInstance().getUAString());
		String proxyHost = System.getProperty("http.proxyHost");
		if (!TextUtils.isEmpty(proxyHost)) {
			// A missing port defaults to 80; a non-numeric value makes parseInt throw out of
			// createHttpClient.
			int proxyPort = Integer.parseInt(System.getProperty("http.proxyPort", "80"));
			params.setParameter(ConnRoutePNames.DEFAULT_PROXY, new HttpHost(proxyHost, proxyPort));
		}
		return client;
	}

	/**
	 * Returns the response body, or "" when the post fails.
	 */
	public static String post(String url, String body) {
		DefaultHttpClient client = createHttpClient();
		try {
			HttpPost httpPost = new HttpPost(url);
			httpPost.setEntity(new StringEntity(body, "UTF-8"));
			HttpResponse response = client.execute(httpPost);
			// A response without an entity also gives "", the same as a failed post, so callers
			// cannot tell the two apart; the HTTP status is not checked.
			return response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity(), "UTF-8");
		} catch (Exception e) {
			ARKDebugManager.showArkErrorInfo("post error", e);
			return "";
		} finally {
			// Runs on both success and failure, releasing the connections of the client made
			// above.
			client.getConnectionManager().shutdown();
		}
	}
}
