/*
 * Renders recitation progress as colored paragraphs. Each renderText call gets every result so
 * far. Those before mChineseWordIndex belong to paragraphs already frozen in
 * preParagraphsCacheList, and the rest rebuild only the current paragraph, moving on when a word
 * runs past its end. A result is drawn black below score 0.2 and red otherwise, together with the
 * punctuation that follows it in the reference text. The returned list is the frozen paragraphs
 * plus the current one, which gets a finish marker and triggers onReciteFinish once the result
 * count matches the Chinese character count.
 */
package com.youdao.hanyu.model.recite;

import android.content.Context;
import android.text.style.ForegroundColorSpan;

import com.youdao.hanyu.util.TChar;
import com.youdao.hanyu.R;
import com.youdao.hanyu.com.youdao.hanyu.utils.SpannableBuilder;

import java.util.ArrayList;
import java.util.List;

public class ParagraphRenderStragety extends AbstractReciteDataParseStragety {

	/**
	 * mChineseWordIndex:已经归入前面段落的识别结果个数，识别结果列表从这里开始截取。
	 * 因为存在播放器以段落为单位播放，mChineseWordIndex源源不断的累加，但只画当前播放的几个汉字。
	 * */
	private int mChineseWordIndex = 0;
	/**
	 * 正在播放第几段，或者已经播放到第几段（根据识别结果字数更改，所以有可能跳动，比如从第3段到第8段）
	 */
	private int preParagraphsNum = -1;
	

	/**
	 * Parses the reference text at once so renderText can be called; null text leaves the
	 * paragraph arrays unset.
	 */
	public ParagraphRenderStragety(Context context,String jsonString) {
		initWithJsonString(context,jsonString);
	}



