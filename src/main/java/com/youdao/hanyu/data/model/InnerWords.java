/*
 * Entity for one row of the innerWords table: an entry with its modern and classical phone
 * strings, projected to JSON by two methods that differ only in which phone string they read.
 */
package com.youdao.hanyu.data.model;

import static com.youdao.hanyu.com.youdao.hanyu.utils.JsonUtils.jsonPut;
import static com.youdao.hanyu.com.youdao.hanyu.utils.JsonUtils.phoneJson;

import com.fenridor.android.TSQLite4Android.Col;
import com.fenridor.android.TSQLite4Android.Table;

import org.json.JSONObject;

@Table(name = "innerWords")
public class InnerWords {

	public static final String Cols = "words,hasModern,hasClassical,modernPhones,classicalPhones";

	@Col
	private String words;		//汉语词语
	@Col
	private boolean hasModern;
	@Col
	private boolean hasClassical;
	@Col
	private String modernPhones;
	@Col
	private String classicalPhones;		//古代拼音

	/**
	 * Emits the keys words and phones, the latter built from modernPhones through phoneJson; the
	 * two flags are not included.
	 */
	public JSONObject toWordsBasicJson() {
		JSONObject wordsBasic = new JSONObject();
		jsonPut(wordsBasic, "words", words);
		jsonPut(wordsBasic, "phones", phoneJson(modernPhones));		//现在的
		return wordsBasic;
	}
        
        /**
         * Same keys as toWordsBasicJson, but phones are built from classicalPhones.
         */
        public JSONObject toAncientWordsJson() {
		JSONObject wordsBasic = new JSONObject();
		jsonPut(wordsBasic, "words", words);
		jsonPut(wordsBasic, "phones", phoneJson(classicalPhones));		//过去的
		return wordsBasic;
	}

	public String getWords() {
		return words;
	}

	public void setWords(String words) {
		this.words = words;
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

}
