/*
 * Shows dictionary results in a web view. It loads a bundled HTML page from the app's assets,
 * renders data into that page by running JavaScript through loadUrl, and sends each link the page
 * opens to an app screen, a stats call or an outside viewer. initDefaultSetting must run first,
 * because it creates the DictWebViewClient that every setData, KsetData and triggerParseEvent call
 * reads. loadHTML or KloadHTML then sets mode, which picks the script that reloadJSON emits. Data
 * given before the page finishes waits in fields and is rendered from onPageFinished; data given
 * later is rendered at once.
 */
package com.youdao.hanyu.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.youdao.hanyu.R;
import com.youdao.hanyu.activity.ClassicalActv;
import com.youdao.hanyu.activity.DetailActv;
import com.youdao.hanyu.activity.DetailBaikeActv;
import com.youdao.hanyu.activity.DetailExerciseMoreActv;
import com.youdao.hanyu.activity.DetailRelatedMoreActv;
import com.youdao.hanyu.model.WordDetail;
import com.youdao.hanyu.statistics.Stats;
import com.youdao.common.TK12yuwen;

import java.io.File;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Map;

import org.json.JSONObject;

public class DictMultiWebView extends WebView {
	/**
	 * Values for mode; each one picks which page loadHTML or KloadHTML loads and which script
	 * reloadJSON runs.
	 */
	public static final int CNDICT = 0;
	public static final int ENDICT = 1;
	public static final int Kdict = 2;
	private int mode;
	private String dictId;
	private String jsonString;
	boolean isDetail;
	private String jsonStrToParse;
	/**
	 * Stays 0 unless an index-taking setData sets it; handleUrl compares it with -1 to decide how
	 * related-word links open.
	 */
	private int index;
	private WordDetail wordDetail;
	private String words;
    private String KdictFun;
    private Object json;

	private DictWebViewClient client;
	/**
	 * Set when triggerParseEvent comes before the page is ready. This class never resets it, so
	 * each later onPageFinished also runs parseJSON.
	 */
	boolean isNeedToTriggeredParse = false;
	private OnLoadingCompletedListener olcListener = null;

	public DictMultiWebView(Context context) {
		super(context);
	}

	public DictMultiWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DictMultiWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnLoadingCompletedListener(OnLoadingCompletedListener olcListener) {
		this.olcListener = olcListener;
	}

	@SuppressLint("SetJavaScriptEnabled")
	public void initDefaultSetting() {
		// JavaScript must be on, because every render and parse step runs as a javascript: URL.
		WebSettings webSettings = this.getSettings();
		if (webSettings != null) {
			webSettings.setSavePassword(false);
			webSettings.setSaveFormData(false);
			webSettings.setJavaScriptEnabled(true);
			webSettings.setSupportZoom(true);
		}

		// A new client starts with isLoadFinished false, so data set after this waits for the next
		// onPageFinished.
		client = new DictWebViewClient();
		setWebViewClient(client);
	}

	/**
	 * 加载html页面
	 *
	 * @param mode
	 */
	public void loadHTML(int mode) {
		this.mode = mode;
		// CNDICT loads index.html, and any other value, ENDICT or Kdict alike, loads
		// index_tra.html. Both come from assets/updatable/webfront, and the base URL points at
		// that folder so the page's relative links resolve there.
		if (mode == CNDICT) {
			String baseUrl = getBaseURL("webfront", "index.html");
			String page = getString("webfront", "index.html");
			loadDataWithBaseURL(baseUrl, page, "text/html", "utf-8", "null");

		} else {
			String baseUrl = getBaseURL("webfront", "index_tra.html");
			String page = getString("webfront", "index_tra.html");
			loadDataWithBaseURL(baseUrl, page, "text/html", "utf-8", "null");
		}
	}

