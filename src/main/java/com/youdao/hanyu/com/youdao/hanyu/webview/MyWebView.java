/*
 * Hosts a local HTML page from the app's assets and bridges it to native code in both directions.
 * Native callers push data into the page with setData, which builds a javascript: call and hands
 * it to the inner MywebViewClient. That client holds such calls until the page finishes loading,
 * then runs them in request order. The page talks back by navigating to app: URLs, which the
 * client intercepts, parses with webviewUtils.urlParams and turns into logging, audio playback, a
 * new DetailActivity, finishing the activity or a favorite callback. Any other URL is handed to an
 * external viewer.
 */
package com.youdao.hanyu.com.youdao.hanyu.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenridor.basic.TStream;
import com.youdao.hanyu.R;
import com.youdao.hanyu.com.youdao.hanyu.activity.DetailActivity;
import com.youdao.hanyu.com.youdao.hanyu.statistics.Stats;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MyWebView extends WebView {
	/*交互协议:客户端和客户端交互协议
	* UrlBack:返回前一页url
	* UrlLog:结果埋点url
	* UrlVoice:播放录音url
	* UrlSearch:搜索url
	* UrlFavorite:收藏url
	* */
	public static final String UrlBack="app:back",UrlLog="app:log",UrlVoice="app:voice",
			UrlSearch="app:search",UrlFavorite="app:favorite",UrlDictVoice="http://dict.youdao.com/dictvoice?le=chn&word=",
	UrlRelatedMore ="app:relatedMore",UrlClassical  ="app:classical",UrlExerciseMore="app:exerciseMore";

	/*JS交互协议:  客户端调js函数
	* FunSetWord:用单个id查询设置字卡
	* FunSetWords:用多个id查询设置字卡
	* FunExercise:传对应练习json数据，及type(传的类型),设置练习
	* FunRelated:传对应相关json数据，及type(传的类型),设置相关
	* FunClassical:传对应典故json数据，及type(传的类型),设置典故
	* FunClassicalHint:传对应典故hint json数据，及type(传的类型),设置典故hint
	* FunRelatedDetail:传对应相关更多界面json数据，及type(传的类型),从相关更多点击相关字卡时，设置新的相关更多
	* FunExerciseDetail:传对应练习更多界面json数据，及type(传的类型),从练习更多点击练习字卡时，设置新的练习更多
	* */
	public static final String FunSetWord="word", FunSetWords="words",	FunWordBasic="wordBasic",
			FunWordsBasic="wordsBasic",	FunWordNet="wordNet", FunWordsNet="wordsNet", FunIdiomSynos ="idiomSynos",
			FunWordsSynos="synos", FunClassical="classical", FunClassicalHint="classicalHint", FunExercise="exercise",
	FunRelated="related",FunRelatedDetail="relatedDetail",FunExerciseDetail="exerciseDetail",
			FunAncientWord="ancientWord",FunAncientWords="ancientWords",FunAncientWordsBasic="ancientWordsBasic",
			FunAncientWordBasic="ancientWordBasic",FunIdiomField="text";

	/**
	 * Receives favorite taps from the page: id is the q parameter, msg is the msg parameter (null
	 * when absent), and isFav is true only when the favorite parameter is exactly "true".
	 */
	public interface OnFavoriteClickListener{
		public void onFavoriteClick(String id,String msg,boolean isFav);
	}
	/**
	 * Null until setOnFavoriteClickListener is called; while null, favorite URLs are consumed but
	 * ignored.
	 */
	private OnFavoriteClickListener onFavoriteClickListener;
	private Context context;
	private MywebViewClient myWebViewClient;
	private String jsonStr;

	public MyWebView(Context context) {
		this(context, null);
	}
	public MyWebView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	/**
	 * Every constructor ends here. In the layout editor preview it returns early and leaves
	 * myWebViewClient null, so setData is only usable at runtime.
	 */
	public MyWebView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context=context;
		if (isInEditMode()) return;
		WebSettings webSettings = getSettings();
		if (null!=webSettings) {
			webSettings.setSavePassword(false);
			webSettings.setSaveFormData(false);
			// JavaScript must be on for the javascript: URLs that setData builds to run.
			webSettings.setJavaScriptEnabled(true);
			webSettings.setSupportZoom(true);
		}
		myWebViewClient = new MywebViewClient();
		// The client is installed before the load starts, so its onPageFinished sees this load and
		// flushes any calls queued by early setData calls.
		setWebViewClient(myWebViewClient);
		// Relative references inside app.html resolve against this assets folder, the same one
		// getStr reads from.
		String baseURL="file:///android_asset/K/webfront/";
		String html= getStr("app.html");
		loadDataWithBaseURL(baseURL, html, "text/html", "utf-8", "null");
	}
	/**
	 * func and jsonStr are joined unescaped, so jsonStr must be a valid JavaScript expression; for
	 * example setData(FunSetWord, "{\"id\":1}") runs javascript:word({"id":1}).
	 */
	public void setData(String func, String jsonStr){
		this.jsonStr=jsonStr;
		myWebViewClient.loadJavascript("javascript:" + func + "(" + jsonStr + ")");
	}
	/**
	 * Reads a file under the K/webfront assets folder into a string with TStream.read2Str; if
	 * opening or reading throws, it prints the stack trace and returns null.
	 */
	private String getStr(String dir) {
		InputStream isInJar = null;
		String str=null;
		try {
			dir = "K/webfront/" + dir;
			isInJar = getResources().getAssets().open(dir);
			str= TStream.read2Str(isInJar);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return str;
	}
	public void setOnFavoriteClickListener(OnFavoriteClickListener onFavoriteClickListener){
		this.onFavoriteClickListener=onFavoriteClickListener;
	}
	public class MywebViewClient extends WebViewClient {
		/**
		 * Calls requested before the first onPageFinished, kept in the order they were requested.
		 */
		private List<String> javascripts = new ArrayList<String>();
		private boolean pageFinished=false;
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Set before the replay so that any loadJavascript from here on runs at once instead
			// of queuing.
			pageFinished=true;
			for (String js : javascripts) {
				loadUrl(js);
			}
		}
		/**
		 * Runs js now if the page has loaded, otherwise queues it for onPageFinished.
		 */
		public void loadJavascript(String js) {
			if (pageFinished) {
				loadUrl(js);
			}else{
				javascripts.add(js);
			}
		}
		//点击记录
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Prefixes are tested in this order and the first match wins; the method always
			// returns true, so the WebView never navigates to an intercepted URL by itself.
			if (url.startsWith(UrlLog)) {
				Map<String, String> params=webviewUtils.urlParams(url);
				Stats.log(params);
			}else if (url.startsWith(UrlVoice)) {
				Map<String, String> params=webviewUtils.urlParams(url);
				if (params.containsKey("q")) {
					// The decoded q is split on single spaces, so app:voice?q=a%20b passes the
					// array [a, b] to the player.
					String[] phones=params.get("q").split(" ");
					webviewUtils.playPhones(phones, null);
				}
			}else if (url.startsWith(UrlSearch)) {
				Map<String, String> params=webviewUtils.urlParams(url);
				if (params.containsKey("q")) {
					String q=params.get("q");
					// The view's context must be an Activity: the cast below for the transition,
					// and finish in the back branch, throw ClassCastException otherwise.
					Intent intent = new Intent(getContext(), DetailActivity.class);
					intent.putExtra("word", q);
					getContext().startActivity(intent);
					((Activity)getContext()).overridePendingTransition(R.anim.new_dync_in_from_right,R.anim.new_dync_out_to_left);
				}
			}else if (url.startsWith(UrlClassical)) {
				Map<String, String> params=webviewUtils.urlParams(url);
				if (params.containsKey("q")) {
					String classicalJson=params.get("q");
				}
			}else if (url.startsWith(UrlBack)) {
				((Activity)context).finish();
			}else if (url.startsWith(UrlFavorite)) {
				Map<String, String> params=webviewUtils.urlParams(url);
				// Needs both a q parameter and a listener; otherwise the URL is consumed and
				// nothing happens.
				if (params.containsKey("q")&&onFavoriteClickListener!=null) {
					onFavoriteClickListener.onFavoriteClick(params.get("q"),params.get("msg"),"true".equals(params.get("favorite")));
				}
			}else if (url.startsWith(UrlRelatedMore)||url.startsWith(UrlExerciseMore)) {
				// handled by the page itself; nothing to open here
			}else{
				//使外部浏览解析url
				Uri uri = Uri.parse(url);
				// Any URL matching none of the prefixes above, such as an ordinary http link, is
				// opened through an ACTION_VIEW intent.
				Intent intent  = new  Intent(Intent.ACTION_VIEW, uri); context.startActivity(intent);
			}
			return true;
		}
	}
}
