/*
 * Builds the classical-Chinese tab of the main screen: a search bar that opens the input page in
 * ancient mode, and recommendation sections read from the cached "classical_dataline" JSON. init
 * runs once and asks Datar for the locally cached data; datalineCallback stores the "param" array
 * and triggers datalineViewRefresh. That method keeps only sections of a supported type for the
 * current grade, then asyncLoad adds them one at a time, 500 ms apart, behind a loading indicator.
 * loadGeneration ties each scheduled step to the refresh that started it, so a newer refresh stops
 * an older chain, and onResume rebuilds only when the grade has changed.
 */
package com.youdao.hanyu.layout;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.youdao.hanyu.util.CallBack;
import com.youdao.hanyu.Prop;
import com.youdao.hanyu.App;
import com.youdao.hanyu.R;
import com.youdao.hanyu.activity.ClassicalActv;
import com.youdao.hanyu.activity.ClassicalDatalineDetailActv;
import com.youdao.hanyu.activity.ClassicalDatalineWordsActv;
import com.youdao.hanyu.activity.InputActv;
import com.youdao.hanyu.activity.MainActv;
import com.youdao.hanyu.activity.WebActv;
import com.youdao.hanyu.data.Datar;
import com.youdao.hanyu.statistics.Stats;
import com.youdao.common.TK12yuwen;
import com.youdao.hanyu.com.youdao.hanyu.view.MyScrollView;

