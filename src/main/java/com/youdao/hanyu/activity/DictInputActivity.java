/*
 * Drives the dictionary search screen. The custom action bar holds the query box plus back, clear
 * and overflow controls, and the list below shows either saved query history or suggestions for
 * the current text. Every text change reaches onQueryChanged, which builds suggestions from
 * database rows and the DataUtil maps; an empty query brings the history back. A list click, the
 * keyboard search key or a message on the static handler opens other screens and moves the entry
 * to the front of the history, which is kept both in hList and in the history_query table.
 */
package com.youdao.hanyu.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.PopupMenu;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.youdao.hanyu.R;
import com.youdao.hanyu.adapter.DictSuggestAdapter;
import com.youdao.hanyu.model.LocalDictSuggest;
import com.youdao.hanyu.statistics.Stats;
import com.youdao.hanyu.util.DataUtil;
import com.youdao.hanyu.util.DatabaseUtil;
import com.youdao.hanyu.com.youdao.hanyu.utils.KeyboardUtils;
import com.youdao.hanyu.view.DictQueryInputView;

import java.util.ArrayList;

/**
 * 汉语字典 查询输入界面
 */
@SuppressLint("HandlerLeak")
public class DictInputActivity extends DictBaseActivity implements DictQueryInputView.OnQueryChangedListener,
        DictQueryInputView.OnQueryRequestedListener {

    private RelativeLayout overflowLayout, clearLayout;
    private DictQueryInputView inputView;
    private ListView suggestList;

    /**
     * Query history, newest first, loaded from the history_query table; when a new entry is added,
     * the in-memory list is cut to 50 entries.
     */
    private ArrayList<LocalDictSuggest> hList;
    /**
     * Suggestions for the current text, rebuilt on every change; inside onQueryChanged, index 0 is
     * always the typed word itself.
     */
    private ArrayList<LocalDictSuggest> sList;
    private DictSuggestAdapter suggestAdapter;
    /**
     * Message code for handler; ADD_HISTORY_RECORD expects the query String in msg.obj.
     */
    public static final int ADD_HISTORY_RECORD = 1;
    private PopupMenu mPopupMenuActionbar;
    /**
     * Static so other screens can post to this activity; it is replaced on each onCreate and is
     * not cleared in onDestroy.
     */
    public static Handler handler;
    public static final int SEARCH_REQUEST_FROM_WORDDETAIL = 2;

    /**
     * True from onCreate until onDestroy; DictPinyinOrBushouActivity reads it to choose where its
     * back button leads.
     */
    public static Boolean on = false;

    private static final String PAGE_NAME = "InputPage";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPageName(PAGE_NAME);
        setContentView(R.layout.input_view);

        on = true;

        // The action bar layout is inflated without a parent, and its views must be found here
        // before initInputEditText attaches listeners to inputView and clearLayout.
        actionBarView = getLayoutInflater().inflate(R.layout.input_actionbar_view, null);
        inputView = (DictQueryInputView) actionBarView.findViewById(R.id.input_box);
        backLayout = (LinearLayout) actionBarView.findViewById(R.id.back_layout);
        clearLayout = (RelativeLayout) actionBarView.findViewById(R.id.clear_layout);
        overflowLayout = (RelativeLayout) actionBarView.findViewById(R.id.overflow_layout);

        mPopupMenuActionbar = new PopupMenu(this, overflowLayout);
        mPopupMenuActionbar.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                Intent intent;
                switch (item.getItemId()) {
                case R.id.index_pinyin:
                    // Mode 1 opens the pinyin index and mode 2 the radical index, the same values
                    // DictPinyinOrBushouActivity reads from the "mode" extra.
                    intent = new Intent(DictInputActivity.this, DictPinyinOrBushouActivity.class);
                    intent.putExtra("mode", 1);
                    startActivity(intent);
                    Stats.doEventStatistics(PAGE_NAME, "overflow menu item_click", "overflow menu_Pinyin");
                    break;

                case R.id.index_bushou:
                    intent = new Intent(DictInputActivity.this, DictPinyinOrBushouActivity.class);
                    intent.putExtra("mode", 2);
                    startActivity(intent);
                    Stats.doEventStatistics(PAGE_NAME, "overflow menu item_click", "overflow menu_Bushou");
                    break;

                case R.id.index_huashu:
                    intent = new Intent(DictInputActivity.this, DictHuashuActivity.class);
                    startActivity(intent);
                    Stats.doEventStatistics(PAGE_NAME, "overflow menu item_click", "overflow menu_Bihuashu");
                    break;

                case R.id.settings:
                    intent = new Intent(DictInputActivity.this, DictSettingsActivity.class);
                    startActivity(intent);
                    Stats.doEventStatistics(PAGE_NAME, "overflow menu item_click", "overflow menu_Setting");
                    break;

                case R.id.clear_history:
                    // Clears the stored table and the in-memory list together so they stay in
                    // step.
                    DatabaseUtil.deleteAll(DictInputActivity.this, "history_query");
                    hList.clear();
                    // mode 0: the adapter is showing the history list
                    if (suggestAdapter.getMode() == 0) {
                        suggestAdapter.notifyDataSetChanged();
                    }
                    Stats.doEventStatistics(PAGE_NAME, "overflow menu item_click", "overflow menu_Clear");
                    break;
                case R.id.feedback:
                    intent = new Intent(DictInputActivity.this, IdeaFeedBack.class);
                    intent.putExtra("from", PAGE_NAME);
                    startActivity(intent);
                    Stats.doEventStatistics(PAGE_NAME, "overflow menu item_click", "overflow menu_Feedback");
                    break;
                }
                return false;
            }
        });
        // The menu is inflated once here; the overflow click only shows it.
        MenuInflater inflater = mPopupMenuActionbar.getMenuInflater();
        inflater.inflate(R.menu.popup_menu_actionbar, mPopupMenuActionbar.getMenu());

        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtils.hideSoftKeyboard(DictInputActivity.this, inputView);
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
        actionBar.setCustomView(actionBarView);

        initInputEditText();
        // ADD_HISTORY_RECORD turns the String in msg.obj into a history entry through
        // updateHistoryQuery; SEARCH_REQUEST_FROM_WORDDETAIL empties the box and reopens the
        // keyboard for a new search.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                case ADD_HISTORY_RECORD:
                    LocalDictSuggest item = new LocalDictSuggest((String) msg.obj);
                    updateHistoryQuery(item);
                    break;

                case SEARCH_REQUEST_FROM_WORDDETAIL:
                    inputView.setText("");
                    KeyboardUtils.showSoftKeyBoard(DictInputActivity.this, inputView);
                    break;
                }
            }
        };
    }

    private void initInputEditText() {
        inputView.setOnQueryChangedListener(this);
        inputView.setOnQueryRequestedListener(this);

        suggestList = (ListView) findViewById(R.id.suggest);

        inputView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the search action with non-blank text is consumed. Other actions and blank
                // input return false, so default handling continues. The trimmed text is recorded
                // in history before the detail screen opens.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        && !inputView.getText().toString().trim().equals("")) {
                    KeyboardUtils.hideSoftKeyboard(DictInputActivity.this, v);
                    LocalDictSuggest item = new LocalDictSuggest(inputView.getText().toString()
                            .trim());
                    updateHistoryQuery(item);

                    Intent intent = new Intent(DictInputActivity.this, WordDetailActivity.class);
                    intent.putExtra("word", item.word);
                    startActivity(intent);
                    overridePendingTransition(R.anim.new_dync_in_from_right,
                            R.anim.new_dync_out_to_left);
                    Stats.doEventStatistics(PAGE_NAME, "keyboard search_click");
                    handled = true;
                }
                return handled;
            }
        });

        clearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputView.setText("");
                KeyboardUtils.showSoftKeyBoard(DictInputActivity.this, inputView);
                Stats.doEventStatistics(PAGE_NAME, "icon clear_click");
            }
        });

        // A null result from the history query becomes an empty list, so later code can use hList
        // without null checks.
        hList = DatabaseUtil.getHistoryQuery(this, "history_query");
        if (hList == null) {
            hList = new ArrayList<LocalDictSuggest>();
        }

        sList = new ArrayList<LocalDictSuggest>();
        suggestAdapter = new DictSuggestAdapter(this);
        suggestList.setAdapter(suggestAdapter);

        suggestList.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Dragging or flinging the list hides the keyboard; the idle state does nothing.
                switch (scrollState) {
                case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                    KeyboardUtils.hideSoftKeyboard(DictInputActivity.this, inputView);
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                    KeyboardUtils.hideSoftKeyboard(DictInputActivity.this, inputView);
                    break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {
            }
        });

        suggestList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LocalDictSuggest item = (LocalDictSuggest) parent.getItemAtPosition(position);
                // The prefix tells the statistics event whether the row came from history (adapter
                // mode 0) or from live suggestions.
                String prefix = "suggest list ";
                if (suggestAdapter.getMode() == 0) {
                    prefix = "history list ";
                }
                Intent intent;
                // item types: 0 word, 2 pinyin, 3 radical, 4 stroke count,
                // 5-7 links to the pinyin/radical/stroke indexes, 8 settings
                if (item.type == 0) {
                    // Word rows open the detail screen without calling updateHistoryQuery here,
                    // while every other listed type records the row in history. A type not listed
                    // opens nothing but still hides the list.
                    intent = new Intent(DictInputActivity.this, WordDetailActivity.class);
                    intent.putExtra("word", item.word);
                    startActivity(intent);
                    overridePendingTransition(R.anim.new_dync_in_from_right,
                            R.anim.new_dync_out_to_left);
                    Stats.doEventStatistics(PAGE_NAME, prefix + "Zici_click", item.word);

                } else if (item.type == 3) {
                    intent = new Intent(DictInputActivity.this, DictPinyinOrBushouIndex.class);
                    intent.putExtra("mode", 2);
                    intent.putExtra("tag", item.word);
                    startActivity(intent);
                    updateHistoryQuery(item);
                    Stats.doEventStatistics(PAGE_NAME, prefix + "Bushoujianzi item_click",
                            item.word);

                } else if (item.type == 4) {
                    intent = new Intent(DictInputActivity.this, DictHuashuIndex.class);
                    intent.putExtra("tag", item.word);
                    startActivity(intent);
                    updateHistoryQuery(item);
                    Stats.doEventStatistics(PAGE_NAME, prefix + "Bihuashujianzi item_click",
                            item.word);

                } else if (item.type == 2) {
                    intent = new Intent(DictInputActivity.this, DictPinyinOrBushouIndex.class);
                    intent.putExtra("mode", 1);
                    intent.putExtra("tag", item.word);
                    startActivity(intent);
                    updateHistoryQuery(item);
                    Stats.doEventStatistics(PAGE_NAME, prefix + "Pinyinjianzi item_click",
                            item.word);

                } else if (item.type == 5) {
                    intent = new Intent(DictInputActivity.this, DictPinyinOrBushouActivity.class);
                    intent.putExtra("mode", 1);
                    startActivity(intent);
                    updateHistoryQuery(item);
                    Stats.doEventStatistics(PAGE_NAME, prefix + "Pinyinjianzi_click");

                } else if (item.type == 6) {
                    intent = new Intent(DictInputActivity.this, DictPinyinOrBushouActivity.class);
                    intent.putExtra("mode", 2);
                    startActivity(intent);
                    updateHistoryQuery(item);
                    Stats.doEventStatistics(PAGE_NAME, prefix + "Bushoujianzi_click");
                } else if (item.type == 7) {
                    intent = new Intent(DictInputActivity.this, DictHuashuActivity.class);
                    startActivity(intent);
                    updateHistoryQuery(item);
                    Stats.doEventStatistics(PAGE_NAME, prefix + "Bihuashujianzi_click");
                } else if (item.type == 8) {
                    intent = new Intent(DictInputActivity.this, DictSettingsActivity.class);
                    startActivity(intent);
                    updateHistoryQuery(item);
                    Stats.doEventStatistics(PAGE_NAME, prefix + "Setting_click", item.word);
                }
                // The list is hidden after any click, whatever the type; onResume makes it visible
                // again when the user returns.
                suggestList.setVisibility(View.GONE);
            }
        });

        // Starts with the history showing, since the box is empty at creation.
        suggestAdapter.appendHistoryData(hList);
        inputView.requestFocus();
    }

    /**
     * Builds sList from the box's trimmed text rather than from query. The typed word sits at
     * index 0 and database suggestions follow it. Any index entry (radical, stroke count, pinyin
     * or a menu keyword) is inserted at index 1, right after the typed word.
     */
    @Override
    @SuppressLint("DefaultLocale")
    public void onQueryChanged(CharSequence query) {
        if (!TextUtils.isEmpty(query)) {
            clearLayout.setVisibility(View.VISIBLE);

            // A whitespace-only query trims to an empty word; it still becomes the first entry,
            // but neither lookup branch below runs.
            String word = inputView.getText().toString().trim();
            sList.clear();
            sList.add(new LocalDictSuggest(word));
            String[] suggestArray;
            // A single character lists its whole suggestion row.
            if (word.length() == 1) {
                suggestArray = getSuggestArray(word);
                // A null row, meaning nothing is stored for the character, leaves only the typed
                // word and any index entries.
                if (suggestArray != null) {
                    sList.ensureCapacity(suggestArray.length);
                    for (int i = 0; i < suggestArray.length; i++) {
                        sList.add(new LocalDictSuggest(suggestArray[i]));
                    }
                }
            } else if (word.length() > 1) {
                // Longer input uses the row of its first character, which must be sorted in
                // String.compareTo order for binarySearch. Example: the row [a, ab, abc, ac] with
                // the word ab gives index 1. The entry ab equals the word and is skipped, abc is
                // added, and ac stops the loop because it does not start with ab.
                String tWord = word.substring(0, 1);
                suggestArray = getSuggestArray(tWord);
                if (suggestArray != null) {
                    int index = binarySearch(suggestArray, word);
                    if (index != -1) {
                        while (index < suggestArray.length && suggestArray[index].startsWith(word)) {
                            if (!suggestArray[index].equals(word)) {
                                sList.add(new LocalDictSuggest(suggestArray[index]));
                            }
                            index++;
                        }
                    }
                }
            }

            // Pinyin is tried as typed, then lower-cased, then lower-cased with each v replaced by
            // the pinyin_yu string; the first form found in pinyinMap2 becomes the entry's text.
            String lowerCase = word.toLowerCase();
            String pinyinYu = lowerCase.replaceAll("v", getString(R.string.pinyin_yu));

            LocalDictSuggest item;

            // The radical, stroke and pinyin checks are exclusive: only the first map that
            // contains the word adds an entry.
            if (DataUtil.bushouMap1.containsKey(word)) {
                item = new LocalDictSuggest(word);
                item.type = 3;
                sList.add(1, item);

            } else if (DataUtil.huashuMap1.containsKey(word)) {
                item = new LocalDictSuggest(word);
                item.type = 4;
                sList.add(1, item);

            } else if (DataUtil.pinyinMap2.containsKey(word) || DataUtil.pinyinMap2.containsKey(lowerCase)
                    || DataUtil.pinyinMap2.containsKey(pinyinYu)) {
                if (DataUtil.pinyinMap2.containsKey(word)) {
                    item = new LocalDictSuggest(word);
                } else if (DataUtil.pinyinMap2.containsKey(lowerCase)) {
                    item = new LocalDictSuggest(lowerCase);
                } else {
                    item = new LocalDictSuggest(pinyinYu);
                }
                item.type = 2;
                sList.add(1, item);

            } else {
                // The keyword checks are not exclusive, and each match is inserted at index 1,
                // pushing earlier matches down. If all four matched, the order after the typed
                // word would be types 6, 5, 7, 8.
                if (word.contains(getString(R.string.action_settings))) {
                    item = new LocalDictSuggest(word);
                    item.type = 8;
                    sList.add(1, item);
                }
                if (word.contains(getString(R.string.query_huashu))) {
                    item = new LocalDictSuggest(word);
                    item.type = 7;
                    sList.add(1, item);
                }
                if (word.contains(getString(R.string.query_pinyin))) {
                    item = new LocalDictSuggest(word);
                    item.type = 5;
                    sList.add(1, item);
                }
                if (word.contains(getString(R.string.query_bushou))) {
                    item = new LocalDictSuggest(word);
                    item.type = 6;
                    sList.add(1, item);
                }
            }
            suggestAdapter.appendSuggestData(word, sList);
            // Moves the list back to its first row, the typed word.
            suggestList.setSelection(0);

        } else {
            // Empty text hides the clear button and returns to the history view.
            clearLayout.setVisibility(View.GONE);
            showHistoryQuery();
        }
    }

    /**
     * Returns the database suggestion string for word, trimmed and split on tabs, or null when the
     * database returns none.
     */
    private String[] getSuggestArray(String word) {
        Log.d("lz","word:"+word);
        String[] result = null;
        String temp = DatabaseUtil.getSuggestContent(this, word);
        if (temp != null) {
            result = temp.trim().split("\t");
        }
        return result;
    }

    /**
     * Lower-bound search that keeps array[left] < word <= array[right], with -1 and array.length
     * as sentinels that are never read. When the bounds meet, right is the first element not less
     * than word. It is returned only if that element starts with word; otherwise the result is -1.
     * An empty array skips the loop and returns -1.
     */
    private int binarySearch(String[] array, String word) {
        int left = -1;
        int right = array.length;
        while (left + 1 != right) {
            // Adding half the gap to left avoids overflowing an int sum of left and right.
            int mid = left + (right - left) / 2;
            if (array[mid].compareTo(word) < 0) {
                left = mid;
            } else {
                right = mid;
            }
        }

        if (right >= array.length || !array[right].startsWith(word)) {
            right = -1;
        }
        return right;
    }

    @Override
    public void onQueryRequested(CharSequence query) {
    }

    @Override
    protected void onResume() {
        // Restores the list hidden by an item click.
        suggestList.setVisibility(View.VISIBLE);
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Once cleared, DictPinyinOrBushouActivity's back button opens the main screen instead of
        // this one.
        on = false;
        super.onDestroy();
    }

    private void showHistoryQuery() {
        suggestAdapter.appendHistoryData(hList);
        // For an empty history, the selection is not set.
        if (hList.size() > 0) {
            suggestList.setSelection(0);
        }
    }

    /**
     * Moves item to the front of the history. A match already at index 0 changes nothing except
     * the refresh. A match elsewhere moves to the front in memory and in the table. A new entry
     * goes to the front of both, and the in-memory list drops its oldest entries beyond 50.
     * Example: history [x, y, z] with item z gives [z, x, y].
     */
    private void updateHistoryQuery(LocalDictSuggest item) {
        int index = isRecentlyChecked(item);
        if (index != -1) {
            if (index != 0) {
                hList.remove(index);
                hList.add(0, item);
                DatabaseUtil.updateToFisrt(this, "history_query", item);
            }
        } else {
            hList.add(0, item);
            DatabaseUtil.insertHistory(this, "history_query", item);
            while (hList.size() > 50) {
                hList.remove(hList.size() - 1);
            }
        }
        if (suggestAdapter.getMode() == 0) {
            suggestAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Linear search for an entry with the same word and type, so the same text as a word and as
     * pinyin counts as two entries; returns the first matching index or -1.
     */
    private int isRecentlyChecked(LocalDictSuggest item) {
        for (int i = 0; i < hList.size(); i++) {
            if (item.word.equals(hList.get(i).word) && item.type == hList.get(i).type) {
                return i;
            }
        }
        return -1;
    }

}
