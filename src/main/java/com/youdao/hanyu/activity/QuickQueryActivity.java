/*
 * Subclass of InputActv that clears isShowHistory before super.onCreate runs, makes the suggestion
 * list transparent, and dims the root layout with black at alpha 0x77 (119 of 255).
 */
package com.youdao.hanyu.activity;

import android.os.Bundle;

import com.youdao.hanyu.R;

/**悬浮窗口搜索主界面
 */
@SuppressWarnings("deprecation")
public class QuickQueryActivity extends InputActv {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		isShowHistory = false;
		super.onCreate(savedInstanceState);
		suggestAdapter.setTransparency(true);
		findViewById(R.id.layout).setBackgroundColor(0x77000000);
	}
}
