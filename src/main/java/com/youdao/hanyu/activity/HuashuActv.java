/*
 * Hosts the stroke-count query screen and waits for its data when needed. onCreate sets up the
 * action bar and creates the static handler. If DataUtil.huashuFinish is false, it shows a
 * progress dialog and waits for a message on handler; otherwise it posts that message itself.
 * Handling the message dismisses any dialog and sets the QueryHuashuFragment view as the content.
 */
package com.youdao.hanyu.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.youdao.hanyu.R;
import com.youdao.hanyu.layout.fragment.QueryHuashuFragment;
import com.youdao.hanyu.util.DataUtil;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class HuashuActv extends ActionBarActv {

	/**
	 * 返回按钮
	 */
	@ViewInject(id = R.id.actionbar_back)
	public View btnBack;

	public static final String PAGE_NAME = "Bihuashu1st";

	private ProgressDialog progressDialog = null;

	/**
	 * Public and static so a message can be sent from outside this activity; it is null before
	 * onCreate and after onDestroy.
	 */
	public static Handler handler = null;

	@ViewInject(id = R.id.actionbar_title)
	private TextView title;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setPageName(PAGE_NAME);

		actionBarView = getLayoutInflater().inflate(R.layout.actionbar, null);
		actionBar.setCustomView(actionBarView);
		FinalActivity.initInjectedView(this, actionBarView);
		btnBack.setOnClickListener(backClick);
		title.setText(getString(R.string.query_huashu));

		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}

				QueryHuashuFragment qhf = new QueryHuashuFragment(HuashuActv.this);
				HuashuActv.this.setContentView(qhf.getView());
			}
		};

		if (!DataUtil.huashuFinish) {
			// The dialog is indeterminate and cannot be cancelled, so it stays until the handler
			// message arrives.
			progressDialog = ProgressDialog.show(this,
					getString(R.string.loading, getString(R.string.query_huashu)),
					getString(R.string.wait_please), true, false);
		} else {
			// The message goes through the queue instead of a direct handleMessage call, so the
			// content is built after onCreate returns.
			handler.sendMessage(handler.obtainMessage());
		}

	}

	private View.OnClickListener backClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Back goes to MainActv by starting it before this page finishes.
			startActivity(new Intent(HuashuActv.this, MainActv.class));
			HuashuActv.this.finish();
		}
	};

	@Override
	protected void onDestroy() {
		handler = null;
		super.onDestroy();
	}
}
