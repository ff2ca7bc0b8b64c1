/*
 * A WebView that loads a bundled HTML page and renders card data into it by running JavaScript.
 * The mode, set before init(), decides both which asset page loads and which script form setData
 * sends. The new page gets a call to the named function, and the old page gets window.renderResult
 * with a fixed 'hh' or 'baike' tag. Set the mode, call init(), then call setData, because setData
 * uses the client that init() creates. Scripts sent before the page finishes loading are queued in
 * the client and replayed from onPageFinished; the client also intercepts every link.
 */
package com.youdao.hanyu.com.youdao.hanyu.webview;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.youdao.hanyu.com.youdao.hanyu.activity.base.BaseActivity;
import com.youdao.hanyu.com.youdao.hanyu.view.DetailCardView;

import java.util.ArrayList;
import java.util.List;

/**
 * 集成了新老两个版本，老版本修改mode即可
 */
public class DetailCardWebView extends WebView {

    /**
     * These are the mode values. Any value other than ModeNew loads the old page in init(), but
     * setData sends nothing for values outside these three.
     */
    public final static int ModeNew = 0;
    public final static int ModeOldHH = 1;
    public final static int ModeOldBaike = 2;
    private int mode;

    /**
     * Custom URL prefixes the page navigates to. shouldOverrideUrlLoading here, and handleUrl in
     * DictMultiWebView, match them with startsWith.
     */
    public static final class Url {

        public static final String Log = "app:log";
        public static final String ExerciseMore = "app:exerciseMore";
    }

    /**
     * String constants shared with callers. This class references none of them, and setData
     * accepts any fun string.
     */
    public static final class Fun {

        public static final String WordNet = "wordNet";
        public static final String Related = "related";
        public static final String Exercise = "exercise";

        public static final String WordsSynos = "synos";
        public static final String WordsNet = "wordsNet";

        public static final String IdiomField = "text";
        public static final String IdiomSynos = "idiomSynos";

        public static final String Classical = "classical";

        public static final String AncientWord = "ancientWord";
        public static final String AncientWords = "ancientWords";

        public static final String ExerciseDetail = "exerciseDetail";
        public static final String RelatedDetail = "relatedDetail";

        public static final String ClassicalHint = "classicalHint";

    }

    public static interface NeedMoreButtonListener {
    }

    private BaseActivity actv;
    private CardWebViewClient cardWebViewClient;
    private String words;
    private String fun;
    private Object json;
    private boolean ancientModel;
    private DetailCardView detailCard;

    /**
     * This constructor and the attribute one leave mode at its default 0, which is ModeNew.
     */
    public DetailCardWebView(Context context) {
        super(context);
    }

    public DetailCardWebView(Context context,int mode) {
        super(context);
        this.mode = mode;
    }

    public DetailCardWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMode(int mode){
        this.mode = mode;
    }



    public void setDetailCard(DetailCardView detailCard) {
        this.detailCard = detailCard;
    }

    public void setAncientModel(boolean ancientModel) {
        this.ancientModel = ancientModel;
    }

    public void init() {
        if (isInEditMode())
            return;
        // The cast requires the view's context to be a BaseActivity, otherwise a
        // ClassCastException is thrown.
        actv = (BaseActivity) getContext();
        // settings
        WebSettings webSettings = getSettings();
        if (webSettings != null) {
            webSettings.setSaveFormData(false);
            webSettings.setJavaScriptEnabled(true);
            webSettings.setSupportZoom(true);
        }
        // client
        cardWebViewClient = new CardWebViewClient();
        // The client is attached before loadUrl, so the onPageFinished of this first load reaches
        // it and flushes its queue.
        setWebViewClient(cardWebViewClient);
        // load
        if(mode == ModeNew) {
            loadUrl("file:///android_asset/webfront/app.html");
        }else{
            loadUrl("file:///android_asset/updatable/webfront/index_tra.html");
        }
    }

    /**
     * Stores the arguments, builds a javascript: URL and hands it to the client, which runs it now
     * or after the page loads. Example: in ModeNew, fun "related" with JSON {"a":1} yields
     * javascript:related({"a":1}). json must be non-null because toString() is called on it, and
     * init() must have run or cardWebViewClient is null.
     */
    public void setData(String words, String fun, Object json) {
        this.words = words;
        this.fun = fun;
        this.json = json;
        if(mode==ModeNew) {
            cardWebViewClient.loadJavascript("javascript:" + fun + "(" + json.toString() + ")");
        }else if(ModeOldHH==mode) {
            cardWebViewClient.loadJavascript("javascript:window.renderResult('hh',"+json.toString()+",true)");
        }else if(ModeOldBaike==mode){
            cardWebViewClient.loadJavascript("javascript:window.renderResult('baike',"+json.toString()+",true)");
        }
    }

    /**
     * Compares by reference (==), so the result is true only when the same String and object
     * instances were last passed to setData.
     */
    public boolean isDataEqual(String fun, Object json) {
        return this.fun == fun && this.json == json;
    }

    class CardWebViewClient extends WebViewClient {

        /**
         * Holds scripts that arrive before load finishes. Entries stay in the list after replay,
         * so any later onPageFinished replays them again.
         */
        private List<String> javascripts = new ArrayList<String>();
        private boolean pageFinished = false;

        @Override
        public void onPageFinished(WebView webview, String url) {
            super.onPageFinished(webview, url);
            // Once the flag is set, loadJavascript runs scripts immediately instead of queuing
            // them.
            pageFinished = true;
            for (String js : javascripts) {
                // Runs on the outer view through its loadUrl, not on the webview parameter; the
                // two are the same view while this client is attached.
                loadUrl(js);
            }
        }

        /**
         * 以HTML内调用的JS字符串接收并排队直到WebView加载完毕
         */
        private void loadJavascript(String js) {
            if (pageFinished) {
                loadUrl(js);
            } else {
                javascripts.add(js);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webview, String url) {
            // Returning true at the end keeps the WebView from navigating itself. Log URLs are
            // parsed, exerciseMore is consumed, and any other URL goes to an external ACTION_VIEW
            // activity.
            if (url.startsWith(Url.Log)) {
                webviewUtils.urlParams(url);

            } else if (url.startsWith(Url.ExerciseMore)) {
                if (null == detailCard) {
                }
            } else {
                try {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    getContext().startActivity(intent);
                } catch (Exception e) {
                    // Any exception, including the case where no activity handles the URI, shows a
                    // short toast instead.
                    Toast.makeText(getContext(), "么有浏览器...", Toast.LENGTH_SHORT).show();
                }
            }

            return true;
        }
    }

}