    public void KloadHTML(int mode) {
        this.mode = mode;
        // Only Kdict loads a page; other values just set mode.
        if(mode == Kdict){
            String baseUrl = "file:///android_asset/K/webfront/";
            String page = kGetString("app.html");
            loadDataWithBaseURL(baseUrl, page, "text/html", "utf-8", "null");
        }
	}


    public String getBaseURL(String collection, String file) {
    	String url = "file:///android_asset/updatable" + File.separator + collection + File.separator;
    	return url;
    }

    public String getString(String collection, String file) {
    	String url = null;
    	try {
    		url = "updatable" + File.separator + collection + File.separator + file;
    		// Reads the whole asset in one call sized by available() and decodes it with the
    		// platform default charset. Any exception, a missing asset included, makes the result
    		// null.
    		InputStream is = this.getResources().getAssets().open(url);
    		byte[] temp = new byte[is.available()];
            is.read(temp);
            is.close();
            url = new String(temp);
    	} catch (Exception e) {
    		url = null;
    	}

    	return url;
    }

    public String kGetString(String file){
        String url = null;
        try{
            url = "K/webfront/" + file;
            // Same read as getString, but under K/webfront, and the failure is printed before null
            // is returned.
            InputStream is = this.getResources().getAssets().open(url);
            byte[] temp = new byte[is.available()];
            is.read(temp);
            is.close();
            url = new String(temp);
        }   catch(Exception e){
            e.printStackTrace();
            url = null;
        }
        return url;
    }

	/**
	 * 加载数据
	 * 
	 * @param dictId
	 * @param jsonStr
	 * @param isDetail
	 */
	public void setData(String dictId, String jsonStr, boolean isDetail) {
		this.dictId = dictId;
		this.jsonString = jsonStr;
		this.isDetail = isDetail;

		// The other overloads differ only in which extra fields they store. Fields that a call
		// does not take keep their earlier values.
		if (client.isPageFinished()) {
			client.reloadJSON();
		}
	}

	/**
	 * 加载数据
	 * 
	 * @param dictId
	 * @param jsonStr
	 * @param isDetail
	 */
	public void setData(String dictId, String jsonStr, boolean isDetail, String words) {
		this.dictId = dictId;
		this.jsonString = jsonStr;
		this.isDetail = isDetail;
		this.words = words;

		if (client.isPageFinished()) {
			client.reloadJSON();
		}
	}

	/**
	 * 加载数据
	 * 
	 * @param dictId
	 * @param jsonStr
	 * @param isDetail
	 */
	public void setData(String dictId, String jsonStr, boolean isDetail, int index) {
		this.dictId = dictId;
		this.jsonString = jsonStr;
		this.isDetail = isDetail;
		this.index = index;

		if (client.isPageFinished()) {
			client.reloadJSON();
		}
	}

	/**
	 * 加载数据
	 * 
	 * @param dictId
	 * @param jsonStr
	 * @param isDetail
	 * @param index
	 * @param wordDetail
	 */
	public void setData(String dictId, String jsonStr, boolean isDetail, int index, WordDetail wordDetail) {
		this.dictId = dictId;
		this.jsonString = jsonStr;
		this.isDetail = isDetail;
		this.index = index;
		this.wordDetail = wordDetail;

		if (client.isPageFinished()) {
			client.reloadJSON();
		}
	}

    /**
     * Kdict data: fun names the JavaScript function called with json.toString(); while json is
     * null, nothing is rendered.
     */
    public void KsetData(String words, String fun, Object json, boolean isDetail){
        this.words = words;
        this.KdictFun = fun;
        this.json = json;
        this.isDetail = isDetail;

        if(client.isPageFinished()){
            client.reloadJSON();
        }
    }

	public void triggerParseEvent(String jsonStrToParse) {
		this.jsonStrToParse = jsonStrToParse;

		// Once the page is loaded the parse runs now; before that, the flag makes onPageFinished
		// run it.
		if (client.isPageFinished()) {
			client.parseJSON();
		} else {
			isNeedToTriggeredParse = true;
		}
	}

