/*
 * Shows an encyclopedia entry for the word passed in the launching Intent. If the Intent carries a
 * ready "definition" it is rendered straight into the web view; otherwise query builds a request
 * URL from the dict id and fetches it with a shared static HTTP client, and showWebView parses the
 * JSON reply and hands each object-valued key to the web view. A status area shows loading or
 * failure; tapping it while it shows the network-failure text repeats the query, and a negative
 * reply turns it into a linked hint that can open the feedback page. Every live instance sits in a
 * static list so the back button closes them all at once, and onDestroy removes the instance and
 * cancels its requests.
 */
package com.youdao.hanyu.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.youdao.hanyu.R;
import com.youdao.hanyu.view.DictMultiWebView;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 百科页模块
 */
@SuppressLint({"HandlerLeak", "InflateParams"})
public class DetailBaikeActv extends ActionBarActv {
    public static final String PageName = "BaikeDetailPage";

    public static final String IntentWord = "word";
    // Picks the URL form in query; a value matching neither constant below leaves the URL unset.
    public static final String IntentDictId = "dictId"; // baike_detail or baike_relative
    public static final String IntentDictIdBaikeDetail = "baike_detail";
    public static final String IntentDictIdBaikeRelative = "baike_relative";
    // Default used when the Intent has no dict id extra.
    private String dictId = IntentDictIdBaikeDetail;
    private String word;
    // Stays null unless the Intent has a "definition" extra; when set, onCreate renders it and
    // sends no request.
    private String definition = null;
    private TextView title;
    public View btnBack;
    // Shared by all instances: created lazily in onCreate, each instance adds itself there and
    // removes itself in onDestroy.
    private static ArrayList<ActionBarActv> activityList = null;
    // One client for every instance, built on the first onCreate and reused afterwards; onDestroy
    // cancels this instance's requests through it.
    private static AsyncHttpClient client = null;

    private LinearLayout statusLayout;
    private ImageView statusImage;
    private TextView statusHint;

    private DictMultiWebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPageName(PageName);
        setContentView(R.layout.detail_baike);

        if (DetailBaikeActv.activityList == null) {
            DetailBaikeActv.activityList = new ArrayList<ActionBarActv>();
        }
        DetailBaikeActv.activityList.add(this);

        word = getIntent().getStringExtra(IntentWord);
        if (getIntent().hasExtra(IntentDictId)) {
            dictId = getIntent().getStringExtra(IntentDictId);
        }

        if (getIntent().hasExtra("definition")) {
            definition = getIntent().getStringExtra("definition");
        }

        // Custom actionbar view
        actionBarView = getLayoutInflater().inflate(R.layout.actionbar, null);
        actionBar.setCustomView(actionBarView);

