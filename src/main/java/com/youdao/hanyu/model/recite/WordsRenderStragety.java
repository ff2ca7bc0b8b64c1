/*
 * Turns speech-assessment results for a recitation into colored, per-paragraph SpannableBuilder
 * text, and caches the paragraphs already rendered so each new batch redraws only the tail.
 * renderText keeps the inherited preParagraphsCacheList between calls. It backs off up to
 * backOffset words from the cached end and re-renders from the matching position in the result
 * list against the reference paragraphs in checkParagraphsTxt. It then splices the first new
 * paragraph back into the last cached one. When the results reach the end, it appends an end mark
 * and reports the score and the finish to the listener.
 */
package com.youdao.hanyu.model.recite;

import android.content.Context;
import android.text.style.ForegroundColorSpan;
import android.util.Log;

import com.youdao.hanyu.util.TChar;
import com.youdao.hanyu.R;
import com.youdao.hanyu.com.youdao.hanyu.utils.SpannableBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * 短句背诵渲染策略
 */

public class WordsRenderStragety extends AbstractReciteDataParseStragety {

    /** 最小保留句子长度 **/
    private static final int backOffset = 10;

    /**
     * The reference text goes to the inherited initWithJsonString before any rendering happens.
     */
    public WordsRenderStragety(Context context, String reciteTxt) {
        initWithJsonString(context, reciteTxt);
    }

