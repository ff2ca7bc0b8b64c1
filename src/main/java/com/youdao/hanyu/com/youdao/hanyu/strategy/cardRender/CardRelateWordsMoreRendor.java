/*
 * Renders one JSON array, picked by the key given to the constructor, as a single TextView of at
 * most 50 clickable words separated by " | ". Tapping a word passes its text to the
 * RelatedListener set through setRelatedListener; with none set, taps do nothing. A missing or
 * empty array clears the whole container instead.
 */
package com.youdao.hanyu.com.youdao.hanyu.strategy.cardRender;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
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

public class CardRelateWordsMoreRendor implements ICardRender{
    /**
     * JSON key of the array that renderViews reads from data.
     */
    private String type;

    private SimplifySpanBuild simplifySpanBuild;
    /**
     * The listener is read at click time, so setting it after renderViews still takes effect for
     * views already built.
     */
    private RelatedListener listener;

    public void setRelatedListener(RelatedListener listener) {
        this.listener = listener;
    }

    public CardRelateWordsMoreRendor(String type) {
        this.type = type;
    }

    @Override
    public void renderViews(Context mContext, ViewGroup container, JSONObject data) {
        if (data == null) {
            return;
        }

        // The spacer is added before the array is checked, so the removeAllViews branch below has
        // to take it out again.
        View cardTopMarginView = new View(mContext);
        LinearLayout.LayoutParams topParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                DimenUtils.getPixelValue(mContext, R.dimen.app_detail_card_top_margin));
        cardTopMarginView.setLayoutParams(topParams);
        container.addView(cardTopMarginView);

        JSONArray relate = data.optJSONArray(type);
        if (relate == null || relate.length() == 0) {
            // removeAllViews drops every child of the container, including any views the caller
            // added before this call, not just the spacer.
            container.removeAllViews();
            return;
        }

        TextView relateWordTextView = new TextView(mContext);
        relateWordTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                mContext.getResources().getDimension(R.dimen.app_common_word_size));

        simplifySpanBuild = new SimplifySpanBuild(mContext, relateWordTextView);
        // Shows at most 50 entries: with 80 entries only indexes 0 to 49 are rendered.
        int len = Math.min(relate.length(), 50);
        for (int i = 0; i < len; i++) {
            String words = relate.optString(i);
            if (!TextUtils.isEmpty(words)) {
                simplifySpanBuild.appendMultiClickableSpecialUnit(new SpecialClickableUnit(spanListener).
                                setNormalTextColor(mContext.getResources().getColor(R.color.app_aid_blue_color)).
                                setPressTextColor(mContext.getResources().getColor(R.color.app_aid_red_color)),
                        new SpecialTextUnit(words, 16));
                // A separator follows each non-empty word except the one at index len - 1; empty
                // entries add neither a word nor a separator.
                if (i < len - 1) {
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

    /**
     * One listener is shared by every clickable unit this renderer builds; it hands over the
     * clicked span's text.
     */
    private OnClickableSpanListener spanListener = new OnClickableSpanListener() {
        @Override
        public void onClick(TextView tv, String clickText) {
            if (listener != null) {
                listener.onRelatedWordsClick(clickText);
            }
        }
    };


    public interface RelatedListener {
        void onRelatedWordsClick(String word);
    }
}
