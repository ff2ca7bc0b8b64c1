/*
 * Runs the app's main screen, a four-tab host whose content views all implement MainTabCnt and get
 * init when selected and onResume when the activity resumes. Startup in initControls builds the
 * tabs, shows a one-off notice dialog and a per-version rating prompt, starts update checks, and
 * loads the cached offline dictionary list through offlineCallback. It then sends one usage log
 * for each setting. It registers itself as YuwenApplication.app.mainActivity so other screens can
 * reach the last tab through setMainMineLayoutInit. finish needs two presses within two seconds,
 * and the second press ends the process.
 */
package com.youdao.hanyu.com.youdao.hanyu.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.michael.easydialog.EasyDialog;
import com.youdao.hanyu.LocalStorage;
import com.youdao.hanyu.R;
import com.youdao.hanyu.YuwenApplication;
import com.youdao.hanyu.com.youdao.hanyu.activity.base.BaseActivity;
import com.youdao.hanyu.com.youdao.hanyu.annotation.ViewId;
import com.youdao.hanyu.com.youdao.hanyu.callback.YuwenCallBack;
import com.youdao.hanyu.com.youdao.hanyu.db.DBClient;
import com.youdao.hanyu.com.youdao.hanyu.db.OfflineDictDB;
import com.youdao.hanyu.com.youdao.hanyu.layout.MainMine;
import com.youdao.hanyu.com.youdao.hanyu.model.OfflineModel;
import com.youdao.hanyu.com.youdao.hanyu.network.YuwenClient;
import com.youdao.hanyu.com.youdao.hanyu.notification.QuickEventNotify;
import com.youdao.hanyu.com.youdao.hanyu.statistics.AppLog;
import com.youdao.hanyu.com.youdao.hanyu.statistics.YuwenServerLog;
import com.youdao.hanyu.com.youdao.hanyu.updator.SoftwareUpdater;
import com.youdao.hanyu.com.youdao.hanyu.utils.SystemUtils;
import com.youdao.hanyu.com.youdao.hanyu.utils.ToastUtils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends BaseActivity {
	public static final int MAIN_FLAG = 1010101;
	/**
	 * Static and read in initControls, so it must be set before the activity is created to choose
	 * the first tab. It indexes tabCnts and must stay between 0 and 3.
	 */
	public static int initTabIndex = 0;
	@ViewId(R.id.main_tabHost) private TabHost tabHost;
	private boolean isExit = false;
	/**
	 * Tab content ids in tab order; each index doubles as the tab's string id, and the last one
	 * must be the MainMine view.
	 */
	private final int[] tabCnts = {R.id.main_dict, R.id.main_ancient, R.id.main_find, R.id.main_mine};
	private AlertDialog scoreGuideDialog;
	private EasyDialog dialog;
	/**
	 * Reads objs[1] as the cached config object, takes param.data as an array of JSON strings, and
	 * copies each entry onto the OfflineDictDB found by the entry's name.
	 */
	private YuwenCallBack offlineCallback = new YuwenCallBack() {
		@Override public void run() {
			JSONObject obj = (JSONObject)getobjs()[1];
			JSONObject param = obj.optJSONObject("param");
			Gson gson = new Gson();
			JSONArray data = param.optJSONArray("data");
			for (int i = 0; i < data.length(); i++) {
				String str = data.optString(i);
				OfflineModel model = gson.fromJson(str, OfflineModel.class);
				OfflineDictDB offlinDict = OfflineDictDB.get(model.getName());
				offlinDict.name = model.getTitle();
				offlinDict.ver = model.getVersion();
				offlinDict.compressedSize = model.getCompressedSize();
				offlinDict.unCompressedSize = model.getUnCompressedSize();
				offlinDict.url = model.getUrl();
				offlinDict.recMsg = model.getRecMessage();
				
				// A dictionary is marked out of date when its server version differs from the
				// version stored under this key. A missing key reads as 0, so version 3 with
				// nothing stored counts as out of date, and so does version 3 stored as 2.
				String key = "offlineDict_" + offlinDict.toString() + "_ver";
				offlinDict.isOutDate = offlinDict.ver != LocalStorage.getInt(key, 0);
			}
			// After the cache is applied, the same config is requested online when a network is
			// up, with an empty callback.
			if (SystemUtils.isNetAvaiable()) 
				YuwenClient.searchOnLine("offline_dict_list_config", new YuwenCallBack() {
					@Override public void run() {}
				}, "param");
		}
	};
	
	/**
	 * Tab ids are the strings "0" to "3" set in initControls, so parsing the id gives back the
	 * index into tabCnts.
	 */
	private TabHost.OnTabChangeListener selectorChange = new TabHost.OnTabChangeListener() {		
		@Override public void onTabChanged(String tabId) {
			((MainTabCnt)findViewById(tabCnts[Integer.parseInt(tabId)])).init();
		}
	};
	
	@Override protected int getLayoutId() {return R.layout.activity_main;}
	@Override protected void readIntent() {}

	@Override protected void onDestroy() {
		super.onDestroy();
		// The notice dialog is created in every initControls, so it is dismissed here when the
		// activity goes away.
		if (dialog != null) dialog.dismiss();
	}

	@Override protected void initControls(Bundle savedInstanceState) {
		dialog = SystemUtils.getToastDialog(this);
		if (SystemUtils.hasShown == false && SystemUtils.shouldShowKiddictDialog()) {
			dialog.show();
		}
		
		// Set before any tab is built, so callers such as NickNameEditActivity can find this
		// activity.
		YuwenApplication.app.mainActivity = this;
		tabHost.setup();
		String[] tabLbls = {"词典", "古诗文", "发现", "我的"};
		for (int i = 0; i < tabLbls.length; i++) {
			TabHost.TabSpec tab = tabHost.newTabSpec(String.valueOf(i));
			View tabView = getLayoutInflater().inflate(R.layout.main_tab_item, null);
			// The tab icon drawable is level-based, and level i picks the icon for tab i.
			tabView.findViewById(R.id.main_tab_ic).getBackground().setLevel(i);
			((TextView)tabView.findViewById(R.id.main_tab_lbl)).setText(tabLbls[i]);
			tab.setIndicator(tabView);
			tab.setContent(tabCnts[i]);
			tabHost.addTab(tab);
		}
		tabHost.setOnTabChangedListener(selectorChange);
		// setCurrentTab does not fire the listener when the index is already current, as tab 0 is
		// after the first addTab, so the chosen tab is initialised directly below.
		tabHost.setCurrentTab(initTabIndex);
		((MainTabCnt)findViewById(tabCnts[initTabIndex])).init();
		showQuickDictNotify();
		scoreGuide();
		
		YuwenClient.callForAppInitEvent();
		SoftwareUpdater.getInstance().setNotifyNoUpdates(false, true);
		SoftwareUpdater.getInstance().tryToUpdate(this, true);
		
		DBClient.cacheLocalGet("offline_dict_list_config", offlineCallback, "param");
		
		// Each log event gets a fresh map, so no keys carry over from one event to the next.
		HashMap<String, String> logmap = new HashMap<String, String>();
		if (SystemUtils.isWifi(this)) logmap.put("type", "wifi");
		else logmap.put("type", "other");
		YuwenServerLog.logForApp(AppLog.app_network, logmap);
		
		logmap = new HashMap<String, String>();
		logmap.put("type", LocalStorage.isQuickQueryInNotification.getBoolean() + "");
		YuwenServerLog.logForApp(AppLog.app_quick_search_enable, logmap);
		
		logmap = new HashMap<String, String>();
		logmap.put("type", LocalStorage.exerciseExpandAnswer.getBoolean() + "");
		YuwenServerLog.logForApp(AppLog.app_exercise_default_open, logmap);
		
		logmap = new HashMap<String, String>();
		logmap.put("type", LocalStorage.isNightMode.getBoolean() + "");
		YuwenServerLog.logForApp(AppLog.app_night_mode_enable, logmap);
	
		logmap = new HashMap<String, String>();
		if (YuwenApplication.userInfo == null) {
			logmap.put("type", "no");
			logmap.put("q", "null");
		} else {
			logmap.put("type", "yes");
			logmap.put("q", YuwenApplication.userInfo.getUserId());
		}
		YuwenServerLog.logForApp(AppLog.app_user_has_login, logmap);
		
		logmap = new HashMap<String, String>();
		logmap.put("q", LocalStorage.grade.toString() + " + " + LocalStorage.book.toString());
		YuwenServerLog.logForApp(AppLog.app_grade_textbook, logmap);
	}

	@Override protected void setListeners() {}

	/**
	 * The first call only arms isExit and shows a hint; a second call within 2000 ms finishes and
	 * kills the process. After the delay the flag resets, and the next call hints again.
	 */
	@Override public void finish() {
		if (isExit) {
			int pid = android.os.Process.myPid();
			super.finish();
			android.os.Process.killProcess(pid);
		} else {
			isExit = true;
			ToastUtils.showToast(R.string.double_click_exit);
			YuwenApplication.handler.postDelayed(new Runnable() {
				@Override public void run() {
					isExit = false;
				}
			}, 2000);
		}	
	}
	
	public interface MainTabCnt {void init(); void onResume();}

	/**
	 * The flag is set before init so that init runs with the new initialised state.
	 */
	public void setMainMineLayoutInit(boolean flag) {
		MainMine mm = (MainMine)findViewById(tabCnts[tabCnts.length - 1]);
		mm.setInitialized(flag);
		mm.init();
	}
	
	@Override protected void onResume() {
		super.onResume();
		// Every tab view is cast to MainTabCnt, so all four content views must implement it.
		for (int i = 0; i < tabCnts.length; i++) {
			MainTabCnt mtc = (MainTabCnt)findViewById(tabCnts[i]);
			mtc.onResume();
		}
	}
	
	//显示快速查询通知提醒
	private void showQuickDictNotify() {
			QuickEventNotify qen = new QuickEventNotify(this);
			qen.showQuickDictNotify();
	}
	
	private DialogInterface.OnClickListener scoreGuideClick = new DialogInterface.OnClickListener() {
		@Override public void onClick(DialogInterface dialog, int which) {
	        // which is the index of the chosen item in the order shown in scoreGuide: 0 opens the
	        // market, 1 opens feedback, 2 only closes.
	        switch (which){
	            case 0:
	            	scoreGuide(mContext);
	                break;
	            case 1:
	            	final Intent intent = new Intent(MainActivity.this.mContext, FeedbackActivity.class);
	                MainActivity.this.startActivity(intent);
	                break;
	            case 2:
	                break;
	        }
	        scoreGuideDialog.dismiss();
	    }
	};
	
	/**
	 * Counts launches for each app version. The counter resets to 0 when the version changes, and
	 * -1 means the prompt is done for this version. Launches 1 to 3 only count. On launch 4 the
	 * prompt shows if a network is up. If it is down, the count stays at 4, and launch 5 tries
	 * again.
	 */
	private void scoreGuide() {
		String curVersion = YuwenApplication.app.getVersionName();
		if (LocalStorage.scoreGuideVer.getStr().equals(curVersion) == false) {
			LocalStorage.scoreGuideVer.setStr(curVersion);
			LocalStorage.scoreGuideTime.setInt(0);
		}
		int times = LocalStorage.scoreGuideTime.getInt();
		if (times == -1) return;
		times++;
		LocalStorage.scoreGuideTime.setInt(times);
		if (times < 4 || !SystemUtils.isNetAvaiable()) return;
		LocalStorage.scoreGuideTime.setInt(-1); //设-1，不再评论
		scoreGuideDialog = new AlertDialog.Builder(this)
        .setTitle("亲，喜欢我们的语文达人吗？")
        .setItems(new String[] {"还不错，去应用市场给个好评", "不咋滴，向我们猛烈地吐槽", "以后再说"}, scoreGuideClick)
        .show();
	}
	
	public static void scoreGuide(Context context) {
		try {
            Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // NEW_TASK lets this start from a context that is not an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
        	Toast.makeText(context, "您还未安装应用市场，先安装一个吧~~", Toast.LENGTH_SHORT).show();
        }
	}
}
