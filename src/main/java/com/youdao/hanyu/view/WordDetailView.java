/*
 * Builds the detail page for one word or phrase: it inflates a layout, binds the annotated fields,
 * and starts a loading animation. initDetailView must then be called; it fills the basic web view
 * and starts an inner, an offline and an online search. Every reply goes through initWordDetail,
 * which fills the matching cards and records them in cardViewList. An online reply fills every
 * card present in its JSON, while an offline reply fills only cards not yet listed. After each
 * reply searchStatu picks one of three states: the cards alone, a missing-entry hint with a
 * feedback link, or a panel that retries online loading.
 */
package com.youdao.hanyu.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalleren.k12yuwen.data.Datar;
import com.youdao.common.CallBack;
import com.youdao.hanyu.Prop;
import com.youdao.common.TK12yuwen;
import com.youdao.hanyu.R;
import com.youdao.hanyu.activity.IdeaFeedBack;
import com.youdao.hanyu.adapter.IndexGridAdapter;
import com.youdao.hanyu.model.WordDetail;
import com.youdao.hanyu.com.youdao.hanyu.webview.WebViewCardData;
import com.youdao.hanyu.widget.KWebView;
import com.youdao.hanyu.com.youdao.hanyu.view.MyScrollView;
import com.youdao.hanyu.widget.MyWebResultCardView;
import com.youdao.hanyu.view.WordResultCardView;

import java.util.ArrayList;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONObject;

@SuppressLint({ "HandlerLeak", "InflateParams" })
public class WordDetailView {
	private Activity activity;

	@ViewInject(id = R.id.my_scroll)
	private MyScrollView scrollOut;
	@ViewInject(id = R.id.status_image)
	private ImageView statusImage;
	@ViewInject(id = R.id.status_hint)
	private TextView statusHint;
	@ViewInject(id = R.id.status_layout)
	private LinearLayout statusLayout;
	@ViewInject(id = R.id.status_image_more)
	private ImageView statusImageMore;
	@ViewInject(id = R.id.status_hint_more)
	private TextView statusHintMore;
	@ViewInject(id = R.id.status_layout_more)
	private LinearLayout statusLayoutMore;
	@ViewInject(id = R.id.K_word_words_basic)
	private KWebView KwordWordsBasicLayout;
	@ViewInject(id = R.id.detail_card_exercise)
	private MyWebResultCardView cardExercise;
	@ViewInject(id = R.id.shiyi_layout)
	private MyWebResultCardView shiyiLayout;
	@ViewInject(id = R.id.hh_layout)
	private MyWebResultCardView hanyucidianLayout;
	@ViewInject(id = R.id.citiao_layout)
	private MyWebResultCardView citiaoLayout;
	@ViewInject(id = R.id.bianxi_layout)
	private MyWebResultCardView bianxiLayout;
	@ViewInject(id = R.id.baike_layout)
	private MyWebResultCardView baikeLayout;
	@ViewInject(id = R.id.K_idiom_paraphrase_layout)
	private MyWebResultCardView KidiomParaphraseLayout;
	@ViewInject(id = R.id.K_idiom_story_layout)
	private MyWebResultCardView KidiomStoryLayout;
	@ViewInject(id = R.id.K_idiom_provenance_layout)
	private MyWebResultCardView KidiomProvenanceLayout;
	@ViewInject(id = R.id.K_idiom_example_layout)
	private MyWebResultCardView KidiomExampleLayout;
	@ViewInject(id = R.id.detail_idiom_bianxi_layout)
	private MyWebResultCardView idiomBianxiLayout;
	@ViewInject(id = R.id.K_classical_hint_layout)
	private MyWebResultCardView KclassicalHintLayout;

	private View view;
	private String words;
	private WordDetail wordDetail;

	// Set from the most recent result that reached the basic check; searchStatu hides the basic
	// view when it is false.
	private boolean hasBasic;

	private ArrayList<WordResultCardView> cardViewList = new ArrayList<WordResultCardView>();
	private boolean isOnlineOver;
	// Whether the last online reply was non-null. It stays false until one arrives, so offline
	// replies handled earlier show the retry panel.
	private boolean isOnlineSuc;

