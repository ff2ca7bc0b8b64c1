/*
 * Sends a GET built from a base URL and alternating name/value arguments on a background thread.
 * On the UI thread it then posts REQUEST_SUCCESS with the body as obj to the optional Handler, or
 * the recorded failure code with no obj. Knew collects endpoint and search-type constants.
 */
package com.youdao.hanyu.util;

import android.os.AsyncTask;
import android.os.Handler;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.conn.ConnectTimeoutException;
import cz.msebera.android.httpclient.conn.params.ConnManagerParams;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.params.HttpConnectionParams;
import cz.msebera.android.httpclient.params.HttpParams;

import java.net.SocketTimeoutException;
import com.youdao.hanyu.com.youdao.hanyu.utils.StringUtils;

public class QueryOnlineTask extends AsyncTask<String, Void, String> {

	private Handler handler = null;

	/**
	 * Starts as NETWORK_FAIL, so any failure path reports a failure code even if it never sets
	 * one.
	 */
	private int failCode = NETWORK_FAIL;
	
	public static final int NETWORK_FAIL = 1;
	public static final int REQUEST_SUCCESS = 2;
	public static final int NETWORK_TIMEOUT = 3;

	public static final String URL_DETAIL = "http://dict.youdao.com/hanyu/";  // 详细解释访问地址
	
	public static final String URL_SURVEY = "http://dict.youdao.com/hanyu/download/";
	
	public static final String URL_BAIKE_DETAIL = "http://dict.youdao.com/hanyu/baike";  // 百科条目详细解释访问地址
	
	
	
	public QueryOnlineTask(Handler handler) {
		this.handler = handler;
	}

	@Override
	protected String doInBackground(String... urlAndParams) {
		String re = null;

		HttpClient httpClient = new DefaultHttpClient();
		HttpParams httpParameters = httpClient.getParams();
		// Set the timeout in milliseconds until a connection is established.
		// The default value is zero, that means the timeout is not used.
		ConnManagerParams.setTimeout(httpParameters, 1000);
		int timeoutConnection = 3000;
		HttpConnectionParams.setConnectionTimeout(httpParameters,
				timeoutConnection);
		// Set the default socket timeout (SO_TIMEOUT)
		// in milliseconds which is the timeout for waiting for data.
		int timeoutSocket = 5000;
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

		// 请求
		// 创建HttpGet连接对象
		StringBuffer sb = new StringBuffer();
		sb.append(urlAndParams[0] + "?");
		// An even argument count makes urlAndParams[i + 1] throw ArrayIndexOutOfBoundsException.
		for (int i = 1; i < urlAndParams.length; i += 2) {
			if (i == 1) {
				sb.append(urlAndParams[i] + "=" + urlAndParams[i + 1]);
			} else {
				sb.append("&" + urlAndParams[i] + "=" + urlAndParams[i + 1]);
			}
		}
		// Built outside the try, so a malformed URI throws instead of setting failCode.
		HttpGet httpPost = new HttpGet(sb.toString());

		try {

			// 获得HttpResponse对象
			HttpResponse httpResponse = httpClient.execute(httpPost);

			// 判断是否请求成功
			if (httpResponse != null
					&& httpResponse.getStatusLine().getStatusCode() == 200) {
				// 获得响应信息
				HttpEntity entity = httpResponse.getEntity();

				re = StringUtils.convertStreamToString(entity.getContent());
			} else {
				failCode = NETWORK_FAIL;
			}

		} catch (Exception e) {
			e.printStackTrace();
			
			re = null;
			
			// Connect and read timeouts become NETWORK_TIMEOUT; any other exception becomes
			// NETWORK_FAIL.
			if (e instanceof SocketTimeoutException
					|| e instanceof ConnectTimeoutException) {
				failCode = NETWORK_TIMEOUT;
			}else{
				failCode = NETWORK_FAIL;
			}
		} finally {
			if (httpClient != null) {
				// Shutting down the connection manager releases the connections this one-off
				// client opened.
				httpClient.getConnectionManager().shutdown();
			}
		}
		return re;
	}

	@Override
	public void onPostExecute(String re) {
		super.onPostExecute(re);

		// A non-null body, even an empty one, counts as success.
		if (re != null) {
			sendMessage(REQUEST_SUCCESS, re);
		}else{
			sendMessage(failCode);
		}
	}

	/**
	 * Does nothing when no Handler was given; the same holds for the overload below.
	 */
	private void sendMessage(int what) {
		if (handler != null) {
			handler.sendMessage(handler.obtainMessage(what));
		}
	}

	private void sendMessage(int what, Object obj) {
		if (handler != null) {
			handler.sendMessage(handler.obtainMessage(what, obj));
		}
	}
	
	public static class Knew{
		public static final String UrlSearch ="http://dict.youdao.com/k12yuwen/searchOnline.v";
		public static final String UrlSuggest ="http://dict.youdao.com/k12yuwen/suggest.v";
		public static final String ClassicalSearchTypes = "classical";
		public static final String ClassicalSuggestTypes = "classical";
		/**
		 * Type lists are comma-separated names in one string, e.g. three types for single words
		 * and four for multi-word entries.
		 */
		public static final String WordSearchTypes = "ancientWord,wordBasic,wordNet";
		public static final String WordsSearchTypes = "ancientWords,wordsBasic,wordsNet,idiom";
	}
}
