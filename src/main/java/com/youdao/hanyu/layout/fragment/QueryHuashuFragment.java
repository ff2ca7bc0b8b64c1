/*
 * Builds the stroke-count index screen: it inflates a grid layout, fills it with the sorted stroke
 * counts from DataUtil.bihua, and opens HuashuIndex for the count the user taps. While building
 * the grid labels it also refills DataUtil.huashuMap1 from DataUtil.wordBihua, one word list per
 * count, so DataUtil.initIndexData must have run first. Callers construct it with an Activity and
 * place the view from getView in their own layout.
 */
package com.youdao.hanyu.layout.fragment;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import com.youdao.hanyu.R;
import com.youdao.hanyu.activity.HuashuIndex;
import com.youdao.hanyu.statistics.Stats;
import com.youdao.hanyu.util.DataUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 索引查询-笔画索引
 */
public class QueryHuashuFragment {
    private Activity activity;
    private View fragmentView;
    private GridView gridView;
    private ArrayAdapter<String> gridAdapter;
    private ArrayList<String> indexList;
    
    public QueryHuashuFragment(Activity activity) {
        this.activity = activity;
        // Inflated with no parent, so the caller must attach the view returned by getView.
        this.fragmentView = activity.getLayoutInflater().inflate(R.layout.query_huashu_view, null);
        initView(fragmentView);
    }
    
    private void initView(View view) {
        gridView = (GridView)view.findViewById(R.id.gridview);
        try {
            // DataUtil.bihua is read outside any null check, so it must already be built, or this
            // throws a NullPointerException that the JSONException catch below does not handle.
            indexList = new ArrayList<String>(DataUtil.bihua.length);
            for (int i = 0;i < DataUtil.bihua.length; i++) {
                indexList.add(String.valueOf(DataUtil.bihua[i]));
                // getJSONArray throws when a count has no array, and the outer catch then skips
                // the adapter and listener setup, leaving the grid without items.
                JSONArray arrayWord = DataUtil.wordBihua.getJSONArray(String.valueOf(DataUtil.bihua[i]));
                // An empty word list for a count is mapped to an empty list, and the build goes
                // on with the later counts.
                if (arrayWord != null && arrayWord.length() >= 1) {
                    ArrayList<String> wordList = new ArrayList<String>(arrayWord.length());
                    for (int j = 0;j < arrayWord.length(); j++) {
                        try {
                            wordList.add(arrayWord.getString(j));
                        } catch (JSONException e) {
                            continue;
                        }
                    }
                    DataUtil.huashuMap1.put(String.valueOf(DataUtil.bihua[i]), wordList);
                } else {
                    DataUtil.huashuMap1.put(String.valueOf(DataUtil.bihua[i]), new ArrayList<String>());
                }
            }
            // Labels are the counts in ascending order, e.g. 1, 2, 10, because bihua was sorted as
            // ints.
            gridAdapter = new ArrayAdapter<String>(activity, R.layout.word_grid_item, indexList.toArray(new String[indexList.size()]));
            gridView.setAdapter(gridAdapter);
            gridView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                    Intent intent = new Intent(activity, HuashuIndex.class);
                    // arg2 is the tapped position, which matches indexList because the adapter was
                    // built in the same order; the count string goes to HuashuIndex as the tag
                    // extra.
                    intent.putExtra("tag", indexList.get(arg2));
                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.new_dync_in_from_right, R.anim.new_dync_out_to_left);
                    Stats.doEventStatistics("Bihuashu1st", "Bihuashu1st list number_click", indexList.get(arg2));
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    public View getView() {
        return fragmentView;
    }
}
