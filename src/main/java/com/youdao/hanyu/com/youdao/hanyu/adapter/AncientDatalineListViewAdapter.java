/*
 * Feeds a list of title rows and content rows, where each content row holds a horizontal
 * RecyclerView of book cards. A title row stores its dataline and type as tags on its more button,
 * so the shared moreClick listener can read them. A content row gets a fresh BookAdapter built
 * from the item's parallel key, source and text lists. BookViewHolder fills each card: it wraps
 * the text into five-character lines, cycles the background and tags the card for the shared
 * bookClick listener. BookDecoration puts space between the cards.
 */
package com.youdao.hanyu.com.youdao.hanyu.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.youdao.hanyu.R;
import com.youdao.hanyu.com.youdao.hanyu.model.AncientDataLineType;
import com.youdao.hanyu.com.youdao.hanyu.model.AncientDatalineItem;

import java.util.List;

public class AncientDatalineListViewAdapter extends SimpleBaseAdapter<AncientDatalineItem> {

    /**
     * Card backgrounds are chosen by card position modulo the array length, so cards 0 to 4 get
     * the five drawables and card 5 starts over at the first.
     */
    private static final int [] bookBgs = {
        R.drawable.book_bg_01,
        R.drawable.book_bg_02,
        R.drawable.book_bg_03,
        R.drawable.book_bg_04,
        R.drawable.book_bg_05,
    };

    private Context context;
    private int bookInterval;

    private View.OnClickListener bookClick;
    private View.OnClickListener moreClick;

    public AncientDatalineListViewAdapter(Context context, List<AncientDatalineItem> data, View.OnClickListener bookClick, View.OnClickListener moreClick) {
        super(context, data);
        this.context = context;
        // Gap in pixels that BookDecoration puts to the left of every card except the first.
        this.bookInterval = context.getResources().getDimensionPixelSize(R.dimen.ancient_dataline_book_interval);
        this.bookClick = bookClick;
        this.moreClick = moreClick;
    }

    /**
     * -------------------------------定义布局类型--------------------------------
     */

    @Override
    public int getItemViewType(int position) {
        AncientDatalineItem item = data.get(position);
        // There are two view types, matching getViewTypeCount: content rows are 1 and every other
        // type is 0. getItemResource picks the layout by the same test.
        return item.getType() == AncientDatalineItem.ListItemType.content ? 1 : 0;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemResource(int position) {
        return data.get(position).getType() == AncientDatalineItem.ListItemType.content ? R.layout.main_ancient_dataline_item_content : R.layout.main_ancient_dataline_item_title;
    }

    @Override
    public View getItemView(int position, View convertView, ViewHolder holder, boolean isInitializeConvertView) {
        AncientDatalineItem item = data.get(position);
        switch (item.getType()) {
            case title:{
                TextView title = holder.getView(R.id.main_ancient_dataline_item_title);
                View btnMore = holder.getView(R.id.main_ancient_dataline_item_more);
                title.setText(item.getTitle());
                btnMore.setTag(R.id.dataline_data, item.getDataline());
                btnMore.setTag(R.id.datalineT_type, item.getDataLineType());
                btnMore.setOnClickListener(moreClick);
            }break;
            case content:{
                RecyclerView books = holder.getView(R.id.main_ancient_dataline_item_books);
                // A new layout manager and BookAdapter are built on each bind, so the inner list
                // shows this item's books even if the row view last showed another item.
                LinearLayoutManager layoutManager = new LinearLayoutManager(context);
                layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                books.setLayoutManager(layoutManager);
                BookAdapter adapter = new BookAdapter(context,
                        item.getTitle(),
                        item.getDataLineType(),
                        item.getKeys(),
                        item.getFroms(),
                        item.getContents()
                );
                books.setAdapter(adapter);
                // addItemDecoration adds one more decoration per call and their offsets add up, so
                // the decoration is attached only when this flag is set. Adding it on every bind
                // would widen the gaps each time.
                if (isInitializeConvertView) {
                    books.addItemDecoration(new BookDecoration());
                }
            }break;
        }
        return convertView;
    }

    class BookAdapter extends RecyclerView.Adapter<BookViewHolder> {

        private Context context;
        String title;
        AncientDataLineType type;
        List<String> keys;
        List<String> froms;
        List<String> cnts;

        /**
         * keys, froms and cnts are read at the same index, and keys alone sets the item count, so
         * froms and cnts must be at least as long as keys.
         */
        public BookAdapter(Context context, String title, AncientDataLineType type, List<String> keys, List<String> froms, List<String> cnts) {
            this.title = title;
            this.type = type;
            this.keys = keys;
            this.froms = froms;
            this.cnts = cnts;
            this.context = context;
        }

        @Override
        public int getItemCount() {
            return keys.size();
        }

        @Override
        public BookViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View book = LayoutInflater.from(context).inflate(R.layout.main_ancient_dataline_book, parent, false);
            BookViewHolder viewHolder = new BookViewHolder(book);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(BookViewHolder holder, int position) {
            holder.bindData(position, title, type, keys.get(position), froms.get(position), cnts.get(position));
        }
    }

    class BookViewHolder extends RecyclerView.ViewHolder {

        TextView cnt;
        TextView from;

        View book;

        public BookViewHolder(View book) {
            super(book);
            this.book = book;
            cnt = (TextView) book.findViewById(R.id.ancient_dataline_book_cnt);
            from = (TextView) book.findViewById(R.id.ancient_dataline_book_from);
        }

        /**
         * Fills one card and stores the title, key, type and full text as tags so the shared
         * bookClick listener can tell which book was tapped.
         */
        public void bindData(int position, String title, AncientDataLineType type, String key, String from, String cnt) {
            // Break the text into lines of five characters each
            StringBuilder sb = new StringBuilder();
            int len = cnt.length();
            int size = len / 5;
            int size_mod = len % 5;
            // When the length is a multiple of five, the last full chunk is kept out of the loop
            // so the text does not end with a newline. For 12 characters size_n is 2, giving two
            // lines of five plus 2 left over. For 10 it is 1, giving one line in the loop and the
            // last five appended after it. For an empty string it is -1, so nothing is appended.
            int size_n = size_mod == 0 ? size - 1 : size;
            for (int i = 0; i < size_n; i++) {
                sb.append(cnt.substring(i * 5, i * 5 + 5));
                sb.append('\n');
            }
            if (size_n >= 0 && size_n * 5 < len) {
                sb.append(cnt.substring(size_n * 5));
            }
            this.cnt.setText(sb.toString());
            this.from.setText(from);
            book.setBackgroundResource(bookBgs[position % bookBgs.length]);
            book.setTag(R.id.tag_title, title);
            book.setTag(R.id.tag_key, key);
            book.setTag(R.id.tag_type, type);
            book.setTag(R.id.tag_cnt, cnt);
            book.setOnClickListener(bookClick);
        }
    }

    class BookDecoration extends RecyclerView.ItemDecoration {

        public BookDecoration() {
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Every card except adapter position 0 gets bookInterval as its left offset, so gaps
            // appear only between cards and not before the first.
            if (parent.getChildAdapterPosition(view) != 0) {
                outRect.set(bookInterval, 0, 0, 0);
            }
        }
    }
}
