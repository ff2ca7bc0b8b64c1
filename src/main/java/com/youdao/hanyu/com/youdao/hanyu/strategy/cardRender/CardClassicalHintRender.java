/*
 * Lists up to three hint entries from the response. Each shows a blue title line that reports its
 * search key and type to the listener, and a gray excerpt in which the query is highlighted. A
 * "more" row follows when the array is longer than three and a listener is set.
 */
package com.youdao.hanyu.com.youdao.hanyu.strategy.cardRender;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.youdao.hanyu.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Renders the texts a word appears in from the whole search response: its "classicalHint"
 * array of {search, type, title, author, dynasty, shortCut} (the fields of the sresult.v
 * lists), at most three, each as a clickable title line and the excerpt with "q" in red, and a
 * "more" row when there are more.
 */
public class CardClassicalHintRender implements ICardRender {

    private static final int MAX_HINTS = 3;

    private ClassicalHintListener listener;

    public void setHintListener(ClassicalHintListener listener) {
        this.listener = listener;
    }

    @Override
    public void renderViews(Context mContext, ViewGroup container, JSONObject data) {
        if (data == null) {
            return;
        }
        JSONArray hints = data.optJSONArray("classicalHint");
        if (hints == null) {
            return;
        }
        String q = data.optString("q");
        CardViews.addTopMargin(mContext, container);
        // With 5 hints the loop covers indexes 0 to 2 only. A null entry among them uses up a slot
        // without being shown.
        for (int i = 0; i < Math.min(hints.length(), MAX_HINTS); i++) {
            // This is final so the click listener below can read this entry's search and type.
            final JSONObject hint = hints.optJSONObject(i);
            if (hint == null) {
                continue;
            }
            SpannableStringBuilder titleLine = new SpannableStringBuilder("《" + hint.optString("title") + "》");
            String author = hint.optString("author");
            if (!TextUtils.isEmpty(author)) {
                String dynasty = hint.optString("dynasty");
                // Title "T", author "A" and dynasty "D" give "《T》 D·A"; with no dynasty it is "《T》
                // A". Without an author the dynasty is left out too.
                titleLine.append(' ').append(TextUtils.isEmpty(dynasty) ? author : dynasty + "·" + author);
            }
            View titleView = CardViews.addText(mContext, container, titleLine, R.color.cardrender_blue, R.dimen.cardrender_txt);
            titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read when the tap happens, so a listener set after rendering
                    // is still used.
                    if (listener != null) {
                        listener.onRelatedWordsClick(hint.optString("search"), hint.optString("type"));
                    }
                }
            });
            String shortCut = hint.optString("shortCut");
            if (!TextUtils.isEmpty(shortCut)) {
                // The query text q is highlighted within the excerpt.
                CardViews.addText(mContext, container, CardViews.highlight(mContext, shortCut, q),
                        R.color.cardrender_gray, R.dimen.cardrender_txt);
            }
        }
        // This compares the raw length, so null entries also count toward "more than three".
        if (hints.length() > MAX_HINTS && listener != null) {
            CardViews.addMore(mContext, container, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onLoadMoreClick();
                }
            });
        }
    }

    public interface ClassicalHintListener {
        void onRelatedWordsClick(String key, String types);

        void onLoadMoreClick();
    }
}
