/*
 * Loads the dictionary's index data into static fields shared with the index screens: five JSON
 * objects from bundled files plus a tab-separated pinyin asset, turned into lookup maps.
 * initIndexData must run first, and it builds in a fixed order: pinyin maps, then radical maps,
 * then stroke-count maps, each step reading the JSON objects loaded before it. After each step a
 * finish flag is set and any registered activity handler is sent a message, with what 1 for
 * pinyin, 2 for radicals and 0 for stroke counts, so screens opened early can refresh. Screens
 * built later read the maps and sorted arrays directly.
 */
package com.youdao.hanyu.util;

import com.youdao.hanyu.App;
import com.youdao.hanyu.activity.DictHuashuActivity;
import com.youdao.hanyu.activity.DictPinyinOrBushouActivity;
import com.youdao.hanyu.activity.HuashuActv;
import com.youdao.hanyu.activity.PinyinOrBushouActv;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataUtil {
    // 拼音索引对应的Map
    public static HashMap<String, ArrayList<String>> pinyinMap1 = new HashMap<String, ArrayList<String>>();
    /**
     * Maps a syllable (second column of the pinyin asset) to the sixth-column values of its rows;
     * those values are the keys looked up in wordPinyin.
     */
    public static HashMap<String, ArrayList<String>> pinyinMap2 = new HashMap<String, ArrayList<String>>();
    /**
     * Filled by setPinyinMap3: a wordPinyin key to its words, or null when it has none.
     */
    public static HashMap<String, ArrayList<String>> pinyinMap3 = new HashMap<String, ArrayList<String>>();
    
    // 部首索引对应的Map
    public static HashMap<String, ArrayList<String>> bushouMap1 = new HashMap<String, ArrayList<String>>();
    
    // 笔画索引对应的Map
    public static HashMap<String, ArrayList<String>> huashuMap1 = new HashMap<String, ArrayList<String>>();
    /**
     * Maps a word to its stroke count from bihuaWord, filled while the radical maps are built.
     */
    public static HashMap<String, Integer> huashuMap2 = new HashMap<String, Integer>();
    
    // 拼音、部首、笔画数据加载标识
    public static boolean pinyinFinish = false;
    public static boolean bushouFinish = false;
    public static boolean huashuFinish = false;
    
    // 拼音、部首、笔画数据集
    public static JSONObject wordPinyin;
    public static JSONObject bushouData;
    public static JSONObject bushouWord;
    public static JSONObject wordBihua;
    public static JSONObject bihuaWord;
    /**
     * Stroke counts from wordBihua's keys, sorted ascending.
     */
    public static int[] bihua;
    /**
     * Stroke counts from bushouData's keys, sorted ascending.
     */
    public static int[] bihuaKey;

    /**
     * 初始化所有索引数据
     */
    public static void initIndexData() {
        try {
            // All five parses share one try, so a failure leaves the objects after it without a
            // new value while the map builders below still run.
            wordPinyin = new JSONObject(ReadJsonFile.getJsonString(App.getApp(), "pingyin"));
            wordBihua = new JSONObject(ReadJsonFile.getJsonString(App.getApp(), "wordbihua"));
            bushouData = new JSONObject(ReadJsonFile.getJsonString(App.getApp(), "bushoubihua"));
            bushouWord = new JSONObject(ReadJsonFile.getJsonString(App.getApp(), "bushou"));
            bihuaWord = new JSONObject(ReadJsonFile.getJsonString(App.getApp(), "bihuaword"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        initPinyinMap();
        initBushouMap();
        initHuashuMap();
    }
    
    
    /**
     * 初始化拼音表
     */
    private static void initPinyinMap() {
        try {
            String s;
            String path = "index_data" + File.separator + "pinyin";
            BufferedReader br = new BufferedReader(new InputStreamReader(App.getApp().getResources().getAssets().open(path), "utf-8"));
            // The "zz" start value makes the first row open new groups for both columns, unless a
            // column is literally zz.
            String index1 = "zz";
            String index2 = "zz";
            while ((s = br.readLine()) != null) {
                String[] args = s.split("\t");
                // Only rows with exactly six tab-separated fields are used, and others are skipped
                // silently.
                if (args != null && args.length == 6) {
                    // A group opens only when a column changes from the previous row, so the file
                    // must list rows grouped by letter, then by syllable. Example: rows (a, ai, …,
                    // X), (a, ai, …, Y), (a, an, …, Z) give pinyinMap1 a → [ai, an] and pinyinMap2
                    // ai → [X, Y], an → [Z]. A letter that reappears later replaces its earlier
                    // list.
                    if (!index1.equals(args[0])) {
                        index1 = args[0];
                        pinyinMap1.put(index1, new ArrayList<String>());
                    }
                    if (!index2.equals(args[1])) {
                        index2 = args[1];
                        pinyinMap1.get(index1).add(index2);
                        pinyinMap2.put(index2, new ArrayList<String>());
                    }
                    pinyinMap2.get(index2).add(args[5]);
                }
            }
            br.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        // Runs even if reading failed, resolving words for every sixth-column value gathered so
        // far; a failing lookup skips only that value.
        Iterator<String> iter = pinyinMap2.keySet().iterator();
        while (iter.hasNext()) {
            ArrayList<String> yinjieList = pinyinMap2.get(iter.next());
            if (yinjieList != null && yinjieList.size() > 0) {
                for (int i = 0; i < yinjieList.size(); i++) {
                    try {
                        setPinyinMap3(yinjieList.get(i));
                    } catch (JSONException e) {
                        continue;
                    }
                }
            }
        }
        
        // Set regardless of errors above, so a finished flag does not mean the data is complete.
        pinyinFinish = true;
        if (PinyinOrBushouActv.handler != null) {
            PinyinOrBushouActv.handler.sendMessage(PinyinOrBushouActv.handler.obtainMessage(1));
        }
        if (DictPinyinOrBushouActivity.handler != null) {
            DictPinyinOrBushouActivity.handler.sendMessage(DictPinyinOrBushouActivity.handler.obtainMessage(1));
        }
    }
    
    /**
     * 设置拼音与之对应的字集合的映射表
     * @param yinjie
     * @throws JSONException
     */
    public static void setPinyinMap3(String yinjie) throws JSONException {
        // Computed once per key; a key with no words is stored as null, so containsKey stays true
        // and it is not looked up again.
        if (!pinyinMap3.containsKey(yinjie)) {
            JSONArray array = ResultParserUtil.getJSONArrayFromJson(wordPinyin, yinjie);
            if (array != null && array.length() >= 1) {
                ArrayList<String> wordList = new ArrayList<String>(array.length());
                for (int j = 0; j < array.length(); j++) {
                    String temp;
                    try {
                        temp = array.getString(j);
                    } catch (JSONException e) {
                        continue;
                    }
                    wordList.add(temp);
                }
                pinyinMap3.put(yinjie, wordList);
            } else {
                pinyinMap3.put(yinjie, null);
            }
        }
    }
    
    /**
     * 初始化部首表
     */
    private static void initBushouMap() {
        try {
            JSONArray array = bushouData.names();
            if ((array != null && array.length() > 0)) {
                // A key that is not an int keeps the array default 0 and sorts to the front.
                bihuaKey = new int[array.length()];
                for (int i =0; i < array.length(); i++) {
                    try {
                        bihuaKey[i] = array.getInt(i);
                    } catch (JSONException e) {
                        continue;
                    }
                }
                Arrays.sort(bihuaKey);
                int j;
                for (int i = 0; i < bihuaKey.length; i++) {
                    // For each stroke count in ascending order, each radical listed under it gets
                    // its words from bushouWord, and each word gets its stroke count from
                    // bihuaWord.
                    array = ResultParserUtil.getJSONArrayFromJson(bushouData, String.valueOf(bihuaKey[i]));
                    if (array != null && array.length() >= 1) {
                        ArrayList<String> bushouList = new ArrayList<String>();
                        for (j = 0; j < array.length(); j++) {
                            try {
                                bushouList.add(array.getString(j));
                            } catch (JSONException e) {
                                continue;
                            }
                            JSONArray arrayWord = ResultParserUtil.getJSONArrayFromJson(bushouWord, array.getString(j));
                            if (arrayWord != null && arrayWord.length() >= 1) {
                                ArrayList<String> wordList = new ArrayList<String>(arrayWord.length());
                                for (int k = 0; k < arrayWord.length(); k++) {
                                    String temp;
                                    try {
                                        temp = arrayWord.getString(k);
                                    } catch (JSONException e) {
                                        continue;
                                    }
                                    // Added before the stroke lookup, so a word missing from
                                    // bihuaWord still stays in its radical's list but gets no
                                    // huashuMap2 entry.
                                    wordList.add(temp);
                                    int bihuaCount;
                                    try {
                                        bihuaCount = bihuaWord.getInt(temp);
                                    } catch (JSONException e) {
                                        continue;
                                    }
                                    huashuMap2.put(temp, bihuaCount);
                                }
                                // Radicals with no words get no bushouMap1 entry.
                                bushouMap1.put(array.getString(j), wordList);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Set even after an exception, with the maps holding whatever was built before it.
        bushouFinish = true;
        if (PinyinOrBushouActv.handler != null) {
            PinyinOrBushouActv.handler.sendMessage(PinyinOrBushouActv.handler.obtainMessage(2));
        }
        if (DictPinyinOrBushouActivity.handler != null) {
            DictPinyinOrBushouActivity.handler.sendMessage(DictPinyinOrBushouActivity.handler.obtainMessage(2));
        }
    }
    
    /**
     * 初始化笔画表
     */
    private static void initHuashuMap() {
        // There is no catch here, so a null wordBihua throws out of initIndexData before
        // huashuFinish is set.
        JSONArray array = wordBihua.names();
        bihua = new int[array.length()];
        for (int i = 0;i < array.length(); i++) {
            try {
                bihua[i] = array.getInt(i);
            } catch (JSONException e) {
                continue;
            }
        }
        // Sorting as ints keeps numeric order: keys "10", "2", "1" become 1, 2, 10, not the string
        // order 1, 10, 2.
        Arrays.sort(bihua);
        for (int i = 0;i < bihua.length; i++) {
            JSONArray arrayWord = ResultParserUtil.getJSONArrayFromJson(wordBihua, String.valueOf(bihua[i]));
            if (arrayWord != null && arrayWord.length() >= 1) {
                ArrayList<String> wordList = new ArrayList<String>(arrayWord.length());
                for (int j = 0;j < arrayWord.length(); j++) {
                    try {
                        wordList.add(arrayWord.getString(j));
                    } catch (JSONException e) {
                        continue;
                    }
                }
                huashuMap1.put(String.valueOf(bihua[i]), wordList);
            } else {
                // An empty group is mapped to an empty list and the build goes on, so
                // huashuFinish and the handler message are still reached.
                huashuMap1.put(String.valueOf(bihua[i]), new ArrayList<String>());
            }
        }
        
        huashuFinish = true;
        if (HuashuActv.handler != null) {
            // obtainMessage() with no argument sends what 0, unlike the 1 and 2 used for the
            // pinyin and radical steps.
            HuashuActv.handler.sendMessage(HuashuActv.handler.obtainMessage());
        }
        if (DictHuashuActivity.handler != null) {
            DictHuashuActivity.handler.sendMessage(DictHuashuActivity.handler.obtainMessage());
        }
    }
}
