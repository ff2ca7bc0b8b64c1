/*
 * Routes an Apache HTTP client through the mobile access point's proxy. It does this by writing a
 * default-proxy route parameter into the client's params. With no active network, or on Wi-Fi or
 * any other non-mobile network, the client is returned to the caller untouched.
 */
package com.youdao.hanyu.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;

import cz.msebera.android.httpclient.HttpHost;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.conn.params.ConnRoutePNames;

/** Settings for the Apache HTTP clients of the Actv screens. */
public class HttpClientUtils {

	/** Routes a client through the proxy of the mobile network's access point, where it has one. */
	public static class HttpApnSetting {
		private final Context context;

		public HttpApnSetting(Context context) {
			this.context = context;
		}

		public void setApn(HttpClient client) {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			// A missing connectivity service is handled like having no network, so the method
			// returns without changing the client.
			NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
			if (info == null || info.getType() != ConnectivityManager.TYPE_MOBILE) {
				return;
			}
			String host = Proxy.getDefaultHost();
			int port = Proxy.getDefaultPort();
			// A null host, or a port of zero or below such as -1, means no proxy is configured,
			// and no route is set.
			if (host != null && port > 0) {
				client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, new HttpHost(host, port));
			}
		}
	}
}
