/*
 * Shows two expandable cards of related words: those that begin with and those that end with the
 * word passed in the launching intent. onCreate reads the "word" and "ciyu_list" extras and sets
 * up a back-only action bar titled with the word. It then parses "ciyu_list" as a JSON object and
 * takes its "beginWith" and "endsWith" arrays. Each array found is wrapped under "releatedWords"
 * in a WebViewCardData and given to its own card, which is shown and expanded.
 */
package com.youdao.hanyu.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.youdao.hanyu.R;
import com.youdao.hanyu.com.youdao.hanyu.webview.WebViewCardData;
import com.youdao.hanyu.util.ResultParserUtil;
import com.youdao.hanyu.com.youdao.hanyu.view.MyScrollView;
import com.youdao.hanyu.widget.MyWebResultCardView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WordCiyuMoreActv extends BaseActv {

	public final static String PAGE_NAME = "CiyuPage";
	private String word;
	private String ciyu;
	private JSONObject ciyuObject;
	private TextView actionbarTitle;

	private MyScrollView scrollOut;
	private MyWebResultCardView citiaoBeginLayout;
	private MyWebResultCardView citiaoEndLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setPageName(PAGE_NAME);

		setContentView(R.layout.word_more_ciyu_view);

		word = getIntent().getStringExtra("word");
		// This extra must hold a JSON object string; if parsing fails, the catch below swallows
		// the error and neither card is filled.
		ciyu = getIntent().getStringExtra("ciyu_list");

		actionBarView = getLayoutInflater().inflate(
				R.layout.actionbar_back_view, null);
		backLayout = (LinearLayout) actionBarView
				.findViewById(R.id.back_layout);
		actionbarTitle = (TextView) actionBarView.findViewById(R.id.title);
		actionbarTitle.setText(getString(R.string.related_words, word));

		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		actionBar.setCustomView(actionBarView);

		scrollOut = (MyScrollView) findViewById(R.id.my_scroll_view_out);

		citiaoBeginLayout = (MyWebResultCardView) findViewById(R.id.citiao_begin_layout);
		citiaoEndLayout = (MyWebResultCardView) findViewById(R.id.citiao_end_layout);

		try {
			ciyuObject = new JSONObject(ciyu);
			JSONArray citiaoBegin = ResultParserUtil.getJSONArrayFromJson(
					ciyuObject, "beginWith");
			// When an array is missing, this card is left as the layout defines it, and the other
			// card is still handled on its own.
			if (citiaoBegin != null) {
				JSONObject show = new JSONObject();
				show.put("releatedWords", citiaoBegin);
				WebViewCardData citiao = new WebViewCardData(word,
						"related_words_list", getString(
								R.string.pre, word));
				citiao.setDefination(show);
				citiaoBeginLayout.setData(citiao, -1, "dict_Ciyu");
				citiaoBeginLayout.setVisibility(View.VISIBLE);
				// The card is linked to the outer scroll view before expand() opens it.
				citiaoBeginLayout.setScrollView(scrollOut);
				citiaoBeginLayout.expand();
			}
			JSONArray citiaoEnd = ResultParserUtil.getJSONArrayFromJson(
					ciyuObject, "endsWith");
			if (citiaoEnd != null) {
				JSONObject show = new JSONObject();
				show.put("releatedWords", citiaoEnd);
				WebViewCardData citiao = new WebViewCardData(word,
						"related_words_list", getString(
								R.string.post, word));
				citiao.setDefination(show);
				citiaoEndLayout.setData(citiao, -1, "dict_Ciyu");
				citiaoEndLayout.setVisibility(View.VISIBLE);
				citiaoEndLayout.setScrollView(scrollOut);
				citiaoEndLayout.expand();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
}
