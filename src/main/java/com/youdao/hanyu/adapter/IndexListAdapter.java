/*
 * Adapts a list of IndexItem rows to a ListView, each row a foldable card whose grid lists the
 * item's entries. Expansion state lives in each IndexItem, so setView re-applies it on every bind
 * and recycled views show the right state. Tapping a title flips that state, redraws the list and
 * may scroll so the opened card is visible. Tapping a grid cell opens either a second-level index
 * page (level one) or the character detail page (level two), carrying the mode through, and logs a
 * statistics event.
 */
package com.youdao.hanyu.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.youdao.hanyu.R;
import com.youdao.hanyu.activity.DetailActv;
import com.youdao.hanyu.activity.PinyinOrBushouActv;
import com.youdao.hanyu.activity.PinyinOrBushouIndex;
import com.youdao.hanyu.com.youdao.hanyu.env.Env;
import com.youdao.hanyu.model.IndexItem;
import com.youdao.hanyu.statistics.Stats;
import com.youdao.hanyu.widget.NoScrollGridView;
import com.youdao.hanyu.view.WordResultCardView;

import java.util.ArrayList;

/**
 * 索引列表适配器
 */
public class IndexListAdapter extends BaseAdapter {

    public static final int INDEX_LEVEL_ONE = 1;        // 一级索引列表
    public static final int INDEX_LEVEL_TWO = 2;        // 二级索引列表

    private Context context = null;
    /**
     * Held by reference; may be null, which getCount treats as empty.
     */
    private ArrayList<IndexItem> list = null;           // 列表数据
    /**
     * Created on the thread that builds the adapter, so the delayed scroll check runs on that
     * thread's looper.
     */
    private Handler handler = null;
    private int level;                                  // 索引级数
    private int mode;                                   // 拼音1&部首2
    private ListView listView;
    /**
     * Reused buffer for getLocationOnScreen, overwritten on each title tap.
     */
    private int[] coord;

    public IndexListAdapter(Context c, ArrayList<IndexItem> list, int level, int mode, ListView listView) {
        this.context = c;
        this.list = list;
        this.level = level;
        this.mode = mode;
        this.listView = listView;
        this.coord = new int[2];

        this.handler = new Handler();
    }

