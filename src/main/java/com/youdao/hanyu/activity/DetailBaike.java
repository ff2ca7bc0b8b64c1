/*
 * Shows encyclopedia content for a word in a DictMultiWebView, either from a "definition" passed
 * in the intent or from JSON fetched over HTTP. onCreate reads the extras, then either renders the
 * definition directly or calls query, whose response handler passes the body to showWebView or
 * puts the status area into its failure state. The status area's click handler checks for that
 * failure state before it retries query. When the response has no content, sorryLack turns a
 * formatted HTML hint into clickable text whose feedback link opens IdeaFeedBack. Every open
 * instance is tracked in a static list so the back button closes them together.
 */
package com.youdao.hanyu.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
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
import com.youdao.hanyu.view.DictMultiWebView;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "HandlerLeak", "InflateParams" })
public class DetailBaike extends ActionBarActv {

	// Shared by every instance: onCreate adds the page and onDestroy removes it, so the list holds
	// the pages still alive.
	private static ArrayList<ActionBarActv> activityList = null;

	/**
	 * 返回按钮
	 */
	@ViewInject(id = R.id.actionbar_back)
	public View btnBack;

	public static final String PAGE_NAME = "BaikeDetailPage";

	private String word;

	// Default source, replaced when the intent has a "dictId" extra; query maps it to a URL.
	private String dictId = "baike_detail";

	private LinearLayout statusLayout;

	private ImageView statusImage;

	private TextView statusHint;

	@ViewInject(id = R.id.actionbar_title)
	private TextView title;

	private DictMultiWebView webView;

	private String definition = null;

	// One HTTP client is created lazily and reused by all instances.
	private static AsyncHttpClient client = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setPageName(PAGE_NAME);
		setContentView(R.layout.detail_baike);

		if (activityList == null) {
			activityList = new ArrayList<ActionBarActv>();
		}
		activityList.add(this);

		word = getIntent().getStringExtra("word");

		if (getIntent().hasExtra("dictId"))
			dictId = getIntent().getStringExtra("dictId");

		if (getIntent().hasExtra("definition"))
			definition = getIntent().getStringExtra("definition");

		actionBarView = getLayoutInflater().inflate(R.layout.actionbar, null);
		actionBar.setCustomView(actionBarView);
		FinalActivity.initInjectedView(this, actionBarView);

