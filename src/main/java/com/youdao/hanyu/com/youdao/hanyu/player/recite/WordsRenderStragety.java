/*
 * Lines up per-word assessment results with the reference paragraphs and renders them as colored
 * text, one SpannableBuilder per paragraph. Rendered paragraphs are kept between calls in
 * preParagraphsCacheList. Each renderText call rewinds up to backOffset words from the end of that
 * cache and renders again from there with the newest results. It then splices the first new
 * paragraph into the last cached one and appends any further paragraphs. Punctuation and other
 * non-Chinese characters are taken from checkParagraphsTxt and attached to the word before them;
 * on completion an end marker is added and the listener gets the score and a finish call.
 */
package com.youdao.hanyu.com.youdao.hanyu.player.recite;

import android.content.Context;
import android.text.style.ForegroundColorSpan;
import android.util.Log;

import com.youdao.hanyu.util.TChar;
import com.youdao.hanyu.R;
import com.youdao.hanyu.com.youdao.hanyu.utils.SpannableBuilder;

import java.util.ArrayList;
import java.util.List;

public class WordsRenderStragety extends AbstractReciteDataParseStragety {

    public WordsRenderStragety(Context context, String finalParagraphs) {
        initWithJsonString(context, finalParagraphs);
    }

    //number of words taken back from the last cached paragraph and rendered again
    private static final int backOffset = 10;

