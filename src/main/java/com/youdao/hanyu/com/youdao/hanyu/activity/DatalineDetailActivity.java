/*
 * Shows a list of book cards built from a JSON string passed in the starting intent. initControls
 * parses that string into a type, a toolbar title and a list of sections, and
 * Adapter.getDataFromJson flattens the sections into title rows and content rows of up to
 * LineItemNum books. Sections whose grade does not match LocalStorage.grade are dropped. The
 * adapter stores each book's key, title and content type as view tags, and bookClick reads them
 * back to open a screen chosen by the parsed type. initControls depends on jsonData having been
 * filled by readIntent and on the @ViewId fields being bound.
 */
package com.youdao.hanyu.com.youdao.hanyu.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.youdao.hanyu.LocalStorage;
import com.youdao.hanyu.R;
import com.youdao.hanyu.activity.WebActv;
import com.youdao.hanyu.com.youdao.hanyu.activity.base.BaseActivity;
import com.youdao.hanyu.com.youdao.hanyu.adapter.SimpleBaseAdapter;
import com.youdao.hanyu.com.youdao.hanyu.annotation.Injector;
import com.youdao.hanyu.com.youdao.hanyu.annotation.ViewId;
import com.youdao.hanyu.com.youdao.hanyu.layout.Waiting;
import com.youdao.hanyu.com.youdao.hanyu.model.AncientDataLineType;
import com.youdao.hanyu.com.youdao.hanyu.model.AncientDatalineItem;
import com.youdao.hanyu.com.youdao.hanyu.statistics.ActionLog;
import com.youdao.hanyu.com.youdao.hanyu.statistics.YuwenServerLog;
import com.youdao.hanyu.com.youdao.hanyu.utils.JsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DatalineDetailActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Intent extra key whose value is a JSON object string with "type", "title" and "list" fields.
	 */
	public static final String INTENT_JSON = "json_data";

	private String jsonData;

	/**
	 * Set only when the "type" string maps to a known AncientDataLineType; bookClick switches on
	 * it to pick the target screen.
	 */
	private AncientDataLineType type;

	@ViewId(R.id.toolbar_back)
	View toolbarBack;
	@ViewId(R.id.toolbar_title)
	TextView toolbarTitle;
	@ViewId(R.id.content_layout)
	ViewGroup layout;
	@ViewId(R.id.list)
	ListView mListView;

	/**
	 * Covers the content layout until the list is built: it is removed on success and switched to
	 * reWait on any failure.
	 */
	private Waiting waiting;

    protected int getLayoutId() {
		return R.layout.activity_dataline_detail;
	}

	protected void readIntent() {
		jsonData = getIntent().getStringExtra(INTENT_JSON);
	}

	/**
	 * Every failure in parsing or building the list lands in the catch and shows the retry state.
	 * This includes bad JSON, an unknown type, and a missing top-level "list", which makes
	 * getDataFromJson throw on list.length().
	 */
	protected void initControls(Bundle savedInstanceState) {
		waiting = new Waiting(this, layout);
		try {
			JSONObject dataline = JsonUtils.jsonObj(jsonData);
			type = AncientDataLineType.get(dataline.optString("type"));
			// An unknown type is thrown on purpose, so the screen shows the retry state and no
			// list is built whose clicks bookClick could not route.
			if (type == null) {
				throw new RuntimeException("DatalineType[" + dataline.optString("type") + "] not support");
			}
			toolbarTitle.setText(dataline.optString("title"));
			JSONArray dataList = dataline.optJSONArray("list");

			Adapter adapter = new Adapter(mContext, Adapter.getDataFromJson(type, dataList));
			// The adapter attaches this listener to every visible book cell, so book clicks reach
			// the activity's bookClick.
			adapter.setBookClickListener(bookClick);
			mListView.setAdapter(adapter);
			waiting.remove();
		} catch (Exception e) {
			waiting.reWait();
		}
	}

	protected void setListeners() {
		toolbarBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.toolbar_back:
				finish();
				break;
		}
	}

	/**
	 * Feeds the ListView a flat list with two row kinds: a section title, or a content row holding
	 * up to LineItemNum books side by side.
	 */
	public static class Adapter extends SimpleBaseAdapter<AncientDatalineItem> {
		private View.OnClickListener bookClick;
		/**
		 * Shared by all title rows and rebound by Injector.inject on each title view, so it is
		 * valid only right after that call.
		 */
		@ViewId(R.id.anicent_dataline_title)
		TextView datalineTitle;

		/**
		 * Each kept section yields one title row, then its entries in groups of LineItemNum. With
		 * LineItemNum = 3, a section of 7 entries gives a title row and content rows of 3, 3 and 1
		 * books.
		 */
		public static List<AncientDatalineItem> getDataFromJson(AncientDataLineType type, JSONArray list) {
			List<AncientDatalineItem> items = new ArrayList<>();
			for (int i = 0; i < list.length(); i++) {
				JSONObject data = list.optJSONObject(i);
				String grade = data.optString("grade");
				// A skipped section adds no title row, so it leaves no trace in the list.
				if (grade != null && !grade.contains(LocalStorage.grade.getStr())) {
					continue;
				}
				AncientDatalineItem titleItem = new AncientDatalineItem();
				titleItem.setType(AncientDatalineItem.ListItemType.title);
				titleItem.setTitle(data.optString("title"));
				items.add(titleItem);

				// A section without a "list" array still keeps its title row, just with no content
				// rows under it.
				JSONArray dataList = data.optJSONArray("list");
				if (dataList == null) {
					continue;
				}
				List<String> keys = new ArrayList<>();
				List<String> cnts = new ArrayList<>();
				List<String> froms = new ArrayList<>();
				List<String> contentTypes = new ArrayList<>();
				Integer fromStartIdx = null;

				for (int j = 0; j < dataList.length(); j++) {
					JSONObject subData = dataList.optJSONObject(j);
					// Non-object entries are skipped without leaving an empty slot, so a row's
					// books need not come from consecutive indices.
					if (subData == null) {
						continue;
					}
					keys.add(subData.optString("key"));
					cnts.add(subData.optString("title"));
					froms.add(subData.optString("author"));
					contentTypes.add(subData.optString("type"));
					if (fromStartIdx == null) {
						fromStartIdx = j;
					}
					// A full row is flushed with copies of the buffers, because the same buffers
					// are cleared and reused for the next row.
					if (keys.size() == LineItemNum) {
						AncientDatalineItem cntItem = new AncientDatalineItem();
						cntItem.setType(AncientDatalineItem.ListItemType.content);
						cntItem.setKeys(new ArrayList<>(keys));
						cntItem.setContents(new ArrayList<>(cnts));
						cntItem.setFroms(new ArrayList<>(froms));
						cntItem.setContentTypes(new ArrayList<>(contentTypes));
						cntItem.setDataLineType(type);
						items.add(cntItem);

						keys.clear();
						cnts.clear();
						froms.clear();
						contentTypes.clear();
						fromStartIdx = null;
					}
				}
				// Flushes a last, partly filled row, such as the single leftover book when 7
				// entries are split by 3.
				if (keys.size() != 0) {
					AncientDatalineItem cntItem = new AncientDatalineItem();
					cntItem.setType(AncientDatalineItem.ListItemType.content);
					cntItem.setKeys(new ArrayList<>(keys));
					cntItem.setContents(new ArrayList<>(cnts));
					cntItem.setFroms(new ArrayList<>(froms));
					cntItem.setContentTypes(new ArrayList<>(contentTypes));
					cntItem.setDataLineType(type);
					keys.clear();
					cnts.clear();
					froms.clear();
					contentTypes.clear();
					items.add(cntItem);
				}
			}
			return items;
		}

		public Adapter(Context context, List<AncientDatalineItem> data) {
			super(context, data);
		}

		public void setBookClickListener(View.OnClickListener listener) {
			this.bookClick = listener;
		}

		@Override
		public int getItemViewType(int position) {
			// These 0/1 values must stay within getViewTypeCount, so the ListView only hands back
			// recycled views of the matching layout.
			return data.get(position).getType() == AncientDatalineItem.ListItemType.title ? 0 : 1;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemResource(int position) {
			return data.get(position).getType() == AncientDatalineItem.ListItemType.title ? R.layout.dataline_detail_item_title : R.layout.dataline_detail_item_content;
		}

		@Override
		public View getItemView(int position, View convertView, ViewHolder holder, boolean isInitializeConvertView) {
			switch (data.get(position).getType()) {
				case title:
					Injector.inject(this, convertView);
					datalineTitle.setText(data.get(position).getTitle());
					break;
				case content:
					ViewGroup[] books = new ViewGroup[LineItemNum];
					TextView[] cnts = new TextView[LineItemNum];
					TextView[] froms = new TextView[LineItemNum];
					int i = 0;
					for (; i < LineItemNum; i++) {
						// The content layout needs at least LineItemNum children, each with the
						// book ViewGroup as its first child. Otherwise the casts or getChildAt
						// fail.
						books[i] = (ViewGroup) ((ViewGroup) ((ViewGroup) convertView).getChildAt(i)).getChildAt(0);
						cnts[i] = (TextView) books[i].findViewById(R.id.ancient_dataline_book_cnt);
						froms[i] = (TextView) books[i].findViewById(R.id.ancient_dataline_book_from);
					}
					for (i = 0; i < data.get(position).getKeys().size(); i++) {
						books[i].setVisibility(View.VISIBLE);
						if (this.bookClick != null) {
							books[i].setOnClickListener(this.bookClick);
						}
						// bookClick reads these tags back, so they must hold this row's values
						// even when the view is recycled.
						books[i].setTag(R.id.tag_key, data.get(position).getKeys().get(i));
						books[i].setTag(R.id.tag_cnt, data.get(position).getContents().get(i));
						books[i].setTag(R.id.tag_contenttype, data.get(position).getContentTypes().get(i));
						// Break the title into lines of five characters
						StringBuilder sb = new StringBuilder();
						// The text gets a newline after every full five-character run, with no
						// newline at the end. For example, 12 characters give size 2, mod 2,
						// size_n 2, so the result is 5+5+2 on three lines. 10 characters give
						// size_n 1, so the result is 5+5 on two lines. An empty title gives size_n
						// -1 and leaves the text empty.
						int len = data.get(position).getContents().get(i).length();
						int size = len / 5;
						int size_mod = len % 5;
						int size_n;
						if (size_mod == 0) {
							size_n = size - 1;
						} else {
							size_n = size;
						}
						for (int k = 0; k < size_n; k++) {
							sb.append(data.get(position).getContents().get(i).substring(k * 5, k * 5 + 5));
							sb.append('\n');
						}
						if (size_n < 0) {
							Log.e("kw test", data.get(position).getContents().get(i));
						}
						if (size_n >= 0 && size_n * 5 < len)
							sb.append(data.get(position).getContents().get(i).substring(size_n * 5));
						cnts[i].setText(sb.toString());
						froms[i].setText(data.get(position).getFroms().get(i));
						// Backgrounds cycle through the five bookBgs by position+i, so each row
						// starts one drawable later than the row above.
						books[i].setBackgroundResource(bookBgs[(position + i) % bookBgs.length]);
					}
					// Unused cells are hidden and lose their listener, because a recycled row may
					// still carry a click handler from a fuller row.
					for (i = data.get(position).getKeys().size(); i < LineItemNum; i++) {
						books[i].setVisibility(View.GONE);
						books[i].setOnClickListener(null);
					}
					break;
			}
			return convertView;
		}
	}

	/**
	 * Number of book cells per content row. It is used both when grouping data and when looking up
	 * cells in the content layout.
	 */
	private static final int LineItemNum = 3;

	/**
	 * Routes a book click using the parsed type: classical and recite open their screens with the
	 * key and send a log, web opens the key as a URL, and words passes key, title and content
	 * type. The log's "type" is the toolbar title with "2" appended.
	 */
	private View.OnClickListener bookClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			String key = (String) v.getTag(R.id.tag_key);
			String cnt = (String) v.getTag(R.id.tag_cnt);
			String contentType = (String) v.getTag(R.id.tag_contenttype);
			if (cnt != null) {
				// Removes any newlines from the title, so the logged query and the words-screen
				// title are a single line.
				cnt = cnt.replaceAll("\n", "");
			}
			HashMap<String, String> logmap = new HashMap<>();
			logmap.put("q", cnt);
			logmap.put("type", toolbarTitle.getText().toString() + "2");
			switch (type) {
				case classical:
					Intent intent = new Intent(mContext, ClassicalActivity.class);
					intent.putExtra("title", key);
					intent.putExtra("dataType", "classical3_0");
					mContext.startActivity(intent);
					YuwenServerLog.logForAction(ActionLog.classical_recommand_book_click, logmap);
					break;
				case recite:
					Intent reciteintent = new Intent(mContext, ReciteActivity.class);
					reciteintent.putExtra("key", key);
					reciteintent.putExtra("datatype", "classical3_0");
					startActivity(reciteintent);
					YuwenServerLog.logForAction(ActionLog.recite_recommand_click, logmap);
					break;
				case web:
					Intent webintent = new Intent(mContext, WebActv.class);
					webintent.putExtra("url", key);
					startActivity(webintent);
					break;
				case words:
					Intent wordintent = new Intent(mContext, DatalineWordsActivity.class);
					wordintent.putExtra("key", key);
					wordintent.putExtra("title", cnt);
					wordintent.putExtra("content", contentType);
					startActivity(wordintent);
					break;
				default:
					break;
			}

		}
	};

	/**
	 * Five book backgrounds, picked by (position + i) % 5 in getItemView.
	 */
	private static final int[] bookBgs = new int[] { R.drawable.book_bg_01, R.drawable.book_bg_02, R.drawable.book_bg_03,
			R.drawable.book_bg_04, R.drawable.book_bg_05 };
}
