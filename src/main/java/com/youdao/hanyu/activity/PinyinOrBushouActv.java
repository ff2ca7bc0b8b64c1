/*
 * Hosts either the pinyin or the radical query screen, chosen by the "mode" extra, and waits for
 * its data when needed. onCreate sets the title and PAGE_NAME for the mode and creates the static
 * handler. While the mode's DataUtil flag is false it shows a progress dialog; otherwise it posts
 * a message carrying the mode at once. The handler builds QueryPinyinOrBushouFragment for the mode
 * and sets its view as the content.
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
import com.youdao.hanyu.layout.fragment.QueryPinyinOrBushouFragment;
import com.youdao.hanyu.util.DataUtil;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class PinyinOrBushouActv extends ActionBarActv {

	@ViewInject(id = R.id.actionbar_title)
	private TextView title;
	
	/**
	 * 返回按钮
	 */
	@ViewInject(id = R.id.actionbar_back)
	public View btnBack;

	// 1 = pinyin, 2 = bushou
	private int mode;

	/**
	 * Static and rewritten on each onCreate, so it holds the value for the mode of the most
	 * recently created instance.
	 */
	public static String PAGE_NAME;

	private ProgressDialog progressDialog = null;

	public static Handler handler = null;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Defaults to 1 when the intent carries no mode.
		mode = getIntent().getIntExtra("mode", 1);

		actionBarView = getLayoutInflater().inflate(R.layout.actionbar, null);
		actionBar.setCustomView(actionBarView);
		FinalActivity.initInjectedView(this, actionBarView);

		if (mode == 1) {
			title.setText(getString(R.string.query_pinyin));
			PAGE_NAME = "Pinyin1st";

		} else if (mode == 2) {
			title.setText(getString(R.string.query_bushou));
			PAGE_NAME = "Bushou1st";
		}

		setPageName(PAGE_NAME);
		btnBack.setOnClickListener(backClick);

		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// A message whose what differs from this mode is ignored, so readiness for the
				// other mode cannot build this screen; for mode 2, only obtainMessage(2) gets
				// through.
				if(mode != msg.what) return;

				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}

				QueryPinyinOrBushouFragment qpbsf = new QueryPinyinOrBushouFragment(PinyinOrBushouActv.this, mode);
				PinyinOrBushouActv.this.setContentView(qpbsf.getView());
			}
		};

		if (mode == 1) {
			if(!DataUtil.pinyinFinish){
				progressDialog = ProgressDialog.show(this, getString(R.string.loading, getString(R.string.query_pinyin)), getString(R.string.wait_please), true, false);
			}else{
				// The message's what is the mode, so it passes the check in handleMessage.
				handler.sendMessage(handler.obtainMessage(mode));
			}
		} else {
			if(!DataUtil.bushouFinish){
				progressDialog = ProgressDialog.show(this, getString(R.string.loading, getString(R.string.query_bushou)), getString(R.string.wait_please), true, false);
			}else{
				handler.sendMessage(handler.obtainMessage(mode));
			}
		}
	}

	private View.OnClickListener backClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			startActivity(new Intent(PinyinOrBushouActv.this, MainActv.class));
			PinyinOrBushouActv.this.finish();
		}
	};

	@Override
	protected void onDestroy() {
		// Cleared so that code reading the static field afterwards finds null instead of this
		// destroyed activity's handler.
		handler = null;
		super.onDestroy();
	}
}
