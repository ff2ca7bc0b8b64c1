/*
 * Starts the application. It stores a static reference to itself so other code can reach it, then
 * starts a background thread that loads the pinyin typeface into a static field and creates or
 * updates the bundled databases. The databases are updated when the version numbers in the raw
 * "cndict" properties are higher than the ones stored in preferences. The thread then signals the
 * guide screen and builds the index data. Meanwhile the main thread goes on to initialise the
 * other helpers without waiting for that work.
 */
package com.youdao.hanyu;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.preference.PreferenceManager;

import com.youdao.common.TK12yuwen;
import com.youdao.hanyu.activity.DictGuideActivity;
import com.youdao.hanyu.adapter.IndexGridAdapter;
import com.youdao.hanyu.com.youdao.hanyu.env.Env;
import com.youdao.hanyu.statistics.Stats;
import com.youdao.hanyu.util.DataUtil;
import com.youdao.hanyu.util.DatabaseUtil;
import com.youdao.hanyu.util.PreferenceUtil;

import java.util.Properties;

public class DictApplication extends YuwenApplication {
	/**
	 * Set in onCreate, so it is null until the application has been created.
	 */
	private static DictApplication instance = null;
	/**
	 * Lazily loaded cache of the "cndict" properties, filled by the first call to loadProperties.
	 */
	private Properties props = null;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		
		// The database and font work runs off the main thread so startup is not blocked.
		new Thread() {
			@Override
			public void run() {
				if (IndexGridAdapter.typeFacePinyin == null) {
					IndexGridAdapter.typeFacePinyin = Typeface.createFromAsset(getAssets(), "font/DroidSansFallback.ttf");
				}
				if (isNeedToUpdateDatabse()) {
					// The database is created only while the first-init flag is set, and the flag
					// is then cleared. Later version bumps therefore only run updateDatabase.
					if (PreferenceUtil.isInitDatabase()) {
						DatabaseUtil.createDatabase(instance);
						PreferenceUtil.setInitDatabase(false);
					}
					DatabaseUtil.updateDatabase(instance);
					// The guide screen's handler is null when that screen is not open, so the
					// finish signal is sent only if someone is listening.
					if (DictGuideActivity.handler != null) {
						DictGuideActivity.handler.sendMessage(DictGuideActivity.handler.obtainMessage());
					}
				}
				// Runs whether or not a database update happened.
				DataUtil.initIndexData();
			}
		}.start();
		// what its Stats reads
		Prop.init(instance);
		TK12yuwen.init(instance);
		Env.init(instance);        
		Stats.init(instance);
	}

	public static DictApplication getInstance(){
		return instance;
	}
	
	/**
	 * Returns true only on the first call for a given event key, because the key is then written
	 * as false with a synchronous commit.
	 */
	public static boolean isFirstTime(String event, Context context) {    
		boolean isFirstTime = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(event, true);    
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(event, false).commit();    
		return isFirstTime;    
	}
	
	/**
	 * Drops any parenthesised suffix from the version name, e.g. "2.1.0 (beta)" becomes "2.1.0".
	 */
	public String getApplicationVersion() {
		String version = getVersionName();
		int index = version.indexOf('(');
		if (index != -1) {
			version = version.substring(0, index);
		}
		return version.trim();
	}
	
	public String getVersionName() {
		// Fallback used when the package lookup throws NameNotFoundException.
		String version = "1.0.0";

		try {
			PackageManager pm = getApplicationContext().getPackageManager();
			PackageInfo pInfo = pm.getPackageInfo(getApplicationContext().getPackageName(), 0);
			version = pInfo.versionName;
		} catch (PackageManager.NameNotFoundException ex) {
		}

		return version;
	}
	
	/**
	 * Loads the properties only once. If loading fails, the empty or partly filled object is still
	 * cached, so each getter falls back to its "0" default.
	 */
	public Properties loadProperties() {
		if (props == null) {
			props = new Properties();
			try {
				int identify = getResources().getIdentifier("cndict", "raw", getPackageName());
				props.load(getResources().openRawResource(identify));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return props;
	}
	
	public boolean isNeedToShowGuide() {
		// The guide is shown on any pending database update, or when the bundled guide version
		// exceeds the one stored.
		return isNeedToUpdateSuggest() || isNeedToUpdateOffline() || (getGuideVersion() > PreferenceUtil.getGuideVersion());
	}
	
	public boolean isNeedToUpdateDatabse() {
		return isNeedToUpdateSuggest() || isNeedToUpdateOffline();
	}
	
	public boolean isNeedToUpdateSuggest() {
		return getDBSuggestVersion() > PreferenceUtil.getDBVersion("suggest_db_version");
	}
	
	public boolean isNeedToUpdateOffline() {
		return getDBOfflineVersion() > PreferenceUtil.getDBVersion("offline_db_version");
	}
	
	/**
	 * 輸入聯想詞數據庫的版本號
	 */
	public int getDBSuggestVersion() {
		// Example: dbSuggest=3 with a stored value of 2 makes isNeedToUpdateSuggest true. A
		// non-numeric value throws NumberFormatException.
		return Integer.parseInt(loadProperties().getProperty("dbSuggest", "0"));
	}
	
	/**
	 * 離線(詳情)數據庫版本號
	 */
	public int getDBOfflineVersion() {
		return Integer.parseInt(loadProperties().getProperty("dbOffline", "0"));
	}
	
	/**
	 * 引導頁版本號
	 */
	public int getGuideVersion() {
		return Integer.parseInt(loadProperties().getProperty("guideVersion", "0"));
	}

}
