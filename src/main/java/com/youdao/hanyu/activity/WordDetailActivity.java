/*
 * Shows a stack of word-detail pages in a ViewPager, starting with the word from the "word" intent
 * extra; addView pushes later pages. mViews and detailViews are parallel lists kept at the same
 * length, holding the pager views and the WordDetailView objects that own them. Adding a page
 * drops every page after the current one, and a 150 ms delayed Handler message initialises the new
 * page's content later. Back steps to the previous page until the first, and finish destroys all
 * pages. A custom action bar offers back, search and an overflow menu, and each of these logs a
 * Stats event.
 */
package com.youdao.hanyu.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.PopupMenu;
import android.view.KeyEvent;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.youdao.hanyu.R;
import com.youdao.hanyu.adapter.IndexGridAdapter;
import com.youdao.hanyu.model.LocalDictSuggest;
import com.youdao.hanyu.statistics.Stats;
import com.youdao.hanyu.util.DatabaseUtil;
import com.youdao.hanyu.view.WordDetailView;

import java.util.ArrayList;

@SuppressLint("HandlerLeak")
public class WordDetailActivity extends DictBaseActivity {
	
	/**
	 * Used as the page name for every Stats event here, and passed as the "from" extra to the
	 * feedback screen.
	 */
	public static final String PAGE_NAME="DetailPage";
	private MyPagerAdapter adapter;
	private ViewPager pager;
	/**
	 * Index i here is always the view of detailViews.get(i); addView and the adapter rely on both
	 * lists changing together.
	 */
	private ArrayList<View> mViews ;
	private ArrayList<WordDetailView> detailViews;
	private TextView actionbarTitle;
	private Handler handler;
	
	private RelativeLayout searchLayout;
	private RelativeLayout overflowLayout;
	private PopupMenu mPopupMenuActionbar;
	private String word;
	
	/**
	 * Message codes for handler: FIRST_PAGE builds the opening page, INIT_WEBCARD initialises the
	 * WordDetailView carried in msg.obj.
	 */
	private static final int FIRST_PAGE=100;
	private static final int INIT_WEBCARD=200;
	
	@Override
	public void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		setPageName(PAGE_NAME);
		
		setContentView(R.layout.word_detail_view_container);
		
		// getStringExtra returns null when the extra is absent; the value is used both as the
		// title and as the first page's word.
		word=getIntent().getStringExtra("word");
		
	/***********************initView and click listener***********************/
		
		actionBarView=getLayoutInflater().inflate(R.layout.word_detail_actionbar_view, null);
		
		backLayout=(LinearLayout)actionBarView.findViewById(R.id.back_layout);
		actionbarTitle=(TextView)actionBarView.findViewById(R.id.title);
		overflowLayout=(RelativeLayout)actionBarView.findViewById(R.id.overflow_layout);
		searchLayout=(RelativeLayout)actionBarView.findViewById(R.id.search_layout);
		
		actionbarTitle.setTypeface(IndexGridAdapter.typeFacePinyin);
		actionbarTitle.setText(word);
		
