/*
 * Holds the reference text of a recitation and the helpers that score recognizer output against
 * it. initWithJsonString must run first: it splits a JSON array into one space-stripped string per
 * paragraph and keeps Chinese-only forms of the whole text and of each paragraph. parseResult
 * turns recognizer JSON into AssessRes items for a subclass's renderText. The length helpers
 * convert between whole-text and per-paragraph offsets, and getTipsString and appendTips cut hints
 * from the paragraph text.
 */
package com.youdao.hanyu.model.recite;

import android.content.Context;
import android.util.Log;

import com.youdao.hanyu.util.TChar;
import com.youdao.hanyu.com.youdao.hanyu.utils.SpannableBuilder;
import com.youdao.hanyu.com.youdao.hanyu.utils.StringUtils;
import com.youdao.hanyu.com.youdao.hanyu.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class AbstractReciteDataParseStragety {

	public boolean isReciteLengthChange = false;
	public int lastReciteLength = 0;
	/**
	 * Offset into the concatenated paragraph text, punctuation included, from which getTipsString
	 * takes its hint.
	 */
	public int lastReciteCharLength = 0;
	

	protected String checkReciteTxt;
	protected String checkReciteChineseTxt;
	protected String[] checkParagraphsTxt;
	/**
	 * checkparagraphsChineseTxt[i]:第i段中的汉字
	 */
	protected String[] checkparagraphsChineseTxt;
	/**
	 * preParagraphsCacheList:播放中只保留当前正在播放的段落，前面的段落全放在这里，做数据统计用。
	 * 例如播到第3段，就是把第0，1，2段存在这里。
	 */
	protected ArrayList<SpannableBuilder> preParagraphsCacheList;
	protected Context mContext;

	protected ReciteFinishListener listener;

	public abstract ArrayList<SpannableBuilder> renderText(List<AssessRes> resList);

	/**
	 * One recognized word and its score; a score below 0.2 counts as correct in both scoring and
	 * coloring.
	 */
	class AssessRes {
		public AssessRes(String word, double score) {
			this.word = word;
			this.score = score;
		}

		public String word;
		protected double score;
	}

	/**
	 * 解析背诵文本，json为每段一项的数组
	 * @param context
	 * @param jsonString
	 */
	public void initWithJsonString(Context context,String jsonString) {
		if(jsonString != null){
			mContext = context;
			checkReciteTxt = jsonString;
			// Filters the raw JSON string, so only characters TChar marks CHINESE remain and the
			// array's brackets, quotes and commas drop out.
			checkReciteChineseTxt = trimForChineseWord(checkReciteTxt);
			JSONArray jsonObj = JsonUtils.jsonArr(checkReciteTxt);
			checkParagraphsTxt = new String[jsonObj.length()];
			checkparagraphsChineseTxt = new String[checkParagraphsTxt.length];
			for (int i = 0; i < checkparagraphsChineseTxt.length; i++) {
				checkParagraphsTxt[i] = StringUtils.trimAllSpace(jsonObj.optString(i));
				checkparagraphsChineseTxt[i] = trimForChineseWord(checkParagraphsTxt[i]);
			}
		}
	}
	
	public int getCkechParagraphNum(){
		return checkParagraphsTxt!=null ? checkParagraphsTxt.length : 0;
	}
	
	public String getReciteChineseWords(){
		return checkReciteChineseTxt;
	}

	private String trimForChineseWord(String str) {
		if (str == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < str.length(); i++) {
			if (TChar.checkType(str.charAt(i)) == TChar.CHINESE) {
				sb.append(str.charAt(i));
			}
		}
		return sb.toString();
	}

	public List<AssessRes> parseResult(String str) {
		if (str == null) {
			return null;
		}
		List<AssessRes> result = new ArrayList<AssessRes>();
		try {
			JSONArray rrr = new JSONArray(str);
			int count = rrr.length();
			for (int i = 0; i < count; i++) {
				JSONObject word = rrr.getJSONObject(i);
				String w = word.getString("word");
				double s = word.getDouble("word_score");
				AssessRes assessRes = new AssessRes(w, s);
				result.add(assessRes);
			}

		} catch (Exception e) {
			// A malformed entry stops parsing there, but the items read before it are still
			// returned.
			e.printStackTrace();
		}
		
		// Repeated calls with the same number of results clear isReciteLengthChange; a new count
		// sets the flag and is stored.
		if(result.size() == lastReciteLength){
			isReciteLengthChange = false;
		}else{
			isReciteLengthChange = true;
			lastReciteLength =result.size();
		}
		return result;
	}

	/**
	 * number:第0段表示getPreParagraphWordLength(0),是数值0。
	 */
	protected int getPreParagraphWordLength(int number) {
		// Sums the full lengths, punctuation included, of paragraphs 0..number-1: lengths 5, 4, 6
		// with number 2 give 9. number must not exceed the paragraph count.
		if (number<=0) {
			return 0;
		}
		int result = 0;
		for (int i = 0; i < number; i++) {
			result += checkParagraphsTxt[i].length();
		}
		return result;
	}
	
	protected int getPreAndNowParagraphWordLength(int number){
		// Includes paragraph number itself and stops at the last paragraph: lengths 5, 4, 6 give 9
		// for number 1 and 15 for number 5.
		if (number<0) {
			return 0;
		}
		int result = 0;
		for (int i = 0; i <= number && i<checkParagraphsTxt.length; i++) {
			result += checkParagraphsTxt[i].length();
		}
		return result;
	}

	public String getTipsString(){
		int i;
		int tmp = lastReciteCharLength;
		String tipsStr = "";
		Log.e("zj test", "index:"+lastReciteCharLength);
		// 找到对应段落
		for (i = 0; i < checkParagraphsTxt.length; i++) {
			// Skips paragraphs ending at or before the offset: lengths 5, 4 with offset 7 skip
			// paragraph 0 and give in-paragraph offset 2 in paragraph 1.
			int lastLength = getPreAndNowParagraphWordLength(i);
			if (tmp >= lastLength) {
				continue;
			}
			// 找到本段中的位置
			tmp = tmp - getPreParagraphWordLength(i);
			// 找到本段中第一个汉字
			while (tmp < checkParagraphsTxt[i].length()
					&& TChar.checkType(checkParagraphsTxt[i].charAt(tmp)) != TChar.CHINESE)
				tmp++;
			int start = tmp;
			// 找到本段中第一个非汉字
			while (tmp < checkParagraphsTxt[i].length()
					&& TChar.checkType(checkParagraphsTxt[i].charAt(tmp)) == TChar.CHINESE)
				tmp++;
			tipsStr = checkParagraphsTxt[i].substring(start, tmp);
			break;
		}
		// An offset at or past the end of the text matches no paragraph and leaves the hint empty.
		return tipsStr;
	}
	
	protected boolean checkIsFinish(int fullParagraphAssessResLength){
		return fullParagraphAssessResLength == checkReciteChineseTxt.length();
	}
	
	protected int[] getReciteScore(List<AssessRes> spannableList){
		if(spannableList!=null && spannableList.size()!=0){
			int[] result = new int[2];
			result[0] = spannableList.size();
			int right = 0;
			for(AssessRes res:spannableList){
				// Lower is better: scores 0.1, 0.5, 0.0 give {3, 2}.
				if(res.score<0.2){
					right ++;
				}
			}
			result[1] = right;  
			return result;
		}
		return null;
	}
	
	public String appendTips(int paragraphNo,int wordNo,TipsType tipsType,int tipsSentenceNum){
		String tipsString = "";
		String cntParagraph = checkParagraphsTxt[paragraphNo];
		// wordNo is an offset inside paragraphNo; at or past its end, and for None, the hint is
		// empty.
		if(wordNo < cntParagraph.length()){
			switch(tipsType){
			case WordType:
				// 找到下一个汉字
				while (wordNo < cntParagraph.length()&&TChar.checkType(cntParagraph.charAt(wordNo)) != TChar.CHINESE) {
					wordNo++;
				}
				// 提示下三个字
				int number = 0;
				// Takes characters until three Chinese ones are in, keeping punctuation between
				// them: from 月 in 床前明月光，疑是 this yields 月光，疑.
				while (number < 3 && wordNo < cntParagraph.length()) {
					tipsString += cntParagraph.charAt(wordNo);
					if(TChar.checkType(cntParagraph.charAt(wordNo)) == TChar.CHINESE){
						number++;
					}
						
					wordNo++;
				}
				break;
			case SentenceType:
				// Each pass adds one Chinese run and the punctuation after it, so 2 yields two
				// clauses and 0 or less yields an empty hint.
				while(tipsSentenceNum>0){
					tipsSentenceNum--;
					// 找到下一个汉字
					while (wordNo < cntParagraph.length()&&TChar.checkType(cntParagraph.charAt(wordNo)) != TChar.CHINESE) {
						wordNo++;
					}
					// 提示本句子中汉字
					while (wordNo < cntParagraph.length() && TChar.checkType(cntParagraph.charAt(wordNo)) == TChar.CHINESE) {
						tipsString += cntParagraph.charAt(wordNo);
						wordNo++;
					}
					// 提示本句子中非汉字
					while (wordNo < cntParagraph.length() && TChar.checkType(cntParagraph.charAt(wordNo)) != TChar.CHINESE) {
						tipsString += cntParagraph.charAt(wordNo);
						wordNo++;
					}
					
				}
				
				break;
			default:
				break;
			}
		}
		
		return tipsString;
	}

	
	public void setReciteFinishListener(ReciteFinishListener listener){
		this.listener = listener;
	}
	public enum TipsType{
		None,
		WordType,
		SentenceType
	}
	
	public static interface ReciteFinishListener{
		/** score[0]: total word number, score[1]: right word number */
		public void onReciteScore(int[] score);
		public void onReciteFinish();
	}
	
}
