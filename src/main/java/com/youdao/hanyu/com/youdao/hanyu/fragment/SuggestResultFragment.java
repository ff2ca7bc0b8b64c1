/*
 * Shows paged suggestion results for one query and search type in a ListView with a loading-more
 * footer; InputSuggestAdapter does the querying. When scrolling stops with the last row in view,
 * the adapter is asked for more, and an optional listener hears of every scroll-state change. A
 * tapped row opens a word, classical-text or author screen after a short delay, logs the tap and
 * records the suggestion in history. queryUpdate runs a new query on the existing adapter, so it
 * needs onCreateView to have run first.
 */
package com.youdao.hanyu.com.youdao.hanyu.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.youdao.hanyu.R;
import com.youdao.hanyu.YuwenApplication;
import com.youdao.hanyu.com.youdao.hanyu.activity.AuthorDetailActivity;
import com.youdao.hanyu.com.youdao.hanyu.activity.ClassicalActivity;
import com.youdao.hanyu.com.youdao.hanyu.activity.DetailActivity;
import com.youdao.hanyu.com.youdao.hanyu.adapter.InputSuggestAdapter;
import com.youdao.hanyu.com.youdao.hanyu.annotation.Injector;
import com.youdao.hanyu.com.youdao.hanyu.annotation.ViewId;
import com.youdao.hanyu.com.youdao.hanyu.db.model.Suggest;
import com.youdao.hanyu.com.youdao.hanyu.statistics.ActionLog;
import com.youdao.hanyu.com.youdao.hanyu.statistics.YuwenServerLog;

import java.util.HashMap;

public class SuggestResultFragment extends AbstractSimpleFragment {

    /**
     * Result-type strings for the adapter; TYPE_TITLE's value is also the default type in
     * onCreate.
     */
    public static String TYPE_TITLE = "textbookClassical3Title",
            TYPE_AUTHOR = "author",
            TYPE_ORIGIN = "textbookClassical3Orig",
            TYPE_AUTHOR_ARTICLE = "authorClassical";
    @ViewId(R.id.listview)
    ListView listView;
    public InputSuggestAdapter inputSuggestAdapter;
    private String searchType;
    private String query;
    private View listHeader;
    /**
     * Handed to the adapter only in onCreateView, so it must be set before the view is created to
     * take effect.
     */
    private InputSuggestAdapter.LoadingMoreClickListener loadingMoreClickListener;
    /**
     * Optional; it is called after every scroll-state change, not only when scrolling stops.
     */
    private OnListviewScroll listviewScrollListener;

    public static SuggestResultFragment newFragment(String query, String type) {
        Bundle bundle = new Bundle();
        bundle.putString("search_type", type);
        bundle.putString("search_q", query);
        SuggestResultFragment fragment = new SuggestResultFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * inputSuggestAdapter is created in onCreateView, so calling this before then throws.
     */
    public void queryUpdate(String query) {
        this.query = query;
        // Re-applies the stored type before each new query.
        inputSuggestAdapter.setSuggestResultType(searchType);
        inputSuggestAdapter.query(this.query);
    }

    public void setLoadingMoreClickListener(InputSuggestAdapter.LoadingMoreClickListener loadingMoreClickListener) {
        this.loadingMoreClickListener = loadingMoreClickListener;
    }

    public void setListviewScrollListener(OnListviewScroll listviewScrollListener) {
        this.listviewScrollListener = listviewScrollListener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        searchType = getArguments().getString("search_type", "textbookClassical3Title");
        query = getArguments().getString("search_q", "");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.suggest_result_fragment_layout, container, false);
        Injector.inject(this, root);
        // Inflated without a parent and added as the list's footer; the adapter drives its
        // loading-more state.
        listHeader = LayoutInflater.from(getActivity()).inflate(R.layout.loading_more_layout, null);
        listHeader.setBackgroundResource(R.color.app_card_bg_color);
        // Added before setAdapter, which older ListView versions require for footers.
        listView.addFooterView(listHeader);
        listView.setOnItemClickListener(suggestClick);
        listView.setOnScrollListener(suggestListScroll);
        inputSuggestAdapter = new InputSuggestAdapter(getActivity(), true, false);
        inputSuggestAdapter.setSuggestResultType(searchType);
        inputSuggestAdapter.setLoadingMore(listHeader, loadingMoreClickListener);
        inputSuggestAdapter.setPageDefault();
        listView.setAdapter(inputSuggestAdapter);
        inputSuggestAdapter.query(query);
        listView.setDividerHeight(0);
        return root;
    }

    private AbsListView.OnScrollListener suggestListScroll = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState) {
                // 0 is AbsListView.SCROLL_STATE_IDLE, so this runs only once scrolling has
                // stopped.
                case 0:
                    // getCount includes the footer. With 20 results the count is 21, so more are
                    // loaded when the row at position 20, the footer, is visible at rest.
                    if (view.getLastVisiblePosition() == view.getCount() - 1) {
                        //加载更多功能的代码
                        inputSuggestAdapter.loadingMore();
                    }
                    break;
            }
            if (listviewScrollListener != null) {
                listviewScrollListener.onListviewScroll();
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }
    };

    private AdapterView.OnItemClickListener suggestClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
            // Handling is put off by 200 ms, and the row position is captured for the delayed run;
            // a fragment left in the meantime does nothing.
            YuwenApplication.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // A null activity means the fragment was detached during the delay.
                    if (getActivity() != null) {
                        suggestClick(position);
                    }
                }
            }, 200);
        }
    };

    private void suggestClick(int position) {
        // A null item leaves no log, history entry or navigation.
        Suggest suggest = (Suggest) inputSuggestAdapter.getItem(position);
        if (suggest != null) {
            String words = suggest.getWords();
            Intent intent = null;
            HashMap<String, String> logmap = new HashMap<String, String>();
            logmap.put("q", words);
            logmap.put("item", suggest.getKey());

            // Type 1 opens a word detail page, 2 a classical text and 3 an author page.
            switch (suggest.getType()) {
                case 1:
                    intent = new Intent(getActivity(), DetailActivity.class);
                    intent.putExtra("word", words);
                    intent.putExtra("ancientModel", false);
                    logmap.put("type", "word");
                    break;
                case 2:
                    String keyword = null;
                    if (keyword != null && keyword.length() > 5 && keyword.indexOf('《') != -1 && keyword.indexOf('《') < 3) {
                    } else {
                        keyword = suggest.getQ();
                    }
                    intent = new Intent(getActivity(), ClassicalActivity.class);
                    String classicalType = suggest.getClassicaltype();
                    // The classical screen receives the suggestion's type, its key as the title,
                    // and its q value as the keyword.
                    intent.putExtra("dataType", classicalType);
                    intent.putExtra("title", suggest.getKey());
                    intent.putExtra("keyword", keyword);
                    logmap.put("type", "title");
                    break;
                case 3:
                    intent = new Intent(getActivity(), AuthorDetailActivity.class);
                    intent.putExtra("author_key", suggest.getKey());
                    logmap.put("type", "author");
                    break;
            }
            // Logging and the history entry both happen before the new screen starts.
            YuwenServerLog.logForAction(ActionLog.suggest_result_item_click, logmap);
            inputSuggestAdapter.historyAdd(suggest);
            startActivity(intent);
        }
    }

    /**
     * Implemented by the host to hear of every scroll-state change in the results list.
     */
    public interface OnListviewScroll {
        void onListviewScroll();
    }

}
