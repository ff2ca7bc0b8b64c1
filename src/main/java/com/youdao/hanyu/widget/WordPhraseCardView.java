/*
 * A collapsible card that shows one definition page per pronunciation in a ViewPager, with a row
 * of pinyin radio tabs above it when there is more than one pronunciation. setData wires up the
 * expand and fold listeners; initPhraseListView builds the pages either on the first expand or, in
 * the four-argument overload, right away. Tabs and pager drive each other: checking a tab moves
 * the pager, and selecting a page checks its tab and resizes the pager to that page's measured
 * height. WordShiyiListView also updates that height for the first page.
 */
package com.youdao.hanyu.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.youdao.hanyu.Pref;
import com.youdao.hanyu.R;
import com.youdao.hanyu.com.youdao.hanyu.env.Env;
import com.youdao.hanyu.com.youdao.hanyu.webview.Paraphrase;
import com.youdao.hanyu.model.WordDetail;
import com.youdao.hanyu.statistics.Stats;
import com.youdao.hanyu.util.ImageUtil;
import com.youdao.hanyu.view.WordShiyiListView;
import com.youdao.hanyu.view.WordResultCardView;

import java.util.ArrayList;

public class WordPhraseCardView extends WordResultCardView {
	private ImageView divideLine;
	private HorizontalScrollView pinyinLayout;
	private LinearLayout pinyinLinHori;
	private ViewPager pager;
	private RadioGroup radioGroup;
	private RadioButton[] radios;
	/**
	 * Stops the expand listener from rebuilding the pages once they exist; it only ever changes
	 * from true to false.
	 */
	private boolean firstExpand = true;
	private float mCurrentCheckedRadioLeft;

	private int pagerHeight;
	/**
	 * Width of each pinyin tab in pixels; the 300 is replaced as soon as pages are built for more
	 * than one pronunciation.
	 */
	private int PINYIN_TAB_WIDTH = 300;
	private static final int CARD_PADDING = 32;

	private ArrayList<Paraphrase> phraseList; 
	private ArrayList<View> mViews;
	private ArrayList<WordShiyiListView> shiyiListView;
	private Activity activity;
	
	public WordPhraseCardView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public WordPhraseCardView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WordPhraseCardView(Context context) {
		super(context);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		divideLine = (ImageView) findViewById(R.id.divide_line);
	}

	public void setData(final Activity activity, final WordDetail word, final String item) {
		this.activity =activity;
		setTitle(activity.getString(R.string.shiyi));
		setOnExpandedListener(new OnExpandedListener() {
			@Override
			public void onExpanded() {
				divideLine.setBackgroundResource(R.drawable.divide_line_bg_expand);
				Stats.doEventStatistics("DetailPage", "icon expand_click", item);
				Pref.setNeedToOpen(activity.getString(R.string.shiyi), true);
				// Pages are built lazily on the first expand, so a card that is never expanded
				// creates no web views.
				if (firstExpand) {
					initPhraseListView(word.getPhraseList());
					firstExpand = false;
				}
			}
		});

		setOnFoldListener(new OnFoldListener() {
			@Override
			public void onFold() {
				divideLine.setBackgroundResource(R.drawable.divide_line_bg_fold);
				Pref.setNeedToOpen(activity.getString(R.string.shiyi), false);
			}
		});
	}
	
	/**
	 * Unlike the other overload, this builds the pages at once rather than on the first expand.
	 */
	public void setData(final Activity activity, final WordDetail word, final String titleName , final String item ) {
		this.activity =activity;
		setTitle(titleName);
		// Builds from the word's ref phrase list rather than the phrase list used by the other
		// overload. Because firstExpand is then false, the expand listener below never rebuilds.
		initPhraseListView(word.getRefPhraseList());
		firstExpand = false;
		setOnExpandedListener(new OnExpandedListener() {
			@Override
			public void onExpanded() {
				divideLine.setBackgroundResource(R.drawable.divide_line_bg_expand);
				Stats.doEventStatistics("DetailPage", "icon expand_click", item);
				Pref.setNeedToOpen(titleName, true);
				if (firstExpand) {
					initPhraseListView(word.getRefPhraseList());
					firstExpand = false;
				}
			}
		});

		setOnFoldListener(new OnFoldListener() {
			@Override
			public void onFold() {
				divideLine.setBackgroundResource(R.drawable.divide_line_bg_fold);
				Pref.setNeedToOpen(titleName, false);
			}
		});
	}

