/*
 * Gives subclasses a click listener that finishes the screen, to attach to their back button, and
 * a status bar colour setter that does nothing below Lollipop.
 */
package com.youdao.hanyu.activity;

import android.os.Build;
import android.view.View;

/** Base of the Actv screens with a back button in their custom action bar. */
public class ActionBarActv extends BaseActv {

	protected View.OnClickListener backClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	protected void setStatusBarColor(int colorId) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getWindow().setStatusBarColor(getResources().getColor(colorId));
		}
	}
}
