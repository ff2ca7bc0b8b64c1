/*
 * Shows a web page in an embedded WebView, taking the URL and the action-bar title from the "url"
 * and "title" extras. The settings are applied before loading. A plain WebViewClient keeps link
 * navigation inside this view instead of handing it to a browser. onDestroy destroys the WebView
 * before the base class is torn down.
 */
package com.youdao.hanyu.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.youdao.hanyu.R;

public class DictWebActivity extends DictBaseActivity {
	private WebView webView;
	private TextView actionbarTitle;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web);
		Intent i = getIntent();

        actionBarView = getLayoutInflater().inflate(
				R.layout.actionbar_back_view, null);
        backLayout = (LinearLayout) actionBarView.findViewById(R.id.back_layout);
        actionbarTitle = (TextView) actionBarView.findViewById(R.id.title);
		actionbarTitle.setText(i.getStringExtra("title"));
		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		actionBar.setCustomView(actionBarView);

		webView = (WebView) findViewById(R.id.webview);
		WebSettings webSettings = webView.getSettings();
		// getSettings is guarded against null, so loading still proceeds without the custom
		// settings.
		if (webSettings != null) {
			// 放弃保存密码
			webSettings.setSavePassword(false);
			// 放弃保存表单数据
			webSettings.setSaveFormData(false);
			// 支持JavaScirpt
			webSettings.setJavaScriptEnabled(true);
			webSettings.setSupportZoom(true);
		}
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(i.getStringExtra("url"));
	}

	@Override
	protected void onDestroy() {
		if (webView != null) {
			// Releases the WebView's resources while the activity is still valid, before
			// super.onDestroy.
			webView.destroy();
		}
		super.onDestroy();
	}

}
