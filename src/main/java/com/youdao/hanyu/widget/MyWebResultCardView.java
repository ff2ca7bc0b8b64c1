/*
 * Inflates its own layout, finds the KWebView in it, and fills a foldable card from
 * WebViewCardData. Every setData overload ends in KsetIdiomData, which sets the card title and
 * hands the dictionary id and the JSON text to the web view. The words and tag arguments are
 * passed along each step of that path but never used on it.
 */
package com.youdao.hanyu.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.youdao.hanyu.R;
import com.youdao.hanyu.com.youdao.hanyu.webview.WebViewCardData;
import com.youdao.hanyu.view.WordResultCardView;

import org.json.JSONObject;

/** A folding card whose body is a KWebView rendering one dictionary section. */
public class MyWebResultCardView extends WordResultCardView {
	private KWebView web;

	public MyWebResultCardView(Context context) {
		this(context, null);
	}

	public MyWebResultCardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Vertical orientation stacks the inflated children. The layout must hold a KWebView with
		// id card_web, or web is null and the first data call throws.
		setOrientation(VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.my_web_result_card_view, this, true);
		web = (KWebView) findViewById(R.id.card_web);
	}

	public void setData(WebViewCardData card, String tag) {
		KsetData(card.getWord(), card.getDictId(), card.getTitle(), card.getDefination(), tag);
	}

	/**
	 * The position is ignored; this overload behaves exactly like the two-argument one.
	 */
	public void setData(WebViewCardData card, int position, String tag) {
		setData(card, tag);
	}

	/**
	 * Uses the caller's words in place of the card's own word; the rest comes from the card.
	 */
	public void setData(WebViewCardData card, String words, String tag) {
		KsetData(words, card.getDictId(), card.getTitle(), card.getDefination(), tag);
	}

	public void KsetData(String words, String type, String title, JSONObject json, String tag) {
		// String.valueOf turns a null JSONObject into the text "null" instead of throwing.
		KsetIdiomData(words, type, title, String.valueOf(json), tag);
	}

	public void KsetIdiomData(String words, String type, String title, String json, String tag) {
		KsetTitle(title);
		web.KsetData(type, json);
	}
}
