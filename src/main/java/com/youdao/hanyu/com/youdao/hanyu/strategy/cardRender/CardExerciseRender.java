/*
 * Adds each exercise's exam point, numbered question, options and answer to the container. A flag
 * in the data picks whether answers are shown at once or hidden behind a link that reveals them
 * once.
 */
package com.youdao.hanyu.com.youdao.hanyu.strategy.cardRender;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.youdao.hanyu.LocalStorage;
import com.youdao.hanyu.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Renders the filtered exercises ({q, exercise: [{examPoint, question, options, answer}],
 * exerciseExpandAnswer}): per exercise its exam point, the numbered question, its options and
 * the answer, shown at once when the saved preference says so, else behind a "查看答案" line.
 */
public class CardExerciseRender implements ICardRender {

    @Override
    public void renderViews(Context mContext, ViewGroup container, JSONObject data) {
        if (data == null) {
            return;
        }
        JSONArray exercises = data.optJSONArray("exercise");
        if (exercises == null) {
            return;
        }
        // The data carries the saved preference under the name of the LocalStorage entry; a
        // missing value reads as false, so answers start hidden.
        boolean expandAnswer = data.optBoolean(LocalStorage.exerciseExpandAnswer.toString());
        CardViews.addTopMargin(mContext, container);
        for (int i = 0; i < exercises.length(); i++) {
            JSONObject exercise = exercises.optJSONObject(i);
            if (exercise == null) {
                continue;
            }
            String examPoint = exercise.optString("examPoint");
            if (!TextUtils.isEmpty(examPoint)) {
                CardViews.addLabel(mContext, container, "考点：" + examPoint);
            }
            // Numbers come from the array index, so a skipped null entry leaves a gap. If entry 1
            // is null, the questions read "1." and "3.".
            CardViews.addText(mContext, container, (i + 1) + ". " + exercise.optString("question"));
            for (String option : CardViews.strings(exercise.optJSONArray("options"))) {
                CardViews.addText(mContext, container, option);
            }
            String answer = exercise.optString("answer");
            if (TextUtils.isEmpty(answer)) {
                // Without an answer, neither the answer line nor the link is added.
                continue;
            }
            final TextView answerView = CardViews.addText(mContext, container, "答案：" + answer,
                    R.color.cardrender_red, R.dimen.cardrender_txt);
            if (!expandAnswer) {
                // The answer view exists but is hidden, so a click only toggles visibility.
                answerView.setVisibility(View.GONE);
                final TextView showAnswer = CardViews.addText(mContext, container,
                        mContext.getString(R.string.cardrender_show_answer), R.color.cardrender_blue, R.dimen.cardrender_lbl_txt);
                // Revealing is one-way: the answer appears, the link hides, and nothing hides the
                // answer again.
                showAnswer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        answerView.setVisibility(View.VISIBLE);
                        showAnswer.setVisibility(View.GONE);
                    }
                });
            }
        }
    }
}
