/*
 * Fills a container with white text views built from a list of JSON explanation entries, two views
 * per entry: a heading from the "word" key, then a body from the "meaning" key below it. Margins
 * and line spacing come from dimension resources through DimenUtils. Any earlier children are
 * removed first, so each call replaces the container's contents.
 */
package com.youdao.hanyu.com.youdao.hanyu.view.tooltips;

import android.content.Context;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.youdao.hanyu.R;
import com.youdao.hanyu.com.youdao.hanyu.utils.DimenUtils;

import java.util.List;

import org.json.JSONObject;

public class TooltipsRender {
	
	
	public static void renderExplan(Context mContext,ViewGroup contentContainer, List<JSONObject> explans){
		//先清空contentContainer中的内容
				contentContainer.removeAllViews();
				// A null list leaves the container empty. A missing key makes optString return an
				// empty string, so that entry's view is still added, with no text.
				if (explans != null) {
					//显示内容
					for (JSONObject explan : explans) {
						//显示title，及汉字
						String word = explan.optString("word");
						TextView wordTextView = new TextView(mContext);
						wordTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
						wordTextView.setTextColor(mContext.getResources().getColor(R.color.white));
						wordTextView.setText(word);
						LinearLayout.LayoutParams contentParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
						// The heading gets only a left and a bottom margin, while the body below
						// it gets all four sides.
						contentParam.setMargins(DimenUtils.getPixelValue(mContext, R.dimen.app_base_left_margin), 0, 0, DimenUtils.getPixelValue(mContext, R.dimen.app_paragraph_bottom_margin));
						contentContainer.addView(wordTextView,contentParam);
						//显示释义文字
						String meaning = explan.optString("meaning");
						TextView expainTextView = new TextView(mContext);
						expainTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
						expainTextView.setTextColor(mContext.getResources().getColor(R.color.white));
						expainTextView.setText(meaning);
						TypedValue typedValue = new TypedValue();
						// The app_line_spacing resource is read as a raw float and used as a
						// line-height multiplier, with zero extra spacing added.
						mContext.getResources().getValue(R.dimen.app_line_spacing, typedValue, true);
						float myFloatValue = typedValue.getFloat();
						expainTextView.setLineSpacing(0,myFloatValue);
						LinearLayout.LayoutParams expainParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
						expainParams.setMargins(DimenUtils.getPixelValue(mContext, R.dimen.app_base_left_margin), 
								DimenUtils.getPixelValue(mContext, R.dimen.app_paragraph_top_margin), 
								DimenUtils.getPixelValue(mContext, R.dimen.app_base_right_margin), 
								DimenUtils.getPixelValue(mContext, R.dimen.app_paragraph_bottom_margin));
						expainTextView.setLayoutParams(expainParams);
						contentContainer.addView(expainTextView);
					}
				}
	}

}