	@Override
	public ArrayList<SpannableBuilder> renderText(List<AssessRes> failWordList) {

		// Having no results yet yields null instead of an empty list.
		if (failWordList == null || failWordList.isEmpty()) {
			return null;
		}
		int baseWordIndex = mChineseWordIndex;
		if(mChineseWordIndex!=0){
			// Results before mChineseWordIndex belong to frozen paragraphs; baseWordIndex keeps
			// that offset for the finish check below.
			failWordList = failWordList.subList(mChineseWordIndex, failWordList.size());
		}
		
		ArrayList<SpannableBuilder> cntCacheList = new ArrayList<SpannableBuilder>();
		// indexWordInCheckTxt counts characters from the start of paragraph preParagraphsNum_i and
		// keeps running across paragraph breaks.
		int indexWordInCheckTxt = 0;
		// This is the paragraph after the last frozen one; it is 0 on the first call because
		// preParagraphsNum starts at -1.
		int preParagraphsNum_i = preParagraphsNum + 1;
		int cntParagraphNum = preParagraphsNum_i;// 当前所在段落，跨段时递增
		
		//这里要把indexWordInCheckTxt移动至第一个汉字,因为有可能从背诵数据的第一个字就是标点:。。。。
		while (TChar.checkType(checkParagraphsTxt[cntParagraphNum].charAt(indexWordInCheckTxt)) != TChar.CHINESE){
			indexWordInCheckTxt ++;
		}
		
		
		SpannableBuilder cntParagraphSS = new SpannableBuilder();
		// 逐个识别结果着色：
		// 汉字后紧跟的非汉字一并画上同样的颜色
		for(int i=0;i<failWordList.size();i++){

			
			AssessRes assessRes = failWordList.get(i);
			String failWord = assessRes.word;

			// Subtracting the lengths of paragraphs preParagraphsNum_i..cntParagraphNum-1 turns
			// the running index into an offset inside the current paragraph. With lengths 6 and 8,
			// starting at paragraph 0 and now in paragraph 1, index 7 maps to 7 - 6 + 0 = 1.
			if (failWord != null&&
					failWord.length()
					+ indexWordInCheckTxt//本次循环之后识别文本的index
					- getPreParagraphWordLength(cntParagraphNum)
					+ getPreParagraphWordLength(preParagraphsNum_i) //有可能已经跨行了，需要减去一些字数
					<= checkParagraphsTxt[cntParagraphNum].length() //并且并没有跨段
					) {// 如果不跨段
				// 把紧随其后的非汉字并入failWord
				indexWordInCheckTxt = indexWordInCheckTxt + failWord.length();
				while (
					indexWordInCheckTxt
					- getPreParagraphWordLength(cntParagraphNum)
					+ getPreParagraphWordLength(preParagraphsNum_i)
					< checkParagraphsTxt[cntParagraphNum].length()
					&& TChar.checkType(checkParagraphsTxt[cntParagraphNum]
								.charAt(
								indexWordInCheckTxt
								- getPreParagraphWordLength(cntParagraphNum)
								+ getPreParagraphWordLength(preParagraphsNum_i)
								)
							) != TChar.CHINESE
					){

					failWord += checkParagraphsTxt[cntParagraphNum].charAt(
								indexWordInCheckTxt
								- getPreParagraphWordLength(cntParagraphNum)
								+ getPreParagraphWordLength(preParagraphsNum_i)
							);
					indexWordInCheckTxt++;
				}
				// Appends the recognized word plus the absorbed punctuation, black below score 0.2
				// and red otherwise.
				cntParagraphSS.append(failWord, assessRes.score < 0.2 ? 
						new ForegroundColorSpan(mContext.getResources().getColor(R.color.black))
						: new ForegroundColorSpan(mContext.getResources().getColor(
								R.color.red)));
			} else if (failWord.length()
					+ indexWordInCheckTxt
					- getPreParagraphWordLength(cntParagraphNum)
					+ getPreParagraphWordLength(preParagraphsNum_i)
					> checkParagraphsTxt[cntParagraphNum].length()) {// 跨段
				// mChineseWordIndex becomes the start index of this call plus i here, so later calls
				// skip the results already drawn in frozen paragraphs.
				mChineseWordIndex = baseWordIndex + i;
				// 本段剩余部分
				String failWordPart1 = checkParagraphsTxt[cntParagraphNum]
						.substring(indexWordInCheckTxt
								- getPreParagraphWordLength(cntParagraphNum)
								+ getPreParagraphWordLength(preParagraphsNum_i)//cntParagraph可能已经不对了，要考虑减去一些字数
								);
				// The tail of the current paragraph from the offset is drawn in this result's
				// color. Adding its length moves the running index to the paragraph end, so the
				// punctuation loop below finds nothing more.
				int failWordTxtNum = failWordPart1.length();

				// 找到本段中第一个非汉字部分加入failWordPart1
				indexWordInCheckTxt = indexWordInCheckTxt + failWordTxtNum;
				while (
					indexWordInCheckTxt
					- getPreParagraphWordLength(cntParagraphNum)
					+ getPreParagraphWordLength(preParagraphsNum_i)
					< checkParagraphsTxt[cntParagraphNum].length()
					&& TChar.checkType(
							checkParagraphsTxt[cntParagraphNum]
							.charAt(indexWordInCheckTxt
									 - getPreParagraphWordLength(cntParagraphNum)
									 + getPreParagraphWordLength(preParagraphsNum_i))
							) 
					!= TChar.CHINESE) {
					failWordPart1 += checkParagraphsTxt[cntParagraphNum].charAt(indexWordInCheckTxt
							 - getPreParagraphWordLength(cntParagraphNum)
							 + getPreParagraphWordLength(preParagraphsNum_i));
					indexWordInCheckTxt++;
				}
				
				cntParagraphSS.append(
						failWordPart1,
						assessRes.score < 0.2 ? 
								new ForegroundColorSpan(mContext.getResources().getColor(R.color.black))
								: new ForegroundColorSpan(mContext.getResources().getColor(R.color.red)));
				
				// The finished paragraph is pushed to the local list; it is frozen into
				// preParagraphsCacheList after the loop.
				cntCacheList.add(cntParagraphSS);

				// The whole recognized word then opens the next paragraph, after that paragraph's
				// leading punctuation is skipped. Unless another break follows in this call, it is
				// drawn again next call as the first result past mChineseWordIndex.
				String failWordPart2 = failWord;
				// 换段
				cntParagraphNum++;
				cntParagraphSS = new SpannableBuilder();
				// 跳过新段落开头的非汉字
				while (
						indexWordInCheckTxt
						- getPreParagraphWordLength(cntParagraphNum)
						+ getPreParagraphWordLength(preParagraphsNum_i)
						< checkParagraphsTxt[cntParagraphNum].length()
						&& TChar.checkType(checkParagraphsTxt[cntParagraphNum]
								.charAt(indexWordInCheckTxt
											 - getPreParagraphWordLength(cntParagraphNum)
											 + getPreParagraphWordLength(preParagraphsNum_i))) 
							!= TChar.CHINESE ){
					indexWordInCheckTxt ++;
				}
				indexWordInCheckTxt += failWordPart2.length();
				while (
					indexWordInCheckTxt 
					- getPreParagraphWordLength(cntParagraphNum)
					+ getPreParagraphWordLength(preParagraphsNum_i)
					< checkParagraphsTxt[cntParagraphNum].length()
					&& TChar.checkType(
						checkParagraphsTxt[cntParagraphNum].charAt(indexWordInCheckTxt
								- getPreParagraphWordLength(cntParagraphNum)
								+ getPreParagraphWordLength(preParagraphsNum_i))) 
					!= TChar.CHINESE) {
					
					failWordPart2 += checkParagraphsTxt[cntParagraphNum].charAt(indexWordInCheckTxt
							- getPreParagraphWordLength(cntParagraphNum)
							+ getPreParagraphWordLength(preParagraphsNum_i));
					indexWordInCheckTxt++;
					
				}
				cntParagraphSS.append(
						failWordPart2,
						assessRes.score < 0.2 ? new ForegroundColorSpan(mContext.getResources().getColor(R.color.black))
								: new ForegroundColorSpan(mContext.getResources().getColor(R.color.red)));
			}
		}

		cntCacheList.add(cntParagraphSS);

		// Every builder but the last is a completed paragraph: three builders advance
		// preParagraphsNum by 2 and freeze two paragraphs.
		if (cntCacheList.size() > 1) {
			preParagraphsNum += cntCacheList.size() - 1;// preParagraphsNum保存有可能跨段的最新情况，方便计算

			if (this.preParagraphsCacheList == null) {
				this.preParagraphsCacheList = new ArrayList<SpannableBuilder>(
						cntCacheList.subList(0, cntCacheList.size() - 1));// 最后一段要再循环动态改变的
			} else {
				this.preParagraphsCacheList.addAll(new ArrayList<SpannableBuilder>(
						cntCacheList.subList(0, cntCacheList.size() - 1)));// 最后一段要再循环动态改变的
			}
		}


		// baseWordIndex plus the sublist size equals the full result count passed in.
		if( checkIsFinish(baseWordIndex + failWordList.size()))
		{//完工！

			// 最后一个连着完
			cntParagraphSS.append("\n(完)");
			
			if(listener!=null){
				listener.onReciteFinish();
			}
		}
		
		ArrayList<SpannableBuilder> allParagraphsArray = new ArrayList<SpannableBuilder>();
		if (preParagraphsCacheList != null) {
			allParagraphsArray.addAll(preParagraphsCacheList);
		}
		// The current paragraph goes last, after all frozen ones.
		allParagraphsArray
				.add(cntCacheList.get(cntCacheList.size() - 1));

		return allParagraphsArray;
	}

}
