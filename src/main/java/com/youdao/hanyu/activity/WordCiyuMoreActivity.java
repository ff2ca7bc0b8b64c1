/*
 * Shows the words related to a headword in two expandable cards: one for words that begin with it
 * and one for words that end with it. The "ciyu_list" extra is parsed as a JSON object, and its
 * "beginWith" and "endsWith" arrays each feed one card. Each present array is wrapped in a new
 * object under "releatedWords" and put into a WebViewCardData of type "related_words_list", titled
 * from the pre or post string. The card is then made visible, tied to the outer scroll view and
 * expanded. A JSON error only prints a stack trace.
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

/**
 * 显示词条"相关词语"的界面
 */
public class WordCiyuMoreActivity extends DictBaseActivity {
	private String word;
	private String ciyu;
	/**
	 * Parsed form of the ciyu string, read once in onCreate.
	 */
	private JSONObject ciyuObject;

	public static final String PAGE_NAME = "CiyuPage";
	private MyScrollView scrollOut;
	private MyWebResultCardView citiaoBeginLayout;
	private MyWebResultCardView citiaoEndLayout;

	private TextView actionbarTitle;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setPageName(PAGE_NAME);
		setContentView(R.layout.word_more_ciyu_view);
		word = getIntent().getStringExtra("word");
		ciyu = getIntent().getStringExtra("ciyu_list");

		actionBarView = getLayoutInflater().inflate(
				R.layout.actionbar_back_view, null);
        backLayout = (LinearLayout) actionBarView.findViewById(R.id.back_layout);
        actionbarTitle = (TextView) actionBarView.findViewById(R.id.title);
		actionbarTitle.setText(getString(R.string.related_words,word));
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
			JSONArray citiaoBegin = ResultParserUtil.getJSONArrayFromJson(ciyuObject,
					"beginWith");
			// A null array leaves this card in its layout-defined state, so either card can be
			// absent on its own.
			if (citiaoBegin != null) {
				JSONObject show = new JSONObject();
				show.put("releatedWords", citiaoBegin);
				WebViewCardData citiao = new WebViewCardData(word,
						"related_words_list", getString(R.string.pre,word));
				citiao.setDefination(show);
				// The -1 and "dict_Ciyu" arguments are passed the same way for both cards.
				citiaoBeginLayout.setData(citiao, -1, "dict_Ciyu");
				citiaoBeginLayout.setVisibility(View.VISIBLE);
				// The card gets the outer scroll view before expand is called.
				citiaoBeginLayout.setScrollView(scrollOut);
				citiaoBeginLayout.expand();
			}
			JSONArray citiaoEnd = ResultParserUtil.getJSONArrayFromJson(ciyuObject,
					"endsWith");
			if (citiaoEnd != null) {
				JSONObject show = new JSONObject();
				show.put("releatedWords", citiaoEnd);
				WebViewCardData citiao = new WebViewCardData(word,
						"related_words_list", getString(R.string.post,word));
				citiao.setDefination(show);
				citiaoEndLayout.setData(citiao, -1, "dict_Ciyu");
				citiaoEndLayout.setVisibility(View.VISIBLE);
				citiaoEndLayout.setScrollView(scrollOut);
				citiaoEndLayout.expand();
			}
		} catch (JSONException e) {
			// If parsing fails at the JSONObject constructor, neither card is filled; a failure
			// after the first card leaves that card shown.
			e.printStackTrace();
		}
	}
}
