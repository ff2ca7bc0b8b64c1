/*
 * Builds the synonym/antonym card inside a container. For each word list it adds a label line
 * whose first five words are clickable spans, then adds the labelled text fields that are present.
 * Word taps and the single "more" row go to the listener, which is looked up when a click happens,
 * not when the card is drawn.
 */
package com.youdao.hanyu.com.youdao.hanyu.strategy.cardRender;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import org.json.JSONObject;

/**
 * Renders a "wordsBasic" block as RenderSynos reads it: a "近义：" and a "反义：" line of up to
 * five clickable words each ("synos", "antonyms"), a "more" row when a list is longer, then the
 * "orthoepic", "analyStruct" and "analy" texts under their labels.
 */
public class CardAntonymRender implements ICardRender {

    private static final int MAX_WORDS = 5;
    private static final String[] WORD_KEYS = {"synos", "antonyms"};
    private static final String[] WORD_LBLS = {"近义：", "反义："};
    private static final String[] TEXT_KEYS = {"orthoepic", "analyStruct", "analy"};
    private static final String[] TEXT_LBLS = {"读音：", "字形：", "语义："};

    private AntonymListener listener;

    public void setAntonymListener(AntonymListener listener) {
        this.listener = listener;
    }

    @Override
    public void renderViews(Context mContext, ViewGroup container, final JSONObject data) {
        if (data == null) {
            return;
        }
        CardViews.addTopMargin(mContext, container);
        boolean needMore = false;
        for (int i = 0; i < WORD_KEYS.length; i++) {
            // An empty list adds neither its label nor its line.
            List<String> words = CardViews.strings(data.optJSONArray(WORD_KEYS[i]));
            if (words.isEmpty()) {
                continue;
            }
            // One flag covers both lists, so a single "more" row appears if either list has more
            // than five words.
            needMore |= words.size() > MAX_WORDS;
            SpannableStringBuilder line = new SpannableStringBuilder(WORD_LBLS[i]);
            // Only the first five words are shown. With 7 synonyms, words 0 to 4 appear and
            // needMore becomes true.
            line.append(CardViews.clickableWords(mContext, words.subList(0, Math.min(words.size(), MAX_WORDS)), wordClick));
            TextView wordsView = CardViews.addText(mContext, container, line);
            // The line is passed to CardViews.makeClickable so its word spans can be tapped.
            CardViews.makeClickable(wordsView);
        }
        for (int i = 0; i < TEXT_KEYS.length; i++) {
            // optString gives "" for a missing key, so absent fields are skipped.
            String text = data.optString(TEXT_KEYS[i]);
            if (!TextUtils.isEmpty(text)) {
                CardViews.addLabel(mContext, container, TEXT_LBLS[i]);
                CardViews.addText(mContext, container, text);
            }
        }
        // Without a listener nothing handles the click, so the "more" row is skipped.
        if (needMore && listener != null) {
            CardViews.addMore(mContext, container, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onNeedMore(data);
                }
            });
        }
    }

    /**
     * The listener is checked on each tap, so word clicks are silently ignored until one is set.
     */
    private CardViews.OnWordClick wordClick = new CardViews.OnWordClick() {
        @Override
        public void onWordClick(String word) {
            if (listener != null) {
                listener.onAntonymWordsClick(word);
            }
        }
    };

    public interface AntonymListener {
        void onNeedMore(JSONObject data);

        void onAntonymWordsClick(String words);
    }
}
