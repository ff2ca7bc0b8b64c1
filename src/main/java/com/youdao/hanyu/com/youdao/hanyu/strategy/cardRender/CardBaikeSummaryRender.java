/*
 * Builds the encyclopedia summary card. Each summary object with a non-empty key adds a plain key
 * line, then its summary as a selectable label. A listener-backed "more" row is appended after the
 * summaries.
 */
package com.youdao.hanyu.com.youdao.hanyu.strategy.cardRender;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.youdao.hanyu.com.youdao.hanyu.view.selectHelper.SelectTextHelper;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Renders a "baike" block's "summarys" as RenderBaikeSummarys reads them: each non-empty "key"
 * on a line with its "summary" under it, then a "more" row that opens the full entry.
 */
public class CardBaikeSummaryRender implements ICardRender {

    private SelectTextHelper selectTextHelper;
    private BaikeMoreListener listener;

    public CardBaikeSummaryRender(SelectTextHelper selectTextHelper) {
        this.selectTextHelper = selectTextHelper;
    }

    public void setBaikeListener(BaikeMoreListener listener) {
        this.listener = listener;
    }

    @Override
    public void renderViews(Context mContext, ViewGroup container, JSONObject data) {
        if (data == null) {
            return;
        }
        JSONArray summarys = data.optJSONArray("summarys");
        if (summarys == null) {
            return;
        }
        // The margin is added as soon as the array exists, even when no entry passes the checks
        // below.
        CardViews.addTopMargin(mContext, container);
        for (int i = 0; i < summarys.length(); i++) {
            JSONObject summaryJson = summarys.optJSONObject(i);
            // Entries that are not objects are skipped.
            if (summaryJson == null) {
                continue;
            }
            // As in RenderBaikeSummarys, a summary without a key is dropped.
            String key = summaryJson.optString("key");
            if (TextUtils.isEmpty(key)) {
                continue;
            }
            // Only the summary is registered for selection; the key line is not.
            CardViews.addText(mContext, container, key);
            String summary = summaryJson.optString("summary");
            if (!TextUtils.isEmpty(summary)) {
                selectTextHelper.registerTextView(CardViews.addLabel(mContext, container, summary));
            }
        }
        // The "more" row does not depend on how many summaries there are, only on whether a
        // listener is set.
        if (listener != null) {
            CardViews.addMore(mContext, container, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.toViewMoreAboutBaike();
                }
            });
        }
    }

    public interface BaikeMoreListener {
        void toViewMoreAboutBaike();
    }
}
