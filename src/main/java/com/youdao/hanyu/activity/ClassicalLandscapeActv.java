/*
 * Renders a classical text, given as a JSON string in the intent, into a scrolling body. It then
 * turns taps on that text into a tooltip anchored at the tapped area. Taps on explanations render
 * their entries into the tooltip at once. Taps on a word store it as the "more" button's tag and
 * the anchor rect as tooltipBody's tag, request the word through Datar.cacheGet, and show
 * paraphrases only when the reply matches the stored word. The tooltip is built lazily on the
 * first tap, and any scroll of the main text dismisses it.
 */
package com.youdao.hanyu.activity;

import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.youdao.hanyu.R;
import com.youdao.hanyu.data.Datar;
import com.youdao.hanyu.render.RenderClassical2_0Lanscape;
import com.youdao.hanyu.render.Renderer;
import com.youdao.hanyu.com.youdao.hanyu.render.BodyLayout;
import com.youdao.hanyu.tooltip.Tooltiper;
import com.youdao.hanyu.util.CallBack;
import com.youdao.hanyu.com.youdao.hanyu.utils.JsonUtils;
import com.youdao.hanyu.com.youdao.hanyu.view.MyScrollView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClassicalLandscapeActv extends ActionBarActv {
    public static final String PageName = "classical_landscape";

    public static final String IntentJsonStr = "jsonStr";

    private BodyLayout body;
    private View btnClose;

    private ViewGroup layout;
    private MyScrollView scroll;

    /**
     * Parsed intent payload; when it is null nothing in onCreate past parsing runs, so no views or
     * listeners are bound.
     */
    private JSONObject classical2_0;

    private Tooltiper tooltiper;
    private ViewGroup tooltipCnt;
    private MyScrollView tooltipScroll;
    private BodyLayout tooltipBody;
    private View tooltipBtnMore;
    /**
     * Set to 30% of the window width when the tooltip is first built and used as the tooltip
     * scroll's height cap.
     */
    private int maxTooltipHeight;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPageName(PageName);
        setContentView(R.layout.classical_lanscape);

        String jsonStr = getIntent().getStringExtra(IntentJsonStr);
        classical2_0 = JsonUtils.jsonObj(jsonStr);
        if (classical2_0 != null) {
            layout = (ViewGroup) findViewById(R.id.layout);
            scroll = (MyScrollView) findViewById(R.id.scroll);
            scroll.setOnDispatchTouchEventListener(scrollTouch);
            scroll.setOnScrollChangeListener(scrollChange);
            btnClose = findViewById(R.id.classical_landscape_close);
            btnClose.setOnClickListener(btnCloseClick);
            body = (BodyLayout) findViewById(R.id.classical_landscape_body);

            // Render args: 1 = classical json, 2 = tap listener
            Map<Integer, Object> classicalArgs = new HashMap<Integer, Object>();
            classicalArgs.put(1, classical2_0);
            classicalArgs.put(2, classical2_0Listener);
            Renderer.classical2_0Landscape.render(body, classicalArgs);
        }
    }

    private RenderClassical2_0Lanscape.OnClassical2_0Listener classical2_0Listener = new RenderClassical2_0Lanscape.OnClassical2_0Listener() {

        @Override
        public void onExplanTap(Rect locationOnScreen, List<JSONObject> explans) {
            // Must run before any tooltip field is touched, since the tooltip views are created
            // here on the first tap.
            initTooltip();
            tooltipScroll.scrollTo(0, 0);

            // Explanation lists have no single word to open in detail, so the "more" button is
            // hidden.
            tooltipBtnMore.setVisibility(View.GONE);

            Map<Integer, Object> explanArgs = new HashMap<Integer, Object>();
            explanArgs.put(1, explans);
            Renderer.classicalExplan.render(tooltipBody, explanArgs);
            // The anchor is stored here too, so tooltipBody's tag always holds the rect of the
            // latest tap.
            tooltipBody.setTag(locationOnScreen);
            tooltiper.showAsHorizontalArrow(locationOnScreen);
        }

        @Override
        public void onClassicalTap(String classicalWord, Rect locationOnScreen) {
            initTooltip();
            tooltipScroll.scrollTo(0, 0);

            tooltipBtnMore.setVisibility(View.VISIBLE);
            // The tag marks which word the tooltip is waiting for; String.valueOf turns a null
            // word into the text "null".
            tooltipBtnMore.setTag(String.valueOf(classicalWord));
            tooltipBody.setTag(locationOnScreen);
            // The tooltip stays as it was until searchAncientWordCallback renders the reply.
            Datar.cacheGet(classicalWord, searchAncientWordCallback, "ancientWord");
        }
    };

    private View.OnClickListener btnMoreClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The word is read from the button's tag, which the last word tap set.
            String word = (String) tooltipBtnMore.getTag();
            Intent intent = new Intent(ClassicalLandscapeActv.this, DetailActv.class);
            intent.putExtra(DetailActv.IntentWords, word);
            // No tab id is passed, so DetailActv falls back to its -1 default and treats the tab
            // as absent.
            intent.putExtra(DetailActv.IntentAncientModel, true);
            startActivity(intent);
        }
    };

    private CallBack searchAncientWordCallback = new CallBack() {
        @Override
        public void run() {
            Object[] objs = getobjs();
            String q = (String) objs[0];
            JSONObject json = (JSONObject) objs[1];

            if (json != null) {
                String word = (String) tooltipBtnMore.getTag();
                // Drops replies for a word other than the one last tapped, so a slow earlier
                // request cannot overwrite the current tooltip.
                if (word != null && word.equals(q)) {
                    JSONObject ancientWord = json.optJSONObject("ancientWord");
                    if (ancientWord != null) {
                        JSONArray paraphrase = ancientWord.optJSONArray("paraphrases");

                        if (paraphrase != null) {
                            // Keys 1 to 4 are the inputs the paraphrase renderer reads: the
                            // paraphrase array, the word and two true flags.
                            Map<Integer, Object> paraphraseArgs = new HashMap<Integer, Object>();
                            paraphraseArgs.put(1, paraphrase);
                            paraphraseArgs.put(2, word);
                            paraphraseArgs.put(3, true);
                            paraphraseArgs.put(4, true);
                            Renderer.paraphrase.render(tooltipBody, paraphraseArgs);
                            tooltipBtnMore.setVisibility(View.VISIBLE);
                            // The anchor rect saved at tap time is reused, because this callback
                            // may run long after the tap.
                            Rect locationOnScreen = (Rect) tooltipBody.getTag();
                            tooltiper.showAsHorizontalArrow(locationOnScreen);
                        }
                    }
                }
            }
        }
    };

    private MyScrollView.OnDispatchTouchEventListener scrollTouch = new MyScrollView.OnDispatchTouchEventListener() {
        @Override
        public boolean onDispatchTouchEvent(MotionEvent ev) {
            return false;
        }
    };

    private MyScrollView.OnScrollChangeListener scrollChange = new MyScrollView.OnScrollChangeListener() {
        @Override
        public void onScrollChange(View view, int x, int y, int oldx, int oldy) {
            // tooltiper is null until the first tap, so scrolling before then does nothing.
            if (tooltiper != null) tooltiper.dismiss();
        }
    };

    private View.OnClickListener btnCloseClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    private void initTooltip() {
        if (tooltiper == null) {
            tooltiper = new Tooltiper(this);
            tooltipCnt = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.classical_tooltip_cnt, null);
            Display display = getWindowManager().getDefaultDisplay();
            Point winSize = new Point();
            display.getSize(winSize);
            int winWidth = winSize.x;
            // Sizes derive from window width only: at 1920 px wide, the content is 768 px wide and
            // the scroll is capped at 576 px tall.
            int cntWidth = (int) (winWidth * 0.4);
            maxTooltipHeight = (int) (winWidth * 0.3);
            ViewGroup.LayoutParams cntLp = new ViewGroup.LayoutParams(cntWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            tooltipCnt.setLayoutParams(cntLp);
            tooltipScroll = (MyScrollView) tooltipCnt.findViewById(R.id.tooltip_scroll);
            tooltipScroll.setMaxHeight(maxTooltipHeight);
            tooltipBody = (BodyLayout) tooltipCnt.findViewById(R.id.tooltip_body);
            tooltipBtnMore = tooltipCnt.findViewById(R.id.tooltip_btn_more);
            tooltipBtnMore.setOnClickListener(btnMoreClick);
            // The tooltip is configured once here; later taps only change its content and anchor.
            tooltiper.setCnt(tooltipCnt);
            tooltiper.setAlign(0);
            tooltiper.setDismissOnTouchOutSide(true);
            // Attaches the tooltip to the activity's root layout, which onCreate has already set.
            tooltiper.attachTo(layout);
        }
    }
}
