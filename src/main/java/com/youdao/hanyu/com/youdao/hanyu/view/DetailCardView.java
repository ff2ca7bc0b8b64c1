/*
 * Wraps one titled, collapsible section of a detail page: addTo inflates the card once, and an
 * ICardRender fills its content from the JSON passed to setData. Rendering is lazy: isDataChanged
 * marks new data, and bindData runs only when the card is expanded, either at once in setData or
 * later in expand. Tapping the title toggles the section, stores the choice in LocalStorage under
 * the title so the next card with that title opens the same way, and logs a usage event on expand.
 * An optional more button sits in the card and is shown only while the content is expanded.
 */
package com.youdao.hanyu.com.youdao.hanyu.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.youdao.hanyu.LocalStorage;
import com.youdao.hanyu.R;
import com.youdao.hanyu.com.youdao.hanyu.statistics.ItemLog;
import com.youdao.hanyu.com.youdao.hanyu.statistics.YuwenServerLog;
import com.youdao.hanyu.com.youdao.hanyu.strategy.cardRender.ICardRender;
import com.youdao.hanyu.com.youdao.hanyu.utils.DimenUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class DetailCardView {
    private Context mContext;
    private String title;
    private TextView cardTitleView;
    private JSONObject data;
    /**
     * True while data has been set but not yet rendered into cardContentContainer.
     */
    private boolean isDataChanged;
    /**
     * When true, the expanded state is saved and restored per title in LocalStorage.
     */
    private boolean propSave = true;
    private ViewGroup cardview;
    private ViewGroup cardTitleLayout;
    private ViewGroup cardContentContainer;
    private ICardRender cardRender;
    private View btnMore;
    private View.OnClickListener btnMoreClick;
    private OnExpandCollapseListener onExpandCollapseListener;

    public interface OnExpandCollapseListener {
        void onExpandCollapse(boolean expand);
    }

    /**
     * The title's right-hand compound drawable; level 1 when expanded, 0 when collapsed.
     */
    private Drawable collapseExpandIc;
    private View.OnClickListener titleClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The new state is the opposite of the current one, and it is persisted before the
            // views change.
            boolean expand = !isExpanded();
            if (propSave) {
                LocalStorage.setBoolean(title, expand);
            }
            collapseExpandIc.setLevel(expand ? 1 : 0);
            if (expand) {
                expand();
                // Only expanding is logged.
                sendLog();
            } else {
                collapse();
            }
        }
    };

    public DetailCardView(String title) {
        this.title = title;
    }

    /**
     * Maps the card title to a statistics item. The three translation titles share one item and
     * differ only by a type value, while 古代汉语字词典 and any unlisted title log nothing.
     */
    public void sendLog() {
        HashMap<String, String> logmap = new HashMap<>();
        switch (title) {
            case "原文":// 古文
                logmap.put("type", "origin");
                YuwenServerLog.logForItem(ItemLog.classical_detail_translate, logmap);
                break;
            case "翻译":// 古文
                logmap.put("type", "translate");
                YuwenServerLog.logForItem(ItemLog.classical_detail_translate, logmap);
                break;
            case "原文及翻译":
                logmap.put("type", "origin_and_translate");
                YuwenServerLog.logForItem(ItemLog.classical_detail_translate, logmap);
                break;
            case "赏析":
                YuwenServerLog.logForItem(ItemLog.classical_detail_analysis, null);
                break;
            case "现代汉语大词典":// hh
                YuwenServerLog.logForItem(ItemLog.dict_detail_hh, null);
                break;
            case "古代汉语字词典":
                break;
            case "网络释义":
                YuwenServerLog.logForItem(ItemLog.dict_detail_net_explanation, null);
                break;
            case "成语":
                YuwenServerLog.logForItem(ItemLog.dict_detail_idiom, null);
                break;
            case "百科":
                YuwenServerLog.logForItem(ItemLog.dict_detail_baike, null);
                break;
            case "近反义词":
                YuwenServerLog.logForItem(ItemLog.dict_detail_antonym, null);
                break;
            case "古文出处":
                YuwenServerLog.logForItem(ItemLog.dict_detail_classical_hint, null);
                break;
            case "词组":
                YuwenServerLog.logForItem(ItemLog.dict_detail_relate_words, null);
                break;
            case "考点":
                YuwenServerLog.logForItem(ItemLog.dict_detail_exercise, null);
                break;

        }
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setOnExpandCollapseListener(OnExpandCollapseListener onExpandCollapseListener) {
        this.onExpandCollapseListener = onExpandCollapseListener;
    }

    /**
     * Must be called before addTo, which needs mContext and does not build the card while data is
     * null.
     */
    public void setData(Context context, ICardRender cardRender, JSONObject data) {
        mContext = context;
        this.isDataChanged = true;
        this.cardRender = cardRender;
        this.data = data;
        // isDataChanged was just set, so this binds only when the card is already expanded;
        // otherwise binding waits for expand.
        if (isExpanded() && this.isDataChanged) {
            bindData();
        }
    }

    /**
     * Requires addTo to have run. Rebuilds the content from scratch: first a 1dp divider with the
     * base side margins, then the renderer's views.
     */
    private void bindData() {
        cardContentContainer.removeAllViews();
        View topLineView = new View(mContext);
        topLineView.setBackgroundColor(mContext.getResources().getColor(R.color.detail_card_top_line_color));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DimenUtils.dip2px(mContext, 1));
        params.setMargins(DimenUtils.getPixelValue(mContext, R.dimen.app_base_left_margin), 0, DimenUtils.getPixelValue(mContext, R.dimen.app_base_right_margin), 0);
        topLineView.setLayoutParams(params);
        cardContentContainer.addView(topLineView);
        cardRender.renderViews(mContext, cardContentContainer, data);
        this.isDataChanged = false;
        // Reapplies the stored listener, so a more button requested before the card existed is
        // created now.
        setBtnMore(btnMoreClick);
    }

    /**
     * With no data nothing is added, and the result is null if the card was never built. A card
     * that was already built is re-added as it is, without rereading the title or the saved state.
     */
    public View addTo(ViewGroup container) {
        if (!hasData()) {
            return cardview;
        }
        if (this.cardview != null) {
            container.addView(cardview, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            return cardview;
        }

        this.cardview = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.detail_card_layout, null);
        this.cardContentContainer = (ViewGroup) this.cardview.findViewById(R.id.detail_card_container);

        this.cardTitleView = (TextView) this.cardview.findViewById(R.id.detail_card_title);
        this.cardTitleLayout = (ViewGroup) this.cardview.findViewById(R.id.detail_card_title_layout);

        cardTitleView.setText(title);
        cardTitleView.setTextColor(mContext.getResources().getColor(R.color.app_aid_gray_color));
        cardTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen
                .card_title));
        cardTitleView.setOnClickListener(titleClick);
        cardTitleLayout.setOnClickListener(titleClick);
        // Index 2 is the right-hand drawable, so the layout must give the title one.
        collapseExpandIc = cardTitleView.getCompoundDrawables()[2];
        collapseExpandIc.setLevel(isExpanded() ? 1 : 0);
        if (propSave) {
            // 读取上次配置, 来配置当前的显示和隐藏
            if (LocalStorage.getBoolean(title, true)) {
                expand();
            }
        }

        container.addView(cardview, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return cardview;
    }

    public boolean hasData() {
        return data != null;
    }

    /**
     * False before addTo has created the container.
     */
    public boolean isExpanded() {
        return cardContentContainer != null && cardContentContainer.getVisibility() == View.VISIBLE;
    }

    /**
     * Requires addTo first. The listener is notified before the bind, so at that moment the
     * container may still hold old content or none.
     */
    public void expand() {
        if (!isExpanded()) {
            cardContentContainer.setVisibility(View.VISIBLE);
            if (btnMore != null) {
                btnMore.setVisibility(View.VISIBLE);
            }
            if (onExpandCollapseListener != null) {
                onExpandCollapseListener.onExpandCollapse(isExpanded());
            }
            if (isDataChanged) {
                bindData();
                // addTo sets the level before calling expand, so it is refreshed once the card is
                // open and bound.
                collapseExpandIc.setLevel(isExpanded() ? 1 : 0);
            }
        }
    }

    /**
     * Content stays in place and only its visibility changes, so expanding again reuses it unless
     * new data has arrived.
     */
    public void collapse() {
        if (isExpanded()) {
            cardContentContainer.setVisibility(View.GONE);
            if (btnMore != null) {
                btnMore.setVisibility(View.GONE);
            }
            if (onExpandCollapseListener != null) {
                onExpandCollapseListener.onExpandCollapse(isExpanded());
            }
        }
    }

    /**
     * Stores the listener even before the card exists, and bindData applies it later. A null
     * listener removes an existing button; a non-null one inflates the button once at child index
     * 2 of the card root and matches its visibility to the expanded state.
     */
    public void setBtnMore(View.OnClickListener btnMoreClick) {
        this.btnMoreClick = btnMoreClick;
        if (btnMoreClick != null || btnMore != null) {
            if (btnMoreClick == null && cardview != null) {
                cardview.removeView(btnMore);
                btnMore = null;
            } else if (cardview != null) {
                if (btnMore == null) {
                    LayoutInflater inflater = LayoutInflater.from(mContext);
                    btnMore = inflater.inflate(R.layout.detail_item_card_more, cardview, false);
                    cardview.addView(btnMore, 2);
                }
                btnMore.setOnClickListener(btnMoreClick);
                btnMore.setVisibility(isExpanded() ? View.VISIBLE : View.GONE);
            }
        }
    }
}
