package com.youdao.hanyu.com.youdao.hanyu.strategy.cardRender;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.youdao.hanyu.R;
import com.youdao.hanyu.com.youdao.hanyu.view.selectHelper.SelectTextHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CardRenderTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private String text(LinearLayout container, int index) {
        return ((TextView) container.getChildAt(index)).getText().toString();
    }

    @Test
    public void hhCardDrawsHeadwordsItemsAndHighlightedExamples() throws Exception {
        JSONObject hh = new JSONObject("{paraphrases:["
                + "{words:'好',phone:'hǎo',detailParas:[{paraItems:["
                + "{wordsAttri:'形',para:'优点多的',examples:['～人','']},{para:'友爱'}]}]},"
                + "{words:'好',phone:'hào',detailParas:[{superScript:'二',paraItems:[{para:'喜爱'}]}]}]}");
        LinearLayout container = new LinearLayout(context);
        new CardHHRender(new SelectTextHelper()).renderViews(context, container, hh);

        // top margin, head, item 1, its example, item 2, head, superscript, single item
        assertEquals(8, container.getChildCount());
        assertEquals("好 hǎo", text(container, 1));
        assertEquals("1.<形> 优点多的", text(container, 2));
        assertEquals("好人", text(container, 3));
        Spanned example = (Spanned) ((TextView) container.getChildAt(3)).getText();
        ForegroundColorSpan[] red = example.getSpans(0, 1, ForegroundColorSpan.class);
        assertEquals(context.getResources().getColor(R.color.cardrender_red), red[0].getForegroundColor());
        assertEquals("2. 友爱", text(container, 4));
        assertEquals("二", text(container, 6));
        assertEquals("喜爱", text(container, 7));
    }

    @Test
    public void exerciseAnswerWaitsForTapUnlessExpandIsSaved() throws Exception {
        String json = "{q:'好',exercise:[{examPoint:'字音',question:'读音是？',options:['A. hǎo','B. hào'],answer:'A'}]";
        LinearLayout hidden = new LinearLayout(context);
        new CardExerciseRender().renderViews(context, hidden, new JSONObject(json + ",exerciseExpandAnswer:false}"));
        View answer = hidden.getChildAt(5);
        assertEquals("答案：A", ((TextView) answer).getText().toString());
        assertEquals(View.GONE, answer.getVisibility());
        hidden.getChildAt(6).performClick();
        assertEquals(View.VISIBLE, answer.getVisibility());
        assertEquals(View.GONE, hidden.getChildAt(6).getVisibility());

        LinearLayout expanded = new LinearLayout(context);
        new CardExerciseRender().renderViews(context, expanded, new JSONObject(json + ",exerciseExpandAnswer:true}"));
        assertEquals(6, expanded.getChildCount());
        assertEquals(View.VISIBLE, expanded.getChildAt(5).getVisibility());
    }
}
