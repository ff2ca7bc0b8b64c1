/*
 * Turns a map of indicator keys to Index entries into a flat list of section-title rows and word
 * rows, and renders them in the ListView it is handed. Each Index whose data parses as a JSON
 * array adds one title row, followed by its words grouped NumCols to a row, and every row carries
 * its section's indicator key. The scroll listener reports the key of the first visible row so an
 * outside indicator can follow the list, and scroll2Indicator goes the other way by jumping to a
 * key's first row. Tapping a filled cell passes its word to the click listener, and the footer's
 * height is derived from the rows of the last section.
 */
package com.youdao.hanyu.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.youdao.hanyu.R;
import com.youdao.hanyu.com.youdao.hanyu.db.model.Index;
import com.youdao.hanyu.com.youdao.hanyu.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class IndexLv3ListItemAdapter extends BaseAdapter {

    private static final int TypeTitle = 0;
    private static final int TypeData = 1;
    /**
     * TypeTitle and TypeData are the view types ListView recycles by; getViewTypeCount returns
     * TypeNum, so it must stay one above the highest type, because ListView requires every type to
     * lie in 0 to count minus one.
     */
    private static final int TypeNum = 2;
    /**
     * Rebuilt whole by lv3Datas2ListItems; an index in this list is the adapter position.
     */
    private List<ListItem> listItems;
    public static final int NumCols = 4;
    private Context context;
    private OnLv3ItemClickListener onLv3ItemClickListener;
    private OnLv3IndicatorChangeListener onLv3IndicatorChangeListener;
    private LayoutInflater inflater;
    /**
     * Key of the row at the first visible position, compared by reference in onScroll.
     */
    private String curIndicatorKey;
    private ListView listView;
    private boolean isTargeted;
    private Integer targetFirstVisiblePosition;
    private View footer;
    /**
     * Null means the footer has not yet been measured for the current rows; caculateBottomHeight
     * sets it and setLv3Datas clears it.
     */
    private Integer FooterHeight;

    public IndexLv3ListItemAdapter(Context context, Map<String, List<Index>> lv3Datas,
            ListView listView,
            View footer) {
        // The rows are built before the scroll listener is registered, because onScroll reads
        // listItems. Setting the scroll and touch listeners replaces any the ListView already had.
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.listView = listView;
        this.footer = footer;
        lv3Datas2ListItems(lv3Datas);
        listView.setOnScrollListener(listScroll);
        listView.setOnTouchListener(listTouch);
    }

    public void setLv3Datas(Map<String, List<Index>> lv3Datas) {
        lv3Datas2ListItems(lv3Datas);
        // Clearing the cached height makes getView remeasure the footer the next time the new last
        // row is bound.
        FooterHeight = null;
        notifyDataSetChanged();
    }

    public void setOnLv3IndicatorChangeListener(
            OnLv3IndicatorChangeListener onLv3IndicatorChangeListener) {
        this.onLv3IndicatorChangeListener = onLv3IndicatorChangeListener;
    }

    public void setOnLv3ItemClickListener(OnLv3ItemClickListener onLv3ItemClickListener) {
        this.onLv3ItemClickListener = onLv3ItemClickListener;
    }

    /**
     * The first matching row is always that key's title row, because lv3Datas2ListItems adds a
     * title before any data rows of an Index. An unknown key leaves the list where it is, and a
     * null key throws NullPointerException.
     */
    public void scroll2Indicator(String indicatorKey) {
        for (int i = 0; i < listItems.size(); i++) {
            ListItem listItem = listItems.get(i);
            if (indicatorKey.equals(listItem.indicatorKey)) {
                listView.setSelection(i);
                break;
            }
        }
    }

    private View.OnClickListener lv3ItemClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The tag is the word set by bindData. Blank cells have a null tag and no listener,
            // and a cell whose word came out empty is ignored here.
            String word = (String) v.getTag();
            if (onLv3ItemClickListener != null && !TextUtils.isEmpty(word)) {
                onLv3ItemClickListener.onLv3ItemClick(word);
            }
        }
    };

    private AbsListView.OnScrollListener listScroll = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                int totalItemCount) {
            int curFirstVisiblePosition = listView.getFirstVisiblePosition();

            // The bound check skips positions past the rows, such as the footer. Every row of a
            // section holds the same String instance from the map's key set, so the reference test
            // changes only when the first visible row crosses into another section, and the
            // listener fires once per crossing.
            if (curFirstVisiblePosition < listItems.size() && curIndicatorKey != listItems.get(
                    curFirstVisiblePosition).indicatorKey) {
                curIndicatorKey = listItems.get(curFirstVisiblePosition).indicatorKey;
                if (onLv3IndicatorChangeListener != null) {
                    onLv3IndicatorChangeListener.onLv3IndicatorChange(curIndicatorKey);
                }
            }
        }
    };

    private View.OnTouchListener listTouch = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            isTargeted = true;
            targetFirstVisiblePosition = null;
            // Returning false lets the ListView still handle the touch itself.
            return false;
        }
    };

    private void scroll2Target() {
        isTargeted = false;
        if (targetFirstVisiblePosition == null) {
            isTargeted = true;
            return;
        }
        int curFirstPosition = listView.getFirstVisiblePosition();
        //current pos = target pos so scrollBy
        if (curFirstPosition == targetFirstVisiblePosition) {
            View targetView = listView.getChildAt(0);
            int dis = targetView.getTop();
            if (dis != -1) {
                listView.smoothScrollBy(dis + 1, 100);
            } else {
                isTargeted = true;
            }
            return;
        }
        //target pos before current pos so use smoothScrollToPosition method
        if (targetFirstVisiblePosition < curFirstPosition) {
            listView.smoothScrollToPosition(targetFirstVisiblePosition);
            return;
        }
        int curLastPosition = listView.getLastVisiblePosition();
        //target pos after current pos and target pos after current last position so use smoothScrollToPosition method
        if (targetFirstVisiblePosition > curLastPosition) {
            listView.smoothScrollToPosition(targetFirstVisiblePosition);
            return;
        }
        //target pos after current pos but in visible range. just use scrollBy method to scroll to target
        View targetView = listView.getChildAt(targetFirstVisiblePosition - curFirstPosition);
        listView.smoothScrollBy(targetView.getTop() + 1, 100);
    }

    @Override
    public int getCount() {
        return listItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        return listItems.get(position).type;
    }

    @Override
    public int getViewTypeCount() {
        return TypeNum;
    }

    @Override
    public Object getItem(int position) {
        return listItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewGroup listItemView = (ViewGroup) convertView;
        int type = getItemViewType(position);
        // A recycled convertView is always of the same view type, because ListView recycles per
        // getItemViewType, so only new views need inflating by type.
        if (listItemView == null) {
            switch (type) {
                case TypeTitle:
                    listItemView = (ViewGroup) inflater
                            .inflate(R.layout.index_lv3_list_item_title, null);
                    break;
                case TypeData:
                    listItemView = (ViewGroup) inflater
                            .inflate(R.layout.index_lv3_list_item_cnt, parent, false);
                    break;
            }
            listItemView.setTag(new ViewHolder(listItemView, type));
        }
        ViewHolder viewHolder = (ViewHolder) listItemView.getTag();
        ListItem item = listItems.get(position);
        viewHolder.bindData(listItemView, item);

        // Footer height is measured once a data set, when its last row is first bound, because
        // the children it measures are only then laid out; later binds keep the cached value.
        if (position == getCount() - 1 && FooterHeight == null) {
            caculateBottomHeight();
            AbsListView.LayoutParams lp = (AbsListView.LayoutParams) footer.getLayoutParams();
            if (lp == null) {
                lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, FooterHeight);
            } else {
                lp.height = FooterHeight;
            }
            footer.setLayoutParams(lp);
        }

        return listItemView;
    }

    /**
     * Worked example: an Index whose data holds 10 objects adds one title row and data rows of 4,
     * 4 and 2 words. i advances inside the inner loop for each of the NumCols slots, so a slot
     * past the array end, or one that is not an object, yields null and is skipped, leaving a
     * shorter row. An empty JSON array adds a title with no data rows.
     */
    private void lv3Datas2ListItems(Map<String, List<Index>> lv3Datas) {
        listItems = new ArrayList<ListItem>();
        // Sections follow the map's key iteration order. Keys with a null or empty list, and
        // entries for which JsonUtils.jsonArr returns null, add no rows.
        for (String indicatorKey : lv3Datas.keySet()) {
            List<Index> lv3Data = lv3Datas.get(indicatorKey);
            if (lv3Data == null || lv3Data.size() == 0) {
                continue;
            }
            for (Index index : lv3Data) {
                JSONArray jsonArr = JsonUtils.jsonArr(index.getData());
                if (jsonArr == null) {
                    continue;
                }
                //get section title
                ListItem titleListItem = new ListItem();
                titleListItem.type = TypeTitle;
                titleListItem.indicatorKey = indicatorKey;
                titleListItem.title = index.getKey();
                listItems.add(titleListItem);
                //get section content
                for (int i = 0; i < jsonArr.length(); ) {
                    //get section content row
                    ListItem dataListItem = new ListItem();
                    dataListItem.type = TypeData;
                    dataListItem.indicatorKey = indicatorKey;
                    //build the whole line words 
                    dataListItem.words = new ArrayList<String>();
                    dataListItem.phones = new ArrayList<String>();
                    for (int j = 0; j < NumCols; j++, i++) {
                        JSONObject wordData = jsonArr.optJSONObject(i);
                        if (wordData != null) {
                            // optString gives an empty string when "w" is absent, so such a cell
                            // shows blank and its click is ignored.
                            String word = wordData.optString("w");
                            StringBuilder phone = new StringBuilder();
                            // Readings are joined with single spaces, so ["a","b"] becomes "a b".
                            // A missing "p" gives an empty reading.
                            JSONArray p = wordData.optJSONArray("p");
                            if (p != null) {
                                for (int k = 0; k < p.length(); k++) {
                                    phone.append(p.optString(k));
                                    if (k < p.length() - 1) {
                                        phone.append(' ');
                                    }
                                }
                            }
                            // words and phones are always appended together, so their lengths
                            // match, which bindData relies on when it indexes both with the same
                            // i.
                            dataListItem.words.add(word);
                            dataListItem.phones.add(phone.toString());
                        }
                    }
                    listItems.add(dataListItem);
                }

            }
        }
    }

    /**
     * Walks the visible children from the bottom up, adding the heights of data rows until it
     * reaches the nearest title row. The footer gets the list height minus that sum, but never
     * less than half the list height. Example: with a list 1000 high and three 100-high rows under
     * the last title, the footer is 700. If those rows sum to 600, the result of 400 is raised to
     * 500.
     */
    private void caculateBottomHeight() {
        //calculate footer height from last section title
        int lastTitle2BottomHeight = 0;
        for (int i = listView.getChildCount() - 1; i > -1; i--) {
            View child = listView.getChildAt(i);
            // Children without a ViewHolder tag, such as the footer, add nothing to the sum.
            if (child.getTag() == null || !(child.getTag() instanceof ViewHolder)) {
                continue;
            } else {
                ViewHolder viewHolder = (ViewHolder) child.getTag();
                if (viewHolder.type == TypeTitle) {
                    break;
                } else {
                    lastTitle2BottomHeight += child.getHeight();
                }
            }
        }
        FooterHeight = listView.getHeight() - lastTitle2BottomHeight;
        if (FooterHeight < listView.getHeight() / 2) {
            FooterHeight = listView.getHeight() / 2;
        }
    }

    /**
     * title is set only for title rows; words and phones are set only for data rows.
     */
    class ListItem {
        int type;
        String title;
        List<String> words;
        List<String> phones;
        String indicatorKey;
    }

    class ViewHolder {
        TextView titleTxt;
        TextView[] phoneTxts;
        TextView[] wordTxts;
        View[] btns;
        int type;

        /**
         * Expects a title layout whose child 0 is a TextView, and a data layout with NumCols child
         * groups, each holding a button, a reading and a word at children 0, 1 and 2.
         */
        private ViewHolder(ViewGroup listItemView, int type) {
            this.type = type;
            switch (type) {
                case TypeTitle:
                    titleTxt = (TextView) listItemView.getChildAt(0);
                    break;
                case TypeData:
                    phoneTxts = new TextView[NumCols];
                    wordTxts = new TextView[NumCols];
                    btns = new View[NumCols];
                    for (int i = 0; i < NumCols; i++) {
                        ViewGroup box = (ViewGroup) listItemView.getChildAt(i);
                        btns[i] = box.getChildAt(0);
                        phoneTxts[i] = (TextView) box.getChildAt(1);
                        wordTxts[i] = (TextView) box.getChildAt(2);
                    }
                    break;
            }
            listItemView.setTag(this);
        }

        private void bindData(ViewGroup listItemView, ListItem item) {
            switch (item.type) {
                case TypeTitle:
                    titleTxt.setText(item.title);
                    break;
                case TypeData:
                    List<String> words = item.words;
                    List<String> phones = item.phones;

                    // Unused cells are cleared, because a recycled row may still show the words,
                    // tags and listener of the row it last displayed.
                    for (int i = 0; i < NumCols; i++) {
                        if (i < words.size()) {
                            wordTxts[i].setText(words.get(i));
                            phoneTxts[i].setText(phones.get(i));
                            btns[i].setTag(words.get(i));
                            btns[i].setOnClickListener(lv3ItemClick);
                            btns[i].setBackgroundResource(R.drawable.index_lv3_item);
                        } else {
                            wordTxts[i].setText("");
                            phoneTxts[i].setText("");
                            btns[i].setTag(null);
                            btns[i].setOnClickListener(null);
                            btns[i].setBackgroundDrawable(null);
                        }
                    }
                    break;
            }
        }
    }

    public interface OnLv3ItemClickListener {
        public void onLv3ItemClick(String query);
    }

    public interface OnLv3IndicatorChangeListener {
        public void onLv3IndicatorChange(String indicator);
    }
}
