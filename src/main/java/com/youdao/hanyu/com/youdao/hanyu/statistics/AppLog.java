/*
 * Enumerates app-state events. Each constant holds a type, a category, a value and the release
 * that added it. Every constant passes "event" as type and its own name as value, and the
 * constructor always sets the category to "other".
 */
package com.youdao.hanyu.com.youdao.hanyu.statistics;

/**
 * hanyu_client_other 参数是other
 */
public enum AppLog {
    //hh是否存在;
    app_have_hh("event", "other", "app_have_hh", "1.9.0"),
    //成语是否存在;
    app_have_idiom("event", "other", "app_have_idiom", "1.9.0"),
    //words_net是否存在;
    app_have_word_net("event", "other", "app_have_word_net", "1.9.0"),
    /**
     * Both app_have_word_net and app_have_words_net exist, and they are distinct values.
     */
    app_have_words_net("event", "other", "app_have_words_net", "1.9.0"),
    //words_basic是否存在;
    app_have_word_basic("event", "other", "app_have_word_basic", "1.9.0"),
    /**
     * This is the words_basic counterpart; it is distinct from app_have_word_basic.
     */
    app_have_words_basic("event", "other", "app_have_words_basic", "1.9.0"),
    app_network("event", "other", "app_network", "1.9.0"),
    //app快捷搜索是否开启;
    app_quick_search_enable("event", "other", "app_quick_search_enable", "1.9.0"),
    //恢复出厂设置，开启sentence 评分;
    app_exercise_default_open("event", "other", "app_exercise_default_open", "1.9.0"),
    //app当前用户是否登录;
    app_user_has_login("event", "other", "app_user_has_login", "2.0.0"),
    //app当前夜间浏览开启或者关闭;
    app_night_mode_enable("event", "other", "app_night_mode_enable", "2.1.0"),
    //当前选择教材;
    app_grade_textbook("event", "other", "app_grade_textbook", "2.2.0");

    String type;
    String paramType;
    String paramVal;
    String addVersion;

    /**
     * The category is always "other", whatever the second argument is.
     */
    AppLog(String type, String paramType, String paramVal, String addVersion) {
        this.type = type;
        this.paramType = "other";
        this.paramVal = paramVal;
        this.addVersion = addVersion;
    }

    public String getType() {
        return type;
    }

    /**
     * Always "other".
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
