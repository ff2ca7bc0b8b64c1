/*
 * Base list adapter: the subclass chooses a row layout per position and fills the row in
 * getItemView, while getView does the inflating and recycling. Each new row gets a ViewHolder
 * stored as its tag, which caches child views by id, so later bindings of a recycled row skip
 * findViewById. The mutators change the backing list and then call notifyDataSetChanged so the
 * list view redraws.
 */
package com.youdao.hanyu.com.youdao.hanyu.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/** List adapter over a data list: inflates getItemResource rows once and hands each a ViewHolder kept in the row's tag. */
public abstract class SimpleBaseAdapter<T> extends BaseAdapter {
    protected Context mContext;
    protected List<T> data;

    public SimpleBaseAdapter(Context context, List<T> data) {
        this.mContext = context;
        // The caller's list is kept by reference, so the mutators below also change that list;
        // null becomes a fresh empty list so getCount returns 0.
        this.data = data == null ? new ArrayList<T>() : data;
    }

    public abstract int getItemResource(int position);

    public abstract View getItemView(int position, View convertView, ViewHolder holder, boolean isInitializeConvertView);

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // True only for a freshly inflated row, letting getItemView do one-time setup such as
        // listeners just once per row view.
        boolean isInitializeConvertView = convertView == null;
        ViewHolder holder;
        if (isInitializeConvertView) {
            // Passing the parent with attach false gives the row the parent's layout params
            // without adding it; the list view adds it itself.
            convertView = LayoutInflater.from(mContext).inflate(getItemResource(position), parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            // A recycled row always came from this method, so its tag is the ViewHolder set above.
            holder = (ViewHolder) convertView.getTag();
        }
        return getItemView(position, convertView, holder, isInitializeConvertView);
    }

    public int getDataSize() {
        return data.size();
    }

    public void replaceAll(List<T> elements) {
        data.clear();
        data.addAll(elements);
        notifyDataSetChanged();
    }

    public void addAll(List<T> elements) {
        data.addAll(elements);
        notifyDataSetChanged();
    }

    public void add(int position, T element) {
        data.add(position, element);
        notifyDataSetChanged();
    }

    public void clear() {
        data.clear();
        notifyDataSetChanged();
    }

    /**
     * Per-row cache of child views; it belongs to a single row view and lives as long as that row
     * is recycled.
     */
    public class ViewHolder {
        private final View itemView;
        private final SparseArray<View> views = new SparseArray<View>();
        private Object[] holderObjs;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }

        @SuppressWarnings("unchecked")
        public <V extends View> V getView(int id) {
            // First lookup of an id searches the row and stores the result; later calls read the
            // SparseArray. The cast is unchecked, so asking for the wrong view type fails at the
            // caller.
            View view = views.get(id);
            if (view == null) {
                view = itemView.findViewById(id);
                views.put(id, view);
            }
            return (V) view;
        }

        /**
         * Free slot for whatever extra per-row objects the subclass wants kept with the holder.
         */
        public void setHolderObjs(Object[] holderObjs) {
            this.holderObjs = holderObjs;
        }

        public Object[] getHolderObjs() {
            return holderObjs;
        }
    }
}
