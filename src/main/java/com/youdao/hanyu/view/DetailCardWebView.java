/*
 * A WebView that loads a bundled page and feeds it data by running javascript: URLs built from a
 * function name and a JSON value. Scripts sent before the page has finished loading are queued by
 * the client and run once it has. Navigations from the page act as commands: log links send their
 * parameters to statistics, the exercise-more link installs a more button on the owning
 * DetailCard, and any other URL opens in an external viewer. init must run before setData, because
 * setData uses the client that init creates.
 */
package com.youdao.hanyu.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.youdao.hanyu.activity.ActionBarActv;
import com.youdao.hanyu.activity.DetailExerciseMoreActv;
import com.youdao.hanyu.statistics.Stats;
import com.youdao.common.TK12yuwen;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DetailCardWebView extends WebView {
    /**
     * Page function names, passed as fun when the mode is ModeNew.
     */
    public static final class Fun {
        public static final String WordNet = "wordNet", Classical = "classical", Related = "related",
                Exercise = "exercise", AncientWord = "ancientWord",
                AncientWords = "ancientWords", RelatedDetail = "relatedDetail",
                ExerciseDetail = "exerciseDetail", ClassicalHint = "classicalHint",
                IdiomField = "text", IdiomSynos = "idiomSynos", WordsSynos = "synos",
                WordsNet = "wordsNet";
    }

    /**
     * URL prefixes the page navigates to in order to call back into the app.
     */
    public static final class Url {
        public static final String Log = "app:log";
        public static final String ExerciseMore = "app:exerciseMore";
    }

    public static final int ModeNew = 0;
    public static final int ModeOldHH = 1;
    public static final int ModeOldBaike = 2;

    private int mode;

    private Object json;
    private String fun;
    private String words;

    private ActionBarActv actv;

    private boolean ancientModel;

    private DetailCard detailCard;

    public interface NeedMoreButtonListener {

    }

    private CardWebViewClient cardWebViewClient;

    public DetailCardWebView(Context context) {
        super(context);
    }

    public DetailCardWebView(Context context, int mode) {
        super(context);
        this.mode = mode;

    }

    public DetailCardWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setDetailCard(DetailCard detailCard) {
        this.detailCard = detailCard;
    }

    public void setAncientModel(boolean ancientModel) {
        this.ancientModel = ancientModel;
    }

    public void init() {
        if (isInEditMode())
            return;

        // The hosting context must be an ActionBarActv, or this cast throws.
        actv = (ActionBarActv) getContext();

        WebSettings settings = this.getSettings();
        if (settings != null) {
            settings.setSaveFormData(false);
            settings.setJavaScriptEnabled(true);
            settings.setSupportZoom(true);
        }

        cardWebViewClient = new CardWebViewClient();
        this.setWebViewClient(cardWebViewClient);

        // ModeNew loads the page whose functions are called by name, and the other modes load a
        // page that exposes window.renderResult.
        if (mode == DetailCardWebView.ModeNew) {
            this.loadUrl("file:///android_asset/webfront/app.html");
        } else {
            this.loadUrl("file:///android_asset/updatable/webfront/index_tra.html");
        }
    }

    public void setData(String words, String fun, Object json) {
        this.words = words;
        this.fun = fun;
        this.json = json;

        // For example, fun "wordNet" with a json whose text is {a:1} runs
        // javascript:wordNet({a:1}). The result of json.toString is inserted as script source.
        if (mode == DetailCardWebView.ModeNew)
            cardWebViewClient.loadJavascript("javascript:" + fun + "(" + json.toString() + ")");
        else if (DetailCardWebView.ModeOldHH == mode) {
            cardWebViewClient.loadJavascript("javascript:window.renderResult('hh'," + json.toString() + ",true)");
        } else if (DetailCardWebView.ModeOldBaike == mode) {
            cardWebViewClient.loadJavascript("javascript:window.renderResult('baike'," + json.toString() + ",true)");
        }
    }

    public boolean isDataEqual(String fun, Object json) {
        // Reference comparison, not content equality.
        return this.fun == fun && this.json == json;
    }

    class CardWebViewClient extends WebViewClient {
        private List<String> javascripts = new ArrayList<String>();
        /**
         * Once set to true, this flag is never reset.
         */
        private boolean pageFinished = false;

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            pageFinished = true;

            // Runs the queued scripts in the order they were added.
            for (String javascript : javascripts)
                DetailCardWebView.this.loadUrl(javascript);
        }

        // queues scripts until the page has finished loading
        private void loadJavascript(String javascript) {
            if (pageFinished)
                DetailCardWebView.this.loadUrl(javascript);
            else
                javascripts.add(javascript);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.startsWith(Url.Log)) {
                // The log URL's query parameters go to statistics as a map.
                Map<String, String> params = TK12yuwen.urlParams(url);

                Stats.log(params);
            } else if (url.startsWith(Url.ExerciseMore)) {
                if (detailCard != null) {
                    // The click handler reads words and json when clicked, not now, so it sends
                    // whatever data the view holds at that moment.
                    detailCard.setBtnMore(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent i = new Intent(getContext(), DetailExerciseMoreActv.class);
                            i.putExtra("word", words);
                            i.putExtra("jsonStr", json.toString());

                            getContext().startActivity(i);

                            Stats.log("action", "more_kaodian_click");
                        }
                    });
                }
            } else {
                // Other URLs open with ACTION_VIEW. If startActivity throws, for example when no
                // app can handle the URL, a short toast is shown instead.
                try {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    getContext().startActivity(intent);
                } catch (Exception e) {
                    Toast.makeText(getContext(), "么有浏览器...", Toast.LENGTH_SHORT).show();
                }
            }
            // Always true, so the web view never navigates away from its loaded page.
            return true;
        }
    }
}
