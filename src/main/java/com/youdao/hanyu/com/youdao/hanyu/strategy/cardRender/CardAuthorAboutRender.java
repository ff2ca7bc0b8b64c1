/*
 * Splits an author's introduction into paragraphs and adds each one as a text view registered with
 * the shared SelectTextHelper.
 */
package com.youdao.hanyu.com.youdao.hanyu.strategy.cardRender;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.youdao.hanyu.com.youdao.hanyu.view.selectHelper.SelectTextHelper;

import org.json.JSONObject;

/**
 * Renders an "author" block's "introduction", one selectable paragraph per line of it.
 */
public class CardAuthorAboutRender implements ICardRender {

    private SelectTextHelper selectTextHelper;

    public CardAuthorAboutRender(SelectTextHelper selectTextHelper) {
        this.selectTextHelper = selectTextHelper;
    }

    @Override
    public void renderViews(Context mContext, ViewGroup container, JSONObject data) {
        if (data == null) {
            return;
        }
        String introduction = data.optString("introduction");
        if (TextUtils.isEmpty(introduction)) {
            return;
        }
        // The top margin is added only when there is text to show.
        CardViews.addTopMargin(mContext, container);
        // Each line is trimmed and blank lines are dropped; "a\n\n b" gives the two paragraphs "a"
        // and "b".
        for (String paragraph : introduction.split("\n")) {
            if (!TextUtils.isEmpty(paragraph.trim())) {
                selectTextHelper.registerTextView(CardViews.addText(mContext, container, paragraph.trim()));
            }
        }
    }
}