    @Override
    public int getCount() {
        return list!=null ? list.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null rather than throwing for positions past the end.
        return position < list.size() ? list.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = null;
        // For out-of-range positions nothing is inflated and null is returned.
        if (position < list.size()) {
            final ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                LayoutInflater mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = mInflater.inflate(R.layout.query_index_item, null);
                holder.indexCardView = (WordResultCardView)convertView.findViewById(R.id.index_card_view);
                holder.divideLine = (ImageView) convertView.findViewById(R.id.divide_line);
                holder.gridView = (NoScrollGridView)convertView.findViewById(R.id.gridview);//网格列表
                // Pinyin first-level rows use four grid columns; mode and level are fixed per
                // adapter, so a recycled view already has the right count.
                if(mode==1 && level==1){//拼音
                	holder.gridView.setNumColumns(4);
                }
                
                convertView.setTag(holder); // 复用缓存层
            } else {
                holder = (ViewHolder)convertView.getTag();
            }

            // Runs on both new and recycled views, so all per-position content and listeners are
            // set in setView.
            setView(holder, position);
            view = convertView;
        }
        return view;
    }

    /**
     * 给ListItem上View赋值/赋事件
     * @param holder 当前listItem缓存层
     * @param position 数据编号
     */
    private void setView(final ViewHolder holder, final int position) {

        holder.indexCardView.setTitle(list.get(position).getTag());

        if (list.get(position).getGridAdapter() != null) {
            holder.gridView.setAdapter(list.get(position).getGridAdapter());
        }
        
        // The divider's background follows the card: one drawable when it expands, another when it
        // folds.
        holder.indexCardView.setOnExpandedListener(new WordResultCardView.OnExpandedListener() {
			
			@Override
			public void onExpanded() {
				holder.divideLine.setBackgroundResource(R.drawable.divide_line_bg_expand);
			}
		});
        
        holder.indexCardView.setOnFoldListener(new WordResultCardView.OnFoldListener() {
			
			@Override
			public void onFold() {
				holder.divideLine.setBackgroundResource(R.drawable.divide_line_bg_fold);
			}
		});

        // Taken from the model rather than the view, so a recycled view does not keep another
        // row's state.
        if (list.get(position).isExpand()) {
            holder.indexCardView.expand();
        }
        else {
            holder.indexCardView.fold();
        }
        
        // 标题点击事件
        holder.indexCardView.setOnTitleClickListener(new WordResultCardView.OnTitleClickListener() {
			
			@Override
			public void onTitleClick() {
				list.get(position).setExpand(!list.get(position).isExpand());
                    // The title's screen y is read before notifyDataSetChanged rebinds the rows.
                    holder.indexCardView.getTitleView().getLocationOnScreen(coord);
                    final int y = coord[1];
                    notifyDataSetChanged();
                    if (list.get(position).isExpand()) {
                    	// The check runs 100 ms later and only when the row was just expanded;
                    	// folding never scrolls.
                    	handler.postDelayed(new Runnable() {
							
							@Override
							public void run() {
								// 如果（屏幕高度 - 卡片视图高度 - 70） < y，则滚屏1/4个屏幕高度
	                            if (Env.agent().screenHeight() - holder.indexCardView.getHeight() - 70 < y) {
	                            	listView.smoothScrollBy(Env.agent().screenHeight()/4, 300);
	                            }
							}
						}, 100);
                    }
			}
		});
        
        // gridView单元项点击监听
        holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos1,
					long id) {
				// context is cast to Activity in both branches, so the adapter must be built with
				// an Activity.
				if (level == INDEX_LEVEL_ONE) {
                    // 一级索引的单元点击，启动二级索引界面
                    String tag = (String)list.get(position).getIndexList().get(pos1);// 该项gridview上显示的标签
                    Intent intent = new Intent(context, PinyinOrBushouIndex.class);
                    intent.putExtra("mode", mode);
                    intent.putExtra("tag", tag);
                    // For radical rows the second-level page parses this as the radical's stroke
                    // count and looks it up itself when it is not a number.
                    intent.putExtra("content", list.get(position).getContent());
                    context.startActivity(intent);
                    ((Activity)context).overridePendingTransition(R.anim.new_dync_in_from_right, R.anim.new_dync_out_to_left);
                    if (mode == 1) {
                    	// Level-one events are logged under PinyinOrBushouActv's page name.
                    	Stats.doEventStatistics(PinyinOrBushouActv.PAGE_NAME, "Pinyin1st list pinyin_click", tag);
                    } else {
                    	Stats.doEventStatistics(PinyinOrBushouActv.PAGE_NAME, "Bushou1st list bushou_click", tag);
                    }
                }
                else if (level == INDEX_LEVEL_TWO) {
                    // 二级索引则打开汉字详情界面
                    String word = (String)list.get(position).getIndexList().get(pos1);
                    Intent intent = new Intent(context, DetailActv.class);
                    intent.putExtra("word", word);
                    context.startActivity(intent);
                    ((Activity)context).overridePendingTransition(R.anim.new_dync_in_from_right, R.anim.new_dync_out_to_left);
                    if (mode == 1) {
                    	// Uses the static page name that PinyinOrBushouIndex set in its onCreate.
                    	Stats.doEventStatistics(PinyinOrBushouIndex.PAGE_NAME, "Pinyin2nd list hanzi_click", word);
                    } else {
                    	Stats.doEventStatistics(PinyinOrBushouIndex.PAGE_NAME, "Bushou2nd list hanzi_click", word);
                    }
                }
			}
		});
    }

    /**
     * Cached in the row view's tag so findViewById runs only when a row is first inflated.
     */
    public final class ViewHolder {
        public WordResultCardView indexCardView;        // 卡片视图
        public ImageView divideLine;					// 分隔线
        public NoScrollGridView gridView;               // 网格列表
    }
}
