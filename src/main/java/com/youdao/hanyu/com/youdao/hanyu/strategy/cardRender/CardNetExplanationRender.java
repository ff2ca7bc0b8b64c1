/*
 * Turns a JSON object of word paraphrases into a vertical run of styled TextViews that it adds to
 * the given container. renderViews walks three nested arrays in order: paraphrases, then each
 * one's detailParas, then each detail's paraItems. It adds a spacer first, then a gray phone line
 * per paraphrase when there are several, a numbered definition line per item, and one line per
 * example sentence under that item. Example lines show the headword and "～" in red among gray
 * text. Each definition and example view is registered with the injected SelectTextHelper.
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
import com.youdao.hanyu.com.youdao.hanyu.view.selectHelper.SelectTextHelper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import yuwen.youdao.com.simplifyspan.SimplifySpanBuild;
import yuwen.youdao.com.simplifyspan.unit.SpecialTextUnit;

public class CardNetExplanationRender implements ICardRender {

    /**
     * Scratch builder: a fresh SimplifySpanBuild is assigned for every TextView built, so it only
     * ever holds the spans of the view currently being assembled.
     */
    private SimplifySpanBuild simplifySpanBuild;
    private SelectTextHelper selectTextHelper;

    /**
     * The helper must be non-null, because renderViews calls registerTextView on it without a
     * check as soon as one definition line is built.
     */
    public CardNetExplanationRender(SelectTextHelper selectTextHelper) {
        this.selectTextHelper = selectTextHelper;
    }

    @Override
    public void renderViews(Context mContext, ViewGroup container, JSONObject data) {
        // A null object or a missing "paraphrases" array returns before anything is added, leaving
        // the container as it was.
        if (data == null) {
            return;
        }
        JSONArray paraphrases = data.optJSONArray("paraphrases");
        if (paraphrases == null) {
            return;
        }

        // The spacer goes in only once the paraphrases array is known to exist, so it always leads
        // the rendered card.
        View cardTopMarginView = new View(mContext);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                DimenUtils.getPixelValue(mContext, R.dimen.app_detail_card_top_margin));
        cardTopMarginView.setLayoutParams(params);
        container.addView(cardTopMarginView);

        for (int i = 0; i < paraphrases.length(); i++) {
            JSONObject paraphrase = paraphrases.optJSONObject(i);
            if (paraphrase == null) {
                continue;
            }
            // org.json's optString yields "" for a missing key, so words and phone are empty
            // strings here, never null.
            String words = paraphrase.optString("words");
            String phone = paraphrase.optString("phone");
            // The count includes null entries, so two entries of which one is null still puts a
            // phone line over the valid one; a single paraphrase gets no phone line.
            if (paraphrases.length() > 1) {
                //with several paraphrases, show the phone line above each one
                TextView wordTextView = new TextView(mContext);
                simplifySpanBuild = new SimplifySpanBuild(mContext, wordTextView);

                String phoneString = phone;
                simplifySpanBuild.appendSpecialUnit(new SpecialTextUnit(phoneString,
                        mContext.getResources().getColor(R.color.app_aid_gray_color), 16.f, 16));
                wordTextView.setText(simplifySpanBuild.build());

                LinearLayout.LayoutParams wordParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                wordParams.setMargins(DimenUtils.getPixelValue(mContext, R.dimen.app_base_left_margin), 0, DimenUtils.getPixelValue(mContext, R.dimen.app_base_right_margin), 0);
                wordTextView.setLayoutParams(wordParams);

                container.addView(wordTextView);
            }

            // A missing detailParas moves on to the next paraphrase, but its phone line has
            // already been added.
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
                }

                JSONArray paraItems = detailPara.optJSONArray("paraItems");
                if (paraItems == null) {
                    continue;
                }
                // k restarts at 0 for each detailPara, so numbering restarts too: two details with
                // two items each read 1., 2., 1., 2.
                for (int k = 0; k < paraItems.length(); k++) {
                    JSONObject paraItem = paraItems.optJSONObject(k);
                    if (paraItem == null) {
                        continue;
                    }
                    String attr = paraItem.optString("wordsAttri");
                    String para = paraItem.optString("para");
                    TextView paraTextView = new TextView(mContext);
                    simplifySpanBuild = new SimplifySpanBuild(mContext, paraTextView);

                    // The line is built as number, then "<attr>", then a space and the text; for k
                    // = 0, attr "名" and para "x" it reads "1.<名> x". An empty attr or para is left
                    // out.
                    String sequenceString = (k + 1) + ".";
                    simplifySpanBuild.appendSpecialUnit(new SpecialTextUnit(sequenceString,
                            mContext.getResources().getColor(R.color.app_content_main_color), 16.0f));

                    if (!TextUtils.isEmpty(attr)) {
                        String attrString = "<" + attr + ">";
                        simplifySpanBuild.appendSpecialUnit(new SpecialTextUnit(attrString,
                                mContext.getResources().getColor(R.color.app_content_main_color), 16.0f));
                    }

                    if (!TextUtils.isEmpty(para)) {
                        para = " " + para;
                        simplifySpanBuild.appendSpecialUnit(new SpecialTextUnit(para,
                                mContext.getResources().getColor(R.color.app_content_main_color), 16.0f));
                    }
                    paraTextView.setText(simplifySpanBuild.build());
                    // The line-spacing multiplier comes from a dimen resource read as a raw float,
                    // and the example lines below reuse it.
                    TypedValue typedValue = new TypedValue();
                    mContext.getResources().getValue(R.dimen.app_line_spacing, typedValue, true);
                    float myFloatValue = typedValue.getFloat();
                    paraTextView.setLineSpacing(0, myFloatValue);

                    LinearLayout.LayoutParams expainParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    expainParams.setMargins(DimenUtils.getPixelValue(mContext, R.dimen.app_base_left_margin),
                            DimenUtils.getPixelValue(mContext, R.dimen.app_paragraph_top_margin),
                            DimenUtils.getPixelValue(mContext, R.dimen.app_base_right_margin),
                            DimenUtils.getPixelValue(mContext, R.dimen.app_paragraph_bottom_margin));
                    paraTextView.setLayoutParams(expainParams);

                    container.addView(paraTextView);

                    // The definition view is registered before its examples are added, so its
                    // selection setup does not depend on them.
                    selectTextHelper.registerTextView(paraTextView);

                    //examples
                    JSONArray examples = paraItem.optJSONArray("examples");
                    if (examples == null) {
                        continue;
                    }
                    for (int z = 0; z < examples.length(); z++) {
                        // Entries that are null or empty strings are skipped, so they add no blank
                        // lines.
                        String example = examples.optString(z);
                        if (TextUtils.isEmpty(example)) {
                            continue;
                        }
                        if (false) {
                            example = "\u3000" + example;
                        }
                        TextView exampleTextView = new TextView(mContext);
                        simplifySpanBuild = new SimplifySpanBuild(mContext, exampleTextView);

                        try {
                            //"～" and the headword are both shown as the highlighted headword
                            Pattern p = Pattern.compile("～|" + words);
                            Matcher m = p.matcher(example);
                            int start = 0;
                            // Gray text runs up to each match, and words goes in red in place of
                            // the match. With words "好" and example "～人好事", matches at 0 and 2
                            // give "" + red 好, then "人" + red 好, leaving start at 3.
                            while (m.find()) {
                                String exSplit = example.substring(start, m.start());
                                simplifySpanBuild.appendSpecialUnit(new SpecialTextUnit(exSplit,
                                        mContext.getResources().getColor(R.color.app_aid_gray_color), 16.f, 16));
                                if (start != example.length()) {
                                    //添加关键词
                                    simplifySpanBuild.appendSpecialUnit(new SpecialTextUnit(words,
                                            mContext.getResources().getColor(R.color.app_aid_red_color), 16.f, 16));

                                }
                                start = m.end();
                            }
                            // Appends the text after the last match; in the "～人好事" case start is
                            // 3, so the gray tail is "事".
                            if (start != example.length()) {
                                String exSplit = example.substring(start, example.length());
                                simplifySpanBuild.appendSpecialUnit(new SpecialTextUnit(exSplit,
                                        mContext.getResources().getColor(R.color.app_aid_gray_color), 16.f, 16));
                            }
                        } catch (Exception e) {
                            simplifySpanBuild.appendSpecialUnit(new SpecialTextUnit(example,
                                    mContext.getResources().getColor(R.color.app_aid_gray_color), 16.f, 16));
                        }
                        exampleTextView.setText(simplifySpanBuild.build());
                        exampleTextView.setLineSpacing(0, myFloatValue);

                        LinearLayout.LayoutParams exampleParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        // Example lines get only a left and a bottom margin, with no top or right
                        // margin, so they sit right under the definition they belong to.
                        exampleParams.setMargins(DimenUtils.getPixelValue(mContext, R.dimen.app_base_left_margin),
                                0,
                                0,
                                DimenUtils.getPixelValue(mContext, R.dimen.app_paragraph_bottom_margin));
                        exampleTextView.setLayoutParams(exampleParams);

                        container.addView(exampleTextView);
                        selectTextHelper.registerTextView(exampleTextView);
                    }
                }
            }
        }
    }


}
