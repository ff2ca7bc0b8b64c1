/*
 * Renders the "first", "middle" and "end" arrays of a JSON object as up to three TextViews. Each
 * starts with a fixed label and lists at most three clickable words separated by " | ". If any
 * array has more than three entries and a listener is set, an inflated "load more" view is
 * appended, and its click passes the same JSON object back through onNeedMore. Tapping a word
 * calls onRelatedWordsClick with its text.
 */
package com.youdao.hanyu.com.youdao.hanyu.strategy.cardRender;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.youdao.hanyu.R;
import com.youdao.hanyu.com.youdao.hanyu.utils.DimenUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import yuwen.youdao.com.simplifyspan.SimplifySpanBuild;
import yuwen.youdao.com.simplifyspan.other.OnClickableSpanListener;
import yuwen.youdao.com.simplifyspan.unit.SpecialClickableUnit;
import yuwen.youdao.com.simplifyspan.unit.SpecialTextUnit;

public class CardRelateWordsRender implements ICardRender {
    private SimplifySpanBuild simplifySpanBuild;
    private RelatedListener listener;

    public void setRelatedListener(RelatedListener listener) {
        this.listener = listener;
    }

    @Override
    public void renderViews(Context mContext, ViewGroup container, JSONObject data) {
        if (data == null) {
            return;
        }

        // The spacer is added even when all three arrays turn out to be missing or empty; here the
        // container is never cleared.
        View cardTopMarginView = new View(mContext);
        LinearLayout.LayoutParams topParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                DimenUtils.getPixelValue(mContext, R.dimen.app_detail_card_top_margin));
        cardTopMarginView.setLayoutParams(topParams);
        container.addView(cardTopMarginView);

        // Index-aligned with lbls: relates[0] is shown under lbls[0], and so on; a missing key
        // gives null, and that section is skipped.
        JSONArray[] relates = {data.optJSONArray("first"),
                data.optJSONArray("middle"),
                data.optJSONArray("end")};
        String[] lbls = {"开头：", "中间：", "结尾："};

        // Accumulated with OR across sections: with first 2, middle 5 and end 0 entries, only
        // middle is cut to 3 and needMore ends true.
        boolean needMore = false;
        for (int i = 0; i < lbls.length; i++) {
            JSONArray relate = relates[i];
            if (relate == null || relate.length() == 0) {
                continue;
            }
            needMore |= relate.length() > 3;

            TextView relateWordTextView = new TextView(mContext);
            relateWordTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    mContext.getResources().getDimension(R.dimen.app_common_word_size));

            simplifySpanBuild = new SimplifySpanBuild(mContext, relateWordTextView);
            simplifySpanBuild.appendNormalText(lbls[i]);
            // Each section is capped at three words, the same limit that decides needMore above.
            int len = Math.min(relate.length(), 3);
            for (int j = 0; j < len; j++) {
                String words = relate.optString(j);
                if (!TextUtils.isEmpty(words)) {
                    simplifySpanBuild.appendMultiClickableSpecialUnit(new SpecialClickableUnit(spanListener).
                                    setNormalTextColor(mContext.getResources().getColor(R.color.app_aid_blue_color)).
                                    setPressTextColor(mContext.getResources().getColor(R.color.app_aid_red_color)),
                            new SpecialTextUnit(words, 16));
                    if (j < len - 1) {
                        simplifySpanBuild.appendSpecialUnit(new SpecialTextUnit(" | "
                                        , mContext.getResources().getColor(R.color.app_vertical_relate_line_color), 16, 16));
                    }
                }
            }

            relateWordTextView.setText(simplifySpanBuild.build());
            relateWordTextView.setTextColor(mContext.getResources().getColor(R.color.app_content_main_color));

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(DimenUtils.getPixelValue(mContext, R.dimen.app_base_left_margin),
                    DimenUtils.getPixelValue(mContext, R.dimen.app_relateword_top_margin),
                    DimenUtils.getPixelValue(mContext, R.dimen.app_base_right_margin),
                    DimenUtils.getPixelValue(mContext, R.dimen.app_relateword_bottom_margin));
            relateWordTextView.setLayoutParams(params);

            container.addView(relateWordTextView);
        }

        // Without a listener, no load-more view is added even when sections were cut, since its
        // click would have nowhere to go.
        if (needMore && listener != null) {
            // Inflated with attachToRoot false so it takes layout params from the container, then
            // added explicitly.
            View view = LayoutInflater.from(mContext).inflate(R.layout.loading_more_layout, container, false);
            container.addView(view);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes back the whole original object, not the shortened sections, so the
                    // receiver can show every entry.
                    listener.onNeedMore(data);
                }
            });
        }
    }

    /**
     * Reads listener when clicked, so a listener set after rendering still receives taps.
     */
    private OnClickableSpanListener spanListener = new OnClickableSpanListener() {
        @Override
        public void onClick(TextView tv, String clickText) {
            if (listener != null) {
                listener.onRelatedWordsClick(clickText);
            }
        }
    };


    /**
     * onNeedMore fires only from the load-more view, which is added only when at least one section
     * was cut.
     */
    public interface RelatedListener {
        void onRelatedWordsClick(String word);

        void onNeedMore(JSONObject data);
    }
}
