/*
 * Holds one row of the "wordsBasic" table, a word together with its readings stored as a JSON
 * array string. toJson exports the word as is and reshapes the readings into an array of {"phone":
 * ...} objects. Readings that cannot be parsed are left out of the output.
 */
package com.zalleren.k12yuwen.data.model;

import com.fenridor.android.TSQLite4Android.Col;
import com.fenridor.android.TSQLite4Android.Table;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * 词基本信息
 */
@Table(name = "wordsBasic")
public class WordsBasic {
	
	public static final String Cols = "words,phones";
	/** 词*/
	@Col
	private String words;
	/** 拼音 */
	@Col
	private String phones;

	public String getWords() {
		return words;
	}
	
	public void setWords(String words) {
		this.words = words;
	}
	
	public String getPhones() {
		return phones;
	}
	
	public void setPhones(String phones) {
		this.phones = phones;
	}
	
	public JSONObject toJson(){
		JSONObject rst = new JSONObject();
		jsonPut(rst, "words", words);
		try {
			// This put replaces any value already stored under "words"; an exception is logged
			// rather than thrown.
			rst.put("words", this.words);
		} catch (Exception e) {
			e.printStackTrace();
		}
		jsonPut(rst, "phones", phoneJson(phones));
		return rst;
	}
	
	private JSONArray phoneJson(String phones){
		try{
			JSONArray array = new JSONArray();
			// Each string element becomes {"phone": element}, e.g. ["cí"] gives [{"phone":"cí"}].
			// Any parse error returns null, so the "phones" key is omitted.
			JSONArray origPhonesJson = new JSONArray(phones);
			for(int i=0; i<origPhonesJson.length(); i++){
				String phone = origPhonesJson.getString(i);
				JSONObject phoneJson = new JSONObject();
				phoneJson.put("phone", phone);
				array.put(phoneJson);
			}
			return array;
		}catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private void jsonPut(JSONObject json, String key, Object val){
		// Null values are skipped and put errors are ignored.
		if(val==null) return;
		try{
			json.put(key, val);
		}catch (Exception e) {}
	}
	
}