        title = (TextView) actionBarView.findViewById(R.id.actionbar_title);
        btnBack = actionBarView.findViewById(R.id.actionbar_back);
        title.setText("百科：" + word);

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes every listed instance not already finishing, so back closes the whole
                // chain of encyclopedia pages. finish() only schedules destruction, so onDestroy
                // does not shrink the list while this loop walks it.
                for (int i = 0; i < activityList.size(); i++) {
                    if (!activityList.get(i).isFinishing()) {
                        activityList.get(i).finish();
                    }
                }
            }
        });

        if (client == null) {
            client = new AsyncHttpClient();
        }

        statusLayout = (LinearLayout) findViewById(R.id.status_layout);
        statusImage = (ImageView) findViewById(R.id.status_image);
        statusHint = (TextView) findViewById(R.id.status_hint);

        statusLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String hint = statusHint.getText().toString();
                // Retries only while the hint reads the network-failure text; during loading or
                // after sorryLack a tap does nothing.
                if (hint.equals(DetailBaikeActv.this.getString(R.string.network_fail))) {
                    statusImage.setImageResource(R.drawable.loading_cloud);
                    statusHint.setText(DetailBaikeActv.this.getString(R.string.in_loading));

                    try {
                        // The word is form-encoded as UTF-8 for the query string, e.g. "a b"
                        // becomes "a+b"; if the charset is rejected the raw word is sent instead.
                        query(dictId, URLEncoder.encode(word, "utf-8"));
                    } catch (UnsupportedEncodingException e) {
                        query(dictId, word);
                        e.printStackTrace();
                    }
                }
            }
        });

        // 优先用传递过来的definition渲染, 有definition时不管dict_id是什么, 传递过来什么用什么展示
        if (definition != null) {
            webView = ((DictMultiWebView) findViewById(R.id.baike_web));
            // The listener is set before loading so the status layout is hidden once the page
            // completes; the same setup steps are repeated in showWebView.
            webView.setOnLoadingCompletedListener(new DictMultiWebView.OnLoadingCompletedListener() {
                @Override
                public void onCompleted() {
                    statusLayout.setVisibility(View.GONE);
                }
            });
            webView.initDefaultSetting();
            webView.loadHTML(1);
            webView.setData(dictId, definition, true);
        } else {
            try {
                query(dictId, URLEncoder.encode(word, "utf-8"));
            } catch (UnsupportedEncodingException e) {
                query(dictId, word);
                e.printStackTrace();
            }
        }
    }

    @SuppressWarnings("deprecation")
    private void query(String dictId, String encodedWord) {
        Log.d("lz_baikedetail", "dictId: " + dictId);
        String url = null;
        // The relative form uses the same address with "&wikisearch=true" appended, e.g. an
        // encoded word "a+b" ends the URL with "q=a+b&wikisearch=true".
        if (IntentDictIdBaikeDetail.equals(dictId)) {
            url = "https://dict.youdao.com/hanyu/baike?q=" + encodedWord;
        } else if (IntentDictIdBaikeRelative.equals(dictId)) {
            url = "https://dict.youdao.com/hanyu/baike?q=" + encodedWord + "&wikisearch=true";
        }

        try {
            // Set on the shared client on every call, so the 3000 ms timeout applies to all
            // instances.
            client.setTimeout(3000);
            client.get(url, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    // A null body is treated like a failure; a non-null one is decoded with the
                    // platform default charset.
                    if (responseBody != null) {
                        showWebView(new String(responseBody));
                    } else {
                        statusImage.setImageResource(R.drawable.dict_web_disable);
                        statusHint.setText(getString(R.string.network_fail));
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    statusImage.setImageResource(R.drawable.dict_web_disable);
                    statusHint.setText(getString(R.string.network_fail));
                }
            });
        } catch (Exception e) {
            // A synchronous exception from starting the request shows the same failure state, so a
            // tap can retry.
            statusImage.setImageResource(R.drawable.dict_web_disable);
            statusHint.setText(getString(R.string.network_fail));
        }
    }

    private void showWebView(String response) {
        Log.d("lz_baike_detail_data", response);

        try {
            JSONObject baikeDetailJSON = new JSONObject(response);

            // The reply must have a boolean "rcode" that is true; a missing or non-boolean rcode
            // throws and ends up in the catch below. The constructor throws rather than returning
            // null, so the null check always passes.
            if (baikeDetailJSON != null && baikeDetailJSON.getBoolean("rcode")) {
                Iterator<String> it = baikeDetailJSON.keys();
                while (it.hasNext()) {
                    String dictId = it.next();
                    // Only object values are rendered; "rcode" and other non-object keys give null
                    // and are skipped. All rendered keys go to the same baike_web view, in key
                    // iteration order.
                    JSONObject merged = baikeDetailJSON.optJSONObject(dictId);

                    if (merged != null) {
                        // init webviews
                        DictMultiWebView webView = ((DictMultiWebView) findViewById(R.id.baike_web));

                        webView.setOnLoadingCompletedListener(new DictMultiWebView.OnLoadingCompletedListener() {
                            @Override
                            public void onCompleted() {
                                statusLayout.setVisibility(View.GONE);
                            }
                        });
                        webView.initDefaultSetting();
                        webView.loadHTML(1);
                        webView.setData(dictId, merged.toString(), true);
                    }
                }
            } else {
                sorryLack(R.string.sorry_lack_baikedetail);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void sorryLack(int hintResId) {
        // The hint resource is formatted with the word and parsed as HTML, so its anchors become
        // URLSpans.
        statusHint.setText(Html.fromHtml(getString(hintResId, word)));
        statusHint.setMovementMethod(LinkMovementMethod.getInstance());
        CharSequence cs = statusHint.getText();
        if (cs instanceof Spannable) {
            int end = cs.length();
            Spannable sp = (Spannable) statusHint.getText();
            URLSpan[] urlSpans = sp.getSpans(0, end, URLSpan.class);
            // Copies the text, drops all its spans, then puts a MyURLSpan over each original
            // URLSpan range, so links take the feedback colour and call MyURLSpan.onClick instead
            // of the default link handling.
            SpannableStringBuilder style = new SpannableStringBuilder(cs);
            style.clearSpans();
            for (URLSpan urlSpan : urlSpans) {
                MyURLSpan myURLSpan = new MyURLSpan(urlSpan.getURL());
                style.setSpan(myURLSpan, sp.getSpanStart(urlSpan), sp.getSpanEnd(urlSpan), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            statusHint.setText(style);
        }
        // Hides the image so the linked hint is the only status content.
        statusImage.setVisibility(View.GONE);
    }

    // Link span drawn in the feedback colour without underline; only the "yijianfankui" target
    // reacts to a click, any other URL does nothing.
    private class MyURLSpan extends ClickableSpan {

        private String mUrl;

        MyURLSpan(String url) {
            mUrl = url;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(getResources().getColor(R.color.feedback_link));
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(View widget) {
            if (mUrl.equals("yijianfankui")) {
                Intent ideaFeedBackIntent = new Intent(DetailBaikeActv.this, IdeaFeedBack.class);
                ideaFeedBackIntent.putExtra("from", PageName);
                // Sends the action bar title text, the "百科：" prefix plus the word, not the bare
                // word.
                ideaFeedBackIntent.putExtra("q", title.getText());
                startActivity(ideaFeedBackIntent);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Removes this instance from the shared list so the back button no longer finishes it,
        // then cancels its pending requests on the shared client.
        activityList.remove(this);
        client.cancelRequests(this, true);
        super.onDestroy();
    }

}
