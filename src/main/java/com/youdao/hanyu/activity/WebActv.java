/*
 * Opens a URL in an embedded WebView under a custom action bar whose title comes from the
 * launching intent. Callers pass the URL and title as extras under the IntentUrl and IntentTitle
 * keys. View fields are filled by afinal's annotation injection, and the WebView is destroyed
 * along with the activity.
 */
package com.youdao.hanyu.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.youdao.hanyu.R;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class WebActv extends ActionBarActv {
    public static final String PageName = "web";

    public static final String IntentUrl = "url";
    public static final String IntentTitle = "title";

    @ViewInject(id = R.id.actionbar_back)
    public View btnBack;
    @ViewInject(id = R.id.actionbar_title)
    private TextView title;
    @ViewInject(id = R.id.webview)
    private WebView webView;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.web);
        // Injection runs twice: first for the content layout (webView), then below for the
        // inflated action bar (back button and title), which is not part of the content view. Each
        // field stays null until its call has run.
        FinalActivity.initInjectedView(this);

        Intent intent = getIntent();

        actionBarView = getLayoutInflater().inflate(R.layout.actionbar, null);
        actionBar.setCustomView(actionBarView);
        FinalActivity.initInjectedView(this, actionBarView);

        title.setText(intent.getStringExtra(IntentTitle));
        btnBack.setOnClickListener(backClick);

        WebSettings settings = webView.getSettings();
        if (settings != null) {
            // 此方法已弃用
            settings.setSavePassword(false);
            settings.setSaveFormData(false);

            settings.setJavaScriptEnabled(true);

            settings.setSupportZoom(true);
        }
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // an external browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(intent.getStringExtra(IntentUrl));
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            webView.destroy();
        }

        super.onDestroy();
    }
}
