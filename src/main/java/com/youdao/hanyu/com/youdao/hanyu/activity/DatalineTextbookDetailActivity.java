/*
 * Shows the textbook classical-text list for one textbook edition, grouped under grade headings,
 * and a right-hand drawer for choosing another edition. initControls shows a Waiting overlay and
 * asks DBClient for the cached "textbook_config" entry. dataCallback then builds the rows, scrolls
 * to the stored grade and fills the drawer with edition buttons grouped by school level. Tapping
 * an edition rebuilds the rows through Adapter.getDataFromJson; tapping a book opens a detail
 * screen. The static Adapter.adapterEdition holds the edition chosen by the latest getDataFromJson
 * call and is read right after each call.
 */
package com.youdao.hanyu.com.youdao.hanyu.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.youdao.hanyu.LocalStorage;
import com.youdao.hanyu.R;
import com.youdao.hanyu.activity.WebActv;
import com.youdao.hanyu.com.youdao.hanyu.activity.base.BaseActivity;
import com.youdao.hanyu.com.youdao.hanyu.adapter.SimpleBaseAdapter;
import com.youdao.hanyu.com.youdao.hanyu.annotation.Injector;
import com.youdao.hanyu.com.youdao.hanyu.annotation.ViewId;
import com.youdao.hanyu.com.youdao.hanyu.callback.YuwenCallBack;
import com.youdao.hanyu.com.youdao.hanyu.db.DBClient;
import com.youdao.hanyu.com.youdao.hanyu.layout.Waiting;
import com.youdao.hanyu.com.youdao.hanyu.model.AncientDataLineType;
import com.youdao.hanyu.com.youdao.hanyu.model.AncientDatalineItem;
import com.youdao.hanyu.com.youdao.hanyu.statistics.ActionLog;
import com.youdao.hanyu.com.youdao.hanyu.statistics.YuwenServerLog;
import com.youdao.hanyu.com.youdao.hanyu.view.FlowLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