import java.util.Arrays;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainClassical extends FrameLayout implements MainActv.MainTabCnt {
	private LayoutInflater inflater;
	
	@ViewInject(id = R.id.scroll)
	private MyScrollView scroll;
	@ViewInject(id = R.id.main_classical_logo)
	private View logo;
	@ViewInject(id = R.id.main_classical_search_bar)
	private View btnSearch;
	@ViewInject(id = R.id.main_classical_search)
	private ViewGroup searchArea;
	@ViewInject(id = R.id.main_classical_dataline_container)
	private ViewGroup datalineContainer;
	@ViewInject(id = R.id.main_classical_dataline_load)
	private ViewGroup load;
	
	/**
	 * Loading indicator inside load; replaced on each refresh and removed once the last section is
	 * added.
	 */
	private Waiting waiting;
	
	/**
	 * Every section as received; datalineArr is the subset shown for the current grade.
	 */
	private JSONArray AllDatalineArr;
	private JSONArray datalineArr;
	
	private boolean isInitialized;
	private int itemInterval;
	/**
	 * Grade used by the last refresh; onResume compares it with the current setting.
	 */
	private String grade;
	/**
	 * Bumped by each refresh; pending steps carrying an older value do nothing.
	 */
	private int loadGeneration;
	private static final List<String> supportedDatalineTypes = Arrays.asList("classical", "words", "web");
	/**
	 * From labels cycle through these six colours, restarting at the first for each section.
	 */
	private static final int[] itemFromBgs = {
		R.color.classical_dataline_item_bg0,
		R.color.classical_dataline_item_bg1,
		R.color.classical_dataline_item_bg2,
		R.color.classical_dataline_item_bg3,
		R.color.classical_dataline_item_bg4,
		R.color.classical_dataline_item_bg5
	};

	private View.OnClickListener searchClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getContext(), InputActv.class);
			intent.putExtra("ancientModel", true);
			getContext().startActivity(intent);
			Stats.log("action", "classical_search_click");
		}
	};

	private View.OnClickListener moreClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tag holds the whole section object, set in asyncLoad, and is passed on as a JSON
			// string.
			JSONObject dataline = (JSONObject) v.getTag();
			Intent intent = new Intent(getContext(), ClassicalDatalineDetailActv.class);
			intent.putExtra("jsonStr", dataline.toString());
			getContext().startActivity(intent);
		}
	};

	private View.OnClickListener dataLineItemClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String title = (String) v.getTag(R.id.tag_title);
			String key = (String) v.getTag(R.id.tag_key);
			String type = (String) v.getTag(R.id.tag_type);
			String cnt = (String) v.getTag(R.id.tag_cnt);
			// Newlines are stripped from the content text before logging, and the section title
			// with "1" appended is logged as the type.
			Stats.log("action", "classical_recommend_click", "q", cnt.replaceAll("\n", ""), "type", title + "1");
			if("classical".equals(type)){
				Intent intent = new Intent(getContext(), ClassicalActv.class);
				intent.putExtra("title", key);
				getContext().startActivity(intent);
			}else if("words".equals(type)){
				Intent intent = new Intent(getContext(), ClassicalDatalineWordsActv.class);
				intent.putExtra("key", key);
				// Here the item's content text, not the section title, becomes the "title" extra.
				intent.putExtra("title", (String) v.getTag(R.id.tag_cnt));
				getContext().startActivity(intent);
			}else if("web".equals(type)){
				Intent intent = new Intent(getContext(), WebActv.class);
				intent.putExtra("url", key);
				getContext().startActivity(intent);
			}
		}
	};

	private CallBack datalineCallback = new CallBack() {
		@Override
		public void run() {
			// Read here because asyncLoad, which uses it, only runs after this callback has
			// started a refresh.
			itemInterval = (int) getResources().getDimension(R.dimen.main_classical_dataline_item_pad);
			try {
				// The JSON object is expected at index 1 of the callback's objects; a missing
				// index or wrong type is caught and printed, and the network step below still
				// runs.
				JSONObject json = (JSONObject) getobjs()[1];
				AllDatalineArr = json.optJSONArray("param");
				// With no "param" array there is nothing to show yet; the network refresh below
				// still runs.
				if (AllDatalineArr != null) {
					datalineViewRefresh();
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (TK12yuwen.isNetAvaiable()) {
				// The callback passed here has an empty body, so this request does not change the
				// current views.
				Datar.cacheGet("classical_dataline", datalineCacheRefreshCallback, "param");
			}
		}
	};

	private CallBack datalineCacheRefreshCallback = new CallBack() {
		@Override
		public void run() {
		}
	};

	public MainClassical(Context context) {
		super(context);
	}
	public MainClassical(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public MainClassical(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void init() {
		// The page view is logged on every call, before the once-only guard.
		Stats.log("page", "classicalpage");

		// Inflation and data loading happen only on the first call.
		if (isInitialized) {
			return;
		} else {
			isInitialized = true;
		}
		
		inflater = LayoutInflater.from(getContext());
		// Inflating with this view as root attaches the layout directly to the frame.
		View rootView = inflater.inflate(R.layout.main_classical, this);
		FinalActivity.initInjectedView(this, rootView);

		btnSearch.setOnClickListener(searchClick);

		Datar.cacheLocalGet("classical_dataline", datalineCallback, "param");
	}
	
	@Override
	public void onResume() {
		// 数据尚未加载时不刷新
		if (isInitialized && AllDatalineArr != null) {
			// Skipped before the first data arrives and when the grade is unchanged, so resuming
			// does not rebuild the sections needlessly.
			if (Prop.grade.getStr().equals(grade) == false) {
				datalineViewRefresh();
			}
		}
	}
	
	private void datalineViewRefresh() {
		grade = Prop.grade.getStr();
		
		datalineContainer.removeAllViews();
		// The loading view sits alone in the container until sections are inserted ahead of it.
		datalineContainer.addView(load);
		waiting = new Waiting(getContext(), load);
		
		datalineArr = new JSONArray();
		for (int i=0; i<AllDatalineArr.length(); i++) {
			JSONObject dataline = AllDatalineArr.optJSONObject(i);
			if (supportedDatalineTypes.contains(dataline.optString("type"))) {
				// A substring test on the "grades" string.
				if (dataline.optString("grades").contains(grade)) {
					datalineArr.put(dataline);
				}
			}
		}
		// Captured so that a refresh started during the 500 ms wait supersedes this one.
		final int generation = ++loadGeneration;
		App.handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (generation == loadGeneration) {
					asyncLoad(0);
				}
			}
		}, 500);
	}
	private void asyncLoad(int position) {
		// Handles an empty filtered list, where the very first step is already at the end.
		if (position == datalineArr.length()) {
			waiting.remove();
			datalineContainer.removeView(load);
			return;
		}
		JSONObject dataline = datalineArr.optJSONObject(position);
		String type = dataline.optString("type");
		
		View datalineView = inflater.inflate(R.layout.main_classical_dataline, null);
		// Inserted at its index so finished sections stay in order ahead of the loading view.
		datalineContainer.addView(datalineView, position);
	    
	    TextView lbl = (TextView) datalineView.findViewById(R.id.classical_dataline_lbl);
	    View btnMore = datalineView.findViewById(R.id.classical_dataline_more);
	    ViewGroup itemContainer = (ViewGroup) datalineView.findViewById(R.id.classical_dataline_item_container);
	    
	    String title = dataline.optString("title");
        lbl.setText(title);
        
        btnMore.setTag(dataline);
        btnMore.setOnClickListener(moreClick);
        
        int itemFromBgIdx = 0;
        JSONArray list = dataline.optJSONArray("list");
        if (list != null) {
            View lastItemView = null;
        	for (int j=0; j<list.length(); j++) {
        		JSONObject subData = list.optJSONObject(j);
        		if (subData == null
        		|| subData.optString("grades").contains(Prop.grade.getStr()) == false) {
        			continue;
        		}
        		JSONArray subList = subData.optJSONArray("list");
        		if (subList == null) {
        			continue;
        		}
            	for (int k=0; k<subList.length(); k++) {
            		JSONObject item = subList.optJSONObject(k);
            		if (item == null) {
            			continue;
            		}
            		// inflate with a root returns the root, so the new item is fetched as the
            		// container's last child.
            		inflater.inflate(R.layout.classical_dataline_item, itemContainer);
            		View itemView = itemContainer.getChildAt(itemContainer.getChildCount() - 1);
            		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) itemView.getLayoutParams();
            		lp.rightMargin = itemInterval;
            		itemView.setLayoutParams(lp);
            		
            		lastItemView = itemView;
            		TextView cntView = (TextView) itemView.findViewById(R.id.classical_dataline_item_cnt);
            		TextView fromView = (TextView) itemView.findViewById(R.id.classical_dataline_item_from);
            		cntView.setText(item.optString("cnt"));
            		fromView.setText(item.optString("from"));
            		// Example: a section with eight items colours them with indices 0 to 5, then 0
            		// and 1.
            		fromView.setBackgroundColor(getResources().getColor(itemFromBgs[itemFromBgIdx++]));
            		itemFromBgIdx %= itemFromBgs.length;
            		itemView.setTag(R.id.tag_title, title);
                    itemView.setTag(R.id.tag_key, item.optString("key"));
                    itemView.setTag(R.id.tag_type, type);
            		itemView.setTag(R.id.tag_cnt, item.optString("cnt"));
                    itemView.setTag(R.id.tag_from, item.optString("from"));
            		itemView.setOnClickListener(dataLineItemClick);
            	}
            }
        	// The last item gets no right margin, so gaps appear only between items.
        	if (lastItemView != null) {
        		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) lastItemView.getLayoutParams();
        		lp.rightMargin = 0;
        		lastItemView.setLayoutParams(lp);
        	}
        }
	    
        final int nextPosition = position + 1;
		// Removes the loader right after the final section instead of waiting another 500 ms for
		// an empty step.
		if (nextPosition == datalineArr.length()) {
			waiting.remove();
			datalineContainer.removeView(load);
		} else {
			final int generation = loadGeneration;
			App.handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (generation == loadGeneration) {
						asyncLoad(nextPosition);
					}
				}
			}, 500);
		}
	}
}
