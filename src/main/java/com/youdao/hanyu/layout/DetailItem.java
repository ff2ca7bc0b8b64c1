/*
 * Builds and drives one dictionary entry page for a word or phrase. It sends an inner-dictionary
 * lookup, an offline-dictionary lookup and an online lookup, then merges each JSON reply into a
 * fixed set of cards and a pronunciation row. dataHandle fills the cards: an online reply may
 * replace existing content, while a local reply only fills cards that are still empty. searchStatu
 * then chooses what to show: a not-found view, a no-network prompt, a timeout retry, or the cards
 * with a status bar. Outside ancient mode, a two-tab host splits modern and ancient cards, and
 * showCards rebuilds only the visible tab. The constructor must run before searchStart, because it
 * binds the views and builds the card lists that every later step reads.
 */
package com.youdao.hanyu.layout;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import com.fenridor.basic.TCollection;
import com.youdao.hanyu.Prop;
import com.youdao.hanyu.R;
import com.youdao.hanyu.activity.ClassicalActv;
import com.youdao.hanyu.activity.DetailActv;
import com.youdao.hanyu.activity.DetailBaikeActv;
import com.youdao.hanyu.activity.DetailRelatedMoreActv;
import com.youdao.hanyu.activity.SettingsOfflineDictActv;
import com.youdao.hanyu.data.Datar;
import com.youdao.hanyu.network.YuwenClient;
import com.youdao.hanyu.receiver.NetStateReceiver;
import com.youdao.hanyu.render.RenderClassicalHint;
import com.youdao.hanyu.render.RenderRelated;
import com.youdao.hanyu.render.RenderSynos;
import com.youdao.hanyu.render.Renderer;
import com.youdao.hanyu.statistics.Stats;
import com.youdao.hanyu.util.CallBack;
import com.youdao.hanyu.com.youdao.hanyu.utils.SpannableBuilder;
import com.youdao.common.TK12yuwen;
import com.youdao.hanyu.com.youdao.hanyu.player.PlayListener;
import com.youdao.hanyu.com.youdao.hanyu.player.PlayerClient;
import com.youdao.hanyu.com.youdao.hanyu.utils.JsonUtils;
import com.youdao.hanyu.view.DetailCard;
import com.youdao.hanyu.com.youdao.hanyu.view.DetailTypoBox;
import com.youdao.hanyu.view.DetailWordsBox;
import com.youdao.hanyu.com.youdao.hanyu.view.MyScrollView;
import com.zhy.android.percent.support.PercentLayoutHelper;
import com.zhy.android.percent.support.PercentRelativeLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint({"HandlerLeak", "InflateParams"})
public class DetailItem extends FrameLayout implements NetStateReceiver.OnNetAvaiableListener{
	
	// Fractions that searchStart writes into the percent layout info of wordsTxt when the query is
	// a single character, setting its text size and top margin.
	private static final float PercentSingleWordWordBoxTextSize = 0.22f;
	private static final float PercentSingleWordWordBoxMarginTop = 0.02f;
	// Labels are index-aligned with PhoneTypes, so PhoneTypes[i] is shown with PhoneTypeLbls[i];
	// the first label goes with the combined modern-and-ancient value.
	private static final String PhoneTypeLbls[] = new String[]{"现、古", "现", "古"};
	// Pronunciation types are bit flags: modern is 1, ancient is 2, and 3 is both ORed together.
	// dataPhoneHandle produces 3 when one reading appears in both modern and ancient data.
	private static final int PhoneTypeModernAncient = 3;
	private static final int PhoneTypeModern = 1;
	private static final int PhoneTypeAncient = 2;
	// Display order used by dataPhoneShow: readings found in both modern and ancient data come
	// first, then modern-only, then ancient-only.
	private static final int PhoneTypes[] = new int[]{
		PhoneTypeModernAncient,
		PhoneTypeModern,
		PhoneTypeAncient,
	};
	
	// Click handler for a card's more button. It logs the action against the host page name, then
	// starts the given activity with the stored bundle as extras.
	class CardBtnMoreClickListener implements OnClickListener{
		
		//activity class
		private Class<? extends Activity> actvCls;
		private Bundle bundle;
		private String logAction;
		
		public CardBtnMoreClickListener(Class<? extends Activity> actvCls, Bundle bundle, String logAction) {
			this.actvCls = actvCls;
			this.bundle = bundle;
			this.logAction = logAction;
		}
		
		@Override
		public void onClick(View v) {
			Stats.log("page", detailActv.getPageName(), "action", logAction);
			Intent intent = new Intent(detailActv, actvCls);
			intent.putExtras(bundle);
			detailActv.startActivity(intent);
		}
	}
	
	// Host activity. It is the context for every card's setData and for starting activities, and
	// it receives addView when a related word, synonym or typo is tapped.
	private DetailActv detailActv;
	private String words;
	// Chooses the whole layout. True builds a single ancient card list with no tab host; false
	// builds the modern/ancient tab host. Set once in the constructor.
	private boolean ancientModel;
	private LayoutInflater inflater;
	
	//basic card
	private boolean hasBasic, hasAncientBasic;
	// Pronunciation maps keyed by reading, valued by the OR of phone type flags, and created
	// lazily by dataPhoneHandle. Online and local readings are kept apart; once the online map
	// exists, the local map is no longer shown or used for favorites. hasBasic and hasAncientBasic
	// record that a basic entry has arrived for each kind.
	private Map<String, Integer> onlinePhones, localPhones;
	// Waiting view placed in layout. searchStatu removes it once something can be shown, and the
	// retry paths call reWait on it.
	private Waiting waiting;
	
