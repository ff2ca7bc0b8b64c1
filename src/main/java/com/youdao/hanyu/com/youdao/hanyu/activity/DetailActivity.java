/*
 * Shows the dictionary entry for the word or phrase passed in the launching Intent. It merges
 * three asynchronous lookups: an inner and an offline dictionary through DBClient, and an online
 * search through YuwenClient. Each lookup callback passes its JSON to dataHandle, which fills the
 * pronunciation list, the single-character stroke data and a fixed set of DetailCardView cards
 * split across a modern and an ancient tab. Local results fill only empty cards, while online
 * results replace them. searchStatu then reads flags set by the callbacks, plus the count of cards
 * holding data, to choose between the card tabs, a loading or retry strip, an online no-record
 * view with typo suggestions, or an offline no-record view that temporarily replaces the whole
 * content area.
 */
package com.youdao.hanyu.com.youdao.hanyu.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v7.widget.PopupMenu;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.youdao.hanyu.LocalStorage;
import com.youdao.hanyu.R;
import com.youdao.hanyu.YuwenApplication;
import com.youdao.hanyu.com.youdao.hanyu.activity.base.BaseActivity;
import com.youdao.hanyu.com.youdao.hanyu.annotation.Injector;
import com.youdao.hanyu.com.youdao.hanyu.annotation.ViewId;
import com.youdao.hanyu.receiver.NetStateReceiver;
import com.youdao.hanyu.com.youdao.hanyu.callback.YuwenCallBack;
import com.youdao.hanyu.com.youdao.hanyu.db.DBClient;
import com.youdao.hanyu.com.youdao.hanyu.layout.Waiting;
import com.youdao.hanyu.com.youdao.hanyu.network.BaseYuwenClient;
import com.youdao.hanyu.com.youdao.hanyu.network.YuwenClient;
import com.youdao.hanyu.com.youdao.hanyu.player.PlayListener;
import com.youdao.hanyu.com.youdao.hanyu.player.PlayerClient;
import com.youdao.hanyu.com.youdao.hanyu.statistics.ActionLog;
import com.youdao.hanyu.com.youdao.hanyu.statistics.PageLog;
import com.youdao.hanyu.com.youdao.hanyu.statistics.YuwenServerLog;
import com.youdao.hanyu.com.youdao.hanyu.strategy.cardRender.CardAntonymRender;
import com.youdao.hanyu.com.youdao.hanyu.strategy.cardRender.CardBaikeSummaryRender;
import com.youdao.hanyu.com.youdao.hanyu.strategy.cardRender.CardClassicalHintRender;
import com.youdao.hanyu.com.youdao.hanyu.strategy.cardRender.CardExerciseRender;
import com.youdao.hanyu.com.youdao.hanyu.strategy.cardRender.CardHHRender;
import com.youdao.hanyu.com.youdao.hanyu.strategy.cardRender.CardIdiomRender;
import com.youdao.hanyu.com.youdao.hanyu.strategy.cardRender.CardNetExplanationRender;
import com.youdao.hanyu.com.youdao.hanyu.strategy.cardRender.CardRelateWordsRender;
import com.youdao.hanyu.com.youdao.hanyu.utils.ExerciseUtils;
import com.youdao.hanyu.com.youdao.hanyu.utils.JsonUtils;
import com.youdao.hanyu.com.youdao.hanyu.utils.SpannableBuilder;
import com.youdao.hanyu.com.youdao.hanyu.utils.SystemUtils;
import com.youdao.hanyu.com.youdao.hanyu.utils.ToastUtils;
import com.youdao.hanyu.com.youdao.hanyu.view.DetailCardView;
import com.youdao.hanyu.com.youdao.hanyu.view.DetailTypoBox;
import com.youdao.hanyu.com.youdao.hanyu.view.DetailWordsBox;
import com.youdao.hanyu.com.youdao.hanyu.view.MyScrollView;
import com.youdao.hanyu.com.youdao.hanyu.view.selectHelper.SelectTextHelper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import yuwen.youdao.com.simplifyspan.SimplifySpanBuild;
import yuwen.youdao.com.simplifyspan.unit.SpecialTextUnit;

public class DetailActivity extends BaseActivity implements View.OnClickListener, NetStateReceiver.OnNetAvaiableListener
{
    /**
     * Extra key for the text to look up; besides the caller of this screen, the related-word,
     * antonym and typo handlers below use it to open a new instance for another word.
     */
    public static final String IntentWords = "word";
    /**
     * Extra key for a boolean that defaults to false; it selects the favorite type passed to
     * DBClient (1 for ancient, 0 otherwise) and is forwarded to the related-words page.
     */
    public static final String IntentAncientModel = "ancientModel";
    /**
     * Tab indices match the order tabs are added in initControls and the cases in showCards,
     * tabGotoShow and onTabChanged.
     */
    private static final int TabIdModern = 0;
    private static final int TabIdAncient = 1;
    /**
     * Bit flags combined with bitwise OR in dataPhoneHandle: a phone found in both modern (1) and
     * ancient (2) data ends up as 1 | 2 = 3, which equals PhoneTypeModernAncient.
     */
    private static final int PhoneTypeModern = 1;
    private static final int PhoneTypeAncient = 2;
    private static final int PhoneTypeModernAncient = 3;// 该音标现代汉语、古代汉语均适用
    /**
     * Display order for phones; PhoneTypeLbls is parallel to it, so index 0 pairs type 3 with
     * "现、古", index 1 pairs type 1 with "现" and index 2 pairs type 2 with "古".
     */
    private static final int[] PhoneTypes = new int[]{PhoneTypeModernAncient,PhoneTypeModern, PhoneTypeAncient};
    private static final String[] PhoneTypeLbls = new String[]{"现、古", "现", "古"};
    private Context mContext;
    @ViewId(R.id.detail_container)
    ViewGroup contentView;
    private Waiting waiting;
    @ViewId(R.id.detail_wordsbox)
    DetailWordsBox wordsBox;
    @ViewId(R.id.detail_status)
    LinearLayout status;
    @ViewId(R.id.detail_status_ic)
    ImageView statusIc;
    @ViewId(R.id.detail_status_txt)
    TextView statusTxt;
    /**
     * Set by readIntent; its length picks between single-character JSON keys (wordBasic, wordNet,
     * ancientWord) and multi-character keys (wordsBasic, wordsNet, ancientWords).
     */
    private String words;
    private boolean isAncient;
    /**
     * Inflated lazily by searchStatu when nothing was found and the network is off; stays null
     * until then.
     */
    private View noRecLocalView;
    /**
     * Inflated once by searchStatu when the online search succeeded but found nothing; injecting
     * it also fills the typo and feedback view fields below.
     */
    private View noRecOnlineView;
    /**
     * These views are filled by Injector.inject when searchStatu inflates the no-record layouts,
     * and they are used only after that call.
     */
    @ViewId(R.id.detail_typo_area)
    View noRecTypoArea;
    @ViewId(R.id.detail_typo_box)
    DetailTypoBox noRecOnlineTypoBox;
    @ViewId(R.id.detail_item_norec_txt)
    TextView localNorecTxt;
    @ViewId(R.id.detail_feedback)
    private TextView noRecOnlineFeedback;
    /**
     * True from the moment an online request is sent until its callback runs; searchStatu shows
     * the loading animation while it is set.
     */
    private boolean isOnlining;
    /**
     * Set when any online response arrives; together with isOnlining false it lets searchStatu
     * show the timeout message instead of waiting.
     */
    private boolean isOnlineOver;
    /**
     * Whether the latest online response carried data; it selects the main branch of searchStatu
     * and, together with isOnlineOver, triggers a retry in onNetAvaiable.
     */
    private boolean isOnlineSuc;
    /**
     * Set by the inner-dictionary callback; the offline callback evaluates the screen state only
     * once this is true.
     */
    private boolean isInnerOver;
    @ViewId(R.id.detail_basic_container)
    ViewGroup basicDataContainer;
    @ViewId(R.id.detail_phone_container)
    ViewGroup phoneContainer;
    /**
     * Phone string mapped to its type bitmask; once the online map exists, dataPhoneShow uses it
     * and ignores localPhones entirely.
     */
    private Map<String, Integer> onlinePhones;
    private Map<String, Integer> localPhones;
    /**
     * Once a local result has supplied a basic section, later local results skip it, while online
     * results always reprocess it; hasBasic also counts as "something found" in searchStatu.
     */
    private boolean hasAncientBasic;
    private boolean hasBasic;
    @ViewId(R.id.detail_scroll)
    MyScrollView scroll;
    private SelectTextHelper selectTextHelper;
    @ViewId(R.id.toolbar_favorite_ic)
    View toolbarFavoriteView;
    @ViewId(R.id.toolbar_menu)
    View toolbarMenu;
    @ViewId(R.id.detail_tab_goto)
    TextView tabGoto;
    private PopupMenu popupMenu;
    @ViewId(R.id.detail_selector)
    TabHost tabSelecter;
    @ViewId(R.id.detail_modern)
    ViewGroup modernCardContainer;
    @ViewId(R.id.detail_ancient)
    ViewGroup ancientCardContainer;
    @ViewId(R.id.stroke_order_textview)
    TextView mStrokeOrderTextView;
    @ViewId(R.id.stroke_num_textview)
    TextView mStrokeNumTextView;
    @ViewId(R.id.stroke_struct_textview)
    TextView mStrokeStructTextview;
    @ViewId(R.id.stroke_radical_textview)
    TextView mStrokeRadicalTextview;
    @ViewId(R.id.stroke_traditional_textview)
    TextView mStrokeTraditionalTextview;
    /**
     * Card counts recomputed by validCardNum before each use, so they reflect the cards that
     * currently hold data.
     */
    int validAncientCardNum = 0;
    int validModernCardNum = 0;
    int validAllCardNum = 0;
    /**
     * Fixed display order of the cards in each tab; built in initControls and walked by
     * validCardNum and showCards.
     */
    private List<DetailCardView> modernCards;
    private List<DetailCardView> ancientCards;
    /**
     * When false, the next tab change is treated as programmatic and is not saved as the user's
     * tab preference; onTabChanged then sets it back to true.
     */
    private boolean selectorChangeRec = false;
    /**
     * Computed once in searchStart and reused by every retry, so retries request the same data
     * types.
     */
    private String[] searchOnlineTypes;
    /**
     * Children taken out of contentView when the offline no-record view replaces them;
     * onNetAvaiable adds them back in the same order.
     */
    private List<View> removedContentViews;

