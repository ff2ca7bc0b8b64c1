/*
 * Maps one row of the innerWord table onto fields through the @Table and @Col annotations, and
 * turns that row into JSON for display. Pronunciations, traditional forms and related words are
 * kept as JSON text in String columns and are converted only when a builder method runs.
 * toWordBasicJson draws on the modern fields plus stroke and structure data, while
 * toAncientWordJson uses only the word and the classical phones. Neither builder reads hasModern
 * or hasClassical, so callers decide which one applies.
 */
package com.youdao.hanyu.com.youdao.hanyu.db.model;

import android.text.TextUtils;

import com.fenridor.android.TSQLite4Android.Col;
import com.fenridor.android.TSQLite4Android.Table;
import com.youdao.hanyu.com.youdao.hanyu.utils.JsonUtils;

import org.json.JSONObject;

@Table(name = "innerWord")
public class InnerWord
{
    public static final String Cols="word,hasModern,hasClassical,modernPhones,classicalPhones,totalStrokes,radical,wordStruct,zhHants,strokes,modernRelatedWords,classicalRelatedWords";

    @Col private String word;                 // "单词"
    @Col private boolean hasModern;           // "有没有现代音"
    @Col private boolean hasClassical;        // "有没有古音"
    @Col private String  modernPhones;        // "现代音json"
    @Col private String  classicalPhones;     // "古音json"
    /**
     * Integer rather than int, so a row without a stroke count holds null instead of 0.
     */
    @Col private Integer totalStrokes;        // "总笔画数"
    @Col private String  radical;             // "部首"
    @Col private String  wordStruct;          // "结构"
    @Col private String  zhHants;             // "港台繁体"
    @Col private String  strokes;             // "笔顺"
    @Col private String  modernRelatedWords;  // "现代所有组词json"
    @Col private String  classicalRelatedWords;// "古代所有组词json"


    public InnerWord(){}


    /**
     * Builds the basic-info object from word, modern phones, stroke count, radical, structure and
     * traditional forms, each passed through JsonUtils; classicalPhones and both related-words
     * columns are left out.
     */
    public JSONObject toWordBasicJson()
    {
        JSONObject wordBasic=new JSONObject();
        JsonUtils.jsonPut(wordBasic,"word",word);
        JsonUtils.jsonPut(wordBasic,"phones", JsonUtils.phoneJson(modernPhones));
        JsonUtils.jsonPut(wordBasic,"totalStrokes",totalStrokes);
        JsonUtils.jsonPut(wordBasic,"radical",radical);
        JsonUtils.jsonPut(wordBasic,"wordStruct",wordStruct);
        JsonUtils.jsonPut(wordBasic,"zhHants", JsonUtils.jsonArr(zhHants));
        // The strokes key is added only for a non-empty value and is nested as an object, so
        // strokes "abc" yields "strokes":{"stroke":"abc"}, while a null or empty value leaves the
        // key out entirely.
        if(!TextUtils.isEmpty(strokes))
        {
            // JSONObject.put declares a checked JSONException; if it is thrown, the trace is
            // printed and the object is returned without strokes.
            try
            {
                JSONObject stroke=new JSONObject();
                stroke.put("stroke",strokes);
                JsonUtils.jsonPut(wordBasic,"strokes",stroke);
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return wordBasic;
    }


    /**
     * Uses the same word key as the basic JSON but takes phones from classicalPhones, giving the
     * classical reading view.
     */
    public JSONObject toAncientWordJson()
    {
        JSONObject ancientWord=new JSONObject();
        JsonUtils.jsonPut(ancientWord,"word",word);
        JsonUtils.jsonPut(ancientWord,"phones", JsonUtils.phoneJson(classicalPhones));
        return ancientWord;
    }


    public String getWord()
    {
        return word;
    }
    public void setWord(String word)
    {
        this.word = word;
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
    public Integer getTotalStrokes()
    {
        return totalStrokes;
    }
    public void setTotalStrokes(Integer totalStrokes)
    {
        this.totalStrokes = totalStrokes;
    }
    public String getRadical()
    {
        return radical;
    }
    public void setRadical(String radical)
    {
        this.radical = radical;
    }
    public String getWordStruct()
    {
        return wordStruct;
    }
    public void setWordStruct(String wordStruct)
    {
        this.wordStruct = wordStruct;
    }
    public String getZhHants()
    {
        return zhHants;
    }
    public void setZhHants(String zhHants)
    {
        this.zhHants = zhHants;
    }
    public String getStrokes()
    {
        return strokes;
    }
    public void setStrokes(String strokes)
    {
        this.strokes = strokes;
    }
    public String getModernRelatedWords()
    {
        return modernRelatedWords;
    }
    public void setModernRelatedWords(String modernRelatedWords)
    {
        this.modernRelatedWords = modernRelatedWords;
    }
    public String getClassicalRelatedWords()
    {
        return classicalRelatedWords;
    }
    public void setClassicalRelatedWords(String classicalRelatedWords)
    {
        this.classicalRelatedWords = classicalRelatedWords;
    }
}
