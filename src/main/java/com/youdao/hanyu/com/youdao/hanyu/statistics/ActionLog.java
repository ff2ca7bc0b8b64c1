/*
 * Enumerates the user-action events. Each constant holds four strings read through getters: a
 * type, a parameter category, a value and the release that added it. Every constant passes "event"
 * as type and its own name as value, and uses one of 1.9.0, 2.0.0, 2.1.0 or 2.2.0 as addVersion.
 * The constructor always sets the category to "action", whatever the second argument says. The
 * enum only stores these strings; it sends nothing itself.
 */
package com.youdao.hanyu.com.youdao.hanyu.statistics;

/**
 * hanyu_client_action 参数是action
 */
public enum ActionLog {
    //古诗文详情页tab栏中各个操作;
    classical_detail_actionbar_listen_click("event", "action", "classical_detail_actionbar_listen_click", "1.9.0"),
    /**
     * The classical detail toolbar constants differ only in the value string, and each was added
     * in 1.9.0.
     */
    classical_detail_actionbar_recite_click("event", "action", "classical_detail_actionbar_recite_click", "1.9.0"),
    classical_detail_actionbar_search_click("event", "action", "classical_detail_actionbar_search_click", "1.9.0"),
    classical_detail_actionbar_menu_click("event", "action", "classical_detail_actionbar_menu_click", "1.9.0"),
    /**
     * The item_* values are separate events from menu_click, so each one has its own value.
     */
    classical_detail_actionbar_item_cache_click("event", "action", "classical_detail_actionbar_item_cache_click", "1.9.0"),
    classical_detail_actionbar_item_share_click("event", "action", "classical_detail_actionbar_item_share_click", "1.9.0"),
    classical_detail_actionbar_item_feedback_click("event", "action", "classical_detail_actionbar_item_feedback_click", "1.9.0"),
    //字词详情页tab栏中各个操作;
    dict_detail_actionbar_search_click("event", "action", "dict_detail_actionbar_search_click", "1.9.0"),
    /**
     * The dictionary detail toolbar group mirrors the classical one, each constant under its own
     * value string.
     */
    dict_detail_actionbar_menu_click("event", "action", "dict_detail_actionbar_menu_click", "1.9.0"),
    dict_detail_actionbar_item_Pinyin_click("event", "action", "dict_detail_actionbar_item_Pinyin_click", "1.9.0"),
    /**
     * Pinyin, Bushou and Bihuashu keep the same capitalisation in both the constant and the value
     * string.
     */
    dict_detail_actionbar_item_Bushou_click("event", "action", "dict_detail_actionbar_item_Bushou_click", "1.9.0"),
    dict_detail_actionbar_item_Bihuashu_click("event", "action", "dict_detail_actionbar_item_Bihuashu_click", "1.9.0"),
    dict_detail_actionbar_item_feedback_click("event", "action", "dict_detail_actionbar_item_feedback_click", "1.9.0"),
    //字词详情页相关操作;
    dict_detail_phone_click("event", "action", "dict_detail_phone_click", "1.9.0"),
    /**
     * These dict_detail_* constants, like the rest, store "action" as their category.
     */
    dict_detail_words_click("event", "action", "dict_detail_words_click", "1.9.0"),
    dict_detail_relate_click("event", "action", "dict_detail_relate_click", "1.9.0"),
    //古诗文卡片点击展开和关闭
    classical_detail_card_close("event", "action", "classical_detail_card_close", "1.9.0"),
    /**
     * Open and close are two distinct values, not one event with a state.
     */
    classical_detail_card_open("event", "action", "classical_detail_card_open", "1.9.0"),
    //字词卡片点击展开和关闭
    dict_detail_card_close("event", "action", "dict_detail_card_close", "1.9.0"),
    /**
     * This is the dictionary-card counterpart of the classical open/close pair above.
     */
    dict_detail_card_open("event", "action", "dict_detail_card_open", "1.9.0"),
    //字词tab 历史记录点击
    inputpage_dict_history_click("event", "action", "inputpage_dict_history_click", "1.9.0"),
    //字词tab suggest 点击
    inputpage_dict_suggest_click("event", "action", "inputpage_dict_suggest_click", "1.9.0"),
    //字词tab 键盘完成按钮点击(键盘enter按钮)
    inputpage_dict_keyboard_enter_click("event", "action", "inputpage_dict_keyboard_enter_click", "1.9.0"),
    //古诗文tab history 点击
    inputpage_classical_history_click("event", "action", "inputpage_classical_history_click", "1.9.0"),
    //古诗文suggest点击
    inputpage_classical_suggest_click("event", "action", "inputpage_classical_suggest_click", "1.9.0"),
    //古诗文tab 键盘完成按钮点击(键盘enter按钮)
    inputpage_classical_keyboard_enter_click("event", "action", "inputpage_classical_keyboard_enter_click", "1.9.0"),
    //字头详情页成语提示点击
    words_detail_classicalhint_click("event", "action", "words_detail_classicalhint_click", "1.9.0"),

