/*
 * Shows one classical article. It reads title and keyword from the intent, plays a loading
 * animation, and requests the article online. The callback hides the loading status, then hands
 * the returned JSON, with the keyword added, to the web view. On the first visit it also shows a
 * full-screen guide mask that closes on tap.
 */
package com.youdao.hanyu.activity;

import android.app.Dialog;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalleren.k12yuwen.data.Datar;
import com.youdao.common.CallBack;
import com.youdao.hanyu.Prop;
import com.youdao.hanyu.R;
import com.youdao.hanyu.statistics.Stats;
import com.youdao.hanyu.widget.KWebView;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONException;
import org.json.JSONObject;

public class ClassicalArticleActv extends BaseActv {

	@ViewInject(id = R.id.classical_webview)
	private KWebView webview;

	@ViewInject(id = R.id.status_image)
	private ImageView statusImage;

	@ViewInject(id = R.id.status_hint)
	private TextView statusHint;

	@ViewInject(id = R.id.status_layout)
	private LinearLayout statusLayout;

	private static final String PAGE_NAME = "ClassicalChinese";

	private Dialog classicalGuideMaskDialog = null;
	private String title;
	private String keyword;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setPageName(PAGE_NAME);
		setContentView(R.layout.classical_article);
		// Must follow setContentView, so that the @ViewInject fields resolve to views in this
		// layout before statusImage is used below.
		FinalActivity.initInjectedView(this);

		this.title = getIntent().getStringExtra("title");
		this.keyword = getIntent().getStringExtra("keyword");

		Stats.log("page", PAGE_NAME, "q", title);

		// The status image's drawable must be an AnimationDrawable, or this cast fails.
		AnimationDrawable anim = (AnimationDrawable) statusImage.getDrawable();
		anim.start();

		// The callback field is already set at construction. The result arrives in
		// searchOnlineCallback.
		Datar.searchOnline(title, searchOnlineCallback, "classical");

		if (Prop.getBoolean("isFirstClassical", true)) {
			classicalGuideMaskDialog = new Dialog(this,R.style.full_screen_mask);
			View classical_guide_mask = getLayoutInflater().inflate(
					R.layout.classical_guide_mask, null);
			classical_guide_mask.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					classicalGuideMaskDialog.dismiss();
				}
			});
			classicalGuideMaskDialog.setContentView(classical_guide_mask);
			classicalGuideMaskDialog.show();
			Window dialogWindow = classicalGuideMaskDialog.getWindow();
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
			dialogWindow.setAttributes(lp);
			// The flag is cleared as soon as the mask is shown, so it appears only once per
			// install.
			Prop.setBoolean("isFirstClassical", false);
		}

	}

	private CallBack searchOnlineCallback = new CallBack() {
		@Override
		public void run() {
			// The second element is the result JSON, or null when the search failed. The status
			// area is hidden in both cases.
			Object[] objs = getobjs();
			String s = (String) objs[0];
			JSONObject json = (JSONObject) objs[1];
			statusLayout.setVisibility(View.GONE);
			if (json == null) {
				Toast.makeText(ClassicalArticleActv.this, "查询失败！请检查网络",
						Toast.LENGTH_SHORT).show();
				return;
			}
			try {
				// If adding the keyword fails, the article still loads without it.
				json.put("keyword", keyword);
			} catch (JSONException e) {}
			webview.KsetData("classical", json.toString());
		}
	};
}
