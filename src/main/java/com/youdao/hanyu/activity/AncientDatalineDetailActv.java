/*
 * Shows a resource list decoded from the JSON string in the "jsonStr" intent extra. The object's
 * type decides what a tapped entry opens, its title fills the action bar, and Adapter flattens its
 * "list" of sections into title rows and rows of up to three book tiles. ListItemViewHolder caches
 * each row's views and binds them, and bookClick reads the key and content that bindData stores in
 * view tags. Classical lists show a footer "more" button and recite lists a header one; both open
 * the input screen in ancient mode. Unsupported or malformed data shows an error in the waiting
 * overlay instead.
 */
package com.youdao.hanyu.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenridor.android.TAndroid;
import com.youdao.hanyu.AncientDataLineType;
import com.youdao.hanyu.R;
import com.youdao.hanyu.layout.Waiting;
import com.youdao.hanyu.statistics.Stats;
import com.youdao.hanyu.com.youdao.hanyu.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 古文资源列表详情页
 */
public class AncientDatalineDetailActv extends ActionBarActv {
	public static final String IntentJonsStr = "jsonStr";
	/**
	 * Backgrounds for the "from" label, picked by (fromStartIdx + column) modulo 6: start 3 with
	 * column 2 gives bg5, and start 4 with column 2 wraps to bg0.
	 */
	private static final int[] bookFromBgs = new int[] {
		R.drawable.ancient_dataline_book_from_bg0,
		R.drawable.ancient_dataline_book_from_bg1,
		R.drawable.ancient_dataline_book_from_bg2,
		R.drawable.ancient_dataline_book_from_bg3,
		R.drawable.ancient_dataline_book_from_bg4,
		R.drawable.ancient_dataline_book_from_bg5
	};
	/**
	 * Tiles per row; the cnt row layout must have at least this many children for the holder to
	 * index.
	 */
	private static final int LineItemNum = 3;
	/**
	 * Ordinals serve as ListView view types, so getViewTypeCount returns 2 and reordering changes
	 * the type ids.
	 */
	enum ListItemViewType { title, cnt }

	public static final String PageName = "classicalRecommendPage";

	private LayoutInflater inflater;
	private Waiting waiting;

	private AncientDataLineType type;
	private ViewGroup layout;
	private ListView list;
	private Adapter adapter;
	private View btnMore;
	private View btnMoreHead;

	private int BookShadowCenterAlpha = 44;
	private int BookShadowAroundAlpha = 0;
	private int BookShadowColor = Color.rgb(0, 0, 0);
	/**
	 * Boxed so that null means not yet loaded; resLoad fills both before any row holder reads
	 * them.
	 */
	private Integer BookShadowWidth;
	private Integer BookShadowRadius;

	private View btnBack;

	private TextView title;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		inflater = getLayoutInflater();
		// Runs before the adapter exists so the shadow sizes are set when the first tiles are
		// built.
		resLoad();
		setContentView(R.layout.ancient_dataline_detail);

		layout = (ViewGroup) findViewById(R.id.layout);
		list = (ListView) findViewById(R.id.list);

		// 标题栏
		actionBarView = inflater
				.inflate(R.layout.actionbar, null);
		btnBack = actionBarView.findViewById(R.id.actionbar_back);
		btnBack.setOnClickListener(backClick);
		title = (TextView) actionBarView.findViewById(R.id.actionbar_title);
		actionBar.setCustomView(actionBarView);
		
		// 更多按钮
		btnMore = inflater.inflate(R.layout.ancient_dataline_detail_btn_more, list, false);
		btnMore.setOnClickListener(moreClick);
		
		btnMoreHead = inflater.inflate(R.layout.ancient_dataline_detail_btn_more_head, list, false);
		
		// Header and footer views are added before setAdapter, which older Android versions
		// require. The footer is always present, and INVISIBLE still keeps its height for
		// non-classical types.
		list.addFooterView(btnMore);
		btnMore.setVisibility(View.INVISIBLE);