    //离线词库下载点击
    offlinedict_download("event", "action", "offlinedict_download", "1.9.0"),
    //手写结果字点击
    handwrite_result_word_click("event", "action", "handwrite_result_word_click", "1.9.0"),
    //inputpage手写按钮点击
    inputpage_handwrite_click("event", "action", "inputpage_handwrite_click", "1.9.0"),
    //homepage手写按钮点击
    homepage_handwrite_click("event", "action", "homepage_handwrite_click", "1.9.0"),
    //拍照结果字点击
    photo_result_word_click("event", "action", "photo_result_word_click", "1.9.0"),
    //inputpage 拍照按钮点击
    inputpage_photo_click("event", "action", "inputpage_photo_click", "1.9.0"),
    //按钮栏里面拍照按钮
    homepage_photo_click("event", "action", "homepage_photo_click", "1.9.0"),
    //每日成语详情页成语点击
    daily_idom_detail_click("event", "action", "daily_idom_detail_click", "1.9.0"),
    //每日成语详情页电话图标
    daily_idom_phone_click("event", "action", "daily_idom_phone_click", "1.9.0"),
    //每日成语全文隐藏注音和注释开关
    daily_idom_all_replace("event", "action", "daily_idom_all_replace", "1.9.0"),
    //点击选择年级默认和小学中学选择
    grade_choose("event", "action", "grade_choose", "1.9.0"),
    //收藏练习，
    collection_words_click("event", "action", "collection_words_click", "1.9.0"),
    /**
     * Collecting and cancelling a collection are separate constants with separate values.
     */
    cancel_collection_words_click("event", "action", "cancel_collection_words_click", "1.9.0"),
    collection_classical_click("event", "action", "collection_classical_click", "1.9.0"),
    cancel_collection_classical_click("event", "action", "cancel_collection_classical_click", "1.9.0"),
    //词典tab，拼音部首笔画进入
    dict_homepage_pinyin_click("event", "action", "dict_homepage_pinyin_click", "1.9.0"),
    /**
     * Pinyin, bushou and bihua entry points each have their own constant.
     */
    dict_homepage_bushou_click("event", "action", "dict_homepage_bushou_click", "1.9.0"),
    dict_homepage_bihua_click("event", "action", "dict_homepage_bihua_click", "1.9.0"),
    //收藏的字词，《》， tab
    collection_content_click("event", "action", "collection_content_click", "1.9.0"),
    //收藏的删除
    collection_content_delete_click("event", "action", "collection_content_delete_click", "1.9.0"),
    //当前缓存的点击
    cache_content_click("event", "action", "cache_content_click", "1.9.0"),
    //当前缓存的删除
    cache_content_delete_click("event", "action", "cache_content_delete_click", "1.9.0"),
    //古诗文首页推荐的点击
    classical_recommand_book_click("event", "action", "classical_recommand_book_click", "1.9.0"),
    /**
     * recommand_more is a separate value from recommand_book.
     */
    classical_recommand_more_click("event", "action", "classical_recommand_more_click", "1.9.0"),
    //字词头易混淆
    dict_detail_typo_click("event", "action", "dict_detail_typo_click", "1.9.0"),
    //背诵推荐中点击
    recite_recommand_click("event", "action", "recite_recommand_click", "1.9.0"),
    /**
     * The recite_* block, through recite_voice_over_click, was all added in 1.9.0.
     */
    recite_recommand_more_click("event", "action", "recite_recommand_more_click", "1.9.0"),
    classical_detail_recite_click("event", "action", "classical_detail_recite_click", "1.9.0"),
    recite_sentencecheck_click("event", "action", "recite_sentencecheck_click", "1.9.0"),
    recite_sentencecheck_keyboard_commit_click("event", "action", "recite_sentencecheck_keyboard_commit_click", "1.9.0"),
    recite_sentencecheck_voice_commit_click("event", "action", "recite_sentencecheck_voice_commit_click", "1.9.0"),
    recite_sentencecheck_tips_click("event", "action", "recite_sentencecheck_tips_click", "1.9.0"),
    recite_sentencecheck_switch_mode_click("event", "action", "recite_sentencecheck_switch_mode_click", "1.9.0"),
    /**
     * The recite_voice_* values are separate from the recite_sentencecheck_* ones above.
     */
    recite_voice_click("event", "action", "recite_voice_click", "1.9.0"),
    recite_voice_paragraph_choosen_click("event", "action", "recite_voice_paragraph_choosen_click", "1.9.0"),
    recite_voice_tips_click("event", "action", "recite_voice_tips_click", "1.9.0"),
    recite_voice_restart_click("event", "action", "recite_voice_restart_click", "1.9.0"),
    recite_voice_over_click("event", "action", "recite_voice_over_click", "1.9.0"),
    /**
     * visiable and invisiable are separate values, like the open/close pairs.
     */
    classical_audio_visiable("event", "action", "classical_audio_visiable", "1.9.0"),
    classical_audio_invisiable("event", "action", "classical_audio_invisiable", "1.9.0"),
    /**
     * play_start and play_stop are distinct events.
     */
    classical_audio_play_start("event", "action", "classical_audio_play_start", "1.9.0"),
    classical_audio_play_stop("event", "action", "classical_audio_play_stop", "1.9.0"),
    /**
     * The repeat open and close states are logged as two constants.
     */
    classical_audio_play_repeat_open("event", "action", "classical_audio_play_repeat_open", "1.9.0"),
    classical_audio_play_repeat_close("event", "action", "classical_audio_play_repeat_close", "1.9.0"),
    classical_share("event", "action", "classical_share", "1.9.0"),
    classical_cache("event", "action", "classical_cache", "1.9.0"),
    classical_collection("event", "action", "classical_collection", "1.9.0"),
    /**
     * This is the last non-share constant added in 1.9.0.
     */
    download_store_positon_change("event", "action", "download_store_positon_change", "1.9.0"),
    app_share("event", "action", "app_share", "1.9.0"),
    recite_share("event", "action", "recite_share", "1.9.0"),
    /**
     * addVersion changes to 2.0.0 here. Constants are appended in release order, so addVersion
     * never decreases from top to bottom. Appending also keeps existing ordinal() values
     * unchanged, while inserting earlier in the list would shift them.
     */
    web_share("event", "action", "web_share", "2.0.0"),
    //用户中心
    user_login_click("event", "action", "user_login_click", "2.0.0"),
    /**
     * The user-centre constants were all added in 2.0.0.
     */
    user_userinfo_click("event", "action", "user_userinfo_click", "2.0.0"),
    user_avatar_change_click("event", "action", "user_avatar_change_click", "2.0.0"),
    user_username_change_click("event", "action", "user_username_change_click", "2.0.0"),
    user_logout_click("event", "action", "user_logout_click", "2.0.0"),
    //发现页
    find_tab_headimg_click("event", "action", "find_tab_headimg_click", "2.0.0"),
    /**
     * The two footer constants differ only by web versus native item.
     */
    find_tab_footwebitem_click("event", "action", "find_tab_footwebitem_click", "2.0.0"),
    find_tab_footnativeitem_click("event", "action", "find_tab_footnativeitem_click", "2.0.0"),
    //相机结果页
    ocr_server_click("event", "action", "ocr_server_click", "2.0.0"),
    /**
     * These are the last 2.0.0 constants; 2.1.0 follows.
     */
    ocr_result_click("event", "action", "ocr_result_click", "2.0.0"),
    //夜间浏览
    night_mode_click("event", "action", "night_mode_click", "2.1.0"),
    //快捷搜索
    quick_search_popup_click("event", "action", "quick_search_popup_click", "2.1.0"),
    /**
     * The two quick-search constants separate the popup from an item inside it.
     */
    quick_search_popup_item_click("event", "action", "quick_search_popup_item_click", "2.1.0"),
    //启动右侧抽屉
    right_drawer_click("event", "action", "right_drawer_click", "2.1.0"),
    //作者详情页点击
    suggest_author_click("event", "action", "suggest_author_click", "2.2.0"),
    //输入页热搜词点击
    suggest_hotword_click("event", "action", "suggest_hotword_click", "2.2.0"),
    //输入结果页输入内容点击
    suggest_result_item_click("event", "action", "suggest_result_item_click", "2.2.0"),
    //文章分类页
    article_item_click("event", "action", "article_item_click", "2.2.0"),
    //收藏详情页
    favorite_detail_click("event", "action", "favorite_detail_click", "2.2.0"),
    //选择教材点击
    grade_textbook_choose_click("event", "action", "grade_textbook_choose_click", "2.2.0");

    /**
     * This and the fields below are set only by the constructor and read through the getters.
     */
    String type;
    /**
     * Always "action", set by the constructor.
     */
    String paramType;
    /**
     * Equals the constant's name for every entry here.
     */
    String paramVal;
    /**
     * A release string such as "1.9.0" or "2.2.0".
     */
    String addVersion;

    ActionLog(String type, String paramType, String paramVal, String addVersion) {
        this.type = type;
        // Ignores the paramType argument, so even a constant declared with another category still
        // reports "action".
        this.paramType = "action";
        this.paramVal = paramVal;
        this.addVersion = addVersion;
    }

    /**
     * Returns "event" for every constant.
     */
    public String getType() {
        return type;
    }

    /**
     * Always "action".
     */
    public String getParamType() {
        return paramType;
    }

    /**
     * Returns the same text as name() for each constant here.
     */
    public String getParamVal() {
        return paramVal;
    }

    /**
     * Returns the addVersion string passed in the declaration.
     */
    public String getAddVersion() {
        return addVersion;
    }
}
