/*
 * Sends user feedback as a form post to a fixed endpoint using AsyncHttpClient. The contact field
 * is prefilled from Prop.feedbackQQ and saved again on each submit attempt. The intent extras
 * "from" and "q", when present, are appended to the feedback text, and "from" is also sent as its
 * own parameter. On success the screen thanks the user and closes; on failure it shows a toast and
 * stays open.
 */
package com.youdao.hanyu.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.youdao.hanyu.App;
import com.youdao.hanyu.Prop;
import com.youdao.hanyu.R;
import com.youdao.hanyu.com.youdao.hanyu.env.Env;
import com.youdao.hanyu.statistics.Stats;
import com.youdao.hanyu.com.youdao.hanyu.utils.KeyboardUtils;
import com.youdao.hanyu.com.youdao.hanyu.utils.StringUtils;

import cz.msebera.android.httpclient.Header;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

@SuppressLint({"HandlerLeak", "InflateParams"})
public class IdeaFeedBack extends ActionBarActv {

    private EditText qqEdit;
    private EditText contentEdit;
    private Button publishButton;
    // Both come from intent extras and may be null; null values are left out of the feedback text.
    private String mFromPage;
    private String mQuery;
    private static final String PAGE_NAME = "FeedbackPage";
    private static final String FEEDBACK_URL = "https://feedback.example/feedback/open/feedback/add";

    @ViewInject(id = R.id.actionbar_title)
    private TextView title;

    @ViewInject(id = R.id.actionbar_back)
    public View btnBack;

    // Hides the keyboard before closing.
    private View.OnClickListener backClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            KeyboardUtils.hideSoftKeyboard(IdeaFeedBack.this, contentEdit);
            finish();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPageName(PAGE_NAME);
        setContentView(R.layout.ideas_feedback);

        mFromPage = getIntent().getStringExtra("from");
        mQuery = getIntent().getStringExtra("q");
        // The custom action bar is inflated with no parent, and injection runs against that view
        // so title and btnBack resolve from it rather than the content layout.
        actionBarView = getLayoutInflater().inflate(R.layout.actionbar, null);
        actionBar.setCustomView(actionBarView);
        FinalActivity.initInjectedView(this, actionBarView);

        btnBack.setOnClickListener(backClick);
        title.setText(getString(R.string.feedback));
        qqEdit = (EditText) findViewById(R.id.edit_text_qq);
        contentEdit = (EditText) findViewById(R.id.edit_text_content);
        publishButton = (Button) findViewById(R.id.button_publish);

        qqEdit.setText(Prop.feedbackQQ.getStr());

        publishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String qq = qqEdit.getText().toString().trim();

                if (StringUtils.isEmpty(qq) && qq.contains(" ")) {
                    Toast.makeText(IdeaFeedBack.this, getString(R.string.email_unformed),
                            Toast.LENGTH_LONG).show();
                    return;
                } else {
                    // The contact is saved before the content check, so it is kept even when
                    // sending stops because the text is empty.
                    Prop.feedbackQQ.setStr(qq);
                }

                String content = contentEdit.getText().toString().trim();

                if (StringUtils.isEmpty(content)) {
                    Toast.makeText(IdeaFeedBack.this, getString(R.string.feedback_empty),
                            Toast.LENGTH_LONG).show();
                    return;
                }

                // Example: content "abc" with from "search" and no q becomes "abc
                // Pagefrom=search".
                StringBuilder sb = new StringBuilder();
                sb.append(content);

                if (mFromPage != null) {
                    sb.append("  Pagefrom=" + mFromPage);
                }

                if (mQuery != null) {
                    sb.append("  Query=" + mQuery);
                }

                content = sb.toString();

                try {
                    // A new client is made per tap and post returns at once, so repeated taps send
                    // separate requests and the outcome arrives later in the handler.
                    AsyncHttpClient client = new AsyncHttpClient();
                    String url = FEEDBACK_URL;
                    RequestParams params = new RequestParams();
                    params.put("platform", "CNDictAndroid");
                    params.put("ver", App.getApp().getApplicationVersion());
                    params.put("reporter", "user");
                    params.put("email", qq);
                    params.put("comments", content);
                    params.put("prodtype", "cndict.client");
                    params.put("isSubmited", "true");
                    // Env.agent().getCommonInfo() is concatenated directly onto the fixed refer
                    // string.
                    params.put("refer", "http://feedback.example/feedback/open/feedback/add?backurl=manual&prodtype=cndict.client" + Env.agent().getCommonInfo());
                    params.put("imei", Env.agent().imei());
                    params.put("mid", Env.agent().mid());
                    params.put("pagefrom",getIntent().getStringExtra("from"));
                    client.post(url, params, new AsyncHttpResponseHandler() {

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                            Toast.makeText(IdeaFeedBack.this, getString(R.string.network_fail_feedback), Toast.LENGTH_LONG).show();
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                            Toast.makeText(IdeaFeedBack.this, getString(R.string.thanks_for_feedback), Toast.LENGTH_LONG).show();
                            KeyboardUtils.hideSoftKeyboard(IdeaFeedBack.this, contentEdit);

                            // Skips finish if the activity is already closing, for example after
                            // the user pressed back before the reply came.
                            if (!IdeaFeedBack.this.isFinishing()) {
                                finish();
                            }
                        }
                    });
                } catch (Exception e) {
                    Toast.makeText(IdeaFeedBack.this, getString(R.string.network_fail_feedback), Toast.LENGTH_LONG).show();
                }

                // Runs right after the request is queued, before any reply, so it counts every tap
                // that gets past the empty-text check, successful or not.
                Stats.doEventStatistics(PAGE_NAME, "button submit_click");
            }
        });
    }
}
