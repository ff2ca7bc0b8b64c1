/*
 * Shows the dictionary entry for the word or phrase passed in the intent. A header holds the word,
 * its pinyin and, for one character, stroke data; below it a pager shows one or two lists of
 * collapsible cards: modern and ancient pages, or one ancient page in ancient model. searchStart
 * starts three lookups (inner, offline and online), and each callback passes its JSON to
 * dataHandle. dataHandle fills the Card objects, merges the pinyin and calls showCards, which
 * refills every page with the cards that hold data. Online results replace what a card already
 * holds, while local results only fill empty cards. The header floats over the lists: each list
 * begins with a blank spacer of the header's height, list scrolling moves the header, and
 * searchStatu picks between content, a no-result message and an offline notice.
 */
package com.youdao.hanyu.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.util.SparseArrayCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.PopupMenu;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenridor.basic.TCollection;
import com.nhaarman.listviewanimations.appearance.simple.AlphaInAnimationAdapter;
import com.nhaarman.listviewanimations.itemmanipulation.expandablelistitem.ExpandableListItemAdapter;
import com.viewpagerindicator.UnderlinePageIndicator;
import com.youdao.hanyu.Prop;
import com.youdao.hanyu.R;
import com.youdao.hanyu.data.Datar;
import com.youdao.hanyu.layout.Waiting;
import com.youdao.hanyu.network.YuwenClient;
import com.youdao.hanyu.statistics.Stats;
import com.youdao.hanyu.util.CallBack;
import com.youdao.hanyu.com.youdao.hanyu.utils.SpannableBuilder;
import com.youdao.common.TK12yuwen;
import com.youdao.hanyu.com.youdao.hanyu.utils.JsonUtils;
import com.youdao.hanyu.view.DetailCardWebView;
import com.youdao.hanyu.view.DetailPhoneBox;
import com.youdao.hanyu.view.DetailWordsBox;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.tsz.afinal.FinalActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public class DetailDictActv extends ActionBarActv {
	/**
	 * Intent extra keys read in onCreate; a missing tab id arrives as -1 and is stored as null.
	 */
	public static final String IntentWords = "words";
	public static final String IntentAncientModel = "ancientModel";
	public static final String IntentClassical = "classical";
	public static final String IntentTabId = "tabId";

	public static final int TabIdModern = 0;
	public static final int TabIdAncient = 1;

	/**
	 * Drawable levels for the favourite icon background: 0 when the word is a favourite, 1 when it
	 * is not.
	 */
	private static final int LevelFavorite = 0;
	private static final int LevelFavoriteNo = 1;

	/**
	 * Bit flags saying which dictionary a pinyin came from; dataPhoneHandle ORs them per pinyin,
	 * so a pinyin found in both modern and ancient data ends with 1 | 2 = 3, which equals
	 * PhoneTypeModernAncient.
	 */
	private static final int PhoneTypeModern = 1;
	private static final int PhoneTypeAncient = 1 << 1;
	private static final int PhoneTypeModernAncient = PhoneTypeModern
			| PhoneTypeAncient;

	/**
	 * Parallel to PhoneTypeLbls: dataPhoneShow walks this array in order and labels each pinyin
	 * with the label at the same index. Pinyin found in both dictionaries are therefore listed
	 * first, then modern-only, then ancient-only.
	 */
	private static final int[] PhoneTypes = { PhoneTypeModernAncient,
			PhoneTypeModern, PhoneTypeAncient, };
	private static final String[] PhoneTypeLbls = { "现、古", "现", "古", };

	/**
	 * Statistics page names; onCreate picks one from the ancient and classical intent flags.
	 */
	public static final String PageNameDict = "DetailCidianPage";
	public static final String PageNameAncient = "DetailGuhanyuPage";
	public static final String PageNameClassicalPortrait = "DetailClassicalPage";

	class ViewHolder {
		ViewGroup cnt;
	}

	/**
	 * Gives the pager one page per entry of listFrags. Before returning a fragment, getItem passes
	 * it the header's current measured height so its blank list header matches the floating
	 * header.
	 */
	class PagerAdapter extends FragmentPagerAdapter {

		public PagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			ListFragment list = listFrags[position];
			list.setHeaderHeight(header.getMeasuredHeight());
			return list;
		}

		@Override
		public int getCount() {
			return listFrags.length;
		}
	}

	/**
	 * One pager page holding a card list. The fragment is built directly around the activity
	 * through this non-default constructor, which is what the ValidFragment suppression covers.
	 * The footer is inflated at construction, so searchStatu can set its status and offline-hint
	 * views before onCreateView has run. items is the same list the ListAdapter reads, so
	 * showCards refills it and then notifies the adapter.
	 */
	@SuppressLint("ValidFragment")
	public static class ListFragment extends Fragment {

		/**
		 * Index of this page in the pager; it is reported in onListScroll so only the page on
		 * screen moves the header.
		 */
		int pagePosition;
		ListView list;
		View header, footer;
		/**
		 * Heights held here until onCreateView builds the spacer views that use them.
		 */
		int headerHeight, footerHeight;

		List<Card> items = new ArrayList<Card>();
		DetailDictActv actv;
		ListAdapter adapter;
		TextView tabGoto, feedBack;
		View status;
		TextView statusTxt, offlineDictHint;
		ImageView statusIc;

		public ListFragment(DetailDictActv actv) {
			this.actv = actv;
			adapter = actv.new ListAdapter(items);
			footer = actv.inflater.inflate(R.layout.detail_item_footer, null);
			tabGoto = (TextView) footer.findViewById(R.id.detail_tab_goto);
			status = footer.findViewById(R.id.detail_status);
			statusIc = (ImageView) footer.findViewById(R.id.detail_status_ic);
			statusTxt = (TextView) footer.findViewById(R.id.detail_status_txt);
			offlineDictHint = (TextView) footer
					.findViewById(R.id.detail_offlinedict_hint);
			feedBack = (TextView) footer.findViewById(R.id.detail_feedback);
		}

		public void setPagePosition(int pagePosition) {
			this.pagePosition = pagePosition;
		}

		/**
		 * Before onCreateView the height is stored and applied when the spacer is created;
		 * afterwards the existing spacer is resized through TK12yuwen.setHeight.
		 */
		public void setHeaderHeight(int height) {
			if (header == null)
				headerHeight = height;
			else
				TK12yuwen.setHeight(header, height);
		}

		/**
		 * Like setHeaderHeight, this stores the value while the header spacer does not yet exist
		 * and otherwise resizes the footer directly.
		 */
		public void setFooterHeight(int height) {
			if (header == null)
				footerHeight = height;
			else
				TK12yuwen.setHeight(footer, height);
		}

		@Override
		public void onCreate(@Nullable Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
		}

		@Nullable
		@Override
		public View onCreateView(LayoutInflater inflater,
				@Nullable ViewGroup container, Bundle savedInstanceState) {
			// The header is an empty View of the floating header's height, so the first card
			// starts just below the real header. The footer gets footerHeight, which
			// headerHeightChange derives from the visible window height, so a short list still has
			// room to scroll the header up.
			list = (ListView) inflater.inflate(R.layout.detail_list, null);
			header = new View(getContext());
			AbsListView.LayoutParams headerLp = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, headerHeight);
			header.setLayoutParams(headerLp);
			list.addHeaderView(header);
			AbsListView.LayoutParams footerLp = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, footerHeight);
			footer.setLayoutParams(footerLp);
			list.addFooterView(footer);
			list.setOnScrollListener(listScroll);
			return list;
		}

		@Override
		public void onActivityCreated(@Nullable Bundle savedInstanceState) {
			// The animation adapter wraps the card adapter and is given the list before it is
			// attached, so rows fade in as they appear.
			AlphaInAnimationAdapter alphaInAnimationAdapter = new AlphaInAnimationAdapter(
					adapter);
			alphaInAnimationAdapter.setAbsListView(list);
			list.setAdapter(alphaInAnimationAdapter);
			super.onActivityCreated(savedInstanceState);
		}

		private AbsListView.OnScrollListener listScroll = new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// The spacer's top goes negative as this list scrolls up; the activity uses that
				// value to move the floating header by the same amount.
				actv.onListScroll(pagePosition, header.getTop());
			}
		};

		/**
		 * Called on the page coming into view during a swipe, with scrollHeight being the visible
		 * part of the header. It returns only when that part is 0 and the list already shows a row
		 * past the spacer. Otherwise it puts row 1, the first card after the spacer at position 0,
		 * scrollHeight pixels from the top so both pages line up. Example: a 300 px header
		 * translated by -120 gives 180, so the first card is placed 180 px down.
		 */
		public void adjustScroll(int scrollHeight) {
			if (!(scrollHeight != 0 || list.getFirstVisiblePosition() < 1))
				return;
			list.setSelectionFromTop(1, scrollHeight);
		}
	}

	/**
	 * One collapsible section. It holds the render function name and the JSON for its web view,
	 * and it registers itself in allCards when constructed so onCreate can read each card's saved
	 * expand state.
	 */
	class Card {

		Card(String title, String logItem) {
			this.title = title;
			this.logItem = logItem;
			allCards.add(this);
		}

		private String title;
		private String logItem;
		private ViewGroup cntView;
		private DetailCardWebView cardWebView;

		private int renderType;
		private String fun;
		private Object json;

		public void setLogItem(String txt) {
			logItem = txt;
		}

		public boolean hasData() {
			return json != null;
		}

		public void setData(String fun, Object json) {
			// Compared by reference, so passing the same string and JSON objects again does not
			// reload the web view.
			boolean dataUpdated = this.fun != fun || this.json != json;
			this.fun = fun;
			this.json = json;

			if (cardWebView != null && dataUpdated)
				cardWebView.setData(words, fun, json);
		}

		/**
		 * Builds a new content view and web view on every call and keeps the newest one, so later
		 * setData calls reach the view now on screen. If data arrived before the view was built,
		 * it is rendered here at once.
		 */
		public View getView() {
			cntView = (ViewGroup) inflater
					.inflate(R.layout.detail_item_cnt, null);
			cardWebView = new DetailCardWebView(DetailDictActv.this, 0);
			cardWebView.init();
			cntView.addView(cardWebView);

			if (hasData()) {
				cardWebView.setData(words, fun, json);
			}
			return cntView;
		}

		/**
		 * Logs an expand event under logItem, which onCreate renames for ancient model.
		 */
		private void sendLog() {
			Stats.doEventStatistics(getPageName(),
					"icon expand_click", logItem);
		}
	}

	/**
	 * Adapter with a title row and a content row for each card. Expand and collapse are stored per
	 * card title through Prop, and onCreate reads those values back into defExpandedCards.
	 */
	class ListAdapter extends ExpandableListItemAdapter<Card> implements
			ExpandableListItemAdapter.ExpandCollapseListener {
		SparseArrayCompat<TextView> titleViews = new SparseArrayCompat<TextView>();

		protected ListAdapter(List items) {
			super(DetailDictActv.this, R.layout.detail_item,
					R.id.detail_item_title, R.id.detail_item_cnt, items);
			setExpandCollapseListener(this);
		}

		@NonNull
		@Override
		public View getView(int position, @Nullable View convertView,
				@NonNull ViewGroup parent) {
			View view = super.getView(position, convertView, parent);

			Card item = getItem(position);
			// Each card in defExpandedCards is expanded the first time it is shown and then
			// removed from the set, so a collapse made later is not undone when the row is
			// rebound.
			if (defExpandedCards.contains(getItem(position))) {
				expand(position);
				defExpandedCards.remove(item);
			}

			return view;
		}

		@NonNull
		@Override
		public View getTitleView(int position, @Nullable View contentView,
				ViewGroup parent) {
			TextView cardTitle = (TextView) contentView;
			if (cardTitle == null) {
				cardTitle = (TextView) inflater.inflate(
						R.layout.detail_item_title, parent, false);
			}
			cardTitle.setText(getItem(position).title);

			// Index 2 is the right-hand compound drawable, so the title layout must provide one.
			// Level 1 marks an expanded card and 0 a collapsed one.
			Drawable collapseIc = cardTitle.getCompoundDrawables()[2];
			collapseIc.setLevel(isExpanded(position) ? 1 : 0);

			// Title views are remembered by position so the expand and collapse callbacks can
			// change the icon without rebinding the row.
			titleViews.put(position, cardTitle);
			return cardTitle;
		}

		@NonNull
		@Override
		public View getContentView(int position, @Nullable View convertView,
				@NonNull ViewGroup parent) {
			return getItem(position).getView();
		}

		@Override
		public long getItemId(int position) {
			// Card does not override hashCode, so the id is the object's identity hash and stays
			// the same across list refills.
			return getItem(position).hashCode();
		}

		@Override
		public void onItemExpanded(int position) {
			Card card = getItem(position);
			card.sendLog();
			// The expand state is keyed by title, so cards that share a title (the two 词组, two 考点
			// and two 近反义词 cards) also share one stored state.
			Prop.setBoolean(card.title, true);

			TextView cardTitle = titleViews.get(position);
			Drawable collapseIc = cardTitle.getCompoundDrawables()[2];
			collapseIc.setLevel(1);
		}

		@Override
		public void onItemCollapsed(int position) {
			Card card = getItem(position);
			Prop.setBoolean(card.title, false);

			TextView cardTitle = titleViews.get(position);
			Drawable collapseIc = cardTitle.getCompoundDrawables()[2];
			collapseIc.setLevel(0);
		}

	}

	/**
	 * Must be declared before the Card fields: each Card constructor adds itself here, and field
	 * initializers run in declaration order.
	 */
	private List<Card> allCards = new ArrayList<Card>();
	private Card cardIdiomParaphrase = new Card("成语词典", "dict_Cycd");
	private Card cardHH = new Card("现代汉语大词典", "dict_xdhydcd");
	private Card cardIdiomStory = new Card("成语故事", "dict_Cydg");
	private Card cardIdiomProvenance = new Card("出处", "dict_Chuchu");
	private Card cardIdiomExample = new Card("造句", "dict_Zaoju");
	private Card cardNetParaphrase = new Card("网络释义", "dict_Jiben");
	private Card cardExerciseModern = new Card("考点", "dict_kaodian_xiandai");
	private Card cardWordsEntryModern = new Card("词组", "dict_Ciyu_xiandai");
	private Card cardDiscrim = new Card("近反义词", "dict_Bianxi");
	private Card cardIdiomDiscrim = new Card("近反义词", "dict_Bianxi");
	private Card cardAncient = new Card("古代汉语字词典", "dict_gdhyzcd");
	private Card cardWordsEntryClassical = new Card("词组", "dict_Ciyu_gudai");
	private Card cardExerciseClassical = new Card("考点", "dict_kaodian_gudai");
	private Card cardClassicalHint = new Card("古文出处", "dict_Wzcc");
	private Card cardBaike = new Card("百科", "dict_Baike");

	public View btnBack;
	private TextView title;
	private View btnSearch, btnMenu;
	private PopupMenu popupMenu;
	private ViewGroup layout, header, basicDataContainer, phoneContainer;
	private DetailWordsBox wordsBox;
	private ViewPager pager;
	private View headerShadow, favoriteIc;
	private View dictIndicatorView;
	private UnderlinePageIndicator dictIndicator;
	private TextView tabModern, tabAncient;
	private TextView strokesTxt, totalStrokesTxt, wordStructTxt, radicalTxt,
			zhHantsTxt;
	private View norecView;
	private Waiting waiting;

	private String words;
	private boolean ancientModel;
	private boolean isClassical;

	private Integer tabId;

	private String pageName;
	private String[] searchOnlineTypes;

	/**
	 * State of the online request as read by searchStatu: isOnlining while a request is pending,
	 * isOnlineSuc once it has returned a non-null JSON.
	 */
	private boolean isOnlining;
	private boolean isOnlineOver;
	private boolean isOnlineSuc;

	private PagerAdapter adapter;
	private ListFragment[] listFrags;
	private ListFragment modernListFrag, ancientListFrag;
	private LayoutInflater inflater;
	/**
	 * Display order of the cards on each page. modernCards stays null in ancient model, which
	 * showCards checks.
	 */
	private List<Card> ancientCards, modernCards;
	/**
	 * Computed on the first global layout and left unchanged afterwards.
	 */
	private Integer footerHeight;
	private Set<Card> defExpandedCards;
	/**
	 * Whether basic modern or ancient data has been found. Once a local source sets one of these,
	 * later local results skip that parsing; online results always parse it again.
	 */
	private boolean hasBasic, hasAncientBasic;
	/**
	 * Maps from pinyin to the OR of PhoneType bits, kept apart for local and online results.
	 */
	private Map<String, Integer> localPhones, onlinePhones;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.detail);

		inflater = getLayoutInflater();
		words = getIntent().getStringExtra(IntentWords);
		ancientModel = getIntent().getBooleanExtra(IntentAncientModel, false);
		isClassical = getIntent().getBooleanExtra(IntentClassical, false);
		tabId = getIntent().getIntExtra(IntentTabId, -1);
		// -1 is the default used when the extra is absent and is stored as null.
		tabId = tabId == -1 ? null : tabId;
		// Not ancient model gives PageNameDict; ancient model with the classical flag gives
		// PageNameAncient; ancient model without it gives PageNameClassicalPortrait.
		pageName = ancientModel ? isClassical ? PageNameAncient
				: PageNameClassicalPortrait : PageNameDict;
		setPageName(pageName);

		actionBarView = inflater.inflate(R.layout.detail_actionbar, null);
		btnBack = actionBarView.findViewById(R.id.actionbar_back);
		title = (TextView) actionBarView.findViewById(R.id.actionbar_title);
		btnSearch = actionBarView.findViewById(R.id.actionbar_search);
		btnMenu = actionBarView.findViewById(R.id.actionbar_menu);

		btnBack.setOnClickListener(backClick);
		btnMenu.setOnClickListener(menuClick);
		btnSearch.setOnClickListener(searchClick);

		popupMenu = new PopupMenu(this, btnMenu);
		MenuInflater menuInflater = popupMenu.getMenuInflater();
		menuInflater.inflate(
				ancientModel ? R.menu.detail_popup_classical
						: R.menu.detail_popup_normal, popupMenu.getMenu());
		popupMenu.setOnMenuItemClickListener(menuChoose);

		title.setText(words);
		actionBar.setCustomView(actionBarView);
		actionBar.setElevation(0);

		layout = (ViewGroup) findViewById(R.id.layout);
		pager = (ViewPager) findViewById(R.id.detail_pager);
		header = (ViewGroup) findViewById(R.id.detail_header);
		wordsBox = (DetailWordsBox) findViewById(R.id.detail_wordsbox);
		favoriteIc = findViewById(R.id.detail_favorite_ic);
		favoriteIc.setOnClickListener(favoriteClick);
		basicDataContainer = (ViewGroup) findViewById(R.id.detail_basic_data_container);
		headerShadow = findViewById(R.id.detail_header_shadow);

		// Prop defaults to true here, so a card starts expanded unless its title was last stored
		// as collapsed.
		defExpandedCards = new HashSet<Card>();
		for (Card card : allCards) {
			if (Prop.getBoolean(card.title, true))
				defExpandedCards.add(card);
		}

		// Ancient model shows one page of five cards, including the encyclopaedia card, and logs
		// these cards under classical_ names so statistics keep the two modes apart.
		if (ancientModel) {
			cardWordsEntryClassical.setLogItem("classical_ciyu");
			cardBaike.setLogItem("classical_baike");
			cardClassicalHint.setLogItem("classical_Wzcc");
			cardExerciseClassical.setLogItem("classical_kaodian_gudai");
			cardAncient.setLogItem("classical_gdhyzcd");

			basicDataContainerAdd();

			ancientCards = new ArrayList<Card>();
			ancientCards.addAll(Arrays.asList(cardAncient,
					cardWordsEntryClassical, cardExerciseClassical,
					cardClassicalHint, cardBaike));

			listFrags = new ListFragment[1];
			ancientListFrag = new ListFragment(this);
			ancientListFrag.setPagePosition(0);
			listFrags[0] = ancientListFrag;
		} else {
			basicDataContainerAdd();
			dictIndicatorView = inflater.inflate(R.layout.detail_dict_indicator,
					null);
			tabModern = (TextView) dictIndicatorView
					.findViewById(R.id.detail_tab_modern);
			tabAncient = (TextView) dictIndicatorView
					.findViewById(R.id.detail_tab_ancient);
			dictIndicator = (UnderlinePageIndicator) dictIndicatorView
					.findViewById(R.id.detail_dict_indicator);
			dictIndicator.setFades(false);
			dictIndicator.setBackgroundColor(getResources().getColor(
					R.color.detail_dict_indicator_bg));
			dictIndicator.setSelectedColor(getResources().getColor(
					R.color.detail_dict_indicator_selected));
			dictIndicator.setOnPageChangeListener(pageChangeListener);
			header.addView(dictIndicatorView);

			// Both discrimination cards are listed here; dataIdiomHandle removes cardDiscrim when
			// the idiom data carries its own discrimination fields.
			modernCards = new ArrayList<Card>();
			// hh为空时，该卡片不展示
			modernCards.addAll(Arrays.asList(cardIdiomParaphrase, cardHH,
					cardIdiomStory, cardIdiomProvenance, cardIdiomExample,
					cardNetParaphrase, cardExerciseModern,
					cardWordsEntryModern, cardDiscrim, cardIdiomDiscrim,
					cardBaike));

			ancientCards = new ArrayList<Card>();
			ancientCards
					.addAll(Arrays.asList(cardAncient,
					cardWordsEntryClassical, cardExerciseClassical,
							cardClassicalHint));

			// Page 0 is modern and page 1 ancient, matching TabIdModern, TabIdAncient and the tab
			// colouring in onPageSelected.
			listFrags = new ListFragment[2];
			modernListFrag = new ListFragment(this);
			modernListFrag.setPagePosition(0);
			ancientListFrag = new ListFragment(this);
			ancientListFrag.setPagePosition(1);
			listFrags[0] = modernListFrag;
			listFrags[1] = ancientListFrag;
		}

		adapter = new PagerAdapter(getSupportFragmentManager());
		pager.setAdapter(adapter);
		// Keeping every page offscreen keeps each fragment and its list alive, so updates to a
		// page that is not on screen stay in place.
		pager.setOffscreenPageLimit(listFrags.length);
		if (dictIndicator != null)
			dictIndicator.setViewPager(pager);
		waiting = new Waiting(this, layout);

		searchStart();
	}

	/**
	 * Adds the pinyin box, and for a single character also inflates the stroke, structure, radical
	 * and traditional-form views and looks them up. For phrases those TextViews stay null.
	 */
	private void basicDataContainerAdd() {
		phoneContainer = new DetailPhoneBox(this);
		basicDataContainer.addView(phoneContainer);

		if (words.length() == 1) {
			inflater.inflate(R.layout.detail_wordbasic, basicDataContainer);
			strokesTxt = (TextView) findViewById(R.id.detail_strokes);
			totalStrokesTxt = (TextView) findViewById(R.id.detail_totalStrokes);
			wordStructTxt = (TextView) findViewById(R.id.detail_wordStruct);
			radicalTxt = (TextView) findViewById(R.id.detail_radical);
			zhHantsTxt = (TextView) findViewById(R.id.detail_zhHants);
		}
	}

	private View.OnClickListener backClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Back first steps to the previous page and only finishes the activity from page 0.
			if (pager.getCurrentItem() > 0)
				pager.setCurrentItem(pager.getCurrentItem() - 1);
			else
				finish();
			Stats.doEventStatistics(pageName, "icon up_click");

		}
	};

	private View.OnClickListener menuClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			popupMenu.show();
			Stats.doEventStatistics(pageName, "icon overflow_click");
		}
	};

	private View.OnClickListener searchClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Opens the input screen with its input cleared and closes this entry.
			Intent intent = new Intent(DetailDictActv.this, InputActv.class);
			intent.putExtra("clean_input", true);
			startActivity(intent);
			finish();
			Stats.doEventStatistics(pageName, "icon search_click");
		}
	};

	private PopupMenu.OnMenuItemClickListener menuChoose = new PopupMenu.OnMenuItemClickListener() {
		@Override
		public boolean onMenuItemClick(MenuItem item) {
			// Returns false, so no menu item is handled here.
			return false;
		}
	};

	/**
	 * Only the page on screen moves the header. The header follows the spacer's top but stops at
	 * minHeaderTranslation, which keeps the tab indicator strip visible. Example: header 400 px
	 * and indicator 80 px give a minimum of -320, so a spacer top of -500 translates the header by
	 * -320. Without an indicator the header can scroll fully away.
	 */
	private void onListScroll(int pagePosition, int listHeaderTop) {
		if (pager.getCurrentItem() == pagePosition) {
			// the tab indicator only exists in the modern/ancient dictionary mode
			int indicatorHeight = dictIndicatorView == null ? 0
					: dictIndicatorView.getHeight();
			int minHeaderTranslation = indicatorHeight - header.getHeight();
			int translationgY = Math.max(listHeaderTop, minHeaderTranslation);
			header.setTranslationY(translationgY);
			headerShadow.setTranslationY(translationgY);
		}
	}

	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
			// position is the left page of the swipe. When it is at or past the current page, the
			// page coming in is the next one, otherwise it is position itself. Example: swiping
			// from page 0 gives position 0 and current 0, so page 1 is adjusted; swiping back from
			// page 1 gives 0, so page 0 is adjusted.
			if (positionOffsetPixels > 0) {
				int currentPos = pager.getCurrentItem();
				position = position >= currentPos ? position + 1 : position;
				ListFragment fragment = listFrags[position];
				// Header height plus its negative translation is the part of the header still on
				// screen.
				int scrollH = (int) (header.getHeight() + header
						.getTranslationY());
				fragment.adjustScroll(scrollH);
			}
		}

		@Override
		public void onPageSelected(int position) {
			// This listener is only set in the two-page mode, which is where tabModern and
			// tabAncient exist.
			tabModern.setTextColor(getResources().getColor(
					position == 0 ? R.color.detail_dict_tab_selected
							: R.color.detail_dict_tab_normal));
			tabAncient.setTextColor(getResources().getColor(
					position == 1 ? R.color.detail_dict_tab_selected
							: R.color.detail_dict_tab_normal));
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	};

	/**
	 * Reads the favourite state (type 1 in ancient model, otherwise 0), draws the word box, which
	 * is resized and moved for phrases, and starts the inner, offline and online lookups.
	 */
	public void searchStart() {
		JSONObject data = new JSONObject();
		boolean isFavorite = Datar.favorite(words, ancientModel ? 1 : 0);
		JsonUtils.jsonPut(data, "favorite", isFavorite);

		wordsBox.setText(words);
		if (words.length() > 1) {
			wordsBox.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
					.getDimension(R.dimen.detail_words_basic_box_size));
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) wordsBox
					.getLayoutParams();
			lp.topMargin = getResources().getDimensionPixelOffset(
					R.dimen.detail_words_basic_box_top);
			wordsBox.setLayoutParams(lp);
		}
		favoriteIc.getBackground().setLevel(isFavorite ? LevelFavorite : LevelFavoriteNo);

		Datar.searchInnerDict(words, searchInnerCallback);
		Datar.searchOfflineDict(words, searchOfflineCallback);

		// The single-character and phrase search types differ. "exercise" is added when a grade is
		// stored and does not start with "o".
		String[] ss = words.length() == 1 ? Datar.Url.WordSearchTypes
				: Datar.Url.WordsSearchTypes;
		List<String> types = new ArrayList<String>();
		types.addAll(Arrays.asList(ss));
		String grade = Prop.grade.getStr();
		if (!TextUtils.isEmpty(grade) && !grade.startsWith("o"))
			types.add("exercise");
		searchOnlineTypes = types.toArray(new String[types.size()]);
		YuwenClient.searchOnLine(words, searchOnlineCallback, searchOnlineTypes);
		// While this is true, searchStatu calls made by local results leave the status display
		// unchanged.
		isOnlining = true;
	}

	/**
	 * The callback data is an array of a string and a JSONObject. A null JSON means the online
	 * search failed; searchStatu then shows the offline status footer.
	 */
	private CallBack searchOnlineCallback = new CallBack() {
		@Override
		public void run() {
			isOnlining = false;

			Object[] objs = getobjs();
			String s = (String) objs[0];
			JSONObject rst = (JSONObject) objs[1];
			isOnlineOver = true;
			isOnlineSuc = rst != null;
			if (rst != null)
				dataHandle(true, rst);

			searchStatu();
		}
	};

	private CallBack searchOfflineCallback = new CallBack() {
		@Override
		public void run() {
			Object[] objs = getobjs();
			String s = (String) objs[0];
			JSONObject rst = (JSONObject) objs[1];
			if (rst != null)
				dataHandle(false, rst);
			searchStatu();
		}
	};

	/**
	 * Unlike the other callbacks, this one reassigns the pager adapter instead of calling
	 * searchStatu, so the inner result never changes the status display by itself.
	 */
	private CallBack searchInnerCallback = new CallBack() {
		@Override
		public void run() {
			Object[] objs = getobjs();
			String s = (String) objs[0];
			JSONObject rst = (JSONObject) objs[1];
			if (rst != null)
				dataHandle(false, rst);
			pager.setAdapter(adapter);
		}
	};

	/**
	 * Writes an isOnline flag into the JSON, which reaches the cards that are given this same
	 * object. Each card below is refilled by online results but filled by local results only while
	 * it is still empty.
	 */
	private void dataHandle(boolean isOnline, JSONObject json) {
		JsonUtils.jsonPut(json, "isOnline", isOnline);

		// The basic handlers update the pinyin maps before dataPhoneShow redraws them from this
		// source's map.
		dataModernBasicHandle(isOnline, json);
		dataAncientBasicHandle(isOnline, json);
		dataPhoneShow(isOnline);

		if (!ancientModel) {
			dataIdiomHandle(isOnline, json);

			// hh为空时，该卡片不展示
			if ((isOnline || !cardHH.hasData()) && json.has("hh")) {
				cardHH.setData("", json);
			}

			// The single-character and phrase paraphrase data use different keys, picked by the
			// word's length.
			if (isOnline || !cardNetParaphrase.hasData()) {
				if (words.length() == 1 && json.has("wordNet"))
					cardNetParaphrase.setData("wordNet", json);
				else if (words.length() > 1 && json.has("wordsNet"))
					cardNetParaphrase.setData("wordsNet", json);
			}

			if ((isOnline || !cardExerciseModern.hasData())
					&& json.has("exercise")) {
				// Modern exercises are filtered with false and classical ones with true; a null
				// result leaves the card as it was.
				JSONObject data = TK12yuwen.filterExercise(json, false);
				if (data != null) {
					// Copies the answer-expanded preference into the card data under the
					// preference's own key.
					JsonUtils.jsonPut(data, Prop.exerciseExpandAnswer.toString(),
							Prop.exerciseExpandAnswer.getBoolean());
					cardExerciseModern.setData("exercise", data);
				}
			}

			if ((isOnline || !cardWordsEntryModern.hasData())
					&& json.has("wordBasic")) {
				JSONObject wordBasicJson = json.optJSONObject("wordBasic");
				if (wordBasicJson.has("relatedWords")) {
					JSONObject data = new JSONObject();
					JsonUtils.jsonPut(data, "word", words);
					JsonUtils.jsonPut(data, "relatedWords",
							wordBasicJson.optJSONObject("relatedWords"));
					cardWordsEntryModern.setData("related", data);
				}
			}

			if ((isOnline || !cardDiscrim.hasData()) && json.has("wordsBasic")) {
				JSONObject wordsBasicJson = json.optJSONObject("wordsBasic");
				if (wordsBasicJson.has("synos")
						|| wordsBasicJson.has("antonyms")) {
					cardDiscrim.setData("synos", json);
				}
			}
		}

		// The ancient card gets data only when the entry has a paraphrases field; the key used
		// depends on the word's length, as above.
		if (isOnline || !cardAncient.hasData()) {
			if (words.length() == 1 && json.has("ancientWord")
					&& json.optJSONObject("ancientWord").has("paraphrases")) {
				cardAncient.setData("ancientWord", json);
			} else if (words.length() > 1 && json.has("ancientWords")
					&& json.optJSONObject("ancientWords").has("paraphrases")) {
					cardAncient.setData("ancientWords", json);
				}
			}

		if ((isOnline || !cardWordsEntryClassical.hasData())
				&& json.has("ancientWord")) {
			JSONObject ancientWord = json.optJSONObject("ancientWord");
			if (ancientWord.has("relatedWords")) {
				JSONObject data = new JSONObject();
				JsonUtils.jsonPut(data, "word", words);
				JsonUtils.jsonPut(data, "relatedWords",
						ancientWord.optJSONObject("relatedWords"));
				cardWordsEntryClassical.setData("related", data);
			}
		}

		if ((isOnline || !cardExerciseClassical.hasData())
				&& json.has("exercise")) {
			JSONObject data = TK12yuwen.filterExercise(json, true);
			if (data != null) {
				JsonUtils.jsonPut(data, Prop.exerciseExpandAnswer.toString(),
						Prop.exerciseExpandAnswer.getBoolean());
				cardExerciseClassical.setData("exercise", data);
			}
		}

		if ((isOnline || !cardClassicalHint.hasData())
				&& json.has("classicalHint")) {
			cardClassicalHint.setData("classicalHint", json);
		}

		if ((isOnline || !cardBaike.hasData()) && json.has("baike")) {
			cardBaike.setData("", json);
		}

		// Every result refills the pages, so cards that just received data show up at once.
		showCards();
	}

	/**
	 * A local result is skipped once basic data exists. An online result parses again, and an
	 * online result without the key sets hasBasic back to false.
	 */
	private void dataModernBasicHandle(boolean isOnline, JSONObject json) {
		if (!isOnline && hasBasic) return;
		JSONArray dataPhones;
		JSONObject wordBasic = null;

		if (words.length() == 1) {
			hasBasic = json.has("wordBasic");
			if (!hasBasic) return;
			wordBasic = json.optJSONObject("wordBasic");
			dataPhones = wordBasic.optJSONArray("phones");
		} else {
			hasBasic = json.has("wordsBasic");
			if (!hasBasic) return;
			dataPhones = json.optJSONObject("wordsBasic").optJSONArray(
					"phones");
		}
		dataPhoneHandle(isOnline, dataPhones, PhoneTypeModern);

		if (wordBasic != null) {
			JSONObject strokesJson = wordBasic.optJSONObject("strokes");
			String totalStrokes = wordBasic.optString("totalStrokes");
			String wordStruct = wordBasic.optString("wordStruct");
			String radical = wordBasic.optString("radical");
			JSONArray zhHants = wordBasic.optJSONArray("zhHants");

			// The stroke block is filled only when at least one of its fields is present.
			if (strokesJson != null || !TextUtils.isEmpty(totalStrokes)
					|| !TextUtils.isEmpty(wordStruct)
					|| !TextUtils.isEmpty(radical) || zhHants != null) {
				if (strokesTxt == null) {
					inflater.inflate(R.layout.detail_wordbasic,
							basicDataContainer);
					FinalActivity.initInjectedView(this, basicDataContainer);
				}

				String strokes = strokesJson == null ? "" : strokesJson
						.optString("");
				strokesTxt.setText(strokes);
				totalStrokesTxt.setText(totalStrokes);
				wordStructTxt.setText(wordStruct);
				radicalTxt.setText(radical);

				// Joins the traditional forms with commas; for example, an array of A and B gives
				// "A,B".
				StringBuilder zhHantStr = new StringBuilder();
				if (zhHants != null) {
					for (int i = 0; i < zhHants.length(); i++) {
						zhHantStr.append(zhHants.optString(i));
						if (i < zhHants.length() - 1)
							zhHantStr.append(',');
					}
				}
				zhHantsTxt.setText(zhHantStr.toString());
			}
		}
	}

	/**
	 * Same skip rules as dataModernBasicHandle, using hasAncientBasic and the ancient entry's
	 * pinyin.
	 */
	private void dataAncientBasicHandle(boolean isOnline, JSONObject json) {
		if (!isOnline && hasAncientBasic) return;
		JSONArray dataPhones;

		if (words.length() == 1) {
			hasAncientBasic = json.has("ancientWord");
			if (!hasAncientBasic) return;
			dataPhones = json.optJSONObject("ancientWord").optJSONArray(
					"phones");
		} else {
			hasAncientBasic = json.has("ancientWords");
			if (!hasAncientBasic) return;
			dataPhones = json.optJSONObject("ancientWords").optJSONArray(
					"phones");
		}
		dataPhoneHandle(isOnline, dataPhones, PhoneTypeAncient);
	}

	/**
	 * The map comes from TCollection.TAutoMap built with Integer.class. The OR below unboxes
	 * get(phone), so the map must yield an Integer for a pinyin not yet present.
	 */
	private void dataPhoneHandle(boolean isOnline, JSONArray dataPhones,
			int phoneType) {
		if (dataPhones != null) {
			Map<String, Integer> phones;
			if (isOnline) {
				if (onlinePhones == null)
					onlinePhones = new TCollection.TAutoMap<String, Integer>(Integer.class);
				phones = onlinePhones;
			} else {
				if (localPhones == null)
					localPhones = new TCollection.TAutoMap<String, Integer>(Integer.class);
				phones = localPhones;
			}

			for (int i = 0; i < dataPhones.length(); i++) {
				JSONObject dataPhone = dataPhones.optJSONObject(i);
				if (dataPhone == null)
					continue;
				String phone = dataPhone.optString("phone");
				if (TextUtils.isEmpty(phone))
					continue;
				// Example: the same pinyin from modern data (1) and then ancient data (2) is
				// stored as 3.
				phones.put(phone, phones.get(phone) | phoneType);
			}
		}
	}

	/**
	 * Clears the box and redraws it from the online map for online results and from the local map
	 * otherwise.
	 */
	private void dataPhoneShow(boolean isOnline) {
		phoneContainer.removeAllViews();
		Map<String, Integer> phones;
		if (isOnline) {
			phones = onlinePhones;
		} else {
			phones = localPhones;
		}
		if (phones != null) {
			for (int i = 0; i < PhoneTypes.length; i++) {
				int phoneType = PhoneTypes[i];
				for (Map.Entry<String, Integer> phone : phones
						.entrySet()) {
					// Exact equality lists each pinyin once, under the one label that matches its
					// combined bits.
					if (phoneType == phone.getValue()) {
						View phoneItem = inflater.inflate(
								R.layout.detail_phone_item, null);
						TextView lbl = (TextView) phoneItem
								.findViewById(R.id.detail_phone_lbl);
						lbl.setText(PhoneTypeLbls[i]);
						TextView phoneTxt = (TextView) phoneItem
								.findViewById(R.id.detail_phone);
						phoneTxt.setText(phone.getKey());
						phoneContainer.addView(phoneItem, ViewGroup.LayoutParams.WRAP_CONTENT,
								ViewGroup.LayoutParams.WRAP_CONTENT);
					}
				}
			}
		}
	}

	private void dataIdiomHandle(boolean isOnline, JSONObject json) {
		if (json.has("idiom")) {
			JSONObject idiom = json.optJSONObject("idiom");

			if (isOnline || !cardIdiomParaphrase.hasData()) {
				String paraphrase = idiom.optString("paraphrase");
				if (!TextUtils.isEmpty(paraphrase)) {
					JSONObject dataAndKeyword = new JSONObject();
					JsonUtils.jsonPut(dataAndKeyword, "txt", paraphrase);
					JsonUtils.jsonPut(dataAndKeyword, "keyword", words);
					cardIdiomParaphrase.setData("text", dataAndKeyword);
				}
			}

			if (isOnline || !cardIdiomStory.hasData()) {
				String story = idiom.optString("story");
				if (!TextUtils.isEmpty(story)) {
					JSONObject dataAndKeyword = new JSONObject();
					JsonUtils.jsonPut(dataAndKeyword, "txt", story);
					JsonUtils.jsonPut(dataAndKeyword, "keyword", words);
					cardIdiomStory.setData("text", dataAndKeyword);
				}
			}

			if (isOnline || !cardIdiomProvenance.hasData()) {
				String provenance = idiom.optString("provenance");
				if (!TextUtils.isEmpty(provenance)) {
					JSONObject dataAndKeyword = new JSONObject();
					JsonUtils.jsonPut(dataAndKeyword, "txt", provenance);
					JsonUtils.jsonPut(dataAndKeyword, "keyword", words);
					cardIdiomProvenance.setData("text", dataAndKeyword);
				}
			}

			if (isOnline || !cardIdiomExample.hasData()) {
				String example = idiom.optString("example");
				if (!TextUtils.isEmpty(example)) {
					JSONObject dataAndKeyword = new JSONObject();
					JsonUtils.jsonPut(dataAndKeyword, "txt", example);
					JsonUtils.jsonPut(dataAndKeyword, "keyword", words);
					cardIdiomExample.setData("text", dataAndKeyword);
				}
			}

			// The first discrimination key found gives the idiom card the whole JSON and takes
			// cardDiscrim out of the modern list, so only one of the two cards that share that
			// title appears.
			if (isOnline || !cardIdiomDiscrim.hasData()) {
				String[] bianxiKeys = { "synos", "antonyms", "orthoepic",
						"analyStruct", "analy" };
				for (String bianxiKey : bianxiKeys) {
					if (!idiom.has(bianxiKey))
						continue;
					cardIdiomDiscrim.setData("idiomSynos", json);
					modernCards.remove(cardDiscrim);
					break;
				}
			}
		}
	}

	/**
	 * Registers the layout listener again on every call, so header height changes caused by new
	 * content reach the list spacers. Each page keeps its card order but only the cards that hold
	 * data.
	 */
	public void showCards() {
		header.getViewTreeObserver().addOnGlobalLayoutListener(
				headerHeightChange);

		if (ancientCards != null) {
			ancientListFrag.items.clear();
			for (Card card : ancientCards) {
				if (card.hasData())
					ancientListFrag.items.add(card);
			}
			ancientListFrag.adapter.notifyDataSetChanged();
		}

		if (modernCards != null) {
			modernListFrag.items.clear();
			for (Card card : modernCards) {
				if (card.hasData())
					modernListFrag.items.add(card);
			}
			modernListFrag.adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Removes itself after one run. Every run resizes the spacers to the header's height, and the
	 * footer height is worked out only the first time.
	 */
	private ViewTreeObserver.OnGlobalLayoutListener headerHeightChange = new ViewTreeObserver.OnGlobalLayoutListener() {
		@Override
		public void onGlobalLayout() {
			for (ListFragment listFrag : listFrags)
				listFrag.setHeaderHeight(header.getHeight());
			if (footerHeight == null) {
				Rect displayFrame = new Rect();
				pager.getWindowVisibleDisplayFrame(displayFrame);
				// Example: a 1800 px window frame minus a 150 px action bar and a 100 px indicator
				// gives a 1550 px footer.
				footerHeight = displayFrame.height()
						- actionBarView.getHeight();
				if (dictIndicator != null)
					footerHeight -= dictIndicatorView.getHeight();
				for (ListFragment listFrag : listFrags)
					listFrag.setFooterHeight(footerHeight);
			}

			// The listener removal method was renamed at API 16, so the older name is used on
			// earlier versions.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
				header.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			} else {
				header.getViewTreeObserver().removeOnGlobalLayoutListener(this);
			}
		}
	};

	/**
	 * Synchronized because it runs from each search callback. It acts only after an online
	 * success, or once no online request is pending; while a request is pending it does nothing.
	 */
	private synchronized void searchStatu() {
		int validAllCardNum = 0;
		for (ListFragment listFrag : listFrags)
			validAllCardNum += listFrag.items.size();

		if (isOnlineSuc) {
			// Ancient model counts only its one list, the other mode counts both lists together.
			if (ancientModel && ancientListFrag.items.size() == 0
					|| !ancientModel && validAllCardNum == 0) {
				SpannableBuilder waitingText = new SpannableBuilder();
				waitingText.append("抱歉！暂时没有收录“" + words + "”的释义。\n点击“")
						.append("意见反馈", feedbackClick)
						.append("”告诉我们，我们会努力完善！");
				// With no cards after a successful online search, the waiting overlay shows the
				// message with a feedback link. The header stays visible only if basic data
				// exists.
				waiting.set(null, waitingText.build(), true);

				if (!hasBasic)
					header.setVisibility(View.GONE);
				pager.setVisibility(View.GONE);
			} else {
				waiting.remove();
				header.setVisibility(View.VISIBLE);
				pager.setVisibility(View.VISIBLE);

				if (!ancientModel) {
					// Moves off an empty page. Example: on page 0 with no modern cards, the pager
					// jumps to the ancient page.
					if (pager.getCurrentItem() == 0
							&& modernListFrag.items.size() == 0)
						pager.setCurrentItem(1);
					else if (pager.getCurrentItem() == 1
							&& ancientListFrag.items.size() == 0)
						pager.setCurrentItem(0);
				}

				SpannableBuilder builder = SpannableBuilder.create()
						.append("下载")
						.append("离线包", gotoOfflineDictClick)
						.append("，可以在无网环境一样使用哦");

				// After online success the retry status row is hidden and only the offline-package
				// hint stays in each footer.
				for (ListFragment listFrag : listFrags) {
					listFrag.status.setVisibility(View.GONE);
					listFrag.offlineDictHint.setText(builder.build());
					listFrag.offlineDictHint
							.setMovementMethod(LinkMovementMethod.getInstance());
					listFrag.offlineDictHint.setVisibility(View.VISIBLE);
				}
			}
		} else if (!isOnlining) {
			if (ancientModel && ancientListFrag.items.size() == 0
					|| !ancientModel && validAllCardNum == 0) {
				waiting.remove();

				// The no-record view is inflated once and added to the layout once, guarded by its
				// parent.
				if (norecView == null) {
					norecView = inflater.inflate(R.layout.detail_item_local_norec,
							null);
				}
				TextView norecTxt = (TextView) norecView
						.findViewById(R.id.detail_item_norec_txt);
				SpannableBuilder norec = SpannableBuilder.create()
						.append("快快打开网络，或")
						.append("下载离线包", gotoOfflineDictClick)
						.append("，可以看到更多内容");
				norecTxt.setText(norec.build());
				norecTxt.setMovementMethod(LinkMovementMethod.getInstance());
				if (norecView.getParent() == null)
					layout.addView(norecView);

				if (!hasBasic)
					header.setVisibility(View.GONE);
				pager.setVisibility(View.GONE);
			} else {
				waiting.remove();
				header.setVisibility(View.VISIBLE);
				pager.setVisibility(View.VISIBLE);

				if (!ancientModel) {
					if (pager.getCurrentItem() == 0
							&& modernListFrag.items.size() == 0)
						pager.setCurrentItem(1);
					else if (pager.getCurrentItem() == 1
							&& ancientListFrag.items.size() == 0)
						pager.setCurrentItem(0);
				}

				// Without an online result each footer shows a status row that retries the online
				// search, plus the offline-package hint.
				for (ListFragment listFrag : listFrags) {
					listFrag.statusIc.setImageResource(R.drawable.dict_web_disable);
					listFrag.statusTxt.setText("点击此处查看全部解释");
					listFrag.status.setVisibility(View.VISIBLE);
					listFrag.status.setOnClickListener(reloadClick);

					SpannableBuilder builder = SpannableBuilder.create()
							.append("下载")
							.append("离线包", gotoOfflineDictClick)
							.append("，可以在无网环境一样使用哦");
					listFrag.offlineDictHint.setText(builder.build());
					listFrag.offlineDictHint
							.setMovementMethod(LinkMovementMethod.getInstance());
					listFrag.offlineDictHint.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	private View.OnClickListener reloadClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Retries only when TK12yuwen.toastInvalidNet returns true, then marks the request as
			// pending again.
			if (TK12yuwen.toastInvalidNet()) {
				YuwenClient.searchOnLine(words, searchOnlineCallback,
						searchOnlineTypes);
				isOnlining = true;
			}
		}
	};

	private View.OnClickListener favoriteClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The new state is the opposite of the stored one.
			boolean isFavorite = !Datar
					.favorite(words, ancientModel ? 1 : 0);

			if (ancientModel) {
				Stats.log("action",
						isFavorite ? "collection_classicalwords_click"
								: "collection_classicalwords_cancel_click",
						"q", words);
			} else {
				Stats.log("action", isFavorite ? "collection_words_click"
						: "collection_words_cancel_click", "type",
						pager.getCurrentItem() == 0 ? "modern" : "classical",
						"q", words);
			}

			StringBuilder msg = new StringBuilder();
			if (isFavorite) {
				// Online pinyin are preferred over local ones. The trailing comma is trimmed, so
				// keys a and b give "拼音:a,b".
				Map<String, Integer> phones = onlinePhones == null ? localPhones
						: onlinePhones;
				if (phones != null && phones.size() > 0) {
					msg.append("拼音:");
					for(String phone : phones.keySet()) {
						msg.append(phone).append(',');
					}
					msg.setLength(msg.length() - 1);
				}
			}
			// Stores the entry with the ancient-model type and the index of the page currently
			// shown.
			Datar.favoriteSet(words, msg.toString(), isFavorite,
					ancientModel ? 1 : 0,
					pager.getCurrentItem());
			Toast.makeText(DetailDictActv.this, isFavorite ? "收藏成功" : "取消收藏",
					Toast.LENGTH_SHORT).show();

			favoriteIc.getBackground().setLevel(isFavorite ? LevelFavorite : LevelFavoriteNo);
		}
	};

	private SpannableBuilder.MyClickableSpan feedbackClick = new SpannableBuilder.MyClickableSpan() {
		@Override
		public void onClick(View widget) {
			Intent intent = new Intent(DetailDictActv.this, IdeaFeedBack.class);
			// Passes the page name and the shown word to the feedback screen.
			intent.putExtra("from", getPageName());
			intent.putExtra("q", title.getText());
			startActivity(intent);
		}
	};

	private SpannableBuilder.MyClickableSpan gotoOfflineDictClick = new SpannableBuilder.MyClickableSpan() {
		@Override
		public void onClick(View widget) {
			Intent intent = new Intent(DetailDictActv.this,
					SettingsOfflineDictActv.class);
			startActivity(intent);
		}
	};
}
