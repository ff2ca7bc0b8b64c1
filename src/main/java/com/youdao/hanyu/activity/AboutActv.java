/*
 * About screen that shows the app version and a hidden test mode. Repeated taps on the logo count
 * down gotoTestModeRemain until openTestMode turns the mode on. openTestMode and closeTestMode
 * both persist Prop.isTestMode and show or hide the test views, so the screen reopens in the
 * stored mode. Tapping the test mode view closes it again, and the test activity entry opens
 * TestActv.
 */
package com.youdao.hanyu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.youdao.hanyu.App;
import com.youdao.hanyu.Prop;
import com.youdao.hanyu.R;

public class AboutActv extends ActionBarActv {
	private static final String PAGE_NAME = "AboutPage";
	/**
	 * Taps left before test mode opens. Starting at 20, taps 16 to 19 toast the counts 4 down to
	 * 1, and tap 20 opens the mode.
	 */
	private int gotoTestModeRemain = 20;

	private View logo;

	private View testMode;
	private View testModeActv;
	private TextView testVendorView;
	private TextView versionTxt;

	private TextView title;

	public View btnBack;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setPageName(PAGE_NAME);
		this.setContentView(R.layout.about);

		this.actionBarView = this.getLayoutInflater().inflate(
				R.layout.actionbar, null);
		this.btnBack = this.actionBarView
				.findViewById(R.id.actionbar_back);
		this.btnBack.setOnClickListener(this.backClick);
		this.title = (TextView) this.actionBarView
				.findViewById(R.id.actionbar_title);
		this.title.setText("关于");
		this.actionBar.setCustomView(this.actionBarView);

		this.logo = this.findViewById(R.id.about_logo);
		logo.setOnClickListener(logoClick);

		this.testMode = this.findViewById(R.id.about_testmode);
		this.testModeActv = this.findViewById(R.id.about_testactv);
		this.testVendorView = (TextView) this.findViewById(R.id.about_vendor);
		// Applies the stored flag, which also rewrites it and sets the test views' visibility.
		if (Prop.isTestMode.getBoolean()) {
			this.openTestMode();
		} else {
			this.closeTestMode();
		}
		this.versionTxt = (TextView) findViewById(R.id.about_version);
		this.versionTxt.setText(this.getString(R.string.about_version,
				App.getApp().getApplicationVersion()));
	}

	private View.OnClickListener logoClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// While test mode is on, logo taps change nothing, so the counter stays where it
			// stopped.
			if (Prop.isTestMode.getBoolean())
				return;
			if (gotoTestModeRemain == -1)
				return;
			gotoTestModeRemain--;
			if (gotoTestModeRemain == 0)
				openTestMode();
			else if (gotoTestModeRemain < 5)
				Toast.makeText(AboutActv.this,
						"再点击" + gotoTestModeRemain + "进入测试模式",
						Toast.LENGTH_SHORT).show();
		}
	};
	
	private View.OnClickListener testModeClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Reopening after a close takes 10 taps: the counter goes 9 to 0, toasts appear at 4
			// to 1 on taps 6 to 9, and tap 10 opens the mode.
			gotoTestModeRemain = 10;
			closeTestMode();
		}
	};
	
	private View.OnClickListener testModeActvClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(AboutActv.this, TestActv.class);
			AboutActv.this.startActivity(intent);
		}
	};

	private void openTestMode() {
		// The close listener is attached only here, so the test mode view can only be tapped while
		// it is shown.
		Prop.isTestMode.setBoolean(true);
		this.testMode.setVisibility(View.VISIBLE);
		this.testMode.setOnClickListener(testModeClick);
		this.testModeActv.setVisibility(View.VISIBLE);
		this.testModeActv.setOnClickListener(testModeActvClick);
		this.testVendorView.setVisibility(View.VISIBLE);
		// Shows the vendor that Prop.init stored, including any fallback marker.
		this.testVendorView.setText(Prop.vendor.getStr());
	}

	private void closeTestMode() {
		Prop.isTestMode.setBoolean(false);
		this.testMode.setVisibility(View.GONE);
		this.testModeActv.setVisibility(View.GONE);
		this.testVendorView.setVisibility(View.GONE);
	}
}
