package com.youdao.hanyu.statistics;

/**
 * 统计的key值
 *
 */
public interface StatsKey {
    /** 用户点击 */
    String CLICK = "click";

}
