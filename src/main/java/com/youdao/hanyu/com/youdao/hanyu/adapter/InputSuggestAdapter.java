/*
 * Drives the suggestion list under a search input. An empty query shows the stored history. A
 * non-empty query is answered from the local database through DBClient in non-classical mode, or
 * through YuwenClient in classical mode, where a "load more" footer adds further pages. Every
 * async callback gets back the query it answered and drops its result when that no longer equals
 * the current q. The footer must be attached with setLoadingMore before query, loadingMore or
 * setPageDefault run, because they use it directly. Rows are Suggest types 1, 2 and 3, each with
 * its own layout, and highlight positions colour the matched characters.
 */
package com.youdao.hanyu.com.youdao.hanyu.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.youdao.hanyu.R;
import com.youdao.hanyu.YuwenApplication;
import com.youdao.hanyu.com.youdao.hanyu.annotation.Injector;
import com.youdao.hanyu.com.youdao.hanyu.annotation.ViewId;
import com.youdao.hanyu.com.youdao.hanyu.callback.YuwenCallBack;
import com.youdao.hanyu.com.youdao.hanyu.db.DBClient;
import com.youdao.hanyu.com.youdao.hanyu.db.model.Suggest;
import com.youdao.hanyu.com.youdao.hanyu.network.YuwenClient;
import com.youdao.hanyu.com.youdao.hanyu.utils.JsonUtils;
import com.youdao.hanyu.com.youdao.hanyu.utils.SpannableBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;

public class InputSuggestAdapter extends SimpleBaseAdapter<Suggest> {

	/**
	 * Filled by Injector.inject on the row being bound in getItemView, so these fields refer to
	 * the last bound row and are only meaningful inside that method.
	 */
	@ViewId(R.id.word)
	TextView wordTextView;

	@ViewId(R.id.classical_author)
	TextView classicalAuthorTextview;

	@ViewId(R.id.classical_shorcut)
	TextView classicalShortcutTextView;

	@ViewId(R.id.classical_title)
	TextView classicalTItleTextView;

	@ViewId(R.id.classical_edition)
    TextView classcialEditionTextView;

	@ViewId(R.id.author_dynasty)
	TextView authorDynastyTextView;

	@ViewId(R.id.author_shorcut)
	TextView authorShortcutTextview;

	@ViewId(R.id.author_title)
	TextView authorTitleTextView;

	/**
	 * Current layout id. setTransparency and setAncientModel overwrite it, and so does
	 * getItemResource for each row; for a type outside 1..3 getItemResource returns whatever value
	 * it holds.
	 */
	int suggest_view_res_id = R.layout.input_suggest_item;
	
	public interface LoadingMoreClickListener {
		public void onLoadingMoreClick();
	}
	
	private LoadingMoreClickListener loadingMoreClickListener;
	
	private TextView loadingmoreTxt;
	private View loadingmoreView;
	private List<Suggest> histories = new ArrayList<Suggest>();
	/**
	 * The query the list currently answers; each callback compares its own query with it to reject
	 * stale results.
	 */
	private volatile String q;
	private boolean isClassical;
	private Context context;
	private boolean isTransparent = false;
	/**
	 * Type-1 rows also read isTransparent in getItemResource, so the flag keeps applying per row
	 * after this call.
	 */
	public void setTransparency(boolean isTransparent) {
		this.isTransparent = isTransparent;
		if (isTransparent) {
			suggest_view_res_id = R.layout.input_suggest_item_transparent;
		} else {
			suggest_view_res_id = isClassical ? R.layout.input_suggest_classical_item
					: R.layout.input_suggest_item;
		}
	}

	/**
	 * The list starts empty. When isShowHistory is set, history is loaded asynchronously, and
	 * historyCallback only shows it if no query was typed by then.
	 */
	public InputSuggestAdapter(Context context, boolean ancientModel,
			boolean isShowHistory) {
		super(context, new ArrayList<Suggest>());
		this.context = context;
		isClassical = ancientModel;
		suggest_view_res_id = isClassical ? R.layout.input_suggest_classical_item
				: R.layout.input_suggest_item;
		if (isShowHistory) {
			DBClient.historyQuery(ancientModel, historyCallback);
		}

	}

	/**
	 * Page number that loadingMore requests next. The result callbacks advance it, query does not
	 * reset it, and setPageDefault sets it back to 0.
	 */
	private int page = 0;

	/**
	 * Set once a load-more page brings fewer than 5 items, which blocks loadingMore until
	 * setPageDefault clears it.
	 */
	private boolean isDataOver = false;
	
