/*
 * Lists the saved cache entries from the database and lets the user open or remove them.
 * initControls asks DBClient.cacheAll for the entries, and loadAllCacheCallback either shows the
 * empty view or binds a CacheItemAdapter. Each row carries its ClassicalCache in its view holder.
 * The tap handler reads that entry to choose and start a detail screen, and the long-press handler
 * passes it to a shared delete dialog. Confirming in the dialog writes the entry back through
 * DBClient.cacheSet, reloads the list through the same callback, and logs the action.
 */
package com.youdao.hanyu.com.youdao.hanyu.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.youdao.hanyu.R;
import com.youdao.hanyu.com.youdao.hanyu.activity.base.BaseActivity;
import com.youdao.hanyu.com.youdao.hanyu.adapter.SimpleBaseAdapter;
import com.youdao.hanyu.com.youdao.hanyu.annotation.ViewId;
import com.youdao.hanyu.com.youdao.hanyu.callback.YuwenCallBack;
import com.youdao.hanyu.com.youdao.hanyu.db.DBClient;
import com.youdao.hanyu.com.youdao.hanyu.db.model.ClassicalCache;
import com.youdao.hanyu.com.youdao.hanyu.statistics.ActionLog;
import com.youdao.hanyu.com.youdao.hanyu.statistics.PageLog;
import com.youdao.hanyu.com.youdao.hanyu.statistics.YuwenServerLog;

import java.util.HashMap;
import java.util.List;

public class ClassicalCacheDetailActivity extends BaseActivity implements View.OnClickListener {
    @ViewId(R.id.settings_favorite_none) private View noneFavorite;
    @ViewId(R.id.list) private ListView list;
    @ViewId(R.id.toolbar_back) View toolbarBack;
    @ViewId(R.id.toolbar_title) TextView toolbarTitle;
    private Dialog delDialog;
    private View delBtn;

