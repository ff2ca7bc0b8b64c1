/*
 * Shows a custom action bar with a back button and a title, and a checkbox that mirrors
 * Prop.isTestMode and writes each change straight back to it.
 */
package com.youdao.hanyu.activity;

import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.youdao.hanyu.Prop;
import com.youdao.hanyu.R;

/**
 * 测试模式: switches the app between the test and the production servers (Prop.isTestMode).
 */
public class TestActv extends ActionBarActv {
	private static final String PAGE_NAME = "TestPage";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setPageName(PAGE_NAME);
		setContentView(R.layout.test_actv);

		actionBarView = getLayoutInflater().inflate(R.layout.actionbar, null);
		actionBarView.findViewById(R.id.actionbar_back).setOnClickListener(backClick);
		((TextView) actionBarView.findViewById(R.id.actionbar_title)).setText("测试模式");
		actionBar.setCustomView(actionBarView);

		CheckBox testMode = (CheckBox) findViewById(R.id.test_mode);
		// Set before the listener is attached, so showing the stored value does not write it
		// again.
		testMode.setChecked(Prop.isTestMode.getBoolean());
		testMode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Takes effect on the stored property at once, with no confirm step.
				Prop.isTestMode.setBoolean(isChecked);
			}
		});
	}
}
