/*
 * A collapsible card with a clickable title and a content area whose kind is chosen by mode: a
 * script-driven web view, an older multi web view, or a layout filled by a renderer. Callers set
 * mode, title and data, then call addTo to inflate the card into a parent; nothing is built while
 * data is null. setData only marks data as changed, and the data is pushed into the content when
 * the card is or becomes expanded. With propSave on, the expanded state is stored per title in
 * Prop and restored when the card is first built.
 */
package com.youdao.hanyu.view;

import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.youdao.hanyu.Prop;
import com.youdao.hanyu.R;
import com.youdao.hanyu.activity.ActionBarActv;
import com.youdao.hanyu.render.Renderer;
import com.youdao.hanyu.com.youdao.hanyu.render.BodyLayout;
import com.youdao.hanyu.statistics.Stats;

import java.util.Map;

public class DetailCard {
    public static interface OnExpandCollapseListener {
        public void onExpandCollapse(boolean isExpand);
    }

    /**
     * Content kinds picked in addTo; any other value inflates no content view.
     */
    public static final int ModeNew = 0;
    public static final int ModeOldHH = 1;
    public static final int ModeOldBaike = 2;
    public static final int ModeBody = 3;

    /**
     * When true, the expanded state is read from and written to Prop, keyed by the title text.
     */
    private boolean propSave = true;
    private OnExpandCollapseListener onExpandCollapseListener;

    private int mode;
    private String title;
    private ActionBarActv actv;
    private Object fun, data;
    /**
     * Set when fun or data is replaced by a different reference and cleared by bindData. It lets a
     * collapsed card defer binding until it is expanded.
     */
    private boolean isDataChanged;
    private String words;
    private boolean ancientMode;
    private View btnMore;
    private BodyLayout body;

    private String logItem;
    private View.OnClickListener btnMoreClick;
    private TextView titleTxt;
    private ViewGroup cnt;
    private ViewGroup cardView;
    private Drawable collapseExpandIc;
    private DetailCardWebView cardWebView;
    private DictMultiWebView oldWebView;

    public DetailCard() {

    }

    public DetailCard(int mode, String title, String logItem) {
        this.title = title;
        this.logItem = logItem;
        this.mode = mode;
    }

