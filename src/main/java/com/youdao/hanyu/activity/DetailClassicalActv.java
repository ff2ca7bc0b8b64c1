package com.youdao.hanyu.activity;

/**
 * 考点-古籍 明细页
 */
public class DetailClassicalActv {

}
