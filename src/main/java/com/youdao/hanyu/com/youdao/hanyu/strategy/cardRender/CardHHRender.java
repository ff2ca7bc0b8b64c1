/*
 * Walks the hh block three levels deep: paraphrases, then each entry's detailParas, then each
 * detail's paraItems, adding one text line to the container per piece in document order. An
 * entry's words value is carried down to renderParaItem, which numbers the items and uses it to
 * highlight examples through CardViews.highlight. Null or missing arrays and non-object elements
 * are skipped at every level, so partial data still renders what it holds. Paraphrase and example
 * lines are registered with selectTextHelper; headword and superscript lines are not.
 */
package com.youdao.hanyu.com.youdao.hanyu.strategy.cardRender;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.ViewGroup;
import android.widget.TextView;

import com.youdao.hanyu.R;
import com.youdao.hanyu.com.youdao.hanyu.view.selectHelper.SelectTextHelper;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Renders the "hh" (现代汉语大词典) block: its "paraphrases" array as RenderParaphrase reads it, a
 * headword line per entry when there are several, superscript lines, numbered items with their
 * attribute and examples.
 */
public class CardHHRender implements ICardRender {

    private SelectTextHelper selectTextHelper;

    public CardHHRender(SelectTextHelper selectTextHelper) {
        this.selectTextHelper = selectTextHelper;
    }

    @Override
    public void renderViews(Context mContext, ViewGroup container, JSONObject data) {
        if (data == null) {
            return;
        }
        JSONArray paraphrases = data.optJSONArray("paraphrases");
        if (paraphrases == null) {
            return;
        }
        // The spacer is added before any entry is read, so a present but empty paraphrases array
        // still leaves a blank gap.
        CardViews.addTopMargin(mContext, container);
        for (int i = 0; i < paraphrases.length(); i++) {
            JSONObject paraphrase = paraphrases.optJSONObject(i);
            if (paraphrase == null) {
                continue;
            }
            // optString yields an empty string when words is missing, and an empty keyword later
            // turns highlighting off for this entry's examples.
            String words = paraphrase.optString("words");
            // A headword line only when there are several entries, as in RenderParaphrase.
            if (paraphrases.length() > 1) {
                SpannableStringBuilder head = new SpannableStringBuilder(words);
                // The phone follows the headword after a space, in gray; with no phone the line
                // holds the headword alone.
                String phone = paraphrase.optString("phone");
                if (!TextUtils.isEmpty(phone)) {
                    CardViews.append(head, " " + phone,
                            new ForegroundColorSpan(mContext.getResources().getColor(R.color.cardrender_gray)));
                }
                CardViews.addText(mContext, container, head);
            }
            JSONArray detailParas = paraphrase.optJSONArray("detailParas");
            if (detailParas == null) {
                continue;
            }
            for (int j = 0; j < detailParas.length(); j++) {
                JSONObject detailPara = detailParas.optJSONObject(j);
                if (detailPara == null) {
                    continue;
                }
                String superScript = detailPara.optString("superScript");
                if (!TextUtils.isEmpty(superScript)) {
                    CardViews.addText(mContext, container, superScript);
                }
                JSONArray paraItems = detailPara.optJSONArray("paraItems");
                if (paraItems == null) {
                    continue;
                }
                for (int k = 0; k < paraItems.length(); k++) {
                    JSONObject paraItem = paraItems.optJSONObject(k);
                    if (paraItem == null) {
                        continue;
                    }
                    // The count and the index include null items, so three items with a null
                    // second one are shown as 1. and 3.; a single item gets no number.
                    renderParaItem(mContext, container, paraItem, paraItems.length() > 1 ? (k + 1) + "." : "", words);
                }
            }
        }
    }

    /**
     * One item: "1.<attr> para" (the number only when the detailPara has several items), then
     * one line per example with "～" and the headword in red.
     */
    private void renderParaItem(Context mContext, ViewGroup container, JSONObject paraItem, String number, String words) {
        // Built as number, then <attr> in gray, then para after a space when anything precedes it:
        // "2.", "n" and "x" give "2.<n> x". With all three empty, an empty line is still added.
        SpannableStringBuilder line = new SpannableStringBuilder(number);
        String attr = paraItem.optString("wordsAttri");
        if (!TextUtils.isEmpty(attr)) {
            CardViews.append(line, "<" + attr + ">",
                    new ForegroundColorSpan(mContext.getResources().getColor(R.color.cardrender_gray)));
        }
        String para = paraItem.optString("para");
        if (!TextUtils.isEmpty(para)) {
            line.append(line.length() > 0 ? " " + para : para);
        }
        TextView paraTextView = CardViews.addText(mContext, container, line);
        selectTextHelper.registerTextView(paraTextView);

        // A missing examples array yields an empty list, so an item without examples ends after
        // its paraphrase line.
        for (String example : CardViews.strings(paraItem.optJSONArray("examples"))) {
            TextView exampleTextView = CardViews.addText(mContext, container, CardViews.highlight(mContext, example, words),
                    R.color.cardrender_gray, R.dimen.cardrender_txt);
            selectTextHelper.registerTextView(exampleTextView);
        }
    }
}
