/*
 * A WebView that renders dictionary JSON into a bundled HTML page in one of three modes, and each
 * mode picks both the page and the JavaScript call. Callers run initDefaultSetting() to create the
 * client, then loadHTML or KloadHTML to read the page from assets, then a setData overload or
 * KsetData. The data fields live on the view and the inner client reads them. Before the page
 * loads, the setters only store values, and onPageFinished then renders the latest ones; after
 * load, reloadJSON runs at once. Links from the page go through handleUrl, which opens activities,
 * shows toasts, logs stats or passes unknown URLs to the system.
 */
package com.youdao.hanyu.com.youdao.hanyu.webview;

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
import com.youdao.hanyu.com.youdao.hanyu.activity.BaikeDetailActivity;
import com.youdao.hanyu.com.youdao.hanyu.activity.DetailActivity;
import com.youdao.hanyu.com.youdao.hanyu.statistics.Stats;

import java.io.File;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Map;

import org.json.JSONObject;

/**单个WebView包含所有的解释
 * */
public class DictMultiWebView extends WebView {
	/**
	 * These are the mode values. loadHTML treats every mode other than CNDICT as the index_tra
	 * page, and reloadJSON renders nothing for an unknown mode.
	 */
	public static final int CNDICT=0;
	public static final int ENDICT=1;
	public static final int Kdict=2;
	/**
	 * Payload for getwordbookForAndroid, kept until the page has loaded when
	 * isNeedToTriggeredParse is set.
	 */
	private String jsonStrToParse;
    boolean isDetail;
    /**
     * Data for CNDICT and ENDICT. It is null until setData runs, and onPageFinished fills a null
     * value from a built-in asset.
     */
    private String jsonString;
    private String dictId;
    // dict's word
    private String words;
    /**
     * Name of the JavaScript function that Kdict mode calls with json.
     */
    private String KdictFun;
    private Object json;
	private int mode;
    /**
     * Defaults to 0. Related-word links open a detail screen only when index is -1 or lower.
     */
    private int index;
    private WordDetail wordDetail;

    private OnLoadingCompletedListener olcListener=null;

