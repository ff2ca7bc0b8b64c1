/*
 * Server endpoints, each holding a test address and a production address. getUrl reads
 * LocalStorage.isTestMode on every call, so a mode change applies to the next request with no
 * cached choice. Entries whose two addresses are identical ignore the mode entirely. Callers
 * should go through getUrl rather than storing either address.
 */
package com.youdao.hanyu.com.youdao.hanyu.network;

import com.youdao.hanyu.LocalStorage;

public enum YuwenServerUrl {
    sentence(
            "http://test-host.example:21001/k12yuwen/classical/senextract.v",
            "http://dict.youdao.com/k12yuwen/classical/senextract.v"),

    search(
            "http://test-host.example:21001/k12yuwen/search.v",
            "http://dict.youdao.com/k12yuwen/search.v"),

    suggest(
            "http://test-host.example:21001/k12yuwen/suggest.v",
            "http://dict.youdao.com/k12yuwen/suggest.v"),

    sresult(
            "http://test-host.example:21001/k12yuwen/sresult.v",
            "http://dict.youdao.com/k12yuwen/sresult.v"),

    dailyIdiom(
            "http://test-host.example:21001/k12yuwen/dailyIdiom.v",
            "http://dict.youdao.com/k12yuwen/dailyIdiom.v"),

    /**
     * Its test address differs from the others in both port and path prefix, so it cannot be
     * derived by changing only the host.
     */
    ocr(
            "http://test-host.example:22001/k12yuwen-ocr/cropUpload.v",
            "http://dict.youdao.com/k12yuwen/ocr/cropUpload.v"),

    typo(
            "http://test-host.example:21001/k12yuwen/typo.v",
            "http://dict.youdao.com/k12yuwen/typo.v"),
    
    /**
     * This and the next several entries repeat the same address, so test mode has no effect on
     * them.
     */
    survey(
            "http://dict.youdao.com/hanyu/download/?method=survey",
            "http://dict.youdao.com/hanyu/download/?method=survey"),

    handWrite(
            "http://dict.youdao.com/handwrite",
            "http://dict.youdao.com/handwrite"),

    reciteAssess(
            "http://api.assess.netease.com/assess_api",
            "http://api.assess.netease.com/assess_api"),

    titleForKey(
            "http://test-host.example:21001/k12yuwen/search/classicalTitleKey.v",
            "http://dict.youdao.com/k12yuwen/search/classicalTitleKey.v"),

    reciteShare(
            "http://test-host.example:21001/k12yuwen/html/recite.html",
            "http://dict.youdao.com/k12yuwen/html/recite.html"),

    loginURS(
            "http://test-host.example:21001/k12yuwen/login/urs.v",
            "http://dict.youdao.com/k12yuwen/login/urs.v"),

    loginOauth(
            "http://test-host.example:21001/k12yuwen/login/oauth.v",
            "http://dict.youdao.com/k12yuwen/login/oauth.v"),

    uploadUserAvatar(
            "http://test-host.example:21001/k12yuwen/user/updateAvatar.v",
            "http://dict.youdao.com/k12yuwen/user/updateAvatar.v"),

    uploadUserNickname(
            "http://test-host.example:21001/k12yuwen/user/updateNickname.v",
            "http://dict.youdao.com/k12yuwen/user/updateNickname.v"),

    favoriteGet(
            "http://test-host.example:21001/k12yuwen/favorites/get.v",
            "http://dict.youdao.com/k12yuwen/favorites/get.v"),

    favoriteAdd(
            "http://test-host.example:21001/k12yuwen/favorites/add.v",
            "http://dict.youdao.com/k12yuwen/favorites/add.v"),

    favoriteDel(
            "http://test-host.example:21001/k12yuwen/favorites/delete.v",
            "http://dict.youdao.com/k12yuwen/favorites/delete.v"),

    latestArticle(
            "http://test-host.example:21001/k12yuwen/article/getLatestArticleList.v",
            "http://dict.youdao.com/k12yuwen/article/getLatestArticleList.v"),

    historyArticlelist(
            "http://test-host.example:21001/k12yuwen/article/getArticleList.v",
            "http://dict.youdao.com/k12yuwen/article/getArticleList.v"),

    getArticle(
            "http://test-host.example:21001/k12yuwen/article/getArticle.v",
            "http://dict.youdao.com/k12yuwen/article/getArticle.v"),

    /**
     * The name is used as it stands, and renaming it means updating every caller.
     */
    LOG_RUL(
            "http://dict.youdao.com/hanyu/ctlog/",
            "http://dict.youdao.com/hanyu/ctlog/"),

    cleanPhoneServerCache(
            "http://cache-host.example:12020/dictvoice",
            "http://cache-host.example:12020/dictvoice"),

    initMobApp(
            "http://reg.163.com/services/initMobApp",
            "http://reg.163.com/services/initMobApp"),
    
    /**
     * The semicolon closes the constant list, so a new endpoint must go before it or the semicolon
     * must move.
     */
    feedback(
    		"http://dict.youdao.com/feedback/open/feedback/add",
    		"http://dict.youdao.com/feedback/open/feedback/add");



    /**
     * Plain string constants carried on the enum, independent of any endpoint and of test mode.
     */
    public static final String AuthorTextbookClassical3Types = "authorTextbookClassical3";
    public static final String TextbookClassical3Types = "textbookClassical3_0";

    /**
     * Set only in the constructor and never reassigned.
     */
    private String testServerUrl;
    private String onlineServerUrl;
    YuwenServerUrl (String testServerUrl, String onlineServerUrl) {
        this.testServerUrl = testServerUrl;
        this.onlineServerUrl = onlineServerUrl;
    }

    /**
     * For example, with isTestMode true, search.getUrl() returns the first constructor argument,
     * and with it false, the second.
     */
    public String getUrl() {
        if (LocalStorage.isTestMode.getBoolean()) {
            return testServerUrl;
        } else {
            return onlineServerUrl;
        }
    }
}