    /**
     * Receives the loaded entries as the first element of getobjs(). An empty list swaps the list
     * for the placeholder view. Otherwise a new adapter is built on every load, including the
     * reload after a delete.
     */
    private YuwenCallBack loadAllCacheCallback = new YuwenCallBack() {
        @SuppressWarnings("unchecked")
        @Override
        public void run() {
            List<ClassicalCache> caches = (List<ClassicalCache>) getobjs()[0];
            if(caches.size() == 0){
                noneFavorite.setVisibility(View.VISIBLE);
                list.setVisibility(View.GONE);
            }else {
                CacheItemAdapter adapter = new CacheItemAdapter(mContext, caches);
                list.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Picks the target screen from the entry's type. Type 0 opens DetailActivity with the word,
     * type 1 does the same with ancientModel set to true, and type 2 opens ClassicalActivity with
     * the key as title and the classical type as dataType.
     */
    private View.OnClickListener itemClick = new View.OnClickListener() {
        @Override
        public void onClick(View v){
            SimpleBaseAdapter.ViewHolder holder = (SimpleBaseAdapter.ViewHolder)v.getTag();
            Object[] objs = holder.getHolderObjs();
            final ClassicalCache favorite = (ClassicalCache)objs[0];
            Intent intent = null;
            switch (favorite.getType()) {
                case 0: {
                    intent = new Intent(mContext, DetailActivity.class);
                    intent.putExtra("word", favorite.getWords());
                    break;
                }
                case 1: {
                    intent = new Intent(mContext, DetailActivity.class);
                    intent.putExtra("word", favorite.getWords());
                    intent.putExtra("ancientModel", true);
                    break;
                }
                case 2: {
                    intent = new Intent(mContext, ClassicalActivity.class);
                    final String searchKey = favorite.getKey();
                    final String classicalType = favorite.getClassicaltype();
                    // Type 2 needs both a key and a classical type. If either is null or empty, a
                    // toast is shown and the method returns before starting anything or logging.
                    if(searchKey == null || searchKey.length() == 0 || classicalType == null || classicalType.length() == 0){
                        Toast.makeText(mContext, "古文跳转错误", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    intent.putExtra("title", favorite.getKey());
                    intent.putExtra("dataType", favorite.getClassicaltype());
                    break;
                }
            }
            startActivity(intent);
            // The click is logged with the entry's words under q, after the new screen has been
            // started.
            final HashMap<String, String> logmap = new HashMap<String, String>();
            logmap.put("q", favorite.getWords());
            YuwenServerLog.logForAction(ActionLog.cache_content_click, logmap);
        }
    };
    private View.OnLongClickListener itemLongClick = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            SimpleBaseAdapter.ViewHolder holder = (SimpleBaseAdapter.ViewHolder)v.getTag();
            Object[] objs = holder.getHolderObjs();
            final ClassicalCache favorite = (ClassicalCache)objs[0];
            // The dialog and its button view are created on the first long press only, and later
            // presses reuse them.
            if(delDialog == null){
                delDialog = new Dialog(mContext, R.style.full_screen_mask);
                delBtn = getLayoutInflater().inflate(R.layout.settings_favorite_del, null);
                delBtn.setOnClickListener(delClick);
                delDialog.setContentView(delBtn);
                delDialog.show();

                // Stretches the dialog window to the full width of its parent. This runs once,
                // right after the first show().
                Window window = delDialog.getWindow();
                WindowManager.LayoutParams layoutParams = window.getAttributes();
                layoutParams.width = android.view.WindowManager.LayoutParams.FILL_PARENT;
                window.setAttributes(layoutParams);
            }
            // The dialog is reused, so the item to delete is updated on every long click
            delBtn.setTag(favorite);
            delDialog.show();
            // Returning true consumes the long click so the normal click does not fire.
            return true;
        }
    };
    private View.OnClickListener delClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The entry comes from the tag that itemLongClick sets. A null tag does nothing and
            // leaves the dialog open.
            ClassicalCache curChoose = (ClassicalCache)v.getTag();
            if(curChoose != null){
                // Passes the entry's own fields back with false as the fifth argument, then
                // reloads every entry so that the list and the empty view reflect the change.
                DBClient.cacheSet(curChoose.getWords(), curChoose.getMsg(), curChoose.getKey(), curChoose.getClassicaltype(), false, curChoose.getType(), curChoose.getTab());
                DBClient.cacheAll(loadAllCacheCallback);
                delDialog.dismiss();
                final HashMap<String, String> logmap = new HashMap<String, String>();
                logmap.put("q", curChoose.getWords());
                YuwenServerLog.logForAction(ActionLog.cache_content_delete_click, logmap);
            }
        }
    };

    /**
     * Binds each ClassicalCache to a classical_cache_item row, which shows a title and the stored
     * message.
     */
    public class CacheItemAdapter extends SimpleBaseAdapter<ClassicalCache> {

        public CacheItemAdapter(Context context, List<ClassicalCache> data) {
            super(context, data);
        }

        @Override
        public int getItemResource(int position) {
            return R.layout.classical_cache_item;
        }

        @Override
        public View getItemView(int position, View convertView, ViewHolder holder, boolean isInitializeConvertView) {
            TextView txt = (TextView) holder.getView(R.id.settings_favorite_item_txt_title);
            TextView msg = (TextView) holder.getView(R.id.settings_favorite_item_txt_msg);

            final ClassicalCache cache = data.get(position);
            // Type 2 titles are wrapped in book-title marks, so the words X become 《X》. Other
            // types show the words unchanged.
            final String search = (2 == cache.getType() ? "《" : "") + cache.getWords() + (2 == cache.getType() ? "》" : "");
            convertView.setOnClickListener(itemClick);
            convertView.setOnLongClickListener(itemLongClick);

            txt.setText(search);
            msg.setText(cache.getMsg());

            // The entry is stored in the holder because both row listeners read it back as objs[0]
            // from the holder kept in the row's tag.
            Object[] objs = {cache};
            holder.setHolderObjs(objs);
            return convertView;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_classcial_cache_detail;
    }

    @Override
    protected void readIntent(){

    }

    @Override
    protected void initControls(Bundle savedInstanceState) {
        toolbarTitle.setText("我的缓存");

        YuwenServerLog.logForPage(PageLog.CachePage, null);
        // Starts the first load, and loadAllCacheCallback fills or hides the list when the entries
        // arrive.
        DBClient.cacheAll(loadAllCacheCallback);
    }

    @Override
    protected void setListeners() {
        toolbarBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the toolbar back button is registered with this listener, and it closes the screen.
        switch (v.getId()){
            case R.id.toolbar_back :{
                finish();
                break;
            }

            default:
                break;
        }
    }
}