	private DictWebViewClient client;
    /**
     * Set when triggerParseEvent runs before the page loads, so that onPageFinished calls
     * parseJSON; nothing resets it.
     */
    boolean isNeedToTriggeredParse=false;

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
		WebSettings webSettings = this.getSettings();
        if (webSettings != null) {
            webSettings.setSavePassword(false);
            webSettings.setSaveFormData(false);
            webSettings.setJavaScriptEnabled(true);
            webSettings.setSupportZoom(true);
        }
        client = new DictWebViewClient();
        this.setWebViewClient(client);
    }
    
    public void loadHTML(int mode){
    	String html;
    	String baseURL;
    	this.mode=mode;
    	if (mode==CNDICT) {
            baseURL=getBaseURL("webfront", "index.html");
    		html=getString("webfront", "index.html");
    	}else{
            baseURL=getBaseURL("webfront", "index_tra.html");
    		html=getString("webfront", "index_tra.html");
    	}
    	loadDataWithBaseURL(baseURL, html, "text/html", "utf-8", "null");
		
    }

    /**
     * Loads nothing unless mode is Kdict, but the mode is stored either way.
     */
    public void KloadHTML(int mode){
        String html;
        String baseURL;
        this.mode = mode;
        if (mode==Kdict) {
            baseURL = "file:///android_asset/K/webfront/";
            html = kGetString("app.html");
            loadDataWithBaseURL(baseURL, html, "text/html", "utf-8", "null");
        }

    }
    
	/**
     * 获取本地h5文件夹路径 'file:///android_asset/updatable/fold/'
	 */
	public String getBaseURL(String fold, String fileName){
		// The result depends only on fold and ends with a separator, so relative page links
		// resolve inside that folder.
		return "file:///android_asset/updatable" + File.separator + fold + File.separator;
	}

	/**
	 * Reads the asset updatable/fold/fileName into a String with the platform default charset, and
	 * returns null on any exception.
	 */
	public String getString(String fold,String fileName) {
		String string = null;
		try {
			String path = "updatable" + File.separator + fold + File.separator + fileName;
		    InputStream is = getResources().getAssets().open(path);
			byte[] buffer = new byte[is.available()];
			is.read(buffer);
			is.close();
			string = new String(buffer);
		} catch (Exception e) {
		}
		return string;
	}

    /**
     * Does the same read from K/webfront/, printing the stack trace and returning null on failure.
     */
    public String kGetString(String fileName) {
        String string = null;
        try {
            String path = "K/webfront/" + fileName;
            InputStream is = getResources().getAssets().open(path);
            byte[] buffer = new byte[is.available()];
            is.read(buffer);
            is.close();
            string = new String(buffer);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return string;
    }

	/**
	 * Every overload stores its fields and renders at once only if the page has loaded; otherwise
	 * onPageFinished renders the stored values. Fields an overload does not take keep their
	 * earlier values.
	 */
	public void setData(String dictId, String jsonStr,boolean isDetail) {
		this.dictId = dictId;
		this.jsonString = jsonStr;
		this.isDetail = isDetail;
		if (this.client.isPageFinished()) {
			client.reloadJSON();
		}
	}

    public void setData(String dictId, String jsonStr,boolean isDetail,String word) {
        this.dictId = dictId;
        this.jsonString = jsonStr;
        this.isDetail = isDetail;
        // words is the value the baike more link sends as the activity's "word" extra.
        this.words=word;
        if (this.client.isPageFinished()) {
            client.reloadJSON();
        }
    }

	public void setData(String dictId,String jsonStr,boolean isDetail,int index){
		this.dictId=dictId;
		this.jsonString=jsonStr;
		this.isDetail = isDetail;
		// index gates related-word navigation in handleUrl.
		this.index=index;
		if (this.client.isPageFinished()) {
			client.reloadJSON();
		}
	}

	public void setData(String dictId,String jsonStr,boolean isDetail,int index,WordDetail wordDetail){
		this.dictId=dictId;
		this.jsonString=jsonStr;
		this.isDetail = isDetail;
		this.index=index;
		this.wordDetail=wordDetail;
		if (this.client.isPageFinished()) {
			client.reloadJSON();
		}
	}

    /**
     * Supplies the Kdict data. reloadJSON turns it into the call KdictFun(json), and only once
     * json is non-null.
     */
    public void KsetData(String words,String KdictFun, Object json,boolean isDetail){
        this.words=words;
        this.KdictFun=KdictFun;
        this.json=json;
        this.isDetail = isDetail;
        if (this.client.isPageFinished()) {
            client.reloadJSON();
        }
    }

	// 页面未加载完时先记下，加载完成后再解析
	public void triggerParseEvent(String jsonStr) {
		// Only the latest payload is kept; an earlier one that was never parsed is overwritten.
		jsonStrToParse=jsonStr;
		if (this.client.isPageFinished()) {
			this.client.parseJSON();
		}else{
			this.isNeedToTriggeredParse = true;
		}
	}

	/**
	 * Tracks page loading, turns the stored view state into javascript: URLs, and routes every
	 * link the page opens.
	 */
	public class DictWebViewClient extends WebViewClient {

    	
    	
    	private boolean isLoadFinished = false;

        /**
         * Both letter cases of each prefix are accepted; handleUrl matches the word form with
         * startsWith and the more form with endsWith.
         */
        public static final String RELATEDWORDS1 = "relatedWords:word";
        public static final String RELATEDWORDS2 = "relatedwords:word";
        public static final String RELATEDWORDS_MORE1="relatedWords:action=more";
        public static final String RELATEDWORDS_MORE2="relatedwords:action=more";
        public static final String WIKI_QUERY_LINK = "app:bk:";
        // web cache continual query subfix
        public static final String WIKI_SEARCH_TOKEN = "&wikisearch";
        public static final String PRONOUNCE_LINK = "dictvoice";
        public static final String DICT_DETAIL_LINK="detail_old:";
        public static final String WIKI_QUERY_MORE="baike:action=more";
        public static final String KClassical = "app:classical";
        public static final String KSearch = "app:search";
    	public boolean isPageFinished(){
    		return isLoadFinished;
    	}

    	@Override
    	public void onPageFinished(WebView webview, String url) {
    		// A null jsonString is replaced by the JSON in updatable/built_in_assets/json, parsed
    		// and reserialised. If reading or parsing fails, the value stays empty, and reloadJSON
    		// then turns it into {}.
    		if (jsonString == null) {
                jsonString="";
                try{
                    jsonString=new JSONObject(getString("built_in_assets","json")).toString();
                    Log.d("lz_jsonString",jsonString);
                }catch (Exception e){

                }
            }
    		// The flag is set before rendering, so setData calls after this point render directly.
    		this.isLoadFinished = true;
			reloadJSON();
			if (isNeedToTriggeredParse) {
				parseJSON();
			}
            // The listener fires after the initial render and after any pending parse.
            if (olcListener != null) {
                olcListener.onCompleted();
            }
    	}
    	
    	/**
    	 * Picks the script by mode. Example: ENDICT with dictId "x", jsonString {} and isDetail
    	 * false yields javascript:window.renderResult("x",{},false). CNDICT sets the #result
    	 * element's HTML to what the page's T.get(dictId).render returns.
    	 */
    	public void reloadJSON() {

        	// An empty payload becomes {} so the spliced script stays syntactically valid.
        	if (TextUtils.isEmpty(jsonString)) {
                jsonString = "{}";
            }
    		Log.d("k12yuwen", "load:"+mode+":"+jsonString);
            if (mode==CNDICT){
                DictMultiWebView.this.loadUrl("javascript:$('#result').html(T.get('" + dictId + "').render("+jsonString+", false))");
            }else if(mode==ENDICT){
                // jsonString is spliced in raw, so it must already be valid JavaScript; dictId
                // goes inside double quotes.
                DictMultiWebView.this.loadUrl("javascript:window.renderResult(\"" + dictId + "\"," + jsonString +","+isDetail + ")");
            }else if(mode==Kdict && json!=null){
                // Uses json, not jsonString; nothing is rendered until KsetData supplies json.
                DictMultiWebView.this.loadUrl("javascript:"+KdictFun+"("+json.toString()+")");
            }
    		
    	}

    	public void parseJSON(){
            // jsonStrToParse is spliced raw, and a null value becomes the JavaScript literal null.
            DictMultiWebView.this.loadUrl("javascript:window.getwordbookForAndroid(" + jsonStrToParse +")");
        }
    	
    	@Override
    	public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true keeps the WebView from loading any link itself.
            handleUrl(url);
            return true;
    	}
    	
    	
        /**
         * User visible text for word query
         */
        public String decodeQuery(CharSequence word) {
            String query;
            try {
                // Percent-decodes as UTF-8, and '+' becomes a space. If decoding throws, for
                // example on a malformed % sequence, the raw text is returned.
                query = URLDecoder.decode(word.toString(), "utf-8");
            } catch (Exception e) {
                query = word.toString();
            }
            return query;
        }

        /**
         * 具体交互
         */
        private void handleUrl(final String url) {
            Log.d("lz_handle_url", url);
            // The checks run top to bottom and the first match wins, so a log URL that also
            // contains dictvoice is handled as a log.
            if (url.startsWith(DetailCardWebView.Url.Log)) {
                Map<String, String> params = webviewUtils.urlParams(url);
                Stats.log(params);
            }
            else if (url.contains(PRONOUNCE_LINK)) {
                // A pronounce link ending in '=' carries no value, for example ...?w=, so an
                // apology toast is shown.
                if (url.lastIndexOf("=") == url.length()-1) {
                    Toast.makeText(getContext(), "抱歉，暂无发音数据", Toast.LENGTH_LONG).show();
                }
            } else if(url.equals(WIKI_QUERY_MORE)) {
                // The exact URL baike:action=more opens BaikeDetailActivity with the stored words,
                // which only the four-argument setData or KsetData sets.
                Intent intent = new Intent(getContext(), BaikeDetailActivity.class);
                intent.putExtra("word", words);
                getContext().startActivity(intent);
            } else if (url.startsWith(RELATEDWORDS1)||url.startsWith(RELATEDWORDS2)) {
                // Takes everything after the first '='. Example: relatedWords:word=abc%20d gives
                // "abc d".
                int start = url.indexOf("=");
                if (start != -1) { //format is like this  relatedWords:word=habe
                    start = start + 1;
                    String word = url.substring(start);
                    try {
                        String rword=URLDecoder.decode(word, "utf-8");
                        // Navigation happens only when index is at most -1. The cast to Activity
                        // requires the view's context to be an Activity.
                        if(index<=-1){
                            Intent intent = new Intent(getContext(), DetailActivity.class);
                            intent.putExtra("word",rword);
                            getContext().startActivity(intent);
                            ((Activity) getContext()).overridePendingTransition(R.anim.new_dync_in_from_right, R.anim.new_dync_out_to_left);
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }else if(url.endsWith(RELATEDWORDS_MORE1)||url.endsWith(RELATEDWORDS_MORE2)){
                if(index!=-1){
                }
            }else if (url.startsWith(DICT_DETAIL_LINK)){
                // Everything after the detail_old: prefix is decoded and passed on as the query.
                String q = url.substring(DICT_DETAIL_LINK.length());
                String query = decodeQuery(q);
                handleDictDetail(query);
            }else if (url.startsWith(WIKI_QUERY_LINK)) {
                String subUrl = url.substring(WIKI_QUERY_LINK.length());
                String query = decodeQuery(subUrl);

                // Example: app:bk:foo&wikisearch decodes to foo&wikisearch, so handleWikiList gets
                // foo. Without the suffix, handleWikiEntity gets the whole decoded query.
                if (query.endsWith(WIKI_SEARCH_TOKEN)) {
                    handleWikiList(query.substring(0, query.length() - WIKI_SEARCH_TOKEN.length()));
                } else {
                    handleWikiEntity(query);
                }

            } else if (url.startsWith(KSearch)) {
                Map<String, String> params = webviewUtils.urlParams(url);
                String query = params.get("q");
                // A missing or empty q parameter leaves the link consumed with no navigation.
                if (!TextUtils.isEmpty(query)) {
                    Intent intent = new Intent(getContext(), DetailActivity.class);
                    intent.putExtra("word",query);
                    getContext().startActivity(intent);
                    ((Activity) getContext()).overridePendingTransition(R.anim.new_dync_in_from_right, R.anim.new_dync_out_to_left);
                }
            } else if(url.startsWith(KClassical)){
                Map<String, String> params = webviewUtils.urlParams(url);
                if (params.containsKey("q")) {
                }
            }else if(url.startsWith("app:relatedMore")){
            }else if(url.startsWith("app:exerciseMore")){
            }else if(url.startsWith("app:favorite")) {
                Map<String, String> params = webviewUtils.urlParams(url);
                if (params.containsKey("q")) {
                    // Shows the q parameter's value as a short toast.
                    Toast.makeText(getContext(), params.get("q"), Toast.LENGTH_SHORT).show();
                }
            }
            else {
                // Any URL that matches none of the checks above goes to the system.
                loadUnknowUrl(url);
            }
        }
        private void handleWikiEntity(String query) {
        }

        private void handleWikiList(String query) {
        }

        private void handleDictDetail(String query){
            query.split("&");
        }

        /**
         * launch system's application for web
         */
        private void loadUnknowUrl(final String url) {
            try {
                // Only ActivityNotFoundException is caught, so a URL with no handling app is
                // dropped without a message.
                getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (ActivityNotFoundException e) {

            }
        }
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    // 按下时触发一次onScrollChanged
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Runs before normal touch handling, so an override of onScrollChanged sees every
            // touch start.
            onScrollChanged(0, 0, 0, 0);
        }
        return super.onTouchEvent(event);
    }

    /**
     * The client calls this from onPageFinished, after it renders the stored data.
     */
    public static interface OnLoadingCompletedListener {
        public void onCompleted();
    }

    public void setMode(int mode){
        // Changes which branch reloadJSON takes, without reloading the page.
        this.mode = mode;
    }
}