    /**
     * Synchronized because every call reads and rewrites the shared cache and
     * lastReciteCharLength. A null or empty result returns null and leaves the cache untouched.
     * Otherwise the returned list is the cache object itself, so later calls change what earlier
     * callers hold.
     */
    @Override
    public synchronized ArrayList<SpannableBuilder> renderText(List<AssessRes> result) {
        ArrayList<SpannableBuilder> spannableBuilderArrayList = null;

        if (result != null && !result.isEmpty()) {
            // Decides how many trailing words to redraw. If the cache is null or empty, or holds
            // one paragraph under 10 words, everything is redrawn: tmpOffset is 0 and the cache is
            // dropped. If there are several paragraphs and the last has, say, 4 words, that
            // paragraph is removed and tmpOffset becomes 6, so 4 + 6 = 10 words are redrawn in
            // total.
            int tmpOffset = backOffset;//句尾要保留的字数偏移
            if (preParagraphsCacheList != null && preParagraphsCacheList.size() != 0
                    && (preParagraphsCacheList.size() != 1 || preParagraphsCacheList.get(0).wordCount() >= backOffset)) {
                if (preParagraphsCacheList.size()>1 && preParagraphsCacheList.get(preParagraphsCacheList.size()-1).wordCount()<backOffset){
                    tmpOffset = backOffset-preParagraphsCacheList.get(preParagraphsCacheList.size()-1).wordCount();
                    preParagraphsCacheList.remove(preParagraphsCacheList.size()-1);
                }
            }else {
                tmpOffset = 0;
                preParagraphsCacheList = null;
            }

            // After the steps below, mChineseWordIndex is the number of cached words kept and
            // wordIndex the number of cached characters kept. These are the points in result and
            // in the reference text where rendering resumes.
            int mChineseWordIndex = 0;//句尾帧索引位置
            int wordIndex = 0;//句尾字索引位置
            int paragraphIndex = 0;//待识别的行索引位置

            // Rendering resumes in the last cached paragraph; with no cache it starts at paragraph
            // 0.
            if (preParagraphsCacheList != null){
                paragraphIndex = preParagraphsCacheList.size()-1;
            }

            if (preParagraphsCacheList != null && preParagraphsCacheList.size() != 0){
                for (SpannableBuilder spannableBuilder : preParagraphsCacheList){
                    mChineseWordIndex += spannableBuilder.wordCount();
                    wordIndex += spannableBuilder.charCount();
                }
            }

            mChineseWordIndex -= tmpOffset;

            // getWordChars gives the characters counted for one word, so subtracting those of the
            // last tmpOffset words moves wordIndex back in step with mChineseWordIndex. Example:
            // one cached paragraph of 25 words and 30 characters gives mChineseWordIndex 15, and
            // wordIndex 30 minus the characters of words 15 to 24.
            if (preParagraphsCacheList != null && preParagraphsCacheList.size() != 0) {
                SpannableBuilder spannableBuilder = preParagraphsCacheList.get(preParagraphsCacheList.size()-1);

                for (int i = 1;i <= tmpOffset;i++){
                    wordIndex -= spannableBuilder.getWordChars(spannableBuilder.wordCount()-i);
                }
            }

            spannableBuilderArrayList = new ArrayList<>();
            SpannableBuilder spannableBuilder = new SpannableBuilder();
            // The start subtracts paragraphIndex because each paragraph break appends pieces for
            // one result entry into two builders, so summed word counts run one ahead per break. A
            // negative start is logged and clamped to 0.
            for (int i = mChineseWordIndex - paragraphIndex;i < result.size();i++){
                if (i<0){
                    Log.e("rs test","preParagraphCacheListSize:"+preParagraphsCacheList.size());
                    Log.e("rs test","mChineseWordIndex:"+mChineseWordIndex);
                    Log.e("rs test","wordIndex:"+wordIndex);
                    i = 0;
                }
                AssessRes assessRes = result.get(i);
                String str = assessRes.word;
                // wordIndex minus getPreParagraphWordLength(paragraphIndex) is the offset inside
                // the current reference paragraph. If the recognized word still fits there, it is
                // appended together with any non-Chinese characters that follow it in the
                // reference text, so punctuation takes the word's color. Scores under 0.2 render
                // black and all others red; a null word is skipped.
                if (str != null && str.length() + wordIndex - getPreParagraphWordLength(paragraphIndex) <= checkParagraphsTxt[paragraphIndex].length()) {
                    wordIndex += str.length();
                    while (wordIndex - getPreParagraphWordLength(paragraphIndex) <checkParagraphsTxt[paragraphIndex].length()
                            && TChar.checkType(checkParagraphsTxt[paragraphIndex].charAt(wordIndex - getPreParagraphWordLength(paragraphIndex)))!=TChar.CHINESE){
                        str = str+checkParagraphsTxt[paragraphIndex].charAt(wordIndex - getPreParagraphWordLength(paragraphIndex));
                        wordIndex++;
                    }
                    spannableBuilder.append(str,assessRes.score<0.2 ? new ForegroundColorSpan(mContext.getResources().getColor(R.color.black))
                                    : new ForegroundColorSpan(mContext.getResources().getColor(R.color.red))
                    );
                }else if (str != null && str.length() + wordIndex - getPreParagraphWordLength(paragraphIndex) > checkParagraphsTxt[paragraphIndex].length()){
                    String lastSubStr = checkParagraphsTxt[paragraphIndex].substring(wordIndex - getPreParagraphWordLength(paragraphIndex));
                    wordIndex += lastSubStr.length();
                    while (wordIndex - getPreParagraphWordLength(paragraphIndex) <checkParagraphsTxt[paragraphIndex].length()
                            && TChar.checkType(checkParagraphsTxt[paragraphIndex].charAt(wordIndex - getPreParagraphWordLength(paragraphIndex)))!=TChar.CHINESE){
                        lastSubStr = lastSubStr+checkParagraphsTxt[paragraphIndex].charAt(wordIndex - getPreParagraphWordLength(paragraphIndex));
                        wordIndex++;
                    }
                    spannableBuilder.append(lastSubStr,assessRes.score<0.2 ? new ForegroundColorSpan(mContext.getResources().getColor(R.color.black))
                                    : new ForegroundColorSpan(mContext.getResources().getColor(R.color.red))
                    );
                    spannableBuilderArrayList.add(spannableBuilder);
                    paragraphIndex++;
                    spannableBuilder = new SpannableBuilder();
                    String nextSubStr = str;
                    wordIndex += str.length();
                    while (wordIndex - getPreParagraphWordLength(paragraphIndex) <checkParagraphsTxt[paragraphIndex].length()
                            && TChar.checkType(checkParagraphsTxt[paragraphIndex].charAt(wordIndex - getPreParagraphWordLength(paragraphIndex)))!=TChar.CHINESE){
                        nextSubStr = nextSubStr+checkParagraphsTxt[paragraphIndex].charAt(wordIndex - getPreParagraphWordLength(paragraphIndex));
                        wordIndex++;
                    }
                    spannableBuilder.append(nextSubStr,assessRes.score<0.2 ? new ForegroundColorSpan(mContext.getResources().getColor(R.color.black))
                                    : new ForegroundColorSpan(mContext.getResources().getColor(R.color.red))
                    );
                }

            }

            // The last builder is kept only if it holds words.
            if (spannableBuilder.wordCount() != 0) {
                spannableBuilderArrayList.add(spannableBuilder);
            }

            //完成，加完字
            if (checkIsFinish(result.size())){
                spannableBuilder.append("\n（完）");
                if (listener != null){
                    listener.onReciteScore(getReciteScore(result));
                    listener.onReciteFinish();
                }
            }

            // When a tail was backed off, the first new paragraph replaces the last cached one
            // from word wordCount() minus tmpOffset onward (word 15 in the example above), and the
            // remaining new paragraphs are appended. Otherwise the new list becomes the cache.
            if (tmpOffset != 0 && preParagraphsCacheList != null && spannableBuilderArrayList.size()!=0){
                SpannableBuilder spannableBuilder1 = preParagraphsCacheList.get(preParagraphsCacheList.size()-1);
                SpannableBuilder spannableBuilder2 = spannableBuilderArrayList.get(0);
                int index = spannableBuilder1.wordCount()-tmpOffset;
                synchronized (spannableBuilder1) {
                    spannableBuilder1.replaceText(index,spannableBuilder2.getTexts(),spannableBuilder2.getSpans());
                }
                //第一句已合并到末尾句子，其余句子追加到缓存
                if (spannableBuilderArrayList.size() > 1){
                    preParagraphsCacheList.addAll(new ArrayList<>(spannableBuilderArrayList.subList(1,spannableBuilderArrayList.size())));
                }
            }else {
                preParagraphsCacheList = spannableBuilderArrayList;
            }

            //更新总数
            lastReciteCharLength = 0;
            // lastReciteCharLength is recomputed as the character total of the whole cache after
            // merging.
            for (SpannableBuilder spannableBuilder1 : preParagraphsCacheList){
                lastReciteCharLength += spannableBuilder1.charCount();
            }

            spannableBuilderArrayList = preParagraphsCacheList;
        }
        return spannableBuilderArrayList;
    }
}
