/*
 * Builds a collapsible card: tapping its title row shows or hides a detail area and swaps the
 * arrow icon. onFinishInflate finds the child views by id, starts folded, and makes the title
 * click call expandOrHide. expand and fold notify their listener and save the state through Prop,
 * keyed by the title text. After a tap expands the card, jumpUp may scroll the attached scroll
 * view up if the title sits near the bottom of the screen. toggle changes only visibility and
 * icon.
 */
package com.youdao.hanyu.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Handler;
import android.text.Html;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.youdao.hanyu.Prop;
import com.youdao.hanyu.R;
import com.youdao.hanyu.com.youdao.hanyu.env.Env;
import com.youdao.hanyu.com.youdao.hanyu.view.MyScrollView;

@TargetApi(11)
public class WordResultCardView extends LinearLayout {
    
    private OnFoldListener onFoldListener = null;
    private OnExpandedListener onExpandedListener = null;
    private OnTitleClickListener onTitleClickListener = null;
    /**
     * Reused buffer for the title's on-screen position in jumpUp.
     */
    private int[] coord;
    private RelativeLayout titleView;
    private MyScrollView scrollView = null;
    private Handler handler = null;
    
    public RelativeLayout getTitleView() {
        return this.titleView;
    }
    
    private TextView titleText;
    private View view;
    private ImageView expandView;
    
    public interface OnExpandedListener {
        
        void onExpanded();
        
    }
    
    public interface OnFoldListener {
        
        void onFold();
        
    }
    
    public interface OnTitleClickListener {
        
        void onTitleClick();
        
    }
    
    public WordResultCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public WordResultCardView(Context context) {
        super(context);
    }
    
    public WordResultCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    protected void onFinishInflate() {
        titleView = (RelativeLayout) findViewById(R.id.title_layout);
        titleText = (TextView) findViewById(R.id.title_text);
        expandView = (ImageView) findViewById(R.id.btn_expand);
        view = findViewById(R.id.detail_layout);
        view.setVisibility(View.GONE);
        titleView.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                expandOrHide();
            }
        });
        coord = new int[2];
        // The Handler is bound to the thread that inflates the card and runs the delayed jumpUp.
        handler = new Handler();
        super.onFinishInflate();
    }
    
    public void setTitle(String title) {
        titleText.setText(title);
    }
    
    /**
     * Parses the title as HTML; getTitle then returns only its plain text.
     */
    public void KsetTitle(String title) {
        titleText.setText(Html.fromHtml(title));
    }
    
    public String getTitle() {
        return titleText.getText().toString();
    }
    
    public void setOnTitleClickListener(OnTitleClickListener onTitleClickListener) {
        this.onTitleClickListener = onTitleClickListener;
    }
    
    public void setOnExpandedListener(OnExpandedListener onExpandedListener) {
        this.onExpandedListener = onExpandedListener;
    }
    
    public void setOnFoldListener(OnFoldListener onFoldListener) {
        this.onFoldListener = onFoldListener;
    }
    
    public void expand() {
        // The listener runs before the detail becomes visible.
        if (onExpandedListener != null) onExpandedListener.onExpanded();
        
        Log.d("k12yuwen", getTitle() + "expand");
        view.setVisibility(View.VISIBLE);
        expandView.setImageResource(R.drawable.ic_up);
        // Cards with the same title text share this saved flag.
        Prop.setBoolean(titleText.getText().toString(), true);
    }
    
    public void fold() {
        if (onFoldListener != null) onFoldListener.onFold();
        
        Log.d("k12yuwen", getTitle() + "fold");
        
        view.setVisibility(View.GONE);
        expandView.setImageResource(R.drawable.ic_down);
        Prop.setBoolean(titleText.getText().toString(), false);
        
    }
    
    public boolean isExpand() {
        return view.getVisibility() == View.VISIBLE;
    }
    
    public void expandOrHide() {
        // A title click listener replaces the default behaviour entirely: no fold, expand or
        // scroll happens.
        if (onTitleClickListener != null)
            onTitleClickListener.onTitleClick();
        else if (view.getVisibility() == View.VISIBLE) fold();
        else if (view.getVisibility() == View.GONE) {
            expand();
            // Only expanding by tap schedules the scroll check, 100 ms later; fold never scrolls.
            handler.postDelayed(new Runnable() {
                public void run() {
                    WordResultCardView.this.jumpUp();
                }
            }, 100);
        }
    }
    
    public void jumpUp() {
        // Does nothing until setScrollView has been called.
        if (scrollView != null) {
            int titleHeight = titleView.getHeight();
            int offset = titleHeight;
            titleView.getLocationOnScreen(coord);
            int y = coord[1];
            // E.g. screen 1920 and title height 100 give a limit of 1750; a title top at 1800
            // scrolls the view by 480 px over 300 ms.
            if (Env.agent().screenHeight() - offset - 70 < y) scrollView.smoothScrollBy(Env.agent().screenHeight() / 4, 300);
        }
    }
    
    /**
     * Skips the listeners and the Prop save that expand and fold perform.
     */
    public void toggle() {
        if (view.getVisibility() == View.VISIBLE) {
            view.setVisibility(View.GONE);
            expandView.setImageResource(R.drawable.ic_down);
        } else if (view.getVisibility() == View.GONE) {
            view.setVisibility(View.VISIBLE);
            expandView.setImageResource(R.drawable.ic_up);
        }
    }
    
    public void setScrollView(MyScrollView scrollView) {
        this.scrollView = scrollView;
    }
    
}