	//card
	private List<DetailCard> classicalCards;
	// Card lists in display order. showCards and validCardNum walk only these lists, so a card
	// missing from a list is never shown or counted. modernCards stays null in ancient mode.
	private List<DetailCard> ancientCards;
	private List<DetailCard> modernCards;
	// Cards are created once per item and filled in place by dataHandle; each card's hasData()
	// drives both merging and display.
	private DetailCard cardIdiomParaphrase = new DetailCard(3, "成语词典", "dict_Cycd");
	private DetailCard cardHH = new DetailCard(3, "现代汉语大词典", "dict_xdhydcd");
	private DetailCard cardIdiomStory = new DetailCard(3, "成语故事", "dict_Cydg");
	private DetailCard cardIdiomProvenance = new DetailCard(3, "出处", "dict_Chuchu");
	private DetailCard cardIdiomExample = new DetailCard(3, "造句", "dict_Zaoju");
	private DetailCard cardNetParaphrase = new DetailCard(3, "网络释义", "dict_Jiben");
	// The exercise cards use the constructor without the leading number argument, unlike the other
	// cards.
	private DetailCard cardExerciseModern = new DetailCard("考点", "dict_kaodian_xiandai");
	private DetailCard cardWordsEntryModern = new DetailCard(3, "词组", "dict_Ciyu_xiandai");
	private DetailCard cardDiscrim = new DetailCard(3, "近反义词", "dict_Bianxi");
	// Shares its title and id with cardDiscrim. When idiom discrimination data is found,
	// dataIdiomHandle removes cardDiscrim from modernCards so only one of the two is listed.
	private DetailCard cardIdiomDiscrim = new DetailCard(3, "近反义词", "dict_Bianxi");
	private DetailCard cardAncient = new DetailCard(3, "古代汉语字词典", "dict_gdhyzcd");
	private DetailCard cardWordsEntryAncient = new DetailCard(3, "词组", "dict_Ciyu_gudai");
	private DetailCard cardExerciseClassical = new DetailCard("考点", "dict_kaodian_gudai");
	private DetailCard cardClassicalHint = new DetailCard(3, "古文出处", "dict_Wzcc");
	private DetailCard cardBaike = new DetailCard(3, "百科", "dict_Baike");
	private DetailCard cardClassical = new DetailCard(3, "原文及翻译", "dict_classical");	
	// Counts of cards with data, recomputed by validCardNum before each use; validAllCardNum is
	// the sum of the other two.
	int validAncientCardNum = 0;
	int validModernCardNum = 0;
	int validAllCardNum = 0;
	// Set to true by dataHandle when the exercise card is the only modern card with data. A
	// successful online reply then counts as not found unless basic data exists. Nothing in this
	// class sets it back to false.
	private boolean isExerciseDataOnly = false;
	
	
	//search
	private boolean isInnerOver, isOnlineOver, isOnlineSuc;
	// Kept so every retry sends the same type list as the first request. isInnerOver gates the
	// offline callback. isOnlineOver and isOnlineSuc record whether the online request finished
	// and whether it returned JSON.
	private String[] searchOnlineTypes;
	// True from the moment an online request is sent until its callback runs. searchStatu uses it
	// to choose between the loading state and the reload link.
	private boolean isOnlining;
	// Online reply handler. It clears isOnlining and marks the request finished before merging, so
	// searchStatu sees the final state. A null reply counts as failure and leaves the cards as
	// they are.
	private CallBack searchOnlineCallback = new CallBack() {
		public void run() {
			isOnlining = false;
			
			Object[] objs = getobjs();
			@SuppressWarnings("unused")
			String word = (String) objs[0];
			JSONObject rst = (JSONObject) objs[1];
			
			isOnlineOver = true;
			isOnlineSuc = rst != null;
			
			Log.d("k12", "searchOnlineCallback:" + (rst != null));
			if(rst != null) dataHandle(true, rst);
			
			searchStatu();
		};
	};
	// Offline reply handler. It re-evaluates the page only once the inner lookup has finished, so
	// an early offline reply cannot show a not-found state before the inner data is in. If the
	// inner reply arrives later, its own searchStatu call covers both.
	private CallBack searchOfflineCallback = new CallBack() {
		public void run() {
			Object[] objs = getobjs();
			@SuppressWarnings("unused")
			String word = (String) objs[0];
			JSONObject rst = (JSONObject) objs[1];
			
			Log.d("k12", "searchOfflineCallback:" + (rst != null));
			if(rst != null) dataHandle(false, rst);
			
			if(isInnerOver) searchStatu();
		};
	};
	// Inner dictionary reply handler. It sets isInnerOver first, so an offline reply that arrives
	// afterwards also triggers searchStatu.
	private CallBack searchInnerCallback = new CallBack() {
		public void run() {
			isInnerOver = true;
			
			Object[] objs = getobjs();
			@SuppressWarnings("unused")
			String word = (String) objs[0];
			JSONObject rst = (JSONObject) objs[1];
			
			Log.d("k12", "searchInnerCallback:" + (rst != null));
			if(rst != null) dataHandle(false, rst);
			
			searchStatu();
		};
	};
	
	@ViewInject(id=R.id.detail_wordsbox) private DetailWordsBox wordsTxt;
	@ViewInject(id=R.id.detail_container) private ViewGroup container;
	@ViewInject(id=R.id.detail_scroll) private MyScrollView scroll;
	@ViewInject(id=R.id.detail_bg) private View bg;
	@ViewInject(id=R.id.detail_basic_data_container) private ViewGroup basicDataContainer;
	// These stroke, structure, radical and traditional-form views are null until
	// dataModernBasicHandle inflates their layout and binds them.
	@ViewInject(id=R.id.detail_strokes) private TextView strokesTxt;
	@ViewInject(id=R.id.detail_totalStrokes) private TextView totalStrokesTxt;
	@ViewInject(id=R.id.detail_wordStruct) private TextView wordStructTxt;
	@ViewInject(id=R.id.detail_radical) private TextView radicalTxt;
	@ViewInject(id=R.id.detail_zhHants) private TextView zhHantsTxt;
	// Status bar shown when some local data is present but the online request is pending or
	// failed; it shows either a loading state or a tap-to-reload state.
	@ViewInject(id=R.id.detail_status) private LinearLayout status;
	@ViewInject(id=R.id.detail_status_ic) private ImageView statusIc;
	@ViewInject(id=R.id.detail_status_txt) private TextView statusTxt;
	@ViewInject(id=R.id.layout) private ViewGroup layout;
	@ViewInject(id=R.id.detail_basic_container) private View basicContainer;
	@ViewInject(id=R.id.detail_phone_container) private ViewGroup phoneContainer;
	// Link to the offline dictionary settings; searchStatu fills it and sets its visibility.
	@ViewInject(id=R.id.detail_offlinedict_hint) private TextView offlineDictHint;
	
	//alone tab
	@ViewInject(id=R.id.detail_modern) private ViewGroup modernCardContainer;
	// Bound from the content layout the constructor inflates, not from the root layout. The
	// ancient-mode paths use only ancientCardContainer and never touch the tab host, tab widget,
	// modern container or tabGoto.
	@ViewInject(id=R.id.detail_ancient) private ViewGroup ancientCardContainer;
	@ViewInject(id=R.id.detail_selector) private TabHost selector;
	@ViewInject(id=android.R.id.tabs) private TabWidget selectorTaber;
	@ViewInject(id=R.id.detail_tab_goto) private TextView tabGoto;
	// Tab indices that also serve as tab ids. The constructor names tabs String.valueOf(i), and
	// selectorChange parses that string back into this index.
	private static final int TabIdModern = 0;
	private static final int TabIdAncient = 1;	
	@ViewInject(id=R.id.detail_favorite) private View favoriteBtn;
	@ViewInject(id=R.id.detail_favorite_ic) private View favoriteIc;
	
