/*
 * Enumerates page-view events. Each constant holds a type, a category, a value and the release
 * that added it, all read through getters. The value strings are the page constants' own CamelCase
 * names, unlike the lower-case values in the other log enums. The type is always "event", and the
 * constructor always sets the category to "page".
 */
package com.youdao.hanyu.com.youdao.hanyu.statistics;

/**
 * hanyu_client_page 参数是page
 */
public enum PageLog {
    //各个首页;
    DictHomePage("event", "page", "DictHomePage", "1.9.0"),
    /**
     * The home-page constants were added in 1.9.0.
     */
    ClassicalHomePage("event", "page", "ClassicalHomePage", "1.9.0"),
    MinePage("event", "page", "MinePage", "1.9.0"),
    //各个输入页;
    DictInputPage("event", "page", "DictInputPage", "1.9.0"),
    ClassicalInputPage("event", "page", "ClassicalInputPage", "1.9.0"),
    /**
     * Pinyin, Bushou and Bihuashu are distinct page values.
     */
    PinyinPage("event", "page", "PinyinPage", "1.9.0"),
    BushouPage("event", "page", "BushouPage", "1.9.0"),
    BihuashuPage("event", "page", "BihuashuPage", "1.9.0"),
    //字词详情页;
    BaikeDetailPage("event", "page", "BaikeDetailPage", "1.9.0"),
    /**
     * Baike and Cidian detail are separate page values.
     */
    CidianDetailPage("event", "page", "CidianDetailPage", "1.9.0"),
    //古诗词详情页;
    ClassicalDetailPage("event", "page", "ClassicalDetailPage", "1.9.0"),
    /**
     * The two recommendation pages are distinct values.
     */
    ClassicalRecommendPage("event", "page", "ClassicalRecommendPage", "1.9.0"),
    ClassicalRecommendRecitePage("event", "page", "ClassicalRecommendRecitePage", "1.9.0"),
    //古诗词图片赏析页;
    ClassicalLandscapePage("event", "page", "ClassicalLandscapePage", "1.9.0"),
    //背诵推荐页;
    ClassicalRecitePage("event", "page", "ClassicalRecitePage", "1.9.0"),
    /**
     * The sentence and voice recite pages are separate values.
     */
    ClassicalReciteSentencePage("event", "page", "ClassicalReciteSentencePage", "1.9.0"),
    ClassicalReciteVoicePage("event", "page", "ClassicalReciteVoicePage", "1.9.0"),
    //设置大标签;
    BasicSettingPage("event", "page", "BasicSettingPage", "1.9.0"),
    /**
     * These settings-area pages were all added in 1.9.0.
     */
    SatisfactionSurveyPage("event", "page", "SatisfactionSurveyPage", "1.9.0"),
    FeedbackPage("event", "page", "FeedbackPage", "1.9.0"),
    AboutPage("event", "page", "AboutPage", "1.9.0"),
    CollectionPage("event", "page", "CollectionPage", "1.9.0"),
    CachePage("event", "page", "CachePage", "1.9.0"),
    //安装后第一次进入使用引导;
    GuidePage("event", "page", "GuidePage", "1.9.0"),
    //拍照取词相关页面log;
    Photo1stPage("event", "page", "Photo1stPage", "1.9.0"),//首页进入图片分析界面
    /**
     * Photo1stPage and Photo2stPage are two separate page values.
     */
    Photo2stPage("event", "page", "Photo2stPage", "1.9.0"),//点击图片中文字进入结果页面
    //用户中心
    LoginPage("event", "page", "LoginPage", "2.0.0"),
    /**
     * addVersion is 2.0.0 from LoginPage on.
     */
    UserInfoPage("event", "page", "UserInfoPage", "2.0.0"),
    //发现页
    FindTabPage("event", "page", "FindTabPage", "2.0.0"),
    //作者详情页
    AuthorDetailPage("event", "page", "AuthorDetailPage", "2.2.0"),
    //输入结果页
    InputResultPage("event", "page", "InputResultPage", "2.2.0"),
    //网页
    WebPage("event", "page", "WebPage", "2.2.0"),
    //文章分类页
    ArticleClassifyPage("event", "page", "ArticleClassifyPage", "2.2.0");

    String type;
    String paramType;
    String paramVal;
    String addVersion;

    /**
     * Ignores the second argument and always stores "page".
     */
    PageLog(String type, String paramType, String paramVal, String addVersion) {
        this.type = type;
        this.paramType = "page";
        this.paramVal = paramVal;
        this.addVersion = addVersion;
    }

    public String getType() {
        return type;
    }

    /**
     * Always "page".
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

    /**
     * One of "1.9.0", "2.0.0" or "2.2.0" for the constants here.
     */
    public String getAddVersion() {
        return addVersion;
    }
}
