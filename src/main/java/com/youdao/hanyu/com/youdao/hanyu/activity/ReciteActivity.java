/*
 * Loads a classical text, by the key and data type from the intent, through DBClient.cacheGet. Its
 * callback parses the text into paragraphs for ReciteParagraphAdapter and enables the two action
 * buttons. setMode switches between two modes: showing paragraphs, with the choose and sentence
 * buttons, and choosing paragraphs, with check-all and recite. Back leaves choose mode before
 * leaving the screen. Recite starts ReciteFullTextActivity with the ticked text. The sentence
 * button fetches drill sentences from the server, and their callback starts
 * ReciteSentenceActivity.
 */
package com.youdao.hanyu.com.youdao.hanyu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.youdao.hanyu.R;
import com.youdao.hanyu.com.youdao.hanyu.activity.base.BaseActivity;
import com.youdao.hanyu.com.youdao.hanyu.adapter.ReciteParagraphAdapter;
import com.youdao.hanyu.com.youdao.hanyu.annotation.ViewId;
import com.youdao.hanyu.com.youdao.hanyu.callback.YuwenCallBack;
import com.youdao.hanyu.com.youdao.hanyu.db.DBClient;
import com.youdao.hanyu.com.youdao.hanyu.layout.Waiting;
import com.youdao.hanyu.com.youdao.hanyu.network.YuwenServerUrl;
import com.youdao.hanyu.com.youdao.hanyu.statistics.ActionLog;
import com.youdao.hanyu.com.youdao.hanyu.statistics.PageLog;
import com.youdao.hanyu.com.youdao.hanyu.statistics.YuwenServerLog;
import com.youdao.hanyu.com.youdao.hanyu.utils.JsonUtils;
import com.youdao.hanyu.com.youdao.hanyu.utils.ToastUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Recite entry of a classical text: shows its paragraphs, lets the user tick some and starts the
 * full-text recitation, or starts the sentence drill.
 */