	/***
	 * 使输入事件在内容区域以内的时候，滚动条能够显示
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			onScrollChanged(0, 0, 0, 0);
		}
		// The event still reaches WebView, so scrolling and link taps work as usual.
		return super.onTouchEvent(ev);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public class DictWebViewClient extends WebViewClient {
		/**
		 * Kept per client instance; it turns true in onPageFinished and is never set back.
		 */
		private boolean isLoadFinished = false;

		/**
		 * Prefixes and markers that handleUrl matches against the URLs the page opens.
		 */
		public static final String DICT_DETAIL_LINK = "detail_old:";
		public static final String WIKI_SEARCH_TOKEN = "&wikisearch";
		public static final String WIKI_QUERY_LINK = "app:bk:";
		public static final String WIKI_QUERY_MORE = "baike:action=more";

		public static final String RELATEDWORDS1 = "relatedWords:word";
		public static final String RELATEDWORDS_MORE1 = "relatedWords:action=more";
		public static final String RELATEDWORDS2 = "relatedwords:word";
		public static final String RELATEDWORDS_MORE2 = "relatedwords:action=more";

		public final static String PRONOUNCE_LINK = "dictvoice";
        public final static String KSearch = "app:search";
        public final static String KClassical = "app:classical";

		public boolean isPageFinished() {
			return isLoadFinished;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// When no data was set, updatable/built_in_assets/json is parsed with JSONObject and
			// written back as text. If reading or parsing fails, jsonString stays empty and
			// reloadJSON sends {}.
			if (jsonString == null) {
				jsonString = "";
				try {
					jsonString = new JSONObject(getString("built_in_assets", "json")).toString();
					Log.d("lz_jsonString",jsonString);
				} catch (Exception e) {
				}
			}
			// The flag is set before rendering, so a setData call made from the listener below
			// renders at once instead of waiting.
			isLoadFinished = true;

			reloadJSON();

			if (isNeedToTriggeredParse) {
				parseJSON();
			}

			if (olcListener != null) {
				olcListener.onCompleted();
			}
		}

		public void reloadJSON() {
			// jsonString goes into the script unquoted, so it must be a JavaScript literal. For
			// example, mode CNDICT with dictId abc and empty data runs
			// javascript:$('#result').html(T.get('abc').render({}, false)). Kdict with json null
			// runs no script, and neither does any mode value not listed.
			if (TextUtils.isEmpty(jsonString)) {
				jsonString = "{}";
			}
			Log.d("k12yuwen", "load:" + mode + ":" + jsonString);
			if (mode == CNDICT) {
				DictMultiWebView.this.loadUrl("javascript:$('#result').html(T.get('" + dictId + "').render(" + jsonString + ", false))");
			} else if (mode == ENDICT) {
				DictMultiWebView.this.loadUrl("javascript:window.renderResult(\"" + dictId + "\"," + jsonString + "," + isDetail + ")");
			}else if(mode == Kdict && json != null){
                DictMultiWebView.this.loadUrl("javascript:"+KdictFun+"("+json.toString()+")");
            }
		}

		public void parseJSON() {
			// jsonStrToParse is also inserted unquoted, as the function's argument.
			DictMultiWebView.this.loadUrl("javascript:window.getwordbookForAndroid(" + jsonStrToParse + ")");
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			handleUrl(url);
			return true;
		}

		/**
		 * Decodes percent escapes as UTF-8 and turns plus signs into spaces; for example, a%20b+c
		 * gives a b c. If decoding throws, the raw text is returned.
		 */
		public String decodeQuery(CharSequence query) {
			String rhs = "";
			try {
				rhs = URLDecoder.decode(query.toString(), "utf-8");
			} catch (Exception e) {
				rhs = query.toString();
			}

			return rhs;
		}