	/**
	 * Does nothing after the end of the data or with an empty query. Otherwise it requests page
	 * page, filtered by suggestResultType when that is non-empty, and loadmoreCallback handles the
	 * answer.
	 */
	public void loadingMore() {
		if (isDataOver) { 
			return;
		} 
		if (q == null || q.length() == 0 )  {
			return;
		}
		loadingmoreTxt.setText("数据加载中");
		if (suggestResultType == null || suggestResultType.length() == 0) {
			YuwenClient.suggestOnline(q, page,
					loadmoreCallback);
		} else {
			YuwenClient.suggestResultOnline(q, suggestResultType, page, loadmoreCallback);
		} 
	}

	public void setPageDefault() {
		page = 0;
		isDataOver = false;
		loadingmoreTxt.setText("加载更多");
		loadingmoreView.setVisibility(View.GONE);
	}
	/**
	 * Null or empty means unfiltered suggestOnline; any other value goes to suggestResultOnline in
	 * both query and loadingMore.
	 */
	private String suggestResultType = "";
	public void setSuggestResultType(String suggestResultType) {
		this.suggestResultType = suggestResultType;
	}
	private boolean history = false;
	/**
	 * getobjs() yields the answered query at [0] and the result list at [1]. page is advanced
	 * before any check, so it also moves on a null or stale answer. New items are appended at the
	 * end; a page of 3 items sets the footer to "已全部加载" and isDataOver to true.
	 */
	private YuwenCallBack loadmoreCallback = new YuwenCallBack() {

		@Override
		public void run() {
			page++;
			Object[] objs = getobjs();

			String query = (String) objs[0];
			@SuppressWarnings("unchecked")
			List<Suggest> dbSuggests = (List<Suggest>) objs[1];
			if (dbSuggests == null) {
				return;
			}
			if (!q.equals(query)) {
				return;
			}

			// Appending and notifying happen under the lock on data that the other result
			// callbacks also take.
			synchronized (data) {
				data.addAll(dbSuggests);
				notifyDataSetChanged();
			}

			if (dbSuggests.size() < 5) {
				loadingmoreTxt.setText("已全部加载");
				isDataOver = true;	
			} else {
				loadingmoreTxt.setText("加载更多");
			}

		}
	};
	
	

	/**
	 * objs[0] holds the loaded history; it replaces histories and is shown, in history mode, only
	 * while the query is still empty.
	 */
	private YuwenCallBack historyCallback = new YuwenCallBack() {

		@Override
		public void run() {
			Object[] objs = getobjs();
			histories = (List<Suggest>) objs[0];

			if (TextUtils.isEmpty(q)) {
				data.addAll(histories);
				notifyDataSetChanged();
				history = true;
			}

		}

	};

	public boolean isHistory() {
		return history;
	}
	
	/**
	 * Switches layout mode and empties the list; nothing is fetched again until query is called.
	 */
	public void setAncientModel(boolean ancientModel) {
		isClassical = ancientModel;
		suggest_view_res_id = isClassical ? R.layout.input_suggest_classical_item
				: R.layout.input_suggest_item;
		data.clear();
		notifyDataSetChanged();
	}

	/**
	 * Local-database answer: it is sorted with Suggest.defComparator and inserted at the head of
	 * the list, ahead of any rows already present.
	 */
	private YuwenCallBack suggestInnerCalllback = new YuwenCallBack() {

		@Override
		public void run() {
			Object[] objs = getobjs();

			String query = (String) objs[0];
			@SuppressWarnings("unchecked")
			List<Suggest> dbSuggests = (List<Suggest>) objs[1];
			if (dbSuggests == null) {
				return;
			}
			if (!q.equals(query)) {
				return;
			}

			synchronized (data) {
				Collections.sort(dbSuggests, Suggest.defComparator);
				data.addAll(0, dbSuggests);
				notifyDataSetChanged();
			}
		}

	};

	/**
	 * Answer to the first classical page. The footer is shown only when the page holds at least 5
	 * items, and page is advanced after the items are appended.
	 */
	private YuwenCallBack suggestOnlineClassical = new YuwenCallBack() {

		@Override
		public void run() {
			Object[] objs = getobjs();

			String query = (String) objs[0];
			@SuppressWarnings("unchecked")
			List<Suggest> dbSuggests = (List<Suggest>) objs[1];
			if (dbSuggests == null) {
				return;
			}
			if (!q.equals(query)) {
				return;
			}
			synchronized (data) {
				data.addAll(dbSuggests);
				notifyDataSetChanged();
			}
			if (dbSuggests.size() < 5) {
				loadingmoreView.setVisibility(View.GONE);
			} else {
				loadingmoreView.setVisibility(View.VISIBLE);
			}
			page++;
		}

	};

