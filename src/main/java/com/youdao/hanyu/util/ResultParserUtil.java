/*
 * Copies the sections of a dictionary lookup reply into a WordDetail, wrapping each JSON section
 * in a WebViewCardData tagged with a section key and a title from the app's string resources.
 * parseWordDetail takes the idiom branch when a "chwordsdict" object exists, and the
 * basic-dictionary branch only otherwise. It then fills the reference, "hh" and "ce_new" cards
 * whichever branch ran. The get…FromJson helpers turn a missing or mistyped key into 0, an empty
 * string or null instead of an exception, so the parser can test each optional section with a null
 * check.
 */
package com.youdao.hanyu.util;

import com.youdao.hanyu.App;
import com.youdao.hanyu.R;
import com.youdao.hanyu.model.Chengyu;
import com.youdao.hanyu.com.youdao.hanyu.webview.Paraphrase;
import com.youdao.hanyu.com.youdao.hanyu.webview.WebViewCardData;
import com.youdao.hanyu.model.WordDetail;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResultParserUtil {

    /**
     * Always returns true; an exception after the baike step is printed and skips the remaining
     * sections, while cards already set on word stay in place.
     */
    public static boolean parseWordDetail(WordDetail word, JSONObject jObj) {
        try {
            // The baike card has its own try, so a missing "baike" key skips only that card.
            try {
                JSONObject jBaike = jObj.getJSONObject("baike");
                WebViewCardData baike = new WebViewCardData(word.getWord(), "baike", App.getApp().getString(R.string.baike));
                baike.setDefination(jBaike);
                word.setBaike(baike);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            JSONObject jChengyu = getJSONObjectFromJson(jObj, "chwordsdict");
            JSONObject jBasic = getJSONObjectFromJson(jObj, "basedict");
            if (null != jChengyu) {
                // Type 2 marks the idiom branch; an existing Chengyu on the word is reused, so its
                // basic card is not rebuilt on a repeat parse.
                word.setWordType(2);
                Chengyu chengyu = word.getChengyu();
                if (chengyu == null) {
                    chengyu = new Chengyu(word.getWord());
                }
                if (word.getBasic() == null) {
                    // This branch reads "basic" from the top level of the reply, while the
                    // basic-dictionary branch below reads it from inside "basedict".
                    JSONObject base = getJSONObjectFromJson(jObj, "basic");
                    if (base != null) {
                        WebViewCardData baseData = new WebViewCardData(word.getWord(), "basic", App.getApp().getString(R.string.shiyi));
                        baseData.setDefination(base);
                        word.setBasic(baseData);
                    }
                }
                if (chengyu.getBasic() == null) {
                    JSONObject bas = getJSONObjectFromJson(jObj, "basic_idiom");
                    if (bas != null) {
                        WebViewCardData basic = new WebViewCardData(word.getWord(), "basic_idiom", App.getApp().getString(R.string.shiyi));
                        basic.setDefination(bas);
                        chengyu.setBasic(basic);
                    }
                }
                // Story, usage and differentiate are replaced on every parse when present, unlike
                // the basic cards, which are set only while still null.
                JSONObject sto = getJSONObjectFromJson(jObj, "idiom_story");
                if (sto != null) {
                    WebViewCardData story = new WebViewCardData(word.getWord(), "idiom_story", App.getApp().getString(R.string.story));
                    story.setDefination(sto);
                    chengyu.setStory(story);
                }
                JSONObject usa = getJSONObjectFromJson(jObj, "usage");
                if (usa != null) {
                    WebViewCardData usage = new WebViewCardData(word.getWord(), "usage", App.getApp().getString(R.string.usage));
                    usage.setDefination(usa);
                    chengyu.setUsage(usage);
                }
                JSONObject ana = getJSONObjectFromJson(jObj, "differentiate");
                if (ana != null) {
                    WebViewCardData bianxi = new WebViewCardData(word.getWord(), "differentiate", App.getApp().getString(R.string.words_bianxi));
                    bianxi.setDefination(ana);
                    chengyu.setDifferentiate(bianxi);
                }
                word.setChengyu(chengyu);

            } else if (null != jBasic) {
                if (word.getBasic() == null) {
                    JSONObject base = getJSONObjectFromJson(jBasic, "basic");
                    if (base != null) {
                        WebViewCardData baseData = new WebViewCardData(word.getWord(), "basic", App.getApp().getString(R.string.shiyi));
                        baseData.setDefination(base);
                        word.setBasic(baseData);
                    }
                }
                // Word type 0 gets related words and detailed paraphrases; any other type gets the
                // differentiate card on the word itself instead.
                if (word.getWordType() == 0) {
                    JSONObject citiao = getJSONObjectFromJson(jBasic, "releatedWords");
                    if (citiao != null)
                        word.setCitiaoList(citiao);

                    JSONObject jXiangxi = getJSONObjectFromJson(jObj, "detailparadict");
                    if (null != jXiangxi) {
                        JSONArray array = getJSONArrayFromJson(jXiangxi, "paraphrase");
                        if (array != null && array.length() > 0) {
                            // Each call appends to the reference phrase list without clearing it.
                            // Only entries with a non-empty detail_para array become Paraphrase
                            // items, each with its "phone" value or an empty string.
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject temp = array.getJSONObject(i);
                                JSONArray paras = getJSONArrayFromJson(temp, "detail_para");
                                if (paras != null && paras.length() > 0) {
                                    Paraphrase p = new Paraphrase(word.getWord(), getStringFromJson(temp, "phone"));
                                    WebViewCardData shiyi = new WebViewCardData(word.getWord(), "citation_word", App.getApp().getString(R.string.shiyi));
                                    shiyi.setDefination(temp);
                                    p.setShiyi(shiyi);
                                    word.getRefPhraseList().add(p);
                                }
                            }
                        }
                    }
                } else {
                    JSONObject ana = getJSONObjectFromJson(jObj, "differentiate");
                    if (ana != null) {
                        WebViewCardData bianxi = new WebViewCardData(word.getWord(), "differentiate", App.getApp().getString(R.string.words_bianxi));
                        bianxi.setDefination(ana);
                        word.setDifferentiate(bianxi);
                    }
                }
                // The phrase list is filled only while empty, so a second parse of the same word
                // adds no duplicates.
                if (word.getPhraseList().size() < 1) {
                    JSONArray array = getJSONArrayFromJson(jBasic, "paraphrase");
                    if (array != null && array.length() > 0) {
                        for (int i = 0; i < array.length(); i++) {
                            // getJSONObject throws on a non-object entry, which ends the whole
                            // parse through the outer catch.
                            JSONObject temp = array.getJSONObject(i);
                            JSONArray paras = getJSONArrayFromJson(temp, "detail_para");
                            if (paras != null && paras.length() > 0) {
                                Paraphrase p = new Paraphrase(word.getWord(), getStringFromJson(temp, "phone"));
                                WebViewCardData shiyi = new WebViewCardData(word.getWord(), "basic_words", App.getApp().getString(R.string.shiyi));
                                shiyi.setDefination(temp);
                                p.setShiyi(shiyi);
                                word.getPhraseList().add(p);
                            }
                        }
                    }
                }
            }

            // These three cards are read from the top level for every word type, even when neither
            // dictionary branch ran.
            JSONObject jRef = getJSONObjectFromJson(jObj, "refparadict");
            if (null != jRef) {
                WebViewCardData ref = new WebViewCardData(word.getWord(), "citation_words", App.getApp().getString(R.string.ref));
                ref.setDefination(jRef);
                word.setRef(ref);
            }
            JSONObject jHanyucidian = getJSONObjectFromJson(jObj, "hh");
            if (null != jHanyucidian) {
                WebViewCardData hanyucidian = new WebViewCardData(word.getWord(), "hh", App.getApp().getString(R.string.hanyucidian));
                hanyucidian.setDefination(jHanyucidian);
                word.setHanyucidian(hanyucidian);
            }

            JSONObject jHanyingcidian = getJSONObjectFromJson(jObj, "ce_new");
            if (null != jHanyingcidian) {
                WebViewCardData hanyingcidian = new WebViewCardData(word.getWord(), "ce_new", App.getApp().getString(R.string.hanyingcidian));
                hanyingcidian.setDefination(jHanyingcidian);
                word.setHanyingcidian(hanyingcidian);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Returns 0 when the key is missing or not an int, so a stored 0 cannot be told apart from
     * absence.
     */
    public static int getIntFromJson(JSONObject jObj, String str) {
        int re = 0;
        try {
            re = jObj.getInt(str);
        } catch (Exception e) {
        }
        return re;
    }

    /**
     * A missing key yields an empty string rather than null.
     */
    public static String getStringFromJson(JSONObject jObj, String str) {
        String re = "";

        try {
            re = jObj.getString(str);
        } catch (Exception e) {
        }
        return re;
    }

    /**
     * Both container helpers return null for a missing key or a value of another type, which
     * callers treat as an absent section.
     */
    public static JSONArray getJSONArrayFromJson(JSONObject jObj, String str) {
        JSONArray re = null;

        try {
            re = jObj.getJSONArray(str);
        } catch (Exception e) {
            re = null;
        }
        return re;
    }

    public static JSONObject getJSONObjectFromJson(JSONObject jObj, String str) {
        JSONObject re = null;

        try {
            re = jObj.getJSONObject(str);
        } catch (Exception e) {
            re = null;
        }
        return re;
    }
}
