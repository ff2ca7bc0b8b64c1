/*
 * Holds the reference text of a recitation exercise and the shared logic for comparing it with
 * scored recognition results. initWithJsonString must run first. It splits a JSON array of
 * paragraphs into space-free paragraphs plus Chinese-only copies, and the length helpers, tip
 * builders and finish check all read these. parseResult turns the server's word/score JSON into
 * AssessRes entries and tracks whether the entry count changed. Subclasses implement renderText to
 * turn that list into styled paragraphs, while getReciteScore, getTipsString and appendTips derive
 * scores and hints from the same state.
 */
package com.youdao.hanyu.com.youdao.hanyu.player.recite;

import android.content.Context;
import android.util.Log;

import com.youdao.hanyu.util.TChar;
import com.youdao.hanyu.com.youdao.hanyu.utils.JsonUtils;
import com.youdao.hanyu.com.youdao.hanyu.utils.SpannableBuilder;
import com.youdao.hanyu.com.youdao.hanyu.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class AbstractReciteDataParseStragety {
	/**
	 * 当前背诵内容
	 */
	protected String checkReciteTxt;
	
	/**
	 * The whole text filtered to Chinese characters only. It serves as the reference passed to
	 * speech assessment and as the target length in checkIsFinish.
	 */
	protected String checkReciteChineseTxt;
	/**
	 * 当前背诵段落
	 */
	protected String[] checkParagraphsTxt;
	/**
	 * 当前背诵汉字
	 */
	protected String[] checkparagraphsChineseTxt;
	//段落缓存
	protected ArrayList<SpannableBuilder> preParagraphsCacheList;
    
    protected Context mContext;
    
    

	public void initWithJsonString(Context context, String checkTxt) {
        //当前考核内容为空值，直接退出
        if(checkTxt == null){
            // The other methods assume this init has filled the arrays, so the paragraph arrays
            // stay null after a null argument.
            return ;
        }
        this.mContext = context;
        //拿到考核内容
        this.checkReciteTxt = checkTxt;
        //预处理，只保留汉字
        this.checkReciteChineseTxt = trimForChineseWord(checkReciteTxt);

        //内容字符串转化为JSON
        JSONArray sourceJsonArr = JsonUtils.jsonArr(checkReciteTxt);
        //获取段落数组

        this.checkParagraphsTxt = new String[sourceJsonArr.length()];
        //获取汉字考核段落数组
        this.checkparagraphsChineseTxt = new String[checkParagraphsTxt.length];
        // optString turns each JSON element into text, so both arrays hold one entry per element
        // at matching indexes.
        for(int i=0;i<checkparagraphsChineseTxt.length;i++){
            //把段落中的空格去掉
            checkParagraphsTxt[i] = StringUtils.trimAllSpace(sourceJsonArr.optString(i));
            //段落中只保留汉字
            checkparagraphsChineseTxt[i] = trimForChineseWord(checkParagraphsTxt[i]);
        }
    }

    public int getCkechParagraphNum(){
        return this.checkParagraphsTxt==null?0:this.checkParagraphsTxt.length;
    }

    public String getReciteChineseWords(){
        return this.checkReciteChineseTxt;
    }
    /**
     * 只保留字符串中的汉字
     */
    private String trimForChineseWord(String text){
        if(text == null)
            return "";
        StringBuilder builder = new StringBuilder();
        for(int i=0;i<text.length();i++){
            if(TChar.checkType(text.charAt(i))==TChar.CHINESE){
                builder.append(text.charAt(i));
            }
        }
        return builder.toString();
    }

	
	/**
	 * 解析服务器结果，按照单词分割，转换为列表
	 * @param res
	 * @return
	 */
	 public List<AssessRes> parseResult(String res){
        // A null input gives null rather than an empty list. A malformed response gives whatever
        // entries were parsed before the exception, because the catch keeps the partial list.
        if(res == null)
            return null;
        ArrayList<AssessRes> resultList = new ArrayList<AssessRes>();
        try {
            //解析返回数据格式，拆分为数组,计算的用于渲染的数组
            JSONArray words = new JSONArray(res);
            int length = words.length();
            AssessRes res_tmp;
            for(int i=0;i<length;i++){
                JSONObject word = words.getJSONObject(i);
                String single = word.getString("word");
                double score = word.getDouble("word_score");
                res_tmp = new AssessRes(single, score);
                resultList.add(res_tmp);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        //记录背诵长度是否变化
        if(resultList.size() == lastReciteLength) {
            isReciteLengthChange = false;
        } else {
            this.isReciteLengthChange = true;
            this.lastReciteLength = resultList.size();
        }
        return resultList;
    }

    protected boolean checkIsFinish(int currentLength){
        // The argument must be a count of Chinese characters, because punctuation is not in
        // checkReciteChineseTxt.
        return currentLength ==  (checkReciteChineseTxt.length());
    }

    /**
     * 当前段落之前的字数总和
     * @param paragraphsIndex
     * @return
     */
    protected int getPreParagraphWordLength(int paragraphsIndex){
        int count = 0;
        //累加之前各段落的长度
        if(paragraphsIndex>0){
            for(int i=0;i<paragraphsIndex;i++){
                // These lengths include punctuation, since checkParagraphsTxt only has spaces
                // removed.
                count+=checkParagraphsTxt[i].length();
            }
        }
        return count;
    }

    /**
     * 当前段落及之前段落的字数总和
     * @param paragraphsIndex
     * @return
     */
    protected int getPreAndNowParagraphWordLength(int paragraphsIndex){
        int count = 0;
        //累加到当前段落为止的长度
        if(paragraphsIndex>=0){
            // Example: with two paragraphs of length 6 each, index 0 gives 6 and index 1 gives 12.
            // An index past the end is capped at the array length and also gives 12, while
            // getPreParagraphWordLength(1) gives 6.
            for(int i=0;i<=paragraphsIndex&&i<checkParagraphsTxt.length;i++){
                count+=checkParagraphsTxt[i].length();
            }
        }
        return count;
    }

    class AssessRes{
        public String word;
        protected double score;

        public AssessRes(String word,double score){
            this.word =word;
            this.score = score;
        }
    }

    public enum TipsType{
        None,
            WordType,
            SentenceType;
    }

    public boolean isReciteLengthChange = false;
    public int lastReciteLength = 0;
	/**
	 * 最近一次背诵的汉字数量
	 */
	public int lastReciteCharLength = 0;

	public abstract ArrayList<SpannableBuilder> renderText(List<AssessRes> result);

    //根据最近背诵的字数，返回接下来的一句汉字作为提示
    public String getTipsString(){
        // lastReciteCharLength is an offset into the space-free paragraphs laid end to end,
        // punctuation included.
        int index = lastReciteCharLength;
        Log.e("zj test","index:"+lastReciteCharLength);
        //根据index找到起始段落和句子
        String resTipsString = "";
        // Trace with paragraph lengths 6 and 6 and index 8: paragraph 0 is skipped because 8 is
        // not below 6, and paragraph 1 matches because 8 is below 12. index then becomes 8 - 6 =
        // 2, and the run of Chinese characters starting at the first Chinese character from there
        // is returned. An index at or past the total length returns an empty string.
        for(int i=0;i<checkParagraphsTxt.length;i++){
            int preAndNowCount = getPreAndNowParagraphWordLength(i);
            if(index<preAndNowCount){
                //找到起始段落,
                //减少index，为一句话中的位置
                index = index-getPreParagraphWordLength(i);
                //如果当前字不是汉字，则跳至下一个汉字
                while(index<checkParagraphsTxt[i].length()){
                    if(TChar.checkType(checkParagraphsTxt[i].charAt(index))==TChar.CHINESE){
                        break;
                    }
                    index++;
                }
                int j = index;
                //跳至有字成员后，说明j指向的值是个汉字，继续向下计算，直至遇到非汉字，标志当前句子读完
                while(j<checkParagraphsTxt[i].length()){
                    if(TChar.checkType(checkParagraphsTxt[i].charAt(j))==TChar.CHINESE){
                        j++;
                    }else{
                        break;
                    }
                }
                //从句首到句尾即为该句子
                resTipsString = this.checkParagraphsTxt[i].substring(index, j);
                break;
            }
        }
        return resTipsString;
    }

    //考核结束回调
    public interface ReciteFinishListener{
        //全部完成
        public void onReciteFinish();
        public void onReciteScore(int[] score);
    }

    protected ReciteFinishListener listener ;

    public void setReciteFinishListener(ReciteFinishListener listener){
        this.listener = listener;
    }



    protected int[] getReciteScore(List<AssessRes> result){
        // Returns null for a null or empty list. Otherwise it returns {total words, words scoring
        // below 0.2}; for example, 10 words with 2 low scores give {10, 2}.
        if(result == null || result.size() == 0){
            return null;
        }
        int errorWords = 0;
        for(AssessRes assessRes :result){
            if(assessRes.score<0.2){
                errorWords++;
            }
        }
        int[] res = new int[]{result.size(),errorWords};
        return res;
    }

    public String appendTips(int index,int charIndex,TipsType type,int sentenceTips){
        //根据段落index,和段落内index，打印sentenceTips个提示
        //如打印2个句子
        String rs = "";
        // index must be a valid paragraph index, while a charIndex at or past the paragraph's end
        // just yields an empty string.
        String cp = checkParagraphsTxt[index];
        int j = charIndex;
        if(j>=cp.length())
            return rs;

        switch(type){
            case WordType:
                //提示3个汉字，并且带上其间的标点
                int wordTips = 0;
                //跳到第一个汉字为止
                while(j<cp.length()){
                    if(TChar.checkType(cp.charAt(j))==TChar.CHINESE){
                        break;
                    }
                    j++;
                }
                // Characters are copied until three Chinese ones are counted, so punctuation in
                // between makes the hint longer than three characters.
                while(wordTips<3){
                    if(j>=cp.length())
                        break;
                    rs+=cp.charAt(j);
                    if(TChar.checkType(cp.charAt(j))==TChar.CHINESE){
                        wordTips++;
                    }
                    j++;
                }
                break;
            case SentenceType:
                //根据句子个数，提示对应数量的句子
                while(sentenceTips>0){
                    sentenceTips--;
                    //遇到汉字时，构建一个句子
                    //1.推进到句子第一个字
                    while(j<cp.length()){
                        if(TChar.checkType(cp.charAt(j))==TChar.CHINESE){
                            break;
                        }
                        j++;
                    }
                    //2.根据标点符号组成句子，连续的，或是只有一个的标点符号算作一个句子
                    //2.1一直向下更新，直到非汉字的第一个标点时，说明当前句子已经生产完毕
                    while(j<cp.length()){
                        if(TChar.checkType(cp.charAt(j))==TChar.CHINESE){
                            rs+=cp.charAt(j);
                            j++;
                        }else{
                            //遇到标点后停止
                            break;
                        }
                    }
                    //3 .把连续的标点都作为当前句子的结尾
                    while(j<cp.length()
                            &&TChar.checkType(cp.charAt(j))!= TChar.CHINESE){
                        rs+=cp.charAt(j);
                        j++;
                    }
                }
                break;
        }
        return rs;
    }

}
