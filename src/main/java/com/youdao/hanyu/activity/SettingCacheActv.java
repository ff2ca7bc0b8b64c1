/*
 * Lists every cached entry. A tap reopens an entry in the matching detail screen, and a long press
 * removes it. Each onResume asks Datar.cacheAll for the list, which arrives in
 * loadAllCacheCallback; that callback replaces caches, updates the title count and switches
 * between the list and the empty view. CacheItemAdapter reads caches directly and stores each
 * entry as its row's tag, so the click and long-click listeners get the entry back from the view.
 * A long press records the entry in curChoose, which the dialog's delete button uses before
 * reloading the list.
 */
package com.youdao.hanyu.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.youdao.hanyu.R;
import com.youdao.hanyu.data.Datar;
import com.youdao.hanyu.com.youdao.hanyu.db.model.ClassicalCache;
import com.youdao.hanyu.statistics.Stats;
import com.youdao.hanyu.util.CallBack;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class SettingCacheActv extends ActionBarActv {
	
	@ViewInject(id=R.id.actionbar_back)private View btnBack;
	@ViewInject(id=R.id.actionbar_title)private TextView title;
	
	@ViewInject(id=R.id.list)private ListView list;
	@ViewInject(id=R.id.settings_favorite_none)private View noneFavorite;
	
	private List<ClassicalCache> caches=new ArrayList<ClassicalCache>();
	private CacheItemAdapter adapter=new CacheItemAdapter();
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_cache);
		// Injection runs twice. Here it covers the content layout for the list and the empty view,
		// and below it covers the inflated action bar for the back button and the title.
		FinalActivity.initInjectedView(this);
		
		actionBarView=getLayoutInflater().inflate(R.layout.actionbar, null);
		actionBar.setCustomView(actionBarView);
		FinalActivity.initInjectedView(this, actionBarView);
		
		btnBack.setOnClickListener(backClick);
		title.setText("所有缓存");
		
		list.setAdapter(adapter);
		Stats.log("page", "cachePage");
	}
	
	private View.OnClickListener backClick=new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			finish();
		}
	};
	
	@Override
	protected void onResume() {
		super.onResume();
		// Loading here rather than in onCreate refreshes the list every time the screen comes back
		// to the front.
		Datar.cacheAll(loadAllCacheCallback);
	}
		
	private View.OnClickListener itemClick=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ClassicalCache favorite=(ClassicalCache)v.getTag();
			Intent intent=null;
			// The type picks the target: 0 opens DetailActv on the stored tab, 1 opens DetailActv
			// in ancient mode, and 2 opens ClassicalActv by title.
			switch(favorite.getType()) {
				case 0:
					intent=new Intent(SettingCacheActv.this, DetailActv.class);
					intent.putExtra("word", favorite.getWords());
					intent.putExtra("tabId", favorite.getTab());
					break;
				
				case 1:
					intent=new Intent(SettingCacheActv.this, DetailActv.class);
					intent.putExtra("word", favorite.getWords());
					intent.putExtra("ancientModel", true);
					break;
				
				case 2:
					intent=new Intent(SettingCacheActv.this, ClassicalActv.class);
					intent.putExtra("title", favorite.getWords());
					break;
			}
			startActivity(intent);
			Stats.log("action", "cache_list_click","q", favorite.getWords());
		}
	};
	
	private Dialog delDialog;
	private ClassicalCache curChoose;
	private View.OnLongClickListener itemLongClick=new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			// The dialog and its delete view are built only on the first long press and reused
			// after that. After that first show, the window width is set to fill the parent.
			if(delDialog==null) {
				delDialog=new Dialog(SettingCacheActv.this, R.style.full_screen_mask);
				View delBtn=getLayoutInflater().inflate(R.layout.settings_favorite_del, null);
				delBtn.setOnClickListener(delClick);
				delDialog.setContentView(delBtn);
				
				delDialog.show();
				Window window = delDialog.getWindow();
				WindowManager.LayoutParams lp= window.getAttributes();
				lp.width=WindowManager.LayoutParams.FILL_PARENT;
				window.setAttributes(lp);
			}
			delDialog.show();
			// The chosen entry is kept here for delClick, which reads it when the dialog's button
			// is pressed.
			curChoose=(ClassicalCache)v.getTag();
			// Returning true consumes the long press.
			return true;
		}
	};
	private View.OnClickListener delClick=new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			if(curChoose!=null) {
				// Deletion saves the entry again with the flag false. It then reloads the whole
				// list so the rows and the title count change together.
				Datar.cacheSet(curChoose.getWords(), curChoose.getMsg(), false, curChoose
						.getType(), curChoose.getTab());
				Datar.cacheAll(loadAllCacheCallback);
				delDialog.dismiss();
				
				Stats.log("action", "cache_list_delete", "q", curChoose.getWords());
			}
		}
	};
	
	
	private CallBack loadAllCacheCallback=new CallBack() {
		@Override
		public void run() {
			// The loaded list arrives as the callback's first object and replaces caches outright,
			// so the adapter sees it on the next notify.
			caches=(List<ClassicalCache>)getobjs()[0];
			title.setText("所有缓存"+"("+caches.size()+")");
			// With no entries, the empty view is shown and the list is hidden without a redraw.
			// Otherwise the list is shown and the adapter is notified.
			if(caches.size()==0) {
				noneFavorite.setVisibility(View.VISIBLE);
				list.setVisibility(View.GONE);
			} else {
				noneFavorite.setVisibility(View.GONE);
				list.setVisibility(View.VISIBLE);
				adapter.notifyDataSetChanged();
			}
		}
	};
	
	/**
	 * getItem and getItemId return placeholders. Rows carry their entry through setTag instead.
	 */
	public class CacheItemAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return caches.size();
		}
		@Override
		public Object getItem(int arg0) {
			return null;
		}
		@Override
		public long getItemId(int arg0) {
			return 0;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView==null)
				convertView=getLayoutInflater().inflate(R.layout.settings_favorite_item, null, false);
			TextView txt=(TextView)convertView.findViewById(R.id.settings_favorite_item_txt_title);
			TextView msg=(TextView)convertView.findViewById(R.id.settings_favorite_item_txt_msg);
			// Listeners and the tag are set on every bind because a recycled view may now belong
			// to a different entry.
			convertView.setOnClickListener(itemClick);
			convertView.setOnLongClickListener(itemLongClick);

			ClassicalCache cache=caches.get(position);
			// Classical titles (type 2) are wrapped in book-title marks, so the words 静夜思 show as
			// 《静夜思》. Other types show their words as they are.
			String search=((2==cache.getType())?"《":"")+cache.getWords()+((2==cache.getType())?"》":"");
			txt.setText(search);
			msg.setText(cache.getMsg());
			convertView.setTag(cache);
			
			return convertView;
		}
	}
}
