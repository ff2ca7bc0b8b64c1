/*
 * Holds static builders that the card renders call to append views to a container in order: a
 * spacer, styled text lines sized from dimension resources, and a "more" row. It also builds
 * spanned text (clickable word lists, keyword highlighting and a generic span append) and reads a
 * JSON array as a list of strings. The layout params it creates are LinearLayout.LayoutParams,
 * matching a LinearLayout container.
 */
package com.youdao.hanyu.com.youdao.hanyu.strategy.cardRender;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.youdao.hanyu.R;
import com.youdao.hanyu.com.youdao.hanyu.utils.DimenUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;

/**
 * View builders shared by the card renders: the top margin, text lines, clickable word lists
 * and the "more" row.
 */
final class CardViews {

    /**
     * Callback for clickableWords; it receives the exact word string of the piece that was tapped.
     */
    interface OnWordClick {
        void onWordClick(String word);
    }

    private CardViews() {
    }

    static void addTopMargin(Context mContext, ViewGroup container) {
        // A blank view of fixed height that only adds vertical space above the card's first line.
        View cardTopMarginView = new View(mContext);
        cardTopMarginView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                DimenUtils.getPixelValue(mContext, R.dimen.cardrender_top_margin)));
        container.addView(cardTopMarginView);
    }

    /**
     * Adds a line inside the card's side margins, in the main colour and text size.
     */
    static TextView addText(Context mContext, ViewGroup container, CharSequence text) {
        return addText(mContext, container, text, R.color.cardrender_main, R.dimen.cardrender_txt);
    }

    static TextView addLabel(Context mContext, ViewGroup container, CharSequence text) {
        return addText(mContext, container, text, R.color.cardrender_gray, R.dimen.cardrender_lbl_txt);
    }

    static TextView addText(Context mContext, ViewGroup container, CharSequence text, int colorRes, int sizeRes) {
        TextView textView = new TextView(mContext);
        // The size is read in pixels and set with COMPLEX_UNIT_PX, so the dimension's own sp or dp
        // scaling is applied once and not again.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(sizeRes));
        textView.setTextColor(mContext.getResources().getColor(colorRes));
        // No extra spacing; the line height is multiplied by 1.3.
        textView.setLineSpacing(0, 1.3f);
        textView.setText(text);
        int side = DimenUtils.getPixelValue(mContext, R.dimen.cardrender_side_margin);
        int paragraph = DimenUtils.getPixelValue(mContext, R.dimen.cardrender_paragraph_margin);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Each line carries the paragraph margin above and below; LinearLayout adds both, so two
        // adjacent lines are two paragraph margins apart.
        params.setMargins(side, paragraph, side, paragraph);
        textView.setLayoutParams(params);
        container.addView(textView);
        return textView;
    }

    static View addMore(Context mContext, ViewGroup container, View.OnClickListener click) {
        // attachToRoot is false so that addView below attaches the row exactly once.
        View view = LayoutInflater.from(mContext).inflate(R.layout.card_more, container, false);
        view.setOnClickListener(click);
        container.addView(view);
        return view;
    }

    /**
     * The words as blue clickable pieces split by " | "; a click hands back the word itself.
     */
    static CharSequence clickableWords(Context mContext, List<String> words, final OnWordClick click) {
        // Read once and captured by every span, since updateDrawState runs on each redraw.
        final int blue = mContext.getResources().getColor(R.color.cardrender_blue);
        SpannableStringBuilder sb = new SpannableStringBuilder();
        for (final String word : words) {
            // The gray separator goes only between words, never before the first: [a, b, c] gives
            // "a | b | c"; an empty list gives empty text.
            if (sb.length() > 0) {
                append(sb, " | ", new ForegroundColorSpan(mContext.getResources().getColor(R.color.cardrender_gray)));
            }
            append(sb, word, new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // A null callback keeps the words blue but makes taps do nothing.
                    if (click != null) {
                        click.onWordClick(word);
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    // Replaces the default link colour and underline that a ClickableSpan would
                    // get from the paint.
                    ds.setColor(blue);
                    ds.setUnderlineText(false);
                }
            });
        }
        return sb;
    }

    /**
     * ClickableSpans receive taps only when the TextView has a LinkMovementMethod, so text from
     * clickableWords needs this call on its view.
     */
    static void makeClickable(TextView textView) {
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * The text with every "～" and every occurrence of the keyword shown as the keyword in red;
     * with an empty keyword the text is returned as it is.
     */
    static CharSequence highlight(Context mContext, String text, String keyword) {
        if (TextUtils.isEmpty(keyword)) {
            return text;
        }
        SpannableStringBuilder sb = new SpannableStringBuilder();
        // Pattern.quote makes regex characters in the keyword match literally; each match, either
        // ～ or the keyword itself, is replaced by the keyword in red. Example: "a～b" with keyword
        // "x" gives "axb" with x red.
        Matcher m = Pattern.compile("～|" + Pattern.quote(keyword)).matcher(text);
        int start = 0;
        while (m.find()) {
            // Copies the plain text between the previous match end and this match start.
            sb.append(text, start, m.start());
            append(sb, keyword, new ForegroundColorSpan(mContext.getResources().getColor(R.color.cardrender_red)));
            start = m.end();
        }
        // The tail after the last match; with no match this copies the whole text unstyled.
        sb.append(text, start, text.length());
        return sb;
    }

    static SpannableStringBuilder append(SpannableStringBuilder sb, String text, Object span) {
        int start = sb.length();
        sb.append(text);
        // EXCLUSIVE_EXCLUSIVE keeps text appended later from taking on this span; the builder is
        // returned for chaining.
        sb.setSpan(span, start, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return sb;
    }

    /**
     * The non-empty strings of a JSON array, in order; a null array gives an empty list.
     */
    static List<String> strings(JSONArray arr) {
        List<String> list = new ArrayList<>();
        if (arr != null) {
            for (int i = 0; i < arr.length(); i++) {
                // optString gives an empty string for an index it cannot read, which the check
                // below drops.
                String s = arr.optString(i);
                if (!TextUtils.isEmpty(s)) {
                    list.add(s);
                }
            }
        }
        return list;
    }
}
