/*
 * Posts URL-encoded form fields to the URL given as the first argument, where the remaining
 * arguments alternate name and value. Hands the body text to the subclass's callBack on the UI
 * thread. If a Handler is given, it receives message 1 for a non-200 reply or a general failure, 3
 * for a timeout, and 2 after callBack when a body arrived.
 */
package com.youdao.hanyu.util;

import android.os.AsyncTask;
import android.os.Handler;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.entity.UrlEncodedFormEntity;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.conn.ConnectTimeoutException;
import cz.msebera.android.httpclient.conn.params.ConnManagerParams;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.message.BasicNameValuePair;
import cz.msebera.android.httpclient.params.HttpConnectionParams;
import cz.msebera.android.httpclient.params.HttpParams;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import com.youdao.hanyu.com.youdao.hanyu.utils.StringUtils;

public abstract class PostTaskUtil extends AsyncTask<String, Void, String> {

    private Handler handler = null;

    public PostTaskUtil(Handler handler) {

        this.handler = handler;

    }

    @Override

    protected String doInBackground(String... urlAndParams) {

        String re = null;

        String url = new String(urlAndParams[0]);

        HttpClient httpClient = new DefaultHttpClient();

        HttpParams httpParameters = httpClient.getParams();

        // All in milliseconds: 1 s to obtain a connection from the manager, 3 s to connect, 5 s of
        // silence while reading.
        ConnManagerParams.setTimeout(httpParameters, 1000);

        HttpConnectionParams.setConnectionTimeout(httpParameters, 3000);

        HttpConnectionParams.setSoTimeout(httpParameters, 5000);

        HttpPost httpPost = new HttpPost(url);

        List<NameValuePair> params = new ArrayList<NameValuePair>();

        // Needs an odd argument count: (url, "q", "x") gives one pair q=x, while an even count
        // makes urlAndParams[i + 1] throw on the background thread.
        for (int i = 1; i < urlAndParams.length; i += 2) {

            params.add(new BasicNameValuePair(urlAndParams[i],

                    urlAndParams[i + 1]));

        }

        try {

            httpPost.setEntity(new UrlEncodedFormEntity(params,

                    "UTF-8"));

            HttpResponse httpResponse = httpClient.execute(httpPost);

            if (httpResponse != null

                    && httpResponse.getStatusLine().getStatusCode() == 200) {

                HttpEntity entity = httpResponse.getEntity();

                re = StringUtils.convertStreamToString(entity.getContent());

            } else {

                // Sent from the background thread, so the failure message can reach the handler
                // before onPostExecute runs.
                sendMessage(1);

            }

        } catch (Exception e) {

            e.printStackTrace();

            re = null;

            // Connect and read timeouts map to 3; any other exception, including encoding or I/O
            // errors, maps to 1.
            if (e instanceof SocketTimeoutException

                    || e instanceof ConnectTimeoutException) {

                sendMessage(3);

            } else {

                sendMessage(1);

            }

        }

        return re;

    }

    /**
     * Does nothing when no Handler was given.
     */
    private void sendMessage(int what) {

        if (handler != null) {

            handler.sendMessage(handler.obtainMessage(what));

        }

    }

    @Override

    public void onPostExecute(String re) {

        super.onPostExecute(re);

        // Runs on every outcome, so subclasses get null after a failure whose message was already
        // sent.
        callBack(re);

        if (re != null) {

            sendMessage(2);

        }

    }

    public abstract void callBack(String re);
}
