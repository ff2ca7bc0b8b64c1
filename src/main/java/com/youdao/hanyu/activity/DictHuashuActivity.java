/*
 * Stroke-count screen that waits for the stroke index data before showing its content. When the
 * static handler receives a message, it dismisses the progress dialog and sets the content to a
 * QueryHuashuFragment view. If the data is not ready at creation, a non-cancelable spinner is
 * shown, and the content appears only once the handler is messaged. The back control returns to
 * the input screen if it is on, otherwise to the main screen.
 */
package com.youdao.hanyu.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.youdao.hanyu.R;
import com.youdao.hanyu.util.DataUtil;
import com.youdao.hanyu.layout.fragment.QueryHuashuFragment;

public class DictHuashuActivity extends DictBaseActivity {
	private ProgressDialog progressDialog = null;
	/**
	 * Static so that other code can signal this screen. It is set in onCreate and cleared in
	 * onDestroy, so any sender must check it for null.
	 */
	public static Handler handler = null;
	public static final String PAGE_NAME = "Bihuashu1st";
	private TextView actionbarTitle;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {  
		super.onCreate(savedInstanceState);
		setPageName(PAGE_NAME);

		actionBarView = getLayoutInflater().inflate(R.layout.actionbar_back_view, null);
		backLayout = (LinearLayout)actionBarView.findViewById(R.id.back_layout);
		actionbarTitle = (TextView)actionBarView.findViewById(R.id.title);
		actionbarTitle.setText(getString(R.string.query_huashu));
		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The flag is a boxed Boolean, so the null check avoids an unboxing
				// NullPointerException.
				if (DictInputActivity.on != null && DictInputActivity.on) {
					startActivity(new Intent(DictHuashuActivity.this, DictInputActivity.class));
				} else {
					startActivity(new Intent(DictHuashuActivity.this, DictMainActivity.class));
				}
				finish();
			}
		});
		actionBar.setCustomView(actionBarView);

		// Created on the main thread, so handleMessage runs on the UI thread where setContentView
		// is allowed.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				QueryHuashuFragment list = new QueryHuashuFragment(DictHuashuActivity.this);
				setContentView(list.getView());
			}
		};
		
		if (!DataUtil.huashuFinish) {
			// The dialog is indeterminate (true) and cannot be cancelled (false), so the user
			// waits until the handler dismisses it.
			progressDialog = ProgressDialog.show(this, 
					getString(R.string.loading, getString(R.string.query_huashu)), 
					getString(R.string.wait_please), true, false);
		} else {
			// The data is already loaded, so the same handler path builds the content straight
			// away.
			handler.sendMessage(handler.obtainMessage());
		}
	}
	
	@Override
	protected void onDestroy() {
		// Clearing the field stops static code from messaging, or holding on to, a destroyed
		// activity.
		handler = null;
		super.onDestroy();
	}
}