	// Merges one lookup reply into the page. It is synchronized because the inner, offline and
	// online callbacks all call it. Each card follows the same rule: an online reply may replace
	// content, while a local reply only fills a card with no data yet. Local data therefore never
	// replaces online data, whatever order the replies come in.
	private synchronized void dataHandle(boolean isOnline, JSONObject json) {
		// Records the source inside the reply object itself before any part of it is read.
		JsonUtils.jsonPut(json, "isOnline", isOnline);
		
		/**
		 * Basic Information
		 */
		dataModernBasicHandle(isOnline, json);
		// Ancient basic data is read in both modes, because its readings also feed the
		// pronunciation row.
		dataAncientBasicHandle(isOnline, json);
		// Rebuilds the pronunciation row from the merged maps on every reply, so it reflects all
		// readings received so far.
		dataPhoneShow(isOnline);
		
		
		// Modern cards are filled only in tab mode; in ancient mode modernCards is null and these
		// cards would never be shown.
		if(!this.ancientModel){
			dataIdiomHandle(isOnline, json);
						
			if((isOnline || !this.cardHH.hasData())){
				if(json.has("hh")){
					Map<Integer, Object> hhArgs = new HashMap<Integer, Object>();
					hhArgs.put(1, json.optJSONObject("hh"));
					this.cardHH.setData(this.detailActv, this.words, Renderer.hh, hhArgs);
				}
			}
			
			if(isOnline || !cardNetParaphrase.hasData()){
				JSONArray paraphrase = null;
				// Single characters and multi-character words use different keys. An empty words
				// string matches neither, which leaves paraphrase null and the card untouched.
				if(this.words.length() == 1 && json.has("wordNet")) paraphrase = json.optJSONObject("wordNet").optJSONArray("paraphrases");
				else if(this.words.length() > 1 && json.has("wordsNet")) paraphrase = json.optJSONObject("wordsNet").optJSONArray("paraphrases");
				if(paraphrase != null){
					Map<Integer, Object> paraphraseArgs = new HashMap<Integer, Object>();
					paraphraseArgs.put(1, paraphrase);
					paraphraseArgs.put(2, this.words);
					this.cardNetParaphrase.setData(this.detailActv, this.words, Renderer.paraphrase, paraphraseArgs);
				}
			}
			
			if(isOnline || !cardExerciseModern.hasData()){
				if(json.has("exercise")){
					// The modern exercise card passes false and the ancient one passes true to the
					// same filter; a null result leaves the card as it was.
					JSONObject data = TK12yuwen.filterExercise(json, false);
					if(data != null){
						// Copies the current expand-answer setting into the card data at fill
						// time, so a later change to that setting reaches the card only when it is
						// filled again.
						JsonUtils.jsonPut(data, Prop.exerciseExpandAnswer.toString(), Prop.exerciseExpandAnswer.getBoolean());
						cardExerciseModern.setData(this.detailActv, this.words, "exercise", data);
					}
				}
			}
			
			// A single character's related words come from wordBasic. relatedModernListener may
			// later attach a more button to this card.
			if((isOnline || !cardWordsEntryModern.hasData())){
				if(json.has("wordBasic")){
					JSONObject wordBasicJson = json.optJSONObject("wordBasic");
					if(wordBasicJson.has("relatedWords")){
						Map<Integer, Object> relatedArgs = new HashMap<Integer, Object>();
						relatedArgs.put(1, wordBasicJson.optJSONObject("relatedWords"));
						relatedArgs.put(2, relatedModernListener);
						cardWordsEntryModern.setData(this.detailActv, this.words, Renderer.related, relatedArgs);
					}
				}
			}
			
			// Either synonyms or antonyms is enough to fill the discrimination card.
			if(isOnline || !cardDiscrim.hasData()){
				if(json.has("wordsBasic")){
					JSONObject wordsBasicJson = json.optJSONObject("wordsBasic");
					if(wordsBasicJson.has("synos") || wordsBasicJson.has("antonyms")){
						Map<Integer, Object> synosArgs = new HashMap<Integer, Object>();
						synosArgs.put(1, wordsBasicJson);
						synosArgs.put(2, synoListener);
						cardDiscrim.setData(this.detailActv, this.words, Renderer.synos, synosArgs);
					}
				}
			}
			
			//判断是否只有“考点”
			if(!cardHH.hasData() && !cardNetParaphrase.hasData() && cardExerciseModern.hasData() && !cardWordsEntryModern.hasData() && !cardDiscrim.hasData()){
				// Checked after every reply. Ancient cards are not part of this test, so a word
				// with ancient cards but no other modern data still sets the flag.
				isExerciseDataOnly = true;
			}
		}
		
		// Ancient cards are filled in both modes; in tab mode they go to the second tab. The third
		// argument true sets this paraphrase apart from the modern one passed to the same
		// renderer.
		if(isOnline || !cardAncient.hasData()){
			JSONArray paraphrase = null;
			if(this.words.length() == 1 && json.has("ancientWord")) paraphrase = json.optJSONObject("ancientWord").optJSONArray("paraphrases");
			else if(this.words.length() > 1 && json.has("ancientWords")) paraphrase = json.optJSONObject("ancientWords").optJSONArray("paraphrases");
			if(paraphrase != null){
				Map<Integer, Object> paraphraseArgs = new HashMap<Integer, Object>();
				paraphraseArgs.put(1, paraphrase);
				paraphraseArgs.put(2, this.words);
				paraphraseArgs.put(3, true);
				cardAncient.setData(this.detailActv, this.words, Renderer.paraphrase, paraphraseArgs);
			}
		}
		
		// Ancient related words are read from ancientWord, so only single characters can fill this
		// card.
		if((isOnline || !cardWordsEntryAncient.hasData())){
			if(json.has("ancientWord")){
				JSONObject ancientWord = json.optJSONObject("ancientWord");
				if(ancientWord.has("relatedWords")){
					Map<Integer, Object> relatedArgs = new HashMap<Integer, Object>();
					relatedArgs.put(1, ancientWord.optJSONObject("relatedWords"));
					relatedArgs.put(2, relatedAncientListener);
					cardWordsEntryAncient.setData(this.detailActv, this.words, Renderer.related, relatedArgs);
				}
			}
		}
		
		if(isOnline || !cardExerciseClassical.hasData()){
			if(json.has("exercise")){
				JSONObject data = TK12yuwen.filterExercise(json, true);
				if(data != null){
					JsonUtils.jsonPut(data, Prop.exerciseExpandAnswer.toString(), Prop.exerciseExpandAnswer.getBoolean());
					cardExerciseClassical.setData(this.detailActv, this.words, "exercise", data);
				}
			}
		}
				
		// Tapping a hint goes to classicalHintClickListener, which opens the classical text page.
		if(isOnline || !cardClassicalHint.hasData()){
			if(json.has("classicalHint")){
				Map<Integer, Object> classicalHintArgs = new HashMap<Integer, Object>();
				classicalHintArgs.put(1, json.optJSONArray("classicalHint"));
				classicalHintArgs.put(2, classicalHintClickListener);
				cardClassicalHint.setData(this.detailActv, this.words, Renderer.classicalHint, classicalHintArgs);
			}
		}
		
		// The baike card is in modernCards in tab mode and in ancientCards in ancient mode. Each
		// fill also replaces its more button, whose bundle carries the word and a dictId.
		if(isOnline || !cardBaike.hasData()){
			JSONObject baike = json.optJSONObject("baike");
			if(baike != null){
				JSONArray summarys = baike.optJSONArray("summarys");
				if(summarys != null){
					Map<Integer, Object> baikeArgs = new HashMap<Integer, Object>();
					baikeArgs.put(1, summarys);
					cardBaike.setData(this.detailActv, this.words, Renderer.baikeSummarys, baikeArgs);
					Bundle bundle = new Bundle();
					bundle.putString("word", words);
					bundle.putString("dictId", "baike_detail");
					cardBaike.setBtnMore(new CardBtnMoreClickListener(DetailBaikeActv.class, bundle, "more baike_click"));
				}
			}
		}
		
		//the last
		showCards();
	}
	
	// Reads modern basic data: readings for both single characters and words, plus stroke,
	// structure, radical and traditional-form fields for single characters only. It returns early
	// without setting hasBasic when the expected key is absent, so a later reply can still supply
	// it.
	private void dataModernBasicHandle(boolean isOnline, JSONObject json) {
		// A local reply is ignored once basic data has arrived; an online reply is always applied.
		if(isOnline || !hasBasic){
			JSONArray dataPhones = null;
			JSONObject wordBasic = null;
			
			if(words.length() == 1){
				if(!json.has("wordBasic")) return;
				hasBasic = true;
	    		wordBasic = json.optJSONObject("wordBasic");
	    		dataPhones = wordBasic.optJSONArray("phones");
			}else{
				if(!json.has("wordsBasic")) return;
				hasBasic = true;
				dataPhones = json.optJSONObject("wordsBasic").optJSONArray("phones");
			}
			
			// Phones may be null here. dataPhoneHandle skips a null array, but hasBasic is already
			// true.
			dataPhoneHandle(isOnline, dataPhones, PhoneTypeModern);
			
			// Only single characters set wordBasic, so multi-character words never fill the stroke
			// block.
			if(wordBasic != null){
				JSONObject strokesJson = wordBasic.optJSONObject("strokes");
	    		String totalStrokes = wordBasic.optString("totalStrokes");
	    		String wordStruct = wordBasic.optString("wordStruct");
	    		String radical = wordBasic.optString("radical");
	    		JSONArray zhHants = wordBasic.optJSONArray("zhHants");
	    		if(strokesJson != null 
	    				|| !TextUtils.isEmpty(totalStrokes) 
	    				|| !TextUtils.isEmpty(wordStruct) 
	    				|| !TextUtils.isEmpty(radical) 
	    				|| zhHants != null){
	    			// The stroke layout is inflated on first need, and initInjectedView then binds
	    			// strokesTxt and its sibling fields. Later calls find strokesTxt non-null and
	    			// reuse the same views.
	    			if(strokesTxt == null){
	    				inflater.inflate(R.layout.detail_wordbasic, basicDataContainer);
	    				FinalActivity.initInjectedView(this, basicDataContainer);
	    			}
	    			strokesTxt.setText(strokesJson == null ? "" : strokesJson.optString("stroke"));
	    			totalStrokesTxt.setText(totalStrokes);
	    			wordStructTxt.setText(wordStruct);
	    			radicalTxt.setText(radical);
	    			// Joins traditional forms with commas and no trailing comma: ["A","B"] gives
	    			// "A,B", and a missing array gives an empty string.
	    			StringBuilder zhHantStr = new StringBuilder();
	    			if(zhHants != null){
	    				for(int i = 0;i < zhHants.length();i++){
	    	    			zhHantStr.append(zhHants.optString(i));
	    	    			if(i < zhHants.length() - 1) zhHantStr.append(',');
	    	    		}
	    			}
	    			zhHantsTxt.setText(zhHantStr.toString());
	    		}
			}
		}
	}
	
