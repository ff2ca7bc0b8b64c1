/*
 * Shows a three-level character index whose kind (radical, stroke or pinyin) comes from the "type"
 * intent extra. onCreate sets the title and requests the top-level entries with parent id 0.
 * lv1DataCallback then installs the first-level list, and its select listener asks for the
 * children of the picked entry. lv3DataCallback sorts those children into keyed sections, rebuilds
 * the indicator row above the section list and installs a fresh section adapter. Indicator
 * backgrounds use drawable levels: 0 is normal, 1 is highlighted and 2 is greyed for an empty
 * section; clicking a word opens DetailActv.
 */
package com.youdao.hanyu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nhaarman.listviewanimations.appearance.simple.AlphaInAnimationAdapter;
import com.nhaarman.listviewanimations.appearance.simple.SwingBottomInAnimationAdapter;
import com.youdao.hanyu.R;
import com.youdao.hanyu.adapter.IndexLv1Adapter;
import com.youdao.hanyu.adapter.IndexLv3ListItemAdapter;
import com.youdao.hanyu.data.Datar;
import com.youdao.hanyu.com.youdao.hanyu.db.model.Index;
import com.youdao.hanyu.util.CallBack;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class IndexActv extends ActionBarActv {

	public static final String PageName = "index";
	/**
	 * Extra key read in onCreate, with a default of 0 (radical); any value other than the three
	 * below leaves the title untouched and makes handleLv3Data produce no sections.
	 */
	public static final String IntentType = "type";
	public static final int IntentTypeRadical = 0;
	public static final int IntentTypeStroke = 1;
	public static final int IntentTypePhone = 2;

	@ViewInject(id = R.id.layout)
	private ViewGroup layout;
	@ViewInject(id = R.id.index_lv1)
	private ListView lv1List;
	@ViewInject(id = R.id.index_lv3_list)
	private ListView lv3List;
	@ViewInject(id = R.id.index_lv3_indicator_container)
	private ViewGroup lv3IndicatorContainer;
	/**
	 * Maps each indicator key to its TextView; it is cleared and refilled on every lv3 load, and
	 * the change listener walks it to move the highlight.
	 */
	private Map<String, TextView> lv3Indicators = new HashMap<String, TextView>();
	@ViewInject(id = R.id.actionbar_title)
	private TextView title;
	@ViewInject(id = R.id.actionbar_back)
	private View btnBack;

	private LayoutInflater inflater;
	/** 父索引类型 **/
	private int indexType;
	private IndexLv1Adapter lv1Adapter;
	private IndexLv3ListItemAdapter lv3Adapter;
	/** 从listView中供其他列表项上滑的空的view **/
	private View lv3Footer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setPageName(PageName);
		setContentView(R.layout.index);
		inflater = getLayoutInflater();
		FinalActivity.initInjectedView(this);
		/** actionBar相关 **/
		this.actionBarView = inflater.inflate(R.layout.actionbar, null);
		// The title and back button live in the inflated action bar view, not the content view, so
		// injection is repeated against that view before they are used.
		FinalActivity.initInjectedView(this, actionBarView);
		this.btnBack.setOnClickListener(backClick);
		this.actionBar.setCustomView(actionBarView);
		// 处理传过来的索引类型
		indexType = getIntent().getIntExtra(IntentType, 0);
		switch (indexType) {
		case IntentTypeRadical:
			this.title.setText("部首检字");
			break;
		case IntentTypeStroke:
			this.title.setText("笔画检字");
			break;
		case IntentTypePhone:
			this.title.setText("拼音检字");
			break;

		default:
			break;
		}

		// 第一次获取数据前，把layout隐藏掉
		lv3IndicatorContainer.setVisibility(View.INVISIBLE);
		// Parent id 0 asks for the top level; the reply goes to lv1DataCallback.
		Datar.indexList(indexType, 0, lv1DataCallback);
	}

	/** lv1和lv2索引被选中的 listener **/
	private IndexLv1Adapter.OnLv1Lv2IndexSelectListener lv1Lv2IndexSelect = new IndexLv1Adapter.OnLv1Lv2IndexSelectListener() {

		@Override
		public void onIndexSelect(Index index) {
			// Each selection replaces the whole third level, because lv3DataCallback rebuilds the
			// indicators and adapter from scratch.
			Datar.indexList(indexType, index.getId(), lv3DataCallback);
		}
	};

	private IndexLv3ListItemAdapter.OnLv3IndicatorChangeListener lv3IndicatorChange = new IndexLv3ListItemAdapter.OnLv3IndicatorChangeListener() {

		@Override
		public void onLv3IndicatorChange(String indicatorKey) {
			Iterator<Entry<String, TextView>> iter = lv3Indicators.entrySet()
					.iterator();

			while (iter.hasNext()) {
				Entry<String, TextView> entry = iter.next();
				// The matching key goes to level 1; the others are reset only from 1 to 0, so
				// greyed indicators at level 2 stay greyed.
				if (entry.getKey().equals(indicatorKey)) {
					entry.getValue().getBackground().setLevel(1);
				} else {
					int level = entry.getValue().getBackground().getLevel();
					if (1 == level) {
						// 其他已经高亮显示的，恢复成正常
						entry.getValue().getBackground().setLevel(0);
					}
				}
			}
		}

	};

	private IndexLv3ListItemAdapter.OnLv3ItemClickListener lv3ItemClick = new IndexLv3ListItemAdapter.OnLv3ItemClickListener() {

		@Override
		public void onLv3ItemClick(String word) {
			Intent intent = new Intent(IndexActv.this, DetailActv.class);
			intent.putExtra("word", word);
			startActivity(intent);
		}
	};

	private View.OnClickListener lv3IndicatorClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			TextView lv3Indicator = (TextView) v;
			int level = lv3Indicator.getBackground().getLevel();
			// Level 2 marks an empty section, so a click on it does nothing.
			if (2 != level) {
				// 没灰的才可以滚动到相应的项
				lv3Adapter.scroll2Indicator(lv3Indicator.getText().toString());
			}
		}
	};

	/** lv1的索引数据回调 **/
	private CallBack lv1DataCallback = new CallBack() {

		@Override
		public void run() {
			@SuppressWarnings("unchecked")
			List<Index> indexes = (List<Index>) getobjs()[2];
			// A null or empty result shows a toast and installs no adapter, so no lv1/lv2
			// selection, and therefore no lv3 load, can follow.
			if (null != indexes && 0 != indexes.size()) {
				lv1Adapter = new IndexLv1Adapter(IndexActv.this, lv1List,
						indexes, indexType);

				AlphaInAnimationAdapter alphaInAnimationAdapter = new AlphaInAnimationAdapter(
						lv1Adapter);
				alphaInAnimationAdapter.setAbsListView(lv1List);
				lv1List.setAdapter(alphaInAnimationAdapter);

				lv1Adapter.setOnLv1Lv2IndexSelectListener(lv1Lv2IndexSelect);
				// The footer is created and attached only here, once, and every later lv3 adapter
				// receives this same view; lv3 loads can only come after this callback, since the
				// select listener is set just above.
				lv3Footer = new View(IndexActv.this);
				lv3List.addFooterView(lv3Footer);
			} else {
				Toast.makeText(IndexActv.this, "索引数据错误！", Toast.LENGTH_SHORT)
						.show();
			}
		}
	};

	/** 处理lv3data时的回调 **/
	private CallBack lv3DataCallback = new CallBack() {

		@SuppressWarnings("unchecked")
		@Override
		public void run() {
			Object[] objs = getobjs();
			List<Index> indexes = (List<Index>) objs[2];

			List<String> lv3IndicatorKeys = new ArrayList<String>();
			// Insertion order decides section order; for radicals, buckets appear in the order
			// their first entry arrives, not in indicator order.
			Map<String, List<Index>> lv3Datas = new LinkedHashMap<String, List<Index>>();

			handleLv3Data(indexes, lv3IndicatorKeys, lv3Datas);

			// 处理头部的indicatior
			TextView lv3Indicator;
			// 先检查生成的指示项的个数是否和现在显示的相等，不等于的话在container中添加分割线和textView
			if (lv3IndicatorContainer.getChildCount() / 2 + 1 != lv3IndicatorKeys
					.size()) {
				// Keeps only the first child and inflates keys-1 items after it, which assumes each
				// inflated item adds a divider and a TextView and that the layout starts with
				// exactly one TextView.
				lv3IndicatorContainer.removeViews(1,
						lv3IndicatorContainer.getChildCount() - 1);
				// Children alternate TextView and divider, so n keys need 2n-1 children; with four
				// keys 3 items are inflated, giving 7 children, and next time 7/2+1 = 4 matches
				// and nothing is rebuilt.
				for (int i = 0; i < lv3IndicatorKeys.size() - 1; i++) {
					inflater.inflate(R.layout.index_lv3_indicator_item,
							lv3IndicatorContainer);
				}
			}

			lv3Indicators.clear();// 首尽清空这个
			boolean defSelectedSetted = false;// 用于设置第一个不空的被被选
			for (int i = 0; i < lv3IndicatorKeys.size(); i++) {
				// 现在container中child是1/2编号，是textView
				lv3Indicator = (TextView) lv3IndicatorContainer.getChildAt(i
						* 2);
				lv3Indicator.setText(lv3IndicatorKeys.get(i));
				lv3Indicator.setOnClickListener(lv3IndicatorClick);
				// Stored under the real key before the text may become "-", so the change listener
				// still finds greyed indicators.
				lv3Indicators.put(lv3IndicatorKeys.get(i), lv3Indicator);
				// 恢复成normal
				lv3Indicator.getBackground().setLevel(0);
				// 检查该项是否为空
				List<Index> lv3Data = lv3Datas.get(lv3IndicatorKeys.get(i));
				// A section counts as empty when it has no list, no entries, or its first entry
				// has empty data.
				if (null == lv3Data || lv3Data.isEmpty()
						|| TextUtils.isEmpty(lv3Data.get(0).getData())) {
					lv3Indicator.getBackground().setLevel(2);
					lv3Indicator.setText("-");
				} else {
					// 如果不为空，且没有设置默认的，设置一个默认的
					if (!defSelectedSetted) {
						lv3Indicator.getBackground().setLevel(1);
						defSelectedSetted = true;
					}
				}
			}
			lv3IndicatorContainer.setVisibility(View.VISIBLE);

			// A new adapter is built for every load and keeps the shared footer and the list view
			// for scrolling.
			lv3Adapter = new IndexLv3ListItemAdapter(IndexActv.this, lv3Datas,
					lv3List, lv3Footer);
			SwingBottomInAnimationAdapter lv3AlphaInAnimationAdapter = new SwingBottomInAnimationAdapter(
					lv3Adapter);
			lv3AlphaInAnimationAdapter.setAbsListView(lv3List);
			lv3List.setAdapter(lv3AlphaInAnimationAdapter);

			lv3Adapter.setOnLv3IndicatorChangeListener(lv3IndicatorChange);

			lv3Adapter.setOnLv3ItemClickListener(lv3ItemClick);
		}
	};

	/**
	 * Fills the caller's empty key list and section map according to indexType; both are only
	 * appended to here.
	 */
	private void handleLv3Data(List<Index> indexes,
			List<String> lv3IndicatorKeys, Map<String, List<Index>> lv3Datas) {
		switch (indexType) {
		case IntentTypeRadical:
			lv3IndicatorKeys.addAll(Arrays.asList("0-4画", "5-9画", "10-14画",
					"15画以上"));
			List<Index> lv3Data;
			for (Index index : indexes) {
				// The key must be numeric or parseInt throws; for example "7" falls in "5-9画", and
				// negative values reach the last bucket through the else branch.
				int otherStrokes = Integer.parseInt(index.getKey());
				String lv3DataKey;
				if (otherStrokes >= 0 && otherStrokes <= 4) {
					lv3DataKey = lv3IndicatorKeys.get(0);
				} else if (otherStrokes >= 5 && otherStrokes <= 9) {
					lv3DataKey = lv3IndicatorKeys.get(1);
				} else if (otherStrokes >= 10 && otherStrokes <= 14) {
					lv3DataKey = lv3IndicatorKeys.get(2);
				} else {
					lv3DataKey = lv3IndicatorKeys.get(3);
				}
				lv3Data = lv3Datas.get(lv3DataKey);
				if (null == lv3Data) {
					lv3Data = new ArrayList<Index>();
					lv3Datas.put(lv3DataKey, lv3Data);
				}
				lv3Data.add(index);
			}
			break;
		case IntentTypeStroke:
			// The five keys are fixed; each entry gets a one-item section under its own key, so a
			// key outside the five adds a section with no indicator, and a repeated key replaces
			// the earlier section.
			lv3IndicatorKeys.addAll(Arrays.asList("左右", "上下", "包围", "单体", "其它"));

			for (Index index : indexes) {
				String lv3DataKey;
				List<Index> tempList = new ArrayList<Index>();
				tempList.add(index);
				lv3DataKey = index.getKey();
				lv3Datas.put(lv3DataKey, tempList);
			}
			break;
		case IntentTypePhone:
			// Indicator keys follow the data order; a repeated key yields two indicators but only
			// the last entry survives in the map.
			for (Index index : indexes) {
				String lv3DataKey = index.getKey();
				lv3IndicatorKeys.add(lv3DataKey);

				List<Index> tempList = new ArrayList<Index>();
				tempList.add(index);
				lv3Datas.put(index.getKey(), tempList);
			}
			break;
		default:
			break;
		}
	}
}