		mPopupMenuActionbar=new PopupMenu(this,overflowLayout);
		mPopupMenuActionbar.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {

				  switch (item.getItemId()) {
				  
				  case R.id.index_pinyin:
					  
					  Intent pinyin=new Intent(WordDetailActivity.this,DictPinyinOrBushouActivity.class);
					  // Same target activity as the next case; only the mode extra differs (1
					  // here, 2 there).
					  pinyin.putExtra("mode", 1);
				      startActivity(pinyin);
					  Stats.doEventStatistics(PAGE_NAME, "overflow menu item_click", "overflow menu_Pinyin");

				      break;
				    
				  case R.id.index_bushou:
					  
					  Intent bushou=new Intent(WordDetailActivity.this,DictPinyinOrBushouActivity.class);
					  bushou.putExtra("mode", 2);
				      startActivity(bushou);
				      Stats.doEventStatistics(PAGE_NAME, "overflow menu item_click", "overflow menu_Bushou");

				      break;
				      
				  case R.id.index_huashu:

					  Intent huashu=new Intent(WordDetailActivity.this,DictHuashuActivity.class);
					  startActivity(huashu);
					  Stats.doEventStatistics(PAGE_NAME, "overflow menu item_click", "overflow menu_Bihuashu");

				      break;
				      
				  case R.id.feedback:

					  Intent feedBack=new Intent(WordDetailActivity.this,IdeaFeedBack.class);
					  feedBack.putExtra("from", PAGE_NAME);
					  startActivity(feedBack);
					  Stats.doEventStatistics(PAGE_NAME, "overflow menu item_click", "overflow menu_Feedback");

				      break;

				  
				  default:break;
				  
				  }
				return false;
	      }
		});
		
		// The menu is filled once here, so overflow clicks only show the already built popup.
		MenuInflater inflater = mPopupMenuActionbar.getMenuInflater();
		inflater.inflate(R.menu.popup_menu_word_detail, mPopupMenuActionbar.getMenu());
		
		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
				Stats.doEventStatistics(PAGE_NAME, "icon up_click");
			}
		});
		
		overflowLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				mPopupMenuActionbar.show();
				Stats.doEventStatistics(PAGE_NAME, "icon overflow_click");
			}
		});
		
		searchLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(WordDetailActivity.this,DictInputActivity.class));
				// This screen finishes right after starting the input screen.
				finish();
				//延时消息发送。。。。。
				new Handler().postDelayed(new Runnable(){
		            public void run() {
		            		DictInputActivity.handler.sendMessage(DictInputActivity.handler.obtainMessage(2));
		            }
		         }, 150);
				
				Stats.doEventStatistics(PAGE_NAME, "icon search_click");
			}
		});
		
		actionBar.setCustomView(actionBarView);

		// Created on the main thread in onCreate, so both message cases run on the UI thread.
		handler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch(msg.what){
				
				case FIRST_PAGE:
					// currentPage -1 means no page precedes it: the loop in addView clears any
					// pages, and the new page lands at index 0.
					addView(-1, word);
					break;
				
				case INIT_WEBCARD:
					WordDetailView wdv=(WordDetailView)msg.obj;
					wdv.initDetailView();
					break;

				
				}
			}
		};
		
		pager=(ViewPager)findViewById(R.id.detail_main_pager);
		
		mViews=new ArrayList<View>();
		detailViews=new ArrayList<WordDetailView>();
		
		adapter=new MyPagerAdapter();
		pager.setAdapter(adapter);
		pager.setOnPageChangeListener(new OnPageChangeListenerImpl());
		
		// The first page is built 150 ms after onCreate instead of inline.
		handler.sendMessageDelayed(handler.obtainMessage(FIRST_PAGE), 150);
	}
	
	
	/**
	 * Pushes a page after currentPage and records the word in history. Example: with pages 0, 1
	 * and 2 and currentPage 0, pages 2 and 1 are destroyed and the new page becomes index 1. If
	 * DictInputActivity.on is true, the word is handed to that activity as message 1. Otherwise
	 * this method writes the history row itself.
	 */
	public void addView(int currentPage,String word){
		
		//remove随后的页面
		while(currentPage+1<mViews.size()){
			
			// Removal always hits index currentPage+1 because the lists shrink each pass; each
			// view is destroyed before its entry is dropped.
			mViews.remove(currentPage+1);
			detailViews.get(currentPage+1).destroy();
			detailViews.remove(currentPage+1);
		}

		WordDetailView wdv=new WordDetailView(this,word,currentPage+1);
		detailViews.add(wdv);
		mViews.add(wdv.getView());
		// Because getItemPosition returns POSITION_NONE, this makes the pager rebuild every page
		// from mViews, so removed pages disappear.
		adapter.notifyDataSetChanged();
		pager.setCurrentItem(currentPage+1);
		
		// Heavier initialisation is deferred 150 ms so the page can be shown first.
		handler.sendMessageDelayed(handler.obtainMessage(INIT_WEBCARD,wdv), 150);
		
		// on is a Boolean object, so it is null-checked before unboxing.
		if(DictInputActivity.on!=null&&DictInputActivity.on)
			DictInputActivity.handler.sendMessage(DictInputActivity.handler.obtainMessage(1, word));
		else{
			LocalDictSuggest item=new LocalDictSuggest(word);
			// updateToFisrt reuses the dbHelper that isExistedInDB has just set, so this check
			// must run first. Only rows of type 0 count as existing.
			if(DatabaseUtil.isExistedInDB(this, "history_query", word))
				DatabaseUtil.updateToFisrt(this, "history_query", item);
			else
				DatabaseUtil.insertHistory(this, "history_query", item);
		}
	}
	
	public void refreshPageView(){
		
		adapter.notifyDataSetChanged();

	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean flag=true;
		// Only Back's key-up is intercepted while an earlier page exists. It moves one page left
		// and returns true; key-down and all other keys go to super.
		if(event.getKeyCode()==KeyEvent.KEYCODE_BACK&&event.getAction()==KeyEvent.ACTION_UP){
			if(pager.getCurrentItem()>0)
				pager.setCurrentItem(pager.getCurrentItem()-1);
			else
				flag=super.dispatchKeyEvent(event);
		}else
			flag=super.dispatchKeyEvent(event);
		
		return flag;
	}


	@Override
	public void finish() {
		
		// Null when finish runs before onCreate has built the lists.
		if(detailViews!=null)
		for(int i=0;i<detailViews.size();i++)
			detailViews.get(i).destroy();
		
		super.finish();
		// Applied after super.finish() so the closing uses these slide animations.
		overridePendingTransition(R.anim.new_dync_in_from_left, R.anim.new_dync_out_to_right);
	}

	/**
	 * Serves the views in mViews by position. POSITION_NONE marks every page as changed, so each
	 * notifyDataSetChanged destroys and re-instantiates the pages and indices always match the
	 * lists.
	 */
	private class MyPagerAdapter extends PagerAdapter{

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View)object);
			
		}

		@Override
		public void finishUpdate(View container) {
			
		}

		@Override
		public int getCount() {
			return mViews!=null?mViews.size():0;
		}
		
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View wordDetailView=mViews.get(position);
			container.addView(wordDetailView);
			return wordDetailView;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the view itself as the key, so identity is the match.
			return arg0==arg1;
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
			
		}

		@Override
		public Parcelable saveState() {
			// No pager state is saved, and restoreState ignores its input.
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
			
		}
	}
	
	private class OnPageChangeListenerImpl implements ViewPager.OnPageChangeListener{

		@Override
		public void onPageScrollStateChanged(int arg0) {


		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
		}

		@Override
		public void onPageSelected(int arg0) {
			
			// Bounds guard; the title comes from the WordDetailView at the same index as the
			// selected page.
			if(arg0>=0&&arg0<mViews.size()){
				
				actionbarTitle.setText(detailViews.get(arg0).getWordDetail().getWord());
				
				Stats.doEventStatistics(PAGE_NAME, "detailpage_flip over");

			}
		}

	}
	

	
}