	// Same pattern as the modern basic handler, but for the ancient entry, and only the readings
	// are taken.
	private void dataAncientBasicHandle(boolean isOnline, JSONObject json) {
		JSONArray dataPhones = null;
		/**
		 * Basic Information
		 */
		if(isOnline || !hasAncientBasic){
			if(words.length() == 1){
				if(!json.has("ancientWord")) return;
				hasAncientBasic = true;
	    		dataPhones = json.optJSONObject("ancientWord").optJSONArray("phones");
			}else{
				if(!json.has("ancientWords")) return;
				hasAncientBasic = true;
				dataPhones = json.optJSONObject("ancientWords").optJSONArray("phones");
			}
			
			// Tagged as ancient, so a reading also present in the modern data ends up with flag 3.
			dataPhoneHandle(isOnline, dataPhones, PhoneTypeAncient);
		}
	}
	
	/**
	 * 本地语音和在线语音会以并集处理
	 * @param isOnline	是否是在线语音
	 * @param dataPhones
	 * @param phoneType	语音属于现代还是古代
	 */
	private void dataPhoneHandle(boolean isOnline, JSONArray dataPhones, int phoneType) {
		// Merges readings into the online or local map, chosen by the source, and ORs in the type
		// flag. Example, if a new key reads as 0: reading X arrives as modern (0|1 = 1), then as
		// ancient (1|2 = 3), and is shown with the combined label. A repeat of the same type
		// leaves the value unchanged. Unboxing phones.get needs the map to return a non-null
		// Integer for a new key.
		if(dataPhones != null){
			Map<String, Integer> phones;
			if(isOnline){
				if(onlinePhones == null)
					onlinePhones = new TCollection.TAutoMap<String, Integer>(Integer.class);
				phones = onlinePhones;
			}else{
				if(localPhones == null)
					localPhones = new TCollection.TAutoMap<String, Integer>(Integer.class);
				phones = localPhones;
			}
			for (int i = 0; i < dataPhones.length(); i++) {
				JSONObject dataPhone = dataPhones.optJSONObject(i);
				if(dataPhone != null){
					String phone = dataPhone.optString("phone");
					if(!TextUtils.isEmpty(phone)){
						phones.put(phone, phones.get(phone)|phoneType);
					}
				}
			}
		}
	}