		title.setText(getString(R.string.baike) + "：" + word);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes every tracked page, this one included, and skips those already finishing.
				for (int i = 0; i < activityList.size(); i++) {
					if (!activityList.get(i).isFinishing()) {
						activityList.get(i).finish();
					}
				}
			}
		});

		if (client == null) {
			client = new AsyncHttpClient();
		}

		statusLayout = (LinearLayout) findViewById(R.id.status_layout);
		statusImage = (ImageView) findViewById(R.id.status_image);
		statusHint = (TextView) findViewById(R.id.status_hint);
		statusLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String text = statusHint.getText().toString();
				// A retry happens only from the failure state; while loading, or after a lack
				// message, the hint text differs and a click does nothing.
				if (text.equals(getString(R.string.network_fail))) {
					statusImage.setImageResource(R.anim.loading_cloud);
					statusHint.setText(getString(R.string.in_loading));
					try {
						// The word is URL-encoded as UTF-8; if that encoding were unavailable, the
						// raw word is sent instead.
						query(dictId,
								URLEncoder.encode(word, "utf-8"));
					} catch (UnsupportedEncodingException e) {
						query(dictId, word);
						e.printStackTrace();
					}
				}
			}
		});
		// With a definition in hand no request is made, and the status area is hidden once the web
		// view reports that its load is complete.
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

	private void query(String did, String word) {
		Log.d("lz_baikedetail", "dictId: " + did);
		String url = null;
		// "baike_relative" adds wikisearch=true to the same endpoint that "baike_detail" uses.
		if (did.equals("baike_detail")) {
			url = "http://dict.youdao.com/hanyu/baike?q=" + word;
		} else if (did.equals("baike_relative")) {
			url = "http://dict.youdao.com/hanyu/baike?q=" + word + "&wikisearch=true";
		}
		try {
			// Requests time out after 3000 milliseconds.
			client.setTimeout(3000);
			client.get(url, new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(int arg0, Header[] arg1,
						byte[] responseBody) {
					if (responseBody != null) {
						// The body is decoded with the platform default charset.
						showWebView(new String(responseBody));
					} else {
						statusImage
								.setImageResource(R.drawable.dict_web_disable);
						statusHint.setText(getString(R.string.network_fail));
					}
				}

				@Override
				public void onFailure(int arg0, Header[] arg1,
						byte[] responseBody, Throwable error) {
					statusImage.setImageResource(R.drawable.dict_web_disable);
					statusHint.setText(getString(R.string.network_fail));
				}
			});
		} catch (Exception e) {
			statusImage.setImageResource(R.drawable.dict_web_disable);
			statusHint.setText(getString(R.string.network_fail));
		}
	}

	private void showWebView(final String result) {
		Log.d("lz_baike_detail_data", result);
		try {
			JSONObject js = new JSONObject(result);
			// getBoolean throws when rcode is missing or is not a boolean; that JSONException is
			// only printed, so the status area is left as it was.
			if (js != null && js.getBoolean("rcode")) {
				Iterator<String> it = js.keys();
				// Each key whose value is a JSON object is rendered into the same web view, with
				// the key used as the dictId; the rcode entry is skipped because optJSONObject
				// returns null for a boolean.
				while (it.hasNext()) {
					String did = it.next();
					JSONObject defination = js.optJSONObject(did);
					if (defination != null) {
						DictMultiWebView webView = (DictMultiWebView) findViewById(R.id.baike_web);
						webView.setOnLoadingCompletedListener(new DictMultiWebView.OnLoadingCompletedListener() {

							@Override
							public void onCompleted() {
								statusLayout.setVisibility(View.GONE);
							}
						});
						webView.initDefaultSetting();
						webView.loadHTML(1);
						webView.setData(did, defination.toString(), true);
					}
				}
			} else {
				sorryLack(R.string.sorry_lack_baikedetail);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	private void sorryLack(int stringId) {
		// The string resource is formatted with the word and then parsed as HTML, which turns its
		// anchors into URLSpans.
		statusHint.setText(Html.fromHtml(getString(stringId, word)));
		statusHint.setMovementMethod(LinkMovementMethod.getInstance());
		CharSequence text = statusHint.getText();
		if (text instanceof Spannable) {
			int end = text.length();
			Spannable sp = (Spannable) statusHint.getText();
			URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
			SpannableStringBuilder style = new SpannableStringBuilder(text);
			// clearSpans removes every span from the copy, so only the replacement spans below
			// survive, placed at the start and end offsets of the originals.
			style.clearSpans();// should clear old spans
			for (URLSpan url : urls) {
				MyURLSpan myURLSpan = new MyURLSpan(url.getURL());
				style.setSpan(myURLSpan, sp.getSpanStart(url),
						sp.getSpanEnd(url), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
			}
			statusHint.setText(style);
		}
		// Only the image is hidden; the hint stays visible with the message.
		statusImage.setVisibility(View.GONE);
	}

	private class MyURLSpan extends ClickableSpan {
		private String mUrl;

		MyURLSpan(String url) {
			mUrl = url;
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			// Links are drawn in the feedback_link color with no underline.
			ds.setColor(DetailBaike.this.getResources().getColor(
					R.color.feedback_link));
			ds.setUnderlineText(false);
		}

		@Override
		public void onClick(View widget) {
			// Only the href "yijianfankui" acts, opening IdeaFeedBack with PAGE_NAME in the "from"
			// extra; any other link does nothing.
			if (mUrl.equals("yijianfankui")) {

				Intent intent = new Intent(DetailBaike.this, IdeaFeedBack.class);
				intent.putExtra("from", PAGE_NAME);
				startActivity(intent);
			}

		}
	}

	@Override
	protected void onDestroy() {
		activityList.remove(this);
		// cancel pending requests started by this page
		client.cancelRequests(this, true);
		super.onDestroy();
	}

}
