/*
 * Turns a map of indicator keys to Index entries into one flat list of rows for a ListView. Each
 * entry becomes a title row followed by data rows, and each data row holds up to four words with
 * their phonetic strings. The constructor builds the rows and puts scroll and touch listeners on
 * the given ListView. The scroll listener reports when the first visible row's indicator key
 * changes, and scroll2Indicator jumps to a key's first row. getView binds rows through ViewHolder
 * and sizes the footer view once per data set. Tapping a filled cell passes its word to the
 * item-click listener.
 */
package com.youdao.hanyu.com.youdao.hanyu.adapter;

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

/**
 * Row positions used by the ListView are plain indexes into listItems, so every callback here
 * reads listItems by the position it is given.
 */
public class IndexLv3ListItemAdapter extends BaseAdapter {

    /**
     * These values are also returned by getItemViewType, so they must stay within 0 to TypeNum-1
     * as the adapter framework requires.
     */
    private static final int TypeTitle = 0;
    private static final int TypeData = 1;
    private static final int TypeNum = 2; // 类别数

    /**
     * Number of word cells in a data row; ViewHolder expects the data layout to have at least this
     * many child boxes, each with button, phonetic and word views at child indexes 0, 1 and 2.
     */
    public static final int NumCols = 4;

    public interface OnLv3IndicatorChangeListener {
        void onLv3IndicatorChange(String key);
    }

    public interface OnLv3ItemClickListener {
        void onLv3ItemClick(String word);
    }

    /**
     * Null means the footer height has not been computed for the current rows; getView fills it in
     * once and setLv3Datas clears it.
     */
    private Integer FooterHeight;
    private Context context;
    private LayoutInflater inflater;
    private ListView listView;
    private View footer;
    private List<ListItem> listItems;   //所有的数据
    private String curIndicatorKey;     //当前的索引的key
    private OnLv3IndicatorChangeListener onLv3IndicatorChangeListener;
    private OnLv3ItemClickListener onLv3ItemClickListener;

    private Integer targetFirstVisiblePosition;
    private boolean isTargeted;     //  是否处理过数据移动

