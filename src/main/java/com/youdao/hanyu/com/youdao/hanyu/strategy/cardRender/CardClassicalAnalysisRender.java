/*
 * Lays out an analysis list of mixed entries. Each paragraph is registered for text selection with
 * the enclosing work's title and author, so a selection carries its source.
 */
package com.youdao.hanyu.com.youdao.hanyu.strategy.cardRender;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.youdao.hanyu.com.youdao.hanyu.view.selectHelper.SelectTextHelper;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Renders a classical text's "analysis" array: a plain string is a paragraph, an object gives
 * its "title" as a label over its "content". Paragraphs are selectable with the text's own
 * "title" and "author".
 */
public class CardClassicalAnalysisRender implements ICardRender {

    private SelectTextHelper selectTextHelper;

    public CardClassicalAnalysisRender(SelectTextHelper selectTextHelper) {
        this.selectTextHelper = selectTextHelper;
    }

    @Override
    public void renderViews(Context mContext, ViewGroup container, JSONObject data) {
        if (data == null) {
            return;
        }
        JSONArray analysis = data.optJSONArray("analysis");
        if (analysis == null) {
            return;
        }
        // These come from the outer object, not from each item, and are passed with every
        // paragraph.
        String title = data.optString("title");
        String author = data.optString("author");
        CardViews.addTopMargin(mContext, container);
        for (int i = 0; i < analysis.length(); i++) {
            Object item = analysis.opt(i);
            String content;
            if (item instanceof JSONObject) {
                String lbl = ((JSONObject) item).optString("title");
                // An item's title label is added even when its content turns out empty.
                if (!TextUtils.isEmpty(lbl)) {
                    CardViews.addLabel(mContext, container, lbl);
                }
                content = ((JSONObject) item).optString("content");
            } else {
                // Entries that are neither objects nor strings, such as numbers or JSON null,
                // produce no content and are skipped.
                content = item instanceof String ? (String) item : null;
            }
            if (!TextUtils.isEmpty(content)) {
                selectTextHelper.registerTextView(CardViews.addText(mContext, container, content), title, author);
            }
        }
    }
}
