/*
 * Static helpers shared by the app's screens. init must run first: it keeps the Application for
 * the network check and the toast, and loads two JSON assets into the public static maps.
 * phones2TTSPronun and filterExercise read those maps. The class also parses URL query strings,
 * sets view sizes, and restyles the links in a TextView so that each one runs a given Runnable.
 */
package com.youdao.common;

import android.app.Application;
import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.youdao.hanyu.Prop;

import java.io.InputStream;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class TK12yuwen {

	private static Application app;
	public static JSONObject phonePronunMap;
	public static JSONObject examPointFilter;
	
	/**
	 * Each asset is read whole into a byte array and decoded with the platform default charset. A
	 * missing asset or bad JSON is rethrown unchecked, so a failed load stops startup instead of
	 * leaving a map null.
	 */
	public static void init(Application app){
		TK12yuwen.app = app;
		
		try {
			String assetPath = "K/phonePronunMap.json";
			InputStream is = app.getResources().getAssets().open(assetPath);
			byte[] temp = new byte[is.available()];
			is.read(temp);
			is.close();
			String json = new String(temp);
			phonePronunMap = new JSONObject(json);
		} catch (Exception e) {
			throw new RuntimeException(e);
		} 
		
		try {
			String assetPath = "K/examPointFilter.json";
			InputStream is = app.getResources().getAssets().open(assetPath);
			byte[] temp = new byte[is.available()];
			is.read(temp);
			is.close();
			String json = new String(temp);
			examPointFilter = new JSONObject(json);
		} catch (Exception e) {
			throw new RuntimeException(e);
		} 
	}
	
	/**
	 * Only text after the first '?' is used, split on '&'. Each piece is cut at its first '=' and
	 * only the value is URL-decoded. Pieces without '=' are dropped, and a repeated key keeps its
	 * last value: "p?q=a%20b&f&q=c" gives {q: "c"}, and "p?q=a%20b" gives {q: "a b"}.
	 */
	public static final Map<String, String> urlParams(String url){
		Map<String, String> params = new HashMap<String, String>();
		int qIdx = url.indexOf('?');
		if(qIdx != -1){
			String[] search = url.substring(url.indexOf('?') + 1, url.length()).split("&");
			for(int i=0; i<search.length; i++){
				int eIdx = search[i].indexOf('=');
				if(eIdx != -1){
					params.put(search[i].substring(0, eIdx), URLDecoder.decode(search[i].substring(eIdx + 1, search[i].length())));
				}
			}
		}
		return params;
	}
	
	
	/**
	 * Each space or comma starts a new token. Every token is looked up in phonePronunMap and the
	 * results are joined with no separator, with "?" standing in for an unknown token. For "a b",
	 * where only a is mapped, the result is a's pronunciation followed by "?".
	 */
	public static String phones2TTSPronun(String phones) throws Exception{
		String[] ps = phones.split("[ ,]");
		StringBuilder pronun = new StringBuilder();
		for(String phone : ps){
			String storePronun = phonePronunMap.optString(phone, null);
			if(storePronun == null) storePronun = "?";
			pronun.append(storePronun);
		}
		return pronun.toString();
	}
	
	public static JSONObject filterExercise(JSONObject data, boolean isAncient){
		JSONObject object = null;
		try {
			JSONArray exercises = data.getJSONArray("exercise");
			String q = data.getString("q");
			// The filter path is chosen in three steps: "d" when q has more than one character and
			// "s" otherwise, then the current grade code, then "a" for ancient or "x" otherwise.
			// For example, q "春风" with isAncient false reads d / grade / x.
			JSONArray filter = examPointFilter.getJSONObject(q.length() > 1 ? "d" : "s")
					.getJSONObject(Prop.grade.getStr())
					.getJSONArray(isAncient ? "a" : "x");
			Set<String> epFilter = new HashSet<String>();
			for(int i=0; i<filter.length(); i++)
				epFilter.add(filter.getString(i));
			JSONArray finExericses = new JSONArray();
			// Exercises whose examPoint is in the set are kept, in their original order.
			for (int i = 0; i < exercises.length(); i++) {
				JSONObject exercise = exercises.getJSONObject(i);
				if(epFilter.contains(exercise.getString("examPoint"))) {
					finExericses.put(exercise);
				}
			}
			// Returns null when nothing passes the filter, when any key is missing, or when init
			// has not run. Callers must therefore handle null as well as a new object holding q
			// and the kept exercises.
			if(finExericses.length() == 0){
				object = null;
			}else{
				object = new JSONObject();
				object.put("q", q);
				object.put("exercise", finExericses);
			}
		} catch (Exception e) {
			e.printStackTrace();
			object = null;
		}
		return object;
	}
	
	/**
	 * Relies on the Application stored by init. Returns true only when an active network exists
	 * and reports itself available.
	 */
	public static boolean isNetAvaiable(){
		ConnectivityManager connectivityManager = (ConnectivityManager) app
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivityManager.getActiveNetworkInfo();
		return info != null && info.isAvailable();
	}
	
	/**
	 * Returns true when online. Otherwise it shows a short toast and returns false, so a caller
	 * can stop with a single check.
	 */
	public static boolean toastInvalidNet(){
		if(isNetAvaiable()) return true;
		Toast.makeText(app, "么有网啊...", Toast.LENGTH_SHORT).show();
		return false;
	}
	
	/**
	 * The view must already have LayoutParams. Passing them back through setLayoutParams makes the
	 * view lay out again with the new size.
	 */
	public static void setWidth(View v, int w){
		ViewGroup.LayoutParams lp = v.getLayoutParams();
		lp.width = w;
		v.setLayoutParams(lp);
	}
	
	public static void setHeight(View v, int h){
		ViewGroup.LayoutParams lp = v.getLayoutParams();
		lp.height = h;
		v.setLayoutParams(lp);
	}
	
	/**
	 * A clickable span that ignores any URL and runs the given handler. It draws the text in a
	 * fixed blue with no underline.
	 */
	public static class MyUrlSpan extends ClickableSpan {

		private Runnable handler;
		public MyUrlSpan(Runnable handler){
			this.handler = handler;
		}
		
		@Override
		public void onClick(View widget) {
			handler.run();
		}
		
		@Override  
        public void updateDrawState(TextPaint ds) {    
            ds.setColor(Color.parseColor("#2a8bbe"));
            ds.setUnderlineText(false);      //去掉下划线
        }  
		
    }
	
	public static void setUrlSpan(TextView tv, Runnable handler){
		// The movement method is set first so that the spans receive taps.
		tv.setMovementMethod(LinkMovementMethod.getInstance());  
		
	    CharSequence text = tv.getText();
	    
	    // Plain, non-spannable text is left untouched.
	    if(text instanceof Spannable){  
	        int end = text.length();  
	        Spannable sp = (Spannable)tv.getText();  
	        URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);         
	        SpannableStringBuilder style = new SpannableStringBuilder(text);  
	        // clearSpans drops every span in the copy, so only the new link spans, laid over the
	        // ranges of the old URL spans, remain on the text set back.
	        style.clearSpans();
	        for(URLSpan urlSpan:urls){
	        	try {
	        		MyUrlSpan myUrlSpan = new MyUrlSpan(handler);   
	        		style.setSpan(myUrlSpan,sp.getSpanStart(urlSpan),sp.getSpanEnd(urlSpan),Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				} catch (Exception e) {
					e.printStackTrace();
				}
	        }    
	        tv.setText(style);  
	   }  
	   
	 } 

}
