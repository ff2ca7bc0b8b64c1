package com.youdao.hanyu.com.youdao.hanyu.webview;

/**
 * The data of one card of the word detail page; WordDetail and Chengyu hold it, no member is read.
 */
public class WebViewCardData {
}
