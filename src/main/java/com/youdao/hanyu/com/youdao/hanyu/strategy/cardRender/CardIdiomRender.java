/*
 * Shows the idiom card as up to four label-and-text pairs, looking each key up in data and
 * skipping those absent or empty; the order of the sections is the order of KEYS.
 */
package com.youdao.hanyu.com.youdao.hanyu.strategy.cardRender;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.youdao.hanyu.com.youdao.hanyu.view.selectHelper.SelectTextHelper;

import org.json.JSONObject;

/**
 * Renders the "idiom" block: a labelled section for each of its "paraphrase", "story",
 * "provenance" and "example" texts that is present, in that order.
 */
public class CardIdiomRender implements ICardRender {

    // keys and labels are matched by index
    private static final String[] KEYS = {"paraphrase", "story", "provenance", "example"};
    /**
     * Must stay the same length as KEYS, since LBLS[i] is read for each index of KEYS.
     */
    private static final String[] LBLS = {"释义：", "成语故事：", "出处：", "造句："};

    private SelectTextHelper selectTextHelper;

    public CardIdiomRender(SelectTextHelper selectTextHelper) {
        this.selectTextHelper = selectTextHelper;
    }

    @Override
    public void renderViews(Context mContext, ViewGroup container, JSONObject data) {
        if (data == null) {
            return;
        }
        // The spacer comes before any key is checked, so a block with none of the four texts still
        // adds a blank gap.
        CardViews.addTopMargin(mContext, container);
        for (int i = 0; i < KEYS.length; i++) {
            String text = data.optString(KEYS[i]);
            if (TextUtils.isEmpty(text)) {
                continue;
            }
            CardViews.addLabel(mContext, container, LBLS[i]);
            selectTextHelper.registerTextView(CardViews.addText(mContext, container, text));
        }
    }
}
