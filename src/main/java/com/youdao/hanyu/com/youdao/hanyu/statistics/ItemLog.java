/*
 * Enumerates events for tabs and items on the detail pages. Each constant holds four strings read
 * through getters, with "event" as type, its own name as value and "1.9.0" as addVersion. The
 * constructor always sets the category to "item".
 */
package com.youdao.hanyu.com.youdao.hanyu.statistics;

/**
 * hanyu_client_item 参数是item
 */
public enum ItemLog {
    //字头详情页下各个tab标;
    dict_detail_hh("event", "item", "dict_detail_hh", "1.9.0"),
    /**
     * Each dictionary detail tab has its own value string.
     */
    dict_detail_antonym("event", "item", "dict_detail_antonym", "1.9.0"),
    dict_detail_baike("event", "item", "dict_detail_baike", "1.9.0"),
    dict_detail_classical_hint("event", "item", "dict_detail_classical_hint", "1.9.0"),
    dict_detail_exercise("event", "item", "dict_detail_exercise", "1.9.0"),
    dict_detail_idiom("event", "item", "dict_detail_idiom", "1.9.0"),
    dict_detail_net_explanation("event", "item", "dict_detail_net_explanation", "1.9.0"),
    dict_detail_relate_words("event", "item", "dict_detail_relate_words", "1.9.0"),
    //古诗文详情页下各个tab;
    classical_detail_translate("event", "item", "classical_detail_translate", "1.9.0"),
    /**
     * The classical detail tabs follow the same pattern.
     */
    classical_detail_analysis("event", "item", "classical_detail_analysis", "1.9.0"),
    classical_detail_tab_dict("event", "item", "classical_detail_tab_dict", "1.9.0"),
    classical_detail_tab_ancient("event", "item", "classical_detail_tab_ancient", "1.9.0");

    String type;
    String paramType;
    String paramVal;
    String addVersion;

    /**
     * Ignores the second argument and always stores "item".
     */
    ItemLog(String type, String paramType, String paramVal, String addVersion) {
        this.type = type;
        this.paramType = "item";
        this.paramVal = paramVal;
        this.addVersion = addVersion;
    }

    public String getType() {
        return type;
    }

    /**
     * Always "item".
     */
    public String getParamType() {
        return paramType;
    }

    /**
     * Equals name() for each constant here.
     */
    public String getParamVal() {
        return paramVal;
    }

    public String getAddVersion() {
        return addVersion;
    }
}
