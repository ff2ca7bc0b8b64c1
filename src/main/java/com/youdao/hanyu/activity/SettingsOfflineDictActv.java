/*
 * Shows one row per offline dictionary, each with a status line and a button, followed by a row
 * for moving the dictionary files to another storage location. onCreate builds the rows, keeps
 * each row's views in offlineDictItems keyed by dictionary, and sets the first state from
 * OfflineDictService and the dictionary's own flags. It then starts the service and registers
 * progressReceiver, whose broadcasts update the matching row. Button clicks start or stop a
 * download through the service. A storage move runs on a worker thread that closes, copies and
 * reopens each available database, then hands the result back to the UI thread through handler.
 */
package com.youdao.hanyu.activity;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.youdao.hanyu.App;
import com.youdao.hanyu.R;
import com.youdao.hanyu.data.Datar;
import com.youdao.hanyu.data.OfflineDict;
import com.youdao.hanyu.dialog.loading.KProgressHUD;
import com.youdao.hanyu.service.OfflineDictService;
import com.youdao.hanyu.statistics.Stats;
import com.youdao.hanyu.com.youdao.hanyu.utils.DimenUtils;
import com.youdao.hanyu.com.youdao.hanyu.utils.SystemFileSizeUtils;
import com.youdao.common.TK12yuwen;
import com.youdao.hanyu.com.youdao.hanyu.utils.SystemUtils;
import com.youdao.hanyu.com.youdao.hanyu.utils.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class SettingsOfflineDictActv extends ActionBarActv {
	

	public final static String PAGE_NAME = "OfflineDict";
	/**
	 * Progress overlay shown while a storage move runs. It is dismissed from the UI thread once
	 * the move finishes.
	 */
	private KProgressHUD kProgressHUD;
	/**
	 * Set only by the con callbacks; onDestroy unbinds only when it is true.
	 */
	private boolean isServiceBinded;
	@ViewInject(id = R.id.actionbar_back)
	private View btnBack;
	@ViewInject(id = R.id.settings_offlinedict_container)
	private ViewGroup container;

	@ViewInject(id = R.id.actionbar_title)
	private TextView title;
	/**
	 * One builder is reused for every storage dialog, so each call to showChangeStoreDialog resets
	 * its message and buttons.
	 */
	private AlertDialog.Builder builder;
	private TextView changeStoreTips;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setPageName(PAGE_NAME);
		setContentView(R.layout.settings_offlinedict);
		FinalActivity.initInjectedView(this);

		actionBarView = getLayoutInflater().inflate(R.layout.actionbar, null);
		actionBar.setCustomView(actionBarView);
		FinalActivity.initInjectedView(this, actionBarView);
		btnBack.setOnClickListener(backClick);
		title.setText("离线词库");
		builder = new AlertDialog.Builder(this);
		kProgressHUD = KProgressHUD.create(this).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE).setLabel("接到指令").setDetailsLabel("正在转移离线词典");
		

		// The row views are kept in offlineDictItems so the loop below and progressReceiver can
		// find a row by its dictionary. Each button carries its dictionary as a tag so the shared
		// click listener knows which one was tapped.
		for (OfflineDict offlineDict : OfflineDict.values()) {
			View offlineDictView = getLayoutInflater().inflate(R.layout.settings_offlinedict_item, null);
			container.addView(offlineDictView);
			OfflineDictItem offlineDictItem = new OfflineDictItem();
			FinalActivity.initInjectedView(offlineDictItem, offlineDictView);
			offlineDictItem.name.setText(offlineDict.name);
			offlineDictItem.btn.setOnClickListener(itemBtnClick);
			offlineDictItem.btn.setTag(offlineDict);
			offlineDictItems.put(offlineDict, offlineDictItem);
		}
		
		LinearLayout changeStoreOuterLayout = new LinearLayout(this);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		changeStoreOuterLayout.setLayoutParams(layoutParams);
		LinearLayout changeStoreLayout = new LinearLayout(this);
		DisplayMetrics dm=getResources().getDisplayMetrics();  
		// The text block is the screen width minus 80dp, with a 35dp right margin, which leaves
		// room for the 20dp arrow. For example, on a 1080-pixel screen where 80dp converts to 240
		// px, the block is 840 px wide.
		LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(dm.widthPixels-DimenUtils.dip2px(getContext(), 80), LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams1.setMargins(0, 0, DimenUtils.dip2px(getContext(), 35), 0);
		changeStoreLayout.setLayoutParams(layoutParams1);
		changeStoreOuterLayout.setOrientation(LinearLayout.HORIZONTAL);
		changeStoreLayout.setOrientation(LinearLayout.VERTICAL);
		
		TextView changeStoreTitle = new TextView(this);
		changeStoreTitle.setHeight(DimenUtils.dip2px(getContext(), 30));
		changeStoreTitle.setPadding(DimenUtils.dip2px(getContext(), 10), DimenUtils.dip2px(getContext(), 5), 0, 0);
		changeStoreTitle.setText("离线包存储位置");
		changeStoreTitle.setTextColor(Color.BLACK);
		changeStoreTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		changeStoreTitle.setGravity(Gravity.CENTER_VERTICAL);
		changeStoreTips = new TextView(this);
		changeStoreTips.setHeight(DimenUtils.dip2px(getContext(), 30));
		changeStoreTips.setPadding(DimenUtils.dip2px(getContext(), 10), 0, 0, 0);
		changeStoreTips.setText("当前存储位置： "+Datar.getOfflineDictStorePosition());
		changeStoreTips.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
		changeStoreTips.setGravity(Gravity.CENTER_VERTICAL);
		changeStoreLayout.addView(changeStoreTitle);
		changeStoreLayout.addView(changeStoreTips);
		ImageView iconView = new ImageView(this);
		// The back-arrow image is turned 180 degrees so it points forward. The source bitmap is
		// recycled once the rotated copy has been made.
		Bitmap bitmap=BitmapFactory.decodeResource(this.getResources(), R.drawable.actionbar_back_ic);
		
		Matrix matrix = new Matrix();
		// 180 度旋转
		matrix.postRotate(180f);
		// 新 bitmap
		Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		bitmap.recycle();
		BitmapDrawable bitmapDrawable=new BitmapDrawable(rotatedBitmap);
		iconView.setImageDrawable(bitmapDrawable);
		LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
				DimenUtils.dip2px(getContext(), 20),DimenUtils.dip2px(getContext(), 20));
		mParams.gravity = Gravity.RIGHT|Gravity.CENTER_VERTICAL;
		iconView.setLayoutParams(mParams);
		
		changeStoreOuterLayout.addView(changeStoreLayout);
		changeStoreOuterLayout.addView(iconView);
		container.addView(changeStoreOuterLayout);
		View divider = new View(this);
		divider.setBackgroundColor(getResources().getColor(R.color.settings_offlinedict_divider));
		divider.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DimenUtils.dip2px(getContext(), 1)));
		container.addView(divider);
		changeStoreLayout.setOnClickListener(changeStoreClick);
		
		// This runs after every row exists. A download in progress shows the progress bar and sets
		// the button background to level 1. Other dictionaries show level 0 when they can be
		// updated or downloaded. An enabled, up-to-date dictionary shows no button.
		for (OfflineDict offlineDict : OfflineDict.values()) {
			OfflineDictItem item = offlineDictItems.get(offlineDict);
			if (OfflineDictService.isDownloading(offlineDict)) {
				item.progress.setVisibility(View.VISIBLE);
				item.btn.getBackground().setLevel(1);
				item.btn.setVisibility(View.VISIBLE);
			} else {
				if (offlineDict.isAvailable) {
					if(offlineDict.isOutDate) {
						item.summary.setText("版本有更新");
						item.btn.setVisibility(View.VISIBLE);
						item.btn.getBackground().setLevel(0);
						item.tips.setVisibility(View.VISIBLE);
					}else{
						item.summary.setText("已启用，" + offlineDict.recMsg);					
					} 					
				} else {
					// Unavailable dictionaries show their download size, formatted from the
					// compressed size.
					item.summary.setText(offlineDict.recMsg+ "    \u5927\u5c0f:" +
							Formatter.formatFileSize(this, offlineDict.compressedSize));
					item.btn.setVisibility(View.VISIBLE);
					item.btn.getBackground().setLevel(0);
				}
			}
		}

		// Starts the service with no dictionary extra. Downloads are started the same way later,
		// but with the dictionary's name added.
		Intent intent = new Intent("com.youdao.hanyu.service.OfflineDictService");
		intent.setPackage(App.AppPackageName);
		intent.setClass(this, OfflineDictService.class);
		startService(intent);
		// This receiver is paired with the unregisterReceiver call in finish.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.youdao.hanyu.service.OfflineDictService.MSG");
		registerReceiver(progressReceiver, filter);
	}
	
	/**
	 * Created during construction on the main thread, so the runnables posted from the worker
	 * thread update the views on the UI thread.
	 */
	private Handler handler =new Handler();

	private android.view.View.OnClickListener changeStoreClick= new android.view.View.OnClickListener() {

		@Override
		public void onClick(View v) {
			showChangeStoreDialog();
		}

		
	};
	
	/**
	 * The move is offered only when getExtSDCardPaths returns more than one path. Otherwise a
	 * toast says no external card was found. The dialog text depends on which location is
	 * currently in use.
	 */
	private void showChangeStoreDialog(){
		 List<String> paths=SystemFileSizeUtils.getExtSDCardPaths();
		  if (paths.size()>1){
			if(Datar.isOfflineDictStoreOnMainDataBaseFile()){
				builder.setMessage("现离线词典存储在内置储存中，是否将存储位置切换到SD卡？\n\nSD卡存储空间:"+SystemFileSizeUtils.formatFileSize(SystemFileSizeUtils.getAvailableInternalMemorySize(),true)+"/"+SystemFileSizeUtils.formatFileSize(SystemFileSizeUtils.getTotalInternalMemorySize(),true));
			}else{
				builder.setMessage("现离线词典存储在SD卡中，是否将存储位置切换到内置存储中？\n\nSD卡存储空间:"+SystemFileSizeUtils.formatFileSize(SystemFileSizeUtils.getAvailableInternalMemorySize(),true)+"/"+SystemFileSizeUtils.formatFileSize(SystemFileSizeUtils.getTotalInternalMemorySize(),true));
	        }

			builder.setTitle("离线词典迁移");
			builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
				 public void onClick(DialogInterface dialog, int whichButton) { 

                     // The overlay is shown before the thread starts, so the user sees it for the
                     // whole copy.
                     kProgressHUD.show();
                     dialog.dismiss();
                     new Thread(new Runnable(){

     					@Override
     					public void run() {
     						// currentThreadTimeMillis counts this thread's running time, not
     						// wall-clock time, so the logged value leaves out time spent waiting
     						// on I/O.
     						long startTime = SystemClock.currentThreadTimeMillis();
     						// The storage location is switched first, so
     						// Datar.OfflineDictStorePosition already names the target folder when
     						// the new file paths are built below.
     						if(Datar.isOfflineDictStoreOnMainDataBaseFile()){
     							Datar.changeOfflineDictStoreToBackUpFile();
     						}else{
     							Datar.changeOfflineDictStoreToMainDataBaseFile();
     						}
     						for(OfflineDict offlineDict : OfflineDict.values()) {
     							if(offlineDict.isAvailable){     			
     								// Each database is closed before its file is copied and the
     								// old file deleted. On failure, the partly written copy is
     								// deleted and the old file kept.
     								offlineDict.db.close();
     								File oldFile=offlineDict.dbFile;
     								// The file name at the new location is the dictionary's
     								// toString value.
     								File newFile=new File(Datar.OfflineDictStorePosition, offlineDict.toString());
     								
     								try {
     									FileUtils.copyFile(oldFile, newFile);
     									FileUtils.forceDelete(oldFile);
     								} catch (IOException e) {
     									e.printStackTrace();
     									newFile.delete();
     									newFile=oldFile;
     								}
     							
     								// If the copy failed, the database is reopened at its old path.
     								offlineDict.dbFile=newFile;
     								try {
     									// Reopened read-only. If that works, the dictionary is
     									// marked available and not out of date; if opening throws,
     									// it is marked unavailable.
     									offlineDict.db = SQLiteDatabase.openDatabase(offlineDict.dbFile.getAbsolutePath() , null,
     											SQLiteDatabase.CREATE_IF_NECESSARY | SQLiteDatabase.NO_LOCALIZED_COLLATORS | SQLiteDatabase.OPEN_READONLY);
     									offlineDict.isAvailable=true;
     									offlineDict.isOutDate=false;
     								} catch (Exception e) {
     									e.printStackTrace();
     									offlineDict.isAvailable=false;
     								}     										     						
     														
     							}else{
     								// Dictionaries that are not installed have nothing to move;
     								// only their file path is pointed at the new location.
     								offlineDict.dbFile=new File(Datar.OfflineDictStorePosition, offlineDict.toString());
     							}
     						}
     						Stats.log("action", "change_download");
     						Log.e("k12dict", "offlineDatabase move file time:"+((SystemClock.currentThreadTimeMillis()-startTime)));  
     						// Views must not be touched from this worker thread, so dismissing the
     						// overlay and refreshing the location text are posted to handler.
     						handler.post(new Runnable() {

     							@Override
     							public void run() {
     			                    if(kProgressHUD.isShowing()){
     			                    	kProgressHUD.dismiss();
     			                    }	
     			                   changeStoreTips.setText("当前存储位置： "+Datar.getOfflineDictStorePosition());

     			                
     							}
     						});
     					

     					}
     					
     				}).start(); 
                    
                } 
			});

			builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
				}
			});
			builder.create().show();
		  }else{
			  Toast.makeText(getContext(), "未在您的手机上找到外置sd卡", Toast.LENGTH_SHORT).show();
		  }
	}
	
	
	@Override
	protected void onDestroy() {
		// unbindService throws if the connection is not bound, so the isServiceBinded flag guards
		// the call.
		if(isServiceBinded){
			unbindService(con);
		}
		super.onDestroy();
	}
	
	@Override
	public void finish() {
		// Undoes the registerReceiver call made in onCreate.
		unregisterReceiver(progressReceiver);
		super.finish();
	}
	
	/**
	 * One entry per OfflineDict value, filled in onCreate; progressReceiver and the state loop
	 * look rows up here.
	 */
	private Map<OfflineDict, OfflineDictItem> offlineDictItems = new HashMap<OfflineDict, OfflineDictItem>();
	
	private View.OnClickListener itemBtnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Nothing happens unless TK12yuwen.toastInvalidNet() returns true.
			if(TK12yuwen.toastInvalidNet())	{
				OfflineDict offlineDict = (OfflineDict) v.getTag();
				// The same button toggles: it stops a running download or starts a new one.
				if (OfflineDictService.isDownloading(offlineDict)) {
					OfflineDictService.stop(offlineDict);
				} else {
					// Free space must cover both the compressed and the unpacked size plus
					// 100,000,000 bytes. For example, with 20,000,000 compressed and 60,000,000
					// unpacked, a download starts only if at least 180,000,000 bytes are
					// available.
					long needSpace = offlineDict.compressedSize + offlineDict.unCompressedSize;
					//文件剩余100M以上才可以下载
					if(SystemUtils.SDAvailableSize() < needSpace + 100*1000*1000) {
						Toast.makeText(SettingsOfflineDictActv.this, "存储空间不足，请整理后再试", Toast.LENGTH_SHORT).show();
					} else {
							// Logs a per-dictionary event; dictionaries without a case log nothing
							// but still download.
							switch (offlineDict) {
							case idiom:
								Stats.doEventStatistics(PAGE_NAME, "download_cycd");
								break;
							case wordNet:
								Stats.doEventStatistics(PAGE_NAME, "download_wlsyzi");
								break;
							case wordsNet:
								Stats.doEventStatistics(PAGE_NAME, "download_wlsyci");
								break;
							case wordBasic:
								Stats.doEventStatistics(PAGE_NAME, "download_cz");
								break;
							case wordsBasic:
								Stats.doEventStatistics(PAGE_NAME, "download_jfyc");
								break;
							case hh:
								Stats.doEventStatistics(PAGE_NAME, "download_xdhydcd");
								break;
							}
						Intent intent = new Intent("com.youdao.hanyu.service.OfflineDictService");
						// The service gets the dictionary by name, and progressReceiver maps names
						// back with OfflineDict.get.
						intent.putExtra("offlineDict", offlineDict.toString());
						intent.setPackage(App.AppPackageName);
						intent.setClass(SettingsOfflineDictActv.this, OfflineDictService.class);
						startService(intent);
					}
					
					
					
				}
			}

		}
		
	};
	

	private ServiceConnection con = new ServiceConnection() {
		
		@Override
		public void onServiceDisconnected(ComponentName name) {
			isServiceBinded =false;
		}
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			isServiceBinded =true;
		}
	};
	

	/**
	 * Broadcast extras: summary is the status text; progress is a fraction, or -1 to hide the bar;
	 * btnType is 0 to hide the button, 1 for background level 0 and 2 for level 1. Any other
	 * btnType leaves the button as it was.
	 */
	private BroadcastReceiver progressReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if("com.youdao.hanyu.service.OfflineDictService.MSG".equals(intent.getAction())) {
				OfflineDict offlineDict = OfflineDict.get(intent.getStringExtra("offlineDict"));
				String summary = intent.getStringExtra("summary");
				double progress = intent.getDoubleExtra("progress", 0);
				int btnType = intent.getIntExtra("btnType", 0);
				
				OfflineDictItem item = offlineDictItems.get(offlineDict);
				item.summary.setText(summary);
				// The update notice is hidden on every broadcast, so it disappears once the
				// service reports any state.
				item.tips.setVisibility(View.GONE);
				if(progress == -1) {
					item.progress.setVisibility(View.GONE);
				} else {
					item.progress.setVisibility(View.VISIBLE);
					// The fraction is scaled by 100 and truncated, so 0.375 sets progress to 37.
					item.progress.setProgress((int) (progress*100));
				}
				switch (btnType) {
				case 0:
					item.btn.setVisibility(View.GONE);
					break;
				case 1:
					item.btn.setVisibility(View.VISIBLE);
					item.btn.getBackground().setLevel(0);
					break;
				case 2:
					item.btn.setVisibility(View.VISIBLE);
					item.btn.getBackground().setLevel(1);
					break;
				}
			}
		}
	};
	
	
	/**
	 * Holds the injected views of one dictionary row.
	 */
	private class OfflineDictItem {

		@ViewInject(id = R.id.settings_offlinedict_name)
		private TextView name;
		@ViewInject(id = R.id.settings_offlinedict_summary)
		private TextView summary;
		@ViewInject(id = R.id.settings_offlinedict_btn)
		private View btn;
		@ViewInject(id = R.id.settings_offlinedict_progress)
		private ProgressBar progress;
		@ViewInject(id = R.id.settings_offlinedict_tips)
		private View tips;
		

		/**
		 * Takes the same button codes as progressReceiver. A null progress hides the bar;
		 * otherwise the bar's width is set to that share of the summary's width, so a 400-pixel
		 * summary at 0.5 gives a 200-pixel bar.
		 */
		private void msg(String summary, Double progress, int btn) {
			OfflineDictItem.this.summary.setText(summary);
			if(progress == null) {
				this.progress.setVisibility(View.GONE);
			} else {
				this.progress.setVisibility(View.VISIBLE);
				TK12yuwen.setWidth(this.progress, (int) (this.summary.getWidth()*progress));
			}
			switch (btn) {
			case 0:
				this.btn.setVisibility(View.GONE);
				break;
			case 1:
				this.btn.setVisibility(View.VISIBLE);
				this.btn.getBackground().setLevel(0);
				break;
			case 2:
				this.btn.setVisibility(View.VISIBLE);
				this.btn.getBackground().setLevel(1);
				break;
			}
		}
	}

	/**
	 * Returns the activity itself; it is used wherever a Context is needed for dp conversion and
	 * toasts.
	 */
	private Context getContext() {
		return this;
	}

	
}
