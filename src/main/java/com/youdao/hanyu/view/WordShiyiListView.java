/*
 * Builds one definition page for the phrase card: it inflates a layout holding a web view, loads
 * the given definition into it, and measures the rendered height on every pre-draw. The owning
 * WordPhraseCardView reads that height through getListHeight when a page is selected. The first
 * page (index 0) also pushes its height to the card whenever the height changes.
 */
package com.youdao.hanyu.view;

import android.app.Activity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import com.youdao.hanyu.R;
import com.youdao.hanyu.com.youdao.hanyu.webview.WebViewCardData;
import com.youdao.hanyu.view.DictMultiWebView;
import com.youdao.hanyu.widget.WordPhraseCardView;

public class WordShiyiListView {
	private WordPhraseCardView shiyiView;
	private DictMultiWebView shiyiWebView;
	private WebViewCardData shiyi;
	private Activity activity;
	private View view;

	private int listViewHeight;
	private int preHeight;
	private int index;
	private int definitionHashCode = -1;

	
	
	public WordShiyiListView(WordPhraseCardView shiyiView, Activity activity,WebViewCardData shiyi, int index) {
		this.shiyiView = shiyiView;
		this.activity = activity;
		this.shiyi = shiyi;
		this.index = index;
		initShiyiView();
	}

	private void initShiyiView() {
		view = activity.getLayoutInflater().inflate(R.layout.word_shiyi_list_view,null);
		shiyiWebView = (DictMultiWebView) view.findViewById(R.id.web_card_view);
		shiyiWebView.initDefaultSetting();
		shiyiWebView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		shiyiWebView.loadHTML(0);
		int code = shiyi.getDefination().toString().hashCode();
		if (code != definitionHashCode) {
				definitionHashCode = code;
				shiyiWebView.setData(shiyi.getDictId(), shiyi.getDefination().toString(), true);
		}
		ViewTreeObserver vtoShiyi = shiyiWebView.getViewTreeObserver();
		vtoShiyi.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				preHeight = listViewHeight;
				// The rendered height in pixels is the content height times the web view's scale;
				// for example, 400 at a scale of 1.5 gives 600.
				listViewHeight = (int) (shiyiWebView.getContentHeight() * shiyiWebView.getScale());
				if (index == 0){
					// Comparing against the previous measurement stops the pager from being
					// resized on every frame. Other pages' heights are applied by the card only
					// when those pages are selected.
					if (listViewHeight != preHeight) {
						shiyiView.setPagerHeight(listViewHeight);
					}
				}
				// Returning true lets the pending draw go ahead.
				return true;
			}
		});
	}

	public View getView() {
		return view;
	}
	
	public int getListHeight() {
		return listViewHeight;
	}
}
