/*
 * Checks how recitation marking lays a speech recogniser's answers over a text given as a JSON
 * array of paragraphs. parseResult turns an answer into words, and renderText returns one builder
 * per paragraph reached, coloring each word by its score. The strategy keeps state between
 * answers, so a later answer is laid over what was drawn before. Reaching the end reports the
 * score and then finish to the listener. The helpers build recogniser answers and read the colors
 * back out of the builders.
 */
package com.youdao.hanyu.com.youdao.hanyu.player.recite;

import static org.junit.Assert.assertEquals;

import android.text.style.ForegroundColorSpan;

import com.youdao.hanyu.R;
import com.youdao.hanyu.com.youdao.hanyu.utils.SpannableBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** How the recognised words are laid on the text, and what the hints and the score count. */
@RunWith(RobolectricTestRunner.class)
public class ReciteMarkingTest {
    /**
     * Each paragraph has 10 characters and 2 punctuation marks, so the whole text has 20 words.
     */
    private static final String TWO_PARAGRAPHS = "[\"床前明月光，疑是地上霜。\",\"举头望明月，低头思故乡。\"]";

    /** Each word heard takes the punctuation after it in the text; a word scored 0.2 or more is red; the hint is the rest of the sentence. */
    @Test
    public void heardWordsAreLaidOnTheText() {
        WordsRenderStragety text = new WordsRenderStragety(RuntimeEnvironment.getApplication(), TWO_PARAGRAPHS);
        // Six words are heard, all in the first paragraph, and index 3 is scored 0.9.
        List<SpannableBuilder> marked = text.renderText(text.parseResult(heard("床前明月光疑", 3)));
        assertEquals(1, marked.size());
        assertEquals("[床, 前, 明, 月, 光，, 疑]", marked.get(0).getTexts().toString());
        assertEquals("[0, 0, 0, 1, 0, 0]", wrong(marked.get(0)));
        // The hint is the rest of the first sentence after the last word heard.
        assertEquals("是地上霜", text.getTipsString());
    }

    /** A later answer marks its last words again and runs on into the next paragraph. */
    @Test
    public void laterAnswerRemarksLastWordsAndRunsOn() {
        WordsRenderStragety text = new WordsRenderStragety(RuntimeEnvironment.getApplication(), TWO_PARAGRAPHS);
        // The first answer reaches into the second paragraph with index 9 wrong. The second answer
        // scores everything 0 and goes three words further, so the word at index 9 is drawn
        // normally again.
        text.renderText(text.parseResult(heard("床前明月光疑是地上霜举", 9)));
        List<SpannableBuilder> marked = text.renderText(text.parseResult(heard("床前明月光疑是地上霜举头望")));
        assertEquals(2, marked.size());
        assertEquals("床前明月光，疑是地上霜。", marked.get(0).build().toString());
        assertEquals("[0, 0, 0, 0, 0, 0, 0, 0, 0, 0]", wrong(marked.get(0)));
        assertEquals("举头望", marked.get(1).build().toString());
        // The hint is what remains of the second paragraph's first sentence after the third word.
        assertEquals("明月", text.getTipsString());
    }

    /** A word ending a paragraph that has no closing punctuation is drawn there, and the next word opens the next paragraph. */
    @Test
    public void wordEndingABareParagraphIsDrawn() {
        WordsRenderStragety text = new WordsRenderStragety(RuntimeEnvironment.getApplication(), "[\"床前明月光\",\"疑是地上霜\"]");
        List<SpannableBuilder> marked = text.renderText(text.parseResult(heard("床前明月光疑")));
        assertEquals("床前明月光", marked.get(0).build().toString());
        assertEquals("疑", marked.get(1).build().toString());
    }

    /** The whole text heard ends the recitation with {words, words right}; the rest are the missed words. */
    @Test
    public void wholeTextHeardEndsWithWordsAndRightWords() {
        WordsRenderStragety text = new WordsRenderStragety(RuntimeEnvironment.getApplication(), TWO_PARAGRAPHS);
        final List<String> told = new ArrayList<>();
        text.setReciteFinishListener(new AbstractReciteDataParseStragety.ReciteFinishListener() {
            public void onReciteFinish() {
                told.add("finish");
            }

            public void onReciteScore(int[] score) {
                told.add(Arrays.toString(score));
            }
        });
        // Wrong at indexes 2 and 15, so 20 words with 18 right. The score is reported before
        // finish, and the last paragraph gets the end mark.
        List<SpannableBuilder> marked = text.renderText(text.parseResult(heard("床前明月光疑是地上霜举头望明月低头思故乡", 2, 15)));
        assertEquals("举头望明月，低头思故乡。\n（完）", marked.get(1).build().toString());
        assertEquals("[[20, 18], finish]", told.toString());
    }

    /** The recogniser's answer: each character with word_score 0, or 0.9 at the given places. */
    public static String heard(String words, int... wrong) {
        // Builds a JSON array of objects, one per character. The ternary promotes 0 to double, so
        // heard("床前", 1) gives [{"word":"床","word_score":0.0},{"word":"前","word_score":0.9}].
        StringBuilder b = new StringBuilder("[");
        for (int i = 0; i < words.length(); i++) {
            boolean bad = false;
            // Scans every given place, so repeated or out-of-range places do no harm.
            for (int w : wrong) bad |= w == i;
            b.append(i == 0 ? "" : ",").append("{\"word\":\"").append(words.charAt(i)).append("\",\"word_score\":").append(bad ? 0.9 : 0).append('}');
        }
        return b.append(']').toString();
    }

    /** 1 for each word drawn red, 0 for the others (the empty piece a paragraph ends with is no word). */
    private static String wrong(SpannableBuilder marked) {
        // The red color is resolved from the app's resources so it can be compared with each
        // span's color.
        int red = RuntimeEnvironment.getApplication().getResources().getColor(R.color.red);
        List<Integer> out = new ArrayList<>();
        for (int i = 0; i < marked.wordCount(); i++) {
            // Texts and spans are parallel lists. Skipping empty pieces keeps only real words in
            // the output.
            if (marked.getTexts().get(i).isEmpty()) continue;
            // Assumes the span at each word index is a ForegroundColorSpan.
            out.add(((ForegroundColorSpan) marked.getSpans().get(i)).getForegroundColor() == red ? 1 : 0);
        }
        return out.toString();
    }
}