    /**
     * One listener is shared by all cell buttons; the word comes from the button tag set in
     * bindData, and blank cells have no tag and no listener, so only filled cells report.
     */
    private View.OnClickListener lv3ItemClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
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
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // The size check keeps positions beyond the last row from indexing listItems.
            int curFirstVisiblePosition = listView.getFirstVisiblePosition();
            //判断当前索引数
            if (curFirstVisiblePosition < listItems.size() && curIndicatorKey != listItems.get(curFirstVisiblePosition).indicatorKey) {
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
            // Any touch clears the pending target position and marks it handled; returning false
            // leaves scrolling to the ListView.
            isTargeted = true;
            targetFirstVisiblePosition = null;
            return false;   /*不消费事件，交由列表继续处理*/
        }
    };


    public IndexLv3ListItemAdapter(Context context, Map<String, List<Index>> lv3Datas, ListView listView, View footer) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);

        this.listView = listView;
        this.footer = footer;

        /*处理数据*/
        lv3Datas2ListItems(lv3Datas);

        // The listeners are attached only after listItems is built, because onScroll reads it.
        this.listView.setOnScrollListener(listScroll);
        this.listView.setOnTouchListener(listTouch);
    }

    public void setLv3Datas(Map<String, List<Index>> lv3Datas) {
        lv3Datas2ListItems(lv3Datas);
        // Clearing the height makes getView size the footer again for the new rows.
        this.FooterHeight = null;
        notifyDataSetChanged();
    }

    public void setOnLv3IndicatorChangeListener(OnLv3IndicatorChangeListener onLv3IndicatorChangeListener) {
        this.onLv3IndicatorChangeListener = onLv3IndicatorChangeListener;
    }

    public void setOnLv3ItemClickListener(OnLv3ItemClickListener onLv3ItemClickListener) {
        this.onLv3ItemClickListener = onLv3ItemClickListener;
    }

    public void scroll2Indicator(String indicatorKey) {
        // The first row with the key is that key's first title row, so the list selects the
        // section start; an unknown key does nothing and a null key throws.
        for (int i = 0; i < this.listItems.size(); i ++) {
            ListItem listItem = this.listItems.get(i);
            if (indicatorKey.equals(listItem.indicatorKey)) {
                this.listView.setSelection(i);
                break;
            }
        }
    }

    private void scroll2Target(){
        isTargeted = false;     //没有拉到目标位置
        if(this.targetFirstVisiblePosition==null) isTargeted=true;
        else{
            int curFirstPosition=this.listView.getFirstVisiblePosition();
            if(curFirstPosition==this.targetFirstVisiblePosition){
                View targetView=this.listView.getChildAt(0);
                if(targetView.getTop()!=-1){
                   this.listView.smoothScrollBy(targetView.getTop() + 1, 100); //进行一定动画平滑地向上滚动给定的像素值
                }else isTargeted=true;
            }else if(this.targetFirstVisiblePosition<curFirstPosition){
                this.listView.smoothScrollToPosition(this.targetFirstVisiblePosition);
            }else{
                int curLastPosition=this.listView.getLastVisiblePosition();

                if(this.targetFirstVisiblePosition>curLastPosition){
                    this.listView.smoothScrollToPosition(this.targetFirstVisiblePosition);
                }else{
                    View targetView = this.listView.getChildAt(this.targetFirstVisiblePosition - curFirstPosition);
                    this.listView.smoothScrollBy(targetView.getTop() + 1, 100);
                }
            }
        }
    }

    @Override
    public int getCount() {
        return this.listItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        return this.listItems.get(position).type;
    }

    @Override
    public int getViewTypeCount() {
        // With two view types the ListView recycles title and data rows separately, so any
        // convertView passed to getView matches the row's type and carries a matching ViewHolder.
        return TypeNum;
    }

    @Override
    public Object getItem(int position) {
        return this.listItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewGroup listItemView = (ViewGroup) convertView;
        //获取索引的类型
        int type = getItemViewType(position);

        //View中显示
        if (listItemView == null) {
            switch (type) {
                case TypeTitle:
                    listItemView = (ViewGroup) this.inflater.inflate(R.layout.index_lv3_list_item_title, null);
                    break;
                case TypeData:
                    listItemView = (ViewGroup) this.inflater.inflate(R.layout.index_lv3_list_item_cnt, parent, false);
                    break;
            }
            listItemView.setTag(new ViewHolder(listItemView, type));
        }

        ViewHolder viewHolder = (ViewHolder) listItemView.getTag();

        ListItem item = this.listItems.get(position);

        /*在列表中展示数据*/
        viewHolder.bindData(listItemView, item);

        // bottom
        if (position == getCount() - 1 && this.FooterHeight==null) {
            caculateBottomHeight();

            //设置底部的高度
            AbsListView.LayoutParams lp = (AbsListView.LayoutParams) footer.getLayoutParams();
            // A footer without layout params gets full width; existing params are reused with only
            // the height changed.
            if (lp == null) {
                lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, this.FooterHeight);
            } else {
                lp.height = this.FooterHeight;
            }
            footer.setLayoutParams(lp);
        }
        return listItemView;
    }

    class ViewHolder {
        int type;
        TextView titleTxt;
        TextView[] phoneTxts;
        TextView[] wordTxts;
        View[] btns;

        /**
         * Child views are found by index, so reordering children in either row layout breaks these
         * casts.
         */
        private ViewHolder(ViewGroup listItemView, int type) {
            this.type = type;
            switch (type) {
                case TypeTitle:
                    this.titleTxt = (TextView) listItemView.getChildAt(0);
                    break;
                case TypeData:
                    this.phoneTxts = new TextView[NumCols];
                    this.wordTxts = new TextView[NumCols];
                    this.btns = new View[NumCols];
                    for (int i = 0; i < NumCols; i ++) {
                        ViewGroup box = (ViewGroup) listItemView.getChildAt(i);
                        this.btns[i] = box.getChildAt(0);
                        this.phoneTxts[i] = (TextView) box.getChildAt(1);
                        this.wordTxts[i] = (TextView) box.getChildAt(2);
                    }
                    break;
            }
            listItemView.setTag(this);
        }


        /**
         * Data rows are recycled, so cells past the row's word count are cleared of text, tag,
         * listener and background; otherwise they would still show and click earlier words.
         * Example: a row with 2 words fills cells 0 and 1 and blanks cells 2 and 3.
         */
        private void bindData(ViewGroup listItemView, ListItem item) {
            switch (item.type) {
                case TypeTitle:
                    this.titleTxt.setText(item.title);
                    break;
                case TypeData:
                    List<String> words = item.words;
                    List<String> phones = item.phones;
                    for (int i = 0; i < NumCols; i ++) {
                        if (i < words.size()) {

                            this.wordTxts[i].setText(words.get(i));
                            // phones always has the same length as words, because
                            // lv3Datas2ListItems appends to both together.
                            this.phoneTxts[i].setText(phones.get(i));
                            this.btns[i].setTag(words.get(i));
                            this.btns[i].setOnClickListener(lv3ItemClick);
                            this.btns[i].setBackgroundResource(R.drawable.index_lv3_item);
                        } else {
                            this.wordTxts[i].setText("");
                            this.phoneTxts[i].setText("");
                            this.btns[i].setTag(null);
                            this.btns[i].setOnClickListener(null);
                            this.btns[i].setBackgroundDrawable(null);
                        }
                    }

                    break;
            }
        }
    }



    /**
     * One display row; title rows use title, data rows use words and phones, and both kinds carry
     * the indicatorKey used for section tracking.
     */
    class ListItem {
        int type;
        String indicatorKey;
        String title;
        List<String> words;
        List<String> phones;
    }

    /**
     * Replaces listItems entirely, and sections follow the map's key iteration order. Keys with a
     * null or empty list add no rows. Entries whose data JsonUtils.jsonArr returns null for also
     * add no rows.
     */
    private void lv3Datas2ListItems(Map<String, List<Index>> lv3Datas) {

        this.listItems = new ArrayList<ListItem>();

        for (String indicatorKey : lv3Datas.keySet()) {
            List<Index> lv3Data = lv3Datas.get(indicatorKey);
            if (lv3Data == null || lv3Data.size() == 0) {
                continue;
            }
            for (Index index : lv3Data) {
                JSONArray jsonArr=JsonUtils.jsonArr(index.getData());
                if(jsonArr!=null) {
                    ListItem titleListItem = new ListItem();
                    titleListItem.type = TypeTitle;
                    titleListItem.indicatorKey = indicatorKey;
                    titleListItem.title = index.getKey();

                    this.listItems.add(titleListItem);

               /*每次取NumCols个数据*/
                    int i = 0;
                    // i grows by exactly NumCols per row because optJSONObject is called for every
                    // slot. Example: 6 entries give one row of 4 words and one of 2, since slots 6
                    // and 7 are past the end and return null.
                    while (i < jsonArr.length()) {

                        ListItem dataListItem = new ListItem();
                        dataListItem.type = TypeData;
                        dataListItem.indicatorKey = indicatorKey;
                        dataListItem.words = new ArrayList<String>();
                        dataListItem.phones = new ArrayList<String>();

                        int j = 0;
                        while (j < NumCols) {
                            // An element that is not a JSON object still uses up a slot, so its
                            // row holds fewer words.
                            JSONObject wordData = jsonArr.optJSONObject(i++);
                            if (wordData != null) {
                                String word = wordData.optString("w");

                                StringBuilder phone = new StringBuilder();
                                // Phonetic parts are joined by single spaces, so ["a","b"] gives
                                // "a b". A missing "p" array still adds an empty string, which
                                // keeps phones aligned with words.
                                JSONArray p = wordData.optJSONArray("p");
                                if(p!=null) {
                                    for (int k = 0; k < p.length(); k++) {
                                        phone.append(p.optString(k));
                                        if (k + 1 < p.length()) {
                                            phone.append(' ');
                                        }
                                    }
                                }
                                dataListItem.words.add(word);
                                dataListItem.phones.add(phone.toString());
                            }
                            j ++;
                        }

                        this.listItems.add(dataListItem);
                    }
                }
            }
        }
    }

    /**
     * Walks the visible children from the bottom up, adding the heights of data rows until the
     * nearest title row; children without a ViewHolder tag are skipped. The footer becomes the
     * list height minus that total, but never less than half the list height. Example: a 1000 px
     * list with 300 px of trailing data rows gives 700; with 800 px it gives 200, which is raised
     * to 500.
     */
    private void caculateBottomHeight(){
        int lastTitle2BottomHeight=0;

        int i=this.listView.getChildCount()-1;
        for(;i>-1;i--){
            View child=this.listView.getChildAt(i);
            if(child.getTag()!=null && child.getTag() instanceof ViewHolder){
                ViewHolder viewHolder = (ViewHolder) child.getTag();
                // The loop stops at the title, so the title's own height is not counted.
                if(viewHolder.type==IndexLv3ListItemAdapter.TypeTitle) break;
                else lastTitle2BottomHeight+=child.getHeight();
            }
        }

        this.FooterHeight = this.listView.getHeight() - lastTitle2BottomHeight;
        if (this.FooterHeight < this.listView.getHeight()/2) {
            this.FooterHeight = this.listView.getHeight()/2;
        }
    }
}
