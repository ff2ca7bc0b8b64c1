/*
 * Shows the same kind of JSON-driven list as the detail screen, but with four cards per content
 * row and a different card layout. initControls parses the intent's JSON string into a type, a
 * title and grade-filtered sections. Adapter.getDataFromJson turns these into title rows and rows
 * of up to four entries. The adapter tags each card with its key, title and content type, and
 * bookClick uses those tags with the parsed type to open the next screen. jsonData must already be
 * set by readIntent and the injected views bound when initControls runs.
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
import com.youdao.hanyu.com.youdao.hanyu.view.ClassicalTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DatalineKnowledgeActivity extends BaseActivity {
	/**
	 * Intent extra key carrying the JSON object string with "type", "title" and "list".
	 */
	public static final String INTENT_JSON = "json_data";

	private String jsonData;

	/**
	 * Null until initControls maps "type" successfully. bookClick branches on it.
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
	 * Loading overlay on the content layout: removed once the adapter is set, and put into reWait
	 * when anything fails.
	 */
	private Waiting waiting;

	protected int getLayoutId() {
		return R.layout.activity_dataline_detail;
	}

	protected void readIntent() {
		jsonData = getIntent().getStringExtra(INTENT_JSON);
	}

	/**
	 * Any failure shows the retry state instead of a partial list: bad JSON, an unsupported type,
	 * or a missing "list" that makes list.length() throw in getDataFromJson.
	 */
	protected void initControls(Bundle savedInstanceState) {
		waiting = new Waiting(this, layout);
		try {
			JSONObject dataline = JsonUtils.jsonObj(jsonData);
			type = AncientDataLineType.get(dataline.optString("type"));
			// An unsupported type is turned into an exception, so no list is shown whose cards
			// bookClick could not route.
			if (type == null) {
				throw new RuntimeException("DatalineType[" + dataline.optString("type") + "] not support");
			}
			toolbarTitle.setText(dataline.optString("title"));
			JSONArray dataList = dataline.optJSONArray("list");

			Adapter adapter = new Adapter(mContext, Adapter.getDataFromJson(type, dataList));
			adapter.setBookClickListener(bookClick);
			mListView.setAdapter(adapter);
			waiting.remove();
		} catch (Exception e) {
			waiting.reWait();
		}
	}

	protected void setListeners() {
		toolbarBack.setOnClickListener(backListener);
	}

    /**
     * The back button is handled by its own listener here, so the activity does not implement
     * OnClickListener itself.
     */
    private View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

	/**
	 * Two row kinds: a section title, or a row of up to LineItemNum knowledge cards built from
	 * favorite_knowledge_item_layout.
	 */
	public static class Adapter extends SimpleBaseAdapter<AncientDatalineItem> {
		private View.OnClickListener bookClick;
		/**
		 * One shared field, rebound by Injector.inject on each title view before use.
		 */
		@ViewId(R.id.anicent_dataline_title)
		TextView datalineTitle;

		/**
		 * With LineItemNum = 4, a section of 10 entries becomes a title row plus rows of 4, 4 and
		 * 2 cards. Sections whose grade string lacks the current LocalStorage grade are left out
		 * entirely.
		 */
		public static List<AncientDatalineItem> getDataFromJson(AncientDataLineType type, JSONArray list) {
			List<AncientDatalineItem> items = new ArrayList<>();
            int listLength = list.length();
			for (int i = 0; i < listLength; i++) {
				JSONObject data = list.optJSONObject(i);
				String grade = data.optString("grade");
				if (grade != null && !grade.contains(LocalStorage.grade.getStr())) {
					continue;
				}
				AncientDatalineItem titleItem = new AncientDatalineItem();
				titleItem.setType(AncientDatalineItem.ListItemType.title);
				titleItem.setTitle(data.optString("title"));
				items.add(titleItem);

				// A section without a "list" array keeps its title row and gets no cards.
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
					// Non-object entries are skipped, so the next valid entry takes the free slot
					// in the current row.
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
					// The buffers are copied into the item before being cleared and refilled for
					// the next row.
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
				// Emits the final partly filled row, such as the last 2 of 10 entries.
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
			// The view type must stay below getViewTypeCount so the ListView only recycles views
			// of the right layout.
			return data.get(position).getType() == AncientDatalineItem.ListItemType.title ? 0 : 1;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemResource(int position) {
			return data.get(position).getType() == AncientDatalineItem.ListItemType.title ? R.layout.dataline_detail_item_title : R.layout.favorite_knowledge_item_layout;
		}

		@Override
		public View getItemView(int position, View convertView, ViewHolder holder, boolean isInitializeConvertView) {
			switch (data.get(position).getType()) {
				case title:
					Injector.inject(this, convertView);
					datalineTitle.setText(data.get(position).getTitle());
					break;
				case content:
					View[] books = new View[LineItemNum];
					ClassicalTextView[] cnts = new ClassicalTextView[LineItemNum];
					int i = 0;
					for (; i < LineItemNum; i++) {
						// Each of the first LineItemNum children of the row layout must contain
						// both book_content and book_layout_bg. Otherwise the lookups return null
						// and the later calls fail.
						ViewGroup bookLayout = (ViewGroup) ((ViewGroup) convertView).getChildAt(i);
						// Only the title text is shown on these cards. The author list built by
						// getDataFromJson is not displayed here.
						cnts[i] = (ClassicalTextView) bookLayout.findViewById(R.id.book_content);
						books[i] = bookLayout.findViewById(R.id.book_layout_bg);
					}
					for (i = 0; i < data.get(position).getKeys().size(); i++) {
						books[i].setVisibility(View.VISIBLE);
						if (this.bookClick != null) {
							books[i].setOnClickListener(this.bookClick);
						}
						// Tags are rewritten on every bind, because recycled views still hold the
						// previous row's values that bookClick would read.
						books[i].setTag(R.id.tag_key, data.get(position).getKeys().get(i));
						books[i].setTag(R.id.tag_cnt, data.get(position).getContents().get(i));
						books[i].setTag(R.id.tag_contenttype, data.get(position).getContentTypes().get(i));
						// Break the title into lines of five characters
						StringBuilder sb = new StringBuilder();
						// Newlines split the title into five-character lines with none at the end.
						// For example, 7 characters give size_n 1, so the text is 5 characters, a
						// newline, then 2 characters. 5 characters give size_n 0, so the text is
						// shown unbroken. An empty title leaves the text empty.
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
						// (position + i) % 5 shifts each row's first background by one, so the
						// same drawable does not line up down a column.
						books[i].setBackgroundResource(bookBgs[(position + i) % bookBgs.length]);
					}
					// Cells past the row's entry count are hidden and their listener cleared, so a
					// recycled view from a full row cannot fire stale clicks.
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
	 * Four cards per row, used both when grouping the data and when looking up cells in each row
	 * view.
	 */
	private static final int LineItemNum = 4;

	/**
	 * Chooses the target from the activity's type: ClassicalActivity or ReciteActivity with the
	 * key plus a log, WebActv with the key as URL, or DatalineWordsActivity with key, title and
	 * content type. Other types do nothing.
	 */
	private View.OnClickListener bookClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			String key = (String) v.getTag(R.id.tag_key);
			String cnt = (String) v.getTag(R.id.tag_cnt);
			String contentType = (String) v.getTag(R.id.tag_contenttype);
			if (cnt != null) {
				cnt = cnt.replaceAll("\n", "");
			}
			HashMap<String, String> logmap = new HashMap<>();
			logmap.put("q", cnt);
			// The logged "type" is the toolbar title with "2" appended.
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
	 * Five card backgrounds, indexed by (position + i) % 5 in getItemView.
	 */
	private static final int[] bookBgs = new int[] { R.drawable.book_new_bg_01, R.drawable.book_new_bg_02, R.drawable.book_new_bg_03,
			R.drawable.book_new_bg_04, R.drawable.book_new_bg_05 };
}
