/*
 * A WebView that loads a bundled HTML page from assets and talks with it in both directions. Java
 * sends data to the page by calling named JavaScript functions through javascript: URLs. The page
 * signals back by navigating to app: URLs. The client catches these to log statistics, play a
 * pronunciation, open the word-detail or classical-article screen, or finish the activity. Script
 * calls made before the page has finished loading are queued and run in order once it does. Any
 * other URL is handed to the system as an ACTION_VIEW intent.
 */
package com.youdao.hanyu.widget;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.youdao.common.TK12yuwen;
import com.youdao.hanyu.R;
import com.youdao.hanyu.activity.ClassicalArticleActv;
import com.youdao.hanyu.activity.DetailActv;
import com.youdao.hanyu.statistics.Stats;
import com.youdao.hanyu.util.PronusUtil;

import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class KWebView extends WebView {
  public KWebView(Context context) {
    this(context, null, 0);
  }

  public KWebView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public KWebView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    
    this.context = context;
    // In the layout editor preview nothing is set up, so kwebViewClient stays null there and
    // KsetData must not be called.
    if (!isInEditMode()) {
      // settings
      WebSettings webSettings = getSettings();
      if (webSettings != null) {
        webSettings.setSavePassword(false);
        webSettings.setSaveFormData(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
      }

      // The client is set before the page loads so that onPageFinished sees the first load and
      // releases the queued scripts.
      kwebViewClient = new KwebViewClient();
      setWebViewClient(kwebViewClient);

      String baseURL = "file:///android_asset/K/webfront/";
      String html = kGetString("app.html");
      // The base URL makes relative references in app.html resolve inside the K/webfront asset
      // folder.
      loadDataWithBaseURL(baseURL, html, "text/html", "utf-8", "null");
    }
  }
  
  public class KwebViewClient extends WebViewClient {
    private List<String> javascripts = new ArrayList<String>();

    /**
     * Once true, this flag is never reset, so later scripts run at once.
     */
    private boolean pageFinished = false;

    @Override
    public void onPageFinished(WebView view, String url) {
      super.onPageFinished(view, url);
      
      pageFinished = true;
      // Queued scripts run in the order loadJavascript received them.
      for(String js : javascripts) {
        loadUrl(js);
      }
    }

    public void loadJavascript(String js) {
      if(pageFinished)
        loadUrl(js);
      else
        javascripts.add(js);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
      // Each prefix is matched with startsWith, in this order; the first match wins.
      if (url.startsWith(UrlLog)) {
        Map<String, String> params = TK12yuwen.urlParams(url);
        Stats.log(params);
      } else if (url.startsWith(KurlVoice)) {
        Map<String, String> params = TK12yuwen.urlParams(url);
        if (params.containsKey("q")) {
          try {
            // The q value is turned into a TTS pronunciation, URL-encoded, and appended to the
            // voice prefix. Any failure in encoding or playback is printed and ignored.
            String pronun = URLEncoder.encode(TK12yuwen.phones2TTSPronun(params.get("q")), "utf8");
            
            PronusUtil.pronusPlay(KdictVoice + pronun);
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      } else if (url.startsWith(KurlSearch)) {
        Map<String, String> params = TK12yuwen.urlParams(url);
        
        if (params.containsKey("q")) {
          String q = params.get("q");

          Intent intent = new Intent(getContext(), DetailActv.class);
          intent.putExtra("word", q);
          getContext().startActivity(intent);
          
          ((Activity) getContext()).overridePendingTransition(R.anim.new_dync_in_from_right, R.anim.new_dync_out_to_left);
          
          // The event is logged only when q is present and the detail screen has been started.
          Stats.doEventStatistics("CiyuPage", "Ciyu_click", q);
        }
      } else if (url.startsWith(KurlClassical)) {
        // This event is logged even when q is missing and no screen opens.
        Stats.doEventStatistics("DetailPage", "ClassicalChinese_click");
        Map<String, String> params = TK12yuwen.urlParams(url);
        if (params.containsKey("q")) {
          String q = params.get("q");

          Intent intent = new Intent(getContext(), ClassicalArticleActv.class);
          intent.putExtra("title", q);
          intent.putExtra("keyword", params.get("keyword"));
          getContext().startActivity(intent);
        }

      } else if (url.startsWith(KurlBack)) {
        ((Activity) context).finish();
      } else {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
          // If no app can handle the URL, the exception is printed and the page stays as it is.
          context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
          e.printStackTrace();
        }
      }

      // Returning true for every URL keeps the WebView itself from ever navigating away from
      // app.html.
      return true;
    }
  }

  /**
   * jsonStr is placed into the script without escaping, so it must be a valid JavaScript
   * expression. For example, Kfunc "word" with {"a":1} produces javascript:word({"a":1}).
   */
  public void KsetData(String Kfunc, String jsonStr) {
    this.jsonStr = jsonStr;
    kwebViewClient.loadJavascript("javascript:" + Kfunc + "(" + jsonStr + ")");
  }

  /**
   * These name the JavaScript functions in app.html that KsetData can call.
   */
  public static final String KfunSetWord = "word";
  public static final String KfunSetWords = "words";
  public static final String KfunWordBasic = "wordBasic";
  public static final String KfunWordsBasic = "wordsBasic";
  public static final String KfunWordNet = "wordNet";
  public static final String KfunWordsNet = "wordsNet";
  public static final String KfunWordsSynos = "synos";
  public static final String KfunWordRelated = "related";
  public static final String KfunWordRelatedDetail = "relatedDetail";
  public static final String KfunClassicalHint = "classicalHint";
  public static final String KfunClassical = "classical";
  public static final String KfunExerciseDetail = "exerciseDetail";
  public static final String KfunExercise = "exercise";
  public static final String KfunIdiomField = "text";
  public static final String KfunIdiomSynos = "idiomSynos";

  /**
   * These are the app: URL prefixes that shouldOverrideUrlLoading matches.
   */
  public static final String KurlVoice = "app:voice";
  public static final String KurlSearch = "app:search";
  public static final String KurlClassical = "app:classical";
  
  public static final String KurlRelatedMore = "app:relatedMore";
  public static final String KurlExerciseMore = "app:exerciseMore";
  
  public static final String KurlBack = "app:back";
  public static final String UrlLog = "app:log";
  
  public static final String KdictVoice = "http://dict.youdao.com/dictvoice?le=chn&word=";
  
  private String jsonStr = null;
  private Context context = null;
  private KwebViewClient kwebViewClient = null;

  /**
   * Reads an asset from K/webfront into a buffer sized by available() and decodes it with the
   * platform default charset. It returns null if any exception occurs.
   */
  private String kGetString(String name) {
    String html = null;
    try {
      String fileName = "K/webfront/" + name;
      InputStream in = getResources().getAssets().open(fileName);
      // 获取文件的字节数
      int lenght = in.available();
      // 创建byte数组
      byte[] buffer = new byte[lenght];
      // 将文件中的数据读到byte数组中
      in.read(buffer);
      in.close();
      html = new String(buffer);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return html;
  }
}