// 课内古诗文
public class DatalineTextbookDetailActivity extends BaseActivity
		implements View.OnClickListener{
    @ViewId(R.id.toolbar_back) View toolbarBack;
	@ViewId(R.id.toolbar_title) TextView toolbarTitle;
	@ViewId(R.id.drawer_layout) DrawerLayout drawerLayout;
	@ViewId(R.id.drawer_img) ImageView drawerImager;
	@ViewId(R.id.toolbar_drawer) View btnDrawer;
	@ViewId(R.id.list) ListView mListView;
	@ViewId(R.id.edition_txt) TextView editionTextview;
	@ViewId(R.id.right_menu_linearlayout) LinearLayout rightContainer;
	@ViewId(R.id.menu_layout_right) RelativeLayout rightLayout;
	/**
	 * Number of book slots in one content row; getDataFromJson groups entries by this count and
	 * getItemView expects that many child slots in each content row layout.
	 */
	private static final int LineItemNum = 3;
	private Adapter adapter;
    /**
     * Holds the "json_data" intent extra as a raw string.
     */
    private String jsonData;
	/**
	 * Fixed to textbook in initControls; bookClick branches on it and each built content row is
	 * tagged with it.
	 */
	private AncientDataLineType type;
	private Waiting waiting;
	/**
	 * The "param" array from the cached config; the edition list is rebuilt from it on every
	 * edition tap.
	 */
	private JSONArray bookData;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_dataline_textbook_detail;
	}

	@Override
	protected void readIntent() {
        jsonData = getIntent().getStringExtra("json_data");
	}

	@Override
	protected void initControls(Bundle savedInstanceState) {
		toolbarTitle.setText("课内古诗文");
		// The overlay is created before the cache request so that dataCallback can remove it or
		// replace it with an error text.
		waiting = new Waiting(this, drawerLayout);
		type = AncientDataLineType.textbook;
		DBClient.cacheGet("textbook_config", dataCallback, "param");
	}

	/**
	 * Maps a school-level code to its drawer heading; an edition belongs to a level when its
	 * "grade" string contains the code. HashMap iteration decides which of the two sections is
	 * drawn first.
	 */
	private static final HashMap<String, String> bookIndexMap = new HashMap<String, String>();
	static{
		bookIndexMap.put("c", "初中");
		bookIndexMap.put("g", "高中");
	}
	private YuwenCallBack dataCallback = new YuwenCallBack() {
		@Override
		public void run() {
			// The config object is taken from the second callback argument; when it is null the
			// overlay shows an error text instead of the list.
			JSONObject json = (JSONObject) getobjs()[1];
			if(json != null){
				bookData = json.optJSONArray("param");
				// A null edition makes getDataFromJson use the stored book, or else the first
				// entry's edition.
				adapter  = new Adapter(mContext, Adapter.getDataFromJson(type, bookData, null));
				adapter.setBookClickListener(bookClick);
				mListView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
				// getDataFromJson has just set adapterEdition to the edition it actually used, so
				// the label matches the rows shown.
				editionTextview.setText(Adapter.adapterEdition);
				String grade = LocalStorage.grade.getStr();
				if(grade != null){
					adapter.scrollToGrade(mListView, grade);
				}
				// Clears the drawer first so that a repeated callback does not duplicate the
				// sections.
				rightContainer.removeAllViews();
				for(String key : bookIndexMap.keySet()){
					String name = bookIndexMap.get(key);
					ViewGroup nameLayout = (ViewGroup)LayoutInflater.from(mContext).inflate(R.layout.textbook_index_name_layout,
							rightContainer, false);
					TextView nameText = (TextView)nameLayout.findViewById(R.id.name_index_txt);
					nameText.setText(name);
					rightContainer.addView(nameLayout);
					ArrayList<String> editionList = new ArrayList<String>();
					// Collects every edition whose grade string contains the level code, for
					// example "c" for 初中, keeping the order they have in the array.
					for(int k=0;k<bookData.length();k++){
						JSONObject obj = bookData.optJSONObject(k);
						String editionGrade = obj.optString("grade");
						if(editionGrade.contains(key)){
							editionList.add(obj.optString("edition"));
						}
					}
					FlowLayout flowLayout = new FlowLayout(mContext);
					Iterator<String> i_editionlist = editionList.iterator();
					while(i_editionlist.hasNext()){
						String edition = i_editionlist.next();
						TextView itemText = (TextView)LayoutInflater.from(mContext).inflate(
								R.layout.text_book_item, flowLayout,
								false);
						itemText.setText(edition);
						// Stores the level code and edition on the button, where indexClick reads
						// them back.
						itemText.setTag(R.id.textbook_grade, key);
						itemText.setTag(R.id.textbook_edition, edition);
						itemText.setOnClickListener(indexClick);
						flowLayout.addView(itemText);
					}
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
					params.gravity = Gravity.CENTER_HORIZONTAL;
					rightContainer.addView(flowLayout, params);
				}
				waiting.remove();
			}else{
				waiting.set(null, "数据异常", false);
			}
		}
	};

	/**
	 * Handles a tap on a drawer edition button: rebuilds the rows for that edition, scrolls to the
	 * first grade of the tapped level and closes the drawer.
	 */
	private View.OnClickListener indexClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String grade = (String)v.getTag(R.id.textbook_grade);
			String edition = (String)v.getTag(R.id.textbook_edition);
			editionTextview.setText(edition);
			// replaceAll swaps in the rows for the tapped edition. getDataFromJson also updates
			// adapterEdition, which the next line copies into the label.
			adapter.replaceAll(Adapter.getDataFromJson(type, bookData, edition));
			editionTextview.setText(Adapter.adapterEdition);
			adapter.notifyDataSetChanged();
			if(grade != null){
				// The tag holds only the level code, so "1" is appended to target the first grade
				// heading. For example, "c" becomes "c1", and scrollToGrade then jumps to the
				// title row whose grade is "c1".
				grade += "1";
				adapter.scrollToGrade(mListView, grade);
			}
			// close drawer
			if(drawerLayout.isDrawerOpen(rightLayout)){
                drawerLayout.closeDrawer(rightLayout);
                // Resets the drawer icon to its closed state, as the toolbar toggle does.
                drawerImager.setImageResource(R.drawable.textbooke_more_icon);
			}
		}
	};

	/**
	 * Handles a tap on a book slot; the slot's tags were set in getItemView, and the screen opened
	 * depends on the activity's line type.
	 */
	private View.OnClickListener bookClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String key = (String) v.getTag(R.id.tag_key);
			String cnt = (String) v.getTag(R.id.tag_cnt);
			String contentType = (String) v.getTag(R.id.tag_contenttype);
			if (cnt != null) {
				// Line breaks are stripped so the logged query and the "title" extra are one line.
				cnt = cnt.replaceAll("\n", "");
			}
			Intent intent;
			HashMap<String, String> logmap;
			logmap = new HashMap<String, String>();
			logmap.put("q", cnt);
			// The log type is the toolbar title followed by the character '2'.
			logmap.put("type", toolbarTitle.getText().toString() + '2');
			switch (type) {
				case classical:
					intent = new Intent(mContext, ClassicalActivity.class);
					intent.putExtra("title", key);
					intent.putExtra("dataType", "classical3_0");
					mContext.startActivity(intent);
					YuwenServerLog.logForAction(ActionLog.classical_recommand_book_click, logmap);
					break;
				case textbook:
					intent = new Intent(mContext, ClassicalActivity.class);
					intent.putExtra("title", key);
					intent.putExtra("dataType", "textbook");
					mContext.startActivity(intent);
					break;
				case words:
					intent = new Intent(mContext, DatalineWordsActivity.class);
					intent.putExtra("key", key);
					intent.putExtra("title", cnt);
					intent.putExtra("content", contentType);
					startActivity(intent);
					break;
				case web:
					intent = new Intent(mContext, WebActv.class);
					intent.putExtra("url", key);
					startActivity(intent);
					break;
				case recite:
					intent = new Intent(mContext, ReciteActivity.class);
					intent.putExtra("key", key);
					intent.putExtra("datatype", "classical3_0");
					startActivity(intent);
					YuwenServerLog.logForAction(ActionLog.recite_recommand_click, logmap);
					break;
			}
		}
	};

	@Override
	protected void setListeners() {
        toolbarBack.setOnClickListener(this);
        btnDrawer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles the right drawer and swaps the icon to match the new state.
                if (drawerLayout.isDrawerOpen(rightLayout)) {
                    drawerLayout.closeDrawer(rightLayout);
                    drawerImager.setImageResource(R.drawable.textbooke_more_icon);
                } else {
                    drawerLayout.openDrawer(rightLayout);
                    drawerImager.setImageResource(R.drawable.textbook_icon);
                }
            }
        });
		// Logs each opening and closing of the edition drawer under the same type, with "open" or
		// "close" as the query.
		drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {
			}

			@Override
			public void onDrawerOpened(View drawerView) {
                HashMap<String, String> logmap = new HashMap<String, String>();
                logmap.put("type", "textbookEditionIndex");
                logmap.put("q", "open");
                YuwenServerLog.logForAction(ActionLog.right_drawer_click, logmap);
			}

			@Override
			public void onDrawerClosed(View drawerView) {
                HashMap<String, String> logmap = new HashMap<String, String>();
                logmap.put("type", "textbookEditionIndex");
                logmap.put("q", "close");
                YuwenServerLog.logForAction(ActionLog.right_drawer_click, logmap);
			}

			@Override
			public void onDrawerStateChanged(int newState) {
			}
		});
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
	 * Turns the edition config into two kinds of rows, grade title rows and content rows of up to
	 * LineItemNum books, and renders them.
	 */
	static class Adapter extends SimpleBaseAdapter<AncientDatalineItem>{
		@ViewId(R.id.anicent_dataline_title) TextView datalineTitle;
		/**
		 * Static, so it is shared by every adapter instance and overwritten on each
		 * getDataFromJson call.
		 */
		public static String adapterEdition;
		/**
		 * Chooses an edition, then flattens the matching config entries into rows. Each grade
		 * object gives one title row followed by its books, grouped into rows of LineItemNum. For
		 * example, seven books give rows of 3, 3 and 1.
		 */
		public static List<AncientDatalineItem> getDataFromJson(AncientDataLineType type, JSONArray list, String edition){
			// Edition fallback order: the argument, then the stored book setting, then the edition
			// of the first array entry.
			if(edition == null || edition.length()==0){
				edition = LocalStorage.book.getStr();
			}
			if(edition == null || edition.length() == 0){
				edition = list.optJSONObject(0).optString("edition");
			}
			adapterEdition = edition;
			List<AncientDatalineItem> datalineItems = new ArrayList<AncientDatalineItem>();
			for(int i=0;i<list.length();i++){
				JSONObject dataJson = list.optJSONObject(i);
				String book = dataJson.optString("edition");
				// Every entry with a matching edition contributes rows, so duplicate editions
				// append their grades one after another.
				if(book != null && edition.equals(book)){
					JSONArray bookList = dataJson.optJSONArray("list");
					for(int k = 0;k<bookList.length();k++){
						JSONObject data = bookList.optJSONObject(k);
						AncientDatalineItem titleItem = new AncientDatalineItem();
						titleItem.setType(AncientDatalineItem.ListItemType.title);
						titleItem.setTitle(data.optString("title"));
						titleItem.setGrade(data.optString("grade"));
						datalineItems.add(titleItem);
						JSONArray dataList = data.optJSONArray("list");
						if(dataList != null){
							List<String> keys = new ArrayList<String>();
							List<String> cnts = new ArrayList<String>();
							List<String> froms = new ArrayList<String>();
							List<String> contentTypes = new ArrayList<String>();
							Integer fromStartIdx = null;
							for (int j = 0; j < dataList.length(); j++) {
								AncientDatalineItem item;
								JSONObject subData = dataList.optJSONObject(j);
								// Null entries are skipped and take no slot, so the grouping
								// counts only real books.
								if (subData != null) {
									keys.add(subData.optString("id"));
									cnts.add(subData.optString("title"));
									froms.add(subData.optString("author"));
									contentTypes.add(subData.optString("type"));
									if (fromStartIdx == null) {
										fromStartIdx = j;
									}
									if (keys.size() == LineItemNum) {
										item = new AncientDatalineItem();
										item.setType(AncientDatalineItem.ListItemType.content);
										// Copies are stored because the working lists are cleared
										// and reused for the next row.
										item.setKeys(new ArrayList<String>(keys));
										item.setContents(new ArrayList<String>(cnts));
										item.setFroms(new ArrayList<String>(froms));
										item.setContentTypes(new ArrayList<String>(contentTypes));
										item.setDataLineType(type);
										datalineItems.add(item);
										keys.clear();
										cnts.clear();
										froms.clear();
										contentTypes.clear();
										fromStartIdx = null;
									}
								}
							}
							// Flushes the remaining one or two books as a shorter final row;
							// getItemView hides the unused slots.
							if (keys.size() != 0) {
								AncientDatalineItem item = new AncientDatalineItem();
								item.setType(AncientDatalineItem.ListItemType.content);
								item.setKeys(new ArrayList<String>(keys));
								item.setContents(new ArrayList<String>(cnts));
								item.setFroms(new ArrayList<String>(froms));
								item.setContentTypes(new ArrayList<String>(contentTypes));
								item.setDataLineType(type);
								keys.clear();
								cnts.clear();
								froms.clear();
								contentTypes.clear();
								datalineItems.add(item);
							}
						}
					}
				}
			}
			return datalineItems;
		}

		/**
		 * Selects the first title row whose grade equals the given code. Nothing happens for an
		 * empty code or when no row matches.
		 */
		public void scrollToGrade(ListView listView, String grade){
			if(grade == null || grade.length()==0){
				return;
			}
			for(int i=0;i<data.size();i++){
				AncientDatalineItem item = data.get(i);
				if(item.getType() == AncientDatalineItem.ListItemType.title
						&& grade.equals(item.getGrade())){
					listView.setSelection(i);
					break;
				}
			}
		}

		private View.OnClickListener bookClick;

        public Adapter(Context context, List<AncientDatalineItem> data) {
            super(context, data);
        }

		public void setBookClickListener(View.OnClickListener bookClick) {
			this.bookClick = bookClick;
		}

		/**
		 * Must agree with getItemResource and with the count of 2 below, so a recycled view always
		 * has the layout its row expects.
		 */
		@Override
		public int getItemViewType(int position) {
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
		public View getItemView(int position, View convertView, SimpleBaseAdapter<AncientDatalineItem>.ViewHolder holder, boolean isInitializeConvertView) {
			ViewGroup[] books;
			TextView[] cnts;
			TextView[] froms;
			switch (data.get(position).getType()) {
				case title:
					// Title rows share the single annotated field, so it is bound to this row's
					// view before the text is set.
					Injector.inject(this, convertView);
					datalineTitle.setText(data.get(position).getTitle());
					break;
				case content:
					books = new ViewGroup[LineItemNum];
					cnts = new TextView[LineItemNum];
					froms = new TextView[LineItemNum];
					for (int i = 0; i < LineItemNum; i++) {
						// Each slot is the first child of the i-th child of the row layout, and
						// that layout must have at least LineItemNum children.
						books[i] = (ViewGroup)((ViewGroup)((ViewGroup) convertView).getChildAt(i)).getChildAt(0);
						cnts[i] = (TextView) books[i].findViewById(R.id.ancient_dataline_book_cnt);
						froms[i] = (TextView) books[i].findViewById(R.id.ancient_dataline_book_from);
					}
					int i;
					// Only as many slots are filled as the row has books, which is between 1 and
					// LineItemNum.
					for (i = 0; i < data.get(position).getKeys().size(); i++) {
						books[i].setVisibility(View.VISIBLE);
						if (bookClick != null) {
							// The listener is set only when one was supplied, and recycled rows
							// keep it.
							books[i].setOnClickListener(bookClick);
						}
						books[i].setTag(R.id.tag_key, data.get(position).getKeys().get(i));
						books[i].setTag(R.id.tag_cnt, data.get(position).getContents().get(i));
						books[i].setTag(R.id.tag_contenttype, data.get(position).getContents().get(i));
						// wrap the title into lines of five characters
						StringBuilder sb = new StringBuilder();
						// Splits the title into five-character lines. size_n is the number of full
						// lines followed by a newline. A length of 12 gives size_n 2, so the text
						// is "abcde\nfghij\n" plus "kl". A length of 10 gives size_n 1, so the
						// text is "abcde\n" plus "fghij", with no trailing newline.
						int len = data.get(position).getContents().get(i).length();
						int size = len / 5;
						int size_mod = len % 5;
						int size_n = size_mod == 0 ? size - 1 : size;
						for (int k = 0; k < size_n; k++) {
							sb.append(data.get(position).getContents().get(i).substring(k * 5, k * 5 + 5));
							sb.append('\n');
						}
						// An empty title gives size_n -1. The loop has already run zero times, so
						// the value is logged and reset to 0 and the text stays empty.
						if (size_n < 0) {
							Log.e("dev test", data.get(position).getContents().get(i));
							size_n = 0;
						}
						if (size_n * 5 < len) {
							sb.append(data.get(position).getContents().get(i).substring(size_n * 5));
						}
						cnts[i].setText(sb.toString());
						froms[i].setText(data.get(position).getFroms().get(i));
						// Cycles through the five backgrounds, offset by row position, so adjacent
						// books and adjacent rows get different covers.
						books[i].setBackgroundResource(
								bookBgs[(position + i) % bookBgs.length]);
					}
					// Hides the leftover slots and drops their listeners, because a recycled row
					// may still carry them from an earlier, fuller row.
					for (; i < LineItemNum; i++) {
						books[i].setVisibility(View.GONE);
						books[i].setOnClickListener(null);
					}
					break;
			}
			return convertView;
		}
	}

	/**
	 * Book cover backgrounds indexed modulo their count by getItemView.
	 */
	private static final int[] bookBgs = {
			R.drawable.book_bg_01,
			R.drawable.book_bg_02,
			R.drawable.book_bg_03,
			R.drawable.book_bg_04,
			R.drawable.book_bg_05};
}