		waiting = new Waiting(this, layout);
		try {
			JSONObject dataline = JsonUtils.jsonObj(getIntent().getStringExtra(IntentJonsStr));
			type = AncientDataLineType.get(dataline.optString("type"));
			// An unknown type lands in the catch, so no list is built whose taps could not be
			// routed.
			if (type == null) { throw new RuntimeException("DatalineType[" + dataline.optString("type") + "] not support"); }
			if (AncientDataLineType.classical == type) {
				btnMore.setVisibility(View.VISIBLE);
			}
			if (AncientDataLineType.recite == type) {
				btnMoreHead.setOnClickListener(moreClick);
				list.addHeaderView(btnMoreHead);
			}
			title.setText(dataline.optString("title"));
			// A missing "list" gives null, and the Adapter constructor then fails on it, which the
			// catch turns into the error state.
			JSONArray dataList = dataline.optJSONArray("list");
			adapter = new Adapter(dataList);
			list.setAdapter(adapter);
			Stats.log("page", "classicalRecommentRecitePage", "type", dataline.optString("title"));
			// The waiting overlay is removed only on success; on failure it stays and shows the
			// message.
			waiting.remove();
		} catch (Exception e) {
			waiting.set(null, "数据异常", false);
		}
		// Runs on both paths, logging whatever text the title holds at this point.
		Stats.log("page", PageName, "type", title.getText().toString());
	}

	private View.OnClickListener backClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			AncientDatalineDetailActv.this.finish();
		}
	};

	// 更多按钮的监听
	private View.OnClickListener moreClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(AncientDatalineDetailActv.this,
					InputActv.class);
			intent.putExtra("ancientModel", true);
			AncientDatalineDetailActv.this.startActivity(intent);
			Stats.log("action", "classical_recommend_search");
			Stats.log("action", "classical_recommend_recite_search");
		}
	};

	private View.OnClickListener bookClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Both tags are set in bindData for each visible tile.
			String key = (String) v.getTag(R.id.tag_key);
			String cnt = (String) v.getTag(R.id.tag_cnt);
			if (cnt != null) {
				// Line breaks are stripped so the content is logged as a single-line query.
				cnt = cnt.replaceAll("\n", "");
			}
			Stats.log("action", "classical_recommend_click",
					"q", cnt, "type", title.getText().toString() + "2");
			// type is set before the adapter is built, and only adapter rows carry this listener,
			// so it is not null here.
			switch (type) {
				case classical:
					Intent intent = new Intent(AncientDatalineDetailActv.this,
							ClassicalActv.class);
					intent.putExtra("title", key);
					AncientDatalineDetailActv.this.startActivity(intent);
					break;
				case words:
					Intent intentw = new Intent(AncientDatalineDetailActv.this,
							AncientDatalineWordsActv.class);
					intentw.putExtra("key", key);
					intentw.putExtra("title", cnt);
					AncientDatalineDetailActv.this.startActivity(intentw);
					break;
				case web:
					Intent intentwe = new Intent(AncientDatalineDetailActv.this,
							WebActv.class);
					intentwe.putExtra("url", key);
					AncientDatalineDetailActv.this.startActivity(intentwe);
					break;
				case recite:
				  Stats.log("action", "classical_recommend_recite_click",
				      "q", cnt, "type", title.getText().toString() + "2");
					Intent intentr = new Intent(AncientDatalineDetailActv.this,
							ReciteActv.class);
					intentr.putExtra("key", key);
					AncientDatalineDetailActv.this.startActivity(intentr);
					break;
			}
		}
	};

	class Adapter extends BaseAdapter {
		List<ListItem> items = new ArrayList<ListItem>();

		/**
		 * Each section adds one title item, then its entries grouped in threes; 7 entries give
		 * rows of 3, 3 and 1. Null entries are skipped without breaking the grouping.
		 */
		public Adapter(JSONArray list) {
			for (int i = 0; i < list.length(); i++) {
				JSONObject data = list.optJSONObject(i);

				ListItem titleItem = new ListItem();
				titleItem.type = ListItemViewType.title;
				titleItem.title = data.optString("title");
				items.add(titleItem);

				JSONArray dataList = data.optJSONArray("list");
				if (dataList != null) {
					List<String> keys = new ArrayList<String>();
					List<String> cnts = new ArrayList<String>();
					List<String> froms = new ArrayList<String>();
					Integer fromStartIdx = null;

					for (int j = 0; j < dataList.length(); j++) {
						JSONObject subData = dataList.optJSONObject(j);
						if (subData == null) {
							continue;
						}
						keys.add(subData.optString("key"));
						cnts.add(subData.optString("cnt"));
						froms.add(subData.optString("from"));

						// Records the raw JSON index of the row's first entry, so label colors
						// continue across rows: entries 0 to 5 give starts 0 and 3, for bg0 to bg2
						// and then bg3 to bg5.
						if (fromStartIdx == null) {
							fromStartIdx = j;
						}

						if (keys.size() == LineItemNum) {
							ListItem cntItem = new ListItem();
							cntItem.type = ListItemViewType.cnt;
							cntItem.keys = keys.toArray(new String[keys.size()]);
							cntItem.cnts = cnts.toArray(new String[keys.size()]);
							cntItem.froms = froms
									.toArray(new String[keys.size()]);
							cntItem.fromStartIdx = fromStartIdx;
							items.add(cntItem);

							keys.clear();
							cnts.clear();
							froms.clear();
							fromStartIdx = null;
						}
					}
					// Emits the final partial row left over when the count is not a multiple of
					// three.
					if (keys.size() != 0) {
						ListItem cntItem = new ListItem();
						cntItem.type = ListItemViewType.cnt;
						cntItem.keys = keys.toArray(new String[keys.size()]);
						cntItem.cnts = cnts.toArray(new String[keys.size()]);
						cntItem.froms = froms.toArray(new String[keys.size()]);
						cntItem.fromStartIdx = fromStartIdx;
						keys.clear();
						cnts.clear();
						froms.clear();
						items.add(cntItem);
					}
				}
			}
		}

		@Override
		public int getViewTypeCount() {
			return ListItemViewType.values().length;
		}

		@Override
		public int getItemViewType(int position) {
			return items.get(position).type.ordinal();
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return items.get(position).hashCode();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// ListView hands back only views of the same view type, so a recycled view's tagged
			// holder matches the item's type.
			ViewGroup listItem = (ViewGroup) convertView;
			ListItemViewHolder viewHolder = null;
			ListItem item = items.get(position);
			if (listItem == null) {
				switch (item.type) {
					case title:
						listItem = (ViewGroup) inflater.inflate(
								R.layout.ancient_dataline_detail_item_title,
								parent, false);
						viewHolder = new ListItemViewHolder(listItem, ListItemViewType.title);
						break;
					case cnt:
						listItem = (ViewGroup) inflater.inflate(
								R.layout.ancient_dataline_detail_item_cnt,
								parent, false);
						viewHolder = new ListItemViewHolder(listItem, ListItemViewType.cnt);
						break;
				}
				listItem.setTag(viewHolder);
			}
			// A holder is only created for new views; recycled ones reuse the one saved in their
			// tag.
			if (viewHolder == null) {
				viewHolder = (ListItemViewHolder) listItem.getTag();
			}
			viewHolder.bindData(item);
			return listItem;
		}
	}

	class ListItem {
		ListItemViewType type;

		String title;
		String[] keys;
		String[] cnts;
		String[] froms;
		Integer fromStartIdx;
	}

	class ListItemViewHolder {
		TextView title;

		ViewGroup[] books;
		TextView[] cnts;
		TextView[] froms;

		ListItemViewHolder(ViewGroup listItem, ListItemViewType type) {
			switch (type) {
				case title:
					title = (TextView) listItem
							.findViewById(R.id.anicent_dataline_title);
					break;
				case cnt:
					books = new ViewGroup[LineItemNum];
					cnts = new TextView[LineItemNum];
					froms = new TextView[LineItemNum];
					for (int i = 0; i < LineItemNum; i++) {
						// Each child i is expected to be a container whose first child is the
						// tile.
						ViewGroup rLayout = (ViewGroup) listItem.getChildAt(i);
						books[i] = (ViewGroup) rLayout.getChildAt(0);

						// Each tile gets its own shadow drawable, built from the sizes that
						// resLoad loaded.
						Drawable shadowDrawable = TAndroid
								.shadowDrawable(AncientDatalineDetailActv.this,
										BookShadowColor, BookShadowCenterAlpha,
										BookShadowAroundAlpha, BookShadowWidth,
										false, BookShadowRadius);
						books[i].setBackgroundDrawable(shadowDrawable);

						cnts[i] = (TextView) books[i]
								.findViewById(R.id.ancient_dataline_book_cnt);
						froms[i] = (TextView) books[i]
								.findViewById(R.id.ancient_dataline_book_from);
					}
					break;
			}
		}

		void bindData(ListItem item) {
			switch (item.type) {
				case title:
					title.setText(item.title);
					break;
				case cnt:
					int i;
					for (i = 0; i < item.keys.length; i++) {
						books[i].setVisibility(View.VISIBLE);
						books[i].setOnClickListener(bookClick);
						books[i].setTag(R.id.tag_key, item.keys[i]);
						books[i].setTag(R.id.tag_cnt, item.cnts[i]);

						cnts[i].setText(item.cnts[i]);
						froms[i].setText(item.froms[i]);
						froms[i].setBackgroundResource(bookFromBgs[(item.fromStartIdx + i)%bookFromBgs.length]);
					}
					// Recycled rows may have been full, so unused tiles are hidden with GONE and
					// lose their listeners.
					for (; i < LineItemNum; i++) {
						books[i].setVisibility(View.GONE);
						books[i].setOnClickListener(null);
					}
					break;
			}
		}
	}

	private void resLoad() {
		// Loads both sizes once per activity instance, guarded by the width alone.
		if (BookShadowWidth == null) {
			BookShadowWidth = getResources()
					.getDimensionPixelSize(
							R.dimen.ancient_dataline_book_shadow_width);
			BookShadowRadius = getResources()
					.getDimensionPixelSize(
							R.dimen.ancient_dataline_book_shadow_radius);
		}
	}
}