	// Rebuilds the pronunciation row from scratch, so repeated calls never duplicate items. Once
	// the online map exists it replaces the local one entirely. Readings are grouped by exact flag
	// value in PhoneTypes order, and each item plays its reading through playClick.
	private void dataPhoneShow(boolean isOnline) {
		phoneContainer.removeAllViews();
		Map<String, Integer> phones = onlinePhones == null ? localPhones : onlinePhones;
		if(phones != null){
			for (int i = 0; i < PhoneTypes.length; i++) {
				int phoneType = PhoneTypes[i];
				for (Map.Entry<String, Integer> phone : phones.entrySet()) {
					// Exact match, so a reading flagged 3 appears once under the combined label
					// and not again under modern or ancient.
					if(phoneType == phone.getValue()){
						View phoneItem = inflater.inflate(R.layout.detail_phone_item, null);
						phoneItem.setOnClickListener(playClick);
						TextView lbl = (TextView) phoneItem.findViewById(R.id.detail_phone_lbl);
						lbl.setText(PhoneTypeLbls[i]);
						TextView phoneTxt = (TextView) phoneItem.findViewById(R.id.detail_phone);
						phoneTxt.setText(phone.getKey());
						phoneContainer.addView(phoneItem, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					}
				}
			}
		}
	}

	/**
	 * Don't Recognize
	 */
	private View noRecLocalView, noRecOnlineView;
	// Not-found views, all created lazily in searchStatu. noRecLocalView is the offline prompt;
	// noRecOnlineView is the online not-found page with feedback and typo suggestions.
	private TextView noRecOnlineFeedback;
	private View noRecTypoArea;
	private DetailTypoBox noRecOnlineTypoBox;
	
	// Fills the idiom cards from the idiom object, each only from a non-empty field, with the same
	// rule as dataHandle: online replaces, local fills only empty cards.
	private void dataIdiomHandle(boolean isOnline, JSONObject json) {
		/**
		 * 成语
		 */
		JSONObject idiom = json.optJSONObject("idiom");
		if(idiom != null){
			if(isOnline || !cardIdiomParaphrase.hasData()){
				String paraphrase = idiom.optString("paraphrase");
				if(!TextUtils.isEmpty(paraphrase)){
					Map<Integer, Object> args = new HashMap<Integer, Object>();
					args.put(1, paraphrase);
					args.put(2, this.words);
					cardIdiomParaphrase.setData(this.detailActv, this.words, Renderer.text, args);
				}
			}
			
			if(isOnline || !cardIdiomStory.hasData()){
				String story = idiom.optString("story");
				if(!TextUtils.isEmpty(story)){
					Map<Integer, Object> args = new HashMap<Integer, Object>();
					args.put(1, story);
					args.put(2, this.words);
					cardIdiomStory.setData(this.detailActv, this.words, Renderer.text, args);
				}
			}
			
			if(isOnline || !cardIdiomProvenance.hasData()){
				String provenance = idiom.optString("provenance");
				if(!TextUtils.isEmpty(provenance)){
					Map<Integer, Object> args = new HashMap<Integer, Object>();
					args.put(1, provenance);
					args.put(2, this.words);
					cardIdiomProvenance.setData(this.detailActv, this.words, Renderer.text, args);
				}
			}
			
			if(isOnline || !cardIdiomExample.hasData()){
				String example = idiom.optString("example");
				if(!TextUtils.isEmpty(example)){
					Map<Integer, Object> args = new HashMap<Integer, Object>();
					args.put(1, example);
					args.put(2, this.words);
					cardIdiomExample.setData(this.detailActv, this.words, Renderer.text, args);
				}
			}
			
			// Any one of these keys is enough. The whole idiom object is passed to the synonym
			// renderer, and the loop stops at the first key found.
			if(isOnline || !cardIdiomDiscrim.hasData()){
				for(String bianxiKey : new String[]{"synos", "antonyms", "orthoepic", "analyStruct", "analy"}){
					if(idiom.has(bianxiKey)){
						Map<Integer, Object> args = new HashMap<Integer, Object>();
						args.put(1, idiom);
						args.put(2, synoListener);
						cardIdiomDiscrim.setData(this.detailActv, this.words, Renderer.synos, args);
						// Drops the general discrimination card so two cards with the same title
						// are not both listed; removing it again when it is already gone does
						// nothing.
						modernCards.remove(cardDiscrim);
						break;
					}
				}// for bianxiKeys
			}//cardIdiomDiscrim.hasData()
		}//idiom != null
	}
	
	// Handlers for the modern related-words card. In onRelatedWordsClick the parameter words
	// shadows the field and holds the tapped word, which opens as a new entry in the host. In
	// onNeedMore, words is this item's own field.
	private RenderRelated.RelatedListener relatedModernListener = new RenderRelated.RelatedListener() {
		@Override
		public void onRelatedWordsClick(String words) {
			Stats.log("page", detailActv.getPageName(), "action", "Ciyu_modern_click", "item", words);
			detailActv.addView(words);
		}
		@Override
		public void onNeedMore(JSONObject relatedWords) {
			// Bundle for the related-words list page: this item's word, the mode, and the related
			// JSON passed as a string.
			Bundle bundle = new Bundle();
			bundle.putString("word", words);
			bundle.putBoolean("ancientModel", ancientModel);
			bundle.putString("jsonStr", relatedWords.toString());
			cardWordsEntryModern.setBtnMore(new CardBtnMoreClickListener(DetailRelatedMoreActv.class, bundle, "More Ciyu_modern_click"));
		}
	};
	
	// Same as relatedModernListener but for the ancient related-words card, with its own log
	// actions.
	private RenderRelated.RelatedListener relatedAncientListener = new RenderRelated.RelatedListener() {
		@Override
		public void onRelatedWordsClick(String words) {
			Stats.log("page", detailActv.getPageName(), "action", "Ciyu_ancient_click", "item", words);
			detailActv.addView(words);
		}

		@Override
		public void onNeedMore(JSONObject relatedWords) {
			Bundle bundle = new Bundle();
			bundle.putString("word", words);
			bundle.putBoolean("ancientModel", ancientModel);
			bundle.putString("jsonStr", relatedWords.toString());
			cardWordsEntryAncient.setBtnMore(new CardBtnMoreClickListener(DetailRelatedMoreActv.class, bundle, "More Ciyu_ancient_click"));
		}
	};
	
	// Opens a tapped synonym or antonym as a new entry; cardDiscrim and cardIdiomDiscrim both use
	// it.
	private RenderSynos.SynoListener synoListener = new RenderSynos.SynoListener() {
		@Override
		public void onSynoWordsClick(String words) {
			Stats.log("page", detailActv.getPageName(), "action", "Ciyu_syno_click", "item", words);
			detailActv.addView(words);
		}
	};
	
	// Opens a tapped typo suggestion as a new entry and logs it with this item's word. The event
	// name depends on the host activity's ancientModel, not on this item's field.
	private View.OnClickListener typoClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			TextView txt = (TextView) v;
			detailActv.addView(txt.getText().toString());
			if(detailActv.ancientModel) Stats.log("action", "classical_typo_click", "q", txt.getText().toString(), "item", DetailItem.this.words);
			else Stats.log("action", "dict_typo_click", "q", txt.getText().toString(), "item", DetailItem.this.words);
		}
	};
	
	// Typo lookup handler. Each suggestion becomes a tappable text view in the typo box. The
	// suggestion area becomes visible only for a non-empty list, and the not-found view is shown
	// at the end in every case, including a null reply.
	private CallBack searchTypoCallback = new CallBack() {
		public void run() {
			Object[] objs = getobjs();
        	@SuppressWarnings("unused")
			String word = (String) objs[0];
        	JSONObject json = (JSONObject) objs[1];
        	
        	if(json != null){
        		JSONArray typos = json.optJSONArray("typos");
        		if(typos != null){
        			for (int i = 0; i < typos.length(); i++) {
        				JSONObject typo = typos.optJSONObject(i);
						if(typo != null){
							String search = typo.optString("search");
							// noRecOnlineTypoBox is bound in searchStatu before the typo request
							// is sent, so it is set by the time this runs.
							TextView searchTxt = (TextView) inflater.inflate(R.layout.detail_typo_txt, null);
							searchTxt.setText(search);
							searchTxt.setOnClickListener(typoClick);
							noRecOnlineTypoBox.addView(searchTxt);
							if(detailActv.ancientModel){
								Stats.log("item", "classical_typo_show", "q", words);
							}else{
								Stats.log("item", "dict_typo_show", "q", words);
							}
						}
					}
        			if(typos.length() > 0){
        				noRecTypoArea.setVisibility(View.VISIBLE);
        			}
        		}
        	}
        	
        	noRecOnlineView.setVisibility(View.VISIBLE);
		}
	};
	
	// Any touch on the scroll view unlocks it; returning false leaves the event to the scroll
	// view's own handling.
	private View.OnTouchListener scrollTouch = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			scrollUnLock();
			return false;
		}};
	
	// Switches between the two tabs; selectorChange then saves the choice and redraws.
	private View.OnClickListener tabGotoClick = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			selector.setCurrentTab(selector.getCurrentTab() == 0 ? 1 : 0);
		}};
		
		// Runs on each tab switch. It saves the chosen tab as the preference unless
		// selectorChangeRec is false; in that case it skips saving once and re-arms the flag.
		// searchStatu clears the flag before it switches tabs itself. It then locks scrolling,
		// updates the goto link, and rebuilds the new tab's cards.
		private TabHost.OnTabChangeListener selectorChange = new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				ViewGroup[] groups = new ViewGroup[2];
				groups[TabIdModern] = modernCardContainer;
				groups[TabIdAncient] = ancientCardContainer;
				
				// Tab ids are "0" and "1", so this equals TabIdModern or TabIdAncient.
				int tabIdx = Integer.valueOf(tabId);
				
				//remember user selection
				if(selectorChangeRec) Prop.detailTabClassical.setBoolean(tabIdx == 1);
				else selectorChangeRec = true;
				
				scrollLock();
				
				tabGotoShow();
				
				if(!ancientModel){
					Stats.log("item", tabIdx == TabIdAncient ? "dict_gudaihanyu" : "dict_xiandaihanyu");
				}
				showCards();
			}
		};
		
	// False means the next tab change is an automatic switch that must not be saved as a
	// preference.
	private boolean selectorChangeRec = false;
	// Plays a reading. The shown text is split on spaces, and the icon's background level is 1
	// while playing and 0 again on finish. Nothing happens when toastInvalidNet() returns false.
	private View.OnClickListener playClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(TK12yuwen.toastInvalidNet()){
				final TextView phoneTxt = (TextView) v.findViewById(R.id.detail_phone);
				final View playIc = v.findViewById(R.id.detail_phone_player_ic);
				PlayListener playListener = new PlayListener(){
					@Override
					public void onPlayFinish() {
						super.onPlayFinish();
						playIc.getBackground().setLevel(0);
					}
				};
				PlayerClient.getInstance().playPhones(phoneTxt.getText().toString().split(" "), playListener);
				playIc.getBackground().setLevel(1);
			}
		}
	};
	
	// Status bar reload. It puts the bar into its loading state, detaches itself so repeat taps do
	// nothing, and resends the online request with the saved types.
	private View.OnClickListener reloadClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(TK12yuwen.toastInvalidNet()){
				statusIc.setImageResource(R.drawable.loading_cloud);
	        	((AnimationDrawable) statusIc.getDrawable()).start();
	        	statusTxt.setText("加载中...");
	        	status.setOnClickListener(null);
				YuwenClient.searchOnLine(words, searchOnlineCallback, searchOnlineTypes);
				isOnlining = true;
			}
		}
	};
	
	// Retry link in the timeout message. It restores the waiting view, resends the request, and
	// clears isOnlineOver; the status-bar reload does not clear that flag.
	private SpannableBuilder.MyClickableSpan timeoutReloadClick = new SpannableBuilder.MyClickableSpan() {
		@Override
		public void onClick(View v) {
			if(TK12yuwen.toastInvalidNet()){
				waiting.reWait();
				YuwenClient.searchOnLine(words, searchOnlineCallback, searchOnlineTypes);
				isOnlining = true;
				isOnlineOver = false;
			}
		}
	};
	
	// Toggles the favorite. favorite() returns the current state, so its negation is the new one.
	// The stored message lists readings from the online map, or from the local map if there is no
	// online map. The type is 1 in ancient mode and 0 otherwise. The tab argument is the current
	// tab, or 0 in ancient mode, which has no tab host.
	private View.OnClickListener favoriteClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			boolean isFavorite = !Datar.favorite(words, ancientModel ? 1 : 0);
			if(ancientModel){
				Stats.log("action", isFavorite ? "collection_classicalwords_click" : "collection_classicalwords_cancel_click", "q", words);
			}else{
				Stats.log("action", isFavorite ? "collection_words_click" : "collection_words_cancel_click", "type", (selector.getCurrentTab() == 0 ? "modern" : "classical"), "q", words);
			}
			StringBuilder msg = new StringBuilder();
			if(isFavorite){
				Map<String, Integer> phones = onlinePhones == null ? localPhones : onlinePhones;
				if(phones != null && phones.size() > 0){
					msg.append("拼音:");
					for(String phone : phones.keySet()) msg.append(phone).append(',');
					// Drops the trailing comma left by the loop; the size check above guarantees
					// at least one reading was appended. Example: readings a and b give the label
					// followed by "a,b".
					msg.setLength(msg.length() - 1);
				}
			}
			Datar.favoriteSet(words, msg.toString(), isFavorite, ancientModel ? 1 : 0, ancientModel ? 0 : selector.getCurrentTab());
			Toast.makeText(getContext(), isFavorite ? "收藏成功" : "取消收藏", Toast.LENGTH_SHORT).show();
			favoriteIc.getBackground().setLevel(isFavorite ? 1 : 0);
		}
	};
	
	private SpannableBuilder.MyClickableSpan feedbackClick = new SpannableBuilder.MyClickableSpan() {
		@Override
		public void onClick(View widget) {
			Toast.makeText(getContext(), "已经收到您的反馈意见~~", Toast.LENGTH_SHORT).show();
		}
	};
	
	private SpannableBuilder.MyClickableSpan gotoOfflineDictClick = new SpannableBuilder.MyClickableSpan() {
		@Override
		public void onClick(View widget) {
			Intent intent = new Intent(getContext(), SettingsOfflineDictActv.class);
			getContext().startActivity(intent);
		}
	};
	
	// Opens the classical text page with the tapped hint as title and this item's word as keyword.
	private RenderClassicalHint.OnHintClickListener classicalHintClickListener = new RenderClassicalHint.OnHintClickListener() {
		@Override
		public void onHintClick(String search) {
			Stats.log("action", "ClassicalChinese_click", "q", words);
			Intent intent = new Intent(detailActv, ClassicalActv.class);
			intent.putExtra("title", search);
			intent.putExtra("keyword", words);
			detailActv.startActivity(intent);
		}
	};
	
	// Builds the view tree and card lists for one entry. In tab mode, tabId picks the starting
	// tab, and null falls back to the saved preference. It ends by calling onResume to set the
	// favorite icon; the lookups do not start until searchStart is called.
	public DetailItem(DetailActv detailActv, String words, boolean ancientModel, Integer tabId) {
		
		super(detailActv);
		
		this.detailActv = detailActv;
    	this.words = words;
    	this.ancientModel = ancientModel;
    	
    	inflater = LayoutInflater.from(detailActv);
    	
    	// Inflates the root layout into this frame and binds the annotated fields found in it.
    	inflater.inflate(R.layout.detail_item_old, this);
    	FinalActivity.initInjectedView(this, this);
    	
    	// Hidden until searchStatu finds data to show.
    	basicContainer.setVisibility(View.GONE);
    	
    	waiting = new Waiting(detailActv, layout);
		
    	scroll.setOnTouchListener(scrollTouch);
		// Ancient mode inserts the ancient card layout at index 1 of the container with width -1
		// and height -2 (MATCH_PARENT, WRAP_CONTENT). The card container stays hidden until
		// searchStatu has counted cards.
		if(ancientModel){
			View ancientView = inflater.inflate(R.layout.detail_item_cnt_ancient, null);
			FinalActivity.initInjectedView(this, ancientView);
			ancientCardContainer.setVisibility(View.GONE);
			ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(-1, -2);
			container.addView(ancientView, 1, lp);
			ancientCards = new ArrayList<DetailCard>();
			// List order is display order; cardBaike comes last in both modes.
			ancientCards.addAll(Arrays.asList(cardAncient, cardWordsEntryAncient, cardExerciseClassical, cardClassicalHint, cardBaike));
		}else{
			// Tab mode: the tab host is hidden until a reply with cards arrives. setup() must run
			// before tabs are added, because this TabHost is not hosted by a TabActivity.
			View tabView = inflater.inflate(R.layout.detail_item_cnt_modern, null);
			FinalActivity.initInjectedView(this, tabView);
			selector.setVisibility(View.GONE);
			ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(-1, -2);
			container.addView(tabView, 1, lp);
			
			selector.setup();
			
			String[] tabLbls = new String[]{"现代汉语", "古代汉语"};
			int[] tabCnts = new int[]{R.id.detail_modern, R.id.detail_ancient};
			for (int i = 0; i < tabLbls.length; i++) {
				TabHost.TabSpec tab = selector.newTabSpec(String.valueOf(i));
				View taber = inflater.inflate(R.layout.detail_item_tab_item, null);
				// Each tab's id is its index as a string; selectorChange parses that index back.
				taber.setTag(String.valueOf(i));
				((TextView)taber.findViewById(R.id.detail_item_tab_lbl)).setText(tabLbls[i]);
				tab.setIndicator(taber);
				tab.setContent(tabCnts[i]);
				selector.addTab(tab);
			}
			//add Stats:item
			if(tabId == null){
				// The starting tab is set before the change listener is attached, so it neither
				// saves a preference nor calls showCards. Only a modern start is logged.
				selector.setCurrentTab(Prop.detailTabClassical.getBoolean() ? TabIdAncient : TabIdModern);
				if(!Prop.detailTabClassical.getBoolean()){
					Stats.log("item", "dict_xiandaihanyu");
				}
			}else{
				selector.setCurrentTab(tabId);
				if(tabId == TabIdModern){
					Stats.log("item", "dict_xiandaihanyu");
				}
			}
			
			selector.setOnTabChangedListener(selectorChange);
			
			// Both discrimination cards start in the list; dataIdiomHandle removes cardDiscrim
			// when idiom discrimination data arrives.
			modernCards = new ArrayList<DetailCard>();
			modernCards.addAll(Arrays.asList(
					cardIdiomParaphrase,
					cardHH,
					cardIdiomStory,
					cardIdiomProvenance,
					cardIdiomExample,
					cardNetParaphrase,
					cardExerciseModern,
					cardWordsEntryModern,
					cardDiscrim,
					cardIdiomDiscrim,
					cardBaike
			));
			ancientCards = new ArrayList<DetailCard>();
			ancientCards.addAll(Arrays.asList(
					cardAncient, cardWordsEntryAncient, cardExerciseClassical, cardClassicalHint
			));
			
			// From here on, tab changes the user makes are saved as the preference.
			selectorChangeRec = true;
			
			tabGoto.setOnClickListener(tabGotoClick);
		}
		
		// In ancient mode these cards get their own log names, and the related-words card is put
		// in ancient mode.
		if(ancientModel){
			cardWordsEntryAncient.setLogItem("classical_ciyu");
			cardWordsEntryAncient.setAncientMode(true);
			cardBaike.setLogItem("classical_baike");
			cardClassicalHint.setLogItem("classical_Wzcc");
			cardExerciseClassical.setLogItem("classical_kaodian_gudai");
			cardAncient.setLogItem("classical_gdhyzcd");
		}
		
		onResume();
		
	}
	
	// Starts all three lookups for this entry. The callbacks are written to cope with any arrival
	// order. A single character first gets its own text size and top margin.
	public void searchStart(){
		wordsTxt.setText(words);
	    	if(words.length() == 1){
	    		PercentRelativeLayout.LayoutParams wordsTxtLp = (PercentRelativeLayout.LayoutParams) wordsTxt.getLayoutParams();
	    		PercentLayoutHelper.PercentLayoutInfo percentLayoutInfo = wordsTxtLp.getPercentLayoutInfo();
	    		percentLayoutInfo.textSizePercent.percent = PercentSingleWordWordBoxTextSize;
	    		percentLayoutInfo.topMarginPercent.percent = PercentSingleWordWordBoxMarginTop;
	    		wordsTxt.setLayoutParams(wordsTxtLp);
	    	}
	    	
	    	Datar.searchInnerDict(words, searchInnerCallback);
	    	Datar.searchOfflineDict(words, searchOfflineCallback);
	    	
	    	// Multi-character queries use the words type list and single characters the word list.
	    	// Exercise data is requested only when a grade is set and does not start with "o".
	    	String[] ss = words.length() > 1 ? Datar.Url.WordsSearchTypes : Datar.Url.WordSearchTypes;
	    	List<String> types = new ArrayList<String>();
	    	types.addAll(Arrays.asList(ss));
	    	String grade = Prop.grade.getStr();
	    	if(!TextUtils.isEmpty(grade) && !grade.startsWith("o")) types.add("exercise");
	    	searchOnlineTypes = types.toArray(new String[types.size()]);
	    	
	    	// isOnlining is set after sending; searchStatu reads it to choose between the loading
	    	// and reload states.
	    	YuwenClient.searchOnLine(words, searchOnlineCallback, searchOnlineTypes);
	    	isOnlining = true;
	}
	
	// Network-restored hook. It retries only when an online request has finished without a result.
	// If the status bar is visible (local data present), it puts the bar back into loading.
	// Otherwise it restores the waiting view and detaches the no-network prompt, which searchStatu
	// re-adds if needed.
	@Override
	public void onNetAvaiable() {
		if(isOnlineOver && !isOnlineSuc){
			//重新加载
			if(status.getVisibility() == View.VISIBLE){
				statusIc.setImageResource(R.drawable.loading_cloud);
				((AnimationDrawable) statusIc.getDrawable()).start();
				statusTxt.setText("加载中...");
				status.setOnClickListener(null);
			}else{
				waiting.reWait();
				if(noRecLocalView != null){
					layout.removeView(noRecLocalView);
				}
			}
			YuwenClient.searchOnLine(words, searchOnlineCallback, searchOnlineTypes);
			isOnlining = true;
		}
	}
	
	// Sets the favorite icon level from the stored state and attaches the favorite handler. It is
	// called from the constructor and is public so callers outside this class can refresh it.
	public void onResume() {
		boolean isFavorite = Datar.favorite(words, ancientModel ? 1 : 0);
		favoriteIc.getBackground().setLevel(isFavorite ? 1 : 0);
		favoriteBtn.setOnClickListener(favoriteClick);
	}
	
	// Adds each card with data to its container, in list order. A container is rebuilt only when
	// its child count differs from the number of cards with data, which treats each card as one
	// child; when the two match, the existing views stay. In tab mode only the current tab is
	// rebuilt, and the other is rebuilt by selectorChange when it is opened.
	public void showCards(){
		
		validCardNum();
		
		if(ancientModel){
			if(ancientCardContainer.getChildCount() != validAncientCardNum){
				ancientCardContainer.removeAllViews();
				for (DetailCard card : ancientCards){
					if(card.hasData()){
						card.addTo(ancientCardContainer);
					}
				}
			}
		}else{
			switch (selector.getCurrentTab()) {
			case TabIdModern:
				if(modernCardContainer.getChildCount() != validModernCardNum){
					modernCardContainer.removeAllViews();
					for (DetailCard card : modernCards){
						if(card.hasData()){
							card.addTo(modernCardContainer);
						}
					}
				}
				break;
			case TabIdAncient:
				if(ancientCardContainer.getChildCount() != validAncientCardNum){
					ancientCardContainer.removeAllViews();
					for (DetailCard card : ancientCards){
						if(card.hasData()){
							card.addTo(ancientCardContainer);
						}
					}
				}
				break;
			}
		}
		
		
	}
	
	private synchronized void searchStatu(){
		// Decides what the page shows: success with nothing to show, success with data, failure
		// with nothing, or failure with local data. Before the online reply arrives isOnlineSuc is
		// false, so early local replies take the failure branch.
		validCardNum();
		if(isOnlineSuc){//1.return success
			// Not found means no cards and no basic entry for the current mode; in tab mode an
			// exercise-only result also counts as not found.
			if((ancientModel && validAncientCardNum == 0 && !hasAncientBasic)
					|| (!ancientModel && (validAllCardNum == 0 || isExerciseDataOnly) && !hasBasic)){
				//没找到内容，但提交意见反馈
				if(noRecOnlineView == null){
					// Built once per item, with a feedback link that includes the query, and added
					// to the root layout.
					noRecOnlineView = inflater.inflate(R.layout.detail_typo, null);
					
					noRecTypoArea = noRecOnlineView.findViewById(R.id.detail_typo_area);

					noRecOnlineFeedback = (TextView) noRecOnlineView.findViewById(R.id.detail_feedback);
					SpannableBuilder reedbackText = new SpannableBuilder();
					reedbackText.append("抱歉！暂时没有收录“" + words + "”的释义。\n点击“")
					.append("意见反馈", feedbackClick).append("”告诉我们，我们会努力完善！");
					noRecOnlineFeedback.setText(reedbackText.build());
					noRecOnlineFeedback.setMovementMethod(LinkMovementMethod.getInstance());
					layout.addView(noRecOnlineView);
					
					// Single characters show the view at once. Longer queries keep it invisible
					// until the typo reply arrives, so the suggestions and the message appear
					// together.
					noRecTypoArea.setVisibility(View.INVISIBLE);
					if(words.length() == 1){
						//单字则不检索错别字
						noRecOnlineView.setVisibility(View.VISIBLE);
					}else{
						//检索错别字
						noRecOnlineTypoBox = (DetailTypoBox) noRecOnlineView.findViewById(R.id.detail_typo_box);
						YuwenClient.typo(words, searchTypoCallback);
						noRecOnlineView.setVisibility(View.INVISIBLE);
					}
				}
				// In ancient mode modern basic data can still exist here, so the basic block
				// follows hasBasic; in tab mode hasBasic is always false on this path.
				if(noRecLocalView != null) noRecLocalView.setVisibility(View.GONE);
				bg.setVisibility(View.GONE);
				basicContainer.setVisibility(hasBasic ? View.VISIBLE : View.GONE);
				if(ancientModel){
					ancientCardContainer.setVisibility(View.GONE);
				}else{
					selector.setVisibility(View.GONE);
				}
				status.setVisibility(View.GONE);
				offlineDictHint.setVisibility(View.GONE);
			}else{
				// Data path: removes the waiting view and any not-found view, then shows the
				// results.
				waiting.remove();
				if(noRecLocalView != null)noRecLocalView.setVisibility(View.GONE);
				if(noRecOnlineView != null)noRecOnlineView.setVisibility(View.GONE);
				
				//data
				bg.setVisibility(View.VISIBLE);
				basicContainer.setVisibility(View.VISIBLE);
				if (ancientModel) {
					ancientCardContainer.setVisibility(validAncientCardNum > 0 ? View.VISIBLE : View.GONE);
				}else{
					if(validAllCardNum > 0){
						tabGotoShow();
						// If the current tab is empty, the other tab must have cards, because the
						// total is positive. selectorChangeRec is cleared so this automatic switch
						// is not saved. Example: modern 0 and ancient 2 while on the modern tab
						// switches to ancient.
						if(selector.getCurrentTab() == TabIdModern && validModernCardNum == 0){
							selectorChangeRec = false;
							selector.setCurrentTab(TabIdAncient);
						}else if(selector.getCurrentTab() == TabIdAncient && validAncientCardNum == 0){
							selectorChangeRec = false;
							selector.setCurrentTab(TabIdModern);
						}
						selector.setVisibility(View.VISIBLE);
					}else{
						selector.setVisibility(View.GONE);
					}
				}
				//status
				status.setVisibility(View.GONE);
				// The offline hint is rebuilt on every call; in ancient mode it keeps its space
				// but stays invisible.
				SpannableBuilder builder = SpannableBuilder.create().append("下载").append("离线包", gotoOfflineDictClick).append("，可以在无网环境一样使用哦");
				offlineDictHint.setText(builder.build());
				offlineDictHint.setMovementMethod(LinkMovementMethod.getInstance());
				if(ancientModel){
					offlineDictHint.setVisibility(View.INVISIBLE);
				}else{
					offlineDictHint.setVisibility(View.VISIBLE);
				}
			}
		}else{//2.return error
			// Failure branch; local replies that arrive while the online request is still pending
			// also come here.
			if((ancientModel && validAncientCardNum == 0 && !hasAncientBasic)
					|| (!ancientModel && validAllCardNum == 0 && !hasBasic)){
				// No network shows a prompt with a link to the offline download. With network and
				// the request finished, a timeout retry is shown. With network and the request
				// still pending, the waiting view is left as it is.
				if(!TK12yuwen.isNetAvaiable()){
					//提示打开网络
					waiting.remove();
					// Built once; its link leads to the offline dictionary settings.
					if(noRecLocalView == null){
						noRecLocalView = inflater.inflate(R.layout.detail_item_local_norec, null);
						TextView norecTxt = (TextView) noRecLocalView.findViewById(R.id.detail_item_norec_txt);
						SpannableBuilder norec = SpannableBuilder.create().append("快快打开网络，或").append("下载离线包", gotoOfflineDictClick).append("，可以看到更多内容");
						norecTxt.setText(norec.build());
						norecTxt.setMovementMethod(LinkMovementMethod.getInstance());
						layout.addView(noRecLocalView);
					}
					// onNetAvaiable may have detached the prompt, so it is re-added whenever it
					// has no parent.
					if(noRecLocalView.getParent() == null) layout.addView(noRecLocalView);
					noRecLocalView.setVisibility(View.VISIBLE);
				}else if(!isOnlining && isOnlineOver){
					SpannableBuilder timeoutTxt = SpannableBuilder.create().append("网络超时，请").append("重试", timeoutReloadClick);
					waiting.set(R.drawable.dict_web_disable, timeoutTxt.build(), true);
				}
				
				if(noRecOnlineView != null)noRecOnlineView.setVisibility(View.GONE);
				bg.setVisibility(View.GONE);
				basicContainer.setVisibility(View.GONE);
				if(ancientModel){
					ancientCardContainer.setVisibility(View.GONE);
				}else{
					selector.setVisibility(View.GONE);
				}
				status.setVisibility(View.GONE);
				offlineDictHint.setVisibility(View.GONE);
			}else{
				// Local data only: shown together with the status bar.
				waiting.remove();
				if(noRecLocalView != null)noRecLocalView.setVisibility(View.GONE);
				if(noRecOnlineView != null)noRecOnlineView.setVisibility(View.GONE);
				
				bg.setVisibility(View.VISIBLE);
				basicContainer.setVisibility(View.VISIBLE);
				if(ancientModel){
					ancientCardContainer.setVisibility(validAncientCardNum > 0 ? View.VISIBLE : View.GONE);
				}else{
					if(validAllCardNum > 0){
						tabGotoShow();
						// The two checks run one after the other. Because the total is positive,
						// the second cannot switch back after the first has switched.
						if(selector.getCurrentTab() == TabIdModern && validModernCardNum == 0){
							selectorChangeRec = false;
							selector.setCurrentTab(TabIdAncient);
						}
						if(selector.getCurrentTab() == TabIdAncient && validAncientCardNum == 0){
							selectorChangeRec = false;
							selector.setCurrentTab(TabIdModern);
						}
						selector.setVisibility(View.VISIBLE);
					}else{
						selector.setVisibility(View.GONE);
					}
				}
				status.setVisibility(View.VISIBLE);
				// While the online request is pending, the bar shows loading and ignores taps;
				// after a failure, it offers reloadClick.
				if(isOnlining){
					statusIc.setImageResource(R.drawable.loading_cloud);
					((AnimationDrawable) statusIc.getDrawable()).start();
					statusTxt.setText("加载中...");
					status.setOnClickListener(null);
				}else{
					statusIc.setImageResource(R.drawable.dict_web_disable);
					statusTxt.setText("点击此处查看全部解释");
					status.setOnClickListener(reloadClick);
				}
				// The offline hint is shown only while the network is available.
				if(TK12yuwen.isNetAvaiable()){
					SpannableBuilder builder = SpannableBuilder.create().append("下载").append("离线包", gotoOfflineDictClick).append("，可以在无网环境一样使用哦");
					offlineDictHint.setText(builder.build());
					offlineDictHint.setMovementMethod(LinkMovementMethod.getInstance());
					offlineDictHint.setVisibility(View.VISIBLE);
				}else{
					offlineDictHint.setVisibility(View.GONE);
				}
			}
		}
	}
	
	// In tab mode, shows a link to the other tab when the current tab has no cards; tapping it
	// runs tabGotoClick, which switches tabs.
	private void tabGotoShow() {
		if(!ancientModel){
			if(selector.getCurrentTab() == TabIdModern){
				if(validModernCardNum == 0){
					tabGoto.setText("去古代汉语看看");
					tabGoto.setVisibility(View.VISIBLE);
				}else{
					tabGoto.setVisibility(View.GONE);
				}
			}else if(selector.getCurrentTab() == TabIdAncient){
				if(validAncientCardNum == 0){
					tabGoto.setText("去现代汉语看看");
					tabGoto.setVisibility(View.VISIBLE);
				}else{
					tabGoto.setVisibility(View.GONE);
				}
			}
		}
	}
	
	// Counts the cards with data in each list. A null list leaves its count untouched, which for
	// modernCards in ancient mode is the initial 0, so the total equals the ancient count.
	// Example: tab mode with 3 modern and 2 ancient cards gives a total of 5.
	private void validCardNum() {
		if (ancientCards != null) {
			validAncientCardNum = 0;
			for(DetailCard card : ancientCards){
				if(card.hasData()) validAncientCardNum++;
			}
		}
		if(modernCards != null){
			validModernCardNum = 0;
			for(DetailCard card : modernCards){
				if(card.hasData()) validModernCardNum++;
			}
		}//非古文模式
		validAllCardNum = validAncientCardNum + validModernCardNum;
	}

	public String getWords() {
		return words;
	}
	
	// Passes through to the scroll view. selectorChange locks it on each tab switch, and any touch
	// on the scroll view unlocks it.
	public void scrollLock(){
		scroll.lock();
	}
	
	public void scrollUnLock(){
		scroll.unLock();
	}
	
}
