/*
 * Runs the search input screen in one of two modes taken from an intent extra: dictionary words
 * (Words_type) or classical texts (Classical_type). Query changes feed InputSuggestAdapter, and a
 * chosen suggestion or a keyboard search action opens a detail, classical, author or search-result
 * activity. The soft keyboard and a HandWrite fragment are alternative input panels; inputType,
 * softinputStat and the button background levels record which one is active, and handwriteToggle
 * and the layout-change listener keep them in step. initControls reads searchType and
 * triggerHandWite, so readIntent must fill them first, and onNewIntent reapplies the mode when the
 * activity is reused. Hot words from a local cache fill a footer area, and a popup menu offers
 * index pages, feedback and clearing history.
 */
package com.youdao.hanyu.com.youdao.hanyu.activity;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.PopupMenu;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnLayoutChangeListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.youdao.hanyu.R;
import com.youdao.hanyu.YuwenApplication;
import com.youdao.hanyu.activity.IndexActv;
import com.youdao.hanyu.com.youdao.hanyu.activity.base.BaseActivity;
import com.youdao.hanyu.com.youdao.hanyu.adapter.InputSuggestAdapter;
import com.youdao.hanyu.com.youdao.hanyu.annotation.ViewId;
import com.youdao.hanyu.com.youdao.hanyu.callback.YuwenCallBack;
import com.youdao.hanyu.com.youdao.hanyu.db.DBClient;
import com.youdao.hanyu.com.youdao.hanyu.db.model.Suggest;
import com.youdao.hanyu.com.youdao.hanyu.statistics.ActionLog;
import com.youdao.hanyu.com.youdao.hanyu.statistics.PageLog;
import com.youdao.hanyu.com.youdao.hanyu.statistics.YuwenServerLog;
import com.youdao.hanyu.com.youdao.hanyu.utils.KeyboardUtils;
import com.youdao.hanyu.com.youdao.hanyu.utils.SystemUtils;
import com.youdao.hanyu.com.youdao.hanyu.utils.ToastUtils;
import com.youdao.hanyu.com.youdao.hanyu.view.DictQueryInputView;
import com.youdao.hanyu.com.youdao.hanyu.view.DictQueryInputView.OnQueryChangedListener;
import com.youdao.hanyu.com.youdao.hanyu.view.FlowLayout;
import com.youdao.hanyu.com.youdao.hanyu.view.HandWrite;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class InputActivity extends BaseActivity implements OnClickListener {
    
	 /**
	  * Intent extra keys read by readIntent and onNewIntent; SEARCH_TYPE carries Words_type or
	  * Classical_type.
	  */
	 public static final String SEARCH_TYPE = "input_search_type";
	 public static final String SEARCH_WORDS = "input_search_word";
	 public static final String Intent_input_open_handwrite = "input_open_handwrite";
	 public static final int Words_type = 0;
	 public static final int Classical_type = 1;
	 private Context mContext;
	 /**
	  * True while the layout-change listener judges the soft keyboard to be showing;
	  * softinputClick uses it to choose between hiding and showing the keyboard.
	  */
	 private boolean softinputStat = false;
	 @ViewId(R.id.input_layout)View inputLayout;
	 @ViewId(R.id.layout) ViewGroup layout;
	 /* ToolBar start */
	 @ViewId(R.id.toolbar_input_clear) View btnClear;
	 @ViewId(R.id.toolbar_input_edit) DictQueryInputView inputView;
	 @ViewId(R.id.toolbar_menu) View toolbarMenu;
	 /* ToolBar end */
	 
	 /* suggest view start */
	 @ViewId(R.id.input_suggest)
	 ListView suggestListView;
	 /**
	  * suggest listview的header
	  */
	 @ViewId(R.id.suggest_header) View suggestHeaderLayout;
	 /**
	  * Inflated in initControls, added to the list with addFooterView and handed to the adapter as
	  * its loading-more view.
	  */
	 private View listHeader;
	 protected InputSuggestAdapter suggestAdapter;
	 protected int searchType = Words_type;//默认为词典模式
	 /**
	  * Preset query from the intent; getStringExtra gives null when the extra is absent, so every
	  * reader checks for null and length before using it.
	  */
	 String words = "";
	 /* suggest view end */
	 
	 /* bottom toolbar view start */
	 @ViewId(R.id.input_btn_ocr)
	 View btnOcr;
	 @ViewId(R.id.input_btn_handwrite)
	 View btnHandwrite;
	 @ViewId(R.id.input_btn_softinput)
	 View btnSoftinput;
	 @ViewId(R.id.input_ic_softinput)
	 View icSoftinput;
	 @ViewId(R.id.input_handwrite)
	 ViewGroup handWriteContainer;
	 private HandWrite handWrite;
	 /**
	  * One shared instance, so onResume and onPause can remove a pending post of it before posting
	  * again.
	  */
	 private final Runnable openHandwrite = () -> handwriteToggle(true);
	 /**
	  * Set to 1 when handwriting is shown and to 2 when the keyboard is seen to open; hiding a
	  * panel does not reset it, so onResume reopens the last used panel.
	  */
	 private int inputType = Words_type;//当前输入模式，0表示默认模式，1表示手写模式，2表示软键盘输入模式
	 protected boolean triggerHandWite = false;//intent中是否配置了跳手写模式的flag
	 /* bottom toolbar view end */
	 
	 /* footer hot words layout start */
	 @ViewId(R.id.suggest_hot_word_layout)
	 LinearLayout hotWordLayout;
	 /**
	  * Receives the cached hot-search data: objs[1] must be a JSONObject whose "param" object
	  * holds a "words" array. Each word becomes a clickable TextView in a new FlowLayout, which is
	  * added horizontally centred to hotWordLayout.
	  */
	 private YuwenCallBack hotWordsCallback = new YuwenCallBack() {
		 @Override
		 public void run() {
			 Object[] objs = getobjs();
			 JSONObject response = (JSONObject) objs[1];
			 JSONObject param = response.optJSONObject("param");
			 JSONArray words = param.optJSONArray("words");
			 // A new FlowLayout is made on each run and appended, so a second run adds another
			 // block of words rather than replacing the first.
			 FlowLayout flowLayout = new FlowLayout(mContext);
			 for (int i = 0; i < words.length(); i++) {
				 String str = words.optString(i);
				 TextView itemText = (TextView) LayoutInflater.from(mContext)
						 .inflate(R.layout.suggest_word_item, flowLayout, false);
				 itemText.setText(str);
				 itemText.setOnClickListener(hotWordsClick);
				 flowLayout.addView(itemText);
			 }
			 LinearLayout.LayoutParams param2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			 param2.gravity = Gravity.CENTER_HORIZONTAL;
			 hotWordLayout.addView(flowLayout, param2);
		 }
	 };
	 /**
	  * Applies one handwriting key to the current query: '\b' drops the last character, and does
	  * nothing on an empty query, while any other char is appended. For example "中" plus '国' gives
	  * "中国", and "中" plus '\b' gives "". The result is logged and then written back with setQuery.
	  */
	 private HandWrite.OnHandwriteInput handwriteInput = new HandWrite.OnHandwriteInput() {
		 @Override
		 public void input(char key) {
			 String currentInput = inputView.getQuery();
			 // '\b' 表示手写面板的删除键
			 if(key == '\b') {
				 if(currentInput.length()>0) {
					 currentInput = currentInput.substring(0, currentInput.length()-1);
				 }
			 }else {
				 currentInput += key;
			 }
			 HashMap<String,String> logmap = new HashMap<String, String>();
			 logmap.put("q", currentInput);
			 YuwenServerLog.logForAction(ActionLog.handwrite_result_word_click,logmap);
			 inputView.setQuery(currentInput);
		 }
	 };
	 private OnClickListener hotWordsClick = new OnClickListener() {
		 @Override
		 public void onClick(View v) {
			 // The tapped word replaces the whole query, and the cursor goes to its end; for "春晓"
			 // the selection is set to 2.
			 String currentInputWord = ((TextView)v).getText().toString();
			 HashMap<String,String> logmap = new HashMap<String, String>();
			 logmap.put("q", currentInputWord);
			 //加入热搜词统计
			 YuwenServerLog.logForAction(ActionLog.suggest_hotword_click,logmap);
			 inputView.setText(currentInputWord);
			 inputView.setSelection(currentInputWord.length());
		 }
	 };
	 /* footer hot words layout end */
	 
	 /* handwrite and softinput clear history start */
	 @ViewId(R.id.history_clear)
	 View historyClearBtn;
	 private OnClickListener historyClearClick = new OnClickListener() {
		 @Override
		 public void onClick(View v) {
			 // Clears history through the adapter, the same path as the popup menu's clear_history
			 // item.
			 suggestAdapter.historyClean();
			 ToastUtils.showToast("已清除历史记录");
		 }
	 };
	 /* handwrite and softinput clear history end */
	 
	 private OnClickListener ocrClick = new OnClickListener() {
		 @Override
		 public void onClick(View v) {
			 YuwenServerLog.logForAction(ActionLog.inputpage_photo_click,null);
			 Intent intent = new Intent(mContext, OcrCameraActivity.class);
			 startActivity(intent);
		 }
	 };
	 private OnClickListener handwriteClick = new OnClickListener() {
		 @Override
		 public void onClick(View v) {
			 YuwenServerLog.logForAction(ActionLog.inputpage_handwrite_click,null);
			 // Handwriting is refused with a toast when there is no network, before the keyboard
			 // is touched.
			 if(!SystemUtils.isNetAvaiable()){
				 ToastUtils.showToast("请联网使用手写查词~");
				 return;
				
			 }
			 KeyboardUtils.hideSoftKeyboard(mContext,inputView);
			 // With no fragment yet this asks to show it; otherwise it flips the current hidden
			 // state.
			 handwriteToggle(handWrite == null ? true : handWrite.isHidden());
		 }
	 };
	 private OnClickListener softinputClick = new OnClickListener() {
		 @Override
		 public void onClick(View v) {
			 // Toggles the keyboard from softinputStat, then closes handwriting if it is visible,
			 // so only one panel stays open.
			 if(softinputStat) {
				 KeyboardUtils.hideSoftKeyboard(mContext,inputView);
			 }else {
				 inputView.requestFocus();
				 KeyboardUtils.showSoftKeyBoard(mContext, inputView);
			 }
			 if(handWrite != null && !handWrite.isHidden()) {
				 handwriteToggle(false);
			 }
		 }
	 };
	 /**
	  * Infers the keyboard from the root layout's bottom edge: a smaller bottom means the window
	  * shrank for the keyboard, a larger one means it closed. For example, bottom 1200 to 700
	  * marks the keyboard shown, hides handwriting and sets the keyboard button level to 1.
	  */
	 private OnLayoutChangeListener softinputChange = new OnLayoutChangeListener() {
		@Override
		public void onLayoutChange(View v, int left, int top, int right,
                                   int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
			// A zero bottom on either side gives no height to compare, so that pass is skipped.
			if(bottom == 0 || oldBottom == 0)return;
			if(bottom > oldBottom) {
				icSoftinput.getBackground().setLevel(0);
				btnSoftinput.getBackground().setLevel(0);
				softinputStat = false;
			}else if(bottom < oldBottom) {
				// The keyboard opening always hides handwriting and sets inputType to 2.
				handwriteToggle(false);
				icSoftinput.getBackground().setLevel(1);
				btnSoftinput.getBackground().setLevel(1);
				softinputStat = true;
				inputType = 2;
			}
		}
	 };
	 
	 /* toolbar click and text change start */
	 private OnClickListener clearClick = new OnClickListener() {
		 @Override
		 public void onClick(View v) {
			 inputView.setText("");
			 // After the text is cleared, the adapter goes back to its default page.
			 suggestAdapter.setPageDefault();
		 }
	 };
	 private OnItemClickListener suggestClick = new OnItemClickListener() {
		 @Override
		 public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
			 KeyboardUtils.hideSoftKeyboard(mContext,inputView);
			 // The suggestion is opened 200 ms after the hide request, on the application handler,
			 // rather than inside the click itself; position is final so the Runnable can use it.
			 YuwenApplication.handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					suggestClick(position);
				}
			}, 200);
		 }
	 };
	 private OnQueryChangedListener queryChange = new OnQueryChangedListener() {
		 @Override
		 public void onQueryChanged(CharSequence newQuery) {
			 // The header shows only in classical mode with a blank query; "  " trims to length 0
			 // and so shows it.
			 if(searchType == Classical_type && (newQuery == null || newQuery.toString().trim().length() == 0)) {
				 suggestHeaderLayout.setVisibility(View.VISIBLE);
			 }else {
				 suggestHeaderLayout.setVisibility(View.GONE);
			 }
			 // The page is reset before each query so that paging starts again for the new text.
			 suggestAdapter.setPageDefault();
			 suggestAdapter.query(newQuery.toString());
			 // The clear button is INVISIBLE rather than GONE, so the toolbar layout keeps its
			 // space.
			 btnClear.setVisibility(TextUtils.isEmpty(newQuery)?View.INVISIBLE:View.VISIBLE);
		 }
	 };
	 /**
	  * Handles only the search action with non-blank trimmed text; returning false in every other
	  * case leaves the event to default handling. The log records the untrimmed text, while the
	  * trimmed text is what gets opened.
	  */
	 private TextView.OnEditorActionListener queryEdit = new TextView.OnEditorActionListener() {
		 @Override
		 public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			 boolean result = false;
			 String words = inputView.getText().toString().trim();
			 if(actionId == EditorInfo.IME_ACTION_SEARCH && !TextUtils.isEmpty(words)) {
				 result = true;
				 //点击键盘完成隐藏键盘
				 KeyboardUtils.hideSoftKeyboard(mContext,inputView);
				 HashMap<String, String> logmap = new HashMap<String, String>();
				 logmap.put("q", inputView.getText().toString());
				 if(searchType == Classical_type)YuwenServerLog.logForAction(ActionLog.inputpage_classical_keyboard_enter_click, logmap);
				 else YuwenServerLog.logForAction(ActionLog.inputpage_dict_keyboard_enter_click, logmap);
				 // Classical mode opens the search-result page with "query"; dictionary mode opens
				 // the detail page with "word" and ancientModel false.
				 if(searchType == Classical_type) {
					 Intent intent = new Intent(mContext, SuggestResultActivity.class);
					 intent.putExtra("query",words);
					 startActivity(intent);
				 }else {
					 Intent intent = new Intent(mContext, DetailActivity.class);
					 intent.putExtra("word", words);
					 intent.putExtra("ancientModel", false);
					 startActivity(intent);
				 }
			 }
			 return result;
		 }
	 };
	 private OnScrollListener suggestListScroll = new AbsListView.OnScrollListener() {
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		}
		
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case OnScrollListener.SCROLL_STATE_IDLE:
				// Only classical mode pages. getCount includes the footer, so with 20 rows plus
				// the footer the count is 21 and loading starts when position 20 is visible.
				if(view.getLastVisiblePosition() == view.getCount()-1 && searchType == Classical_type) {
					//listview滑动到底部时进行下页加载
					suggestAdapter.loadingMore();
				}
				break;
			// Starting a drag or fling closes both the keyboard and handwriting.
			case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			case OnScrollListener.SCROLL_STATE_FLING:
				//滑动时收起键盘及手写框
				KeyboardUtils.hideSoftKeyboard(mContext,inputView);
				handwriteToggle(false);
				break;
			}
			// In classical mode every scroll state change drops focus, which through the focus
			// listener hides inputLayout.
			if(searchType == Classical_type)inputView.clearFocus();
		}
	};
	private OnFocusChangeListener inputViewFocusChangeListener = new OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// inputLayout is visible only while the query field has focus.
			if(hasFocus) {
				inputLayout.setVisibility(View.VISIBLE);
			}else {
				inputLayout.setVisibility(View.INVISIBLE);
			}
		}
	};
	private InputSuggestAdapter.LoadingMoreClickListener loadingMoreClickListener = 
			new InputSuggestAdapter.LoadingMoreClickListener() {
		@Override
		public void onLoadingMoreClick() {
			KeyboardUtils.hideSoftKeyboard(mContext,inputView);
			if(searchType == Classical_type)inputView.clearFocus();
		}
	};
    /* toolbar click and text change end */

	/*menu start*/
	private Menu menu;
	private PopupMenu popupMenu;
	private OnClickListener menuClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// popupMenu is built in initControls, which must have run before this listener fires.
			popupMenu.show();
		}
	};
	/*menu click*/
	private PopupMenu.OnMenuItemClickListener menuChoose = new PopupMenu.OnMenuItemClickListener() {
		@Override
		public boolean onMenuItemClick(MenuItem item) {
			// Each index item opens IndexActv with "type" 0, 1 or 2; the method returns false
			// whatever item is chosen.
			switch (item.getItemId()) {
				case R.id.index_bushou:
					Intent bushouIntent = new Intent(mContext, IndexActv.class);
					bushouIntent.putExtra("type", 0);
					startActivity(bushouIntent);
					break;
				case R.id.index_huashu:
					Intent huashuIntent = new Intent(mContext, IndexActv.class);
					huashuIntent.putExtra("type", 1);
					startActivity(huashuIntent);
					break;
				case R.id.index_pinyin:
					Intent pinyinIntent = new Intent(mContext, IndexActv.class);
					pinyinIntent.putExtra("type", 2);
					startActivity(pinyinIntent);
					break;
				case R.id.feedback:
					Intent feedbackIntent = new Intent(mContext, FeedbackActivity.class);
					startActivity(feedbackIntent);
					break;
				case R.id.clear_history:
					suggestAdapter.historyClean();
					ToastUtils.showToast("已清除历史记录");
					break;
				default:
					break;
			}
			return false;
		}
	};
    /*menu*/
    @Override
	protected int getLayoutId() {
		return R.layout.activity_input;
	}

    @Override
    protected void readIntent() {
        // Defaults to Words_type when the extra is missing.
        searchType = getIntent().getIntExtra(SEARCH_TYPE,Words_type);
        words = getIntent().getStringExtra(SEARCH_WORDS);
        // When true, initControls and onResume post openHandwrite instead of focusing the
        // keyboard.
        triggerHandWite = getIntent().getBooleanExtra(Intent_input_open_handwrite, false);
    }

    @Override
	protected void initControls(Bundle savedInstanceState) {
        mContext = this;
        // The hint follows the mode, one text for dictionary words and one for classical search.
        inputView.setHint(searchType == Words_type?"输入你想查的字、词、成语":"搜索古文标题、作者或原文");
		listHeader = LayoutInflater.from(this).inflate(R.layout.loading_more_layout, null);
		listHeader.setBackgroundResource(R.color.app_card_bg_color);
		suggestListView.addFooterView(listHeader);
		// The second argument tells the adapter whether it works in classical mode.
		suggestAdapter = new InputSuggestAdapter(mContext,searchType == Classical_type, true);
		suggestListView.setAdapter(suggestAdapter);
		// The footer and its click listener are given to the adapter before the first
		// setPageDefault.
		suggestAdapter.setLoadingMore(listHeader,loadingMoreClickListener);
		suggestAdapter.setPageDefault();
		/*弹出框初始化*/
		popupMenu = new PopupMenu(mContext, toolbarMenu);
		changePopupWindowField();
		MenuInflater inflater = popupMenu.getMenuInflater();
		inflater.inflate(R.menu.menu_input_popup, popupMenu.getMenu());
		popupMenu.setOnMenuItemClickListener(menuChoose);
		// Either handwriting or the keyboard is opened 500 ms after setup, on the application
		// handler.
		if(triggerHandWite) {
			YuwenApplication.handler.postDelayed(openHandwrite, 500);
		}else {
			YuwenApplication.handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					inputView.requestFocus();
					KeyboardUtils.showSoftKeyBoard(mContext, inputView);
				}
			}, 500);
		}
		// Classical mode shows the header, removes the OCR button and hides the menu button;
		// dictionary mode does the opposite.
		if(searchType == Classical_type) {
			suggestHeaderLayout.setVisibility(View.VISIBLE);
			btnOcr.setVisibility(View.GONE);
			toolbarMenu.setVisibility(View.INVISIBLE);
		}else {
			suggestHeaderLayout.setVisibility(View.GONE);
			btnOcr.setVisibility(View.VISIBLE);
			toolbarMenu.setVisibility(View.VISIBLE);
		}
		// Reads the "hot_search" entry from the local cache; the data arrives in hotWordsCallback.
		DBClient.cacheLocalGet("hot_search", hotWordsCallback,"param");
	}

    @Override
	protected void setListeners() {
		toolbar.findViewById(R.id.toolbar_back).setOnClickListener(this);
		toolbarMenu.setOnClickListener(menuClick);
		inputView.setOnQueryChangedListener(queryChange);
		inputView.setOnEditorActionListener(queryEdit);
		inputView.setOnFocusChangeListener(inputViewFocusChangeListener);
		btnClear.setOnClickListener(clearClick);
		suggestListView.setOnItemClickListener(suggestClick);
		suggestListView.setOnScrollListener(suggestListScroll);
		btnOcr.setOnClickListener(ocrClick);
		btnHandwrite.setOnClickListener(handwriteClick);
		btnSoftinput.setOnClickListener(softinputClick);
		layout.addOnLayoutChangeListener(softinputChange);
		historyClearBtn.setOnClickListener(historyClearClick);
        // A preset query is applied here, after queryChange and the other listeners are
        // registered; the adapter is first switched to the mode and set on the list again.
        if(words != null && words.length() != 0) {
        	suggestAdapter.setAncientModel(searchType == Classical_type);
    		suggestAdapter.notifyDataSetChanged();
    		suggestListView.setAdapter(suggestAdapter);
    		inputView.setText(words);
    		inputView.setSelection(inputView.getText().toString().length());
    		suggestAdapter.setPageDefault();
        }
    }

	/**
	 * Reuses the running activity for a new request: it rereads words and searchType, but not
	 * triggerHandWite, and reapplies the adapter mode, hint and button visibility.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// "clean_input" empties the query before the new words are applied.
		if (intent != null && intent.getBooleanExtra("clean_input", false)) {
			inputView.setQuery("");
		}
		words = intent.getStringExtra(SEARCH_WORDS);
		searchType = intent.getIntExtra(SEARCH_TYPE, Words_type);
		suggestAdapter.setAncientModel(searchType == Classical_type);
		inputView.setHint(searchType == Words_type?"输入你想查的字、词、成语":"搜索古文标题、作者或原文");
		btnOcr.setVisibility(searchType == Classical_type ? View.GONE : View.VISIBLE);
		toolbarMenu.setVisibility(searchType == Classical_type ? View.INVISIBLE : View.VISIBLE);
		if(words != null && words.length() != 0) {
			inputView.setText(words);
			inputView.setSelection(inputView.getText().toString().length());
		}else {
			// Without new words, the listener is called directly so that the header and
			// suggestions follow a possibly changed mode.
			queryChange.onQueryChanged(inputView.getQuery());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(searchType == Classical_type)YuwenServerLog.logForPage(PageLog.ClassicalInputPage, null);
		else YuwenServerLog.logForPage(PageLog.DictInputPage, null);
		// Handwriting was asked for but not created yet, for example when onPause removed the
		// pending post; removing it first keeps a single pending post.
		if (handWrite == null && triggerHandWite) {
			YuwenApplication.handler.removeCallbacks(openHandwrite);
			YuwenApplication.handler.postDelayed(openHandwrite, 500);
		}
		// inputType restores the last used panel: handwriting is shown again, or the keyboard is
		// focused after 500 ms.
		if(inputType == 1 && handWrite != null && handWrite.isHidden()) {
			handwriteToggle(true);
		}else if (inputType == 2) {
			YuwenApplication.handler.postDelayed(new Runnable() {
				@Override
				public void run() {
			        inputView.requestFocus();
			        KeyboardUtils.showSoftKeyBoard(mContext, inputView);
				}
			}, 500);
		}
	}

	@Override
	protected void onPause() {
		// A pending handwriting open is dropped while paused; onResume posts it again if it is
		// still needed.
		YuwenApplication.handler.removeCallbacks(openHandwrite);
		super.onPause();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consume;
		// Back closes a visible handwriting panel first; only when that panel is hidden or absent
		// does back reach the default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK && handWrite != null && !handWrite.isHidden()) {
			handwriteToggle(false);
			consume = true;
		}else {
			consume = super.onKeyDown(keyCode, event);
		}
		return consume;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.toolbar_back:finish();break;
		}
	}

	/**
	 * 点击suggest跳转
	 *
	 * @param position
	 */
	private void suggestClick(int position) {
		// Opens the suggestion at position: the click is logged as history when the query is empty
		// and as a suggestion otherwise, separately for each mode. Type 1 opens a word, 2 a
		// classical text and 3 an author. The item is added to history before the activity starts.
		Suggest suggest = (Suggest) suggestAdapter.getItem(position);
		if (suggest != null) {
			String key = suggest.getWords();
			Intent intent = null;
			HashMap<String,String> logmap = new HashMap<String, String>();
			logmap.put("q", key);
			if(searchType == Classical_type) {
				if(inputView.getText().length() == 0 ){
					YuwenServerLog.logForAction(ActionLog.inputpage_classical_history_click, logmap);
				} else {
					YuwenServerLog.logForAction(ActionLog.inputpage_classical_suggest_click, logmap);
				}
			}else{
				if(inputView.getText().length() == 0 ){
					YuwenServerLog.logForAction(ActionLog.inputpage_dict_history_click, logmap);
				} else {
					YuwenServerLog.logForAction(ActionLog.inputpage_dict_suggest_click, logmap);
				}
			}
			switch (suggest.getType()) {
				case 1:
					intent = new Intent(mContext, DetailActivity.class);
					intent.putExtra("word", key);
					intent.putExtra("ancientModel", false);
					break;
				case 2: {
					String tmp = null;
					String query = null;
					if (tmp == null || (tmp.length() <=5  || tmp.indexOf('《') == -1 || tmp.indexOf('《') >= 3)) {
						query = suggest.getQ();

					}
					// Classical entries pass the classical type, the key as "title" and
					// suggest.getQ() as "keyword".
					intent = new Intent(mContext, ClassicalActivity.class);
					String contentType = suggest.getClassicaltype();
					intent.putExtra("dataType", contentType);
					intent.putExtra("title", suggest.getKey());
					intent.putExtra("keyword", query);
					break;
				}
				case 3:{
					// Author clicks also log the query and the author key, then open the author
					// page by key.
					HashMap<String,String> logmap1 = new HashMap<String, String>();
					logmap1.put("q", suggest.getWords());
					logmap1.put("item", suggest.getKey());
					YuwenServerLog.logForAction(ActionLog.suggest_author_click, logmap1);
					intent = new Intent(mContext, AuthorDetailActivity.class);
					intent.putExtra("author_key", suggest.getKey());
				}
				break;
			}
			suggestAdapter.historyAdd(suggest);
			startActivity(intent);
		}
	}
	/**
	 * 当前手写状态切换
	 * @param show
	 */
	private void handwriteToggle(boolean show) {
		// The first show creates the fragment, puts it in the handwrite container and marks
		// handwriting active; a hide request with no fragment does nothing. Later calls show or
		// hide the same instance and set the button levels to match. commitAllowingStateLoss lets
		// those later commits go through after state is saved, where commit would throw
		// IllegalStateException.
		if(handWrite == null) {
			if(show) {
				FragmentManager fm = this.getFragmentManager();
				FragmentTransaction transaction = fm.beginTransaction();
				handWrite = new HandWrite();
				handWrite.setOnHandwriteInput(handwriteInput);
				transaction.replace(R.id.input_handwrite, handWrite);
				transaction.commit();
				btnHandwrite.getBackground().setLevel(1);
				inputType = 1;
				icSoftinput.getBackground().setLevel(0);
				btnSoftinput.getBackground().setLevel(0);
				softinputStat = false;
			}
		}else {
			FragmentManager fm = this.getFragmentManager();
			FragmentTransaction transaction = fm.beginTransaction();
			if(show) {
				transaction.show(handWrite);
				btnHandwrite.getBackground().setLevel(1);
				icSoftinput.getBackground().setLevel(0);
				btnSoftinput.getBackground().setLevel(0);
				softinputStat = false;
				inputType = 1;
			}else {
				transaction.hide(handWrite);
				btnHandwrite.getBackground().setLevel(0);
			}
			transaction.commitAllowingStateLoss();
		}
	}
	/**
	 * Uses reflection to find PopupMenu's "mPopup" field and call setForceShowIcon(true) on the
	 * helper it holds, so menu items show their icons. Any exception, for example a missing field
	 * or method, is printed and ignored, and the menu then shows without icons.
	 */
	private void changePopupWindowField(){
		try{
			Field[] fields = popupMenu.getClass().getDeclaredFields();
			for (Field field : fields) {
				if ("mPopup".equals(field.getName())) {
					field.setAccessible(true);
					Object menuPopupHelper = field.get(popupMenu);
					Class<?> classPopupHelper = Class.forName(menuPopupHelper.getClass().getName());
					Method setForceIcons = classPopupHelper.getMethod("setForceShowIcon", boolean.class);
					setForceIcons.invoke(menuPopupHelper, true);
					break;
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
