/*
 * Shows a classical text on a full screen in landscape form, built from a JSON string passed in
 * the jsonStr extra. readIntent parses that string. initControls then hands the parsed object and
 * a tap listener to RenderClassical2_0Lanscape, which draws into the body layout. When an
 * explanation is tapped, the listener builds a shared tooltip on first use, fills it with the
 * explanations and points it at the tapped area. The close button finishes the activity.
 */
package com.youdao.hanyu.com.youdao.hanyu.activity;

import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.youdao.hanyu.R;
import com.youdao.hanyu.com.youdao.hanyu.activity.base.BaseActivity;
import com.youdao.hanyu.com.youdao.hanyu.annotation.ViewId;
import com.youdao.hanyu.com.youdao.hanyu.render.BodyLayout;
import com.youdao.hanyu.com.youdao.hanyu.render.RenderClassical2_0Lanscape;
import com.youdao.hanyu.com.youdao.hanyu.statistics.PageLog;
import com.youdao.hanyu.com.youdao.hanyu.statistics.YuwenServerLog;
import com.youdao.hanyu.com.youdao.hanyu.utils.JsonUtils;
import com.youdao.hanyu.com.youdao.hanyu.view.MyScrollView;
import com.youdao.hanyu.com.youdao.hanyu.view.tooltips.TooltipsRender;
import com.youdao.hanyu.tooltip.Tooltiper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ClassicalLandscapeActivity extends BaseActivity {
    /**
     * Intent extra key under which callers pass the text's JSON.
     */
    public static final String IntentJsonStr = "jsonStr";

    private JSONObject jsonData;
    @ViewId(R.id.layout) ViewGroup layout;
    @ViewId(R.id.classical_landscape_body) BodyLayout body;
    @ViewId(R.id.classical_landscape_close) View btnClose;

    private Tooltiper tooltiper;
    private MyScrollView tooltipScroll;
    private ViewGroup tooltipCnt;
    private ViewGroup tooltipBody;
    private View tooltipBtnMore;
    /**
     * Height limit for the tooltip's scroll area, computed from the window width in initTooltip.
     */
    private int maxTooltipHeight;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_classical_landscape;
    }

    @Override
    protected void readIntent() {
        String data = getIntent().getStringExtra(IntentJsonStr);
        // Without the extra, jsonData stays null and is still passed to the renderer.
        if(data != null){
            jsonData = JsonUtils.jsonObj(data);
        }
    }

    @Override
    protected void initControls(Bundle savedInstanceState) {
        YuwenServerLog.logForPage(PageLog.ClassicalLandscapePage, null);
        // The renderer reads its inputs by integer key: key 1 holds the JSON data and key 2 holds
        // the tap listener.
        Map<Integer, Object> classicalArgs = new HashMap<Integer, Object>();
        classicalArgs.put(1, jsonData);
        classicalArgs.put(2, new RenderClassical2_0Lanscape.OnClassical2_0Listener() {
            @Override
            public void onExplanTap(Rect locationOnScreen, List<JSONObject> explans) {
                // Builds the tooltip on the first tap. Each tap then scrolls it back to the top,
                // hides the more button, replaces its contents and keeps the tapped rectangle as
                // the body's tag.
                initTooltip();
                tooltipScroll.scrollTo(0, 0);
                tooltipBtnMore.setVisibility(View.GONE);
                TooltipsRender.renderExplan(mContext, tooltipBody, explans);
                tooltipBody.setTag(locationOnScreen);
                tooltiper.showAsVerticalArrow(locationOnScreen);
            }

            @Override
            public void onClassicalTap(String c, Rect locationOnScreen) {

            }
        });
        RenderClassical2_0Lanscape renderClassical2_0Lanscape = new RenderClassical2_0Lanscape();
        renderClassical2_0Lanscape.render(body, classicalArgs);
    }

    @Override
    protected void setListeners() {
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    private View.OnClickListener btnMoreClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opens DetailActivity for the word held in the more button's tag, with ancientModel
            // set to false.
            String word = (String) tooltipBtnMore.getTag();
            Intent intent = new Intent(mContext, DetailActivity.class);
            intent.putExtra("word", word);
            intent.putExtra("ancientModel", false);
            startActivity(intent);
        }
    };

    private void initTooltip(){
        // Later calls skip this block and reuse the same tooltip views.
        if(tooltiper == null){
            tooltiper = new Tooltiper(this);

            tooltipCnt = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.classical_tooltip_cnt, null);
            Display display = getWindowManager().getDefaultDisplay();
            Point winSize = new Point();
            display.getSize(winSize);
            final int winWidth = winSize.x;
            // Both sizes come from the window width and are truncated to int. At 1080 pixels, the
            // content is 820 wide and the scroll area is at most 518 high.
            final int cntWidth = (int)(winWidth * 0.76);
            maxTooltipHeight = (int)(winWidth * 0.48);
            ViewGroup.LayoutParams cntLp = new ViewGroup.LayoutParams(cntWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            tooltipCnt.setLayoutParams(cntLp);
            tooltipScroll = (MyScrollView)tooltipCnt.findViewById(R.id.tooltip_scroll);
            tooltipScroll.setMaxHeight(maxTooltipHeight);
            tooltipBody = (ViewGroup)tooltipCnt.findViewById(R.id.content_container);
            tooltipBtnMore = (View) tooltipCnt.findViewById(R.id.tooltip_btn_more);
            tooltipBtnMore.setOnClickListener(btnMoreClick);

            tooltiper.setCnt(tooltipCnt);
            // The tooltip is dismissed by touches outside it and is attached to the root layout.
            tooltiper.setAlign(1);
            tooltiper.setDismissOnTouchOutSide(true);
            tooltiper.attachTo(layout);
        }
    }
}