    @Override
    public synchronized ArrayList<SpannableBuilder> renderText(List<AssessRes> voiceTxt) {
        if (voiceTxt == null || voiceTxt.isEmpty()) return null;

        //第一次测评
        int tmpOffset = backOffset;
        // The cache is reused unless it is empty or holds a single paragraph with fewer than
        // backOffset words; in those cases everything is rendered again from the first result.
        if (this.preParagraphsCacheList != null && this.preParagraphsCacheList.size() != 0 && (this.preParagraphsCacheList.size() != 1 || this.preParagraphsCacheList.get(0).wordCount() >= backOffset)) {

            //截取段落之间展示需要拼接的字，计算mChineseWordIndex 和 wordIndex
            if (this.preParagraphsCacheList.size() > 1 && this.preParagraphsCacheList.get(this.preParagraphsCacheList.size() - 1).wordCount() < backOffset) {
                tmpOffset = backOffset - this.preParagraphsCacheList.get(this.preParagraphsCacheList.size() - 1).wordCount();
                this.preParagraphsCacheList.remove(this.preParagraphsCacheList.size() - 1);
            }
        } else {
            tmpOffset = 0;
            //以防再次测评时 this.preParagraphsCacheList 的长度不为0
            this.preParagraphsCacheList = null;
        }

        int mChineseWordIndex = 0;
        int wordIndex = 0;

        // Index of the reference paragraph being filled: the last cached one, or 0 when there is
        // no cache.
        int preParagraphCacheListSize = preParagraphsCacheList == null ? 0 : preParagraphsCacheList.size() - 1;

        if (preParagraphsCacheList != null && preParagraphsCacheList.size() != 0) {
            //统计已缓存段落的中文字数和字符数
            for (SpannableBuilder assessRes : preParagraphsCacheList) {
                // mChineseWordIndex counts words, which are positions in voiceTxt; wordIndex
                // counts characters of the reference text, attached punctuation included.
                mChineseWordIndex += assessRes.wordCount();
                wordIndex += assessRes.charCount();
            }
        }

        if (tmpOffset != 0) {
            // Both counters move back past the rewound words; the character counter subtracts
            // getWordChars for each of the last tmpOffset word positions of the last cached
            // paragraph.
            mChineseWordIndex -= tmpOffset;
        }

        if (tmpOffset != 0 && preParagraphsCacheList != null && preParagraphsCacheList.size() != 0) {
            SpannableBuilder assessRes = preParagraphsCacheList.get(preParagraphsCacheList.size() - 1);
            for (int i = 1; i <= tmpOffset; i++) {
                wordIndex -= assessRes.getWordChars(assessRes.wordCount() - i);

            }
        }
        ArrayList<SpannableBuilder> newParagraphsCacheList = new ArrayList<>();

        //处理第一个de段落
        SpannableBuilder tmpCacheRes = new SpannableBuilder();

        // A negative start index is logged and clamped to 0.
        for (int i = mChineseWordIndex - preParagraphCacheListSize; i < voiceTxt.size(); i++) {
            if (i < 0) {
                Log.e("zj test", "preParagraphCacheListSize:" + preParagraphsCacheList.size());
                Log.e("zj test", "mChineseWordIndex:" + mChineseWordIndex);
                Log.e("zj test", "wordIndex:" + wordIndex);
                i = 0;
            }
            AssessRes tmp = voiceTxt.get(i);
            String nextText = tmp.word;
            // wordIndex minus getPreParagraphWordLength serves as the offset inside the current
            // reference paragraph; this branch runs when the word ends within that paragraph. A
            // null word matches neither branch and is skipped.
            if (nextText != null && nextText.length() + wordIndex - getPreParagraphWordLength(preParagraphCacheListSize) <= checkParagraphsTxt[preParagraphCacheListSize].length()) {
                wordIndex += nextText.length();
                //把紧随其后的非中文字符（标点、空格等）一并拼接到当前词
                while (wordIndex - getPreParagraphWordLength(preParagraphCacheListSize) < checkParagraphsTxt[preParagraphCacheListSize].length() && TChar.checkType(checkParagraphsTxt[preParagraphCacheListSize].charAt(wordIndex - getPreParagraphWordLength(preParagraphCacheListSize))) != TChar.CHINESE) {
                    nextText = nextText + checkParagraphsTxt[preParagraphCacheListSize].charAt(wordIndex - getPreParagraphWordLength(preParagraphCacheListSize));
                    wordIndex++;
                }
                // Scores below 0.2 take the main content color and all others take red.
                tmpCacheRes.append(nextText, tmp.score < 0.2 ? new ForegroundColorSpan(mContext.getResources().getColor(R.color.app_content_main_color)) : new ForegroundColorSpan(mContext.getResources().getColor(R.color.red)));
            } else if (nextText != null && nextText.length() + wordIndex - getPreParagraphWordLength(preParagraphCacheListSize) > checkParagraphsTxt[preParagraphCacheListSize].length()) {//当前词超出当前行 的情况
                //截取当前段落剩余的部分
                String paragraphTail = checkParagraphsTxt[preParagraphCacheListSize].substring(wordIndex - getPreParagraphWordLength(preParagraphCacheListSize));
                wordIndex += paragraphTail.length();
                //拼接其后的非中文字符
                while (wordIndex - getPreParagraphWordLength(preParagraphCacheListSize) < checkParagraphsTxt[preParagraphCacheListSize].length() && TChar.checkType(checkParagraphsTxt[preParagraphCacheListSize].charAt(wordIndex - getPreParagraphWordLength(preParagraphCacheListSize))) != TChar.CHINESE) {
                    paragraphTail = paragraphTail + checkParagraphsTxt[preParagraphCacheListSize].charAt(wordIndex - getPreParagraphWordLength(preParagraphCacheListSize));
                    wordIndex++;
                }
                tmpCacheRes.append(paragraphTail, tmp.score < 0.2 ? new ForegroundColorSpan(mContext.getResources().getColor(R.color.app_content_main_color)) : new ForegroundColorSpan(mContext.getResources().getColor(R.color.red)));

                //上一个段落添加到New 缓存列表中
                newParagraphsCacheList.add(tmpCacheRes);
                //换行符加一
                preParagraphCacheListSize++;
                //重置 tmpCacheRes
                tmpCacheRes = new SpannableBuilder();
                String nextParagraphsData = nextText;
                wordIndex += nextText.length();
                //下一个段落的第一个词
                while (wordIndex - getPreParagraphWordLength(preParagraphCacheListSize) < checkParagraphsTxt[preParagraphCacheListSize].length() && TChar.checkType(checkParagraphsTxt[preParagraphCacheListSize].charAt(wordIndex - getPreParagraphWordLength(preParagraphCacheListSize))) != TChar.CHINESE) {
                    nextParagraphsData = nextParagraphsData + checkParagraphsTxt[preParagraphCacheListSize].charAt(wordIndex - getPreParagraphWordLength(preParagraphCacheListSize));
                    wordIndex++;
                }
                tmpCacheRes.append(nextParagraphsData, tmp.score < 0.2 ? new ForegroundColorSpan(mContext.getResources().getColor(R.color.app_content_main_color)) : new ForegroundColorSpan(mContext.getResources().getColor(R.color.red)));
            }
        }

        // The last paragraph is added only if it received at least one word.
        if (tmpCacheRes.wordCount() != 0) {
            newParagraphsCacheList.add(tmpCacheRes);
        }

        if (checkIsFinish(voiceTxt.size())) {
            tmpCacheRes.append("\n（完）");

            if (listener != null) {
                listener.onReciteScore(getReciteScore(voiceTxt));
                listener.onReciteFinish();
            }
        }

        // After a rewind, the first new builder replaces the last tmpOffset words of the last
        // cached paragraph in place, under a lock on that builder. Any later new paragraphs are
        // appended, copied out of the subList view so the cache does not hold a view of the local
        // list.
        if (tmpOffset != 0 && preParagraphsCacheList != null && newParagraphsCacheList.size() != 0) {
            SpannableBuilder temp = preParagraphsCacheList.get(preParagraphsCacheList.size() - 1);
            SpannableBuilder toAppend = newParagraphsCacheList.get(0);
            int length = temp.wordCount();
            synchronized (temp) {
                temp.replaceText(length - tmpOffset, toAppend.getTexts(), toAppend.getSpans());
            }

            //skip the first, it was merged into the last cached paragraph
            if (newParagraphsCacheList.size() > 1) {
                List<SpannableBuilder> subList = new ArrayList<>(newParagraphsCacheList.subList(1, newParagraphsCacheList.size()));
                preParagraphsCacheList.addAll(subList);
            }
        } else {
            // Otherwise the new paragraphs replace the cache entirely.
            preParagraphsCacheList = newParagraphsCacheList;
        }

        /*保存已朗读的字符长度*/
        lastReciteCharLength = 0;
        // lastReciteCharLength becomes the total character count of every cached paragraph after
        // this call.
        for (SpannableBuilder spannableBuilder : preParagraphsCacheList) {
            lastReciteCharLength += spannableBuilder.charCount();
        }

        // The cache list itself is returned, so later calls keep changing what the caller holds.
        return preParagraphsCacheList;
    }

}