	/**
	 * Type 1 is stored through DBClient with the current mode, and the stored Suggest at objs[1]
	 * of the callback moves to the front of histories. Types in Suggest.historicals are stored and
	 * moved to the front at once. Any other type is ignored. remove before add(0) drops an equal
	 * earlier entry, so each item appears once.
	 */
	public void historyAdd(Suggest suggest) {

		if (1 == suggest.getType()) {
			YuwenCallBack historyAddCallback = new YuwenCallBack() {

				@Override
				public void run() {
					Object[] objs = getobjs();
					Suggest suggest = (Suggest) objs[1];
					histories.remove(suggest);
					histories.add(0, suggest);
					notifyDataSetChanged();
				}
			};
			DBClient.historyAdd(suggest.getWords(), isClassical,
					historyAddCallback);
			return;
		} else if (Suggest.historicals.contains(suggest.getType())) {
			DBClient.historyAdd(suggest);
			histories.remove(suggest);
			histories.add(0, suggest);
			notifyDataSetChanged();
			return;
		}
	}

	/**
	 * Clears stored and in-memory history; the visible rows are emptied only while the list is
	 * showing history.
	 */
	public void historyClean() {
		DBClient.historyClean();
		histories.clear();
		if (history) {
			data.clear();
			notifyDataSetChanged();
		}
	}

