/*
 * Shows the encyclopedia entry for the word passed in the intent. The word is URL-encoded and a
 * GET request is built from a base address and a dictId; the JSON reply goes to a multi-dictionary
 * web view. initControls uses only the detail dictId; the relative one adds a wiki-search flag to
 * the query. Failures end in a toast or a printed stack trace, with nothing loaded.
 */
package com.youdao.hanyu.com.youdao.hanyu.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.youdao.hanyu.R;
import com.youdao.hanyu.com.youdao.hanyu.activity.base.BaseActivity;
import com.youdao.hanyu.com.youdao.hanyu.annotation.ViewId;
import com.youdao.hanyu.com.youdao.hanyu.statistics.PageLog;
import com.youdao.hanyu.com.youdao.hanyu.statistics.YuwenServerLog;
import com.youdao.hanyu.com.youdao.hanyu.utils.ToastUtils;
import com.youdao.hanyu.com.youdao.hanyu.webview.DictMultiWebView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class BaikeDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra holding the word to look up; AuthorDetailActivity fills it with the author
     * name.
     */
    public final static String IntentWord = "word";
    private String title;
    @ViewId(R.id.webview)
    DictMultiWebView webView;
    @ViewId(R.id.toolbar_back)
    View toolbarBack;
    @ViewId(R.id.toolbar_title)
    TextView toolbarTitle;

    public static final String URL_BAIKE_DETAIL = "http://dict.example/hanyu/baike";

    //词典名称
    public static final String IntentDictIdBaikeDetail = "baike_detail";
    public static final String IntentDictIdBaikeRelative = "baike_relative";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_baike_detail;
    }

    @Override
    protected void readIntent() {
        title = getIntent().getStringExtra(IntentWord);

    }

    @Override
    protected void initControls(Bundle savedInstanceState) {
        toolbarTitle.setText(String.format("百科：%s", title));
        HashMap<String, String> logmap = new HashMap<String, String>();
        logmap.put("q", title);
        YuwenServerLog.logForPage(PageLog.BaikeDetailPage, logmap);


        String dictId = IntentDictIdBaikeDetail;
        //先拼出url(转义)
        try {
            // The encoded word goes straight into the query string. If UTF-8 encoding were
            // unsupported, the raw word would be sent instead.
            String processedWord = URLEncoder.encode(title, "utf-8");
            query(dictId, processedWord);
        } catch (UnsupportedEncodingException e) {
            query(dictId, title);
            e.printStackTrace();
        }

    }

    @Override
    protected void setListeners() {
        toolbarBack.setOnClickListener(this);
    }

    /**
     * 通过okhttp网络请求，获取对应dictId的服务器数据
     *
     * @param dictId 词典名称
     */
    private void query(String dictId, String text) {
        Log.d("lz_baikedetail", "dictId: " + dictId);

        String url = null;
        // The relative lookup differs from the detail lookup only by the extra wikisearch=true
        // parameter.
        if (IntentDictIdBaikeDetail.equals(dictId)) {
            url = URL_BAIKE_DETAIL + "?q=" + text;
        } else if (IntentDictIdBaikeRelative.equals(dictId)) {
            url = URL_BAIKE_DETAIL + "?q=" + text + "&wikisearch=true";
        }
        OkHttpUtils.get()
                .url(url)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtils.showToast("网络连接失败");

                    }

                    @Override
                    public void onResponse(String response, int id) {
                        showWebView(response);


                    }
                });

    }

    /**
     * 对返回的json数据进行解析，显示到自定义的webview上
     *
     * @param result json数据
     */
    private void showWebView(String result) {
        Log.d("lz_baike_detail_data", result);
        /**
         * webview加载html，并进行设置……
         */
        JSONObject defination;
        try {
            JSONObject jsonObject = new JSONObject(result);
            // The reply must carry a boolean rcode that is true. If rcode is missing or is not a
            // boolean, getBoolean throws and the catch below only prints the trace; a reply that
            // is not JSON ends the same way.
            if (jsonObject != null && jsonObject.getBoolean("rcode")) {

                // Each top-level key whose value is an object is treated as a dictionary id, and
                // its object is sent to the web view. The rcode entry is a boolean, so
                // optJSONObject returns null for it and it is skipped.
                Iterator<String> iterator = jsonObject.keys();
                while (iterator.hasNext()) {
                    String dictId = iterator.next();
                    defination = jsonObject.optJSONObject(dictId);
                    if (defination != null) {
                        webView.setOnLoadingCompletedListener(new DictMultiWebView.OnLoadingCompletedListener() {
                            @Override
                            public void onCompleted() {
                                Log.e("zj test", "DictMultiWebview load succsee");
                            }
                        });
                        // For each entry, the web view is set up and its page loaded before that
                        // entry's data is passed in.
                        webView.initDefaultSetting();
                        webView.loadHTML(1);
                        webView.setData(dictId, defination.toString(), true);
                    }
                }
            } else {
                ToastUtils.showToast("Wrong!!!");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_back:
                finish();
                break;
        }
    }


}
