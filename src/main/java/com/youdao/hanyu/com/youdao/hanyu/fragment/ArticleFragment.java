/*
 * Shows the articles of one type, loading the newest 10 when the view is created and appending
 * older ones 5 at a time through a footer row. onCreate reads the type and onCreateView injects
 * views and sends the first request. The response callback parses the items, builds the adapter
 * and attaches the footer and the listeners. When scrolling stops at the bottom, the footer is
 * clicked, which requests items older than the last item's id. The footer's clickable flag doubles
 * as a guard against overlapping loads. Tapping an article logs the action and opens WebActv.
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
import android.widget.TextView;

import com.youdao.hanyu.R;
import com.youdao.hanyu.activity.WebActv;
import com.youdao.hanyu.com.youdao.hanyu.adapter.FindTabAdapter;
import com.youdao.hanyu.com.youdao.hanyu.annotation.Injector;
import com.youdao.hanyu.com.youdao.hanyu.annotation.ViewId;
import com.youdao.hanyu.com.youdao.hanyu.callback.YuwenCallBack;
import com.youdao.hanyu.com.youdao.hanyu.network.BaseYuwenClient;
import com.youdao.hanyu.com.youdao.hanyu.network.YuwenClient;
import com.youdao.hanyu.com.youdao.hanyu.statistics.ActionLog;
import com.youdao.hanyu.com.youdao.hanyu.statistics.YuwenServerLog;
import com.youdao.hanyu.com.youdao.hanyu.utils.JsonUtils;
import com.youdao.hanyu.com.youdao.hanyu.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 发现界面点读之心的列表
 */

public class ArticleFragment extends AbstractSimpleFragment{
    /**
     * Filled by Injector.inject in onCreateView and null before that.
     */
    @ViewId(R.id.listview)
    ListView mListView;
    /**
     * Stays null if the fragment had no activity when the list was built; every use checks for
     * that or runs only after the footer exists.
     */
    private View loadMoreView;
    private TextView loadMoreTextView;
    /**
     * Article category key from the arguments, sent with both the first request and every history
     * request.
     */
    String type;

