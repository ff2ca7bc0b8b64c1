/*
 * Holds one row of the "wordBasic" table describing a single character: its readings, stroke
 * count, radical, structure, traditional forms and stroke order. toJson exports it as a
 * JSONObject. The JSON-encoded string columns are reshaped on the way out, and every value that is
 * null or fails to parse is left out.
 */
package com.zalleren.k12yuwen.data.model;

import android.text.TextUtils;

import com.fenridor.android.TSQLite4Android.Col;
import com.fenridor.android.TSQLite4Android.Table;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * 汉字基本信息
 */
@Table(name = "wordBasic")
public class WordBasic {
	
	public static String Cols = "word,phones,totalStrokes,radical,wordStruct,zhHants,strokes,relatedWords";
	/** 汉字 */
	@Col
	private String word;
	/** 拼音 */
	@Col
	private String phones;
	/** 总笔画数*/
	@Col
	private Integer totalStrokes;
	/** 所属部首*/
	@Col
	private String radical;
	/** 结构 */
	@Col
	private String wordStruct;
	/** 繁体字*/
	@Col
	private String zhHants;
	/** 笔顺*/
	@Col
	private String strokes;
	/** 相关词汇*/
	@Col
	private String relatedWords;

	public String getWord() {
		return word;
	}

	public void setWord(String word) {
		this.word = word;
	}

	public String getPhones() {
		return phones;
	}

	public void setPhones(String phones) {
		this.phones = phones;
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

	public String getRelatedWords() {
		return relatedWords;
	}

	public void setRelatedWords(String relatedWords) {
		this.relatedWords = relatedWords;
	}
	
	public JSONObject toJson(){
		JSONObject json = new JSONObject();
		jsonPut(json, "word", word);
		// phones is stored as a JSON array string; each reading becomes an object, so
		// ["hǎo","hào"] yields [{"phone":"hǎo"},{"phone":"hào"}].
		jsonPut(json, "phones", phoneJson(phones));
		jsonPut(json, "totalStrokes", totalStrokes);
		jsonPut(json, "radical", radical);
		jsonPut(json, "wordStruct", wordStruct);
		// zhHants is expected to be a JSON array string; if it is null or unparseable, the key is
		// omitted.
		jsonPut(json, "zhHants", jsonArr(zhHants));
		if(!TextUtils.isEmpty(strokes)){
			try{
				JSONObject stroke = new JSONObject();
				// The stroke-order string is wrapped as {"stroke": strokes} and added only when it
				// is non-empty.
				stroke.put("stroke", strokes);
				jsonPut(json, "strokes", stroke);
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		return json;
	}
	
	private void jsonPut(JSONObject json, String key, Object val){
		// A null value is skipped, so a missing or unparseable field simply does not appear as a
		// key; put failures are swallowed.
		if(val==null) return;
		try{
			json.put(key, val);
		}catch (Exception e) {}
	}
	
	private JSONArray jsonArr(String arr){
		if(arr==null) return null;
		try{
			return new JSONArray(arr);
		}catch (Exception e) {
			return null;
		}
	}

	private JSONArray phoneJson(String phones) {
		try {
			JSONArray array = new JSONArray();
			// Any parse failure is caught and null is returned, and jsonPut then drops the
			// "phones" key.
			JSONArray origPhonesJson = new JSONArray(phones);
			for (int i = 0; i < origPhonesJson.length(); i++) {
				String phone = origPhonesJson.getString(i);
				JSONObject phoneJson = new JSONObject();
				phoneJson.put("phone", phone);
				array.put(phoneJson);
			}
			return array;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