    public DetailCard(String title, String logItem) {
        this.title = title;
        this.logItem = logItem;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setLogItem(String logItem) {
        this.logItem = logItem;
    }

    public void setData(ActionBarActv actv, String words, Object newFun, Object newData) {
        this.actv = actv;
        this.words = words;

        // Compares by reference and keeps an earlier unbound change pending. A change made while
        // collapsed is therefore still bound on the next expand, even if later calls pass the same
        // objects.
        isDataChanged = isDataChanged || fun != newFun || data != newData;

        fun = newFun;
        data = newData;

        // Binds immediately only when the content is visible; a collapsed card binds on its next
        // expand.
        if (isExpanded() && isDataChanged)
            bindData();
    }

    public void setAncientMode(boolean isAncientMode) {
        ancientMode = isAncientMode;
    }

    public void setOnExpandCollapseListener(OnExpandCollapseListener onExpandCollapseListener) {
        this.onExpandCollapseListener = onExpandCollapseListener;
    }

    public View addTo(ViewGroup pnt) {
        // Without data no view is built, and the previously built card view is returned, or null
        // if there is none.
        if (!hasData())
            return cardView;

        // A card built earlier is re-added as it is. Android rejects adding a view that already
        // has a parent, so it must have been removed from its old parent first.
        if (cardView != null) {
            pnt.addView(cardView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            LayoutInflater inflater = LayoutInflater.from(actv);
            cardView = (ViewGroup) inflater.inflate(R.layout.detail_item_card, null);
            cnt = (ViewGroup) cardView.findViewById(R.id.detail_card_cnt);
            titleTxt = (TextView) cardView.findViewById(R.id.detail_card_title);
            titleTxt.setText(Html.fromHtml(title));
            titleTxt.setOnClickListener(titleClick);
            // Index 2 of the compound drawables is the right-hand one, so the title layout must
            // supply one. Its level is set to 1 when expanded and 0 when collapsed.
            collapseExpandIc = titleTxt.getCompoundDrawables()[2];
            collapseExpandIc.setLevel(isExpanded() ? 1 : 0);

            if (mode == ModeNew) {
                inflater.inflate(R.layout.detail_item_card_webview, cnt);
                cardWebView = (DetailCardWebView) cnt.findViewById(R.id.detail_card_web);
                cardWebView.setMode(mode);
                cardWebView.setDetailCard(this);
                cardWebView.init();
            } else if (mode == ModeOldBaike || mode == ModeOldHH) {
                inflater.inflate(R.layout.detail_item_card_webview_old, cnt);
                oldWebView = (DictMultiWebView) cnt.findViewById(R.id.detail_card_web);
                oldWebView.initDefaultSetting();
                oldWebView.loadHTML(0);
            } else if (mode == ModeBody) {
                inflater.inflate(R.layout.detail_item_card_body, cnt);
                body = (BodyLayout) cnt.findViewById(R.id.detail_card_body);
            }

            // With propSave on, a title with no saved value opens expanded and logs the expansion.
            // Expanding here also binds the data marked changed by setData.
            if (propSave && Prop.getBoolean(title, true)) {
                expand();
                sendLog();
            }

            pnt.addView(cardView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        return cardView;
    }

    public boolean isExpanded() {
        // Expanded means the content view exists and is VISIBLE, so a card before addTo always
        // counts as collapsed.
        return cnt != null && cnt.getVisibility() == View.VISIBLE;
    }

    public void expand() {
        if (!isExpanded()) {
            cnt.setVisibility(View.VISIBLE);
            if (btnMore != null) {
                btnMore.setVisibility(View.VISIBLE);
            }
            if (onExpandCollapseListener != null) {
                // The listener is called after the visibility change, so here it receives true.
                onExpandCollapseListener.onExpandCollapse(isExpanded());
            }

            // collapseExpandIc is set in addTo before any expand can run, so it is not null here.
            if (isDataChanged) {
                bindData();
                collapseExpandIc.setLevel(isExpanded() ? 1 : 0);
            }
        }
    }

    public void collapse() {
        if (isExpanded()) {
            cnt.setVisibility(View.GONE);
            if (btnMore != null) {
                btnMore.setVisibility(View.GONE);
            }
            if (onExpandCollapseListener != null) {
                onExpandCollapseListener.onExpandCollapse(isExpanded());
            }
        }
    }

    /**
     * fun is cast according to the content kind: a String function name for the web views, or a
     * Renderer.Render for the body layout, which also needs data to be a Map. A mismatched type
     * throws ClassCastException.
     */
    private void bindData() {
        if (cardWebView != null)
            cardWebView.setData(words, (String) fun, data);
        else if (oldWebView != null)
            oldWebView.setData((String) fun, data.toString(), true, words);
        else if (body != null)
            ((Renderer.Render) fun).render(body, (Map) data);

        isDataChanged = false;

        if (ancientMode && cardWebView != null)
            cardWebView.setAncientModel(true);

        // Reapplies the stored more-button listener so the button's visibility follows the
        // expanded state after each bind.
        this.setBtnMore(btnMoreClick);
    }

    public boolean hasData() {
        return data != null;
    }

    public void sendLog() {
        Stats.doEventStatistics(actv.getPageName(), "icon expand_click", logItem);

    }

    public BodyLayout getBody() {
        return body;
    }

    public void setPropSave(boolean save) {
        propSave = save;
    }

    /**
     * Stores the listener even before the card view exists, so bindData can apply it later. A null
     * listener removes the button, and a non-null one inflates the button once and inserts it as
     * child 2 of the card.
     */
    public void setBtnMore(View.OnClickListener listener) {
        btnMoreClick = listener;
        if (listener == null && btnMore == null)
            return;

        if (listener == null) {
            if (cardView != null) {
                cardView.removeView(btnMore);
                btnMore = null;
            }
        } else {
            if (cardView != null) {
                if (btnMore == null) {
                    LayoutInflater inflater = LayoutInflater.from(actv);
                    btnMore = inflater.inflate(R.layout.detail_item_card_more, cardView, false);
                    cardView.addView(btnMore, 2);
                }
                btnMore.setOnClickListener(listener);
                btnMore.setVisibility(isExpanded() ? View.VISIBLE : View.GONE);
            }
        }
    }

    private View.OnClickListener titleClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            boolean toExpand = !isExpanded();

            // Saved before the state changes, so the next build of a card with this title restores
            // the choice.
            if (propSave)
                Prop.setBoolean(title, toExpand);

            collapseExpandIc.setLevel(toExpand ? 1 : 0);

            if (toExpand) {
                expand();
                sendLog();
            } else {
                collapse();
            }
        }
    };
}