    @Override
    protected int getLayoutId()
    {
        return R.layout.activity_detail;
    }

    @Override
    protected void readIntent()
    {
        // Precondition: the IntentWords extra must be present, because initControls and
        // searchStart call words.length() without a null check.
        words = getIntent().getStringExtra(IntentWords);
        isAncient = getIntent().getBooleanExtra(IntentAncientModel, false);
    }

    @Override
    protected void initControls(Bundle savedInstanceState)
    {
        // Kept in a field so the anonymous listeners and callbacks below can build views and
        // intents.
        mContext = this;
        selectTextHelper = new SelectTextHelper();
        // The waiting overlay covers contentView until searchStatu calls remove, or replaces it
        // with the timeout message.
        waiting = new Waiting(mContext, contentView);
        wordsBox.setText(words);
        // Anything other than a single character is drawn at 35sp instead of the layout's default
        // size.
        if (words.length() != 1)
        {
            wordsBox.setTextSize(TypedValue.COMPLEX_UNIT_SP, 35);
        }
        // 记录日志
        HashMap<String, String> logmap = new HashMap<String, String>();
        logmap.put("q", words);
        YuwenServerLog.logForPage(PageLog.CidianDetailPage, logmap);
        // 初始化模式选择
        tabSelecter.setup();
        // TabHost.setup must run before addTab when the TabHost is not hosted by a TabActivity.
        String[] tabLbls = new String[]{"现代汉语", "古代汉语"};
        int[] tabCnts = new int[]{R.id.detail_modern, R.id.detail_ancient};
        // Each tab's id and indicator tag are the strings "0" and "1"; onTabChanged parses them
        // back with Integer.valueOf, so the ids must stay numeric.
        for (int i = 0; i < 2; i++)
        {// 添加模式选择
            TabHost.TabSpec tab = tabSelecter.newTabSpec(String.valueOf(i));
            View taber = LayoutInflater.from(mContext).inflate(R.layout.detail_tab_item, null);
            taber.setTag(String.valueOf(i));
            ((TextView) taber.findViewById(R.id.detail_item_tab_text)).setText(tabLbls[i]);
            tab.setIndicator(taber);
            tab.setContent(tabCnts[i]);
            tabSelecter.addTab(tab);
            // Reselecting tab 0 on each pass leaves the modern tab current after the loop; the
            // saved preference is applied later, in searchStatu.
            tabSelecter.setCurrentTab(0);
        }
        // The popup is anchored at the toolbar menu button; changePopupWindowField runs before
        // inflation so that its items show icons.
        popupMenu = new PopupMenu(this, toolbarMenu);
        changePopupWindowField();
        MenuInflater inflater = popupMenu.getMenuInflater();
        inflater.inflate(R.menu.menu_detail_popup, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(menuChoose);
        // The card lists must exist before searchStart, because a lookup callback reaching
        // dataHandle calls validCardNum and showCards, which iterate them.
        modernCards = new ArrayList<DetailCardView>();
        modernCards.addAll(Arrays.asList(	cardIdiom,cardHH,cardNetParaphrase,cardExerciseModern,
                cardWordsEntryModern,cardDiscrim,cardIdiomDiscrim,cardBaike));
        ancientCards = new ArrayList<DetailCardView>();
        ancientCards.addAll(Arrays.asList(cardAncient,cardWordsEntryAncient, cardExerciseClassical,cardClassicalHint));
        // Starts every lookup; it runs last so that all views, tabs and card lists are ready when
        // the callbacks arrive.
        searchStart();
    }

    @Override
    protected void setListeners()
    {
        // All four toolbar buttons are handled by this activity's onClick switch.
        toolbar.findViewById(R.id.toolbar_favorite).setOnClickListener(this);
        toolbar.findViewById(R.id.toolbar_back).setOnClickListener(this);
        toolbar.findViewById(R.id.toolbar_menu).setOnClickListener(this);
        toolbar.findViewById(R.id.toolbar_search).setOnClickListener(this);
        scroll.setOnTouchListener(scrollTouch);
        tabGoto.setOnClickListener(tabGotoClick);
        tabSelecter.setOnTabChangedListener(selectorChange);
        // The cards share one listener that clears any text selection and logs an open or close
        // action.
        cardHH.setOnExpandCollapseListener(cardClassicalExpand);
        cardIdiom.setOnExpandCollapseListener(cardClassicalExpand);
        cardBaike.setOnExpandCollapseListener(cardClassicalExpand);
        cardNetParaphrase.setOnExpandCollapseListener(cardClassicalExpand);
        cardExerciseModern.setOnExpandCollapseListener(cardClassicalExpand);
        cardExerciseClassical.setOnExpandCollapseListener(cardClassicalExpand);
        cardWordsEntryModern.setOnExpandCollapseListener(cardClassicalExpand);
        cardAncient.setOnExpandCollapseListener(cardClassicalExpand);
        cardClassicalHint.setOnExpandCollapseListener(cardClassicalExpand);
        cardWordsEntryAncient.setOnExpandCollapseListener(cardClassicalExpand);
        cardDiscrim.setOnExpandCollapseListener(cardClassicalExpand);
        // Paired with removeListener in onDestroy, so onNetAvaiable is not called on a destroyed
        // activity.
        NetStateReceiver.registerListener(this);
    }

    @Override
    protected void onDestroy()
    {
        // Unregistering before super.onDestroy stops network-state notifications from reaching
        // this screen.
        NetStateReceiver.removeListener(this);
        super.onDestroy();
    }

    private PopupMenu.OnMenuItemClickListener menuChoose = new PopupMenu.OnMenuItemClickListener()
    {
        @Override
        public boolean onMenuItemClick(MenuItem item)
        {
            // Only the feedback item is handled; returning false reports the click as not
            // consumed.
            switch (item.getItemId())
            {
                case R.id.feedback:
                    // 意见反馈
                    YuwenServerLog.logForAction(ActionLog.dict_detail_actionbar_item_feedback_click, null);
                    Intent intent = new Intent(mContext, FeedbackActivity.class);
                    startActivity(intent);
                    YuwenServerLog.logForAction(ActionLog.dict_detail_actionbar_item_feedback_click, null);
                    break;
            }
            return false;
        }
    };
    private YuwenCallBack searchOfflineCallback = new YuwenCallBack()
    {
        @Override
        public void run()
        {
            // For the dictionary lookups, getobjs holds the query string at index 0 and the result
            // JSON, or null when nothing was found, at index 1.
            Object[] objs = getobjs();
            String s = (String) objs[0];
            JSONObject rst = (JSONObject) objs[1];
            Log.d("k12","searchOfflineCallback:"+(rst != null));
            // A null result just means the offline dictionary had nothing; the state is still
            // evaluated below.
            if (rst != null)
            {
                dataHandle(false, rst);
            }
            // If the offline result arrives first, the state is evaluated later by the inner
            // callback; if it arrives after, this call evaluates the state itself.
            if (isInnerOver)
            {
                searchStatu();
            }
        }
    };
    private YuwenCallBack searchInnerCallback = new YuwenCallBack()
    {
        @Override
        public void run()
        {
            // The flag is set before anything else, so an offline callback arriving after this one
            // evaluates the state on its own.
            isInnerOver = true;
            Object[] objs = getobjs();
            String s = (String) objs[0];
            JSONObject rst = (JSONObject) objs[1];
            Log.d("k12","searchInnerCallback:"+(rst != null));
            if (rst != null)
            {
                dataHandle(false, rst);
            }
            searchStatu();
        }
    };
    private YuwenCallBack searchOnlineCallback = new YuwenCallBack()
    {
        @Override
        public void run()
        {
            // The flags are updated before dataHandle and searchStatu, which both read them.
            isOnlining = false;
            Object[] objs = getobjs();
            String s = (String) objs[0];
            JSONObject rst = (JSONObject) objs[1];
            isOnlineOver = true;
            isOnlineSuc = rst != null;
            Log.d("k12","searchOnlineCallback:"+(rst != null));
            if (rst != null)
            {
                dataHandle(true, rst);
                // The online result is written into the inner dictionary, so later local lookups
                // of the same word can find it.
                DBClient.updateInnerDictWithOnlineData(words, rst);
            }
            searchStatu();
        }
    };
    private YuwenCallBack searchTypoCallback = new YuwenCallBack()
    {
        @Override
        public void run()
        {
            // Unlike the search callbacks, index 0 here holds a BaseYuwenClient.STATE and index 1
            // the raw response string.
            Object[] objs = getobjs();
            String response = (String) objs[1];
            if (objs[0] == BaseYuwenClient.STATE.SUCCESS && response != null)
            {
                JSONObject json = JsonUtils.jsonObj(response);
                if (json != null)
                {
                    JSONArray typos = json.optJSONArray("typos");
                    if (typos != null)
                    {
                        for (int i = 0; i < typos.length(); i++)
                        {
                            JSONObject typo = typos.optJSONObject(i);
                            if (typo != null)
                            {
                                String search = typo.optString("search");
                                // Each suggestion becomes a plain TextView in the typo box;
                                // typoClick opens the tapped text as a new lookup.
                                TextView searchTxt = new TextView(mContext);
                                searchTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.app_common_word_size));
                                searchTxt.setTextColor(mContext.getResources().getColor(R.color.app_aid_blue_color));
                                searchTxt.setText(search);
                                searchTxt.setOnClickListener(typoClick);
                                noRecOnlineTypoBox.addView(searchTxt);
                            }
                        }
                        // The suggestion area, which searchStatu made INVISIBLE, is revealed only
                        // when there is at least one suggestion.
                        if (typos.length() > 0)
                        {
                            noRecTypoArea.setVisibility(View.VISIBLE);
                        }
                    }
                }
                // For multi-character words, searchStatu keeps the no-record view INVISIBLE until
                // this successful typo response shows it.
                noRecOnlineView.setVisibility(View.VISIBLE);
            }
        }
    };

    public void searchStart()
    {
        // The favorite state is read synchronously and shown through the background drawable's
        // level, 1 for favorite and 0 otherwise.
        boolean isFavorite = DBClient.favorite(words, isAncient ? 1 : 0);
        toolbarFavoriteView.getBackground().setLevel(isFavorite ? 1 : 0);
        // Both local lookups are started together; their callbacks may arrive in either order,
        // which isInnerOver accounts for.
        DBClient.searchInnerDict(words, searchInnerCallback);
        DBClient.searchOfflineDict(words, searchOfflineCallback);
        // The list of online data types depends on whether the query is a phrase or a single
        // character.
        String[] ss = words.length() > 1 ? DBClient.WordsSearchTypes : DBClient.WordSearchTypes;
        List<String> types = new ArrayList<>();
        types.addAll(Arrays.asList(ss));
        String grade = LocalStorage.grade.getStr();
        // The exercise type is requested only when a grade is stored and it does not start with
        // "o".
        if (!TextUtils.isEmpty(grade) && !grade.startsWith("o"))
        {

            types.add("exercise");
        }
        // Saved so the retry handlers and onNetAvaiable repeat the exact same request.
        searchOnlineTypes = types.toArray(new String[types.size()]);
        YuwenClient.searchOnLine(words, searchOnlineCallback, searchOnlineTypes);
        // Marks the request as pending; searchStatu shows the loading strip while this holds and a
        // local result is on screen.
        isOnlining = true;
    }

    /**
     * Synchronized on the activity, like searchStatu, so two results are never merged at the same
     * time.
     */
    private synchronized void dataHandle(boolean isOnline, JSONObject json)
    {

        // The basic handlers run first because they fill the phone maps that dataPhoneShow reads;
        // showCards runs last so that it sees every card updated by this result.
        dataModernBasicHandle(isOnline, json);
        dataAncientBasicHandle(isOnline, json);
        handleModernCards(isOnline, json);
        handleAncientCards(isOnline, json);
        dataPhoneShow(isOnline);
        showCards();
    }
    /******************************************  各卡片说明  *******************************************/
    private DetailCardView cardIdiom = new DetailCardView("成语词典");
    /**
     * Although declared after the methods that use them, these initializers run during
     * construction, so the cards are non-null when initControls builds the lists.
     */
    private DetailCardView cardHH = new DetailCardView("现代汉语大词典");
    private DetailCardView cardNetParaphrase = new DetailCardView("网络释义");
    private DetailCardView cardExerciseModern = new DetailCardView("考点");
    private DetailCardView cardWordsEntryModern = new DetailCardView("词组");
    private DetailCardView cardDiscrim = new DetailCardView("近反义词");
    private DetailCardView cardIdiomDiscrim = new DetailCardView("近反义词");
    private DetailCardView cardAncient = new DetailCardView("古代汉语字词典");
    private DetailCardView cardWordsEntryAncient = new DetailCardView("词组");
    private DetailCardView cardExerciseClassical = new DetailCardView("考点");
    private DetailCardView cardClassicalHint = new DetailCardView("古文出处");
    private DetailCardView cardBaike = new DetailCardView("百科");
    /******************************************  卡片内容设置  *******************************************/
    private void handleModernCards(boolean isOnline, JSONObject json)
    {
        JSONObject idiom = json.optJSONObject("idiom");
        // The rule for every card: online data replaces whatever is shown, while local data fills
        // only an empty card. For example, an inner hh result followed by an online hh result
        // shows the online one, and an offline result arriving later leaves it alone.
        if (idiom != null && (isOnline || !cardIdiom.hasData()))
        {
            cardIdiom.setData(mContext, new CardIdiomRender(selectTextHelper), idiom);
        }
        if ((isOnline || !cardHH.hasData()) && json.has("hh"))
        {
            cardHH.setData(mContext, new CardHHRender(selectTextHelper), json.optJSONObject("hh"));
        }
        if (isOnline || !cardNetParaphrase.hasData())
        {
            JSONObject paraphrase = null;
            // A single character takes the wordNet section and a phrase the wordsNet section; with
            // neither, the card is left as it is.
            if (words.length() == 1 && json.has("wordNet"))
            {
                paraphrase = json.optJSONObject("wordNet");
            }
            else if (words.length() > 1 && json.has("wordsNet"))
            {
                paraphrase = json.optJSONObject("wordsNet");
            }
            if (paraphrase != null)
            {
                cardNetParaphrase.setData(mContext, new CardNetExplanationRender(selectTextHelper), paraphrase);
            }
        }
        if ((isOnline || !cardExerciseModern.hasData()) && json.has("exercise"))
        {
            // filterExercise is called with false for the modern card; the stored expand-answer
            // setting is then copied into the data under the setting's own name.
            JSONObject data = ExerciseUtils.getInstance().filterExercise(json, false);
            if (data != null)
            {
                ExerciseUtils.jsonPut(data, LocalStorage.exerciseExpandAnswer.toString(),
                        LocalStorage.exerciseExpandAnswer.getBoolean());
                CardExerciseRender render = new CardExerciseRender();
                cardExerciseModern.setData(mContext, render, data);
            }
        }
        if ((isOnline || !cardWordsEntryModern.hasData()) && json.has("wordBasic"))
        {
            JSONObject wordBasicJson = json.optJSONObject("wordBasic");
            // The modern related words come only from wordBasic, so they appear for
            // single-character results.
            if (wordBasicJson.has("relatedWords"))
            {
                CardRelateWordsRender render = new CardRelateWordsRender();
                render.setRelatedListener(relatedListener);
                cardWordsEntryModern.setData(mContext, render, wordBasicJson.optJSONObject("relatedWords"));
            }
        }
        if ((isOnline || !cardDiscrim.hasData()) && json.has("wordsBasic"))
        {
            JSONObject wordsBasicJson = json.optJSONObject("wordsBasic");
            // Either synonyms or antonyms are enough, and the whole wordsBasic object is handed to
            // the render.
            if (wordsBasicJson.has("synos") || wordsBasicJson.has("antonyms"))
            {
                CardAntonymRender render = new CardAntonymRender();
                render.setAntonymListener(antonymListener);
                cardDiscrim.setData(mContext, render, json.optJSONObject("wordsBasic"));
            }
        }
        if (isOnline || !cardBaike.hasData())
        {
            JSONObject baike = json.optJSONObject("baike");
            if (baike != null)
            {
                // Baike data is used only when it has a summarys array, but the full baike object
                // is passed to the render.
                JSONArray summarys = baike.optJSONArray("summarys");
                if (summarys != null)
                {
//                        需要查看更多
                    CardBaikeSummaryRender render = new CardBaikeSummaryRender(selectTextHelper);
                    render.setBaikeListener(baikeMoreListener);
                    cardBaike.setData(mContext, render, baike);

                }
            }
        }
    }

    private void handleAncientCards(boolean isOnline, JSONObject json)
    {
        if (isOnline || !cardAncient.hasData())
        {
            JSONObject paraphrase = null;
            // The same key choice by length as the modern paraphrase, rendered with the same
            // net-explanation render.
            if (words.length() == 1 && json.has("ancientWord"))
            {
                paraphrase = json.optJSONObject("ancientWord");
            }
            else if (words.length() > 1 && json.has("ancientWords"))
            {
                paraphrase = json.optJSONObject("ancientWords");
            }
            if (paraphrase != null)
            {
                cardAncient.setData(mContext, new CardNetExplanationRender(selectTextHelper), paraphrase);
            }
        }
        // The ancient related words are read only from the single-character ancientWord section.
        if ((isOnline || !cardWordsEntryAncient.hasData()) && json.has("ancientWord"))
        {
            JSONObject ancientWord = json.optJSONObject("ancientWord");
            if (ancientWord.has("relatedWords"))
            {
                CardRelateWordsRender render = new CardRelateWordsRender();
                render.setRelatedListener(relatedListener);
                cardWordsEntryAncient.setData(mContext, render, ancientWord.optJSONObject("relatedWords"));
            }
        }
        if ((isOnline || !cardClassicalHint.hasData()) && json.has("classicalHint"))
        {
            CardClassicalHintRender cardClassicalHintRender = new CardClassicalHintRender();
            cardClassicalHintRender.setHintListener(classicalHintListener);
            // The classical-hint render receives the whole result object, not just the
            // classicalHint section.
            cardClassicalHint.setData(mContext, cardClassicalHintRender, json);
        }
    }
    // 统计有数据的卡片数
    private void validCardNum(){
        // The null checks cover a call made before initControls has built the lists.
        if (ancientCards != null)
        {
            validAncientCardNum = 0;
            for (DetailCardView card : ancientCards)
            {
                if (card.hasData())
                {
                    validAncientCardNum++;
                }
            }
        }
        if (modernCards != null)
        {
            validModernCardNum = 0;
            for (DetailCardView card : modernCards)
            {
                if (card.hasData())
                {
                    validModernCardNum++;
                }
            }
        }
        // validAllCardNum is zero only when no card in either tab has data, which is the "nothing
        // found" test in searchStatu.
        validAllCardNum = validAncientCardNum + validModernCardNum;

    }
    private void showCards()
    {
        // The counts are refreshed first because the rebuild test below compares against them.
        validCardNum();
        switch (tabSelecter.getCurrentTab())
        {
            case 0:
                // A container is rebuilt only when its child count differs from the number of
                // cards with data. For example, if 2 cards are shown and an online result fills a
                // third, 2 differs from 3 and the tab is refilled in list order.
                if (modernCardContainer.getChildCount() != validModernCardNum)
                {
                    // Only the current tab is rebuilt here; the other tab is refreshed when
                    // onTabChanged calls showCards after a switch.
                    modernCardContainer.removeAllViews();
                    for (DetailCardView card : modernCards)
                    {
                        if (card.hasData())
                        {
                            card.addTo(modernCardContainer);
                        }
                    }
                }
                break;
            case 1:
                if (ancientCardContainer.getChildCount() != validAncientCardNum)
                {
                    ancientCardContainer.removeAllViews();

                    for (DetailCardView card : ancientCards)
                    {
                        if (card.hasData())
                        {
                            card.addTo(ancientCardContainer);
                        }
                    }
                }
                break;
        }
    }

    private void dataPhoneShow(boolean isOnline)
    {
        // The phone list is rebuilt from scratch on every result, so repeated calls never
        // duplicate entries.
        phoneContainer.removeAllViews();
        // Online phones win as soon as any online phone was recorded; local phones are not merged
        // into them.
        Map<String, Integer> phones = onlinePhones == null ? localPhones : onlinePhones;
        if (phones != null)
        {
            // The outer loop over PhoneTypes sets the order. For example, {"a": 3, "b": 1} shows
            // "现、古 a" before "现 b", and phones of the same type follow the HashMap's iteration
            // order.
            for (int i = 0; i < PhoneTypes.length; i++)
            {
                int phoneType = PhoneTypes[i];
                for (Map.Entry<String, Integer> phone : phones.entrySet())
                {
                    // Each phone has one stored type and the values in PhoneTypes differ, so each
                    // phone is inflated exactly once.
                    if (phoneType == phone.getValue())
                    {
                        View phoneItem = getLayoutInflater().inflate(R.layout.detail_phone_item, null);
                        phoneItem.setOnClickListener(playClick);
                        TextView lbl = (TextView) phoneItem.findViewById(R.id.detail_phone_lbl);
                        lbl.setText(PhoneTypeLbls[i]);
                        TextView phoneTxt = (TextView) phoneItem.findViewById(R.id.detail_phone);
                        phoneTxt.setText(phone.getKey());
                        // -2 is ViewGroup.LayoutParams.WRAP_CONTENT for both the width and the
                        // height.
                        phoneContainer.addView(phoneItem, -2, -2);
                    }
                }
            }
        }
    }

    private void dataAncientBasicHandle(boolean isOnline, JSONObject json)
    {
        // The same replace-or-fill rule as the cards: local data is considered only until some
        // ancient basic section has been seen.
        if (isOnline || !hasAncientBasic)
        {
            JSONArray dataPhones;
            if (words.length() == 1)
            {
                if (!json.has("ancientWord"))
                {
                    return;
                }
                // The flag is set as soon as the section exists, even if it carries no phones
                // array.
                hasAncientBasic = true;
                dataPhones = json.optJSONObject("ancientWord").optJSONArray("phones");
            }
            else
            {
                if (!json.has("ancientWords"))
                {
                    return;
                }
                hasAncientBasic = true;
                dataPhones = json.optJSONObject("ancientWords").optJSONArray("phones");
            }
            // These phones are tagged ancient, so a phone already recorded as modern becomes 3 in
            // dataPhoneHandle.
            dataPhoneHandle(isOnline, dataPhones, PhoneTypeAncient);
        }
    }

    private void dataModernBasicHandle(boolean isOnline, JSONObject json)
    {
        if (isOnline || !hasBasic)
        {
            // wordBasic stays null for phrases, so the stroke block below is filled only for
            // single characters.
            JSONObject wordBasic = null;
            JSONArray dataPhones;
            if (words.length() == 1)
            {
                if (!json.has("wordBasic"))
                {
                    return;
                }
                hasBasic = true;
                wordBasic = json.optJSONObject("wordBasic");
                dataPhones = wordBasic.optJSONArray("phones");
            }
            else
            {
                if (!json.has("wordsBasic"))
                {
                    return;
                }
                hasBasic = true;
                dataPhones = json.optJSONObject("wordsBasic").optJSONArray("phones");
            }
            dataPhoneHandle(isOnline, dataPhones, PhoneTypeModern);
            // The stroke block is filled only when at least one of its five fields is present, and
            // it also reveals the divider above it.
            if (wordBasic != null)
            {
                JSONObject strokesJson = wordBasic.optJSONObject("strokes");
                String totalStrokes = wordBasic.optString("totalStrokes");
                String wordStruct = wordBasic.optString("wordStruct");
                String radical = wordBasic.optString("radical");
                JSONArray zhHants = wordBasic.optJSONArray("zhHants");
                if (strokesJson != null || !TextUtils.isEmpty(totalStrokes) || !TextUtils.isEmpty(wordStruct) || !TextUtils.isEmpty(radical) || zhHants != null )
                {
                    basicDataContainer.findViewById(R.id.detail_phone_and_status_devider).setVisibility(View.VISIBLE);
                    //笔体
                    initWordStrokeViews(strokesJson,totalStrokes,wordStruct,radical,zhHants);
                }
            }
        }
    }

    private void initWordStrokeViews(JSONObject strokesJson, String totalStrokes, String wordStruct, String radical, JSONArray zhHants)
    {
        // The stroke views live in a layout inflated on demand into basicDataContainer; a null
        // field means it has not been inflated yet, and injecting fills all five fields so later
        // calls reuse the same views.
        if (mStrokeOrderTextView == null)
        {
            ViewGroup basicGroup = (ViewGroup)LayoutInflater.from(mContext).inflate(R.layout.detail_wordbasicdata_layout,basicDataContainer);
            Injector.inject(this,basicGroup);
        }
        //笔顺
        String strokes = strokesJson == null ? "": strokesJson.optString("stroke");
        // Each line is a colored 16-unit label followed by the plain value; the other four lines
        // repeat this pattern with their own label.
        SimplifySpanBuild simplifySpanBuild = new SimplifySpanBuild(this,mStrokeOrderTextView);
        simplifySpanBuild.appendSpecialUnit(new SpecialTextUnit("笔顺：",mContext.getResources().getColor(R.color.app_content_main_color),16))
                .appendNormalText(strokes);
        mStrokeOrderTextView.setText(simplifySpanBuild.build());


        SimplifySpanBuild simplifySpanBuild1 = new SimplifySpanBuild(this,mStrokeOrderTextView);
        simplifySpanBuild1.appendSpecialUnit(new SpecialTextUnit("笔画：",mContext.getResources().getColor(R.color.app_content_main_color),16))
                .appendNormalText(totalStrokes);
        mStrokeNumTextView.setText(simplifySpanBuild1.build());

        SimplifySpanBuild simplifySpanBuild2 = new SimplifySpanBuild(this,mStrokeOrderTextView);
        simplifySpanBuild2.appendSpecialUnit(new SpecialTextUnit("结构：",mContext.getResources().getColor(R.color.app_content_main_color),16))
                .appendNormalText(wordStruct);
         mStrokeStructTextview.setText(simplifySpanBuild2.build());


        SimplifySpanBuild simplifySpanBuild3 = new SimplifySpanBuild(this,mStrokeOrderTextView);
        simplifySpanBuild3.appendSpecialUnit(new SpecialTextUnit("部首：",mContext.getResources().getColor(R.color.app_content_main_color),16))
                .appendNormalText(radical);
        mStrokeRadicalTextview.setText(simplifySpanBuild3.build());

        // The traditional forms are joined with commas and no trailing comma; for example, a
        // two-element array gives "X,Y", and a missing array leaves just the label.
        StringBuilder zhHantStr = new StringBuilder();
        if (zhHants != null){
            for (int i = 0 ; i < zhHants.length();i++)
            {
                zhHantStr.append(zhHants.optString(i));
                if (i < zhHants.length() - 1)
                {
                    zhHantStr.append(',');
                }
            }
        }
        SimplifySpanBuild simplifySpanBuild4 = new SimplifySpanBuild(this,mStrokeOrderTextView);
        simplifySpanBuild4.appendSpecialUnit(new SpecialTextUnit("繁体：",mContext.getResources().getColor(R.color.app_content_main_color),16))
                .appendNormalText(zhHantStr.toString());
        mStrokeTraditionalTextview.setText(simplifySpanBuild4.build());

    }

    private void dataPhoneHandle(boolean isOnline, JSONArray dataPhones, int phoneType)
    {
        if (dataPhones != null)
        {
            // Online and local phones go to separate maps, so dataPhoneShow can prefer one source
            // without mixing them.
            Map<String, Integer> phones;
            if (isOnline)
            {
                if (onlinePhones == null)
                {
                    onlinePhones = new HashMap<String, Integer>();
                }
                phones = onlinePhones;
            }
            else
            {
                if (localPhones == null)
                {
                    localPhones = new HashMap<String, Integer>();
                }
                phones = localPhones;
            }
            for (int i = 0; i < dataPhones.length(); i++)
            {
                JSONObject dataPhone = dataPhones.optJSONObject(i);
                if (dataPhone != null)
                {
                    String phone = dataPhone.optString("phone");
                    // Entries that are not objects or that have an empty phone string are skipped.
                    if (!TextUtils.isEmpty(phone))
                    {
                        // OR-ing merges types: modern 1 then ancient 2 gives 3, which is labeled
                        // "现、古", while a repeat of the same type leaves the value unchanged
                        // because 1 | 1 = 1.
                        if (phones.containsKey(phone))
                        {
                            phones.put(phone, phones.get(phone) | phoneType);// 同一音标合并其适用类型
                        }
                        else
                        {
                            phones.put(phone, phoneType);
                        }
                    }
                }
            }
        }
    }

    /**
     * Decides what the screen shows. It is called from the inner callback, from the online
     * callback and, once the inner lookup is done, from the offline callback; each call reflects
     * all results merged so far.
     */
    private synchronized void searchStatu()
    {
        validCardNum();
        // The outer branch separates the case where the online search returned data from the case
        // where it is pending or returned nothing.
        if (isOnlineSuc)
        {
            // Online returned data, yet no card and no basic section were filled from it or from
            // local data.
            if (validAllCardNum == 0 && !hasBasic)
            {
                // The no-record view is built once; later calls only adjust the surrounding
                // visibility.
                if (noRecOnlineView == null)
                {
                    noRecOnlineView = LayoutInflater.from(mContext).inflate(R.layout.detail_typo, contentView, false);
                    Injector.inject(this, noRecOnlineView);
                    SpannableBuilder reedbackText = new SpannableBuilder();
                    reedbackText.append("抱歉！暂时没有收录“" + words + "”的释义。\n点击“", new ForegroundColorSpan(
                            mContext.getResources().getColor(R.color.app_content_normal_color)))
                            .append("意见反馈", feedbackClick)
                            .append("”告诉我们，我们会努力完善！",
                                    new ForegroundColorSpan(mContext.getResources().getColor(
                                            R.color.app_content_normal_color)));
                    noRecOnlineFeedback.setText(reedbackText.build());
                    noRecOnlineFeedback.setMovementMethod(LinkMovementMethod.getInstance());
                    contentView.addView(noRecOnlineView);
                    noRecTypoArea.setVisibility(View.INVISIBLE);
                    // A single character shows the no-record message at once; a phrase waits for
                    // typo suggestions, and searchTypoCallback reveals the view.
                    if (words.length() == 1)
                    {
                        noRecOnlineView.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        // Looked up again from the freshly inflated view so the typo callback adds
                        // its suggestions into this view's box.
                        noRecOnlineTypoBox = (DetailTypoBox) noRecOnlineView.findViewById(R.id.detail_typo_box);
                        YuwenClient.typo(words, searchTypoCallback);
                        noRecOnlineView.setVisibility(View.INVISIBLE);
                    }
                }
                if (noRecLocalView != null)
                {
                    noRecLocalView.setVisibility(View.GONE);
                }
                basicDataContainer.setVisibility(hasBasic ? View.VISIBLE : View.GONE);
                tabSelecter.setVisibility(View.GONE);
                status.setVisibility(View.GONE);
                waiting.remove();
            }
            else
            {
                waiting.remove();
                if (noRecLocalView != null)
                {
                    noRecLocalView.setVisibility(View.GONE);
                }
                if (noRecOnlineView != null)
                {
                    noRecOnlineView.setVisibility(View.GONE);
                }
                basicDataContainer.setVisibility(View.VISIBLE);
                // Restores the saved tab preference; a tab switch here calls onTabChanged, which
                // saves the choice only if selectorChangeRec is true.
                tabSelecter.setCurrentTab(!LocalStorage.detailTabClassical.getBoolean() ? 0 : 1);
                if (validAllCardNum > 0)
                {
                    tabGotoShow();
                    // Falls back to the other tab when the preferred one is empty, clearing
                    // selectorChangeRec so the fallback is not saved. For example, with ancient
                    // preferred and only modern cards, tab 0 is shown and the preference stays
                    // ancient.
                    if (tabSelecter.getCurrentTab() == 0 && validModernCardNum == 0)
                    {
                        selectorChangeRec = false;
                        tabSelecter.setCurrentTab(1);
                    }
                    else if (tabSelecter.getCurrentTab() == 1 && validAncientCardNum == 0)
                    {
                        selectorChangeRec = false;
                        tabSelecter.setCurrentTab(0);
                    }
                    tabSelecter.setVisibility(View.VISIBLE);
                }
                else
                {
                    tabSelecter.setVisibility(View.GONE);
                }
                status.setVisibility(View.GONE);

                SpannableBuilder.create().append("下载").append("离线包", gotoOfflineDictClick)
                        .append("，可以在无网环境一样使用哦");
            }
        }
        else
        {
            // The online search is pending or returned nothing, and local results found nothing
            // either.
            if (validAllCardNum == 0 && !hasBasic)
            {
                // With no network and nothing found, the whole content area is replaced by the
                // offline no-record view, again whenever that view is not in the content area.
                if (!SystemUtils.isNetAvaiable() && (noRecLocalView == null || noRecLocalView.getParent() == null))
                {
                    waiting.remove();
                    // The current children are kept so onNetAvaiable can restore them when the
                    // network returns.
                    removedContentViews = new ArrayList<View>();
                    for (int i = 0; i < contentView.getChildCount(); i++)
                    {
                        removedContentViews.add(contentView.getChildAt(i));
                    }
                    contentView.removeAllViews();
                    // Inflated without attaching, then added explicitly after the old children are
                    // removed, so it is the only child of contentView.
                    noRecLocalView = LayoutInflater.from(mContext).inflate(R.layout.detail_item_local_norec,
                            contentView, false);
                    Injector.inject(this, noRecLocalView);
                    SpannableBuilder norec = SpannableBuilder.create().append("快快打开网络，或").append("下载离线包", gotoOfflineDictClick)
                            .append("，可以看到更多内容");
                    localNorecTxt.setText(norec.build());
                    localNorecTxt.setMovementMethod(LinkMovementMethod.getInstance());
                    contentView.addView(noRecLocalView);
                    noRecLocalView.setVisibility(View.VISIBLE);
                }
                else if (!SystemUtils.isNetAvaiable())
                {
                    // The offline view is already in place, so it only needs to be visible again.
                    noRecLocalView.setVisibility(View.VISIBLE);
                }
                else if (!isOnlining && isOnlineOver)
                {
                    // The network is up and the online search finished empty, so the waiting
                    // overlay becomes a timeout message with a retry link; while the search is
                    // still pending, the overlay keeps showing loading.
                    SpannableBuilder timeoutTxt = SpannableBuilder.create().append("网络超时，请")
                            .append("重试", timeoutReloadClick);
                    waiting.set(R.drawable.dict_web_disable, timeoutTxt.build(), true);
                }
                // All result sections are hidden in this branch, leaving only the waiting overlay
                // or the offline view.
                if (noRecOnlineView != null)
                {
                    noRecOnlineView.setVisibility(View.GONE);
                }
                basicDataContainer.setVisibility(View.GONE);
                tabSelecter.setVisibility(View.GONE);
                status.setVisibility(View.GONE);
            }
            else
            {
                waiting.remove();
                if (noRecLocalView != null)
                {
                    noRecLocalView.setVisibility(View.GONE);
                }
                if (noRecOnlineView != null)
                {
                    noRecOnlineView.setVisibility(View.GONE);
                }
                basicDataContainer.setVisibility(View.VISIBLE);
                if (validAllCardNum > 0)
                {
                    tabGotoShow();
                    // The same empty-tab fallback as above, with preference saving suppressed. The
                    // second check cannot undo the first, because an empty modern tab with a
                    // nonzero total means the ancient tab has cards.
                    if (tabSelecter.getCurrentTab() == 0 && validModernCardNum == 0)
                    {
                        selectorChangeRec = false;
                        tabSelecter.setCurrentTab(1);
                    }
                    if (tabSelecter.getCurrentTab() == 1 && validAncientCardNum == 0)
                    {
                        selectorChangeRec = false;
                        tabSelecter.setCurrentTab(0);
                    }
                    tabSelecter.setVisibility(View.VISIBLE);
                }
                else
                {
                    tabSelecter.setVisibility(View.GONE);
                }
                // Local data is on screen: the strip shows an animated loading state while online
                // is pending, otherwise a tap target that retries the online search.
                if (isOnlining)
                {
                    // The cast assumes loading_cloud is an animation drawable; start is needed
                    // because it does not run by itself.
                    statusIc.setImageResource(R.drawable.loading_cloud);
                    ((AnimationDrawable) statusIc.getDrawable()).start();
                    statusTxt.setText("加载中...");
                    status.setOnClickListener(null);
                }
                else
                {
                    statusIc.setImageResource(R.drawable.dict_web_disable);
                    statusTxt.setText("点击此处查看全部解释");
                    status.setOnClickListener(reloadClick);
                }
                status.setVisibility(View.VISIBLE);
                if (SystemUtils.isNetAvaiable())
                {

                    SpannableBuilder.create().append("下载").append("离线包", gotoOfflineDictClick)
                            .append("，可以在无网环境一样使用哦");
                }
            }
        }
    }

    private void tabGotoShow()
    {
        // The "go to the other tab" link appears only when the current tab has no cards.
        if (tabSelecter.getCurrentTab() == 0)
        {
            if (validModernCardNum == 0)
            {
                tabGoto.setText("去古代汉语看看");
                tabGoto.setVisibility(View.VISIBLE);
            }
            else
            {
                tabGoto.setVisibility(View.GONE);
            }
        }
        else if (tabSelecter.getCurrentTab() == 1)
        {
            if (validAncientCardNum == 0)
            {
                tabGoto.setText("去现代汉语看看");
                tabGoto.setVisibility(View.VISIBLE);
            }
            else
            {
                tabGoto.setVisibility(View.GONE);
            }
        }
    }

    /******************************************  各种点击事件  *******************************************/
    private DetailCardView.OnExpandCollapseListener cardClassicalExpand = new DetailCardView.OnExpandCollapseListener()
    {
        @Override
        public void onExpandCollapse(boolean expanded)
        {
            // Any selected text is cleared before the card changes size, so a selection is not
            // left pointing at moved text.
            if (selectTextHelper != null)
            {
                selectTextHelper.clearSelectText();
            }
            HashMap<String, String> logmap = new HashMap<String, String>();
            logmap.put("q", words);
            if (expanded)
            {
                YuwenServerLog.logForAction(ActionLog.dict_detail_card_close, logmap);
            }
            else
            {
                YuwenServerLog.logForAction(ActionLog.dict_detail_card_open, logmap);
            }
        }
    };
    private TabHost.OnTabChangeListener selectorChange = new TabHost.OnTabChangeListener()
    {
        @Override
        public void onTabChanged(String tabId)
        {
            ViewGroup[] groups = {modernCardContainer, ancientCardContainer};
            // Tab ids are the strings "0" and "1" assigned in initControls.
            int tabIdx = Integer.valueOf(tabId);
            // Only changes made while the flag is true are stored as the preferred tab;
            // programmatic fallbacks reset the flag beforehand.
            if (selectorChangeRec)
            {
                LocalStorage.detailTabClassical.setBoolean(tabIdx == 1);
            }
            else
            {
                selectorChangeRec = true;
            }
            // Scrolling is locked on each tab change until the next touch, which scrollTouch uses
            // to unlock it.
            scrollLock();
            tabGotoShow();
            // Fills the newly selected container, which showCards skipped while the tab was
            // hidden.
            showCards();

        }
    };
    private View.OnClickListener tabGotoClick = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // A tap here goes through onTabChanged with selectorChangeRec true, so the chosen tab
            // is saved as the preference.
            tabSelecter.setCurrentTab(tabSelecter.getCurrentTab() == 0 ? 1 : 0);
        }
    };
    private CardClassicalHintRender.ClassicalHintListener classicalHintListener = new CardClassicalHintRender.ClassicalHintListener()
    {

        @Override
        public void onRelatedWordsClick(String key, String types)
        {
            HashMap<String, String> logmap = new HashMap<String, String>();
            logmap.put("q", words);
            YuwenServerLog.logForAction(ActionLog.words_detail_classicalhint_click, logmap);
            // The clicked hint key becomes the title, and the current word is passed as the
            // keyword along with the data type.
            Intent intent = new Intent(mContext, ClassicalActivity.class);
            intent.putExtra("title", key);
            intent.putExtra("keyword", words);
            intent.putExtra("dataType", types);
            startActivity(intent);
        }

        @Override
        public void onLoadMoreClick()
        {
            // Search type 1 is used for "load more", while the toolbar search button opens the
            // same activity with type 0.
            Intent intent = new Intent(mContext, InputActivity.class);
            intent.putExtra("input_search_type", 1);
            intent.putExtra("input_search_word", words);
            startActivity(intent);

        }
    };
    private CardBaikeSummaryRender.BaikeMoreListener baikeMoreListener = new CardBaikeSummaryRender.BaikeMoreListener()
    {
        @Override
        public void toViewMoreAboutBaike()
        {

            Intent intent = new Intent(mContext, BaikeDetailActivity.class);
            intent.putExtra("word",words);
            mContext.startActivity(intent);
        }
    };
    private CardRelateWordsRender.RelatedListener relatedListener = new CardRelateWordsRender.RelatedListener()
    {
        @Override
        public void onNeedMore(JSONObject relatedWords)
        {
//            跳转到词组页
            Intent intent = new Intent(mContext, DetailRelateMoreActivity.class);
            // The related-words JSON is passed as a string extra together with the current ancient
            // flag.
            intent.putExtra("word",words);
            intent.putExtra("jsonStr",relatedWords.toString());
            intent.putExtra("ancientModel",isAncient);
            mContext.startActivity(intent);
        }

        @Override
        public void onRelatedWordsClick(String words)
        {//跳转到词组明细
            // The parameter shadows the field, so both the log and the new screen use the clicked
            // word; no ancient extra is set, so the new screen reads false.
            HashMap<String, String> logmap = new HashMap<String, String>();
            logmap.put("q", words);
            YuwenServerLog.logForAction(ActionLog.dict_detail_relate_click, logmap);
            Intent intent = new Intent(DetailActivity.this, DetailActivity.class);
            intent.putExtra(DetailActivity.IntentWords, words);
            startActivity(intent);
        }
    };
    private CardAntonymRender.AntonymListener antonymListener = new CardAntonymRender.AntonymListener()
    {
        @Override
        public void onNeedMore(JSONObject relatedWords)
        {

        }

        @Override
        public void onAntonymWordsClick(String words)
        {
            // Opens a new detail screen for the tapped antonym or synonym, stacked on top of this
            // one.
            Intent intent = new Intent(DetailActivity.this, DetailActivity.class);
            intent.putExtra(DetailActivity.IntentWords, words);
            startActivity(intent);
        }
    };

    private SpannableBuilder.MyClickableSpan gotoOfflineDictClick = new SpannableBuilder.MyClickableSpan()
    {
        @Override
        public void onClick(View widget)
        {
        }
    };

    private SpannableBuilder.MyClickableSpan timeoutReloadClick = new SpannableBuilder.MyClickableSpan()
    {
        @Override
        public void onClick(View v)
        {
            // reWait brings back the loading overlay before the request is repeated with the saved
            // types.
            waiting.reWait();
            YuwenClient.searchOnLine(words, searchOnlineCallback, searchOnlineTypes);
            isOnlining = true;
            // The search is marked pending and unfinished, so searchStatu does not show the
            // timeout again until the new response arrives.
            isOnlineOver = false;
        }
    };
    private View.OnClickListener reloadClick = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // The strip switches to loading and drops its listener, so taps are ignored while the
            // request is pending; searchStatu sets the listener again if the result is still
            // empty.
            statusIc.setImageResource(R.drawable.loading_cloud);
            ((AnimationDrawable) statusIc.getDrawable()).start();
            statusTxt.setText("加载中...");
            status.setOnClickListener(null);
            YuwenClient.searchOnLine(words, searchOnlineCallback, searchOnlineTypes);
            isOnlining = true;
        }
    };

    private SpannableBuilder.MyClickableSpan feedbackClick = new SpannableBuilder.MyClickableSpan()
    {
        @Override
        public void onClick(View v)
        {
            Toast.makeText(mContext, "已经收到您的反馈意见~~", Toast.LENGTH_SHORT).show();
        }
    };
    private View.OnClickListener typoClick = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            TextView txt = (TextView) v;
            Intent intent = new Intent(mContext, DetailActivity.class);
            // The typed suggestion is opened in modern mode.
            intent.putExtra(DetailActivity.IntentWords, txt.getText().toString());
            intent.putExtra(IntentAncientModel, false);
            startActivity(intent);
            // Finishing removes the no-result screen from the back stack, so the suggestion's
            // screen replaces it.
            finish();
            // The log pairs the suggestion (q) with the original query (item).
            HashMap<String, String> logmap = new HashMap<String, String>();
            logmap.put("q", txt.getText().toString());
            logmap.put("item", words);
            YuwenServerLog.logForAction(ActionLog.dict_detail_typo_click, logmap);
        }
    };
    private View.OnClickListener playClick = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            YuwenServerLog.logForAction(ActionLog.dict_detail_phone_click, null);
            // A phrase's phone text holds space-separated syllables, which are split and passed to
            // the player as a sequence.
            final TextView phoneTxt = (TextView) v.findViewById(R.id.detail_phone);
            final View playIc = v.findViewById(R.id.detail_phone_player_ic);
            if (SystemUtils.isNetAvaiable())
            {
                if (!SystemUtils.isNetAvaiable())
                {
                    ToastUtils.showToast(R.string.network_error);
                }
                else if (playIc.getBackground().getLevel() == 0)
                {
                    // The icon background level doubles as a playing flag: taps while it is 1 are
                    // ignored, and onPlayFinish sets it back to 0.
                    playIc.getBackground().setLevel(1);
                    PlayerClient.getInstance().playPhones(phoneTxt.getText().toString().split(" "), new PlayListener()
                    {
                        @Override
                        public void onPlayFinish()
                        {
                            super.onPlayFinish();
                            playIc.getBackground().setLevel(0);
                        }
                    });
                }
            }
        }
    };
    private View.OnTouchListener scrollTouch = new View.OnTouchListener()
    {
        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            // Any touch unlocks the scroll view; returning false lets the scroll view still handle
            // the touch.
            scrollUnLock();
            return false;
        }

    };

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.toolbar_favorite:
                // The new state is the inverse of the stored one; the toast, the icon level and
                // the log all use this new value.
                boolean isFavorite = !DBClient.favorite(words, isAncient ? 1 : 0);
                // The favorite type is 1 for ancient and 0 for modern, the same as in the read in
                // searchStart.
                DBClient.favoriteSet(words, "", "", "", isFavorite, isAncient ? 1 : 0, 0);
                toolbarFavoriteView.getBackground().setLevel(isFavorite ? 1 : 0);
                ToastUtils.showToast(isFavorite ? "收藏成功" : "取消收藏");
                HashMap<String, String> logmap = new HashMap<String, String>();
                logmap.put("q", words);
                if(isFavorite)
                {
                    YuwenServerLog.logForAction(ActionLog.collection_words_click,logmap);
                }
                else
                {
                    YuwenServerLog.logForAction(ActionLog.cancel_collection_words_click,logmap);
                }
                // Favorites are pushed to the server only for a logged-in user with network; the
                // callback just drains the result.
                if (YuwenApplication.userInfo != null
                        && SystemUtils.isNetAvaiable())
                {// 云端同步收藏记录
                    DBClient.pushUnsyncTableDataToServer(new YuwenCallBack()
                    {
                        @Override
                        public void run()
                        {
                            getobjs();
                        }
                    });
                }
                break;
            case R.id.toolbar_back:
                finish();
                break;
            case R.id.toolbar_menu:
                YuwenServerLog.logForAction(ActionLog.dict_detail_actionbar_menu_click, null);
                popupMenu.show();
                YuwenServerLog.logForAction(ActionLog.dict_detail_actionbar_menu_click, null);
                break;
            case R.id.toolbar_search://到输入页
                YuwenServerLog.logForAction(ActionLog.dict_detail_actionbar_search_click, null);
                Intent intent = new Intent(mContext,InputActivity.class);
                intent.putExtra("input_search_type",0);
                startActivity(intent);
                break;
        }
    }
    /******************************************  反射强制弹出菜单显示图标  *******************************************/
    private void changePopupWindowField()
    {

        try
        {
            // Reflection reaches the PopupMenu's private mPopup helper and calls
            // setForceShowIcon(true) on it, so menu items show their icons.
            Field[] fields = popupMenu.getClass().getDeclaredFields();
            for (Field field : fields)
            {
                if ("mPopup".equals(field.getName()))
                {
                    field.setAccessible(true);
                    Object menuPopupHelper = field.get(popupMenu);
                    Class<?> classPopupHelper = Class.forName(menuPopupHelper.getClass().getName());
                    // If the helper has no such method, the exception is caught below and the menu
                    // shows without icons.
                    Method setForceIcons = classPopupHelper.getMethod("setForceShowIcon", boolean.class);
                    setForceIcons.invoke(menuPopupHelper, true);
                    break;
                }
            }
        }
        catch (Exception e)
        {
            // Any reflection failure, or a missing mPopup field, leaves the menu usable without
            // icons.
            e.printStackTrace();
        }
    }

    /******************************************  滚动锁定  *******************************************/
    public void scrollLock()
    {
        // Locking comes from onTabChanged, and scrollTouch releases it on the next touch.
        scroll.lock();
    }
    public void scrollUnLock()
    {
        scroll.unLock();
    }



    @Override
    public void onNetAvaiable()
    {
        // Acts only after an online search finished without data; a pending or successful search
        // is left alone.
        if (isOnlineOver && !isOnlineSuc)
        {
            // A visible status strip means local data is on screen, so only the strip changes to
            // loading.
            if (status.getVisibility() == View.VISIBLE)
            {
                statusIc.setImageResource(R.drawable.loading_cloud);
                ((AnimationDrawable) statusIc.getDrawable()).start();
                statusTxt.setText("加载中...");
                status.setOnClickListener(null);
            }
            else
            {
                // Otherwise the offline no-record view may have replaced the content; it is
                // removed and the saved children are added back in their original order.
                if (noRecLocalView != null)
                {
                    contentView.removeView(noRecLocalView);
                }
                if (removedContentViews != null)
                {
                    for (View child : removedContentViews)
                    {
                        contentView.addView(child);
                    }
                    // Cleared so a later network event does not add the same children a second
                    // time.
                    removedContentViews = null;
                }
                // The waiting overlay shows loading again while the new request runs.
                waiting.reWait();
            }
            // The same saved types are requested again, and the callback then runs searchStatu
            // with the new result.
            YuwenClient.searchOnLine(words, searchOnlineCallback, searchOnlineTypes);
            isOnlining = true;
        }
    }

}
