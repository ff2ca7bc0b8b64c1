/*
 * Shows a list of entries (words, classical texts or readings, depending on the content type)
 * loaded through DBClient.cacheGet for the key passed in the intent, plus a right-hand drawer
 * index whose entries scroll the main list to the same row. loadOnlineWordsCallback parses the
 * response's "param" object into DatalineWordsModel items and hands that one list to both
 * WordsAdapter and IndexAdapter, so a position means the same entry in both. Tapping a row opens a
 * screen chosen by contentType. The toolbar toggles a favorite stored under the key with type 3. A
 * failed load shows a retry link that runs the same load again.
 */
package com.youdao.hanyu.com.youdao.hanyu.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.graphics.drawable.DrawerArrowDrawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.youdao.hanyu.R;
import com.youdao.hanyu.YuwenApplication;
import com.youdao.hanyu.com.youdao.hanyu.activity.base.BaseActivity;
import com.youdao.hanyu.com.youdao.hanyu.adapter.SimpleBaseAdapter;
import com.youdao.hanyu.com.youdao.hanyu.annotation.ViewId;
import com.youdao.hanyu.com.youdao.hanyu.callback.YuwenCallBack;
import com.youdao.hanyu.com.youdao.hanyu.db.DBClient;
import com.youdao.hanyu.com.youdao.hanyu.layout.Waiting;
import com.youdao.hanyu.com.youdao.hanyu.statistics.ActionLog;
import com.youdao.hanyu.com.youdao.hanyu.statistics.YuwenServerLog;
import com.youdao.hanyu.com.youdao.hanyu.utils.SpannableBuilder;
import com.youdao.hanyu.com.youdao.hanyu.utils.SystemUtils;
import com.youdao.hanyu.com.youdao.hanyu.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 词库列表
 *
 */
