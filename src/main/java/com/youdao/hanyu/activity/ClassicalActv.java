/*
 * Shows one classical text in a web view. onCreate reads the title and keyword extras and requests
 * data for the title through Datar.cacheGet, handing it searchCallback. That callback either shows
 * a retry link in the waiting overlay or adds the keyword and favorite state to the JSON and
 * passes it to the web view. Retry repeats the same request, favorite clicks log and store the
 * change, and a guide mask appears on the first visit only.
 */
package com.youdao.hanyu.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.youdao.hanyu.util.CallBack;
import com.youdao.hanyu.Prop;
import com.youdao.hanyu.R;
import com.youdao.hanyu.data.Datar;
import com.youdao.hanyu.layout.Waiting;
import com.youdao.hanyu.statistics.Stats;
import com.youdao.common.TK12yuwen;
import com.youdao.hanyu.com.youdao.hanyu.utils.JsonUtils;
import com.youdao.hanyu.com.youdao.hanyu.webview.MyWebView;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONObject;

/**
 * 古诗文详情界面
 */
public class ClassicalActv extends ActionBarActv{
    public static final String  PAGE_NAME ="ClassicalChinese";

    @ViewInject(id = R.id.classical_webview) private MyWebView webview;
    @ViewInject(id=R.id.layout) private ViewGroup layout;
    private String title;
    private String keyword;
    private Waiting waiting;
    private Dialog classicalGuideMaskDialog = null;
    private CallBack searchCallback = new CallBack() {
        @Override
        public void run() {
            // The result arrives as a two-element array: the query string at index 0 and the
            // JSONObject, or null on failure, at index 1.
            Object[] objs = getobjs();
            String q = (String) objs[0];
            JSONObject json = (JSONObject) objs[1];
            if(json == null){
                // Clicking the link runs reloadClick, which repeats the request.
                waiting.set(R.drawable.dict_web_disable, "联网加载失败,<a href='retry'>重试</a>", reloadClick);
            }else{
                JsonUtils.jsonPut(json, "keyword", keyword);
                // Uses category 2, the same value favoriteSet receives below, so the shown state
                // and the saved state refer to the same list.
                JsonUtils.jsonPut(json, "favorite", Datar.favorite(q, 2));
                webview.setData("classical", json.toString());
                waiting.remove();
            }
        }
    };

    private Runnable reloadClick = new Runnable() {
        @Override
        public void run() {
            // The request is retried only when toastInvalidNet returns true; otherwise the failure
            // message stays.
            if (TK12yuwen.toastInvalidNet()) {
                waiting.reWait();
                // Requests by title, not keyword, matching the first request in onCreate.
                Datar.cacheGet(title, searchCallback, "classical");
            }
        }
    };

    private MyWebView.OnFavoriteClickListener favoriteClick = new MyWebView.OnFavoriteClickListener() {

        @Override
        public void onFavoriteClick(String words, String msg, boolean isFavorite) {
            //统计按钮点击
            Stats.log("action", isFavorite ? "collection_classicalchinese_click" : "collection_classicalchinese_cancel_click", "q", words);

            Datar.favoriteSet(words, msg, isFavorite, 2, 0);
            Toast.makeText(ClassicalActv.this, isFavorite?"收藏成功":"取消收藏", Toast.LENGTH_SHORT).show();

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.classical);

        // Fills the ViewInject fields; layout and webview stay null until this runs, so it must
        // precede the Waiting and listener setup.
        FinalActivity.initInjectedView(this);
        waiting = new Waiting(this, layout);
        webview.setOnFavoriteClickListener(favoriteClick);

        title = getIntent().getStringExtra("title");
        keyword = getIntent().getStringExtra("keyword");
        Datar.cacheGet(title, searchCallback, "classical");

        if (Prop.isFirstClassical.getBoolean()) {
            classicalGuideMaskDialog = new Dialog(this, R.style.full_screen_mask);

            View classical_guide_mask = getLayoutInflater().inflate(R.layout.classical_guide_mask, null);
            classical_guide_mask.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    classicalGuideMaskDialog.dismiss();
                }
            });
            classicalGuideMaskDialog.setContentView(classical_guide_mask);
            classicalGuideMaskDialog.show();
            Window window = classicalGuideMaskDialog.getWindow();
            // 设置布局的宽高
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);

            // Cleared right after showing so later visits skip the mask.
            Prop.isFirstClassical.setBoolean(false);
        }

        Stats.log("page", PAGE_NAME, "q", title);
    }
}
