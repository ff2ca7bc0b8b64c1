/*
 * Shows a list of first-level index entries that expand to reveal their second-level entries,
 * which are loaded from DBClient on first expansion. For indexType 1 there is no second level: no
 * caches are created, content views are empty, and tapping a title reports that entry to the
 * listener directly. For other types, each first-level entry keeps one inflated container view and
 * its loaded list in two maps keyed by the Index. Title taps toggle expansion and set a right-side
 * arrow's drawable level, and tapping a second-level item highlights it and reports it. Only one
 * second-level item is highlighted at a time across all groups.
 */
package com.youdao.hanyu.com.youdao.hanyu.adapter;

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
import com.youdao.hanyu.com.youdao.hanyu.db.DBClient;
import com.youdao.hanyu.com.youdao.hanyu.db.model.Index;
import com.youdao.hanyu.com.youdao.hanyu.view.PinnedHeaderListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IndexLv1Adapter extends ExpandableListItemAdapter<Index> {

    private Context context;
    private LayoutInflater inflater;
    private int indexType;

    /**
     * Both maps are null when indexType is 1, so every path that uses them first checks indexType.
     */
    private Map<Index, View> lv2ViewCache;
    private Map<Index, List<Index>> lv2DataCache;

    private TextView curSelectedLv2Item;

    private OnLv1Lv2IndexSelectListener onLv1Lv2IndexSelectListener;

    /**
     * Starts at -1 so the first onScroll call always fills the header.
     */
    private int curHeadPosition = -1;
    private TextView headerView;
    private PinnedHeaderListView listView;

    public IndexLv1Adapter(@NonNull Context context, ListView listView, @NonNull List<Index> items, int indexType) {
        super(context, R.layout.index_lv1_item, R.id.index_lv1_item_title, R.id.index_lv1_item_cnt, items);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.indexType = indexType;
        // Index type 1 has no second level
        if (indexType != 1) {
            lv2ViewCache = new HashMap<>();
            lv2DataCache = new HashMap<>();
        }
    }

    @NonNull
    @Override
    public View getTitleView(int position, View convertView, ViewGroup parent) {
        TextView title = (TextView) convertView;
        if (title == null) {
            title = (TextView) inflater.inflate(R.layout.index_lv1_item_title, null);
            // The listener is set only when the view is inflated. It reads the position and entry
            // from the tags refreshed below on every bind, so a reused view reports its current
            // row.
            title.setOnClickListener(titleClick);
            if (1 != indexType) {
                Drawable collapseIc = context.getResources().getDrawable(R.drawable.ic_collapse_expand);
                // setCompoundDrawables draws nothing without bounds, so the bounds are set to the
                // drawable's minimum size.
                collapseIc.setBounds(0, 0, collapseIc.getMinimumWidth(), collapseIc.getMinimumHeight());
                title.setCompoundDrawables(null, null, collapseIc, null);
            }
        }
        if (1 != indexType) {
            // Index 2 of getCompoundDrawables is the right-hand drawable. Its level is set on
            // every bind because the view may last have shown another row's state.
            Drawable collapseIc = title.getCompoundDrawables()[2];
            collapseIc.setLevel(isExpanded(position) ? LevelExpand : LevelCollapse);
        }
        Index index = getItem(position);
        title.setText(index.getKey());
        title.setTag(R.id.tag_position, position);
        title.setTag(R.id.tag_data, index);
        return title;
    }

    @NonNull
    @Override
    public View getContentView(int position, View convertView, @NonNull ViewGroup parent) {
        View lv2View;
        if (indexType == 1) {
            lv2View = convertView == null ? new View(context) : convertView;
        } else {
            Index lv1Data = getItem(position);
            // One container is cached per entry, so the second-level items that titleClick adds
            // stay in place across scrolling and collapsing.
            lv2View = lv2ViewCache.get(lv1Data);
            if (lv2View == null) {
                lv2View = inflater.inflate(R.layout.index_lv1_item_cnt, null);
                lv2ViewCache.put(lv1Data, lv2View);
            }
            // A cached view may still sit in another row's container; that container is emptied
            // and the view is added to parent. A freshly inflated view has no parent and is
            // returned unattached.
            ViewGroup beforeParent = (ViewGroup) lv2View.getParent();
            if (beforeParent != null) {
                beforeParent.removeAllViews();
                parent.addView(lv2View);
            }
        }
        return lv2View;
    }

    private View.OnClickListener titleClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            TextView title = (TextView) v;
            if (indexType != 1) {
                int position = (int) title.getTag(R.id.tag_position);
                Index lv1Data = (Index) title.getTag(R.id.tag_data);
                // Load the second level entries on first expansion
                if (!isExpanded(position) && !lv2DataCache.containsKey(lv1Data)) {
                    // Entries already in lv2DataCache skip this block, so the query and item views
                    // are built once per entry and survive collapsing. lv2ViewCache must already
                    // hold this entry's view, which getContentView puts there.
                    List<Index> lv2Datas = DBClient.indexList(indexType, lv1Data.getId());
                    ViewGroup lv2Container = (ViewGroup) lv2ViewCache.get(lv1Data).findViewById(R.id.index_lv2_container);
                    for (Index lv2Data : lv2Datas) {
                        TextView lv2Item = (TextView) inflater.inflate(R.layout.index_lv2_item, null);
                        lv2Item.setText(lv2Data.getKey());
                        lv2Item.setTag(R.id.tag_data, lv2Data);
                        lv2Item.setOnClickListener(lv2Click);
                        lv2Container.addView(lv2Item);
                    }
                    lv2DataCache.put(lv1Data, lv2Datas);
                }
                // The icon level is read after toggle so it reflects the new expanded state.
                toggle(position);
                Drawable collapseIc = title.getCompoundDrawables()[2];
                collapseIc.setLevel(isExpanded(position) ? LevelExpand : LevelCollapse);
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
        public void onClick(View v) {
            // Tapping the item that is already highlighted does nothing and does not notify the
            // listener again. Otherwise the old item goes back to the normal color before the new
            // one is highlighted.
            if (curSelectedLv2Item == null || curSelectedLv2Item != v) {
                if (curSelectedLv2Item != null) {
                    curSelectedLv2Item.setTextColor(context.getResources().getColor(R.color.index_lv2_item_normal));
                }
                curSelectedLv2Item = (TextView) v;
                curSelectedLv2Item.setTextColor(context.getResources().getColor(R.color.index_lv2_item_selected));
                Index lv2Data = (Index) v.getTag(R.id.tag_data);
                if (onLv1Lv2IndexSelectListener != null) {
                    onLv1Lv2IndexSelectListener.onIndexSelect(lv2Data);
                }
            }
        }
    };

    /**
     * Drawable levels for the arrow icon: 1 when a group is expanded, 0 when it is collapsed.
     */
    public static final int LevelExpand = 1, LevelCollapse = 0;

    public void setOnLv1Lv2IndexSelectListener(OnLv1Lv2IndexSelectListener onLv1Lv2IndexSelectListener) {
        this.onLv1Lv2IndexSelectListener = onLv1Lv2IndexSelectListener;
    }

    public interface OnLv1Lv2IndexSelectListener {
        void onIndexSelect(Index item);
    }

    private AbsListView.OnScrollListener listScroll = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // listView的第一个可见的item有变化时
            if (curHeadPosition != firstVisibleItem) {
                // The arrow level follows the expanded state of the new first visible entry.
                if (1 != indexType) {
                    Drawable collapseIc = headerView.getCompoundDrawables()[2];
                    collapseIc.setLevel(isExpanded(firstVisibleItem) ? LevelExpand : LevelCollapse);
                }
                Index index = getItem(firstVisibleItem);
                headerView.setText(index.getKey());
                headerView.setTag(R.id.tag_position, firstVisibleItem);
                headerView.setTag(R.id.tag_data, index);
                curHeadPosition = firstVisibleItem;
            }
            // With no child, the header height stands in for the first row's bottom, so the header
            // stays fully shown.
            View firstView = listView.getChildAt(0);
            int bottom;
            if (firstView == null){
                bottom = listView.getHeaderViewHeight();
            }else{
                bottom = firstView.getBottom();
            }


            int mHeaderViewHeight = bottom;
            if (mHeaderViewHeight > listView.getHeaderViewHeight()) {
                mHeaderViewHeight = listView.getHeaderViewHeight();
            }

            // The offset is zero or negative. With a 60 pixel header and a first row whose bottom
            // is at 40, the height is 40 and the offset is -20, which pushes the header up. A
            // bottom at 100 is clamped to 60, giving an offset of 0.
            int headerContentTopMargin = mHeaderViewHeight - listView.getHeaderViewHeight();
            listView.setHeaderViewLayout(0, headerContentTopMargin, listView.getHeaderViewWidth(),
                    mHeaderViewHeight);
        }
    };
}
