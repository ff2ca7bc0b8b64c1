/*
 * Wraps the app's default SharedPreferences, fetched once in a static block from DictApplication,
 * with typed getters and setters for a fixed set of key constants. Defaults depend on the reader:
 * getBoolean gives true for a missing key, while isNeedToOpen and isAutoDownLoad give false and
 * getInt gives 0. So isInitDatabase and isFirstQueryDetail read true on a fresh install. The
 * setters commit synchronously.
 */
package com.youdao.hanyu.util;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

import com.youdao.hanyu.DictApplication;

public class PreferenceUtil {

	public static final String GUIDE_VERSION="guide_version";
	
	public static final String SUGGEST_DB_VERSION="suggest_db_version";
	public static final String OFFLINE_DB_VERSION="offline_db_version";
	
	public static final String QUERY_CLEAR_TIME="query_clear_time";
	public static final String QUERY_VERSION="query_version";
	
	public static final String AUTO_DOWNLOAD="auto_download";
	
	public static final String INIT_DATABASE="init_database";
	
	public static final String FIRST_QUERY_DETAIL="first_query_detail";
	
	public static SharedPreferences mPreferences;
	
	static{
		
		mPreferences= PreferenceManager.getDefaultSharedPreferences(DictApplication.getInstance());
		
	}
	
	public static boolean getBoolean(String title){
		// A missing key reads as true.
		return mPreferences.getBoolean(title, true);
	}
	public static void setBoolean(String title,boolean value){
		
		Editor editor=mPreferences.edit();
		editor.putBoolean(title, value);
		// commit writes before returning; its success flag is ignored.
		editor.commit();
	}
	
	public static int getInt(String title){
		return mPreferences.getInt(title, 0);
	}
	public static void setInt(String title,int value){
		
		Editor editor=mPreferences.edit();
		editor.putInt(title, value);
		editor.commit();
	}
	
	public static boolean isNeedToOpen(String title) {
		// Same storage as getBoolean but with default false, so an unset key reads false here and
		// true there.
		return mPreferences.getBoolean(title, false);
	}


	public static void setNeedToOpen(String title,boolean isNeedToOpen) {
		setBoolean(title, isNeedToOpen);
	}
	
	/******************************guide_version******************************/
	
	public static int getGuideVersion(){
		return getInt(GUIDE_VERSION);
	}
	public static void setGuideVersion(int newVersion){
		setInt(GUIDE_VERSION, newVersion);
	}
	
	/******************************DB_version******************************/
	
	public static int getDBVersion(String title){
		// The title is SUGGEST_DB_VERSION or OFFLINE_DB_VERSION; an unset version reads 0.
		return getInt(title);
	}
	public static void setDBVersion(String title,int version){
		setInt(title, version);
	}
	
	/******************************auto_download******************************/
	
	public static boolean isAutoDownLoad(){
		return mPreferences.getBoolean(AUTO_DOWNLOAD, false);
	}
	
	public static void setAutoDownLoad(boolean isNeedToOpen){
		setBoolean(AUTO_DOWNLOAD, isNeedToOpen);
	}
	
	/******************************init_database******************************/

	public static boolean isInitDatabase(){
		return getBoolean(INIT_DATABASE);
	}
	
	public static void setInitDatabase(boolean isInit){
		setBoolean(INIT_DATABASE, isInit);
		
	}

	/******************************query_version******************************/
	
	public static int getQueryVersion(){
		return getInt(QUERY_VERSION);
	}
	public static void setQueryVersion(int version){
		setInt(QUERY_VERSION, version);
	}

	
	/******************************query_clear_time******************************/
	
	public static int getQueryClearTime(){
		return getInt(QUERY_CLEAR_TIME);
	}
	public static void setQueryClearTime(int time){
		setInt(QUERY_CLEAR_TIME, time);
	}

	/******************************query_detail******************************/

	public static boolean isFirstQueryDetail(){
		return getBoolean(FIRST_QUERY_DETAIL);
	}
	
	
}
