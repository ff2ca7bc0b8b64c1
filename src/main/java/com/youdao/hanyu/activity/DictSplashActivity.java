/*
 * Shows a splash for one second, then opens the guide if the stored guide version differs from the
 * current one, or the main page if it matches.
 */
package com.youdao.hanyu.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

import com.youdao.hanyu.Pref;
import com.youdao.hanyu.R;

public class DictSplashActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.splash_main);
		
		// show the guide once per guide version, otherwise go straight to the main page
		if (Pref.getInt(Pref.Key.guideVer) != Pref.DefVal.guideVer) {
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					startActivity(new Intent(
							DictSplashActivity.this, DictGuideActivity.class));
					finish();
				}
			}, 1000);
			// Stored right away rather than in the delayed task, so a fresh install (0 read, 1
			// stored) reaches the main page on its next launch even if this one closes within the
			// second.
			Pref.setInt(Pref.Key.guideVer, Pref.DefVal.guideVer);
		} else {
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					startActivity(new Intent(
							DictSplashActivity.this, DictMainActivity.class));
					finish();
				}
			}, 1000);

		}
	}

}
