/*
 * Hosts a ViewPager of word-detail pages that acts as a stack. The first page, for the intent's
 * "word", is added 150 ms after creation through the handler. addView pushes later pages, and each
 * new page's initDetailView runs another 150 ms later through an INIT_WEBCARD message. The action
 * bar offers back, search (which opens InputActv and closes this screen) and an overflow popup
 * that opens the index screens or feedback; each click is logged through Stats. The back key pages
 * back through the stack before leaving, and finish destroys every page and cancels all requests
 * on the shared AsyncHttpClient.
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

import com.loopj.android.http.AsyncHttpClient;
import com.youdao.hanyu.R;
import com.youdao.hanyu.adapter.IndexGridAdapter;
import com.youdao.hanyu.com.youdao.hanyu.env.Env;
import com.youdao.hanyu.statistics.Stats;
import com.youdao.hanyu.view.WordDetailView;

import java.util.ArrayList;

@SuppressLint({ "HandlerLeak", "InflateParams" })
public class WordDetailActv extends BaseActv {

	public final static String PAGE_NAME = "DetailPage";
	// These are the handler message codes: FIRST_PAGE adds the initial page, and INIT_WEBCARD
	// carries a WordDetailView in msg.obj to initialise.
	private static final int FIRST_PAGE = 100;
	private static final int INIT_WEBCARD = 200;

	private String word;

	private TextView actionbarTitle;
	private PopupMenu mPopupMenuActionbar;
	private ViewPager pager;
	private ArrayList<View> mViews;
	private ArrayList<WordDetailView> detailViews;
	private MyPagerAdapter adapter;
	private Handler handler;
	private RelativeLayout overflowLayout;
	private RelativeLayout searchLayout;

	// One client serves the whole activity; getAsyncHttpClient hands it out and finish cancels all
	// its requests.
	AsyncHttpClient client = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setPageName(PAGE_NAME);
		setContentView(R.layout.word_detail_view_container);

		word = getIntent().getStringExtra("word");

		actionBarView = getLayoutInflater().inflate(
				R.layout.word_detail_actionbar_view, null);

		backLayout = (LinearLayout) actionBarView
				.findViewById(R.id.back_layout);
		actionbarTitle = (TextView) actionBarView.findViewById(R.id.title);
		overflowLayout = (RelativeLayout) actionBarView
				.findViewById(R.id.overflow_layout);
		searchLayout = (RelativeLayout) actionBarView
				.findViewById(R.id.search_layout);
		actionbarTitle.setTypeface(IndexGridAdapter.typeFacePinyin);
		actionbarTitle.setText(word);

		client = new AsyncHttpClient();

		mPopupMenuActionbar = new PopupMenu(this, overflowLayout);
		mPopupMenuActionbar
				.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

					@Override
					public boolean onMenuItemClick(MenuItem item) {
						switch (item.getItemId()) {
						case R.id.index_pinyin: {
							Intent intent = new Intent(WordDetailActv.this,
									PinyinOrBushouActv.class);
							intent.putExtra("mode", 1);
							startActivity(intent);

							Stats.doEventStatistics(PAGE_NAME,
									"overflow menu item_click",
									"overflow menu_Pinyin");
						}
							break;
						case R.id.index_bushou: {
							Intent intent = new Intent(WordDetailActv.this,
									PinyinOrBushouActv.class);
							intent.putExtra("mode", 2);
							startActivity(intent);

							Stats.doEventStatistics(PAGE_NAME,
									"overflow menu item_click",
									"overflow menu_Bushou");
						}
							break;
						case R.id.index_huashu: {
							Intent intent = new Intent(WordDetailActv.this,
									HuashuActv.class);
							startActivity(intent);

							Stats.doEventStatistics(PAGE_NAME,
									"overflow menu item_click",
									"overflow menu_Bihuashu");
						}
							break;
						case R.id.feedback: {
							Intent intent = new Intent(WordDetailActv.this,
									IdeaFeedBack.class);
							intent.putExtra("from", PAGE_NAME);
							startActivity(intent);

							Stats.doEventStatistics(PAGE_NAME,
									"overflow menu item_click",
									"overflow menu_Feedback");
						}
							break;

						default:
							break;
						}
						// False is returned whichever item was picked.
						return false;
					}
				});
		MenuInflater inflater = mPopupMenuActionbar.getMenuInflater();
		inflater.inflate(R.menu.popup_menu_word_detail,
				mPopupMenuActionbar.getMenu());

		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				Stats.doEventStatistics(PAGE_NAME, "icon up_click");
			}
		});
		overflowLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopupMenuActionbar.show();
				Stats.doEventStatistics(PAGE_NAME, "icon overflow_click");
			}
		});
		searchLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(WordDetailActv.this,
						InputActv.class);
				startActivity(intent);
				finish();
				Stats.doEventStatistics(PAGE_NAME, "icon search_click");
			}
		});
		actionBar.setCustomView(actionBarView);

		// Created in onCreate on the main thread, so its messages are handled on the UI thread.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case FIRST_PAGE:
					// Index -1 makes the first page position 0.
					addView(-1, word);
					break;
				case INIT_WEBCARD:
					WordDetailView wdv = (WordDetailView) msg.obj;
					wdv.initDetailView();
					break;
				}
			}
		};

		pager = (ViewPager) findViewById(R.id.detail_main_pager);
		mViews = new ArrayList<View>();
		detailViews = new ArrayList<WordDetailView>();
		adapter = new MyPagerAdapter();
		pager.setAdapter(adapter);
		pager.setOnPageChangeListener(new OnPageChangeListenerImpl());

		handler.sendMessageDelayed(handler.obtainMessage(FIRST_PAGE), 150);
		
		Stats.log("page", PAGE_NAME, "other", "network", "type", Env.agent().network());
	}

	// Pages above index are destroyed and removed, then a new page is appended and shown. Example:
	// with pages 0..3 and index 1, the loop removes position 2 twice (old pages 2 and 3), and the
	// new page becomes position 2. mViews and detailViews are trimmed together so they stay
	// parallel.
	public void addView(int index, String word) {
		while (index + 1 < mViews.size()) {
			mViews.remove(index + 1);
			detailViews.get(index + 1).destroy();
			detailViews.remove(index + 1);
		}
		WordDetailView wdv = new WordDetailView(this, word, index + 1);
		detailViews.add(wdv);
		mViews.add(wdv.getView());
		// The adapter is told first so the pager knows the new count before it moves to the new
		// position.
		adapter.notifyDataSetChanged();
		pager.setCurrentItem(index + 1);

		handler.sendMessageDelayed(handler.obtainMessage(INIT_WEBCARD, wdv),
				150);
	}

	public AsyncHttpClient getAsyncHttpClient() {
		return client;
	}

	// Because getItemPosition returns POSITION_NONE, this makes the pager rebuild every page.
	public void refreshPageView() {
		adapter.notifyDataSetChanged();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the back key-up on a page past the first is consumed, moving one page back;
		// everything else, including the back key-down, goes to the superclass.
		boolean result = true;
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_UP
				&& pager.getCurrentItem() > 0) {
			pager.setCurrentItem(pager.getCurrentItem() - 1);
		} else {
			result = super.dispatchKeyEvent(event);
		}
		return result;
	}

	@Override
	public void finish() {
		// detailViews and client stay null until onCreate reaches their assignments, so both are
		// checked before cleanup.
		if (detailViews != null) {
			for (int i = 0; i < detailViews.size(); i++) {
				detailViews.get(i).destroy();
			}
		}
		if (client != null)
			client.cancelAllRequests(true);
		super.finish();
		// Plays the slide-out animation in place of the default finish transition.
		overridePendingTransition(R.anim.new_dync_in_from_left,
				R.anim.new_dync_out_to_right);
	}

	private class MyPagerAdapter extends PagerAdapter {
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the page object the pager hands back, so it works even after addView has
			// dropped the page from mViews.
			container.removeView((View) object);
		}

		@Override
		public void finishUpdate(View container) {

		}

		@Override
		public int getCount() {
			return mViews != null ? mViews.size() : 0;
		}

		@Override
		public int getItemPosition(Object object) {
			// Reporting every page as gone makes each notifyDataSetChanged drop and re-create all
			// pages, so truncated pages disappear from the pager.
			return POSITION_NONE;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The page for a position is taken directly from mViews.
			View view = mViews.get(position);
			container.addView(view);
			return view;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Each page's key object is its own view.
			return arg0 == arg1;
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {

		}

		@Override
		public Parcelable saveState() {
			// Returning null keeps no pager state across recreation.
			return null;
		}

		@Override
		public void startUpdate(View container) {

		}

	}

	private class OnPageChangeListenerImpl implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {
			// Guards against positions outside the list; the title is set to the word of the
			// selected page.
			if (position >= 0 && position < mViews.size()) {
				actionbarTitle.setText(detailViews.get(position).getWordDetail()
						.getWord());
				Stats.doEventStatistics(PAGE_NAME, "detailpage_flip over");
			}
		}

	}

}
