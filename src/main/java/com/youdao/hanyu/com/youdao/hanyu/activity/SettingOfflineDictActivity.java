/*
 * Builds a settings screen with one row per OfflineDictDB constant, each showing that dictionary's
 * state and a button that starts or stops its download through OfflineDictService, plus a row that
 * moves stored dictionaries between internal storage and an SD card. The service reports progress
 * through broadcasts, and progressReceiver finds the matching row in offlineDictItems by enum
 * constant, so the rows must exist before the receiver is registered in initControls. A storage
 * move runs on a worker thread that closes, copies, deletes and reopens each available database,
 * then posts back to the main thread to refresh the location text. The receiver is unregistered in
 * finish.
 */
package com.youdao.hanyu.com.youdao.hanyu.activity;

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
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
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

import com.kaopiz.kprogresshud.KProgressHUD;
import com.youdao.hanyu.R;
import com.youdao.hanyu.YuwenApplication;
import com.youdao.hanyu.com.youdao.hanyu.activity.base.BaseActivity;
import com.youdao.hanyu.com.youdao.hanyu.annotation.Injector;
import com.youdao.hanyu.com.youdao.hanyu.annotation.ViewId;
import com.youdao.hanyu.com.youdao.hanyu.db.DBManager;
import com.youdao.hanyu.com.youdao.hanyu.db.OfflineDictDB;
import com.youdao.hanyu.com.youdao.hanyu.service.OfflineDictService;
import com.youdao.hanyu.com.youdao.hanyu.statistics.ActionLog;
import com.youdao.hanyu.com.youdao.hanyu.statistics.YuwenServerLog;
import com.youdao.hanyu.com.youdao.hanyu.utils.DimenUtils;
import com.youdao.hanyu.com.youdao.hanyu.utils.SystemFileSizeUtils;
import com.youdao.hanyu.com.youdao.hanyu.utils.SystemUtils;
import com.youdao.hanyu.com.youdao.hanyu.utils.ToastUtils;
import com.youdao.hanyu.com.youdao.hanyu.utils.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SettingOfflineDictActivity extends BaseActivity implements View.OnClickListener {
    @ViewId(R.id.toolbar_title)
    TextView toolbarTitle;
    @ViewId(R.id.toolbar_back)
    View toolbarBack;
    @ViewId(R.id.settings_offlinedict_container)
    ViewGroup container;
    /**
     * Spinner shown while a storage move runs; created once in initControls and dismissed from the
     * main-thread callback after the move.
     */
    private KProgressHUD kProgressHUD;
    /**
     * Shared by every showChangeStoreDialog call; each call sets the message, title and both
     * buttons again before create(), so nothing from an earlier dialog carries over.
     */
    private AlertDialog.Builder builder;
    /**
     * Held as a field so the worker thread's posted callback can rewrite the current location
     * after a move.
     */
    private TextView changeStoreTips;
    /**
     * One entry per OfflineDictDB constant, filled in initControls; the broadcast receiver and the
     * initial state loop both look rows up here by constant.
     */
    private Map<OfflineDictDB, OfflineDictItem> offlineDictItems = new HashMap<>();
    private View.OnClickListener changeStoreClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showChangeStoreDialog();
        }
    };

    /**
     * Shared by every row's button; the row's dictionary comes from the view tag set in
     * initControls, and a click stops a running download or else starts one.
     */
    private View.OnClickListener itemBtnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // This check runs before the downloading check, so without a network neither stopping
            // nor starting happens.
            if(!SystemUtils.isNetAvaiable()){
                ToastUtils.showToast("请先连接网络");
                return;
            }
            OfflineDictDB offlineDict = (OfflineDictDB) v.getTag();
            if (OfflineDictService.isDownloading(offlineDict)) {
                OfflineDictService.stop(offlineDict);
            } else {
                // Both the archive and the unpacked database must fit at the same time.
                long needSpace = offlineDict.compressedSize + offlineDict.unCompressedSize;

                // Adds a fixed margin of 100000000 in the units SDAvailableSize returns: with
                // compressedSize 20000000 and unCompressedSize 60000000, at least 180000000 must
                // be available.
                if(SystemUtils.SDAvailableSize()<needSpace+100000000){
                    ToastUtils.showToast("存储空间不足，请整理后再试");
                    return;
                }else{
                    String type =null;

                    // Maps the constant to its label for the download log; a constant not listed
                    // here logs a null type.
                    switch (offlineDict){
                        case hh:
                            type = "hh";
                            break;
                        case idiom:
                            type = "idiom";
                            break;
                        case wordNet:
                            type = "wordNet";
                            break;
                        case wordsNet:
                            type = "wordsNet";
                            break;
                        case wordBasic:
                            type = "wordBasic";
                            break;
                        case wordsBasic:
                            type = "wordsBasic";
                            break;
                    }


                    HashMap<String, String> logmap = new HashMap<String, String>();
                    logmap.put("type", type);
                    YuwenServerLog.logForAction(ActionLog.offlinedict_download, logmap);


                    // The dictionary is passed as its toString() text, the same text used as its
                    // file name when storage is moved.
                    Intent intent = new Intent("com.youdao.hanyu.service.OfflineDictService");
                    intent.putExtra("offlineDict", offlineDict.toString());
                    intent.setClass(mContext, OfflineDictService.class);
                    startService(intent);
                }
            }

        }
    };


    @Override
    protected int getLayoutId() {
        return R.layout.activity_settting_offline_dict;
    }

    @Override
    protected void readIntent() {

    }

    /**
     * Builds one row per dictionary, then the storage row and a divider, sets each row's initial
     * state, starts the service and registers the progress receiver, in that order.
     */
    @Override
    protected void initControls(Bundle savedInstanceState) {
        toolbarTitle.setText("离线词库");
        builder = new AlertDialog.Builder(mContext);
        kProgressHUD = KProgressHUD.create(mContext)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("接到指令")
                .setDetailsLabel("正在转移离线词典");

        // Rows are appended in the enum's declaration order, so they sit above the storage row and
        // divider added later.
        for (OfflineDictDB offlineDict : OfflineDictDB.values()) {

            //单个词库View
            View offlineDictView = getLayoutInflater().inflate(R.layout.settings_offlinedict_item, null);

            container.addView(offlineDictView);

            OfflineDictItem offlineDictItem = new OfflineDictItem();

            // Fills the row's @ViewId fields from the inflated view; every later use of the item's
            // views depends on this having run.
            Injector.inject(offlineDictItem, offlineDictView);

            //设置样式
            offlineDictItem.progress.getProgressDrawable().setColorFilter(mContext.getResources().getColor(R.color.app_aid_red_color), PorterDuff.Mode.SRC_IN);

            //初始化name
            offlineDictItem.name.setText(offlineDict.name);
            offlineDictItem.name.setTextColor(mContext.getResources().getColor(R.color.app_content_main_color));

            //为按钮赋予点击事件和offlineDict引用
            offlineDictItem.btn.setOnClickListener(itemBtnClick);
            // The tag is how the shared itemBtnClick learns which dictionary was tapped.
            offlineDictItem.btn.setTag(offlineDict);

            offlineDictItems.put(offlineDict, offlineDictItem);
        }

        // The storage row is built in code: a horizontal outer layout holding a vertical
        // title-and-tips column and an arrow icon.
        LinearLayout changeStoreOuterLayout = new LinearLayout(this);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        changeStoreOuterLayout.setLayoutParams(layoutParams);

        LinearLayout changeStoreLayout = new LinearLayout(this);

        DisplayMetrics dm = getResources().getDisplayMetrics();

        // The column is the screen width less 80dp, which leaves room for its 35dp right margin
        // and the 20dp icon; on a 1080px screen where 80dp converts to 240px, the column is 840px
        // wide.
        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(dm.widthPixels - DimenUtils.dip2px(mContext, 80),
                LinearLayout.LayoutParams.WRAP_CONTENT);

        layoutParams1.setMargins(0, 0, DimenUtils.dip2px(mContext, 35), 0);

        changeStoreLayout.setLayoutParams(layoutParams1);

        changeStoreOuterLayout.setOrientation(LinearLayout.HORIZONTAL);
        changeStoreLayout.setOrientation(LinearLayout.VERTICAL);

        TextView changeStoreTitle = new TextView(this);

        changeStoreTitle.setHeight(DimenUtils.dip2px(mContext, 30));
        changeStoreTitle.setPadding(DimenUtils.dip2px(mContext, 15), DimenUtils.dip2px(mContext, 5), 0, 0);
        changeStoreTitle.setText("离线包存储位置");
        changeStoreTitle.setTextColor(0xff000000);
        changeStoreTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        changeStoreTitle.setGravity(Gravity.CENTER_VERTICAL);
        changeStoreTitle.setTextColor(mContext.getResources().getColor(R.color.app_content_main_color));

        changeStoreTips = new TextView(this);
        changeStoreTips.setHeight(DimenUtils.dip2px(mContext, 30));
        changeStoreTips.setPadding(DimenUtils.dip2px(mContext, 15), 0, 0, 0);
        changeStoreTips.setText("当前存储位置： " + DBManager.getOfflineDictStorePosition());
        changeStoreTips.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        changeStoreTips.setGravity(Gravity.CENTER_VERTICAL);
        changeStoreTips.setTextColor(mContext.getResources().getColor(R.color.app_content_main_color));

        changeStoreLayout.addView(changeStoreTitle);
        changeStoreLayout.addView(changeStoreTips);

        changeStoreLayout.setBackgroundResource(R.color.app_dark_main_color);

        ImageView iconView = new ImageView(this);

        // The forward arrow is the toolbar back icon rotated 180 degrees; a rotating matrix makes
        // createBitmap return a new bitmap, so the decoded original can be recycled.
        Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.toolbar_back);
        Matrix matrix = new Matrix();
        matrix.postRotate((float) (180.0));
        Bitmap rotateBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        bitmap.recycle();
        BitmapDrawable bitmapDrawable = new BitmapDrawable(rotateBitmap);
        iconView.setImageDrawable(bitmapDrawable);

        LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(DimenUtils.dip2px(mContext, 20), DimenUtils.dip2px(mContext, 20));

        mParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        iconView.setLayoutParams(mParams);

        changeStoreOuterLayout.addView(changeStoreLayout);
        changeStoreOuterLayout.addView(iconView);

        changeStoreOuterLayout.setBackgroundColor(getResources().getColor(R.color.app_dark_main_color));

        container.addView(changeStoreOuterLayout);


        View divider = new View(this);

        divider.setBackgroundColor(getResources().getColor(R.color.settings_offlinedict_divider));
        divider.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DimenUtils.dip2px(mContext, 1)));

        container.addView(divider);

        // Only the text column takes clicks; the arrow icon has no listener.
        changeStoreLayout.setOnClickListener(changeStoreClick);


        //重新设置指定词库的展现tips
        for (OfflineDictDB offlineDict : OfflineDictDB.values()) {
            OfflineDictItem item = offlineDictItems.get(offlineDict);

            if (OfflineDictService.isDownloading(offlineDict)) {
                item.progress.setVisibility(View.VISIBLE);
                item.btn.getBackground().setLevel(1);
                item.btn.setVisibility(View.VISIBLE);
            } else if (offlineDict.isAvailable) {
                if (offlineDict.isOutDate) {
                    item.summary.setText("版本有更新");
                    item.btn.setVisibility(View.VISIBLE);
                    item.btn.getBackground().setLevel(2);
                } else {
                    item.summary.setText("已启用，" + offlineDict.recMsg);
                }
            } else {
                // The size shown is the compressed download size, formatted by the platform
                // Formatter.
                item.summary.setText(offlineDict.recMsg + "    大小:" + Formatter.formatFileSize(this, offlineDict.compressedSize));
                item.btn.setVisibility(View.VISIBLE);
                item.btn.getBackground().setLevel(0);
            }
        }

        // Starts the service with no offlineDict extra, unlike a download click.
        Intent intent = new Intent("com.youdao.hanyu.service.OfflineDictService");
        intent.setClass(mContext, OfflineDictService.class);
        startService(intent);

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.youdao.hanyu.service.OfflineDictService.MSG");
        // Registered only after offlineDictItems is filled, because onReceive indexes that map for
        // every message.
        registerReceiver(progressReceiver, filter);

    }

    @Override
    protected void setListeners() {
        toolbarBack.setOnClickListener(this);
    }

    /**
     * Setting the receiver to null makes a second finish call skip unregistering.
     */
    @Override
    public void finish() {
        if (progressReceiver != null) {
            unregisterReceiver(progressReceiver);
            progressReceiver = null;
        }
        super.finish();
    }

    @Override
    protected void onDestroy() {
        if (isServiceBinded) {
            unbindService(con);
        }
        super.onDestroy();
    }

    /**
     * Set and cleared only by con's callbacks; onDestroy reads it to decide whether to unbind.
     */
    private boolean isServiceBinded;

    private ServiceConnection con = new ServiceConnection() {


        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            isServiceBinded = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            isServiceBinded = false;
        }
    };


    /**
     * .离线词库转移提示框
     */
    private void showChangeStoreDialog() {
        // Fewer than two paths counts as no external card; with a single path the user gets a
        // toast and no dialog.
        List<String> paths = SystemFileSizeUtils.getExtSDCardPaths();

        if (paths.size() <= 1) {
            Toast.makeText(mContext, "未在您的手机上找到外置sd卡", Toast.LENGTH_SHORT).show();
            return;
        }


        // The question depends on where the dictionaries are now; the figures after it are
        // available and total size from the internal memory size calls, formatted as
        // "available/total".
        if (DBManager.isOfflineDictStoreOnMainDataBaseFile()) {
            builder.setMessage("现离线词典存储在内置储存中，是否将存储位置切换到SD卡？\n\nSD卡存储空间:"
                    + SystemFileSizeUtils.formatFileSize(SystemFileSizeUtils.getAvailableInternalMemorySize(), true)
                    + "/"
                    + SystemFileSizeUtils.formatFileSize(SystemFileSizeUtils.getTotalInternalMemorySize(), true));

        } else {

            builder.setMessage("现离线词典存储在SD卡中，是否将存储位置切换到内置存储中？\n\nSD卡存储空间:"
                    + SystemFileSizeUtils.formatFileSize(SystemFileSizeUtils.getAvailableInternalMemorySize(), true)
                    + "/"
                    + SystemFileSizeUtils.formatFileSize(SystemFileSizeUtils.getTotalInternalMemorySize(), true));
        }

        builder.setTitle("离线词典迁移");

        // Confirming shows the spinner, closes the dialog and does the move on a new thread so
        // file copying stays off the main thread.
        builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                kProgressHUD.show();
                dialog.dismiss();

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // currentThreadTimeMillis counts this thread's CPU time, so the logged
                        // duration leaves out time spent blocked on file I/O.
                        long startTime = SystemClock.currentThreadTimeMillis();

                        YuwenServerLog.logForAction(ActionLog.download_store_positon_change, null);

                        // The location is switched first so DBManager.OfflineDictStorePosition
                        // already names the destination when each new File is built below.
                        if (DBManager.isOfflineDictStoreOnMainDataBaseFile()) {
                            DBManager.changeOfflineDictStoreToBackUpFile();
                        } else {
                            DBManager.changeOfflineDictStoreToMainDataBaseFile();
                        }

                        for (OfflineDictDB offlineDict : OfflineDictDB.values()) {

                            // Each available database is closed before its file is copied, then
                            // the old file is deleted after the copy.
                            if (offlineDict.isAvailable) {
                                offlineDict.db.close();

                                File oldFile = offlineDict.dbFile;

                                File newFile = new File(DBManager.OfflineDictStorePosition, offlineDict.toString());

                                try {
                                    FileUtils.copyFile(oldFile, newFile);
                                    FileUtils.forceDelete(oldFile);
                                } catch (IOException e) {
                                    // If the copy fails, the database stays at its old path and
                                    // is reopened there below.
                                    e.printStackTrace();
                                    // Also reached when forceDelete throws after a full copy; the
                                    // copy is then deleted too and the old path kept.
                                    newFile.delete();
                                    newFile = oldFile;
                                }

                                offlineDict.dbFile = newFile;

                                try {
                                    // Reopened read-only at whichever path survived; success also
                                    // clears isOutDate, and failure marks the dictionary
                                    // unavailable.
                                    offlineDict.db = SQLiteDatabase.openDatabase(offlineDict.dbFile.getAbsolutePath(), null, SQLiteDatabase.CREATE_IF_NECESSARY | SQLiteDatabase.NO_LOCALIZED_COLLATORS | SQLiteDatabase.OPEN_READONLY);
                                    offlineDict.isAvailable = true;
                                    offlineDict.isOutDate = false;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    offlineDict.isAvailable = false;
                                }

                            } else {
                                // A dictionary that isn't available has no file to move; only its
                                // future path is pointed at the new location.
                                offlineDict.dbFile = new File(DBManager.OfflineDictStorePosition, offlineDict.toString());
                            }
                        }

                        Log.e("k12dict", "offlineDatabase move file time:" + (SystemClock.currentThreadTimeMillis() - startTime));

                        // The spinner and tip text are touched through the main-thread handler
                        // because this code runs on the worker thread.
                        YuwenApplication.handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (kProgressHUD.isShowing()) {
                                    kProgressHUD.dismiss();
                                }
                                changeStoreTips.setText("当前存储位置： " + DBManager.getOfflineDictStorePosition());
                            }
                        });
                    }
                }).start();

            }
        });

        builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.create().show();
    }

    /**
     * .离线词库下载状况广播接收器
     */
    private BroadcastReceiver progressReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.youdao.hanyu.service.OfflineDictService.MSG".equals(intent.getAction())) {
                // The extras give the dictionary's text, a summary, a progress fraction and a
                // button type; a missing progress reads as 0 and a missing btnType as 0.
                OfflineDictDB offlineDict = OfflineDictDB.get(intent.getStringExtra("offlineDict"));
                String summary = intent.getStringExtra("summary");
                double progress = intent.getDoubleExtra("progress", 0);
                int btnType = intent.getIntExtra("btnType", 0);

                OfflineDictItem item = offlineDictItems.get(offlineDict);

                item.summary.setText(summary);

                // Every message hides the row's tips view.
                item.tips.setVisibility(View.GONE);

                // A progress of -1 hides the bar; otherwise the fraction is scaled by 100 and
                // truncated, so 0.376 becomes 37.
                if (progress == -1) {
                    item.progress.setVisibility(View.GONE);
                } else {
                    item.progress.setVisibility(View.VISIBLE);
                    item.progress.setProgress((int) (progress * 100));
                }

                // btnType 0 hides the button, 1 shows it at level 0 and 2 at level 1; any other
                // value leaves it unchanged.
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
     * Views of one dictionary row, filled by Injector from the row's inflated layout.
     */
    private class OfflineDictItem {
        @ViewId(R.id.settings_offlinedict_summary)
        private TextView summary;
        @ViewId(R.id.settings_offlinedict_name)
        private TextView name;
        @ViewId(R.id.settings_offlinedict_progress)
        private ProgressBar progress;
        @ViewId(R.id.settings_offlinedict_btn)
        private View btn;
        @ViewId(R.id.settings_offlinedict_tips)
        private View tips;

        /**
         * Sets the row's summary, sizes the progress bar as a fraction of the summary's current
         * width (a 400px summary at 0.25 gives 100px) or hides it when progress is null, and sets
         * the button with the same 0/1/2 mapping the receiver uses.
         */
        private void msg(String summary, Double progress, int btn) {
            this.summary.setText(summary);

            if (progress == null) {
                this.progress.setVisibility(View.GONE);
            } else {
                this.progress.setVisibility(View.VISIBLE);

                ViewGroup.LayoutParams params = this.progress.getLayoutParams();

                params.width = (int) (this.summary.getWidth() * progress);

                this.progress.setLayoutParams(params);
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
     * Only the toolbar back button is routed here; it closes the screen through finish, which also
     * unregisters the receiver.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_back:
                finish();
                break;
        }
    }
}
