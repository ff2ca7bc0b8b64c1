package com.youdao.hanyu;

public enum AncientDataLineType {
	/**
	 * 经典文言
	 */
	classical,
	/**
	 * 百科
	 */
	words,
	/**
	 * 跳转网页
	 */
	web,
	/**
	 * 背默列表
	 */
	recite;

	/**
	 * 任意字串转换为{@link AncientDataLineType}类型
	 * 
	 * @param type
	 * @return null-非本支持的type
	 */
	public static AncientDataLineType get(String type) {
		AncientDataLineType rst = null;
		try {
			// valueOf throws on null or on a name that matches no constant exactly
			// (case-sensitive); both are swallowed so the method returns null.
			rst = AncientDataLineType.valueOf(type);
		} catch (Exception e) {
		}
		return rst;
	}
}
