/*
 * Builds a list screen for either the pinyin or the radical index, chosen by the mode passed in.
 * The constructor inflates the layout and finds the list, then initDataList builds one IndexItem
 * per group from DataUtil's prepared data and binds them through IndexListAdapter. Pinyin mode
 * groups syllables under initial letters from pinyinMap1; radical mode groups radicals under
 * stroke counts from bushouData and bihuaKey.
 */
package com.youdao.hanyu.layout.fragment;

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

/**
 * 拼音或部首索引fragment
 */
public class QueryPinyinOrBushouFragment {
    public static final int INDEX_PINYIN = 1;
    public static final int INDEX_BUSHOU = 2;
    
    private Activity activity;
    private View fragmentView;
    private ListView listView;
    private IndexListAdapter adapter;
    private ArrayList<IndexItem> dataList;
    /**
     * Holds INDEX_PINYIN or INDEX_BUSHOU, and is also passed on to each item's grid adapter.
     */
    private int mode;
    private HashMap<String, Integer> pinyinIndexMap;
    
    
    public QueryPinyinOrBushouFragment(Activity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
        this.fragmentView = activity.getLayoutInflater().inflate(R.layout.query_pinyin_bushou_view, null);
        
        listView = (ListView)fragmentView.findViewById(R.id.indexlist);
        initDataList();
    }
    
    private void initDataList() {
        // Any other mode builds no list, so dataList stays null when it is handed to the adapter.
        if (mode == INDEX_PINYIN) {
            initPinyinList();
        } else if (mode == INDEX_BUSHOU) {
            initBushouList();
        }
        adapter = new IndexListAdapter(activity, dataList, 1, mode, listView);
        listView.setAdapter(adapter);
    }
    
    private void initPinyinList() {
        pinyinIndexMap = new HashMap<String, Integer>();
        dataList = new ArrayList<IndexItem>(DataUtil.pinyinMap1.size());
        
        // Letters are tried in alphabetical order and only those present in pinyinMap1 get an
        // item, so positions skip missing letters: if only a, b and d exist, pinyinIndexMap maps d
        // to position 2.
        String keyValue = "a b c d e f g h i j k l m n o p q r s t u v w x y z";
        String[] arr = keyValue.split(" ");
        for (int i = 0; i < arr.length; i++) {
            if (DataUtil.pinyinMap1.containsKey(arr[i])) {
                IndexItem item = new IndexItem(activity, arr[i], arr[i]);
                // The item keeps the same list object that pinyinMap1 holds for this letter.
                item.setIndexList(DataUtil.pinyinMap1.get(arr[i]), INDEX_PINYIN);
                dataList.add(item);
                pinyinIndexMap.put(arr[i], dataList.size() - 1);
            }
        }
    }
    
    
    private void initBushouList() {
        try {
            JSONArray array;
            dataList = new ArrayList<IndexItem>(DataUtil.bihuaKey.length);
            for (int i = 0; i < DataUtil.bihuaKey.length; i++) {
                // Counts come from bihuaKey in ascending order, and a count whose array is empty
                // gets no item.
                array = DataUtil.bushouData.getJSONArray(String.valueOf(DataUtil.bihuaKey[i]));
                if (array != null && array.length() >= 1) {
                    // The visible tag is the count formatted with the hua_fix string, while the
                    // content stays the bare count.
                    IndexItem item = new IndexItem(activity, activity.getString(R.string.hua_fix, 
                                                    String.valueOf(DataUtil.bihuaKey[i])),String.valueOf(DataUtil.bihuaKey[i]));
                    ArrayList<String> bushouList = new ArrayList<String>();
                    for (int j = 0; j < array.length(); j++) {
                        try {
                            bushouList.add(array.getString(j));
                        } catch (JSONException e) {
                            continue;
                        }
                    }
                    item.setIndexList(bushouList, INDEX_BUSHOU);
                    dataList.add(item);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    
    public View getView() {
        return fragmentView;
    }
    
}