	// The status image drawable must be an AnimationDrawable or the cast fails. The retry panel is
	// wired to re-run only the online search.
	public WordDetailView(Activity activity, String words) {
		this.activity = activity;
		this.words = words;
		wordDetail = new WordDetail(words);
		view = activity.getLayoutInflater().inflate(R.layout.detail_item, null);
		// Fills every @ViewInject field from view; all field use below depends on this running
		// first.
		FinalActivity.initInjectedView(this, view);
		((AnimationDrawable) statusImage.getDrawable()).start();
		statusLayoutMore.setOnClickListener(reloadClick);
	}

	// page: the view's place in the detail pager
	public WordDetailView(Activity activity, String words, int page) {
		this(activity, words);
	}

	@SuppressLint("HandlerLeak")
	public void initDetailView() {
		KwordWordsBasicLayout.setVisibility(View.VISIBLE);
		try {
			JSONObject data = new JSONObject();
			// A single character such as "好" is sent under "word"; anything longer, such as "你好",
			// is sent under "words".
			if (words.length() == 1) {
				data.put("word", words);
				KwordWordsBasicLayout.KsetData("word", data.toString());
			} else {
				data.put("words", words);
				KwordWordsBasicLayout.KsetData("words", data.toString());
			}
		} catch (Exception e) {
		}
		statusHint.setTypeface(IndexGridAdapter.typeFacePinyin);
		// Both offline sources share one callback, so each reply is merged by the same offline
		// rules.
		Datar.searchInnerDict(words, searchOfflineCallback);
		Datar.searchOfflineDict(words, searchOfflineCallback);
		Datar.searchOnline(words, searchOnlineCallback);
		scrollOut.setViewClass(this);
	}

	private CallBack searchOnlineCallback = new CallBack() {
		@Override
		public void run() {
			Object[] objs = getobjs();
			String s = (String) objs[0];
			JSONObject rst = (JSONObject) objs[1];
			isOnlineOver = true;
			// Recorded before merging so that searchStatu, called afterwards, sees this reply's
			// outcome.
			isOnlineSuc = (rst != null);
			if (rst != null) {
				initWordDetail(true, rst);
			}
			searchStatu();
		}
	};

	private CallBack searchOfflineCallback = new CallBack() {
		@Override
		public void run() {
			Object[] objs = getobjs();
			String s = (String) objs[0];
			JSONObject rst = (JSONObject) objs[1];
			if (rst != null) {
				initWordDetail(false, rst);
			}
			searchStatu();
		}
	};

