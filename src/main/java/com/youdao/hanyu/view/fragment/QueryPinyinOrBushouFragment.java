/*
 * Shows a ListView of index groups, either by pinyin initial letter or by radical stroke count,
 * depending on the mode passed in. The constructor inflates the layout and finds the list, then
 * calls initDataList. That method first fills dataList for the chosen mode and only then builds
 * the IndexListAdapter, because the adapter is created from dataList. If mode matches neither
 * constant, dataList stays null when the adapter is built.
 */
package com.youdao.hanyu.view.fragment;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.youdao.hanyu.R;
import com.youdao.hanyu.adapter.IndexListAdapter;
import com.youdao.hanyu.model.IndexItem;
import com.youdao.hanyu.util.DataUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

public class QueryPinyinOrBushouFragment {
    private View fragmentView;
    private Activity activity;
    public static final int INDEX_PINYIN = 1;
    public static final int INDEX_BUSHOU = 2;
    private int mode;
    private ListView listView;
    private IndexListAdapter adapter;
    
    /**
     * Maps each pinyin letter to its position in dataList; it is only filled in pinyin mode.
     */
    private HashMap<String, Integer> pinyinIndexMap;
    
    /**
     * 
     * @param activity
     * @param mode 选择展示拼音列表还是部首列表
     */
    public QueryPinyinOrBushouFragment(Activity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
        
        fragmentView = activity.getLayoutInflater().inflate(R.layout.query_pinyin_bushou_view, null);
        listView = (ListView) fragmentView.findViewById(R.id.indexlist);
        initDataList();
    }
    
    /**
     * The order of this list is the order of rows on screen.
     */
    private ArrayList<IndexItem> dataList;
    private void initDataList() {
        if(mode == INDEX_PINYIN) {
            initPinyinList();
        }else if(mode == INDEX_BUSHOU) {
            initBushouList();
        }
        adapter = new IndexListAdapter(activity, dataList, 1, mode, listView);
        listView.setAdapter(adapter);
    }
    
    private void initPinyinList() {
        pinyinIndexMap = new HashMap<String, Integer>();
        dataList = new ArrayList<IndexItem>(DataUtil.pinyinMap1.size());
        // The fixed a–z array makes the rows alphabetical, whatever order the map uses; letters
        // missing from pinyinMap1 get no row.
        String[] arr = "a b c d e f g h i j k l m n o p q r s t u v w x y z".split(" ");
        for (int i = 0 ;i < arr.length; i++) {
            if(DataUtil.pinyinMap1.containsKey(arr[i])) {
                IndexItem item = new IndexItem(activity, arr[i], arr[i]);
                item.setIndexList(DataUtil.pinyinMap1.get(arr[i]), 1);
                dataList.add(item);
                // Positions count only the letters that were added. For example, if "a" is missing
                // and "b" is present, "b" maps to 0.
                pinyinIndexMap.put(arr[i], dataList.size()-1);
            }
        }
    }
    
    private void initBushouList() {
        try {
            // The capacity is only a hint: stroke counts with no radicals are skipped, so the list
            // may end up shorter.
            dataList = new ArrayList<IndexItem>(DataUtil.bihuaKey.length);
            for(int i = 0; i < DataUtil.bihuaKey.length; i++) {
                JSONArray array = DataUtil.bushouData.getJSONArray(String.valueOf(DataUtil.bihuaKey[i]));
                if(array == null || array.length() < 1) {
                    continue;
                }
                // The visible label is the hua_fix string resource filled with the stroke count,
                // while the bare count is passed as the second value.
                IndexItem item = new IndexItem(activity, activity.getString(R.string.hua_fix, String.valueOf(DataUtil.bihuaKey[i])), String.valueOf(DataUtil.bihuaKey[i]));
                ArrayList<String> bushouList =new ArrayList<String>();
                for(int j = 0; j < array.length(); j++) {
                    // A radical that getString rejects is skipped, and the rest of the group is
                    // kept.
                    try {
                        bushouList.add(array.getString(j));
                    }catch(JSONException e) {}
                    
                }
                item.setIndexList(bushouList, 2);
                dataList.add(item);
            }
        }catch(Exception e ) {
            e.printStackTrace();
        }
    }
    
    public View getView() {
        return fragmentView;
    }
    
    
}
