/*
 * Process-wide application object that sets up networking, stored settings, night mode and the
 * signed-in user at launch, and holds static state that other code reads. The heavier init() needs
 * storage, phone-state and camera permissions. It starts crash reporting, environment and
 * statistics, and creates the download folder. It then prepares client info and the database on a
 * background thread. The static flags isIniting and isAvailable keep init to one setup at a time
 * and report when the database is ready. The class also reads the app version and applies the
 * stored night mode to an activity's resources.
 */
package com.youdao.hanyu;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatDelegate;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.facebook.stetho.okhttp3.StethoInterceptor;
import com.google.gson.Gson;
import com.netease.nis.bugrpt.CrashHandler;
import com.netease.nis.bugrpt.user.UserStrategy;
import com.youdao.hanyu.com.youdao.hanyu.activity.MainActivity;
import com.youdao.hanyu.com.youdao.hanyu.callback.YuwenCallBack;
import com.youdao.hanyu.com.youdao.hanyu.db.DBManager;
import com.youdao.hanyu.com.youdao.hanyu.env.Env;
import com.youdao.hanyu.com.youdao.hanyu.model.UserInfo;
import com.youdao.hanyu.com.youdao.hanyu.network.YuwenClient;
import com.youdao.hanyu.com.youdao.hanyu.statistics.Stats;
import com.youdao.hanyu.com.youdao.hanyu.utils.SystemUtils;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class YuwenApplication extends Application {

    /**
     * hasAllSensitivePermission reads this field, so it must be set before that check runs.
     */
    public static YuwenApplication app = null;


    public static boolean isAvailable = false;
    public static boolean isIniting = false;
    public static File appFolder = null;
    public static File downloadFolder = null;

    public static final String[] SensitivePermissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.CAMERA
    };

    /**
     * Returns false at the first permission that is not granted, and true only when all three are
     * granted.
     */
    public static boolean hasAllSensitivePermission(){
        boolean ret = false;
        for(String permission:SensitivePermissions){
            if(ContextCompat.checkSelfPermission(app, permission) != PackageManager.PERMISSION_GRANTED){
                return ret;
            }
        }
        ret = true;
        return ret;
    }

    public static UserInfo userInfo = null;


    /**
     * Created when the class loads in the application process, so the Handler is bound to the main
     * looper.
     */
    public static final Handler handler = new Handler();

    public MainActivity mainActivity;

    @Override
    public void onCreate() {
        super.onCreate();
        // This must come first, because the permission check and init below use app.
        app = this;
        okhttpInit();
        // LocalStorage must be ready before init and before the night-mode and user reads below,
        // since they all go through it.
        LocalStorage.init(app);
        YuwenCallBack.init(app);
        // Without all permissions the setup is skipped here and left to a later init() call.
        if(hasAllSensitivePermission()) {
            init();
        }
        if (LocalStorage.isNightMode.getBoolean()){
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        }else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }
        // An empty string means no saved user, so userInfo stays null. Otherwise the stored JSON
        // is parsed into UserInfo.
        if(LocalStorage.UserInfo.getStr().length() != 0){
            Gson gson = new Gson();
            userInfo = gson.fromJson(LocalStorage.UserInfo.getStr(), UserInfo.class);
        }
        logForScreenInfo();
    }

    private void okhttpInit(){
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .addNetworkInterceptor(new StethoInterceptor())
                .connectTimeout(10000L, TimeUnit.MILLISECONDS)
                .readTimeout(10000L, TimeUnit.MILLISECONDS)
                .build();

        // Registers this client as the shared one for OkHttpUtils. It has 10-second connect and
        // read timeouts and the Stetho network interceptor.
        OkHttpUtils.initClient(okHttpClient);
    }

    private void logForScreenInfo(){
        //获取最小宽度
        Configuration config = getResources().getConfiguration();
        int smallestScreenWidth = config.smallestScreenWidthDp;
        Log.d("zj test:","smallest width : " + smallestScreenWidth);

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        float density = dm.density;
        int densityDpi = dm.densityDpi;
        // Converts pixels to dp: a 1080 by 1920 screen at density 3.0 logs 360 by 640.
        int newScreenWidth= (int) (width/density);
        int newScreenHeight= (int) (height/density);
        Log.d("zj test",newScreenWidth+"======"+newScreenHeight);
        Log.d("zj test",width+"~~~~~"+height);
        Log.d("zj test","----density:"+density+"-----densityDpi:"+densityDpi);
    }

    public synchronized void init(){
        // The synchronized method and these two flags block a second setup while one is running or
        // after one has succeeded. A failed database setup leaves both flags false, so init can
        // run again.
        if(isAvailable || isIniting){
            return ;
        }
        isIniting = true;

        //外部存储没有会弹出提示
        if(Environment.getExternalStorageDirectory() == null ){
            Toast.makeText(this, "先插上SD卡哦~~", Toast.LENGTH_SHORT).show();
            SystemUtils.killProcess();
        }
        // 初始化网易崩溃上报SDK
        UserStrategy strategy = new UserStrategy(getApplicationContext());
        // Crash reports carry the vendor channel, which LocalStorage.init has already filled.
        strategy.addUserDefinedParam("vendor", LocalStorage.vendor.getStr());
        CrashHandler.init(this, strategy);

        Env.init(app);
        Stats.init(app);



        // Files go under the app-specific external directory, with a download subfolder created if
        // it is missing.
        appFolder = getExternalFilesDir("");
        downloadFolder = new File(appFolder, "download");
        downloadFolder.mkdirs();


        // Client info and the database are set up off the main thread; isAvailable becomes true
        // only when the database is set up.
        new Thread(){
            @Override
            public void run() {
                Map<String, String> clientInfo = new HashMap<>();
                clientInfo.put("imei", Env.agent().imei());
                clientInfo.put("screen", Env.agent().screen());
                clientInfo.put("model", Env.agent().model());
                clientInfo.put("mid", Env.agent().mid());
                clientInfo.put("vendor", LocalStorage.vendor.getStr());
                clientInfo.put("keyfrom", Env.agent().keyFrom());

                clientInfo.put("system", "Android");
                YuwenClient.setClientInfo(clientInfo);

                try {
                    DBManager.init(app, new YuwenCallBack() {
                        @Override
                        public void run() {
                            // Reads the needed space as a long from the callback's first object,
                            // shows it formatted, then ends the process.
                            long needSpace = (long)getobjs()[0];
                            Toast.makeText(YuwenApplication.this, "SD卡空间不足，还需:"+SystemUtils.sizeFormat(needSpace), Toast.LENGTH_SHORT).show();
                            SystemUtils.killProcess();
                        }
                    });
                    // Not reached when DBManager.init throws; isAvailable then stays false, so
                    // the next init() tries again.
                    isAvailable = true;
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Reset whether or not the database setup succeeded, so the guard in init stops
                // blocking.
                isIniting = false;
            }
        }.start();
    }

    /**
     * 获取客户端的版本号
     */
    public String getApplicationVersion() {
        String versionName = getVersionName();
        // indexOf(40) searches for the '(' character, so "2.3.1 (beta)" becomes "2.3.1" after
        // trimming. A name without it is only trimmed.
        int index = versionName.indexOf(40);
        String ret = versionName;
        if(index != -1) {
            ret = versionName.substring(0, index);
        }

        return ret.trim();
    }

    public String getVersionName() {
        // Returned when the package lookup throws NameNotFoundException.
        String s = "1.0.0";

        try {
            PackageInfo pinfo = this.getApplicationContext().getPackageManager().getPackageInfo(this.getApplicationContext().getPackageName(), 0);
            s = pinfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }

        return s;
    }
    /**
     * Reapplies the stored night-mode choice to the given activity's resources.
     */
    public void refreshResources(Activity activity) {
        if (LocalStorage.isNightMode.getBoolean()){
            updateConfig(activity, Configuration.UI_MODE_NIGHT_YES);
        }else {
            updateConfig(activity, Configuration.UI_MODE_NIGHT_NO);
        }
    }

    private void updateConfig(Activity activity, int uiNightMode) {
        // Works on a copy, so the activity's current Configuration object is not altered until
        // updateConfiguration applies the new one.
        Configuration newConfig = new Configuration(activity.getResources().getConfiguration());
        // Clears only the night bits and keeps the rest of uiMode. For example, TYPE_NORMAL with
        // NIGHT_NO becomes TYPE_NORMAL with NIGHT_YES when uiNightMode is UI_MODE_NIGHT_YES.
        newConfig.uiMode &= ~Configuration.UI_MODE_NIGHT_MASK;
        newConfig.uiMode |= uiNightMode;
        activity.getResources().updateConfiguration(newConfig, null);
    }

}
