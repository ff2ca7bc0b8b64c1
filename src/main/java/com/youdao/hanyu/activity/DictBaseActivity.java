/*
 * Base activity that sets the support action bar to show only a custom view. Each time the screen
 * starts, it logs a page view under the name a subclass has set.
 */
package com.youdao.hanyu.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.LinearLayout;

import com.youdao.hanyu.statistics.Stats;

public class DictBaseActivity extends ActionBarActivity  {
	public ActionBar actionBar;
	public LinearLayout backLayout;
	public View actionBarView;
	/**
	 * An empty name means no page view is logged.
	 */
	private String pageName = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		actionBar = getSupportActionBar();
		if (actionBar != null) { // null under a theme without action bar (GuideActv, MainActv)
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setDisplayShowCustomEnabled(true);
		}
	}
	
	public void setPageName(String pageName) {
		this.pageName = pageName;
	}
	
	public String getPageName() {
		return pageName;
	}
	
	/**
	 * onStart runs every time the activity becomes visible, so a page view is counted on each
	 * return to the screen, not only on creation.
	 */
	protected void onStart() {
		super.onStart();
		if (!pageName.equals("")) {
			Stats.doPageViewStatistics(pageName);
		}
	}
}
