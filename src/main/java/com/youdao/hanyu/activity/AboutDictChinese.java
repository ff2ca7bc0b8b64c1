/*
 * Shows the About screen. It puts a back control and a title in the custom action bar and fills in
 * the application version with any parenthesised suffix removed.
 */
package com.youdao.hanyu.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.youdao.hanyu.DictApplication;
import com.youdao.hanyu.R;

public class AboutDictChinese extends DictBaseActivity {
	private static final String PAGE_NAME = "AboutPage";
	private TextView actionbarTitle;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {  
		super.onCreate(savedInstanceState);
		setPageName(PAGE_NAME);
		setContentView(R.layout.about_dict_chinese_view);
		
		// Relies on super.onCreate having set actionBar, and on this screen's theme providing one,
		// since actionBar is used without a null check.
		actionBarView = getLayoutInflater().inflate(R.layout.actionbar_back_view, null);
		backLayout = (LinearLayout)actionBarView.findViewById(R.id.back_layout);
		actionbarTitle = (TextView)actionBarView.findViewById(R.id.title);
		actionbarTitle.setText(getString(R.string.about));
		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		actionBar.setCustomView(actionBarView);
		
		TextView versionTextView = (TextView) findViewById(R.id.text_view_version);
		versionTextView.setText(getString(R.string.about_version, DictApplication.getInstance().getApplicationVersion()));
	}
}
