/*
 * Maps one row of the innerWords table, a multi-character entry whose modern and classical
 * pronunciations are stored as JSON text, and renders it as JSON. Both builders emit the same two
 * keys, words and phones, and differ only in which phones column feeds JsonUtils.phoneJson.
 */
package com.youdao.hanyu.com.youdao.hanyu.db.model;

import com.fenridor.android.TSQLite4Android.Col;
import com.fenridor.android.TSQLite4Android.Table;
import com.youdao.hanyu.com.youdao.hanyu.utils.JsonUtils;

import org.json.JSONObject;

@Table(name = "innerWords")
public class InnerWords
{
    public static final String Cols="words,hasModern,hasClassical,modernPhones,classicalPhones";

    @Col private String words;            // "词语"
    @Col private boolean hasModern;       // "有没有现代音"
    @Col private boolean hasClassical;    // "有没有古音"
    @Col private String modernPhones;     // "现代音json"
    @Col private String classicalPhones;  // "古音json"


    public InnerWords(){}


    /**
     * Uses modernPhones without checking hasModern, so a row with no modern reading still gets a
     * phones entry built from whatever that column holds.
     */
    public JSONObject toWordsBasicJson()
    {
        JSONObject wordsBasic=new JSONObject();
        JsonUtils.jsonPut(wordsBasic,"words",words);
        JsonUtils.jsonPut(wordsBasic,"phones", JsonUtils.phoneJson(modernPhones));
        return wordsBasic;
    }


    /**
     * Mirrors toWordsBasicJson but uses classicalPhones; the local name is reused, but the object
     * is a separate one.
     */
    public JSONObject toAncientWordsJson()
    {
        JSONObject wordsBasic=new JSONObject();
        JsonUtils.jsonPut(wordsBasic,"words",words);
        JsonUtils.jsonPut(wordsBasic,"phones", JsonUtils.phoneJson(classicalPhones));
        return wordsBasic;
    }


    public String getWords()
    {
        return words;
    }
    public void setWords(String words)
    {
        this.words = words;
    }
    public boolean isHasModern()
    {
        return hasModern;
    }
    public void setHasModern(boolean hasModern)
    {
        this.hasModern = hasModern;
    }
    public boolean isHasClassical()
    {
        return hasClassical;
    }
    public void setHasClassical(boolean hasClassical)
    {
        this.hasClassical = hasClassical;
    }
    public String getModernPhones()
    {
        return modernPhones;
    }
    public void setModernPhones(String modernPhones)
    {
        this.modernPhones = modernPhones;
    }
    public String getClassicalPhones()
    {
        return classicalPhones;
    }
    public void setClassicalPhones(String classicalPhones)
    {
        this.classicalPhones = classicalPhones;
    }
}
