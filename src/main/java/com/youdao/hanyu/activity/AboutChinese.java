/*
 * Shows the About screen: a custom action bar titled "about" whose back area finishes the
 * activity, plus the app's version shown through a formatted string.
 */
package com.youdao.hanyu.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.youdao.hanyu.App;
import com.youdao.hanyu.R;

public class AboutChinese extends BaseActv {
	

	private static final String PAGE_NAME = "AboutPage";
	
	private TextView actionbarTitle;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setPageName(PAGE_NAME);
		setContentView(R.layout.about_dict_chinese_view);
		// actionBarView, backLayout and actionBar are inherited from BaseActv.
		actionBarView = getLayoutInflater().inflate(R.layout.actionbar, null);
		backLayout = (LinearLayout) actionBarView
				.findViewById(R.id.actionbar_back);
		actionbarTitle = (TextView) actionBarView.findViewById(R.id.actionbar_title);
		actionbarTitle.setText(getString(R.string.about));
		backLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				AboutChinese.this.finish();
			}
		});
		actionBar.setCustomView(actionBarView);
		
		TextView versionText = (TextView) findViewById(R.id.text_view_version);
		// The about_version format string takes the version name as its argument.
		versionText.setText(getString(R.string.about_version,
				App.getApp().getApplicationVersion()));

	}
}
