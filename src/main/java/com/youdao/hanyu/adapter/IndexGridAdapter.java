/*
 * Feeds a grid with one text cell per list string. It inflates the pinyin cell layout in pinyin
 * mode and the plain layout for any other mode value.
 */
package com.youdao.hanyu.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.youdao.hanyu.R;

import java.util.List;

/**
 * 索引网格适配器: one cell per pinyin (mode 1) or radical/character (mode 2) of an index entry.
 */
public class IndexGridAdapter extends BaseAdapter {

    public static final int MODE_PINYIN = 1;

    /** The font that shows pinyin tone marks; set at start-up, null until then. */
    public static Typeface typeFacePinyin;

    private LayoutInflater inflater;
    private List<String> list;
    private int mode;

    public IndexGridAdapter(Context context, List<String> list, int mode) {
        this.inflater = LayoutInflater.from(context);
        this.list = list;
        this.mode = mode;
    }

    @Override
    public int getCount() {
        // A null list shows as an empty grid.
        return list != null ? list.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled cells are reused as they are, so the pinyin typeface is applied only when a
        // cell is first inflated. Cells made before typeFacePinyin is set keep the default font.
        TextView cell = (TextView) convertView;
        if (cell == null) {
            cell = (TextView) inflater.inflate(mode == MODE_PINYIN ? R.layout.index_grid_item_pinyin : R.layout.index_grid_item, parent, false);
            if (mode == MODE_PINYIN && typeFacePinyin != null) {
                cell.setTypeface(typeFacePinyin);
            }
        }
        cell.setText(list.get(position));
        return cell;
    }
}
