/*
 * Looks up one id in the offline database on a background thread and posts the content to the
 * given Handler as message what 4. Any Throwable is logged and yields null, so the handler gets
 * null obj both for a missing row and for a failure.
 */
package com.youdao.hanyu.util;

import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.youdao.hanyu.DictApplication;

public class QueryLocalTask extends AsyncTask<String, Void, String> {

	private Handler handler;

	/**
	 * constructor
	 * @param handler receives the query result
	 */
	public QueryLocalTask(Handler handler) {
		this.handler = handler;
	}

	@Override
	protected String doInBackground(String... arg) {
		String ret = null;
		try {
			// Only the first argument is used as the id.
			ret = DatabaseUtil.getOfflineData(DictApplication.getInstance(), arg[0]);
		} catch (Throwable e) {
			Log.d("lz_local_query_error", e.toString());
		}
		return ret;
	}

	@Override
	public void onPostExecute(String result) {
		super.onPostExecute(result);
		// Runs on the UI thread after doInBackground.
		sendMessage(4, result);
	}

	private void sendMessage(int what, Object obj) {
		// With a null handler the result is dropped.
		if (handler != null)
			handler.sendMessage(handler.obtainMessage(what, obj));
	}

}
