/*
 * Lists words related to a given word in up to three cards, one for each array found under
 * "first", "middle" and "end" in the Intent's JSON string. Each card is set up, filled through the
 * relatedDetail renderer with the array and a click listener, added to the content container and
 * expanded. Tapping a related word opens DetailActv for it and passes the ancient-model flag
 * along. If reading the Intent data throws, a "数据异常" notice is shown and no cards are built.
 */
package com.youdao.hanyu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.youdao.hanyu.R;
import com.youdao.hanyu.layout.Waiting;
import com.youdao.hanyu.render.RenderRelatedDetail;
import com.youdao.hanyu.render.Renderer;
import com.youdao.hanyu.view.DetailCard;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.FinalActivity;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 详情页词相关更多页面
 */
public class DetailRelatedMoreActv extends ActionBarActv {
    public static final String PageName = "CiyuPage";
    public static final String IntentWord = "word";
    public static final String IntentJsonStr = "jsonStr";
    public static final String IntentAncientModel = "ancientModel";
    public View btnBack;
    private TextView title;
    private ViewGroup layout;
    private String word;
    private ViewGroup cnt;
    /**
     * Parsed from the IntentJsonStr extra; each of "first", "middle" and "end" may hold an array.
     */
    private JSONObject relatedWords;
    private DetailCard cardFirst = new DetailCard();
    private DetailCard cardMiddle = new DetailCard();
    private DetailCard cardEnd = new DetailCard();
    /**
     * Defaults to false; only handed on to DetailActv when a related word is tapped.
     */
    private boolean ancientModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPageName(PageName);
        setContentView(R.layout.detail_relatedmore);
        // Custom actionbar view
        actionBarView = getLayoutInflater().inflate(R.layout.actionbar, null);
        actionBar.setCustomView(actionBarView);
        FinalActivity.initInjectedView(this, actionBarView);
        btnBack = actionBarView.findViewById(R.id.actionbar_back);
        btnBack.setOnClickListener(backClick);
        title = (TextView) actionBarView.findViewById(R.id.actionbar_title);
        layout = (ViewGroup) findViewById(R.id.layout);
        cnt = (ViewGroup) findViewById(R.id.detail_relatedmore_cnt);
        // Any exception while reading the extras, such as malformed JSON, shows the error notice
        // and returns before any card is built.
        try {
            Intent intent = getIntent();
            word = intent.getStringExtra(IntentWord);
            title.setText(getString(R.string.detail_relatedmore_title, word));
            ancientModel = intent.getBooleanExtra(IntentAncientModel, false);
            relatedWords = new JSONObject(intent.getStringExtra(IntentJsonStr));
        } catch (Exception e) {
            e.printStackTrace();
            new Waiting(this, layout).set(null, "数据异常", false);
            return;
        }
        // Three parallel arrays indexed together by the loop, so they must keep the same length
        // and order.
        String[] arrs = new String[] {"first", "middle", "end"};
        int[] strRes = new int[] {R.string.detail_relatedmore_first, R.string.detail_relatedmore_middle, R.string.detail_relatedmore_end};
        DetailCard[] cards = new DetailCard[] {cardFirst, cardMiddle, cardEnd};
        for (int i = 0; i < strRes.length; i++) {
            JSONArray arr = relatedWords.optJSONArray(arrs[i]);
            // An absent key or a non-array value skips that card; e.g. JSON with only "end" builds
            // just the third card.
            if (arr == null) continue;
            cards[i].setPropSave(false);
            cards[i].setMode(3);
            cards[i].setTitle(getString(strRes[i], word));
            // The log item joins the prefix and key, e.g. "dict_Ciyu_middle" for index 1.
            cards[i].setLogItem("dict_Ciyu_" + arrs[i]);
            Map<Integer, Object> args = new HashMap<Integer, Object>();
            // renderer args: 1 = related words array, 2 = click listener
            args.put(1, arr);
            args.put(2, relatedDetailListener);
            // The renderer gets the word and the args map built above.
            cards[i].setData(this, word, Renderer.relatedDetail, args);
            cards[i].addTo(cnt);
            // Each card is added to the container first, then expanded.
            cards[i].expand();
        }
    }

    /**
     * Opens DetailActv for the tapped word, keeping the current ancient-model flag so the next
     * page uses the same mode.
     */
    private RenderRelatedDetail.RelatedDetailListener relatedDetailListener = new RenderRelatedDetail.RelatedDetailListener() {
        @Override
        public void onRelatedWordsClick(String word) {
            Intent intent = new Intent(DetailRelatedMoreActv.this, DetailActv.class);
            intent.putExtra("word", word);
            intent.putExtra(IntentAncientModel, ancientModel);
            startActivity(intent);
        }
    };
}
