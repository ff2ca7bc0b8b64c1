/*
 * Launch screen that first makes sure every sensitive permission is held, asking for them if not
 * and killing the process if they are refused. Once they are held it initializes the application,
 * waits one second and then opens GuideActivity or MainActivity, unpacking the built-in dictionary
 * on a worker thread first when DBManager asks for it.
 */
package com.youdao.hanyu.com.youdao.hanyu.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.youdao.hanyu.LocalStorage;
import com.youdao.hanyu.R;
import com.youdao.hanyu.YuwenApplication;
import com.youdao.hanyu.com.youdao.hanyu.activity.base.BaseActivity;
import com.youdao.hanyu.com.youdao.hanyu.db.DBManager;

public class SplashActivity extends BaseActivity implements ActivityCompat.OnRequestPermissionsResultCallback {
    private KProgressHUD kProgressHUD;
    /**
     * Matched in onRequestPermissionsResult so only this screen's request is handled.
     */
    private static final int RequestCodePermissions = 100;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_splach;
    }

    @Override
    protected void readIntent() {

    }

    @Override
    protected void initControls(Bundle savedInstanceState) {

        if (YuwenApplication.hasAllSensitivePermission()) {
            afterHasPermission();
        } else {
            ActivityCompat.requestPermissions(this, YuwenApplication.SensitivePermissions, RequestCodePermissions);
        }
    }

    @Override
    protected void setListeners() {

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (RequestCodePermissions == requestCode) {
            // Only the first result is read directly; hasAllSensitivePermission then rechecks the
            // full set.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && YuwenApplication.hasAllSensitivePermission()) {
                afterHasPermission();
            } else {
                // A refusal closes the screen and ends the whole process, so the app never runs
                // without these permissions.
                finish();
                int pid = android.os.Process.myPid();
                android.os.Process.killProcess(pid);
            }
        }
    }


    private void afterHasPermission() {
        // Application setup runs before the delayed routing below reads LocalStorage or DBManager.
        YuwenApplication.app.init();
        YuwenApplication.handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                // The guide is skipped only when guideVer is at least 9 and a grade is stored:
                // guideVer 8, or an empty grade, opens GuideActivity.
                if (LocalStorage.guideVer.getInt() >= 9 && !TextUtils.isEmpty(LocalStorage.grade.getStr())) {

                    if (DBManager.isNeedLoadInnerDictFromAsset) {

                        // The static flag is cleared before loading begins, so later launches in
                        // the same process go straight to MainActivity.
                        DBManager.isNeedLoadInnerDictFromAsset = false;

                        kProgressHUD = KProgressHUD.create(mContext)
                                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                                .setLabel("接到指令")
                                .setDetailsLabel("正在初始化内置词典");

                        kProgressHUD.show();

                        new Thread(new Runnable() {
                            @Override
                            public void run() {

                                // Runs on the worker thread; the spinner and navigation are posted
                                // back to the main-thread handler.
                                DBManager.initInnerDict();

                                YuwenApplication.handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        kProgressHUD.dismiss();
                                        Intent intent = new Intent(mContext, MainActivity.class);
                                        startActivity(intent);
                                        finish();
                                    }
                                });
                            }
                        }).start();

                    } else {
                        Intent intent = new Intent(mContext, MainActivity.class);
                        startActivity(intent);
                        finish();
                    }
                } else {
                    Intent intent = new Intent(mContext, GuideActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        }, 1000);
    }
}