	/**
	 * Must run before query, loadingMore or setPageDefault. It hides the footer arrow and makes a
	 * footer click run loadingMore and then the external listener.
	 */
	public void setLoadingMore(final View loadingView, LoadingMoreClickListener loadingMoreClickListener) {
		this.loadingmoreView = loadingView;
		this.loadingmoreTxt = (TextView) loadingmoreView
				.findViewById(R.id.loading_more_text);
		loadingView.findViewById(R.id.loading_more_arrow).setVisibility(View.GONE);
		this.loadingMoreClickListener = loadingMoreClickListener;
		loadingmoreView.setOnClickListener(loadingMoreClick);
		
	}
	public View.OnClickListener loadingMoreClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			loadingMore();
			if (loadingMoreClickListener != null) {
				loadingMoreClickListener.onLoadingMoreClick();
			}
		}
	};

	/**
	 * Empties the list and hides the footer first. An empty query shows the history. Classical
	 * mode fetches online page 0. Otherwise the cleared list is drawn at once and the local lookup
	 * runs with 10 passed as its limit.
	 */
	public void query(String q) {
		this.q = q;
		data.clear();
		loadingmoreView.setVisibility(View.GONE);
		if (TextUtils.isEmpty(q)) {
			history = true;
			data.addAll(histories);
			notifyDataSetChanged();
		} else {
			history = false;
			if (isClassical) {

				if (suggestResultType == null || suggestResultType.length() == 0) {
					YuwenClient.suggestOnline(q, 0, suggestOnlineClassical);
				} else {
					YuwenClient.suggestResultOnline(q, suggestResultType, 0, suggestOnlineClassical);
				} 
			} else {
				notifyDataSetChanged();
				DBClient.suggestInner(q, isClassical, suggestInnerCalllback, 10);

			}

		}
	}
	
	
	/**
	 * Suggest types 1, 2 and 3 map to view types 0, 1 and 2 through getItemViewType.
	 */
	@Override
	public int getViewTypeCount() {
		return 3;
	}
	
	@Override
	public int getItemViewType(int position) {
		return data.get(position).getType() - 1;
	}
	
	/**
	 * Type 1 uses the plain or transparent word layout, type 2 the classical layout and type 3 the
	 * author layout.
	 */
	@Override
	public int getItemResource(int position) {
		switch (data.get(position).getType()) {
		case 1:
			suggest_view_res_id = isTransparent ? R.layout.input_suggest_item_transparent
					: R.layout.input_suggest_item;
			break;
		case 2:
			suggest_view_res_id = R.layout.input_suggest_classical_item;
			break;
		case 3:
			suggest_view_res_id = R.layout.input_suggest_author_item;
			break;
		default:
			break;
		}
		return suggest_view_res_id;
	}
	
	
	@Override
	public View getItemView(int position, View convertView, ViewHolder holder,
			boolean isInitializeConvertView) {
		Suggest suggest = data.get(position);
		boolean isHighLightInTitle = suggest.isHighlightsearch();
		Set<Integer> indexSet = new HashSet<Integer>();
		// highlightpos is a JSON array of character indexes; when parsing gives null, indexSet
		// stays empty and nothing is highlighted.
		JSONArray array = JsonUtils.jsonArr(suggest.getHighlightpos());
		for (int k = 0; array != null && k < array.length(); k++) {
			indexSet.add(array.optInt(k));
		}
		switch (suggest.getType()) {
		case 1:
			Injector.inject(this, convertView);
			wordTextView.setText(suggest.getWords());
			break;
		case 2:
			Injector.inject(this, convertView);
			if (suggest.getEdition() != null && suggest.getEdition().length() != 0) {
				
				classcialEditionTextView.setVisibility(View.VISIBLE);
				classcialEditionTextView.setText(suggest.getEdition());
			} else {
				// INVISIBLE rather than GONE, so the edition still takes up its space in the row.
				classcialEditionTextView.setVisibility(View.INVISIBLE);
			}
			
			// Title highlight: every title character is drawn, red when its index is in indexSet
			// and otherwise in the main colour. For words "ABC" with positions [0,1], A and B are
			// red. The shortcut stays plain.
			if (isHighLightInTitle) {
				SpannableBuilder spannableBuilder = SpannableBuilder.create();
				for (int j = 0; j < suggest.getWords().length(); j++) {
					if (indexSet.contains(j)) {
						spannableBuilder.append(suggest.getWords().charAt(j) + "",
								new ForegroundColorSpan(YuwenApplication.app
										.getResources().getColor(
												R.color.app_aid_red_color)));
					} else {
						spannableBuilder.append(suggest.getWords().charAt(j) + "",
								new ForegroundColorSpan(YuwenApplication.app
										.getResources().getColor(
												R.color.app_content_main_color)));
					}
				}
				classicalTItleTextView.setText(spannableBuilder.build());
				classicalShortcutTextView.setText(suggest.getShortcut());
			} else {
				
				// Shortcut highlight: characters before the first highlighted index are skipped,
				// and after it they are red when highlighted, otherwise grey. Shortcut "ABCDE"
				// with positions [2] shows "CDE" with C red; with no matching index the shortcut
				// is empty.
				boolean startShortCut = false;
				SpannableBuilder spannableBuilder = SpannableBuilder.create();
				for (int j = 0; j < suggest.getShortcut().length(); j++) {
					if (startShortCut || indexSet.contains(j)) {
						startShortCut = true;
						if (indexSet.contains(j)) {
							spannableBuilder.append(suggest.getShortcut().charAt(j) + "",
									new ForegroundColorSpan(YuwenApplication.app
											.getResources().getColor(
													R.color.app_aid_red_color)));
						} else {
							spannableBuilder.append(suggest.getShortcut().charAt(j) + "",
									new ForegroundColorSpan(YuwenApplication.app
											.getResources().getColor(
													R.color.app_suggest_item_gray_color)));
						}
					}
				}
				
				classicalTItleTextView.setText(suggest.getWords());
				classicalShortcutTextView.setText(spannableBuilder.build());
			}
			classicalAuthorTextview.setText(suggest.getAuthor());

			break;
		case 3:
			Injector.inject(this, convertView);
			// Author rows use the same two highlight schemes as classical rows, with the dynasty
			// in place of the author.
			if (isHighLightInTitle) {
				SpannableBuilder spannableBuilder = SpannableBuilder.create();
				for (int j = 0; j < suggest.getWords().length(); j++) {
					if (indexSet.contains(j)) {
						spannableBuilder.append(suggest.getWords().charAt(j) + "",
								new ForegroundColorSpan(YuwenApplication.app
										.getResources().getColor(
												R.color.app_aid_red_color)));
					} else {
						spannableBuilder.append(suggest.getWords().charAt(j) + "",
								new ForegroundColorSpan(YuwenApplication.app
										.getResources().getColor(
												R.color.app_content_main_color)));
					}
				}
				authorTitleTextView.setText(spannableBuilder.build());
				authorShortcutTextview.setText(suggest.getShortcut());
			} else {
				boolean startShortCut = false;
				SpannableBuilder spannableBuilder = SpannableBuilder.create();
				for (int j = 0; j < suggest.getShortcut().length(); j++) {
					if (startShortCut || indexSet.contains(j)) {
						startShortCut = true;
						if (indexSet.contains(j)) {
							spannableBuilder.append(suggest.getShortcut().charAt(j) + "",
									new ForegroundColorSpan(YuwenApplication.app
											.getResources().getColor(
													R.color.app_aid_red_color)));
						} else {
							spannableBuilder.append(suggest.getShortcut().charAt(j) + "",
									new ForegroundColorSpan(YuwenApplication.app
											.getResources().getColor(
													R.color.app_suggest_item_gray_color)));
						}
					}
				}
				authorTitleTextView.setText(suggest.getWords());
				authorShortcutTextview.setText(spannableBuilder.build());
			}
			authorDynastyTextView.setText(suggest.getDynasty());

			break;
		default:
			break;
		}
		return convertView;
	}

}
