/*
 * Shows a recommendation list passed as the jsonStr extra, with one titled section per list entry,
 * each a grid of items showing content text and a source label. Sections are built one at a time:
 * asyncLoad builds section subIdx, then schedules the next after 500 ms, and pauses in 300 ms
 * steps while scrollTouch reports a finger on the scroll view. Once every section is built, the
 * waiting overlay and loading view go away and, for type classical, the more button appears. Item
 * clicks open a screen chosen by type.
 */
package com.youdao.hanyu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.youdao.hanyu.Prop;
import com.youdao.hanyu.App;
import com.youdao.hanyu.R;
import com.youdao.hanyu.layout.Waiting;
import com.youdao.hanyu.statistics.Stats;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClassicalDatalineDetailActv extends ActionBarActv {
    public static final String PAGE_NAME = "ClassicalDatalineDetail";

	@ViewInject(id=R.id.layout) private ViewGroup layout;
	@ViewInject(id=R.id.classical_dataline_detail_loading) private ViewGroup loading;
	@ViewInject(id=R.id.actionbar_back) private View btnBack;
	@ViewInject(id=R.id.classical_dataline_detail_more) private View btnMore;
	@ViewInject(id=R.id.classical_dataline_detail_container) private ViewGroup container;
	@ViewInject(id=R.id.classical_dataline_detail_scroll) private ScrollView scroll;
	@ViewInject(id=R.id.actionbar_title) private TextView title;
	/**
	 * Source labels cycle through these six colors. The index restarts at 0 for each section, so a
	 * section with 8 items uses bg0 to bg5, then bg0 and bg1.
	 */
	private static final int[] itemFromBgs = new int[]{
		R.color.classical_dataline_item_bg0,
		R.color.classical_dataline_item_bg1,
		R.color.classical_dataline_item_bg2,
		R.color.classical_dataline_item_bg3,
		R.color.classical_dataline_item_bg4,
		R.color.classical_dataline_item_bg5,
	};
	private LayoutInflater inflater;
	private JSONObject dataline;
	private JSONArray list;
	private String type;
	private int itemInterval;//垂直间隙像素
	/**
	 * Set by scrollTouch and read by asyncLoad to hold off layout changes during a touch.
	 */
	private boolean isScrolling;
	private Waiting waiting;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setPageName(PAGE_NAME);
		setContentView(R.layout.classical_dataline_detail);
		
		inflater = getLayoutInflater();
		FinalActivity.initInjectedView(this);
		// The action bar view is inflated and injected on its own, so fields found in it, such as
		// btnBack and title, are filled.
		actionBarView = inflater.inflate(R.layout.actionbar, null);
		FinalActivity.initInjectedView(this, actionBarView);
		btnBack.setOnClickListener(backClick);
		actionBar.setCustomView(actionBarView);
		scroll.setOnTouchListener(scrollTouch);
		btnMore.setOnClickListener(moreClick);
		
		waiting = new Waiting(this, loading);
		
		
		try {
			// Malformed JSON throws JSONException, caught below, and then no section is loaded.
			dataline = new JSONObject(getIntent().getStringExtra("jsonStr"));
			type = dataline.optString("type");
			list = dataline.optJSONArray("list");
			title.setText(dataline.optString("title"));
			itemInterval = (int) getResources().getDimension(R.dimen.classical_dataline_detail_item_vertical_pad);

			if(list == null){
			}else{
				// The first section is built 500 ms after creation, and only when the data has a
				// list.
				App.handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						asyncLoad(0);
					}
				}, 500);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

        Stats.log("page", "classicalRecommendPage", "type", title.getText().toString());

    }
	 
	private View.OnClickListener backClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};
    private View.OnClickListener moreClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(ClassicalDatalineDetailActv.this,InputActv.class);
            intent.putExtra("ancientModel",true);
            startActivity(intent);

	        Stats.log("action", "classical_recommend_search");//统计古诗词推荐查词点击
        }
    };
	private View.OnClickListener dataLineItemClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Expects both tags on the view; asyncLoad sets tag_key and tag_cnt on each item.
			final String key = (String) v.getTag(R.id.tag_key);
			final String cnt = (String) v.getTag(R.id.tag_cnt);

			//统计古诗词推荐条目的点击
			Stats.log("action", "classical_recommend_click", "q", cnt.replaceAll("\n",""),
                    "type", title.getText().toString() + "2");

			// classical opens the text screen titled by key, words opens the word list with key
			// and the item text as title, and web opens key as a URL; any other type does nothing.
			if("classical".equals(type)){
				Intent intent = new Intent(ClassicalDatalineDetailActv.this, ClassicalActv.class);
				intent.putExtra("title", key);
				startActivity(intent);
			}else if("words".equals(type)){
				Intent intent = new Intent(ClassicalDatalineDetailActv.this, ClassicalDatalineWordsActv.class);
				intent.putExtra("key", key);
				intent.putExtra("title", cnt);
				startActivity(intent);
			}else if("web".equals(type)){
				Intent intent = new Intent(ClassicalDatalineDetailActv.this, WebActv.class);
				intent.putExtra("url",key);
				startActivity(intent);
			}
		}
	};
	private View.OnTouchListener scrollTouch = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				isScrolling = true;
				break;
			// Up and cancel fall through to the default break.
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				isScrolling = false;
			default:
				break;
			}
			// Returning false leaves the event to the ScrollView, so scrolling still works.
			return false;
		}
	};
	/**
	 * Builds every section in one pass rather than one per call. It returns early, before btnMore
	 * is appended and the overlay removed, when the grades string lacks the current grade or the
	 * list is missing. An exception anywhere in the loop stops building but still reaches the
	 * append and removal.
	 */
	private Runnable initDataline = new Runnable() {
		@Override
		public void run() {
			itemInterval = (int) getResources().getDimension(R.dimen.classical_dataline_detail_item_vertical_pad);
			container.setMinimumHeight(layout.getHeight());
			try {
				type = dataline.optString("type");
				if("classical".equals(type)){
					btnMore.setVisibility(View.VISIBLE);
				}
				//只显示当前年级的数据
				if(!dataline.optString("grades").contains(Prop.grade.getStr())){
					return;
				}
				title.setText(dataline.optString("title"));
				JSONArray list = dataline.optJSONArray("list");
				if(list == null){
					return;
				}
				for (int j = 0; j < list.length(); j++) {
					JSONObject subData = list.optJSONObject(j);
					if(subData == null){
						continue;
					}
					inflater.inflate(R.layout.classical_dataline_detail_sub, container);
					// inflate with a root attaches the new view and returns the root, so the view
					// is read back as the last child.
					View subView = container.getChildAt(container.getChildCount()-1);
					TextView subTitle = (TextView) subView.findViewById(R.id.classical_dataline_lbl);
					subTitle.setText(subData.optString("title"));
					GridLayout subItemContainer = (GridLayout) subView.findViewById(R.id.classical_dataline_item_container);
					JSONArray subList = subData.optJSONArray("list");
					if(subList == null){
						continue;
					}
					int itemFromBgIdx = 0;
					for (int k = 0; k < subList.length(); k++) {
						JSONObject item = subList.optJSONObject(k);
						if(item == null){
							continue;
						}
						inflater.inflate(R.layout.classical_dataline_detail_item, subItemContainer);
						View itemView = subItemContainer.getChildAt(subItemContainer.getChildCount()-1);
						GridLayout.LayoutParams lp = (GridLayout.LayoutParams) itemView.getLayoutParams();
						lp.setGravity(Gravity.CENTER);
						lp.topMargin = itemInterval;
						itemView.setLayoutParams(lp);

						TextView cntView = (TextView) itemView.findViewById(R.id.classical_dataline_item_cnt);
						TextView fromView = (TextView) itemView.findViewById(R.id.classical_dataline_item_from);
						cntView.setText(item.optString("cnt"));
						fromView.setText(item.optString("from"));
						fromView.setBackgroundColor(getResources().getColor(itemFromBgs[itemFromBgIdx++]));
						itemFromBgIdx %= itemFromBgs.length;
						itemView.setTag(R.id.tag_key, item.optString("key"));
						itemView.setOnClickListener(dataLineItemClick);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			container.addView(btnMore);
			waiting.remove();
		}
	};
	
	/**
	 * Precondition: list is non-null and subIdx runs from 0 to list.length(). For 3 sections,
	 * calls 0, 1 and 2 each build one and call 3 finishes, roughly 1.5 s after the first.
	 */
	private void asyncLoad(final int subIdx){
		// While a finger is down, retry this same index every 300 ms without touching the layout.
		if(isScrolling){
			App.handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					asyncLoad(subIdx);
				}
			}, 300);
			return;//滚动时暂停加载,防止挤压滚动条
		}
		// Keeps the container at least as tall as the scroll view while sections are added.
		container.setMinimumHeight(scroll.getHeight());
		if(subIdx == list.length()){
			if("classical".equals(type)){
				btnMore.setVisibility(View.VISIBLE);
			}
			waiting.remove();
			container.removeView(loading);
		}else{
			View subView = inflater.inflate(R.layout.classical_dataline_detail_sub, null);
			// Inserting at subIdx keeps sections in list order, ahead of any views already in the
			// container.
			container.addView(subView, subIdx);
			TextView subTitle = (TextView) subView.findViewById(R.id.classical_dataline_lbl);
			GridLayout subItemContainer = (GridLayout) subView.findViewById(R.id.classical_dataline_item_container);
			// Expects every list entry to be a JSON object.
			JSONObject subData = list.optJSONObject(subIdx);

			subTitle.setText(subData.optString("title"));
			JSONArray subList = subData.optJSONArray("list");
			if(subList == null){

			}else{
				int itemFromBgIdx = 0;
				for (int k = 0; k < subList.length(); k++) {
					JSONObject item = subList.optJSONObject(k);
					if(item == null){
						continue;
					}
					inflater.inflate(R.layout.classical_dataline_detail_item, subItemContainer);
					final View itemView = subItemContainer.getChildAt(subItemContainer.getChildCount()-1);
					GridLayout.LayoutParams lp = (GridLayout.LayoutParams) itemView.getLayoutParams();
					lp.setGravity(Gravity.CENTER);
					lp.topMargin = itemInterval;
					itemView.setLayoutParams(lp);
					
					TextView cntView = (TextView) itemView.findViewById(R.id.classical_dataline_item_cnt);
					TextView fromView = (TextView) itemView.findViewById(R.id.classical_dataline_item_from);
					cntView.setText(item.optString("cnt"));
					fromView.setText(item.optString("from"));
					fromView.setBackgroundColor(getResources().getColor(itemFromBgs[itemFromBgIdx++]));
					itemFromBgIdx %= itemFromBgs.length;
					itemView.setTag(R.id.tag_key, item.optString("key"));
					// The click handler reads this for logging and as the word-list title.
					itemView.setTag(R.id.tag_cnt, item.optString("cnt"));
					itemView.setOnClickListener(dataLineItemClick);
				}
			}
			// Schedules the next section; the chain ends when subIdx reaches list.length().
			App.handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					asyncLoad(subIdx + 1);
				}
			}, 500);
		}
	}
}