public class ReciteActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Extra with the text's key, also used as the initial title, the log parameter q and the
     * sentence query.
     */
    public static final String IntentKey = "key";
    /**
     * Extra naming the sub-object of the cached JSON that holds the text.
     */
    public static final String IntentDataType = "datatype";

    /**
     * Mode values handed to the adapter; setMode and onBackPressed compare against
     * CHOOSE_PARAGRAPH_MODE.
     */
    public static final int SHOW_PARAGRAPH_MODE = 0;
    public static final int CHOOSE_PARAGRAPH_MODE = 1;

    @ViewId(R.id.toolbar_back)
    View toolbarBack;
    @ViewId(R.id.toolbar_title)
    TextView toolbarTitle;
    @ViewId(R.id.recite_check_all)
    TextView checkAllView;
    @ViewId(R.id.recite_title)
    TextView titleView;
    @ViewId(R.id.recite_author)
    TextView authorView;
    @ViewId(R.id.recite_content)
    ViewGroup contentLayout;
    @ViewId(R.id.recite_paragraph_list)
    ListView paragraphList;
    @ViewId(R.id.recite_choose_paragraph)
    View chooseParagraphBtn;
    @ViewId(R.id.recite_btn_sentence)
    View sentenceBtn;
    @ViewId(R.id.recite_btn)
    View reciteBtn;

    private String key;
    private String dataType;
    private String title;
    /**
     * Flipped on each check-all click, to alternate between ticking all and clearing all.
     */
    private boolean isCheckAll = false;
    private ReciteParagraphAdapter adapter;
    private Waiting waiting;
    private KProgressHUD kProgressHUD;

    /**
     * One list row, holding the display text and the type from the data; checked is left false
     * when built here.
     */
    public static class Paragraph {
        public String txt;
        public String type;
        public boolean checked;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_recite;
    }

    @Override
    protected void readIntent() {
        key = getIntent().getStringExtra(IntentKey);
        dataType = getIntent().getStringExtra(IntentDataType);
        title = key;
    }

    @Override
    protected void initControls(Bundle savedInstanceState) {
        HashMap<String, String> logmap = new HashMap<>();
        logmap.put("q", key);
        YuwenServerLog.logForPage(PageLog.ClassicalRecitePage, logmap);
        toolbarTitle.setText("背诵检测");
        kProgressHUD = KProgressHUD.create(mContext)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("正在获取抽查句子");
        // An overlay over the content area until the data arrives. It is removed on success and
        // turned into an error state otherwise.
        waiting = new Waiting(mContext, contentLayout);
        DBClient.cacheGet(key, dataCallback, dataType);
    }

    @Override
    protected void setListeners() {
        toolbarBack.setOnClickListener(this);
        checkAllView.setOnClickListener(this);
        chooseParagraphBtn.setOnClickListener(this);
        sentenceBtn.setOnClickListener(this);
        reciteBtn.setOnClickListener(this);
    }

    private YuwenCallBack dataCallback = new YuwenCallBack() {
        @Override
        public void run() {
            // The second callback argument is the cached JSON. A missing object, sub-object or
            // pretty array all end in the same error state and leave the buttons untouched.
            JSONObject json = (JSONObject) getobjs()[1];
            JSONObject data = json == null ? null : json.optJSONObject(dataType);
            JSONArray pretty = data == null ? null : data.optJSONArray("pretty");
            if (pretty == null) {
                waiting.set(R.drawable.dict_web_disable, "数据异常", false);
                return;
            }
            // optString gives an empty string for a missing key, so the key stays the title unless
            // the data has a non-empty one.
            if (data.optString("title").length() != 0) {
                title = data.optString("title");
            }
            titleView.setText(title);
            String author = data.optString("author");
            if (author.length() != 0) {
                authorView.setText("作者：" + author);
            }

            String type = data.optString("type");
            List<Paragraph> paragraphs = new ArrayList<>();
            // A missing type reads as empty and takes the prose branch.
            if (type.equals("poem")) {
                // a poem is one paragraph, a line per entry
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < pretty.length(); i++) {
                    JSONObject item = pretty.optJSONObject(i);
                    if (item != null) {
                        sb.append(item.optString("text")).append('\n');
                    }
                }
                Paragraph p = new Paragraph();
                p.type = type;
                p.txt = sb.toString();
                paragraphs.add(p);
            } else {
                for (int i = 0; i < pretty.length(); i++) {
                    JSONObject item = pretty.optJSONObject(i);
                    if (item != null) {
                        Paragraph p = new Paragraph();
                        p.type = type;
                        // Each prose item becomes its own paragraph, with leading spaces as a
                        // first-line indent.
                        p.txt = "       " + item.optString("text");
                        paragraphs.add(p);
                    }
                }
            }
            adapter = new ReciteParagraphAdapter(mContext, paragraphs);
            paragraphList.setAdapter(adapter);
            waiting.remove();
            // Enabled only after the adapter exists. The choose button leads to the check-all and
            // recite buttons, which call the adapter directly.
            chooseParagraphBtn.setEnabled(true);
            sentenceBtn.setEnabled(true);
        }
    };

    private StringCallback sentenceCallback = new StringCallback() {
        @Override
        public void onError(Call call, Exception e, int id) {
            // The progress display is dismissed first on both paths, since it was shown when the
            // request started.
            kProgressHUD.dismiss();
            ToastUtils.showToast(R.string.network_error);
        }

        @Override
        public void onResponse(String response, int id) {
            kProgressHUD.dismiss();
            JSONObject result = JsonUtils.jsonObj(response);
            // Sentences are used only when the body parses, err is 0 and val is a non-empty array;
            // otherwise a toast says there are none.
            JSONArray sentences = result == null || result.optInt("err") != 0 ? null : result.optJSONArray("val");
            if (sentences == null || sentences.length() == 0) {
                ToastUtils.showToast("这篇课文暂无抽查句子");
                return;
            }
            Intent intent = new Intent(mContext, ReciteSentenceActivity.class);
            intent.putExtra(ReciteSentenceActivity.INTENT_TITLE, title);
            // The array travels as its JSON text.
            intent.putExtra(ReciteSentenceActivity.INTENT_DATA, sentences.toString());
            startActivity(intent);
        }
    };

    private void setMode(int mode) {
        // notifyDataSetChanged makes the list rebind its rows in the new mode.
        adapter.setParagraphMode(mode);
        adapter.notifyDataSetChanged();
        boolean choose = mode == CHOOSE_PARAGRAPH_MODE;
        toolbarTitle.setText(choose ? "选择背诵段落" : "背诵检测");
        // Choose mode shows check-all and recite and hides choose and sentence; show mode does the
        // reverse.
        checkAllView.setVisibility(choose ? View.VISIBLE : View.GONE);
        reciteBtn.setVisibility(choose ? View.VISIBLE : View.GONE);
        chooseParagraphBtn.setVisibility(choose ? View.GONE : View.VISIBLE);
        sentenceBtn.setVisibility(choose ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Every logged action carries the text's key as q.
        HashMap<String, String> logmap = new HashMap<>();
        logmap.put("q", key);
        switch (v.getId()) {
            case R.id.toolbar_back:
                onBackPressed();
                break;
            case R.id.recite_check_all:
                isCheckAll = !isCheckAll;
                if (isCheckAll) adapter.checkAll();
                else adapter.cleanCheck();
                break;
            case R.id.recite_choose_paragraph:
                YuwenServerLog.logForAction(ActionLog.recite_voice_click, logmap);
                setMode(CHOOSE_PARAGRAPH_MODE);
                break;
            case R.id.recite_btn:
                if (adapter.hasChecked()) {
                    // The checked paragraph numbers go into the log under type.
                    logmap.put("type", adapter.getCheckedNumbers());
                    YuwenServerLog.logForAction(ActionLog.recite_voice_paragraph_choosen_click, logmap);
                    Intent intent = new Intent(mContext, ReciteFullTextActivity.class);
                    intent.putExtra(ReciteFullTextActivity.IntentReciteTxt, adapter.getCheckedText());
                    intent.putExtra(ReciteFullTextActivity.IntentReciteTitle, title);
                    startActivity(intent);
                } else {
                    ToastUtils.showToast("请勾选背诵段落");
                }
                break;
            case R.id.recite_btn_sentence:
                YuwenServerLog.logForAction(ActionLog.recite_sentencecheck_click, logmap);
                kProgressHUD.show();
                // The request is asynchronous; the result comes back in sentenceCallback.
                OkHttpUtils.get()
                        .url(YuwenServerUrl.sentence.getUrl())
                        .addParams("name", key)
                        .build()
                        .execute(sentenceCallback);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Before data arrives the adapter is null, and back acts normally. In choose mode, back
        // returns to show mode instead of closing.
        if (adapter != null && adapter.getParagraphMode() == CHOOSE_PARAGRAPH_MODE) {
            setMode(SHOW_PARAGRAPH_MODE);
        } else {
            super.onBackPressed();
        }
    }
}