		private void handleUrl(String url) {
			// Only the first matching branch runs, so order matters. The dictvoice test uses
			// contains, so any URL holding that text that does not start with app:log stops there.
			Log.d("lz_handle_url",url);
			if (url.startsWith("app:log")) {
				Map<String, String> params = TK12yuwen.urlParams(url);
				Stats.log(params);

			} else if (url.contains(PRONOUNCE_LINK)) {
				// An equals sign at the very end means an empty value, so ...dictvoice?word= shows
				// the toast. Any other URL is counted as a pronounce click.
				int index = url.lastIndexOf("=");
				if (index == url.length() - 1) {
					Toast.makeText(getContext(), getContext().getString(R.string.pronus_null), Toast.LENGTH_LONG).show();
				} else {
					Stats.doEventStatistics("DetailPage", "icon " + "pronounce_click");
				}

			} else if (url.equals(WIKI_QUERY_MORE)) {
				Intent intent = new Intent(getContext(), DetailBaikeActv.class);
				intent.putExtra("word", words);
				getContext().startActivity(intent);

			} else if (url.startsWith(RELATEDWORDS1) || url.startsWith(RELATEDWORDS2)) {
				// Takes the text after the first equals sign and decodes it, so
				// relatedWords:word=abc gives abc.
				int index = url.indexOf("=") + 1;
				if (index != -1) {
					String rword = url.substring(index);
					try {
						String word = URLDecoder.decode(rword, "utf-8");
						// With an index above -1 and the view inside DetailActv, the word is added
						// in place; otherwise a new DetailActv is opened.
						if (DictMultiWebView.this.index > -1 && getContext() instanceof DetailActv) {
							((DetailActv) getContext()).addView(word);
							Stats.doEventStatistics("DetailPage", "Ciyu_click", word);
						} else {
							Intent intent = new Intent(getContext(), DetailActv.class);
							intent.putExtra("word", word);
							getContext().startActivity(intent);
							((Activity) getContext()).overridePendingTransition(R.anim.new_dync_in_from_right, R.anim.new_dync_out_to_left);
							Stats.doEventStatistics("CiyuPage", "Ciyu_click", word);
						}
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}

			} else if (url.endsWith(RELATEDWORDS_MORE1) || url.endsWith(RELATEDWORDS_MORE2)) {
				// The link opens only when index is not -1 and wordDetail has been set, through the
				// five-argument setData.
				if (DictMultiWebView.this.index != -1 && wordDetail != null) {
					Intent intent = new Intent(getContext(), DetailRelatedMoreActv.class);
					intent.putExtra("word", wordDetail.getWord());
					intent.putExtra("ciyu_list", wordDetail.getCitiaoList().toString());
					getContext().startActivity(intent);

					Stats.doEventStatistics("CiyuPage", "More Ciyu_click");
				}

			} else if (url.startsWith(DICT_DETAIL_LINK)) {
				// The text is decoded before it is split. detail_old:word=a&dictId=b opens
				// DetailBaikeActv with the extras word=a and dictId=b.
				handleDictDetail(decodeQuery(url.substring(DICT_DETAIL_LINK.length())));

			} else if (url.startsWith(WIKI_QUERY_LINK)) {
				// A query ending in &wikisearch opens the list with that marker cut off, so
				// app:bk:abc&wikisearch lists abc. Plain app:bk:abc opens the entry abc.
				String dict_query = decodeQuery(url.substring(WIKI_QUERY_LINK.length()));
				if (dict_query.endsWith(WIKI_SEARCH_TOKEN)) {
					handleWikiList(dict_query.substring(0, dict_query.length() - WIKI_SEARCH_TOKEN.length()));
				} else {
					handleWikiEntity(dict_query);
				}

			} else if (url.startsWith(KSearch)) {
				// An empty or missing q does nothing. Inside DetailActv the word is added to the
				// current screen; any other context must be an Activity, since it is cast to run
				// the slide transition.
				Map<String, String> values = TK12yuwen.urlParams(url);
				String q = values.get("q");

				if (!TextUtils.isEmpty(q)) {
					if (getContext() instanceof DetailActv) {
						((DetailActv)getContext()).addView(q);
						Stats.doEventStatistics("DetailPage", "Ciyu_click", q);
					} else {
						Intent intent = new Intent(getContext(), DetailActv.class);
						intent.putExtra("word", q);
						getContext().startActivity(intent);
						((Activity) getContext()).overridePendingTransition(R.anim.new_dync_in_from_right, R.anim.new_dync_out_to_left);

						Stats.doEventStatistics("CiyuPage", "Ciyu_click", q);
					}
				}

			} else if (url.startsWith(KClassical)) {
				// The click is logged even when q is missing and no screen opens. A missing
				// keyword goes in as null.
				Stats.doEventStatistics("DetailPage", "ClassicalChinese_click");

				Map<String, String> params = TK12yuwen.urlParams(url);
				if (params.containsKey("q")) {
					String title = params.get("q");
					Intent intent = new Intent(getContext(), ClassicalActv.class);
					intent.putExtra("title", title);
					intent.putExtra("keyword", params.get("keyword"));
					getContext().startActivity(intent);
				}

			} else if (url.startsWith("app:relatedMore")) {
                // Uses words and json from KsetData, so that call must have given a non-null json.
                Intent i = new Intent(getContext(), DetailRelatedMoreActv.class);
                i.putExtra("word",words);
                i.putExtra("jsonStr",json.toString());
                getContext().startActivity(i);
                Stats.doEventStatistics("CiyuPage", "More Ciyu_click");

            } else if (url.startsWith("app:exerciseMore")) {
				Intent i = new Intent(getContext(),DetailExerciseMoreActv.class);
				i.putExtra("word",words);
				i.putExtra("jsonStr" ,json.toString());
				getContext().startActivity(i);
				Stats.log("action","more_kaodian_click");
            }else if (url.startsWith("app:favorite")) {
                // Shows the q value itself as a short toast.
                Map<String, String> params = TK12yuwen.urlParams(url);
                if (params.containsKey("q")) {
                    Toast.makeText(getContext(), params.get("q"), Toast.LENGTH_SHORT).show();
                }
            }
            else {
				loadUnknowUrl(url);
			}
		}

		private void handleWikiEntity(String word) {
			Intent intent = new Intent(getContext(), DetailBaikeActv.class);
			intent.putExtra("word", word);
			getContext().startActivity(intent);
		}

		private void handleWikiList(String word) {
			Intent intent = new Intent(getContext(), DetailBaikeActv.class);
			intent.putExtra("word", word);
			// The baike_relative dictId is what separates this list request from the single entry
			// of handleWikiEntity.
			intent.putExtra("dictId", "baike_relative");
			getContext().startActivity(intent);
		}

		private void handleDictDetail(String params) {
			// Each pair between & signs needs an equals sign: the text before it names the extra
			// and the text after it is the value.
			String[] kvLst = params.split("&");
			Intent intent = new Intent(getContext(), DetailBaikeActv.class);
			for (int i = 0; i < kvLst.length; i++) {
				String[] kv = kvLst[i].split("=");
				intent.putExtra(kv[0], kv[1]);
			}
			getContext().startActivity(intent);
		}

		private void loadUnknowUrl(String url) {
			try {
				// Clearing the component and selector leaves the choice of handler to the system.
				// When nothing can handle the URL, the exception is dropped and the click does
				// nothing.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				intent.addCategory(Intent.CATEGORY_BROWSABLE);
				intent.setComponent(null);
				intent.setSelector(null);
				getContext().startActivity(intent);
			} catch (ActivityNotFoundException e) {
			}
		}
	}

	/**
	 * Called at the end of each onPageFinished, after the data has been rendered.
	 */
	public interface OnLoadingCompletedListener {
		public void onCompleted();
	}
}
