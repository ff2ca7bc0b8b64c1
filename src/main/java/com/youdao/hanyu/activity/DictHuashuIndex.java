/*
 * Second stroke-count screen. It reads the "tag" extra, uses it in the title, and fills a grid
 * with the characters that DataUtil.huashuMap1 lists under that tag. Tapping a character opens its
 * detail screen with a slide-in from the right and logs an event with that character. finish is
 * overridden so leaving the screen always plays the reverse slide.
 */
package com.youdao.hanyu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.youdao.hanyu.R;
import com.youdao.hanyu.adapter.IndexGridAdapter;
import com.youdao.hanyu.statistics.Stats;
import com.youdao.hanyu.util.DataUtil;

import java.util.ArrayList;

public class DictHuashuIndex extends DictBaseActivity{
	private static final String PAGE_NAME = "Bihuashu2nd";
	private String tagText;
	/**
	 * Stays null when the tag has no entry in huashuMap1.
	 */
	private ArrayList<String> indexList;
	private GridView gridView;
	private IndexGridAdapter gridAdapter = null;
	private TextView actionbarTitle;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {  
		super.onCreate(savedInstanceState);
		setPageName(PAGE_NAME);
		setContentView(R.layout.query_huashu_view);		
		// The key looked up in huashuMap1, and also the text shown in the title.
		tagText = getIntent().getStringExtra("tag");
		
		actionBarView = getLayoutInflater().inflate(R.layout.actionbar_back_view, null);
		backLayout = (LinearLayout)actionBarView.findViewById(R.id.back_layout);
		actionbarTitle = (TextView)actionBarView.findViewById(R.id.title);
		actionbarTitle.setText(getString(R.string.huashu_fix, tagText));
		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		actionBar.setCustomView(actionBarView);

		gridView = (GridView) findViewById(R.id.gridview);
		setIndexList();
		gridAdapter = new IndexGridAdapter(this, indexList, 2);
		gridView.setAdapter(gridAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent(DictHuashuIndex.this, WordDetailActivity.class);
				// arg2 is the tapped position. The grid adapter is built from this same list, so
				// the position indexes it directly.
				intent.putExtra("word", indexList.get(arg2));
				startActivity(intent);
				overridePendingTransition(R.anim.new_dync_in_from_right, R.anim.new_dync_out_to_left);
				// Logs the page name, an action label, and the tapped character.
				Stats.doEventStatistics(PAGE_NAME, PAGE_NAME + " list hanzi_click", indexList.get(arg2));
			}
		});
	}
	
	private void setIndexList(){
		if(DataUtil.huashuMap1.containsKey(tagText)){
			indexList = DataUtil.huashuMap1.get(tagText);
		}
	}
	
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.new_dync_in_from_left, R.anim.new_dync_out_to_right);
	}
}
