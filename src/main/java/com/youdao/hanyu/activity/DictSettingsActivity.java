/*
 * Settings screen with a back-arrow action bar and rows that open the satisfaction survey,
 * feedback and about screens, or start a manual update check. The about row's summary shows the
 * application version with a "v" prefix. The auto-download row's switch icon mirrors
 * PreferenceUtil's stored flag. That row is set to GONE on creation, but it still gets a click
 * handler that flips the flag and redraws the icon.
 */
package com.youdao.hanyu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.youdao.hanyu.DictApplication;
import com.youdao.hanyu.R;
import com.youdao.hanyu.updator.SoftwareUpdater;
import com.youdao.hanyu.util.PreferenceUtil;

/**
 * 设置页面
 */
public class DictSettingsActivity extends DictBaseActivity {

	/**
	 * Used both as the page name and as the "from" extra passed to the feedback screen.
	 */
	private static final String PAGE_NAME = "Setting";
	
	private RelativeLayout layoutSatisfyInvesti;
	private RelativeLayout layoutFeedback;
	private RelativeLayout layoutAbout;
	private ImageView autoDownloadCheckbox;
	private RelativeLayout layoutCheckUpdate;
	private RelativeLayout layoutAutoDownload;
	private TextView aboutSumText;
	private TextView actionbarTitle;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setPageName(PAGE_NAME);
		setContentView(R.layout.dict_settings);
		
		actionBarView = getLayoutInflater().inflate(
				R.layout.actionbar_back_view, null);
		backLayout = (LinearLayout) actionBarView.findViewById(R.id.back_layout);
		actionbarTitle = (TextView) actionBarView.findViewById(R.id.title);
		actionbarTitle.setText(getString(R.string.action_settings));
		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		actionBar.setCustomView(actionBarView);

		layoutSatisfyInvesti = (RelativeLayout) findViewById(R.id.layout_satisfy);
		layoutFeedback = (RelativeLayout) findViewById(R.id.layout_feedback);
		layoutCheckUpdate = (RelativeLayout) findViewById(R.id.layout_check_update);
		layoutAutoDownload = (RelativeLayout) findViewById(R.id.layout_auto_download);
		layoutAbout = (RelativeLayout) findViewById(R.id.layout_about);
		
		autoDownloadCheckbox = (ImageView)findViewById(R.id.auto_download_checkbox);
		aboutSumText = (TextView) findViewById(R.id.summary_about);
		aboutSumText.setText("v"+DictApplication.getInstance().getApplicationVersion());
		
		layoutSatisfyInvesti.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(DictSettingsActivity.this, SatisfyInvestigation.class);
				startActivity(intent);
			}
		});
		
		layoutFeedback.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(DictSettingsActivity.this, IdeaFeedBack.class);
				intent.putExtra("from", PAGE_NAME);
				startActivity(intent);
			}
		});
		
		layoutAbout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(DictSettingsActivity.this, AboutDictChinese.class);
				startActivity(intent);
			}
		});
		
		layoutCheckUpdate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Both calls go to the shared SoftwareUpdater instance, and the notify setting is
				// applied first so it is in place when tryToUpdate runs with this activity.
				SoftwareUpdater.getInstance().setNotifyNoUpdates(true,false);
				SoftwareUpdater.getInstance().tryToUpdate(DictSettingsActivity.this, true);
			}
		});
		
		// The icon starts from the stored preference, not from any state held in this activity.
		if (PreferenceUtil.isAutoDownLoad()) {
			autoDownloadCheckbox.setImageResource(R.drawable.dict_pref_set_on_btn);
		} else {
			autoDownloadCheckbox.setImageResource(R.drawable.dict_pref_set_off_btn);
		}
		// The row is hidden, but its listener below is still attached.
		layoutAutoDownload.setVisibility(View.GONE);
		layoutAutoDownload.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// After toggling, the flag is read again from PreferenceUtil, so the icon follows
				// the stored value.
				PreferenceUtil.setAutoDownLoad(!PreferenceUtil.isAutoDownLoad());
				if (PreferenceUtil.isAutoDownLoad()) {
					autoDownloadCheckbox.setImageResource(R.drawable.dict_pref_set_on_btn);
				} else {
					autoDownloadCheckbox.setImageResource(R.drawable.dict_pref_set_off_btn);
				}
			}
		});
	}
}
