/*
 * Lists the characters for one stroke-count tag in a grid and opens DetailActv for a tapped
 * character. onCreate reads the "tag" extra and uses it for the title. It then loads the matching
 * list from DataUtil.huashuMap1 into indexList and binds IndexGridAdapter. The click handler reads
 * that same indexList by grid position, records a stats event and plays a slide animation, and
 * finish plays the opposite slide.
 */
package com.youdao.hanyu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.youdao.hanyu.R;
import com.youdao.hanyu.adapter.IndexGridAdapter;
import com.youdao.hanyu.statistics.Stats;
import com.youdao.hanyu.util.DataUtil;

import java.util.ArrayList;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class HuashuIndex extends ActionBarActv {

	private GridView gridView;
	private ArrayList<String> indexList;

	private String tagText;

	/**
	 * 返回按钮
	 */
	@ViewInject(id = R.id.actionbar_back)
	public View btnBack;

	private static final String PAGE_NAME = "Bihuashu2nd";

	private IndexGridAdapter gridAdapter = null;

	@ViewInject(id = R.id.actionbar_title)
	private TextView title;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setPageName(PAGE_NAME);
		setContentView(R.layout.query_huashu_view);

		// The tag serves both as the title argument and as the key into DataUtil.huashuMap1.
		tagText = getIntent().getStringExtra("tag");

		actionBarView = getLayoutInflater().inflate(R.layout.actionbar, null);
		actionBar.setCustomView(actionBarView);
		FinalActivity.initInjectedView(this, actionBarView);
		btnBack.setOnClickListener(backClick);

		title.setText(getString(R.string.huashu_fix, tagText));

		gridView = (GridView) findViewById(R.id.gridview);

		setIndexList();

		gridAdapter = new IndexGridAdapter(this, indexList, 2);
		gridView.setAdapter(gridAdapter);

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int index, long arg3) {
				Intent it = new Intent(HuashuIndex.this, DetailActv.class);
				it.putExtra("word", indexList.get(index));
				startActivity(it);
				// The detail page slides in from the right while this page leaves to the left.
				overridePendingTransition(R.anim.new_dync_in_from_right,
						R.anim.new_dync_out_to_left);
				// The event records the tapped character as its value.
				Stats.doEventStatistics(PAGE_NAME, "Bihuashu2nd list hanzi_click",
						indexList.get(index));
			}
		});
	}

	private void setIndexList() {
		// When the tag is not a key of the map, indexList stays null.
		if (DataUtil.huashuMap1.containsKey(tagText)) {
			indexList = DataUtil.huashuMap1.get(tagText);
		}
	}

	@Override
	public void finish() {
		super.finish();
		// Applied right after finish so that closing slides the opposite way to the opening in
		// onItemClick.
		overridePendingTransition(R.anim.new_dync_in_from_left, R.anim.new_dync_out_to_right);
	}

}
