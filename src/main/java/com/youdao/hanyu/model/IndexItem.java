/*
 * Holds one group of an index list: a displayed tag, a content key, whether the group is expanded,
 * and its sub-entries with a grid adapter built over them.
 */
package com.youdao.hanyu.model;

import android.content.Context;

import com.youdao.hanyu.adapter.IndexGridAdapter;

import java.util.ArrayList;

/**
 * 汉语字典索引部首、拼音索引
 */
public class IndexItem {
    public static final String indexKey = "index";
    
    /**
     * Starts false, and only setExpand changes it.
     */
    private boolean isExpand = false;
    /**
     * Stays null until setIndexList receives a non-null list.
     */
    private IndexGridAdapter gridAdapter = null;
    private ArrayList<String> indexList;
    private Context context;
    private String tag;
    private String content;
    
    public IndexItem(Context context, String tag, String content){
        this.context = context;
        this.tag = tag;
        this.content = content;
        indexList = new ArrayList<String>();
    }
    
    public String getTag(){
        return tag;
    }
    
    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getContent(){
        return content;
    }
    
    public void setContent(String content) {
        this.content = content;
    }
    
    public boolean isExpand() {
		return isExpand;
	}

	public void setExpand(boolean isExpand) {
		this.isExpand = isExpand;
	}
	
    public ArrayList<String> getIndexList() {
        return indexList;
    }
    
    public void setIndexList(ArrayList<String> indexList, int mode) {
        this.indexList = indexList;
        // A null list is stored but leaves the previous grid adapter in place; otherwise a new
        // IndexGridAdapter is built over the same list with the given mode.
        if (indexList != null) {
            setGridAdapter(new IndexGridAdapter(context, indexList, mode));
        }
    }
    
    public IndexGridAdapter getGridAdapter() {
        return gridAdapter;
    }
    
    public void setGridAdapter(IndexGridAdapter gridAdapter) {
        this.gridAdapter = gridAdapter;
    }
    
}