    /**
     * Stores taskId under the "type" key that onCreate reads back.
     */
    public static ArticleFragment newFragment(String taskId){
        Bundle b = new Bundle();
        b.putString("type",taskId);
        ArticleFragment fragment = new ArticleFragment();
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes the fragment was made through newFragment, which is where the arguments come
        // from.
        type = getArguments().getString("type");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.article_fragment_layout,null);
        // Injection has to come before the request because the callback uses mListView.
        Injector.inject(this,root);
        // The list gets no adapter until this response arrives, so it shows nothing in the
        // meantime.
        YuwenClient.latestArticles(type, 10,latestArticleCallback);
        return root;
    }

    private YuwenCallBack latestArticleCallback = new YuwenCallBack() {
        @Override
        public void run() {
            // objs[0] holds the request state and objs[1] the response text. A failed state, a
            // null body or a non-zero "err" only shows a toast and leaves the list without an
            // adapter or footer.
            Object[] objs = getobjs();
            String response = (String) objs[1];
            if (objs[0] != BaseYuwenClient.STATE.FAIL && response != null) {
                JSONObject data = JsonUtils.jsonObj(response);
                int err_code = data.optInt("err");
                if (err_code != 0) {
                    ToastUtils.showToast("文章拉取异常");
                } else {
                    JSONArray array = data.optJSONArray("val");
                    ArrayList<FindTabAdapter.ArtitleModel> artitleList = new ArrayList<FindTabAdapter.ArtitleModel>();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.optJSONObject(i);
                        // The opt getters turn any missing field into "" or 0 rather than
                        // throwing.
                        artitleList.add(new FindTabAdapter.ArtitleModel(
                                obj.optString("type"),
                                obj.optString("title"),
                                obj.optString("img"),
                                obj.optString("url"),
                                obj.optInt("favoritesCount"),
                                obj.optInt("id"),
                                obj.optInt("pos")
                        ));
                    }
                    mSimpleAdapter = new FindTabAdapter(getContext(), artitleList);
                    mListView.setOnScrollListener(suggestListScroll);
                    mListView.setDividerHeight(0);
                    getLoadMoreView();
                    // The footer is added before setAdapter, which older ListView versions
                    // require.
                    if (loadMoreView != null) {
                        mListView.addFooterView(loadMoreView);
                    }
                    mListView.setAdapter(mSimpleAdapter);
                    mListView.setOnItemClickListener(artitleClick);
                }
            } else {
                ToastUtils.showToast("文章拉取异常");
            }
        }
    };

    private AdapterView.OnItemClickListener artitleClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Positions at or past the adapter count belong to the footer row, so taps on it are
            // ignored here.
            if (position >= mSimpleAdapter.getCount()) {
                return;
            }
            String contentUrl = ((FindTabAdapter.ArtitleModel)mSimpleAdapter.getItem(position)).contentUrl;
            String title = ((FindTabAdapter.ArtitleModel)mSimpleAdapter.getItem(position)).title;
            // The numeric id becomes a string extra, e.g. 42 becomes "42". The same value is
            // logged as "item" together with the article type.
            String articleId = "" + ((FindTabAdapter.ArtitleModel)mSimpleAdapter.getItem(position)).id;
            HashMap<String, String> logmap = new HashMap<String, String>();
            logmap.put("item", articleId);
            logmap.put("type", ((FindTabAdapter.ArtitleModel)mSimpleAdapter.getItem(position)).articleType);
            YuwenServerLog.logForAction(ActionLog.article_item_click, logmap);
            Intent intent = new Intent(getContext(), WebActv.class);
            intent.putExtra("title", title);
            intent.putExtra("url", contentUrl);
            intent.putExtra("id", articleId);
            getContext().startActivity(intent);
        }
    };

    /**
     * When scrolling becomes idle with the last row visible, it clicks the footer, but only while
     * the footer is clickable, meaning no load is in flight. With 10 articles plus the footer,
     * getCount() is 11, so the last visible position must be 10.
     */
    private AbsListView.OnScrollListener suggestListScroll = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState) {
                case SCROLL_STATE_IDLE:
                    if (view.getLastVisiblePosition() == view.getCount() - 1 && loadMoreView!= null
                            && loadMoreView.isClickable()) {
                        loadMoreView.performClick();
                    }
                    break;
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }
    };

    private View.OnClickListener loadMoreClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // With no items there is no id to page from, so nothing is requested.
            if (mSimpleAdapter.getCount() == 0) {
                return;
            }
            // The last item's id is the cursor: the history request asks for 5 articles relative
            // to it.
            int id = ((FindTabAdapter.ArtitleModel)mSimpleAdapter.getItem(mSimpleAdapter.getCount() - 1)).id;
            //加载新数据
            loadMoreTextView.setText("正在加载...");
            // Disabling the click blocks both taps and the scroll trigger until the response
            // re-enables it.
            loadMoreView.setClickable(false);
            YuwenClient.historyArticle(type, id, 5, new YuwenCallBack() {
                @Override
                public void run() {
                    Object[] objs = getobjs();
                    String response = (String) objs[1];
                    if (objs[0] != BaseYuwenClient.STATE.FAIL && response != null) {
                        JSONObject data = JsonUtils.jsonObj(response);
                        int err_code = data.optInt("err");
                        // On error the footer is hidden and stays unclickable, so paging stops for
                        // this view.
                        if (err_code != 0) {
                            ToastUtils.showToast("数据拉取失败");
                            loadMoreView.setVisibility(View.GONE);
                        } else {
                            JSONArray array = data.optJSONArray("val");
                            ArrayList<FindTabAdapter.ArtitleModel> artitleList = new ArrayList<FindTabAdapter.ArtitleModel>();
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject obj = array.optJSONObject(i);
                                artitleList.add(new FindTabAdapter.ArtitleModel(
                                        obj.optString("type"),
                                        obj.optString("title"),
                                        obj.optString("img"),
                                        obj.optString("url"),
                                        obj.optInt("favoritesCount"),
                                        obj.optInt("id"),
                                        obj.optInt("pos")
                                ));
                            }
                            // An empty page marks the end: the footer is hidden and remains
                            // unclickable. Otherwise the footer is re-armed and the items are
                            // appended with addAll.
                            if (artitleList.size() == 0) {
                                ToastUtils.showToast("没有更多文章啦");
                                loadMoreView.setVisibility(View.GONE);
                            } else {
                                loadMoreTextView.setText("查看更多");
                                loadMoreView.setClickable(true);
                                mSimpleAdapter.addAll(artitleList);
                            }
                        }
                    } else {
                        ToastUtils.showToast("数据拉取失败");
                        loadMoreView.setVisibility(View.GONE);
                    }
                }
            });
        }
    };

    /**
     * Does nothing when the fragment is detached, which leaves loadMoreView null. Otherwise it
     * inflates the footer, hides its arrow and wires the click that loads more articles.
     */
    private void getLoadMoreView() {
        if (getActivity() == null) {
            return;
        }
        loadMoreView = LayoutInflater.from(getActivity()).inflate(R.layout.loading_more_layout, null);
        loadMoreTextView = (TextView) loadMoreView.findViewById(R.id.loading_more_text);
        loadMoreView.findViewById(R.id.loading_more_arrow).setVisibility(View.GONE);
        loadMoreView.setOnClickListener(loadMoreClickListener);
    }

}
