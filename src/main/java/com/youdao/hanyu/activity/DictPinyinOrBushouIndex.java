/*
 * Builds a second-level index list for one pinyin group or one radical and shows it in a ListView,
 * with the "mode" extra choosing which. onCreate reads the "mode" and "tag" extras, sets the
 * action-bar title and page name, then has initListView fill dataList from DataUtil's static maps;
 * the adapter is built afterwards. In pinyin mode each syllable under the tag becomes an item that
 * carries its entries from pinyinMap3. In radical mode the radical's characters are grouped by
 * their strokes beyond the radical, and the groups are sorted by that count.
 */
package com.youdao.hanyu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.youdao.hanyu.R;
import com.youdao.hanyu.adapter.IndexListAdapter;
import com.youdao.hanyu.model.IndexItem;
import com.youdao.hanyu.util.DataUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

public class DictPinyinOrBushouIndex extends DictBaseActivity {
	/**
	 * Static and not final: each mode 1 or 2 creation overwrites it, and any other mode leaves the
	 * value set by an earlier instance.
	 */
	public static String PAGE_NAME;
	private ListView listView;
	private IndexListAdapter adapter;
	private ArrayList<IndexItem> dataList;
	private TextView actionbarTitle;
	private int mode;
	/**
	 * The "tag" extra, used as the lookup key into the DataUtil maps and as part of the title.
	 */
	private String tagText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.query_pinyin_bushou_view);
		Intent intent = getIntent();
		// mode 1: pinyin index, mode 2: bushou index
		mode = intent.getIntExtra("mode", 1);
		tagText = intent.getStringExtra("tag");
		actionBarView = getLayoutInflater().inflate(
				R.layout.actionbar_back_view, null);
		backLayout = (LinearLayout) actionBarView.findViewById(R.id.back_layout);
		actionbarTitle = (TextView) actionBarView.findViewById(R.id.title);
		if (mode == 1) {
			actionbarTitle.setText(tagText);
			PAGE_NAME = "Pinyin2nd";
		} else if (mode == 2) {
			actionbarTitle.setText(getString(R.string.bushou_fix, tagText));
			PAGE_NAME = "Bushou2nd";
		}

		setPageName(PAGE_NAME);
		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		actionBar.setCustomView(actionBarView);
		
		listView = (ListView) findViewById(R.id.indexlist);
		// Must run before the adapter is built, because the adapter takes dataList as it stands at
		// that moment.
		initListView();
		
		adapter = new IndexListAdapter(this, dataList,
				2, mode, listView);
		listView.setAdapter(adapter);
	}

	private void initListView() {
		if (mode == 1) {
			initPinyinList();
		} else if (mode == 2) {
			initBushouList();
		}
	}

	private void initPinyinList() {
		// If the tag is not a key, dataList is never assigned here and stays null.
		if (DataUtil.pinyinMap2.containsKey(tagText)) {
			dataList = new ArrayList<IndexItem>(DataUtil.pinyinMap2
					.get(tagText).size());
			for (int i = 0; i < DataUtil.pinyinMap2.get(tagText).size(); i++) {
				String yinjie = DataUtil.pinyinMap2.get(tagText).get(i);
				IndexItem item = new IndexItem(this, yinjie, yinjie);
				// Syllables with no entry in pinyinMap3 are skipped, so the list can end up
				// shorter than its starting capacity.
				if (DataUtil.pinyinMap3.get(yinjie) != null) {
					item.setIndexList(DataUtil.pinyinMap3.get(yinjie),
							2);
					dataList.add(item);
				}
			}
		}
	}

	private void initBushouList() {
		// Orders items by their content, which initBushouList sets to the stroke count as a
		// string, so groups sort in ascending numeric order.
		Comparator<IndexItem> comparator = new Comparator<IndexItem>() {

			@Override
			public int compare(IndexItem lhs, IndexItem rhs) {
				int i = Integer.parseInt(lhs.getContent());
				int j = Integer.parseInt(rhs.getContent());
				return i - j;
			}
		};
		// Fallback radical stroke count. It applies when the "content" extra is missing or not
		// numeric (Integer.parseInt throws NumberFormatException for both) and the tag is also
		// absent from huashuMap2.
		int bushouHuashu = 1;
		try {
			bushouHuashu = Integer.parseInt(getIntent().getStringExtra(
					"content"));
		} catch (NumberFormatException e) {
			if (DataUtil.huashuMap2.containsKey(tagText)) {
				bushouHuashu = DataUtil.huashuMap2.get(tagText);
			} else {
				Log.w("lz_BushouIndex", "没有找到该部首相应的画数");
			}
		}

		if (DataUtil.bushouMap1.containsKey(tagText)) {
			HashMap<Integer, ArrayList<String>> listMap = new HashMap<Integer, ArrayList<String>>();
			for (int i = 0; i < DataUtil.bushouMap1.get(tagText).size(); i++) {
				String temp = DataUtil.bushouMap1.get(tagText).get(i);
				if (DataUtil.huashuMap2.containsKey(temp)) {
					// Strokes outside the radical. For example, a 9-stroke character under a
					// 3-stroke radical lands in group 6. Characters missing from huashuMap2 are
					// skipped, and negative counts are dropped below.
					int bihuaCount = DataUtil.huashuMap2.get(temp)
							- bushouHuashu;
					if (bihuaCount < 0) {
						continue;
					}
					if (!listMap.containsKey(bihuaCount)) {
						ArrayList<String> wordList = new ArrayList<String>();
						wordList.add(temp);
						listMap.put(bihuaCount, wordList);
					} else {
						listMap.get(bihuaCount).add(temp);
					}
				}
			}
			// HashMap key order is unspecified, so the items are sorted by the comparator after
			// they are built.
			dataList = new ArrayList<IndexItem>(listMap.size());
			Iterator<Integer> iter = listMap.keySet().iterator();
			while (iter.hasNext()) {
				int strokeCount = iter.next();
				// The label comes from the buwai_fix format with the count, and the content is the
				// bare count that the comparator parses.
				IndexItem item = new IndexItem(this, getString(
						R.string.buwai_fix, strokeCount),
						String.valueOf(strokeCount));
				item.setIndexList(listMap.get(strokeCount),
						2);
				dataList.add(item);
			}
			Collections.sort(dataList, comparator);
		}
	}

	@Override
	public void finish() {
		// The back row's click also goes through here, so every exit plays the left-in and
		// right-out animations.
		super.finish();
		overridePendingTransition(R.anim.new_dync_in_from_left,
				R.anim.new_dync_out_to_right);
	}

}
