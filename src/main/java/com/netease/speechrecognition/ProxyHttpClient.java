/*
 * Picks the proxy once, when the client is built: off Wi-Fi and with a non-empty http.proxyHost
 * system property, requests go through that host at http.proxyPort, or port 80 when that property
 * is unset.
 */
package com.netease.speechrecognition;

import org.apache.http.HttpHost;
import org.apache.http.conn.params.ConnRouteParams;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * HTTP client of a recognition session; off Wi-Fi it goes through the system's HTTP proxy when one is set.
 */
class ProxyHttpClient extends DefaultHttpClient {
    ProxyHttpClient(NetworkUtils networkUtils) {
        String proxyHost = System.getProperty("http.proxyHost");
        if (!networkUtils.isWifiConnected() && proxyHost != null && proxyHost.length() > 0) {
            ConnRouteParams.setDefaultProxy(getParams(), new HttpHost(proxyHost, Integer.getInteger("http.proxyPort", 80)));
        }
    }
}
