/*
 * Builds a floating button with a four-item circular sub-menu that lets the user pick how a
 * classical text is rendered, and animates that button in and out of view. Clicking an item
 * reports a mode to the OnRenderTypeChange callback: 0, 1 or 2 for the text modes and 3 for the
 * landscape item. For the first three modes the item is highlighted, the mode is stored in
 * TransMode and the menu closes, and the close listener then copies that mode's label onto the
 * main button. hideFloatActionView and showFloatActionView shrink or grow the button with lazily
 * built, reused animator sets, and each cancels the other's running animation. The button starts
 * hidden, so showFloatActionView must be called before it appears.
 */
package com.youdao.hanyu.com.youdao.hanyu.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.youdao.hanyu.R;
import com.youdao.hanyu.com.youdao.hanyu.utils.DimenUtils;

import java.util.ArrayList;

import com.oguzdev.circularfloatingactionmenu.library.FloatingActionButton;
import com.oguzdev.circularfloatingactionmenu.library.FloatingActionMenu;
import com.oguzdev.circularfloatingactionmenu.library.SubActionButton;

/**
 * Classical floating Action Button
 */
public class CLassicalFloatingActionButton {

    private FloatingActionButton floatingActionButton;
    private FloatingActionMenu floatingActionMenu;
    /**
     * Sub-menu labels in the order they are added to the menu; used to reset every item's
     * background before the chosen one is highlighted.
     */
    private ArrayList<TextView> iconList = new ArrayList<>();
    private Context mContext;
    /**
     * Set when a hide is requested while the menu is open, so the shrink runs from onMenuClosed
     * once the menu has closed; cleared there so it runs only once.
     */
    private boolean isFloatingActionDisappearWhenClose = false;
    private OnRenderTypeChange onRenderTypeChange;
    /**
     * Grow animation, created on the first showFloatActionView call that needs it and reused
     * afterwards; hideFloatActionView cancels it if it is still running.
     */
    AnimatorSet showFabStateAnim;
    /**
     * 0 表示对照
     * 1 表示原文
     * 2 表示翻译
     */
    private int TransMode = 0;


