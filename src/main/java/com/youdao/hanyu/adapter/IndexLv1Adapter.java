/*
 * Adapter for a list of first-level Index entries, each with an expandable content area for
 * second-level entries, plus a pinned header that follows the first visible row. When indexType is
 * 1 the list is flat: tapping a title reports that entry, and content views are empty
 * placeholders. For other types, the first expansion of a row loads its children through
 * Datar.indexList and adds one clickable TextView per child into that row's content view. Both the
 * child list and the content view are cached by Index, so each is built once. Child taps keep one
 * highlighted selection and report the child to OnLv1Lv2IndexSelectListener.
 */
package com.youdao.hanyu.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.nhaarman.listviewanimations.itemmanipulation.expandablelistitem.ExpandableListItemAdapter;
import com.youdao.hanyu.R;
import com.youdao.hanyu.data.Datar;
import com.youdao.hanyu.com.youdao.hanyu.db.model.Index;
import com.youdao.hanyu.com.youdao.hanyu.view.PinnedHeaderListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IndexLv1Adapter extends ExpandableListItemAdapter<Index> {
    private Context context;
    private PinnedHeaderListView listView;
    private LayoutInflater inflater;
    private int indexType;
    /**
     * Position currently shown in the pinned header; the starting value of -1 makes the first
     * onScroll fill the header.
     */
    private int curHeadPosition = -1;
    private TextView headerView;
    /**
     * The single highlighted child item across all rows; tapping another child resets this one to
     * the normal color.
     */
    private TextView curSelectedLv2Item;
    private OnLv1Lv2IndexSelectListener onLv1Lv2IndexSelectListener;
    /**
     * Both maps are created only when indexType is not 1; in flat mode they stay null, and no code
     * path reads them.
     */
    private Map<Index, List<Index>> lv2DataCache;
    private Map<Index, View> lv2ViewCache;

    private View.OnClickListener titleClick = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            TextView title = (TextView) view;
            if (1 != indexType) {
                int position = (Integer) title.getTag(R.id.tag_position);
                Index lv1Data = (Index) title.getTag(R.id.tag_data);

                // Children are loaded only when a row is being expanded and its data is not cached
                // yet. The row's content view must already be in lv2ViewCache, which
                // getContentView fills.
                if (!isExpanded(position)
                        && !lv2DataCache.containsKey(lv1Data)) {
                    List<Index> lv2Datas = Datar.indexList(
                            indexType, lv1Data.getId());
                    ViewGroup lv2Container = (ViewGroup) lv2ViewCache.get(lv1Data)
                            .findViewById(R.id.index_lv2_container);

                    for (Index lv2Data : lv2Datas) {
                        TextView lv2Item = (TextView) inflater.inflate(
                                R.layout.index_lv2_item, null);
                        lv2Item.setText(lv2Data.getKey());
                        lv2Item.setTag(R.id.tag_data, lv2Data);
                        lv2Item.setOnClickListener(lv2Click);
                        lv2Container.addView(lv2Item);
                    }

                    lv2DataCache.put(lv1Data, lv2Datas);
                }
                toggle(position);

                // Index 2 of the compound drawables is the right-hand one set in getTitleView.
                // Level 1 marks expanded and 0 collapsed, and it is read after toggle, so it
                // reflects the new state.
                Drawable collapseIc = title.getCompoundDrawables()[2];
                collapseIc.setLevel(isExpanded(position) ? 1 : 0);
            } else {
                Index lv1Data = (Index) title.getTag(R.id.tag_data);
                if (onLv1Lv2IndexSelectListener != null) {
                    onLv1Lv2IndexSelectListener.onIndexSelect(lv1Data);
                }
            }
        }
    };

    private View.OnClickListener lv2Click = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // Tapping the child that is already highlighted does nothing, so the listener is not
            // called twice for the same child.
            if (curSelectedLv2Item == null
                    || curSelectedLv2Item != view) {
                if (curSelectedLv2Item != null) {
                    curSelectedLv2Item.setTextColor(
                            context.getResources().getColor(R.color.index_lv2_item_normal)
                    );
                }
                curSelectedLv2Item = (TextView) view;
                curSelectedLv2Item.setTextColor(
                        context.getResources().getColor(R.color.index_lv2_item_selected)
                );

                Index lv2Data = (Index) view.getTag(R.id.tag_data);
                if (onLv1Lv2IndexSelectListener != null) {
                    onLv1Lv2IndexSelectListener.onIndexSelect(lv2Data);
                }
            }
        }
    };

    private AbsListView.OnScrollListener listScroll = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            // Header text and tags are rewritten only when the first visible row changes; the
            // position and data tags mirror those set on row titles.
            if (curHeadPosition != firstVisibleItem) {
                if (1 != indexType) {
                    Drawable collapseIc = headerView.getCompoundDrawables()[2];
                    collapseIc.setLevel(isExpanded(firstVisibleItem) ? 1 : 0);
                }

                Index lv1Data = IndexLv1Adapter.this.getItem(firstVisibleItem);
                headerView.setText(lv1Data.getKey());
                headerView.setTag(R.id.tag_position, firstVisibleItem);
                headerView.setTag(R.id.tag_data, lv1Data);

                curHeadPosition = firstVisibleItem;
            }

            // Push-up effect: the header's bottom follows the first child's bottom, capped at the
            // full header height. For a 40px header and a first child ending at 25px, the height
            // is 25 and the top is -15, so the header is drawn 15px above the list top. A child
            // ending at 60px is clamped to 40 with a top of 0. With no children, the full height
            // is used.
            int headerViewHeight;
            View curTheFirstItem = listView.getChildAt(0);
            if (curTheFirstItem == null) {
                headerViewHeight = listView.getHeaderViewHeight();
            } else {
                headerViewHeight = curTheFirstItem.getBottom();
            }
            if (headerViewHeight > listView.getHeaderViewHeight()) {
                headerViewHeight = listView.getHeaderViewHeight();
            }

            int headerTop = headerViewHeight - listView.getHeaderViewHeight();

            listView.setHeaderViewLayout(0, headerTop,
                    listView.getHeaderViewWidth(), headerViewHeight);
        }
    };

    public IndexLv1Adapter(@NonNull Context context, ListView listView,
                           @NonNull List<Index> values, int indexType) {
        super(context, R.layout.index_lv1_item, R.id.index_lv1_item_title, R.id.index_lv1_item_cnt, values);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.indexType = indexType;
        if (1 != indexType) {
            this.lv2ViewCache = new HashMap<>();
            this.lv2DataCache = new HashMap<>();
        }
    }

    @Override
    @NonNull
    public View getTitleView(final int position, View recycleView, ViewGroup parentView) {
        // A recycled title already has the click listener and, outside flat mode, the
        // expand/collapse drawable, so only per-position state is refreshed below.
        TextView title = (TextView) recycleView;

        if (title == null) {
            title = (TextView) inflater.inflate(R.layout.index_lv1_item_title, null);
            title.setOnClickListener(titleClick);

            if (1 != indexType) {
                Drawable collapseIc = context.getResources().getDrawable(R.drawable.ic_collapse_expand);
                collapseIc.setBounds(0, 0, collapseIc.getMinimumWidth(), collapseIc.getMinimumHeight());
                title.setCompoundDrawables(null, null, collapseIc, null);
            }
        }

        // Reset on every bind, because a recycled title may still carry the indicator level of
        // another row.
        if (1 != indexType) {
            Drawable collapseIc = title.getCompoundDrawables()[2];
            collapseIc.setLevel(isExpanded(position) ? 1 : 0);
        }

        Index lv1Data = getItem(position);
        title.setText(lv1Data.getKey());

        // titleClick reads the position and data back from these tags.
        title.setTag(R.id.tag_position, position);
        title.setTag(R.id.tag_data, lv1Data);

        return title;
    }

    @Override
    @NonNull
    public View getContentView(final int position, final View recycleView, @NonNull ViewGroup parentView) {
        View lv2View = null;

        // Flat mode has no content, so an empty View is returned, reusing the recycled one when
        // given.
        if (1 == indexType) {
            if (null == recycleView) {
                lv2View = new View(context);
            } else {
                lv2View = recycleView;
            }
        } else {
            Index lv1Data = getItem(position);
            // Outside flat mode the recycled view is ignored: each row keeps its own cached
            // content view, so the child items added by titleClick stay with that row.
            lv2View = lv2ViewCache.get(lv1Data);
            if (lv2View == null) {
                lv2View = inflater.inflate(R.layout.index_lv1_item_cnt, null);

                lv2ViewCache.put(lv1Data, lv2View);
            }
        }

        return lv2View;
    }

    public void setOnLv1Lv2IndexSelectListener(OnLv1Lv2IndexSelectListener onLv1Lv2IndexSelectListener) {
        this.onLv1Lv2IndexSelectListener = onLv1Lv2IndexSelectListener;
    }

    public interface OnLv1Lv2IndexSelectListener {
        void onIndexSelect(Index index);
    }
}
