package com.youdao.hanyu.com.youdao.hanyu.webview;

/**
 * One paraphrase of a word detail; WordDetail holds lists of it, no member is read.
 */
public class Paraphrase {
}
