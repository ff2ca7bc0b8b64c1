/*
 * Shows the second-level index for one pinyin entry or one radical, chosen by the "mode" extra (1
 * pinyin, 2 radical) and the "tag" extra. onCreate sets the action-bar title and the static
 * PAGE_NAME, builds dataList from the DataUtil maps, then hands it to an IndexListAdapter at level
 * two. That adapter's grid clicks open the character detail page and log under PAGE_NAME. For
 * radicals, characters are grouped by how many strokes they have beyond the radical.
 */
package com.youdao.hanyu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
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

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 拼音、部首二级索引页面
 */
public class PinyinOrBushouIndex extends ActionBarActv {
	
	/**
	 * Static and read by IndexListAdapter's statistics calls; it keeps its previous value if mode
	 * is neither 1 nor 2.
	 */
	public static String PAGE_NAME;
	
	private ListView listView;				// 列表
	private IndexListAdapter adapter;
	private ArrayList<IndexItem> dataList;
	@ViewInject(id = R.id.actionbar_title)
	private TextView title;
	@ViewInject(id = R.id.actionbar_back)
	public View btnBack;
	
	private int mode;						// 模式，拼音/部首
	private String tagText;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.query_pinyin_bushou_view);
		
		Intent intent = getIntent();
		// Falls back to pinyin mode when the extra is missing.
		mode = intent.getIntExtra("mode", 1);
		tagText = intent.getStringExtra("tag");
		
		actionBarView = getLayoutInflater().inflate(R.layout.actionbar, null);
		actionBar.setCustomView(actionBarView);
		// Injection runs against the custom action-bar view, so the annotated title and btnBack
		// are looked up there, not in the content layout.
		FinalActivity.initInjectedView(this, actionBarView);
		btnBack.setOnClickListener(backClick);
		if (mode == 1) {
			title.setText(tagText);
			PAGE_NAME = "Pinyin2nd";
		} else if (mode == 2) {
			title.setText(this.getString(R.string.bushou_fix, tagText));
			PAGE_NAME = "Bushou2nd";
		}
		setPageName(PAGE_NAME);
		
		listView = (ListView) this.findViewById(R.id.indexlist);	// 绑定列表
		// 初始化列表数据
		initListView();
		// dataList is still null here if the tag had no entry in the relevant map; the adapter
		// then reports a count of zero.
		adapter = new IndexListAdapter(this, dataList, IndexListAdapter.INDEX_LEVEL_TWO, mode, listView);
		listView.setAdapter(adapter);
	}
	
	/**
	 * 初始化列表
	 */
	private void initListView() {
		if (mode == 1) {
			initPinyinList();
		} else if (mode == 2) {
			initBushouList();
		}
	}
	
	/**
	 * 拼音列表
	 */
	private void initPinyinList() {
		// Syllables with no entry in pinyinMap3 are dropped, so the list can end up shorter than
		// its initial capacity.
		if (DataUtil.pinyinMap2.containsKey(tagText)) {
			dataList = new ArrayList<IndexItem>(DataUtil.pinyinMap2.get(tagText).size());
			for (int i=0; i<DataUtil.pinyinMap2.get(tagText).size(); i++) {
				String yinjie = DataUtil.pinyinMap2.get(tagText).get(i);
				
				// The syllable serves as both the row's title and its content.
				IndexItem item = new IndexItem(this, yinjie, yinjie);
				if (DataUtil.pinyinMap3.get(yinjie) != null) {
					item.setIndexList(DataUtil.pinyinMap3.get(yinjie), 2);
					dataList.add(item);
				}
			}
		}
	}
	
	private void initBushouList() {
		// Orders groups by their content, which holds the extra-stroke count as a decimal string,
		// so it compares numerically and 2 sorts before 10.
		Comparator<IndexItem> comparator = new Comparator<IndexItem>() {
			@Override
			public int compare(IndexItem a, IndexItem b) {
				int a_bihua = Integer.parseInt(a.getContent());
				int b_bihua = Integer.parseInt(b.getContent());
				
				return a_bihua - b_bihua;
			}
		};
		// 取得部首有多少画
		int huashu = 1;
		try {
			// Integer.parseInt throws NumberFormatException on a null or non-numeric extra, which
			// sends control to the huashuMap2 lookup; if that also fails, the radical is taken as
			// one stroke.
			huashu = Integer.parseInt(getIntent().getStringExtra("content"));
		} catch (NumberFormatException e) {
			// 没有传入画数，自己查找
			if (DataUtil.huashuMap2.containsKey(tagText)) {
				huashu = DataUtil.huashuMap2.get(tagText);
			} else {
				Log.w("lz_BushouIndex", "没有找到该部首相应的画数");
			}
		}
		
		if (DataUtil.bushouMap1.containsKey(tagText)) {
			HashMap<Integer, ArrayList<String>> listMap = new HashMap<Integer, ArrayList<String>>();
			for (int i=0; i<DataUtil.bushouMap1.get(tagText).size(); i++) {
				String temp = DataUtil.bushouMap1.get(tagText).get(i);
				if (DataUtil.huashuMap2.containsKey(temp)) {
					// Strokes beyond the radical: a 7-stroke character under a 3-stroke radical
					// gives 4, and that character joins group 4. Negative results are skipped.
					int bihuaCount = DataUtil.huashuMap2.get(temp) - huashu;
					
					if (bihuaCount >= 0) {
						if (!listMap.containsKey(bihuaCount)) {
							ArrayList<String> wordList = new ArrayList<String>();
							wordList.add(temp);
							listMap.put(bihuaCount, wordList);
						} else {
							listMap.get(bihuaCount).add(temp);
						}
					}
				}
			}
			
			dataList = new ArrayList<IndexItem>(listMap.size());
			// HashMap iteration order is unspecified, hence the sort afterwards.
			Iterator<Integer> iter = listMap.keySet().iterator();
			while (iter.hasNext()) {
				int t = iter.next();
				// The title is formatted from buwai_fix with the count, while the content keeps
				// the bare number for the comparator.
				IndexItem item = new IndexItem(this, this.getString(R.string.buwai_fix, t), String.valueOf(t));
				item.setIndexList(listMap.get(t), 2);
				dataList.add(item);
			}
			
			Collections.sort(dataList, comparator);
		}
	}
	
	@Override
	public void finish() {
		super.finish();
		// Plays the slide-to-the-right animation, the reverse of the one IndexListAdapter uses
		// when it opens this page.
		overridePendingTransition(R.anim.new_dync_in_from_left, R.anim.new_dync_out_to_right);
	}

}
