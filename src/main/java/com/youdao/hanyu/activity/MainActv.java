/*
 * Home screen: a TabHost holds three tabs whose content views implement MainTabCnt. The first tab
 * is initialized at creation, each tab switch initializes the tab being shown, and every tab
 * receives onResume together with the activity. onCreate also starts an update check, counts
 * launches for a rating prompt and shows a persistent notification. finish takes two presses
 * within 2 seconds and then kills the process.
 */
package com.youdao.hanyu.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.youdao.hanyu.App;
import com.youdao.hanyu.Prop;
import com.youdao.hanyu.R;
import com.youdao.hanyu.notification.QuickEventNotify;
import com.youdao.hanyu.updator.SoftwareUpdater;
import com.youdao.hanyu.util.Utils;
import com.youdao.common.TK12yuwen;
import com.zhy.android.percent.support.PercentLayoutHelper;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class MainActv extends BaseActv {

	public static final int MAIN_FLAG = 0;
	
	@ViewInject(id = R.id.main_tabHost)
	private TabHost tabHost;
	
	/**
	 * Content view ids in tab order; the array index is also the tab tag and the tab icon's
	 * drawable level.
	 */
	private final int[] tabCnts=new int[] { 
			R.id.main_dict,
			R.id.main_classical, 
			R.id.main_mine };
	
	private AlertDialog scoreGuideDialog;
	
	@Override
    @SuppressLint("HandlerLeak")
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.main);
        FinalActivity.initInjectedView(this);
        
        setStatusBarColor(R.color.main_sysbar);
        
        tabHost.setup();
        
        String[] tabLbls={ "词典","古汉语","我的" };
        
        for(int i=0; i<tabLbls.length; i++){
        	
            // The tag is the index as a string, which selectorChange parses back to find the
            // content view.
            TabHost.TabSpec tab = tabHost.newTabSpec(String.valueOf(i));
            
            // 设置标签项
            View tabItem = getLayoutInflater().inflate(R.layout.main_tab_item, null);
            View icTab=tabItem.findViewById(R.id.main_tab_ic);
            // Level i selects the icon for tab i from the same level-list background.
            icTab.getBackground().setLevel(i);
            
            TextView lblTab=(TextView)tabItem.findViewById(R.id.main_tab_lbl);
            lblTab.setText(tabLbls[i]);
            
            tab.setIndicator(tabItem);
            tab.setContent(tabCnts[i]);
            tabHost.addTab(tab);
        }
        // On each tab switch, init runs for the newly selected tab, including on repeat visits.
        tabHost.setOnTabChangedListener(selectorChange);
        
        // 初始化数据
        ((MainTabCnt)findViewById(tabCnts[0])).init();

        // 升级软件
        SoftwareUpdater.getInstance().setNotifyNoUpdates(false, true);
        SoftwareUpdater.getInstance().tryToUpdate(this, true);

        // 好评引导
        scoreGuide();
        // 显示常驻通知
        showQuickDictNotify();
    }
	
	@Override
	protected void onResume() {
        PercentLayoutHelper layoutHelper = new PercentLayoutHelper(tabHost);
	    super.onResume();
	    // Forwards onResume to every tab view, whether or not it is selected.
	    for(int i=0; i<tabCnts.length; i++){
	    	((MainTabCnt)findViewById(tabCnts[i])).onResume();
	    }
	}
	
	/** =================================== StatusBar =================================== */
	/**
	 * 设定系统状态栏的背景色
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void setStatusBarColor(int colorId) {
		// Window.setStatusBarColor exists from Lollipop on; older devices keep the default bar
		// color.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getWindow().setStatusBarColor(getResources().getColor(colorId));
		}
	}

	/** =================================== Selector =================================== */
	
	private TabHost.OnTabChangeListener selectorChange = (String tabId) -> ((MainTabCnt) findViewById(tabCnts[Integer.parseInt(tabId)])).init();
	
	/** =================================== 返回 =================================== */

	private boolean isExit = false;

	/**
	 * Contract for tab content views: init on creation or selection, onResume with the activity.
	 */
	public interface MainTabCnt {
		void init();
		void onResume();
	}
	
	@Override
	public void finish() {
		// The first call shows a toast and sets isExit for 2000 ms; a second call within that
		// window finishes and kills this process. After the delay, a press starts over.
		if (isExit) {
			int pid = android.os.Process.myPid();
			super.finish();
			android.os.Process.killProcess(pid);
		} else {
			isExit = true;
			Toast.makeText(this, getString(R.string.double_click_exit),
					Toast.LENGTH_SHORT).show();
			App.handler.postDelayed(() -> isExit = false, 2000);
		}
	}

	/** =================================== UI =================================== */

	/**
	 * 通知栏快速查词
	 */
	private void showQuickDictNotify() {
		QuickEventNotify quickEventNotify = new QuickEventNotify(this);
		quickEventNotify.showQuickDictNotify();
	}

	/**
	 * 好评引导
	 */
	private void scoreGuide() {
		String curVersion = App.app.getVersionName();
		// A new app version resets the launch counter, so the prompt can appear once per version.
		if (!Prop.scoreGuideVer.getStr().equals(curVersion)) { // 版本有更迭，清空弹窗状态
			Prop.scoreGuideVer.setStr(curVersion);
			Prop.scoreGuideTime.setInt(0);
		}
		
		int time = Prop.scoreGuideTime.getInt();
		// -1 marks the prompt as already shown for this version. The counter rises on each launch,
		// and the dialog appears on the fourth or a later launch with a network connection.
		// Example: launches 4 and 5 offline, launch 6 online shows it.
		if (time != -1) {
			
			time++;
			Prop.scoreGuideTime.setInt(time);
			
			if (time >= 4 && TK12yuwen.isNetAvaiable()) {
				Prop.scoreGuideTime.setInt(-1);

				scoreGuideDialog = new AlertDialog.Builder(this)
						.setTitle("亲，喜欢我们的语文达人吗？")
						.setItems(new String[] { "还不错，去应用市场给个好评", "不和滴，向我们猛烈地吐槽", "以后再说" },
								scoreGuideClick).show();

			}
		}
	}
	
	private DialogInterface.OnClickListener scoreGuideClick = (DialogInterface dialog, int which) -> {
		// which is the index in the items array; item 2 ("以后再说") only dismisses the dialog.
		switch (which) {
		case 0: // 前往应用市场
			Utils.scoreGuide(MainActv.this);
			break;
		case 1: // 前往反馈
			Intent intent = new Intent(MainActv.this, IdeaFeedBack.class);
			startActivity(intent);
			break;
		}
		scoreGuideDialog.dismiss();
	};
}
