/*
 * Shows the encyclopedia explanation for one word in a DictMultiWebView, either from a definition
 * passed in the intent or from JSON fetched over HTTP. onCreate reads word, dictId and definition,
 * adds the screen to a static list shared by all instances, and then either renders the definition
 * or calls query. query picks the request by dictId, and its handler passes the body to
 * showWebView, which renders each object-valued entry or, on a false rcode, calls sorryLack to
 * show a message whose links are rebuilt as MyURLSpan. Tapping the status area retries only after
 * a network failure, and the back button finishes every listed instance.
 */
package com.youdao.hanyu.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.youdao.hanyu.R;
import com.youdao.hanyu.adapter.IndexGridAdapter;
import com.youdao.hanyu.view.DictMultiWebView;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 本地查词的百科讲解页
 *
 */
@SuppressLint({ "HandlerLeak", "InflateParams" })
public class WordBaikeDetailLocal extends BaseActv {

	public static final String PAGE_NAME = "BaikeDetailPage";

    /**
	 * word
	 */
	private String word;
	/**
	 * mode, baike_detail OR baike_relative
	 */
	private String dictId = "baike_detail";
	
	/**
	 * definition
	 */
	private String definition = null;
	
	// Shared by all instances: created lazily, added to in onCreate, removed from in onDestroy,
	// and walked by the back button.
	private static ArrayList<BaseActv> activityList = null;
	private TextView actionbarTitle;
	private LinearLayout statusLayout;
	private ImageView statusImage;
	private TextView statusHint;
	// One client shared by all instances, created on first use; onDestroy cancels only the
	// requests tied to the closing screen.
	private static AsyncHttpClient client = null;
	private DictMultiWebView webView;
	
	
	@Override
	@SuppressWarnings("deprecation")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setPageName(PAGE_NAME);
		setContentView(R.layout.word_baike_detail_localview);
		
		if(activityList == null)
		{
			activityList = new ArrayList<BaseActv>();
		}
		
		activityList.add(this);
		
		word = getIntent().getStringExtra("word");
		if(getIntent().hasExtra("dictId"))
			dictId = getIntent().getStringExtra("dictId");
		
		if(getIntent().hasExtra("definition")) {
			definition = getIntent().getStringExtra("definition");
		}

		// actionbar
		actionBarView = getLayoutInflater().inflate(
				R.layout.actionbar_back_view, null);
		backLayout = (LinearLayout) actionBarView
				.findViewById(R.id.back_layout);
		actionbarTitle = (TextView) actionBarView.findViewById(R.id.title);
		actionbarTitle.setTypeface(IndexGridAdapter.typeFacePinyin);
		actionbarTitle.setText(getString(R.string.baike) + "："
				+ word);