	private View.OnClickListener reloadClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The online search is repeated only when TK12yuwen.toastInvalidNet returns true.
			if (TK12yuwen.toastInvalidNet()) {
				Datar.searchOnline(words, searchOnlineCallback);
			}
		}
	};

	// With a failed or pending online search the retry panel is shown. After success, no cards
	// leads to the missing-entry hint with a feedback link, and any cards hide both status panels.
	private void searchStatu() {
		if (cardViewList.size() > 0) {
			statusLayout.setVisibility(View.GONE);
		}
		if (isOnlineSuc) {
			if (cardViewList.size() == 0) {
				statusLayout.setVisibility(View.VISIBLE);
				statusLayoutMore.setVisibility(View.GONE);
				statusImage.setVisibility(View.GONE);
				statusHint.setText(Html.fromHtml(activity.getString(
						R.string.sorry_lack_shiyi, words)));
				TK12yuwen.setUrlSpan(statusHint, feedbackClick);
				// Besides the hint, the basic view is also hidden if no result carried a basic
				// section.
				if (!hasBasic) {
					KwordWordsBasicLayout.setVisibility(View.GONE);
				}
			} else {
				statusLayout.setVisibility(View.GONE);
				statusLayoutMore.setVisibility(View.GONE);
			}
		} else {
			statusImageMore.setImageResource(R.drawable.dict_web_disable);
			statusHintMore.setText(activity
					.getString(R.string.load_online_data));
			statusLayout.setVisibility(View.GONE);
			statusLayoutMore.setVisibility(View.VISIBLE);
		}
	}

	private Runnable feedbackClick = new Runnable() {
		@Override
		public void run() {
			Intent intent = new Intent(activity,
					IdeaFeedBack.class);
			// The "from" extra tells the feedback screen where the user came from.
			intent.putExtra("from", "DetailPage");
			activity.startActivity(intent);
		}
	};

	private void initWordDetail(boolean isOnline, JSONObject json) {
		// Offline results stop touching the basic view once one has supplied a basic section;
		// online results always reapply it. The guards below follow the same rule per card, so a
		// second offline reply skips a card the first one filled, while the online reply refills
		// it.
		if (isOnline || !hasBasic) {
			if (words.length() == 1) {
				hasBasic = json.has("wordBasic");
				if (hasBasic) {
					KwordWordsBasicLayout.KsetData("wordBasic", json.toString());
				}
			} else {
				hasBasic = json.has("wordsBasic");
				if (hasBasic) {
					KwordWordsBasicLayout.KsetData("wordsBasic", json.toString());
				}
			}
		}
		if (isOnline || !cardViewList.contains(shiyiLayout)) {
			// The key is chosen by the same length rule as initDetailView: wordNet for one
			// character, wordsNet otherwise.
			if (words.length() == 1 && json.has("wordNet")) {
				shiyiLayout.KsetData(words, "wordNet", "网络释义", json,
						"dict_Jiben");
				cardViewList.add(shiyiLayout);
			} else if (words.length() > 1 && json.has("wordsNet")) {
				shiyiLayout.KsetData(words, "wordsNet", "网络释义", json,
						"dict_Jiben");
				cardViewList.add(shiyiLayout);
			}
		}
		if (isOnline || !cardViewList.contains(hanyucidianLayout)) {
			if (json.has("hh")) {
				try {
					WebViewCardData hhCardData = new WebViewCardData(words,
							"hh", "现代汉语大词典");
					hhCardData.setDefination(json.getJSONObject("hh"));
					hanyucidianLayout.setData(hhCardData, "dict_xdhydcd");
					cardViewList.add(hanyucidianLayout);
				} catch (Exception e) {
				}
			}
		}
		if (isOnline || !cardViewList.contains(cardExercise)) {
			if (json.has("exercise")) {
				try {
					// The card is added only when filtering returns data; the saved expand-answer
					// preference is merged into that data.
					JSONObject data = TK12yuwen.filterExercise(json, false);
					if (data != null) {
						data.put(Prop.exerciseExpandAnswer.toString(),
								Prop.exerciseExpandAnswer.getBoolean());
						cardExercise.KsetData(words, "exercise",
								"考点<font color='red'>(新)</font>", data,
								"dict_kaodian");
						cardViewList.add(cardExercise);
					}
				} catch (Exception e) {
				}
			}
		}
		if (isOnline || !cardViewList.contains(citiaoLayout)) {
			if (json.has("wordBasic")) {
				try {
					JSONObject wordBasicJson = json.getJSONObject("wordBasic");
					// The phrase card needs wordBasic with relatedWords inside it, and it is given
					// the key "related".
					if (wordBasicJson.has("relatedWords")) {
						citiaoLayout.KsetData(words, "related", "词组", json,
								"dict_Ciyu");
						cardViewList.add(citiaoLayout);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		if (isOnline || !cardViewList.contains(bianxiLayout)) {
			if (json.has("wordsBasic")) {
				try {
					JSONObject wordsBasicJson = json.getJSONObject("wordsBasic");
					// Either synos or antonyms alone is enough to show this card.
					if (wordsBasicJson.has("synos")
							|| wordsBasicJson.has("antonyms")) {
						bianxiLayout.KsetData(words, "synos", "近反义词", json,
								"dict_Bianxi");
						cardViewList.add(bianxiLayout);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		if (isOnline || !cardViewList.contains(baikeLayout)) {
			if (json.has("baike")) {
				try {
					WebViewCardData baikeCardData = new WebViewCardData(words,
							"baike", "百科");
					baikeCardData.setDefination(json.getJSONObject("baike"));
					baikeLayout.setData(baikeCardData, words, "dict_Baike");
					cardViewList.add(baikeLayout);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		if (isOnline || !cardViewList.contains(KclassicalHintLayout)) {
			if (json.has("classicalHint")) {
				try {
					KclassicalHintLayout.KsetData(words, "classicalHint",
							"古文出处", json, "dict_Wzcc");
					cardViewList.add(KclassicalHintLayout);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		initIdiom(isOnline, json);
		// Only cards not yet visible are set up, so attaching the scroll view and the default
		// expansion happen once per card; expansion follows a preference keyed by the card title
		// that defaults to true.
		for (WordResultCardView cardView : cardViewList) {
			if(cardView.getVisibility()!=View.VISIBLE){
				cardView.setVisibility(View.VISIBLE);
				cardView.setScrollView(scrollOut);
				if (Prop.getBoolean(cardView.getTitle(), true)
						&& !cardView.isExpand()) {
					cardView.expand();
				}
			}
		}
	}

	// Each idiom card is built in its own try, so a missing field that makes getString throw skips
	// only that card.
	private void initIdiom(boolean isOnline, JSONObject json) {
		if (json.has("idiom")) {
			JSONObject idiom = null;
			try {
				idiom = json.getJSONObject("idiom");
			} catch (Exception e) {
			}
			try {
				if (isOnline || !cardViewList.contains(KidiomParaphraseLayout)) {
					JSONObject dataAndKeyword = new JSONObject();
					dataAndKeyword.put("text", idiom.getString("paraphrase"));
					dataAndKeyword.put("keyword", words);
					KidiomParaphraseLayout.KsetIdiomData(words, "text", "成语词典",
							dataAndKeyword.toString(), "dict_Cycd");
					cardViewList.add(KidiomParaphraseLayout);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				if (isOnline || !cardViewList.contains(KidiomStoryLayout)) {
					JSONObject dataAndKeyword = new JSONObject();
					dataAndKeyword.put("text", idiom.getString("story"));
					dataAndKeyword.put("keyword", words);
					KidiomStoryLayout.KsetIdiomData(words, "text", "成语故事",
							dataAndKeyword.toString(), "dict_Cydg");
					cardViewList.add(KidiomStoryLayout);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				if (isOnline || !cardViewList.contains(KidiomProvenanceLayout)) {
					JSONObject dataAndKeyword = new JSONObject();
					dataAndKeyword.put("text", idiom.getString("provenance"));
					dataAndKeyword.put("keyword", words);
					KidiomProvenanceLayout.KsetIdiomData(words, "text", "出处",
							dataAndKeyword.toString(), "dict_Chuchu");
					cardViewList.add(KidiomProvenanceLayout);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				if (isOnline || !cardViewList.contains(KidiomExampleLayout)) {
					JSONObject dataAndKeyword = new JSONObject();
					dataAndKeyword.put("text", idiom.getString("example"));
					dataAndKeyword.put("keyword", words);
					KidiomExampleLayout.KsetIdiomData(words, "text", "造句",
							dataAndKeyword.toString(), "dict_Zaoju");
					cardViewList.add(KidiomExampleLayout);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				if (isOnline || !cardViewList.contains(idiomBianxiLayout)) {
					// Any one of these keys in the idiom object is enough; break ensures the card
					// is added at most once per call.
					String bianxiKeys[] = { "synos", "antonyms", "orthoepic",
							"analyStruct", "analy" };
					for (String bianxiKey : bianxiKeys) {
						if (idiom.has(bianxiKey)) {
							// the idiom card replaces the plain synonym card
							idiomBianxiLayout.KsetData(words, "idiomSynos",
									"近反义词", json, "dict_Bianxi");
							cardViewList.add(idiomBianxiLayout);
							((ViewGroup) bianxiLayout.getParent())
									.removeView(bianxiLayout);
							break;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public String getWords() {
		return words;
	}

	public View getView() {
		return view;
	}

	public WordDetail getWordDetail() {
		return wordDetail;
	}

	public void destroy() {
		// Forwards destroy to the basic KWebView.
		KwordWordsBasicLayout.destroy();
	}

}