    /**
     * Shared click handler for all four sub-menu items, keyed on the view ids assigned in the
     * constructor.
     */
    private View.OnClickListener renderTypeChangeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int vid = v.getId();
            // An id not matched by any case below falls back to mode 1.
            int mode = 1;
            switch (vid) {
                case R.id.renderOriginTranslate:
                    mode = 0;
                    break;
                case R.id.renderOrigin:
                    mode = 1;
                    break;
                case R.id.renderTranslate:
                    mode = 2;
                    break;
                case R.id.renderLandscape:
                    mode = 3;
                    // Landscape only closes the menu; it leaves the highlight and TransMode
                    // unchanged.
                    floatingActionMenu.close(true);
                    break;
            }
            // The callback runs for every mode, including 3, before the highlight and TransMode
            // are updated.
            onRenderTypeChange.onRenderTypeChange(mode);
            if (mode != 3) {
                for (TextView View : iconList) {
                    View.setBackgroundResource(R.drawable.subaction_bg_01);
                }
                v.setBackgroundResource(R.drawable.subaction_bg_02);
                // TransMode is assigned before the menu is closed, so the label switch in
                // onMenuClosed sees the new mode; tapping the renderTranslate item leaves the main
                // button reading 翻译.
                TransMode = mode;
                floatingActionMenu.close(true);
            }
        }
    };

    /**
     * context must be an Activity, because it is cast to one for every builder; any other Context
     * throws ClassCastException.
     */
    public CLassicalFloatingActionButton(Context context, final OnRenderTypeChange onRenderTypeChange) {
        mContext = context;
        this.onRenderTypeChange = onRenderTypeChange;
        // Label on the main button; hidden while the menu is open and relabelled from TransMode
        // when the menu closes.
        final TextView floatIconImg = new TextView(mContext);
        floatIconImg.setTextColor(Color.WHITE);
        floatIconImg.setText("对照");
        floatIconImg.setGravity(Gravity.CENTER);
        FrameLayout.LayoutParams floatIconImgParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // The main button is 45dp square, with a 20dp right margin and an 80dp bottom margin.
        FrameLayout.LayoutParams floatIconParam = new FrameLayout.LayoutParams(DimenUtils.dip2px(mContext, 45), DimenUtils.dip2px(mContext, 45));
        floatIconParam.setMargins(0, 0, DimenUtils.dip2px(mContext, 20), DimenUtils.dip2px(mContext, 80));
        floatingActionButton = new FloatingActionButton.Builder((Activity) mContext)
                .setContentView(floatIconImg, new FloatingActionButton.LayoutParams(floatIconImgParams))
                .setPosition(4)
                .setLayoutParams(new FloatingActionButton.LayoutParams(floatIconParam))
                .build();
        floatingActionButton.setBackgroundResource(R.drawable.subaction_bg_02);
        SubActionButton.Builder blueBuilder = new SubActionButton.Builder((Activity) mContext);
        TextView itemIcon1 = new TextView(mContext);
        TextView itemIcon2 = new TextView(mContext);
        TextView itemIcon3 = new TextView(mContext);
        TextView itemIcon4 = new TextView(mContext);
        // These ids are the values renderTypeChangeListener switches on.
        itemIcon1.setId(R.id.renderOriginTranslate);
        itemIcon2.setId(R.id.renderOrigin);
        itemIcon3.setId(R.id.renderTranslate);
        itemIcon4.setId(R.id.renderLandscape);
        itemIcon1.setText("对照");
        itemIcon2.setText("原文");
        itemIcon3.setText("翻译");
        itemIcon4.setText("横屏");
        itemIcon1.setTextColor(Color.WHITE);
        itemIcon2.setTextColor(Color.WHITE);
        itemIcon3.setTextColor(Color.WHITE);
        itemIcon4.setTextColor(Color.WHITE);
        itemIcon1.setGravity(Gravity.CENTER);
        itemIcon2.setGravity(Gravity.CENTER);
        itemIcon3.setGravity(Gravity.CENTER);
        itemIcon4.setGravity(Gravity.CENTER);
        // Only the first item starts highlighted, in step with the initial TransMode of 0.
        itemIcon1.setBackgroundResource(R.drawable.subaction_bg_02);
        itemIcon2.setBackgroundResource(R.drawable.subaction_bg_01);
        itemIcon3.setBackgroundResource(R.drawable.subaction_bg_01);
        itemIcon4.setBackgroundResource(R.drawable.subaction_bg_01);
        // Kept in the same order as the sub-action views added below.
        iconList.add(itemIcon1);
        iconList.add(itemIcon2);
        iconList.add(itemIcon3);
        iconList.add(itemIcon4);
        FrameLayout.LayoutParams blueParams = new FrameLayout.LayoutParams(DimenUtils.dip2px(mContext, 45), DimenUtils.dip2px(mContext, 45));
        blueBuilder.setLayoutParams(blueParams);
        FrameLayout.LayoutParams itemIconParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // One builder is reused for all four items; each build takes the content view set just
        // before it.
        floatingActionMenu = new FloatingActionMenu.Builder((Activity) mContext)
                .addSubActionView(blueBuilder.setContentView(itemIcon1, itemIconParams).build())
                .addSubActionView(blueBuilder.setContentView(itemIcon2, itemIconParams).build())
                .addSubActionView(blueBuilder.setContentView(itemIcon3, itemIconParams).build())
                .addSubActionView(blueBuilder.setContentView(itemIcon4, itemIconParams).build())
                .attachTo(floatingActionButton)
                .build();
        floatingActionMenu.setStateChangeListener(new FloatingActionMenu.MenuStateChangeListener() {
            @Override
            public void onMenuOpened(FloatingActionMenu floatingActionMenu) {
                // While the menu is open, the main button shows the open background and no label.
                floatingActionButton.setBackgroundResource(R.drawable.subaction_bg_04);
                floatIconImg.setVisibility(View.GONE);
            }

            @Override
            public void onMenuClosed(FloatingActionMenu floatingActionMenu) {
                floatingActionButton.setBackgroundResource(R.drawable.subaction_bg_02);
                floatIconImg.setVisibility(View.VISIBLE);
                // A hide requested while the menu was open is carried out here, after the menu has
                // closed.
                if (isFloatingActionDisappearWhenClose) {
                    isFloatingActionDisappearWhenClose = false;
                    //缩小并隐藏按钮的动画
                    if (hideFabStateAnim == null) {
                        hideFabStateAnim = new AnimatorSet();
                        hideFabStateAnim.playTogether(ObjectAnimator.ofFloat(floatingActionButton, "scaleX", 1f, 0f), ObjectAnimator.ofFloat(floatingActionButton, "scaleY", 1f, 0f));
                        hideFabStateAnim.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                                // Keeps the button visible during the shrink; it is removed from
                                // layout only when the animation ends.
                                floatingActionButton.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                floatingActionButton.setVisibility(View.GONE);
                            }
                        });
                    }
                    // The duration is set outside the null check on this path, so a set built here
                    // also gets 400 ms.
                    hideFabStateAnim.setDuration(400);
                    hideFabStateAnim.start();
                }
                // Only modes 0 to 2 are ever stored in TransMode, and each has a case here.
                switch (TransMode) {
                    case 0:
                        floatIconImg.setText("对照");
                        break;
                    case 1:
                        floatIconImg.setText("原文");
                        break;
                    case 2:
                        floatIconImg.setText("翻译");
                        break;
                }
            }
        });
        itemIcon1.setOnClickListener(renderTypeChangeListener);
        itemIcon2.setOnClickListener(renderTypeChangeListener);
        itemIcon3.setOnClickListener(renderTypeChangeListener);
        itemIcon4.setOnClickListener(renderTypeChangeListener);
        //初始设置隐藏
        floatingActionButton.setVisibility(View.GONE);
    }

    /**
     * Shrink animation, built lazily by the first hide (here or in onMenuClosed) and reused
     * afterwards; showFloatActionView cancels it if it is still running.
     */
    AnimatorSet hideFabStateAnim;

    /**
     * hide floating Action Button view
     */
    public void hideFloatActionView() {
        // Stops a grow in progress so the two scale animations do not act on the view at once.
        if (showFabStateAnim != null && showFabStateAnim.isRunning()) {
            showFabStateAnim.cancel();
        }
        // Nothing happens when the button is already not visible.
        if (floatingActionButton.getVisibility() == View.VISIBLE) {
            if (floatingActionMenu.isOpen()) {
                // Closing is animated, so the shrink is deferred to onMenuClosed through this
                // flag.
                isFloatingActionDisappearWhenClose = true;
                floatingActionMenu.close(true);
            } else {
                //缩小并隐藏按钮的动画
                if (hideFabStateAnim == null) {
                    hideFabStateAnim = new AnimatorSet();
                    hideFabStateAnim.playTogether(ObjectAnimator.ofFloat(floatingActionButton, "scaleX", 1f, 0f), ObjectAnimator.ofFloat(floatingActionButton, "scaleY", 1f, 0f));
                    hideFabStateAnim.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            floatingActionButton.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            floatingActionButton.setVisibility(View.GONE);
                        }
                    });
                    hideFabStateAnim.setDuration(400);
                }
                hideFabStateAnim.start();
            }
        }
    }

    /**
     * show floating Action Button view
     */
    public void showFloatActionView() {
        // Cancels a running shrink so it cannot finish after this grow and hide the button again.
        if (hideFabStateAnim != null && hideFabStateAnim.isRunning()) {
            hideFabStateAnim.cancel();
        }
        // Only a button that is not VISIBLE is grown back from scale 0.
        if (floatingActionButton.getVisibility() != View.VISIBLE) {
            // An open menu is closed first, so the button reappears collapsed.
            if (floatingActionMenu.isOpen()) {
                floatingActionMenu.close(true);
            }
            if (showFabStateAnim == null) {
                showFabStateAnim = new AnimatorSet();
                showFabStateAnim.playTogether(ObjectAnimator.ofFloat(floatingActionButton, "scaleX", 0f, 1f), ObjectAnimator.ofFloat(floatingActionButton, "scaleY", 0f, 1f));
                showFabStateAnim.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        // The view is GONE at this point, so it must be made VISIBLE at the start;
                        // the scale change alone would not show it.
                        floatingActionButton.setVisibility(View.VISIBLE);
                    }
                });
                showFabStateAnim.setDuration(400);
            }
            showFabStateAnim.start();
        }
    }

    /**
     * close
     */
    public void close() {
        floatingActionMenu.close(true);
    }

    /**
     * is open
     */
    public boolean isOpen() {
        return floatingActionMenu.isOpen();
    }

    /**
     * Receives 0, 1 or 2 for the text modes and 3 for the landscape item, or 1 for any other
     * clicked id.
     */
    public interface OnRenderTypeChange {
        void onRenderTypeChange(int renderType);
    }

    /**
     * whether floating button visiable
     */
    public boolean isFloatButtonVisiable() {
        // Also true while the shrink runs, because the button turns GONE only when that animation
        // ends.
        return floatingActionButton.getVisibility() == View.VISIBLE;
    }


}