		// Finishes every listed screen that is not already finishing, so one tap closes a whole
		// stack of these pages.
		backLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				for (int i = 0; i < activityList.size(); i++) {
					if (!activityList.get(i).isFinishing()) {
						activityList.get(i).finish();
					}
				}
			}
		});

		actionBar.setCustomView(actionBarView);
		
		if (client == null) {
			client = new AsyncHttpClient();
		}
		
		statusLayout = (LinearLayout) findViewById(R.id.status_layout);
		statusImage = (ImageView) findViewById(R.id.status_image);
		statusHint = (TextView) findViewById(R.id.status_hint);
		
		statusLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {

				// A retry happens only when the hint currently shows the network_fail text; the
				// word is URL-encoded as UTF-8, and the raw word is used if encoding fails.
				String statuString = statusHint.getText().toString();
				if (statuString.equals(getString(R.string.network_fail))) {
					statusImage.setImageResource(R.anim.loading_cloud);
					statusHint.setText(getString(R.string.in_loading));
					
					try {
						query(dictId, URLEncoder.encode(word, "utf-8"));
					} catch (UnsupportedEncodingException e) {
						query(dictId, word);
						e.printStackTrace();
					}
				}
			}
		});
		
		// With a definition in the intent nothing is fetched; the status layout is hidden once the
		// web view reports that loading finished.
		if (definition != null) {
			webView = (DictMultiWebView) findViewById(R.id.baike_web);
			webView.setOnLoadingCompletedListener(new DictMultiWebView.OnLoadingCompletedListener() {
				@Override
				public void onCompleted() {
					statusLayout.setVisibility(View.GONE);
				}
			});
			webView.initDefaultSetting();
			webView.loadHTML(1);
			webView.setData(dictId, definition, true);
		} else {
			try {
				query(dictId, URLEncoder.encode(word, "utf-8"));
			} catch (UnsupportedEncodingException e) {
				query(dictId, word);
				e.printStackTrace();
			}
		}
	}
	
	private void query(String dictId, String text) {
		
		Log.d("lz_baikedetail", "dictId: "+dictId);
		String url = null;
		// baike_detail sends only the query; baike_relative adds the wikisearch flag; any other
		// dictId leaves url null.
		if (dictId.equals("baike_detail"))
		{
			url = "http://dict.example/hanyu/baike?q=" + text;
		}
		else if (dictId.equals("baike_relative"))
		{
			url = "http://dict.example/hanyu/baike?q=" + text + "&wikisearch=true";
		}

		try {
			// Each request times out after 3000 ms.
			client.setTimeout(3000);
			client.get(url, new AsyncHttpResponseHandler() {
				// 获取数据成功会调用这里
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
					// The body is decoded with the platform default charset; a null body is shown
					// as a network failure.
					if (responseBody != null) {
						showWebView(new String(responseBody));
					} else {
						statusImage
								.setImageResource(R.drawable.dict_web_disable);
						statusHint.setText(getString(R.string.network_fail));
					}
				}

				// 当请求失败时，会调用此方法
				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {
					statusImage.setImageResource(R.drawable.dict_web_disable);
					statusHint.setText(getString(R.string.network_fail));
				}
			});
		} catch (Exception e1) {
			statusImage.setImageResource(R.drawable.dict_web_disable);
			statusHint.setText(getString(R.string.network_fail));
		}

	}
	
	
	private void showWebView(String result) {
		Log.d("lz_baike_detail_data",result);
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(result);
			// rcode must be present and true, or a JSONException is caught below; every key is
			// visited, and non-object values such as rcode give null from optJSONObject and are
			// skipped.
			if (jsonObject != null && jsonObject.getBoolean("rcode")) {
				Iterator<String> iterator = jsonObject.keys();
				while (iterator.hasNext()) {
					String dictId = iterator.next();
					JSONObject defination = jsonObject.optJSONObject(dictId);
					if (defination!= null) {
						DictMultiWebView webView = (DictMultiWebView) findViewById(R.id.baike_web);
						webView.setOnLoadingCompletedListener(new DictMultiWebView.OnLoadingCompletedListener() {
							@Override
							public void onCompleted() {
								statusLayout.setVisibility(View.GONE);
							}
						});

						webView.initDefaultSetting();

						webView.loadHTML(1);
						webView.setData(dictId,defination.toString(),true);
					}

				}
			} else {
				sorryLack(R.string.sorry_lack_baikedetail);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	// Formats the string resource with the word, parses it as HTML, then replaces each URLSpan
	// with a MyURLSpan over the same range so a tap is handled inside the app instead of opening a
	// link.
	private void sorryLack(int stringId) {
		statusHint.setText(Html.fromHtml(getString(
				stringId, word)));
		statusHint
				.setMovementMethod(LinkMovementMethod
						.getInstance());
		CharSequence text = statusHint.getText();

		if (text instanceof Spannable) {
			int end = text.length();
			Spannable sp = (Spannable) statusHint.getText();
			URLSpan[] urls = sp.getSpans(0, end,
					URLSpan.class);
			SpannableStringBuilder style = new SpannableStringBuilder(text);
			// The copy carries the original URLSpans, so they are cleared before the replacements
			// go in; otherwise a link would have two click spans.
			style.clearSpans();// should clear old spans

			for (URLSpan url : urls) {
				MyURLSpan myURLSpan = new MyURLSpan(
						url.getURL());
				style.setSpan(
						myURLSpan,
						sp.getSpanStart(url),
						sp.getSpanEnd(url),

						Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			}
			statusHint.setText(style);
		}

		statusImage.setVisibility(View.GONE);
	}
	
	@Override
	protected void onDestroy() {
		// Removes this screen from the shared list and cancels its pending requests before the
		// base class tears down.
		activityList.remove(this);
		client.cancelRequests(this, true);
		super.onDestroy();
	}
	
	// Draws links in the feedback_link colour without underline; only the yijianfankui target
	// opens IdeaFeedBack, passing from as BaikeDetailPage, and other targets do nothing when
	// tapped.
	private class MyURLSpan extends ClickableSpan {
		private String mUrl;

		MyURLSpan(String url) {
			mUrl = url;
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setColor(WordBaikeDetailLocal.this.getResources().getColor(
					R.color.feedback_link));
			ds.setUnderlineText(false);
		}

		@Override
		public void onClick(View widget) {
			if (mUrl.equals("yijianfankui")) {
				Intent skipIntent = new Intent(WordBaikeDetailLocal.this,
						IdeaFeedBack.class);
				skipIntent.putExtra("from", "BaikeDetailPage");
				WordBaikeDetailLocal.this.startActivity(skipIntent);
			}
		}
	}
}
