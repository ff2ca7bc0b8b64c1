/*
 * Builds the stroke-count index grid and fills shared lookup data as it does so. For each stroke
 * count in DataUtil.bihua, it adds a text label to indexList and stores that group's words from
 * DataUtil.wordBihua in the static DataUtil.huashuMap1. All of this runs during construction, so
 * the map is filled as a side effect of creating the fragment. The labels are then shown in a
 * GridView. Tapping a cell opens HuashuIndex with that label as the "tag" extra and records a
 * statistics event.
 */
package com.youdao.hanyu.view.fragment;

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

public class QueryHuashuFragment {
    private View fragmentView;
    private Activity activity;
    
    private GridView gridView;
    private ArrayAdapter<String> gridAdapter;
    
    private ArrayList<String> indexList;
    
    public QueryHuashuFragment(Activity activity) {
        this.activity = activity;
        
        // The layout is inflated with no parent, so the caller must attach the view returned by
        // getView.
        fragmentView = activity.getLayoutInflater().inflate(R.layout.query_huashu_view, null);
        initView(fragmentView);
    }
    
    private void initView(View view) {
        gridView = (GridView) view.findViewById(R.id.gridview);
        try {
            // The label goes into indexList before the group is looked up, so list positions line
            // up with the order of DataUtil.bihua.
            indexList = new ArrayList<String>(DataUtil.bihua.length);
            for(int i = 0; i < DataUtil.bihua.length; i++) {
                indexList.add(String.valueOf(DataUtil.bihua[i]));
                // A JSONException from any lookup jumps to the outer catch, which skips the
                // adapter and the click listener.
                JSONArray arrayWord = DataUtil.wordBihua.getJSONArray(String.valueOf(DataUtil.bihua[i]));
                if(arrayWord == null || arrayWord.length() < 1) {
                    // An empty or null stroke group gets an empty word list, and the build goes on
                    // with the later groups.
                    DataUtil.huashuMap1.put(String.valueOf(DataUtil.bihua[i]), new ArrayList<String>());
                    continue;
                }
                ArrayList<String> wordList =new ArrayList<String>(arrayWord.length());
                for(int j = 0; j < arrayWord.length(); j++) {
                    // An element that getString rejects is dropped, so a word list can be shorter
                    // than its JSON array.
                    try {
                        wordList.add(arrayWord.getString(j));
                    }catch(JSONException e) {}
                    
                }
                DataUtil.huashuMap1.put(String.valueOf(DataUtil.bihua[i]), wordList);
            }
            // The adapter and indexList are built from the same list in the same order, so a grid
            // position is also a valid index into indexList.
            gridAdapter = new ArrayAdapter<String>(activity, R.layout.word_grid_item, indexList.toArray(new String[indexList.size()]));
            gridView.setAdapter(gridAdapter);
            
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(activity, HuashuIndex.class);
                    // For example, if DataUtil.bihua starts with 1, tapping position 0 sends the
                    // tag "1".
                    intent.putExtra("tag", indexList.get(position));
                    activity.startActivity(intent);
                    // The slide animation must follow startActivity so that it applies to this
                    // transition.
                    activity.overridePendingTransition(R.anim.new_dync_in_from_right, R.anim.new_dync_out_to_left);
                    //统计
                    Stats.doEventStatistics("Bihuashu1st", "Bihuashu1st list number_click", indexList.get(position));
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
