/*
 * Shows words related to a given word in up to three expanded cards (first, middle, end groups)
 * built from a JSON string passed in the intent. Tapping a related word opens DetailActivity for
 * it with this screen's ancientModel flag. If the JSON cannot be parsed, readIntent shows a "数据异常"
 * message and initControls then builds no cards.
 */
package com.youdao.hanyu.com.youdao.hanyu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.youdao.hanyu.R;
import com.youdao.hanyu.com.youdao.hanyu.activity.base.BaseActivity;
import com.youdao.hanyu.com.youdao.hanyu.annotation.ViewId;
import com.youdao.hanyu.com.youdao.hanyu.layout.Waiting;
import com.youdao.hanyu.com.youdao.hanyu.strategy.cardRender.CardRelateWordsMoreRendor;
import com.youdao.hanyu.com.youdao.hanyu.view.DetailCardView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 详情页关联词更多组件

public class DetailRelateMoreActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Intent extra names for the source word, the ancient-model flag and the related-words JSON
     * text.
     */
    public static final String IntentWord = "word";
    public static final String IntentAncientModel = "ancientModel";
    public static final String IntentJsonStr = "jsonStr";

    @ViewId(R.id.toolbar_back)
    View toolbarBack;
    @ViewId(R.id.toolbar_title)
    TextView toolbarTitle;
    @ViewId(R.id.detail_relatedmore_cnt)
    ViewGroup cnt;
    @ViewId(R.id.layout)
    ViewGroup layout;

    private String word;
    private boolean ancientModel;
    private JSONObject relatedWords;

    /**
     * One card per group; a card is added to the screen only when its group exists in the data.
     */
    private DetailCardView cardFirst = new DetailCardView("");
    private DetailCardView cardMiddle = new DetailCardView("");
    private DetailCardView cardEnd = new DetailCardView("");


    @Override
    protected int getLayoutId() {
        return R.layout.activity_detail_relate_more;
    }

    @Override
    protected void readIntent() {
        try {
            word = getIntent().getStringExtra(IntentWord);
            ancientModel = getIntent().getBooleanExtra(IntentAncientModel, false);
            // A JSONException leaves relatedWords null, which initControls checks before building
            // cards.
            relatedWords = new JSONObject(getIntent().getStringExtra(IntentJsonStr));
        } catch (JSONException e) {
            e.printStackTrace();
            Waiting waiting = new Waiting(this, layout);
            waiting.set(null, "数据异常", false);
        }
    }

    @Override
    protected void initControls(Bundle savedInstanceState) {
        toolbarTitle.setText(getString(R.string.detail_relatedmore_title, word));
        // invalid data: the error view is already shown
        if (relatedWords == null){
            return;
        }
        // The three arrays are matched by index: "first" uses the first-position title and
        // cardFirst, and so on.
        String [] arrs = {"first", "middle", "end"};
        int [] strRes = {
                R.string.detail_relatedmore_first,
                R.string.detail_relatedmore_middle,
                R.string.detail_relatedmore_end
        };
        DetailCardView[] cards = {cardFirst, cardMiddle, cardEnd};
        for (int i=0; i<strRes.length; ++i){
            JSONArray arr = relatedWords.optJSONArray(arrs[i]);
            // A group absent from the JSON is skipped, so its card is never added.
            if (arr == null){
                continue;
            }
            cards[i].setTitle(getString(strRes[i], word));
            // Each renderer is created with its group name and shares one click listener; the card
            // receives the whole relatedWords object.
            CardRelateWordsMoreRendor cardRelateWordsMoreRendor = new CardRelateWordsMoreRendor(arrs[i]);
            cardRelateWordsMoreRendor.setRelatedListener(relatedListener);
            cards[i].setData(mContext, cardRelateWordsMoreRendor, relatedWords);
            cards[i].addTo(cnt);
            cards[i].expand();
        }
    }

    @Override
    protected void setListeners() {
        toolbarBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.toolbar_back:
                finish();
                break;
        }
    }

    /**
     * Opens the detail page for the clicked word, carrying over the ancientModel flag this screen
     * received.
     */
    private CardRelateWordsMoreRendor.RelatedListener relatedListener = new CardRelateWordsMoreRendor.RelatedListener() {
        @Override
        public void onRelatedWordsClick(String words) {
            Intent intent = new Intent(mContext, DetailActivity.class);
            intent.putExtra("word", words);
            intent.putExtra("ancientModel", ancientModel);
            mContext.startActivity(intent);
        }
    };
}
