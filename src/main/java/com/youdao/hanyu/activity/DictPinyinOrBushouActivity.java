/*
 * Shows the pinyin index (mode 1) or the radical index (mode 2), built by
 * QueryPinyinOrBushouFragment only after the matching DataUtil data has loaded. onCreate reads the
 * mode, sets the title and the statistics page name, then either posts to the static handler at
 * once or shows a blocking progress dialog and waits for a message whose what equals the mode.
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
import com.youdao.hanyu.layout.fragment.QueryPinyinOrBushouFragment;

public class DictPinyinOrBushouActivity extends DictBaseActivity {

	private TextView actionbarTitle;
	private int mode;

	public static Handler handler = null;
	private ProgressDialog progressDialog = null;

	public static String PAGE_NAME;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Mode defaults to 1. Any other value than 1 takes the radical branch when loading, but
		// sets neither the title nor PAGE_NAME; PAGE_NAME is static and keeps its last value.
		mode = getIntent().getIntExtra("mode", 1);

		actionBarView = getLayoutInflater().inflate(
				R.layout.actionbar_back_view, null);
		backLayout = (LinearLayout) actionBarView
				.findViewById(R.id.back_layout);
		actionbarTitle = (TextView) actionBarView.findViewById(R.id.title);

		if (mode == 1) {
			actionbarTitle.setText(getString(R.string.query_pinyin));
			PAGE_NAME = "Pinyin1st";
		} else if (mode == 2) {
			actionbarTitle.setText(getString(R.string.query_bushou));
			PAGE_NAME = "Bushou1st";
		}

		setPageName(PAGE_NAME);
		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back returns to the input screen while it is alive, otherwise to the main
				// screen; this activity finishes either way.
				if (DictInputActivity.on != null && DictInputActivity.on) {
					startActivity(new Intent(DictPinyinOrBushouActivity.this,
							DictInputActivity.class));
				} else {
					startActivity(new Intent(DictPinyinOrBushouActivity.this,
							DictMainActivity.class));
				}
				finish();
			}
		});

		actionBar.setCustomView(actionBarView);

		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// A message for the other mode is ignored, so it cannot replace this index's
				// content.
				if (mode == msg.what) {
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					QueryPinyinOrBushouFragment queryPinyinOrBushouFragment = new QueryPinyinOrBushouFragment(
							DictPinyinOrBushouActivity.this, mode);
					setContentView(queryPinyinOrBushouFragment.getView());
				}
			}
		};

		if (mode == 1) {
			if (!DataUtil.pinyinFinish) {
				// The dialog is indeterminate and not cancelable, so it stays until the handler
				// dismisses it.
				progressDialog = ProgressDialog.show(
						DictPinyinOrBushouActivity.this,
						getString(R.string.loading,
								getString(R.string.query_pinyin)),
						getString(R.string.wait_please), true, false);
			} else {
				handler.sendMessage(handler.obtainMessage(mode));
			}
		} else {
			if (!DataUtil.bushouFinish) {
				progressDialog = ProgressDialog.show(
						DictPinyinOrBushouActivity.this,
						getString(R.string.loading,
								getString(R.string.query_bushou)),
						getString(R.string.wait_please), true, false);
			} else {
				handler.sendMessage(handler.obtainMessage(mode));
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Clears the static field so it no longer refers to this destroyed activity's handler.
		handler = null;
		super.onDestroy();
	}

}
