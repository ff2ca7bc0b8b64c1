/*
 * Search input screen: a query field in the action bar drives a suggestion and history list, and
 * text can come from the soft keyboard, a handwriting fragment or a camera screen. Each query
 * change goes to InputSuggestAdapter. Submitting a query or tapping a list row records it in
 * history and opens a detail, index or classical-text screen. A layout-change listener infers the
 * keyboard state from the root layout's height and hides handwriting when the keyboard appears,
 * while handwriteToggle lazily creates, shows or hides the HandWrite fragment. inputType remembers
 * the last input method so onResume can bring it back, and delayed posts to App.handler open the
 * panel or keyboard after the screen has started.
 */
package com.youdao.hanyu.activity;

import android.annotation.SuppressLint;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.PopupMenu;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.youdao.hanyu.App;
import com.youdao.hanyu.R;
import com.youdao.hanyu.adapter.InputSuggestAdapter;
import com.youdao.hanyu.data.model.Suggest;
import com.youdao.hanyu.layout.fragment.HandWrite;
import com.youdao.hanyu.statistics.Stats;
import com.youdao.hanyu.com.youdao.hanyu.utils.KeyboardUtils;
import com.youdao.common.TK12yuwen;
import com.youdao.hanyu.view.DictQueryInputView;

import net.tsz.afinal.FinalActivity;

/**
 * 查词输入界面
 * 
 */
@SuppressLint("HandlerLeak")
public class InputActv extends ActionBarActv {

	public static final String PAGE_NAME = "InputPage";

	/**
	 * Intent extra key; when it is true, onCreate and onResume schedule the handwriting panel
	 * instead of the keyboard.
	 */
	public static final String Intent_input_open_handwrite = "input_open_handwrite";

	/**
	 * Read from the "ancientModel" extra; it selects the hint, the popup menu, the adapter mode
	 * and the Suggest type given to submitted queries.
	 */
	private boolean ancientModel;

	public View btnBack;
	private
	 DictQueryInputView input;
	private RelativeLayout btnClear;
	private RelativeLayout btnMenu;
	private PopupMenu popupMenu;

	private ViewGroup layout;
	protected ListView suggestList;
	protected InputSuggestAdapter suggestAdapter;
	/**
	 * Passed by value to the adapter in onCreate, so changing it afterwards does not reach that
	 * adapter.
	 */
	public boolean isShowHistory = true;

	private View btnOcr;//图标拍图
	private View btnHandwrite;//图标手写
	private View btnSoftinput;//键盘遮罩
	private View icSoftinput;//键盘图标
	private ViewGroup handWriteContainer;//手写面板容器
	private HandWrite handWrite;//手写
	/**
	 * Kept as one Runnable instance so removeCallbacks in onResume and onPause can cancel a
	 * pending open; a fresh lambda at each post could not be removed.
	 */
	private final Runnable openHandwrite = () -> handwriteToggle(true);

	/**
	 * 软输入状态，true表示输入状态，false表示非输入状态
	 */
	private boolean softinputStat=false;

	/**
	 * 保存输入类型
	 * 0：无
	 * 1：手写
	 * 2：软输入
	 */
	private int inputType=0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setPageName(PAGE_NAME);
		setContentView(R.layout.input);
		FinalActivity.initInjectedView(this);

		ancientModel = getIntent()
				.getBooleanExtra("ancientModel", false);

		// 初始化ActionBar
		actionBarView = getLayoutInflater().inflate(R.layout.input_actionbar,
				null);
		// actionBar and actionBarView are inherited fields; the input field, clear button and menu
		// button live inside this custom view, not in the content layout.
		actionBar.setCustomView(actionBarView);
		btnBack = actionBarView.findViewById(R.id.actionbar_back);
		input = (DictQueryInputView) actionBarView
				.findViewById(R.id.actionbar_input_edit);
		btnClear = (RelativeLayout) actionBarView
				.findViewById(R.id.actionbar_input_clear);
		btnMenu = (RelativeLayout) actionBarView
				.findViewById(R.id.actionbar_menu);

		layout = (ViewGroup) findViewById(R.id.layout);
		suggestList = (ListView) findViewById(R.id.input_suggest);
		btnOcr = findViewById(R.id.input_btn_ocr);
		btnHandwrite = findViewById(R.id.input_btn_handwrite);
		btnSoftinput = findViewById(R.id.input_btn_softinput);
		icSoftinput = findViewById(R.id.input_ic_softinput);
		handWriteContainer=((ViewGroup) findViewById(R.id.input_handwrite));

		btnBack.setOnClickListener(backClick);
		input.setOnQueryChangedListener(queryChange);
		input.setOnEditorActionListener(queryEdit);
		input.setHint(ancientModel ? "搜索古诗文原文或文章名" : "输入你想查的字、词、成语");

