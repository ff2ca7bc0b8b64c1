/*
 * Shows one classical text loaded through DBClient.cacheGet, keyed by the key and data type read
 * from the Intent. The result arrives in searchCallback, which fills the title, the author line
 * and the listen button, then adds a text-and-translation card and, when analysis entries exist,
 * an analysis card. The scroll listeners and the card's expand listener show or hide a floating
 * button; that button switches the text card's render mode or opens a landscape view. Tapping an
 * explanation in the text card opens a tooltip that is built on first use. The title field also
 * gates the toolbar actions: it stays null until the data has loaded, and actions that leave the
 * page set forceXimalayaFinish so that onStop releases the audio player.
 */
package com.youdao.hanyu.com.youdao.hanyu.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.PopupMenu;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.youdao.hanyu.LocalStorage;
import com.youdao.hanyu.R;
import com.youdao.hanyu.YuwenApplication;
import com.youdao.hanyu.com.youdao.hanyu.activity.base.BaseActivity;
import com.youdao.hanyu.com.youdao.hanyu.annotation.ViewId;
import com.youdao.hanyu.com.youdao.hanyu.callback.YuwenCallBack;
import com.youdao.hanyu.com.youdao.hanyu.db.DBClient;
import com.youdao.hanyu.com.youdao.hanyu.layout.Waiting;
import com.youdao.hanyu.com.youdao.hanyu.player.ximalaya.XimalayaClient;
import com.youdao.hanyu.com.youdao.hanyu.render.Ele;
import com.youdao.hanyu.com.youdao.hanyu.statistics.ActionLog;
import com.youdao.hanyu.com.youdao.hanyu.statistics.PageLog;
import com.youdao.hanyu.com.youdao.hanyu.statistics.YuwenServerLog;
import com.youdao.hanyu.com.youdao.hanyu.strategy.cardRender.CardClassicalAnalysisRender;
import com.youdao.hanyu.com.youdao.hanyu.strategy.cardRender.CardClassicalTranslateRender;
import com.youdao.hanyu.com.youdao.hanyu.utils.ShareUtils;
import com.youdao.hanyu.com.youdao.hanyu.utils.SpannableBuilder;
import com.youdao.hanyu.com.youdao.hanyu.utils.SystemUtils;
import com.youdao.hanyu.com.youdao.hanyu.utils.ToastUtils;
import com.youdao.hanyu.com.youdao.hanyu.view.CLassicalFloatingActionButton;
import com.youdao.hanyu.com.youdao.hanyu.view.DetailCardView;
import com.youdao.hanyu.com.youdao.hanyu.view.MyScrollView;
import com.youdao.hanyu.com.youdao.hanyu.view.selectHelper.SelectTextHelper;
import com.youdao.hanyu.com.youdao.hanyu.view.tooltips.TooltipsRender;
import com.youdao.hanyu.tooltip.Tooltiper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClassicalActivity extends BaseActivity implements View.OnClickListener {


    /**
     * The extra under IntentKey is read into the lookup key passed to DBClient, not shown
     * directly; the displayed title comes from the loaded data.
     */
    public final static String IntentKey = "title";
    public final static String IntentClassicalDataType = "dataType";
    public final static String IntentKeyword = "keyword";
    private static final String Tag = "k12ClassicalActivity";

    /**
     * Both cards are appended here, and the Waiting view is attached to this same container while
     * loading.
     */
    @ViewId(R.id.detail_container)
    ViewGroup cardContainer;

    @ViewId(R.id.classical_portrait_tooltip_container)
    ViewGroup tooltipContainer;
    /**
     * Created lazily by initTooltip on the first explanation tap, so it is null until then;
     * scrollChange checks for null before dismissing.
     */
    private Tooltiper tooltiper;
    private ViewGroup tooltipCnt;
    @ViewId(R.id.detail_phone_container)
    ViewGroup basicDataContainer; // 辅助信息源区（作者等）

    @ViewId(R.id.scroll)
    MyScrollView scroll;

    @ViewId(R.id.toolbar_menu)
    View toolbarMenu;

    @ViewId(R.id.detail_wordsbox)
    TextView wordsBox;

    @ViewId(R.id.toolbar_favorite_ic)
    View toolbarFavoriteView;

    //试听元素
    @ViewId(R.id.toolbar_listen_img)
    ImageView listenImg;
    @ViewId(R.id.toolbar_listen)
    View btnListen;
    @ViewId(R.id.listen_layout)
    ViewGroup mListenLayout;
    /**
     * Created in onResume when absent and replaced in searchCallback with one built from the
     * loaded title; onStop, onBackPressed and the back button call it without a null check.
     */
    private XimalayaClient mXimalayaClient;


    /**
     * Holds only the first element reported by onHightLightEle, and is used once to scroll the
     * text card to it after layout.
     */
    private Ele hightLightClassicalEle;
    private String queryKeyword;
    /**
     * Stays null unless the data has a non-null, non-empty soundId; it is passed to the player
     * when listening starts.
     */
    private String soundId;

    private ViewGroup tooltipBody;
    private View tooltipBtnMore;
    /**
     * Set in initTooltip to 48% of the window width and used as the tooltip scroll area's cap.
     */
    private int maxTooltipHeight;

    private String dataType, key, title;
    /**
     * Start as empty strings because the favorite and cache writes pass author even before the
     * data sets it; optString gives an empty string for a missing key.
     */
    private String author = ""; //作者,详情返回后可能为空
    private String authorId = ""; //作者ID,详情返回后可为空
    /**
     * The object under dataType in the lookup result; it is null until searchCallback succeeds,
     * and the render-mode switch and landscape launch read it.
     */
    private JSONObject classicalData;
    private SelectTextHelper selectTextHelper;
    private Waiting waiting;
    private PopupMenu popupMenu;
    private CLassicalFloatingActionButton cLassicalFloatingActionButton;
    /**
     * True when the data's emptyTrans flag is set; every path that would show the floating button
     * checks it first, so pages without a translation never show it.
     */
    private boolean mChangeToNoTranslation = false;
    private String mPageShareLogoUrl = null;
    /**
     * Set right before starting another activity; onStop then releases the player, hides the
     * listen bar and resets the icon once, then clears the flag.
     */
    private boolean forceXimalayaFinish = false;
    /**
     * Placeholder share texts, replaced in searchCallback only when the loaded title is non-empty.
     */
    private String mShareTitle = "古文名称";
    private String mShareDesc = "古文描述";

    //标签
    private DetailCardView cardClassicalTranslate = new DetailCardView("原文及翻译");
    private DetailCardView cardClassicalAnalysis = new DetailCardView("赏析");
    /**
     * The card view returned by addTo; while null, isCardClassicalVisible reports false.
     */
    private View cardClassicalView;
    private CardClassicalTranslateRender cardClassicalTranslateRender;

    private MyScrollView tooltipScroll;

    /**
     * True while a lookup started by initControls or a retry is waiting for its callback.
     */
    private boolean isOnlining;

    //重试
    private SpannableBuilder.MyClickableSpan retryClick = new SpannableBuilder.MyClickableSpan() {
        @Override
        public void onClick(View widget) {
            // Retry restarts the waiting indicator and runs the same lookup again with the same
            // key and data type, so searchCallback handles the result as on first load.
            waiting.reWait();
            isOnlining = true;
            DBClient.cacheGet(key, searchCallback, dataType);
        }
    };

    //切换原文/译文的显示模式，或进入横屏
    private CLassicalFloatingActionButton.OnRenderTypeChange onRenderTypeChange = new CLassicalFloatingActionButton.OnRenderTypeChange() {
        @Override
        public void onRenderTypeChange(int renderType) {
            // Modes 0 to 2 only set the render mode and rebuild the text card from the same
            // classicalData; mode 1 is the mode searchCallback uses when there is no translation.
            switch (renderType) {
                case 0:
                    //原文+译文
                    cardClassicalTranslateRender.setRenderMode(0);
                    cardClassicalTranslate.setData(mContext, cardClassicalTranslateRender, classicalData);
                    break;
                case 1:
                    cardClassicalTranslateRender.setRenderMode(1);
                    cardClassicalTranslate.setData(mContext, cardClassicalTranslateRender, classicalData);
                    break;
                case 2:
                    cardClassicalTranslateRender.setRenderMode(2);
                    cardClassicalTranslate.setData(mContext, cardClassicalTranslateRender, classicalData);
                    break;
                // Opens the landscape view with the whole data as a JSON string, so that activity
                // does not have to look it up again.
                case 3:
                    Intent intent = new Intent(mContext, ClassicalLandscapeActivity.class);
                    intent.putExtra("jsonStr", classicalData.toString());
                    // Marks the listen button as showing and requests the player release in
                    // onStop, since this page goes to the background.
                    forceXimalayaFinish = true;
                    btnListen.setTag(true);
                    startActivity(intent);
                    break;
                default:
                    break;
            }
        }
    };

    //卡片展开或收起的监听
    private DetailCardView.OnExpandCollapseListener cardClassicalExpand = new DetailCardView.OnExpandCollapseListener() {
        @Override
        public void onExpandCollapse(boolean expanded) {
            // Any text selection is cleared first, so a selection in a card that is collapsing or
            // expanding is not left in place.
            if (selectTextHelper != null) {
                selectTextHelper.clearSelectText();
            }

            HashMap<String, String> logmap = new HashMap<>();
            logmap.put("q", title);
            if (expanded) {
                //收起
                YuwenServerLog.logForAction(ActionLog.classical_detail_card_close, logmap);
            } else {
                //展开
                YuwenServerLog.logForAction(ActionLog.classical_detail_card_open, logmap);
            }
            // Collapsing, or a page without a translation, hides the floating button; only an
            // expanded card with a translation shows it.
            if (!expanded || mChangeToNoTranslation) {
                cLassicalFloatingActionButton.hideFloatActionView();
            } else {
                cLassicalFloatingActionButton.showFloatActionView();
            }
        }
    };

    //按下时，收起或显示悬浮按钮
    private MyScrollView.OnDispatchTouchEventListener scrollTouch = new MyScrollView.OnDispatchTouchEventListener() {
        @Override
        public boolean onDispatchTouchEvent(MotionEvent ev) {
            // Only ACTION_DOWN is handled: when the text card is on screen, a tap closes an open
            // button menu, or brings back a hidden button if a translation exists.
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {   //点击事件
                if (isCardClassicalVisible()) {
                    if (cLassicalFloatingActionButton.isOpen()) {
                        cLassicalFloatingActionButton.close();
                    } else if (!cLassicalFloatingActionButton.isOpen() && !cLassicalFloatingActionButton.isFloatButtonVisiable() && !mChangeToNoTranslation) {
                        cLassicalFloatingActionButton.showFloatActionView();
                    }
                }
            }
            // Returns false for every event, whatever the action.
            return false;
        }
    };
    //滚动时，取消tooltip
    private MyScrollView.OnScrollChangeListener scrollChange = new MyScrollView.OnScrollChangeListener() {
        @Override
        public void onScrollChange(View v, int l, int t, int oldl, int oldt) {
            // Any scroll dismisses an open tooltip, since the tooltip is placed at a fixed
            // rectangle that scrolling would leave behind.
            if (tooltiper != null)
                tooltiper.dismiss();
            // When the text card leaves the screen, the button is hidden; when it is back and the
            // button is closed and hidden, it is shown again under the same no-translation rule.
            if (!isCardClassicalVisible()) {
                cLassicalFloatingActionButton.hideFloatActionView();
            } else {
                if (!cLassicalFloatingActionButton.isOpen() && !cLassicalFloatingActionButton.isFloatButtonVisiable() && !mChangeToNoTranslation)
                    cLassicalFloatingActionButton.showFloatActionView();
            }
        }
    };
    /**
     * Runs when DBClient.cacheGet delivers a result; the second element of getobjs() carries the
     * JSON keyed by data type.
     */
    private YuwenCallBack searchCallback = new YuwenCallBack() {
        @Override
        public void run() {

            isOnlining = false;
            // A null result is treated as a network timeout and gets a message with a tappable
            // retry link; the last argument to waiting.set is true only here, where the text holds
            // that link.
            JSONObject data_key = (JSONObject) getobjs()[1];
            if (data_key == null) {
                final SpannableBuilder timeoutTxt = SpannableBuilder.create()
                        .append("网络超时，请")
                        .append("重试", retryClick);

                waiting.set(R.drawable.dict_web_disable, timeoutTxt.build(), true);
                Log.e(Tag, "classicalActivity searchCallback no data");
                return;
            } else {
                // The response is keyed by data type; a missing object shows a plain data-error
                // message with no retry, and the page stays without cards.
                classicalData = data_key.optJSONObject(dataType);
                if (classicalData == null) {
                    final SpannableBuilder timeoutTxt = SpannableBuilder.create()
                            .append("数据异常");
                    waiting.set(R.drawable.dict_web_disable, timeoutTxt.build(), false);
                    Log.e(Tag, "classicalActivity searchCallback dataType none");
                    return;
                }
            }

            // From here on, title is non-empty when the data has one, which lets the menu,
            // favorite, recite and listen actions in onClick run.
            title = classicalData.optString("title");

            HashMap<String, String> logmap = new HashMap<>();
            logmap.put("q", title);
            YuwenServerLog.logForPage(PageLog.ClassicalDetailPage, logmap);

            // Titles longer than 10 characters are cut to their first 8 plus an ellipsis for
            // sharing; for example, a 12-character title becomes 8 characters and "...", while a
            // 10-character title is kept whole.
            if (!(title == null || title.length() == 0)) {
                if (title.length() > 10) {
                    mShareTitle = title.substring(0, 8) + "...";
                } else {
                    mShareTitle = title;
                }
                mShareDesc = "墨香语文达人，语文从此变简单";
            }

            // A new player client is built now that the title is known, replacing the one onResume
            // may have created while title was still null.
            mXimalayaClient = new XimalayaClient(mContext, mListenLayout, title);

            //标题
            wordsBox.setText(title);
            wordsBox.requestLayout();

            // The waiting view is removed before the cards are added to the same container. The
            // favorite icon's background level then shows the stored state: 1 when this key is a
            // favorite under type code 2, 0 otherwise.
            waiting.remove();

            //是否已收藏
            toolbarFavoriteView.getBackground().setLevel(DBClient.favorite(key, 2) ? 1 : 0);

            //作者，朝代
            author = classicalData.optString("author");
            // With both dynasty and author present the line reads "dynasty / author"; with no
            // dynasty it shows the author alone, and with no author no line is added.
            authorId = classicalData.optString("authorId");
            String dynasty = classicalData.optString("dynasty");
            if (!TextUtils.isEmpty(author)) {
                //创建作者显示view
                TextView authorTxt = new TextView(mContext);
                if (dynasty == null || dynasty.length() == 0) {
                    authorTxt.setText(author);
                } else {
                    authorTxt.setText(dynasty + " / " + author);
                }

                // An empty authorId or "-1" leaves the author gray and not clickable; any other id
                // makes it clickable to open the author page.
                if (authorId == null || authorId.length() == 0 || authorId.equals("-1")) {
                    authorTxt.setTextColor(mContext.getResources().getColor(R.color.app_aid_gray_color));
                } else {
                    authorTxt.setTextColor(mContext.getResources().getColor(R.color.app_content_normal_color));
                    authorTxt.setOnClickListener(authorClick);
                }

                authorTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.app_common_word_size));
                basicDataContainer.addView(authorTxt);
            }

            //播放按钮
            soundId = classicalData.isNull("soundId") ? null : classicalData.optString("soundId", null);
            // soundId is read with an isNull check so that a JSON null does not come back as a
            // string; the listen button is shown and wired only when an id is present, with its
            // tag starting at false.
            if (!TextUtils.isEmpty(soundId)) {
                //tag 用来表示状态
                btnListen.setVisibility(View.VISIBLE);
                btnListen.setTag(false);
                btnListen.setOnClickListener(ClassicalActivity.this);
            }

            //是否是空翻译
            mChangeToNoTranslation = classicalData.optBoolean("emptyTrans");
            //页面分享logo
            mPageShareLogoUrl = classicalData.optString("shareLogo");

            //加入原文及翻译卡片
            cardClassicalTranslate.setOnExpandCollapseListener(cardClassicalExpand);
            // The render gets the title, author, search keyword and shared selection helper; the
            // listener is attached before setData, so a highlight the render reports while filling
            // the card is already recorded for the check below.
            cardClassicalTranslateRender = new CardClassicalTranslateRender(title, author, selectTextHelper);
            cardClassicalTranslateRender.setKeyWord(queryKeyword);
            cardClassicalTranslateRender.setOnClassicalListener(classical2_0Listener);

            // Without a translation the card renders the original text only and its title becomes
            // "原文"; otherwise it renders original text plus translation.
            if (mChangeToNoTranslation) {
                //没有翻译。只显示原文
                cardClassicalTranslateRender.setRenderMode(1);
                cardClassicalTranslate.setTitle("原文");
            } else {
                //有翻译
                cardClassicalTranslateRender.setRenderMode(0);
            }
            cardClassicalTranslate.setData(mContext, cardClassicalTranslateRender, classicalData);
            // The returned view is kept so the visibility check can measure where the text card
            // sits on screen.
            cardClassicalView = cardClassicalTranslate.addTo(cardContainer);
            // The scroll to the highlighted element is deferred to the next pre-draw of the card
            // body, when its layout positions are known.
            if (cardClassicalTranslate.isExpanded() && hightLightClassicalEle != null) {
                cardClassicalTranslateRender.getBody().getViewTreeObserver().addOnPreDrawListener(onCardClassicalPreDraw);
            }

            //加入赏析卡片
            JSONArray analysis = classicalData.optJSONArray("analysis");
            // The analysis card is added only when the analysis array is present and non-empty.
            if (!(analysis == null || analysis.length() == 0)) {
                CardClassicalAnalysisRender cardClassicalAnalysisRender = new CardClassicalAnalysisRender(selectTextHelper);
                cardClassicalAnalysis.setData(mContext, cardClassicalAnalysisRender, classicalData);
                cardClassicalAnalysis.addTo(cardContainer);
            }
        }
    };
    //卡片Render准备打开时，前往该段
    private ViewTreeObserver.OnPreDrawListener onCardClassicalPreDraw = new ViewTreeObserver.OnPreDrawListener() {
        @Override
        public boolean onPreDraw() {
            // The element's rectangle, taken as screen coordinates, is offset by the scroll view's
            // screen top to get a scroll position; for example, an element top of 1500 and a
            // scroll view top of 200 give a target of 1300.
            Rect rect = cardClassicalTranslateRender.getBody().getEleAbsoluteLocation(hightLightClassicalEle);
            int[] l_scroll = new int[2];
            scroll.getLocationOnScreen(l_scroll);
            int y = rect.top - l_scroll[1];
            scroll.smoothScrollTo(0, y);
            // The listener removes itself so the jump happens only once, not on every later draw.
            cardClassicalTranslateRender.getBody().getViewTreeObserver().removeOnPreDrawListener(this);
            // Returning false cancels this drawing pass; the next pass draws at the new scroll
            // position.
            return false;
        }
    };
    //古文查询结果的点击listener
    private CardClassicalTranslateRender.OnClassical2_0Listener classical2_0Listener = new CardClassicalTranslateRender.OnClassical2_0Listener() {
        @Override
        public void onExplanTap(Rect rect, List<JSONObject> explans) {
            Log.e("zj test","in explanTap");
            // The tooltip is reused across taps, so each tap resets its scroll to the top and
            // hides the "more" button before rendering the new explanations.
            initTooltip();
            tooltipScroll.scrollTo(0, 0);
            tooltipBtnMore.setVisibility(View.GONE);

            TooltipsRender.renderExplan(mContext, tooltipBody, explans);

            // The tapped rectangle is stored as the body's tag, and the tooltip is then shown with
            // a vertical arrow pointing at it.
            tooltipBody.setTag(rect);

            tooltiper.showAsVerticalArrow(rect);
        }

        @Override
        public void onClassicalTap(String s, Rect rect) {
            Log.e("zj test","in classicalTap");
        }

        @Override
        public void onHightLightEle(Ele ele) {
            Log.e("zj test","in hightLight");
            // Only the first highlighted element is kept; later reports are ignored.
            if (hightLightClassicalEle == null)
                hightLightClassicalEle = ele;
        }
    };
    //点击了更多翻译按钮
    private View.OnClickListener btnMoreClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The word comes from the "more" button's tag and opens the dictionary detail page
            // with ancientModel set to false.
            String word = (String) tooltipBtnMore.getTag();

            Intent it = new Intent(mContext, DetailActivity.class);
            it.putExtra("word", word);
            it.putExtra("ancientModel", false);

            // Leaving for the detail page requests the player release in onStop.
            forceXimalayaFinish = true;
            startActivity(it);
        }
    };
    //点击了右上角menu的某一项
    private PopupMenu.OnMenuItemClickListener menuChoose = new PopupMenu.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            // Feedback, cache and share each log an action; the handler returns false for every
            // item.
            switch (item.getItemId()) {
                case R.id.feedback:
                    // 反馈
                    YuwenServerLog.logForAction(ActionLog.classical_detail_actionbar_item_feedback_click, null);
                    Intent it = new Intent(mContext, FeedbackActivity.class);
                    forceXimalayaFinish = true;
                    startActivity(it);
                    YuwenServerLog.logForAction(ActionLog.classical_detail_actionbar_item_feedback_click, null);
                    break;
                case R.id.cache:
                    // 缓存
                    YuwenServerLog.logForAction(ActionLog.classical_detail_actionbar_item_cache_click, null);
                    // Cache state is checked under type code 2; an entry already cached only gets
                    // a toast, otherwise the entry is written and a cache action is logged with
                    // the title.
                    boolean isCached = DBClient.cache(key, 2);

                    if (isCached) {
                        Toast.makeText(mContext, "本文已缓存", Toast.LENGTH_SHORT).show();
                    } else {
                        DBClient.cacheSet(title, author, key, dataType, true, 2, 0);
                        Toast.makeText(mContext, "缓存成功", Toast.LENGTH_SHORT).show();
                        HashMap<String, String> logmap = new HashMap<>();
                        logmap.put("q", title);
                        YuwenServerLog.logForAction(ActionLog.classical_cache, logmap);
                    }
                    YuwenServerLog.logForAction(ActionLog.classical_detail_actionbar_item_cache_click, null);
                    break;
                case R.id.share:
                    // 分享
                    YuwenServerLog.logForAction(ActionLog.classical_detail_actionbar_item_share_click, null);
                    // The share link is the stored base URL with the title as the name parameter;
                    // the page's share logo and the shortened share title and description go to
                    // the share helper.
                    String shareUrl = LocalStorage.shareBaseUrl.getStr() + "?name=" + title + "&url=http://downloads.example/k12dict/union/union20.apk";
                    ShareUtils.callForShareThirdParty(mContext, "classical_share", title, mPageShareLogoUrl, shareUrl, mShareTitle, mShareDesc);
                    YuwenServerLog.logForAction(ActionLog.classical_detail_actionbar_item_share_click, null);
                    break;
            }

            return false;
        }
    };

    //点击作者
    private View.OnClickListener authorClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opens the author page with authorId; this listener is attached only when the id is
            // non-empty and not "-1".
            Intent intent = new Intent(mContext, AuthorDetailActivity.class);
            intent.putExtra("author_key", authorId);
            startActivity(intent);
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_classical;
    }

    //读Intent，顺便初始化一些变量
    @Override
    protected void readIntent() {
        // Any of these extras may be absent, which leaves the field null; key and dataType are
        // passed unchanged to the lookup.
        dataType = getIntent().getStringExtra(IntentClassicalDataType);
        key = getIntent().getStringExtra(IntentKey);
        queryKeyword = getIntent().getStringExtra(IntentKeyword);
    }

    @Override
    protected void initControls(Bundle savedInstanceState) {
        // The listen button's tag must hold a Boolean before any click, because onClick casts it
        // without a null check.
        btnListen.setTag(false);
        // The lookup is started before the scroll listeners, Waiting and SelectTextHelper are set
        // up; its result is handled in searchCallback.
        DBClient.cacheGet(key, searchCallback, dataType);
        scroll.setOnDispatchTouchEventListener(scrollTouch);
        scroll.setOnScrollChangeListener(scrollChange);
        isOnlining = true;

        // The selection helper created here is shared by both card renders built in
        // searchCallback.
        waiting = new Waiting(mContext, cardContainer);
        selectTextHelper = new SelectTextHelper();
        cLassicalFloatingActionButton = new CLassicalFloatingActionButton(ClassicalActivity.this, onRenderTypeChange);

        // The popup anchors to the toolbar menu view; the forced-icon change has to run before the
        // menu is inflated and shown.
        popupMenu = new PopupMenu(ClassicalActivity.this, toolbarMenu);
        //通过反射让菜单强制显示图标
        changePopupWindowField();
        MenuInflater inflater = popupMenu.getMenuInflater();
        inflater.inflate(R.menu.menu_classical_popup, popupMenu.getMenu());
    }

    @Override
    protected void setListeners() {
        toolbar.findViewById(R.id.toolbar_favorite).setOnClickListener(this);
        toolbar.findViewById(R.id.toolbar_recite).setOnClickListener(this);
        toolbar.findViewById(R.id.toolbar_back).setOnClickListener(this);
        toolbar.findViewById(R.id.toolbar_menu).setOnClickListener(this);
        toolbar.findViewById(R.id.toolbar_search).setOnClickListener(this);
        popupMenu.setOnMenuItemClickListener(menuChoose);
    }

    @Override
    protected void onResume() {
        // Resources are refreshed for this activity before the base onResume runs.
        YuwenApplication.app.refreshResources((Activity) mContext);
        // A client is made here only when none exists, so the stop and back paths have one even
        // before the data loads.
        if (mXimalayaClient == null)
            mXimalayaClient = new XimalayaClient(mContext, mListenLayout, title);
        super.onResume();
    }

    @Override
    protected void onStop() {
        // The release runs only after this page started another activity, so the audio keeps
        // playing when the page stops for any other reason.
        if (forceXimalayaFinish) {
            mXimalayaClient.checkToReleasePlayer();
            mListenLayout.setVisibility(View.GONE);
            listenImg.setImageResource(R.drawable.listen_play_icon);
            forceXimalayaFinish = false;
        }
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        // The player is released before the page closes on back.
        mXimalayaClient.checkToReleasePlayer();
        finish();
        super.onBackPressed();
    }

    /**
     * Uses reflection to find the popup helper held by PopupMenu in its mPopup field and calls its
     * setForceShowIcon(true), so the menu items show icons.
     */
    private void changePopupWindowField() {
        try {
            // Only fields declared on the PopupMenu class itself are searched, and the loop stops
            // at the first match.
            Field[] fields = popupMenu.getClass().getDeclaredFields();
            for (Field field : fields) {
                if ("mPopup".equals(field.getName())) {
                    field.setAccessible(true);
                    Object menuPopupHelper = field.get(popupMenu);
                    Class<?> classPopupHelper = Class.forName(menuPopupHelper.getClass().getName());
                    Method setForceIcons = classPopupHelper.getMethod(
                            "setForceShowIcon", boolean.class);
                    setForceIcons.invoke(menuPopupHelper, true);
                    break;
                }
            }
        } catch (Exception e) {
            // Any reflection failure is only printed, and the menu then shows with its default
            // icon handling.
            e.printStackTrace();
        }
    }

    //古文卡片是否可见
    private boolean isCardClassicalVisible() {
        // A missing or collapsed text card counts as not visible, so the floating button is hidden
        // in those states.
        if (cardClassicalView == null || !cardClassicalTranslate.isExpanded()) {
            return false;
        }
        // The card counts as visible when any part of it overlaps the window's visible frame; for
        // example, a card at 1800 with height 600 overlaps a frame ending at 1920, while a card
        // starting at 2000 does not.
        int[] l_cardOriginTrans = new int[2];
        cardClassicalView.getLocationOnScreen(l_cardOriginTrans);
        int cardOriginAbsoluteTop = l_cardOriginTrans[1];
        int cardOriginAbsoluteBottom = cardOriginAbsoluteTop + cardClassicalView.getHeight();
        Rect screenRect = new Rect();
        cardClassicalView.getWindowVisibleDisplayFrame(screenRect);
        if (cardOriginAbsoluteBottom < screenRect.top || cardOriginAbsoluteTop > screenRect.bottom) {
            return false;
        } else {
            return true;
        }
    }

    //初始化 toolTip 卡片
    private void initTooltip() {
        // Built once: the content is inflated, sized to the window and attached to the portrait
        // tooltip container, then reused by later taps.
        if (tooltiper == null) {
            tooltiper = new Tooltiper(this);
            tooltipCnt = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.classical_tooltip_cnt, null);
            //tooltip cnt 边界、大小
            Display display = getWindowManager().getDefaultDisplay();
            Point point = new Point();
            display.getSize(point);
            int winWidth = point.x;
            // For a window 1080 pixels wide, the content is 820 pixels wide (76%) and its scroll
            // area is capped at 518 pixels high (48%), with fractions dropped.
            int cntWidth = (int) (winWidth * 0.76);
            maxTooltipHeight = (int) (winWidth * 0.48);
            ViewGroup.LayoutParams cntLp = new ViewGroup.LayoutParams(cntWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            tooltipCnt.setLayoutParams(cntLp);

            tooltipScroll = (MyScrollView) tooltipCnt.findViewById(R.id.tooltip_scroll);
            tooltipScroll.setMaxHeight(maxTooltipHeight);

            tooltipBody = (ViewGroup) tooltipCnt.findViewById(R.id.content_container);

            tooltipBtnMore = tooltipCnt.findViewById(R.id.tooltip_btn_more);
            tooltipBtnMore.setOnClickListener(btnMoreClick);

            // The tooltip aligns with mode 1 and closes on a touch outside it.
            tooltiper.setCnt(tooltipCnt);
            tooltiper.setAlign(1);
            tooltiper.setDismissOnTouchOutSide(true);
            tooltiper.attachTo(tooltipContainer);
        }
    }

    @Override
    public void onClick(View v) {
        // One map serves every case; only favorite and listen fill it with the title.
        HashMap<String, String> logmap = new HashMap<>();
        switch (v.getId()) {
            case R.id.toolbar_back:
                mXimalayaClient.checkToReleasePlayer();
                finish();
                break;

            case R.id.toolbar_menu:
                // Menu, favorite, recite and listen do nothing until searchCallback has set a
                // non-empty title.
                if (title == null || title.length() == 0)
                    break;
                YuwenServerLog.logForAction(ActionLog.classical_detail_actionbar_menu_click, null);
                popupMenu.show();
                break;

            case R.id.toolbar_favorite:
                if (title == null || title.length() == 0)
                    break;
                // The new state is the inverse of the stored one; it is written, shown on the icon
                // as level 1 or 0, toasted and logged as a collect or cancel action.
                boolean isFavorite = !DBClient.favorite(key, 2);
                DBClient.favoriteSet(title, author, key, dataType, isFavorite, 2, 0);
                toolbarFavoriteView.getBackground().setLevel(isFavorite ? 1 : 0);
                ToastUtils.showToast(isFavorite ? "收藏成功" : "取消收藏");

                logmap.put("q", title);
                if (isFavorite)
                    YuwenServerLog.logForAction(ActionLog.collection_classical_click, logmap);
                else
                    YuwenServerLog.logForAction(ActionLog.cancel_collection_classical_click, logmap);


                // With a signed-in user and a network connection, pending table changes are pushed
                // to the server; the callback reads the result and does nothing with it.
                if (YuwenApplication.userInfo != null && SystemUtils.isNetAvaiable()) {
                    DBClient.pushUnsyncTableDataToServer(new YuwenCallBack() {
                        @Override
                        public void run() {
                            @SuppressWarnings("unused")
                            Object[] voids = getobjs();
                        }
                    });
                }
                break;

            case R.id.toolbar_search:
                // Search leaves the page, so the player release is requested for onStop.
                YuwenServerLog.logForAction(ActionLog.classical_detail_actionbar_search_click, null);
                forceXimalayaFinish = true;
                Intent it = new Intent(mContext, InputActivity.class);
                // The input page is opened with search type 1.
                it.putExtra("input_search_type", 1);
                startActivity(it);
                break;
            case R.id.toolbar_recite:
                if (title == null || title.length() == 0)
                    break;
                YuwenServerLog.logForAction(ActionLog.classical_detail_actionbar_recite_click, null);
                forceXimalayaFinish = true;
                Intent intentRecite = new Intent(mContext, ReciteActivity.class);
                // The recite page gets the same key and data type used for this page's lookup.
                intentRecite.putExtra("key", key);
                intentRecite.putExtra("datatype", dataType);
                startActivity(intentRecite);
                break;
            case R.id.toolbar_listen:
                if (title == null || title.length() == 0)
                    break;
                YuwenServerLog.logForAction(ActionLog.classical_detail_actionbar_listen_click, null);
                // The tag stores whether the player bar is showing; a click flips it, so false
                // turns into showing the bar.
                Boolean isShowPlayerBar = !(Boolean) v.getTag();
                logmap.put("q", title);
                if (isShowPlayerBar) {
                    YuwenServerLog.logForAction(ActionLog.classical_audio_invisiable, logmap);
                    listenImg.setImageResource(R.drawable.listen_plaly_highlight_icon);
                    v.setTag(true);
                    // Showing the bar also starts playback with soundId when the client has not
                    // started yet.
                    mListenLayout.setVisibility(View.VISIBLE);
                    if (!mXimalayaClient.isStart())
                        mXimalayaClient.start(soundId);
                } else {
                    // Hiding only swaps the icon, resets the tag and hides the bar; it makes no
                    // call on the player client.
                    YuwenServerLog.logForAction(ActionLog.classical_audio_visiable, logmap);
                    listenImg.setImageResource(R.drawable.listen_play_icon);
                    v.setTag(false);
                    mListenLayout.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
    }
}
