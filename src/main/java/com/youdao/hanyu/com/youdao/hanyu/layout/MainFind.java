/*
 * Builds the discovery tab lazily. The first init posts initView, which swaps the waiting view for
 * the inflated layout, binds the annotated views and wires three shortcut tiles plus a header
 * link. initView also starts two loads. One is a cached knowledge payload, kept in a field for
 * later tile clicks. The other is a network request for the latest articles; its callback builds
 * the list adapter and then merges cached footer items into it by position. Tile clicks are routed
 * by the string tag set on each view, and list clicks open the row's URL in a web page.
 */
package com.youdao.hanyu.com.youdao.hanyu.layout;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.youdao.hanyu.LocalStorage;
import com.youdao.hanyu.R;
import com.youdao.hanyu.YuwenApplication;
import com.youdao.hanyu.com.youdao.hanyu.activity.ArticleDetailActivity;
import com.youdao.hanyu.com.youdao.hanyu.activity.DatalineDetailActivity;
import com.youdao.hanyu.com.youdao.hanyu.activity.DatalineKnowledgeActivity;
import com.youdao.hanyu.com.youdao.hanyu.activity.DatalineTextbookDetailActivity;
import com.youdao.hanyu.com.youdao.hanyu.activity.MainActivity;
import com.youdao.hanyu.activity.WebActv;
import com.youdao.hanyu.com.youdao.hanyu.adapter.FindTabAdapter;
import com.youdao.hanyu.com.youdao.hanyu.annotation.Injector;
import com.youdao.hanyu.com.youdao.hanyu.annotation.ViewId;
import com.youdao.hanyu.com.youdao.hanyu.callback.YuwenCallBack;
import com.youdao.hanyu.com.youdao.hanyu.db.DBClient;
import com.youdao.hanyu.com.youdao.hanyu.network.BaseYuwenClient;
import com.youdao.hanyu.com.youdao.hanyu.network.YuwenClient;
import com.youdao.hanyu.com.youdao.hanyu.statistics.ActionLog;
import com.youdao.hanyu.com.youdao.hanyu.statistics.PageLog;
import com.youdao.hanyu.com.youdao.hanyu.statistics.YuwenServerLog;
import com.youdao.hanyu.com.youdao.hanyu.utils.JsonUtils;
import com.youdao.hanyu.com.youdao.hanyu.utils.ToastUtils;
import com.youdao.hanyu.com.youdao.hanyu.view.ExpandListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainFind extends FrameLayout implements MainActivity.MainTabCnt {
    /**
     * Number of articles requested from latestArticles when the tab is built.
     */
    private static final int articleNum = 3;
    /**
     * These three strings are both the tags set on the tile views and the case labels in
     * nativeDataClick. reciteTestType is also matched against each cached entry's "type" field.
     */
    private static final String reciteTestType = "recite";
    private static final String commonKnowledgeType = "commonKnowledge";
    private static final String schoolClassicalType = "schoolClassical";
    @ViewId(R.id.find_recite)
    View reciteLayout;
    @ViewId(R.id.find_common_knowledge)
    View commonKnowledgeLayout;
    @ViewId(R.id.find_textbook)
    View textbookLayout;
    @ViewId(R.id.find_listview)
    ExpandListView listView;
    private Context mContext;
    private View rootView;
    private Waiting waiting;
    private boolean isInitialized;
    private FindTabAdapter findTabAdapter;
    /**
     * Stays null until findCommonTestKnowledge receives a result with a "param" key; until then
     * the knowledge tile shows a toast instead of opening.
     */
    private String commonTestKnowledgeData = null;
    /**
     * Invoked after the recite cache lookup. It walks the cached "param" array and opens the
     * detail screen for the first recite entry that covers the stored grade, passing that entry's
     * JSON.
     */
    private YuwenCallBack datalineCallback = new YuwenCallBack() {
        @Override
        public void run() {
            try {
                JSONArray AllDatalineArr = ((JSONObject) getobjs()[1]).optJSONArray("param");
                for (int i = 0; i < AllDatalineArr.length(); i++) {
                    JSONObject obj = AllDatalineArr.getJSONObject(i);
                    String type = obj.optString("type");
                    if (type != null && reciteTestType.equals(type)) {
                        String grades = obj.optString("grade");
                        // Plain substring test: stored grades "7,8,9" with current grade "8"
                        // match. The break means at most one activity opens.
                        if (grades.contains(LocalStorage.grade.getStr())) {
                            Intent intent = new Intent(mContext, DatalineDetailActivity.class);
                            intent.putExtra("json_data", obj.toString());
                            mContext.startActivity(intent);
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    private YuwenCallBack findCommonTestKnowledge = new YuwenCallBack() {
        @Override
        public void run() {
            Object[] objs = getobjs();
            String s = (String) objs[0];
            // The payload is read from the second callback slot; the "param" value is kept as a
            // raw string and later passed verbatim as the intent extra.
            final JSONObject json = (JSONObject) objs[1];
            if (json != null && json.has("param")) {
                commonTestKnowledgeData = json.optString("param");
            }
        }
    };
    private View.OnClickListener nativeDataClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is the one assigned in initView; it is also sent as "q" in the click log.
            String tag = (String) v.getTag();
            HashMap<String, String> logmap = new HashMap<String, String>();
            logmap.put("q", tag);
            YuwenServerLog.logForAction(ActionLog.find_tab_footnativeitem_click, logmap);
            switch (tag) {
                case reciteTestType:
                    // The recite screen is not opened here; datalineCallback opens it once the
                    // cache lookup delivers.
                    DBClient.cacheLocalGet("recite_data", datalineCallback, "param");
                    break;
                case commonKnowledgeType:
                    if (commonTestKnowledgeData != null && commonTestKnowledgeData.length() != 0) {
                        Intent intent = new Intent(getContext(), DatalineKnowledgeActivity.class);
                        intent.putExtra("json_data", commonTestKnowledgeData);
                        getContext().startActivity(intent);
                        // This break sits inside the if, so the toast below is reached only when
                        // no knowledge data has arrived.
                        break;
                    }
                    ToastUtils.showToast("易考知识点未拉取到数据");
                    break;
                case schoolClassicalType:
                    // The textbook screen is opened with no extras.
                    Intent intent = new Intent(mContext, DatalineTextbookDetailActivity.class);
                    mContext.startActivity(intent);
                    break;
            }
        }
    };
    private View.OnClickListener headerMoreClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(mContext, ArticleDetailActivity.class);
            mContext.startActivity(intent);
        }
    };
    private AdapterView.OnItemClickListener artitleClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Rows are read from the adapter by position, so footer items inserted by the cache
            // merge are clicked the same way as fetched articles.
            String contentUrl = ((FindTabAdapter.ArtitleModel) findTabAdapter.getItem(position)).contentUrl;
            String title = ((FindTabAdapter.ArtitleModel) findTabAdapter.getItem(position)).title;
            String id1 = "" + ((FindTabAdapter.ArtitleModel) findTabAdapter.getItem(position)).id;
            HashMap<String, String> logmap = new HashMap<String, String>();
            logmap.put("item", id1);
            logmap.put("type", ((FindTabAdapter.ArtitleModel) findTabAdapter.getItem(position)).articleType);
            YuwenServerLog.logForAction(ActionLog.article_item_click, logmap);
            Intent intent = new Intent(getContext(), WebActv.class);
            intent.putExtra("title", title);
            intent.putExtra("url", contentUrl);
            // Only rows whose type is "article" get the id extra; all other rows open with just
            // the title and URL.
            if ("article".equals(((FindTabAdapter.ArtitleModel) findTabAdapter.getItem(position)).articleType)) {
                intent.putExtra("id", id1);
            }
            getContext().startActivity(intent);
        }
    };
    private Runnable initView = new Runnable() {
        @Override
        public void run() {
            YuwenServerLog.logForPage(PageLog.FindTabPage, null);
            waiting.remove();
            // Inflating with this frame as root attaches the layout as its children and returns
            // this frame, so rootView is the frame itself.
            rootView = LayoutInflater.from(getContext()).inflate(R.layout.main_find, MainFind.this);
            // Injection must come before the setTag and listener calls, because the @ViewId fields
            // are null until Injector fills them.
            Injector.inject(MainFind.this, rootView);
            commonKnowledgeLayout.setTag(commonKnowledgeType);
            commonKnowledgeLayout.setOnClickListener(nativeDataClick);
            textbookLayout.setTag(schoolClassicalType);
            textbookLayout.setOnClickListener(nativeDataClick);
            reciteLayout.setTag(reciteTestType);
            reciteLayout.setOnClickListener(nativeDataClick);
            TextView headTitle = (TextView) rootView.findViewById(R.id.find_tab_header_title);
            View headerMore = rootView.findViewById(R.id.find_tab_header_more);
            headerMore.setOnClickListener(headerMoreClick);
            headTitle.setText("文章");
            // Fills commonTestKnowledgeData for the knowledge tile.
            DBClient.cacheGet("find_tab_common_knowledge", findCommonTestKnowledge, "param");
            // The article callback uses listView, so this request is made only after injection.
            YuwenClient.latestArticles(null, articleNum, latestArticleCallback);
            onResume();

            startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.fade_in));
        }
    };
    /**
     * objs[0] carries the request state and objs[1] the response body as a string. Failure, a null
     * body, or a nonzero "err" all end in the same toast.
     */
    private YuwenCallBack latestArticleCallback = new YuwenCallBack() {
        @Override
        public void run() {
            Object[] objs = getobjs();
            String response = (String) objs[1];
            if (objs[0] == BaseYuwenClient.STATE.FAIL || response == null) {
                ToastUtils.showToast("文章拉取失败");
                return;
            } else {
                JSONObject data = JsonUtils.jsonObj(response);
                final int err_code = data.optInt("err");
                // optInt returns 0 when "err" is missing, so a body without that key is handled as
                // success.
                if (err_code == 0) {
                    JSONArray array = data.optJSONArray("val");
                    ArrayList<FindTabAdapter.ArtitleModel> artitleList = new ArrayList<>();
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
                    // A new adapter replaces the list contents on every successful response.
                    findTabAdapter = new FindTabAdapter(getContext(), artitleList);
                    listView.setAdapter(findTabAdapter);
                    listView.setDividerHeight(0);
                    listView.setOnItemClickListener(artitleClick);
                    // The footer merge is nested here so findTabAdapter already exists when items
                    // are inserted.
                    DBClient.cacheGet("find_tab_data", new YuwenCallBack() {
                        @Override
                        public void run() {
                            JSONObject json = (JSONObject) getobjs()[1];
                            JSONArray jsonArray = json.optJSONObject("param").optJSONArray("footerData");
                            if (jsonArray != null) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject obj = jsonArray.optJSONObject(i);
                                    if (obj != null) {
                                        FindTabAdapter.ArtitleModel artitleModel = new FindTabAdapter.ArtitleModel(obj.optString("title"), obj.optString("imgUrl"), obj.optString("contentUrl"), obj.optBoolean("isAd") ? "Ads" : "wapPage");
                                        int insertPos = obj.optInt("pos");
                                        // pos must lie between 0 and the adapter's current data
                                        // size. With three articles, pos 3 appends, and pos -1 or
                                        // a large value skips the item. A missing pos reads as 0
                                        // and puts the item first.
                                        if (insertPos >= 0 && insertPos <= findTabAdapter.getDataSize()) {
                                            findTabAdapter.add(insertPos, artitleModel);
                                        }
                                    }
                                }
                                // The adapter is notified once after the whole loop rather than
                                // per insert.
                                findTabAdapter.notifyDataSetChanged();
                            }
                        }
                    }, "param");
                } else {
                    ToastUtils.showToast("文章拉取失败");
                    return;
                }
            }
        }
    };

    /**
     * Each constructor places a Waiting view on this frame; initView removes it before inflating.
     */
    public MainFind(Context context) {
        super(context);
        mContext = context;
        waiting = new Waiting(context, this);
    }

    public MainFind(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        waiting = new Waiting(context, this);
    }

    public MainFind(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        waiting = new Waiting(context, this);
    }

    /**
     * The page is logged on every call, but initView is posted only once per instance. Posting
     * defers the inflation to a later turn of the application handler.
     */
    @Override
    public void init() {
        YuwenServerLog.logForPage(PageLog.FindTabPage, null);
        if (!isInitialized) {
            isInitialized = true;
            YuwenApplication.handler.post(initView);
        }
    }

    /**
     * Intentionally empty here; initView still calls it at the end of setup.
     */
    @Override
    public void onResume() {
    }
}