		//是否打开手写
		if(getIntent().getBooleanExtra(Intent_input_open_handwrite,false)){
			// Both branches wait 500 ms on the shared App.handler; onPause cancels only the
			// handwriting post, not the keyboard one.
			App.handler.postDelayed(openHandwrite, 500);
		} else {
			// 打开键盘
			App.handler.postDelayed(() -> {
				input.requestFocus();
				KeyboardUtils.showSoftKeyBoard(InputActv.this, input);
			}, 500);
		}

		btnClear.setOnClickListener(clearClick);
		btnMenu.setOnClickListener(menuClick);
		popupMenu = new PopupMenu(this, btnMenu);
		popupMenu.setOnMenuItemClickListener(menuChoose);
		MenuInflater inflater = popupMenu.getMenuInflater();
		inflater.inflate(ancientModel ? R.menu.input_popup_classical
					: R.menu.input_popup_normal, popupMenu.getMenu());

		// Keyboard state is not queried directly; it is inferred from changes in this layout's
		// bottom edge, see softinputChange.
		layout.addOnLayoutChangeListener(softinputChange);

		suggestAdapter = new InputSuggestAdapter(this, ancientModel,
				isShowHistory);
		suggestList.setAdapter(suggestAdapter);
		suggestList.setOnScrollListener(suggestListScroll);
		suggestList.setOnItemClickListener(suggestClick);
		btnOcr.setOnClickListener(ocrClick);
		btnHandwrite.setOnClickListener(handwriteClick);
		btnSoftinput.setOnClickListener(softinputClick);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Handwriting was requested but the fragment does not exist yet, for example because
		// onPause cancelled the post; remove first so only one open stays pending.
		if (handWrite == null && getIntent().getBooleanExtra(Intent_input_open_handwrite, false)) {
			App.handler.removeCallbacks(openHandwrite);
			App.handler.postDelayed(openHandwrite, 500);
		}
		// Restores the last input method: a hidden handwriting panel is shown again, or the
		// keyboard is reopened after 500 ms when inputType is 2.
		if (inputType == 1 && handWrite != null && handWrite.isHidden()) {
			handwriteToggle(true);
		} else if(inputType==2){
			// 打开键盘
			App.handler.postDelayed(()->{
				input.requestFocus();
				KeyboardUtils.showSoftKeyBoard(this, input);
			}, 500);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent != null
				&& intent.getBooleanExtra("clean_input", false)) {
			input.setQuery(""); // 清除input内容
		}
	}

	@Override
	protected void onPause() {
		// Cancels a pending handwriting open so no fragment transaction runs while the activity is
		// paused; onResume posts it again if still needed.
		App.handler.removeCallbacks(openHandwrite);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A visible handwriting panel absorbs the first back press; only a press with the panel
		// hidden or never created reaches the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && handWrite != null
				&& !handWrite.isHidden()) {
			handwriteToggle(false);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 打开收起手写
	 */
	private void handwriteToggle(boolean show) {
		// 初始化手写输入法
		if (handWrite == null) {
			// With no fragment yet, a hide request does nothing; a show creates it, wires the
			// character callback and places it in the container. inputType becomes 1 only on show,
			// and hiding never resets it.
			if (show) {
				FragmentManager fm = this.getFragmentManager();
				FragmentTransaction transaction = fm.beginTransaction();
				handWrite = new HandWrite();
				handWrite.setOnHandwriteInput(handwriteInput);
				transaction.replace(R.id.input_handwrite, handWrite);
				transaction.commit();
				btnHandwrite.getBackground().setLevel(1);
				inputType=1;
			}
		} else {
			// An existing fragment is shown or hidden rather than recreated, so it keeps its
			// state; background level 1 marks the handwriting button active and 0 idle.
			FragmentManager fm = this.getFragmentManager();
			FragmentTransaction transaction = fm.beginTransaction();
			if (show) {
				transaction.show(handWrite);
				btnHandwrite.getBackground().setLevel(1);
				inputType=1;
			} else {
				transaction.hide(handWrite);
				btnHandwrite.getBackground().setLevel(0);
			}
			transaction.commit();
		}
	}

	/**
	 * 软键盘高度监听
	 */
	private View.OnLayoutChangeListener softinputChange = (v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
		// Zero bottoms are skipped, so the first layout pass is not read as a keyboard event.
		// Example: bottom drops from 1800 to 1000, so the keyboard is up, handwriting is hidden,
		// both icons go to level 1 and inputType becomes 2. Equal heights change nothing.
		if (bottom != 0 && oldBottom != 0) {
			if (bottom > oldBottom) {
				// 布局变高，键盘已收起
				icSoftinput.getBackground().setLevel(0);
				btnSoftinput.getBackground().setLevel(0);
				softinputStat=false;
			} else if (bottom < oldBottom) {
				// 布局变矮，键盘已弹出
				// 隐藏手写输入法
				handwriteToggle(false);
				icSoftinput.getBackground().setLevel(1);
				btnSoftinput.getBackground().setLevel(1);
				softinputStat=true;
				inputType=2;
			}
		}
	};

	/** =================================== 按钮点击 =================================== */

	private View.OnClickListener backClick = view -> {
		KeyboardUtils.hideSoftKeyboard(this, input);
		Stats.doEventStatistics(PAGE_NAME, "icon up_click");
		finish();
	};

	private DictQueryInputView.OnQueryChangedListener queryChange = query -> {
		suggestAdapter.query(query.toString());
		// INVISIBLE rather than GONE keeps the clear button's space in the action bar when the
		// query is empty.
		btnClear.setVisibility(TextUtils.isEmpty(query) ? View.INVISIBLE
				: View.VISIBLE);
	};

	private TextView.OnEditorActionListener queryEdit = (v, actionId, event) -> {
		boolean handled = false;
		// A blank or whitespace-only query is not submitted, and the handler returns false so the
		// editor's default action runs.
		String query = input.getText().toString().trim();
		if (actionId == EditorInfo.IME_ACTION_SEARCH && !TextUtils.isEmpty(query)) {
			KeyboardUtils.hideSoftKeyboard(this, input);
			// Type 13 in ancient mode and 0 otherwise; suggestClick routes both types to
			// DetailActv when the entry is tapped again from history.
			Suggest sgt = new Suggest(input.getText().toString().trim(),
					ancientModel ? 13 : 0);
			suggestAdapter.historyAdd(sgt);
			Intent intent = new Intent(this, DetailActv.class);
			intent.putExtra("word", sgt.getWords());
			intent.putExtra("ancientModel", ancientModel);
			Stats.doEventStatistics(PAGE_NAME, "keyboard search_click", null, null,
					null, sgt.getWords());
			startActivity(intent);
			handled = true;
		}
		return handled;
	};

	private View.OnClickListener clearClick = v -> {
		input.setText("");
		Stats.doEventStatistics(PAGE_NAME, "icon clear_click");
	};

	private View.OnClickListener menuClick = v -> {
		popupMenu.show();
		Stats.doEventStatistics(PAGE_NAME, "icon overflow_click");
	};

	/**
	 * Every branch falls through to return false, including after an item is handled.
	 */
	private PopupMenu.OnMenuItemClickListener menuChoose = item -> {
		switch (item.getItemId()) {
		case R.id.clear_history: // 清空历史记录
			suggestAdapter.historyClean();
			Stats.doEventStatistics(PAGE_NAME, "overflow menu item_click",
					"overflow menu_Clear");
			break;
		case R.id.index_bushou: // 部首索引词典
			Intent inxBushou = new Intent(this, IndexActv.class);
			// The "type" extra uses 0 for radicals, 2 for pinyin and 1 for stroke count, the same
			// values suggestClick sends for suggest types 3, 1 and 5.
			inxBushou.putExtra("type", 0);
			startActivity(inxBushou);
			Stats.doEventStatistics(PAGE_NAME, "overflow menu item_click",
					"overflow menu_Bushou");
			break;

		case R.id.index_pinyin:
			Intent inxPinyin = new Intent(this, IndexActv.class);
			inxPinyin.putExtra("type", 2);
			startActivity(inxPinyin);
			Stats.doEventStatistics(PAGE_NAME, "overflow menu item_click",
					"overflow menu_Pinyin");
			break;

		case R.id.index_huashu:
			Intent inxHuashu = new Intent(this, IndexActv.class);
			inxHuashu.putExtra("type", 1);
			startActivity(inxHuashu);
			Stats.doEventStatistics(PAGE_NAME, "overflow menu item_click",
					"overflow menu_Bihuashu");
			break;

		case R.id.feedback: // 反馈建议
			Intent intent = new Intent(this, IdeaFeedBack.class);
			intent.putExtra("from", "InputPage");
			// Passes the CharSequence from getText() rather than a String.
			intent.putExtra("q", input.getText());
			startActivity(intent);
			Stats.doEventStatistics(PAGE_NAME, "overflow menu item_click",
					"overflow menu_Feedback");
			break;
		}
		return false;
	};

	private AbsListView.OnScrollListener suggestListScroll = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Touch scrolling or a fling hides both the keyboard and the handwriting panel to
			// uncover the list; reaching the idle state does nothing.
			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				KeyboardUtils.hideSoftKeyboard(InputActv.this, input);
				handwriteToggle(false);
				break;
			default:
				break;
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

		}
	};

	private AdapterView.OnItemClickListener suggestClick = (parent, view, position, id) -> {
		KeyboardUtils.hideSoftKeyboard(InputActv.this, input);
		// The keyboard is hidden first, and the row is opened 200 ms later with the captured
		// position.
		App.handler.postDelayed(() -> suggestClick(position), 200);
	};

	private View.OnClickListener ocrClick = v -> {
		Stats.log("action", "photo_inputpage");
		// The camera screen opens only when TK12yuwen.toastInvalidNet() returns true; the click is
		// logged either way.
		if (TK12yuwen.toastInvalidNet()) {
			Intent intent = new Intent(InputActv.this, OcrCameraActv.class);
			intent.putExtra("ancientModel", ancientModel);
			startActivity(intent);
		}
	};

	/**
	 * 手写按钮点击事件
	 */
	private View.OnClickListener handwriteClick = v -> {
		Stats.log("action", "write_inputpage");
		if (TK12yuwen.toastInvalidNet()) {
			//隐藏键盘
			KeyboardUtils.hideSoftKeyboard(this, input);
			//手写面板尚未创建时直接显示，否则切换显示状态
			handwriteToggle(handWrite != null ? handWrite.isHidden() : true);
		}
	};

	/**
	 * 键盘按钮点击事件
	 */
	private View.OnClickListener softinputClick=v -> {
		// softinputStat reflects the last keyboard change seen by softinputChange, so this button
		// toggles against that observed state.
		if(softinputStat){
			//隐藏键盘
			KeyboardUtils.hideSoftKeyboard(this, input);
		} else {
			// 显示键盘
			input.requestFocus();
			KeyboardUtils.showSoftKeyBoard(this, input);
		}
		// 隐藏手写输入法
		if (handWrite != null && !handWrite.isHidden()) {
			handwriteToggle(false);
		}
	};

	/**
	 * 手写接口实现
	 */
	private HandWrite.OnHandwriteInput handwriteInput=new HandWrite.OnHandwriteInput() {
		@Override
		public void input(char c) {
			String query=input.getQuery();
			// '\b' removes the last character and does nothing on an empty query; any other
			// character is appended and logged. Example: "天" followed by '\b' gives "".
			if (c == '\b') {
				if (query.length() > 0) {
					query = query.substring(0, query.length() - 1);
				}
			} else {
				query = query + c;
				Stats.log("action", "write_select","type",String.valueOf(c));
			}
			input.setQuery(query);
		}
	};

	/** =================================== Suggest =================================== */

	/**
	 * 联想列表点击
	 */
	private void suggestClick(int position) {
		// Reached 200 ms after the row tap; a null item leaves the screen unchanged and adds no
		// history.
		Suggest sgt = (Suggest) suggestAdapter.getItem(position);
		if (sgt != null) {

			String word = sgt.getWords();
			// The trailing space builds statistic names such as "history list Zici_click".
			String client = suggestAdapter.isHistory() ? "history list "
					: "suggest list ";
			Intent intent = null;

			switch (sgt.getType()) {
			case 0:
			case 8:
			case 9:
			case 13:
				intent = new Intent(this, DetailActv.class);
				intent.putExtra("word", word);
				intent.putExtra("ancientModel", ancientModel);
				Stats.doEventStatistics(PAGE_NAME, client + "Zici_click", word);
				break;

			case 1: // 拼音查词
				intent = new Intent(this, IndexActv.class);
				intent.putExtra("type", 2);
				Stats.doEventStatistics(PAGE_NAME, client + "Pinyinjianzi_click");
				break;

			case 5: // 笔画查词
				intent = new Intent(this, IndexActv.class);
				intent.putExtra("type", 1);
				Stats.doEventStatistics(PAGE_NAME, client + "Bihuashujianzi_click");
				break;

			case 3: // 部首查词
				intent = new Intent(this, IndexActv.class);
				intent.putExtra("type", 0);
				Stats.doEventStatistics(PAGE_NAME, client + "Bushoujianzi_click");
				break;

			case 11:
			case 12:
				intent = new Intent(this, DetailActv.class);
				intent.putExtra("word", word);
				intent.putExtra("ancientModel", ancientModel);
				Stats.doEventStatistics(PAGE_NAME, client + "gu_zici_click", word);
				break;

			case 10:
				intent = new Intent(this, ClassicalActv.class);
				intent.putExtra("title", word);
				String rec = sgt.getHtml();
				//前几个字符内含有书名号时不传关键词，否则传q
				if(rec == null || rec.length() <=5 || rec.indexOf('《') == -1 || rec.indexOf('《') >= 3)
					rec = sgt.getQ();
				else
					rec =null;

				intent.putExtra("keyword", rec);
				Stats.log("action", "suggest_list_ClassicalChinese", "q", word);
				break;

				default:
					break;
			}
			// 加入历史记录
			suggestAdapter.historyAdd(sgt);
			startActivity(intent);
		}
	}
}