public class DatalineWordsActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Intent extra names: the cache key to load, the initial toolbar title and the content type
     * that decides where a row tap leads.
     */
    public static final String IntentKey = "key";
    public static final String IntentTitle = "title";
    public static final String IntentContentType = "content";

    @ViewId(R.id.drawer_layout)
    private DrawerLayout drawerLayout;
    @ViewId(R.id.menu_layout_right)
    private RelativeLayout rightLayout;
    @ViewId(R.id.right_menu_listView)
    private ListView rightListView;
    @ViewId(R.id.toolbar_back)
    private View btnBack;
    @ViewId(R.id.toolbar_favorite)
    private View btnFavorite;
    @ViewId(R.id.toolbar_favorite_ic)
    private View btnFavoriteIc;
    @ViewId(R.id.toolbar_title)
    private TextView title;
    @ViewId(R.id.classical_dataline_words_list)
    private ListView list;
    @ViewId(R.id.layout)
    private ViewGroup layout;
    @ViewId(R.id.toolbar_drawer)
    private View btnDrawer;
    @ViewId(R.id.drawer_img)
    private ImageView btnDrawerImg;

    private DrawerArrowDrawable drawerArrowDrawable;
    private String key;
    private String contentType;
    private Waiting waiting;
    /**
     * Raw "list" array from the most recent successful load; each element becomes one
     * DatalineWordsModel.
     */
    private JSONArray wordses;
    /**
     * Read from the loaded param and default to false and 0 when absent.
     */
    private boolean ancientModel;
    private int tabId;
    private WordsAdapter adapter;
    private IndexAdapter indexAdapter;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_dataline_words;
    }

    @Override
    protected void readIntent() {
        Intent intent = getIntent();
        key = intent.getStringExtra(IntentKey);
        contentType = intent.getStringExtra(IntentContentType);
        // A missing or empty content type falls back to "words", so rows open DetailActivity.
        if (contentType == null || contentType.length() == 0){
            contentType = "words";
        }

        // Line breaks in the passed title are removed; a successful load later replaces this text
        // with the param's own title.
        title.setText(intent.getStringExtra(IntentTitle).replaceAll("\n", ""));
    }

    @Override
    protected void initControls(Bundle savedInstanceState) {
        waiting = new Waiting(DatalineWordsActivity.this,layout);

        // White drawer-arrow icon for the toolbar button; onDrawerSlide drives its progress as the
        // right drawer moves.
        drawerArrowDrawable = new DrawerArrowDrawable(this);
        drawerArrowDrawable.setColor(getResources().getColor(R.color.white));
        drawerArrowDrawable.setArrowShaftLength(0);
        // arrow points to the right
        drawerArrowDrawable.setDirection(1);
        btnDrawerImg.setImageDrawable(drawerArrowDrawable);

        // Starts loading the page for key; results reach loadOnlineWordsCallback, which reads them
        // from getobjs().
        DBClient.cacheGet(key, loadOnlineWordsCallback, "param");
        // Favorite type 3 is used both here and in onClick; background level 1 marks the item as
        // favorited, level 0 as not.
        boolean isFavorite = DBClient.favorite(key, 3);
        btnFavoriteIc.getBackground().setLevel(isFavorite? 1:0);
    }

    @Override
    protected void setListeners() {
        btnBack.setOnClickListener(this);
        btnFavorite.setOnClickListener(this);
        btnDrawer.setOnClickListener(this);

        // Slide offset (0 closed to 1 open) animates the icon; open and close are each reported to
        // the server log as a right_drawer_click with type "wordsItemIndex".
        drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                drawerArrowDrawable.setProgress(slideOffset);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                HashMap<String, String> logmap = new HashMap<>();
                logmap.put("type","wordsItemIndex");
                logmap.put("q","open");
                YuwenServerLog.logForAction(ActionLog.right_drawer_click, logmap);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                HashMap<String, String> logmap = new HashMap<>();
                logmap.put("type","wordsItemIndex");
                logmap.put("q","close");
                YuwenServerLog.logForAction(ActionLog.right_drawer_click, logmap);
            }

            @Override
            public void onDrawerStateChanged(int newState){}
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.toolbar_back:
                finish();
                break;
            case R.id.toolbar_favorite:
                // The new state is the inverse of what is stored now, so each tap flips it; the
                // record keeps the current toolbar title, the key and the content type.
                boolean isFavorite = !DBClient.favorite(key, 3);
                DBClient.favoriteSet(title.getText().toString(), "", key, contentType, isFavorite, 3, 0);
                btnFavoriteIc.getBackground().setLevel(isFavorite?1:0);
                ToastUtils.showToast(isFavorite ? "收藏成功" : "取消收藏");
                if (YuwenApplication.userInfo != null && SystemUtils.isNetAvaiable()){//如果用户已经登录，并且网络可用，触发收藏记录上传至服务器
                    DBClient.pushUnsyncTableDataToServer(new YuwenCallBack() {
                        @Override
                        public void run() {
                            getobjs();
                        }
                    });
                }
                break;
            case R.id.toolbar_drawer:
                // The toolbar button toggles the right drawer based on whether it is open.
                if (drawerLayout.isDrawerOpen(rightLayout)){
                    drawerLayout.closeDrawer(rightLayout);
                }else {
                    drawerLayout.openDrawer(rightLayout);
                }
                break;
        }
    }

    /**
     * getobjs() yields a request id at index 0 and the response JSONObject at index 1. A response
     * with "param" fills the title, flags and both lists; a null response or one without "param"
     * shows the failure view instead.
     */
    private YuwenCallBack loadOnlineWordsCallback = new YuwenCallBack() {
        @Override
        public void run() {
            Object[] objs = getobjs();
            String requestid = (String) objs[0];
            JSONObject jsonObject = (JSONObject) objs[1];
            if (jsonObject != null && jsonObject.has("param")){
                JSONObject paramObject = jsonObject.optJSONObject("param");
                title.setText(paramObject.optString("title"));
                ancientModel = paramObject.optBoolean("ancientModel", false);
                tabId = paramObject.optInt("tabId", 0);
                wordses = paramObject.optJSONArray("list");
                // When "param" has no "list" array, no adapter is set and the waiting view is left
                // in place.
                if (wordses != null){
                    List<DatalineWordsModel> datalist = new ArrayList<>();
                    // The try wraps the whole loop, so a JSONException on one element stops
                    // parsing there and keeps only the items read before it.
                    try {
                        for (int i = 0; i<wordses.length(); i++){
                            DatalineWordsModel model = new DatalineWordsModel(wordses.getJSONObject(i), contentType);
                            datalist.add(model);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Both adapters receive the same datalist, so index row i in the drawer
                    // matches row i in the main list, which indexClick relies on.
                    adapter = new WordsAdapter(DatalineWordsActivity.this.mContext, datalist);
                    list.setAdapter(adapter);
                    adapter.notifyDataSetChanged();

                    indexAdapter = new IndexAdapter(DatalineWordsActivity.this.mContext,datalist);
                    rightListView.setAdapter(indexAdapter);
                    indexAdapter.notifyDataSetChanged();

                    // The waiting overlay is removed only after both lists have adapters.
                    waiting.remove();
                }
            }else{
                SpannableBuilder spannableBuilder = new SpannableBuilder();
                // Only "重试" is clickable and triggers reloadClick.
                spannableBuilder.append("加载失败,").append("重试", reloadClick);
                waiting.set(R.drawable.dict_web_disable,spannableBuilder.build(), true);
            }
        }
    };

    /**
     * Restores the waiting state and repeats the same cacheGet call with the same key and
     * callback.
     */
    private SpannableBuilder.MyClickableSpan reloadClick = new SpannableBuilder.MyClickableSpan() {
        @Override
        public void onClick(View widget) {
            waiting.reWait();
            DBClient.cacheGet(key,loadOnlineWordsCallback,"param");
        }
    };

    /**
     * Main list rows: each shows the entry's words and paraphrase and carries the entry's tag for
     * itemClick.
     */
    private class WordsAdapter extends SimpleBaseAdapter<DatalineWordsModel>{

        public WordsAdapter(Context context, List<DatalineWordsModel> data) {
            super(context, data);
        }

        @Override
        public int getItemResource(int position) {
            return R.layout.dataline_words_item;
        }

        @Override
        public View getItemView(int position, View convertView, ViewHolder holder, boolean isInitializeConvertView) {
            TextView paraphrase = (TextView) convertView.findViewById(R.id.classical_dataline_words_paraphrase);
            TextView words = (TextView) convertView.findViewById(R.id.classical_dataline_words_words);
            paraphrase.setText(data.get(position).paraphrase);
            words.setText(data.get(position).words);

            // itemClick reads index 0 of these objects from the holder it gets back through the
            // clicked view's tag.
            holder.setHolderObjs(new Object[]{data.get(position).tag});
            convertView.setOnClickListener(itemClick);
            return convertView;
        }
    }

    /**
     * Routes a row tap by contentType: "classical" opens ClassicalActivity with the tag as title
     * and dataType "classical3_0", "words" opens DetailActivity for the tag, "read" only shows a
     * toast, and any other type does nothing.
     */
    private View.OnClickListener itemClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SimpleBaseAdapter.ViewHolder viewHolder = (SimpleBaseAdapter.ViewHolder) v.getTag();
            String searchKey = (String) viewHolder.getHolderObjs()[0];
            switch (contentType){
                case "classical":
                    Intent intent = new Intent(mContext,ClassicalActivity.class);
                    intent.putExtra("title", searchKey);
                    intent.putExtra("dataType", "classical3_0");
                    startActivity(intent);
                    break;
                case "words":
                    Intent intent1 = new Intent(mContext,DetailActivity.class);
                    // Passes false here, not the ancientModel value read from the loaded param.
                    intent1.putExtra("ancientModel",false);
                    intent1.putExtra("word", searchKey);
                    startActivity(intent1);
                    break;
                case "read":
                    Toast.makeText(mContext, "该内容没有跳转", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /**
     * Index tap: reads the stored position, scrolls the main list to that same position and closes
     * the drawer if it is open.
     */
    private View.OnClickListener indexClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SimpleBaseAdapter.ViewHolder viewHolder = (SimpleBaseAdapter.ViewHolder) v.getTag();
            int position = (Integer) viewHolder.getHolderObjs()[0];
            Log.e("zj test","position:"+position);
            list.setSelection(position);
            if (drawerLayout.isDrawerOpen(rightLayout)){
                drawerLayout.closeDrawer(rightLayout);
            }
        }
    };

    /**
     * Drawer index rows show only the words text and store their own position.
     */
    private class IndexAdapter extends SimpleBaseAdapter<DatalineWordsModel>{

        public IndexAdapter(Context context, List<DatalineWordsModel> data) {
            super(context, data);
        }

        @Override
        public int getItemResource(int position) {
            return R.layout.dataline_words_index_item;
        }

        @Override
        public View getItemView(int position, View convertView, ViewHolder holder, boolean isInitializeConvertView) {
            TextView words = (TextView) convertView.findViewById(R.id.classical_dataline_words_words);
            words.setText(data.get(position).words);

            // The position is boxed as an Integer, matching the cast in indexClick.
            holder.setHolderObjs(new Object[]{position});
            convertView.setOnClickListener(indexClick);
            return convertView;
        }
    }

    /**
     * One list entry. For content type "classical" the tag is the item's classicalKey, otherwise
     * it is the words text itself: {"words":"A","classicalKey":"k"} gives tag "k" with "classical"
     * and tag "A" with "words". A null jsonObject leaves all three fields null.
     */
    public static class DatalineWordsModel{
        public String words;
        public String paraphrase;
        public String tag;

        public DatalineWordsModel(JSONObject jsonObject, String contentType){
                if (jsonObject != null){
                    words = jsonObject.optString("words");
                    paraphrase = jsonObject.optString("paraphrase");
                    if ("classical".equals(contentType)){
                        tag = jsonObject.optString("classicalKey");
                    }else {
                        tag = words;
                    }
                }
        }
    }

}