	private void initPhraseListView(ArrayList<Paraphrase> phraseList) {
		pinyinLinHori = (LinearLayout) findViewById(R.id.horizontal_pinyin_layout);
		pinyinLayout = (HorizontalScrollView) findViewById(R.id.pinyin_layout);
		radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		pager = (ViewPager) findViewById(R.id.pager);
		this.phraseList = phraseList;

		int size = phraseList.size();
		// Tabs are shown only for two or more pronunciations. With one or none, the row is hidden
		// and radios is not created here, which onPageSelected checks for.
		if (size > 1) {
			PINYIN_TAB_WIDTH = ImageUtil.dpToPx(80);
			int cardWidth = Env.agent().screenWidth() - ImageUtil.dpToPx(CARD_PADDING);
			// Each tab gets at least 80dp and widens to share the card evenly when there is room.
			// If cardWidth is 984 and 80dp is 240 px, three tabs get 328 each, while five tabs get
			// 240 each and the row scrolls.
			if (cardWidth / size > PINYIN_TAB_WIDTH) {
				PINYIN_TAB_WIDTH = cardWidth / size;
			}

			radios = new RadioButton[size];
			for (int i = 0; i < size; i++) {
				radios[i] = new RadioButton(activity);
				radios[i] = (RadioButton) activity.getLayoutInflater().inflate(R.layout.pinyin_radio_button, null);
				radios[i].setText(phraseList.get(i).getPhone());
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(PINYIN_TAB_WIDTH,LinearLayout.LayoutParams.MATCH_PARENT);
				radios[i].setLayoutParams(params);
				radioGroup.addView(radios[i]);
			}
			radioGroup.setOnCheckedChangeListener(new OnCheckedChangeListenerImpl());
		} else {
			pinyinLinHori.setVisibility(GONE);
		}

		mViews = new ArrayList<View>(size);
		shiyiListView = new ArrayList<WordShiyiListView>(size);
		// Each page gets its index so that only page 0 reports its height to this card directly;
		// the page views are kept in mViews for the adapter.
		for (int i = 0; i < size; i++) {
			WordShiyiListView shiyiList = new WordShiyiListView(this, activity, phraseList.get(i).getShiyi(),i);
			mViews.add(shiyiList.getView());
			shiyiListView.add(shiyiList);
		}
		pager.setOnPageChangeListener(new OnPageChangeListenerImpl());
		pager.setAdapter(new MyPagerAdapter());
		pager.setCurrentItem(0);
		// This runs after the checked-change listener is set, so it fires onCheckedChanged for tab
		// 0, which moves the pager there and scrolls the row to its start.
		if (size > 1) {
			radios[0].setChecked(true);
		}
	}

	private class OnPageChangeListenerImpl implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// When a swipe selects a page, its tab is checked here, which in turn calls translate
			// for the same page.
			if (position >= 0 && position < phraseList.size()) {
				if (radios != null) {
					radios[position].setChecked(true);
				}
				// Uses the height the page measured on its last pre-draw, which is 0 if it has not
				// drawn yet.
				setPagerHeight(shiyiListView.get(position).getListHeight());
				Stats.doEventStatistics("DetailPage",
						"tab pinyin_click",
						phraseList.get(position).getPhone());
			}
		}
	}

	/**
	 * Serves the prebuilt views from mViews: each page is added when instantiated and removed when
	 * destroyed. The view itself is returned as the key, so isViewFromObject is an identity check.
	 */
	private class MyPagerAdapter extends PagerAdapter {
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(mViews.get(position));
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {
			return mViews.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(mViews.get(position));
			return mViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}
	}
	
	class OnCheckedChangeListenerImpl implements RadioGroup.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Finds the index of the checked button by its id, moves the pager there, and scrolls
			// the tab row so that one tab stays visible to its left. With 240 px tabs, tab 2
			// starts at 480 and the row scrolls to 240, while tab 0 asks for -240, which the
			// scroll view clamps to 0.
			for (int i = 0; i < radios.length; i++) {
				if (radios[i].getId() == checkedId) {
					translate(i);
					mCurrentCheckedRadioLeft = PINYIN_TAB_WIDTH * i;
					pinyinLayout.smoothScrollTo((int) mCurrentCheckedRadioLeft - PINYIN_TAB_WIDTH, 0);
					break;
				}
			}
		}
	}
	
	public int getPagerHeight() {
		return pagerHeight;
	}

	/**
	 * Stores the height and gives the pager new params with match-parent width and exactly that
	 * height in pixels, replacing any earlier params.
	 */
	public void setPagerHeight(int height) {
		this.pagerHeight = height;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, pagerHeight);
		pager.setLayoutParams(params);
	}

	private void translate(int pageNum) {
		pager.setCurrentItem(pageNum);
	}
}
