/*
 * Entity for one row of the innerWord table, holding an entry's modern and classical readings,
 * stroke data, radical, structure, variant forms and related words. Two methods project it to
 * JSON, toWordBasicJson for the modern view and toAncientWordJson for the classical one, both
 * through the shared jsonPut, phoneJson and jsonArr helpers. The getters and setters are plain
 * field access.
 */
package com.youdao.hanyu.data.model;

import static com.youdao.hanyu.com.youdao.hanyu.utils.JsonUtils.jsonArr;
import static com.youdao.hanyu.com.youdao.hanyu.utils.JsonUtils.jsonPut;
import static com.youdao.hanyu.com.youdao.hanyu.utils.JsonUtils.phoneJson;

import android.text.TextUtils;

import com.fenridor.android.TSQLite4Android.Col;
import com.fenridor.android.TSQLite4Android.Table;

import org.json.JSONObject;

@Table(name="innerWord")
public class InnerWord {//innerWord表对应的实体

	public static final String Cols = "word,hasModern,hasClassical,modernPhones,classicalPhones,totalStrokes,radical,wordStruct,zhHants,strokes,modernRelatedWords,classicalRelatedWords";

	@Col
	private String word;		//汉语词语
	@Col
	private boolean hasModern;
	@Col
	private boolean hasClassical;
	@Col
	private String modernPhones;
	@Col
	private String classicalPhones;		//古代拼音
	/**
	 * Boxed Integer, so it may be null and reaches jsonPut as an object.
	 */
	@Col
	private Integer totalStrokes;
	@Col
	private String radical;		//部首
	@Col
	private String wordStruct;		//组字结构
	@Col
	private String zhHants;
	@Col
	private String strokes;
	@Col
	private String modernRelatedWords;		//相关词语
	@Col
	private String classicalRelatedWords;		//古文中的相关词语

	/**
	 * Builds the modern view from the entry, its modern phones, stroke count, radical, structure
	 * and variants; related words and the hasModern/hasClassical flags are left out.
	 */
	public JSONObject toWordBasicJson(){
		JSONObject wordBasic = new JSONObject();
		jsonPut(wordBasic, "word", word);
		jsonPut(wordBasic, "phones", phoneJson(modernPhones));
		jsonPut(wordBasic, "totalStrokes", totalStrokes);		//总笔画数
		jsonPut(wordBasic, "radical", radical);		//部首
		jsonPut(wordBasic, "wordStruct", wordStruct);		//组字结构
		jsonPut(wordBasic, "zhHants", jsonArr(zhHants));		//繁体
		//笔顺因为不是json格式，所以需要拼接下
		if(!TextUtils.isEmpty(strokes)){
			try{
				JSONObject strokes_obj = new JSONObject();
				strokes_obj.put("stroke", strokes);
				jsonPut(wordBasic, "strokes", strokes_obj);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return wordBasic;
	}

	/**
	 * Classical counterpart: only the entry and its classicalPhones, with no stroke, radical or
	 * variant data.
	 */
	public JSONObject toAncientWordJson(){
		JSONObject ancientWord = new JSONObject();
		jsonPut(ancientWord, "word", word);		//单词
		jsonPut(ancientWord, "phones", phoneJson(classicalPhones));		//发音
		return ancientWord;
	}

	public String getWord() {
		return word;
	}

	public void setWord(String word) {
		this.word = word;
	}

	public boolean isHasModern() {
		return hasModern;
	}

	public void setHasModern(boolean hasModern) {
		this.hasModern = hasModern;
	}

	public boolean isHasClassical() {
		return hasClassical;
	}

	public void setHasClassical(boolean hasClassical) {
		this.hasClassical = hasClassical;
	}

	public String getModernPhones() {
		return modernPhones;
	}

	public void setModernPhones(String modernPhones) {
		this.modernPhones = modernPhones;
	}

	public String getClassicalPhones() {
		return classicalPhones;
	}

	public void setClassicalPhones(String classicalPhones) {
		this.classicalPhones = classicalPhones;
	}

	public Integer getTotalStrokes() {
		return totalStrokes;
	}

	public void setTotalStrokes(Integer totalStrokes) {
		this.totalStrokes = totalStrokes;
	}

	public String getRadical() {
		return radical;
	}

	public void setRadical(String radical) {
		this.radical = radical;
	}

	public String getWordStruct() {
		return wordStruct;
	}

	public void setWordStruct(String wordStruct) {
		this.wordStruct = wordStruct;
	}

	public String getZhHants() {
		return zhHants;
	}

	public void setZhHants(String zhHants) {
		this.zhHants = zhHants;
	}

	public String getStrokes() {
		return strokes;
	}

	public void setStrokes(String strokes) {
		this.strokes = strokes;
	}

	public String getModernRelatedWords() {
		return modernRelatedWords;
	}

	public void setModernRelatedWords(String modernRelatedWords) {
		this.modernRelatedWords = modernRelatedWords;
	}

	public String getClassicalRelatedWords() {
		return classicalRelatedWords;
	}

	public void setClassicalRelatedWords(String classicalRelatedWords) {
		this.classicalRelatedWords = classicalRelatedWords;
	}

}
