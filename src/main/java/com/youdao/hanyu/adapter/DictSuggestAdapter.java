/*
 * Feeds a suggestion list. With an empty query it shows the stored history; otherwise it shows the
 * typed text as a default entry, then entries derived from lookup maps and keywords, then results
 * that two lookups deliver through callbacks. Each callback compares its query with the current q
 * and drops stale results, so only the newest query is merged. Once appendHistoryData or
 * appendSuggestData has set locals, getCount, getItem and getView use that list instead of
 * suggests.
 */
package com.youdao.hanyu.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalleren.k12yuwen.data.Datar;
import com.zalleren.k12yuwen.data.model.Suggest;
import com.youdao.common.CallBack;
import com.youdao.hanyu.R;
import com.youdao.hanyu.model.LocalDictSuggest;
import com.youdao.hanyu.util.DataUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DictSuggestAdapter extends BaseAdapter {
	private Context context;
	private List<Suggest> histories = new ArrayList<Suggest>();
	private List<Suggest> suggests = new ArrayList<Suggest>();
	/**
	 * One reused instance for the typed-text entry; the callbacks find it in suggests, move it or
	 * remove it.
	 */
	private Suggest defSuggest = new Suggest();
	/**
	 * Callbacks read q to reject stale results; volatile makes the latest write visible to other
	 * threads.
	 */
	private volatile String q;
	private boolean history = false;
	// the Dict input screen's own lists (history or suggestions from CNSUGGEST); when set, the adapter shows them
	private List<LocalDictSuggest> locals;
	private int mode;

	public DictSuggestAdapter(Context context) {
		this.context = context;
		defSuggest.setType(0);
		// History arrives through a callback and is copied into suggests only if no query is set
		// by then, so a late reply cannot overwrite live suggestions.
		Datar.historyQuery(new CallBack() {
			@SuppressWarnings("unchecked")
			public void run() {
				Object[] objs = getobjs();
				histories = (List<Suggest>) objs[0];
				if (TextUtils.isEmpty(q)) {
					suggests.addAll(histories);
					notifyDataSetChanged();
					history = true;
				}
			}
		});
	}

	/**
	 * Rebuilds suggests from scratch, refreshes once with the local entries, then starts both
	 * lookups, whose callbacks add more.
	 */
	public void query(String q) {
		this.q = q;
		suggests.clear();
		if (TextUtils.isEmpty(q)) {
			history = true;
			suggests.addAll(histories);
			notifyDataSetChanged();
		} else {
			history = false;
			defSuggest.setWords(q);
			// Clears markup left over from the previous query, because defSuggest is reused.
			defSuggest.setHtml(null);
			suggests.add(defSuggest);
			String lowerCase = q.toLowerCase();
			// For example "NV" becomes "nv", then "nü".
			String pinyinYu = lowerCase.replaceAll("v", "ü");
			// Only the first matching map adds an entry: checked in the order bushouMap1,
			// huashuMap1, then pinyinMap2 with the text as typed, lowercased, and with v replaced.
			if (DataUtil.bushouMap1.containsKey(q)) {
				suggests.add(new Suggest(q, 4));
			} else if (DataUtil.huashuMap1.containsKey(q)) {
				suggests.add(new Suggest(q, 6));
			} else if (DataUtil.pinyinMap2.containsKey(q)) {
				suggests.add(new Suggest(q, 2));
			} else if (DataUtil.pinyinMap2.containsKey(lowerCase)) {
				suggests.add(new Suggest(lowerCase, 2));
			} else if (DataUtil.pinyinMap2.containsKey(pinyinYu)) {
				suggests.add(new Suggest(pinyinYu, 2));
			}
			// These keyword checks are independent, so one query can add several entries.
			if (q.contains("设置")) {
				suggests.add(new Suggest(q, 7));
			}
			if (q.contains("画数")) {
				suggests.add(new Suggest(q, 5));
			}
			if (q.contains("拼音")) {
				suggests.add(new Suggest(q, 1));
			}
			if (q.contains("部首")) {
				suggests.add(new Suggest(q, 3));
			}
			notifyDataSetChanged();
			Datar.suggestInner(q, suggestInnerCalllback, 10);
			Datar.suggestOnline(q, suggestOnlineClassical);
		}
	}

	private CallBack suggestInnerCalllback = new CallBack() {
		@SuppressWarnings("unchecked")
		@Override
		public void run() {
			Object[] objs = getobjs();
			String query = (String) objs[0];
			List<Suggest> dbSuggests = (List<Suggest>) objs[1];
			if (dbSuggests == null) {
				return;
			}
			if (q.equals(query)) {
				synchronized (suggests) {
					// If a result's words equal the query, the default entry is dropped so the
					// query does not appear twice.
					for (Suggest suggest : dbSuggests) {
						if (q.equals(suggest.getWords())) {
							suggests.remove(defSuggest);
						}
					}
					Collections.sort(dbSuggests, Suggest.defComparator);
					// Sorted results go in at the head, ahead of the map and keyword entries.
					suggests.addAll(0, dbSuggests);
					// keep the typed query itself at the top
					if (suggests.contains(defSuggest)) {
						suggests.remove(defSuggest);
						suggests.add(0, defSuggest);
					}
					notifyDataSetChanged();
				}
			}
		}
	};

	private CallBack suggestOnlineClassical = new CallBack() {

		@SuppressWarnings("unchecked")
		public void run() {
			Object[] objs = getobjs();
			String query = (String) objs[0];
			List<Suggest> dbSuggests = (List<Suggest>) objs[1];
			if (dbSuggests == null) {
				return;
			}
			if (q.equals(query)) {
				synchronized (suggests) {
					// Online results are appended after everything else.
					suggests.addAll(dbSuggests);
					notifyDataSetChanged();
				}
			}
		}
	};

	public int getMode() {
		return mode;
	}

	public void appendHistoryData(ArrayList<LocalDictSuggest> list) {
		// Mode 0 marks history data and mode 1 suggestion data; a non-null locals overrides
		// suggests in every list method.
		mode = 0;
		locals = list;
		notifyDataSetChanged();
	}

	public void appendSuggestData(String word, ArrayList<LocalDictSuggest> list) {
		mode = 1;
		q = word;
		locals = list;
		notifyDataSetChanged();
	}

	public boolean isHistory() {
		return history;
	}

	public void historyAdd(Suggest suggest) {
		// Only types listed in Suggest.historicals are saved. Removing before add(0) moves a
		// repeated entry to the front, relying on Suggest equality.
		if (Suggest.historicals.contains(suggest.getType())) {
			Datar.historyAdd(suggest);
			histories.remove(suggest);
			histories.add(0, suggest);
			notifyDataSetChanged();
		}
	}

	public void historyClean() {
		Datar.historyClean();
		histories.clear();
		// The visible list is cleared only while it is showing history.
		if (history) {
			suggests.clear();
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		if (locals != null) {
			return locals.size();
		}
		return suggests.size();
	}

	@Override
	public Object getItem(int position) {
		if (locals != null) {
			// Positions past the end return null instead of throwing.
			return position < locals.size() ? locals.get(position) : null;
		}
		if (position < suggests.size()) {
			return suggests.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RelativeLayout view = null;
		// A recycled view is reused only if it is a RelativeLayout; anything else causes a fresh
		// inflation.
		if (convertView instanceof RelativeLayout) {
			view = (RelativeLayout) convertView;
		}
		if (view == null) {
			view = (RelativeLayout) ((LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.dict_suggest_item, parent, false);
		}

		if (locals != null) {
			TextView word = (TextView) view.findViewById(R.id.word);
			word.setTypeface(IndexGridAdapter.typeFacePinyin);
			word.setText(locals.get(position).word);
		} else if (position < suggests.size()) {
			TextView word = (TextView) view.findViewById(R.id.word);
			word.setTypeface(IndexGridAdapter.typeFacePinyin);
			Suggest suggest = suggests.get(position);
			// Entry text is markup, rendered through Html.fromHtml.
			word.setText(Html.fromHtml(suggest.getHtml()));
		}
		return view;
	}
}
