/*
 * Device and app helpers: a promotional dialog that points to another app, opening an app store
 * page or downloading and installing an APK as a fallback, network and IP queries, byte-size
 * formatting, free storage and killing the process. The dialog's close button increments a counter
 * saved in LocalStorage under key, and shouldShowKiddictDialog reads that counter. The update
 * button calls goToMarket first and calls download only when no store activity resolves, and
 * download hands the saved file to installApk.
 */
package com.youdao.hanyu.com.youdao.hanyu.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import com.michael.easydialog.EasyDialog;
import com.youdao.hanyu.LocalStorage;
import com.youdao.hanyu.R;
import com.youdao.hanyu.YuwenApplication;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

import okhttp3.Call;

public class SystemUtils {
    /**
     * LocalStorage key counting how many times the promotional dialog has been closed.
     */
    private static String key = "kiddict_dialog";
    public static void setDialogWidth(Activity context, Dialog dialog) {
    }

    /**
     * Set to true when the dialog's update button is tapped.
     */
    public static boolean hasShown = false;

    public static boolean shouldShowKiddictDialog() {
        // Stays true until the close button has been tapped four times.
        if (LocalStorage.getInt(key, 0) < 4) {
            return true;
        }
        return false;
    }

    public static EasyDialog getToastDialog(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_update_move, null, false);
        View balloon = view.findViewById(R.id.balloon);
        // The tag counts balloon taps. It rises from 0 to 8, and every tap after that (the ninth
        // onward) shows the vendor string instead of counting further.
        balloon.setTag(0);
        balloon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int clickTime = (int) v.getTag();
                if (clickTime > 7) {
                    ToastUtils.showToast("vendor:" + LocalStorage.vendor.getStr());
                } else {
                    clickTime++;
                    v.setTag(clickTime);
                }
            }
        });
        View update = view.findViewById(R.id.update);
        // Tapping update does not change the close counter. It tries the store page first and
        // starts the background download only when goToMarket returns false.
        update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hasShown = true;
                if (!goToMarket(context, "com.youdao.kiddict")) {
                    SystemUtils.download(context);
                }
            }
        });
        View close = view.findViewById(R.id.close);
        // The close listener is attached after the dialog is built because it needs the dialog
        // reference to dismiss it.
        EasyDialog dialog = new EasyDialog(context).setLayout(view).setBackgroundColor(context.getResources().getColor(R.color.transparent))
                .setAnimationTranslationShow(0, 1000, -600f, 100f, -50f, 50f, 0f)
                .setAnimationAlphaShow(1000, 0.3f, 1.0f)
                .setAnimationTranslationDismiss(0, 500, -50f, 800f)
                .setAnimationAlphaDismiss(500, 1.0f, 0.0f).setTouchOutsideDismiss(false)
                .setMatchParent(true)
                .setCancelable(false)
                .setMarginLeftAndRight(0, 0).setOutsideColor(context.getResources().getColor(R.color.background_color_black));
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only this close path advances the counter that shouldShowKiddictDialog checks.
                int showTime = LocalStorage.getInt(key, 0);
                showTime++;
                LocalStorage.setInt(key, showTime);
                dialog.dismiss();
            }
        });
        return dialog;
    }

    /**
     * Opens the store details page for marketPkg and returns whether an activity was started.
     * NEW_TASK is added because context need not be an Activity.
     */
    public static boolean goToMarket(Context context, String marketPkg) {
        PackageManager mgr = context.getApplicationContext().getPackageManager();
        Uri uri = Uri.parse("market://details?id=" + marketPkg);
        Intent goToMarket = new Intent(Intent.ACTION_VIEW);
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (HuaweiUtil.Rom.isEmui()) {
            boolean isHuaWeiMarketInstalled = false;
            try {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo("com.huawei.appmarket", PackageManager.GET_ACTIVITIES);
                if (packageInfo != null) {
                    isHuaWeiMarketInstalled = true;
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            if (isHuaWeiMarketInstalled)
                goToMarket.setPackage("com.huawei.appmarket");
        }
        goToMarket.setData(uri);
        // If nothing resolves, nothing is started and false is returned, which lets the caller
        // fall back to downloading.
        if (goToMarket.resolveActivity(mgr) != null) {
            context.startActivity(goToMarket);
            return true;
        } else {

            return false;
        }
    }


    /**
     * Shows a toast, fetches the APK in the background into YuwenApplication.downloadFolder, and
     * passes the saved file to installApk on success.
     */
    private static void download(Context context) {
        final File file = new File(YuwenApplication.downloadFolder, "kiddict_official.apk");
        ToastUtils.showToast("现在开始在后台下载，请稍等");
        OkHttpUtils.get().url("https://downloads.example/kiddict/kiddict_official.apk").tag("kiddict_official.apk")
                .build()
                .execute(new FileCallBack(YuwenApplication.downloadFolder.toString(), file.getName()) {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                    }

                    @Override
                    public void onResponse(File file, int id) {
                        installApk(context, file);
                    }

                    @Override
                    public void inProgress(float progress, long total, int id) {
                    }
                });
    }

    public static void installApk(Context context, File file) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // The package-archive MIME type routes the file to the system installer. NEW_TASK is
        // needed because context may be a non-Activity context.
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    //杀掉自己的进程
    public static void killProcess() {
        int pid = android.os.Process.myPid();
        android.os.Process.killProcess(pid);
    }

    //字节数转换为便于显示的大小
    public static String sizeFormat(long bytes) {
        // Thresholds are powers of 1024. Values above 100 of a unit drop the decimal: 1536 gives
        // "1.5 KB", 150 MiB gives "150 MB", and 500 gives "500 B". An exact 100.0 still shows one
        // decimal, because the test is strictly greater than 100.
        long unit = 1024;
        long sizePoint1 = unit;
        long sizePoint2 = sizePoint1 * unit;
        long sizePoint3 = sizePoint2 * unit;
        //GB级
        if (bytes >= sizePoint3) {
            float s = (float) bytes / sizePoint3;
            return String.format("%.1f", s) + " GB";
        }

        //MB级
        else if (bytes >= sizePoint2) {
            float s = (float) bytes / sizePoint2;
            if (s > 100) {
                return String.format("%.0f", s) + " MB";
            } else {
                return String.format("%.1f", s) + " MB";
            }
        }

        //KB级
        else if (bytes >= sizePoint1) {
            float s = (float) bytes / sizePoint1;
            if (s > 100) {
                return String.format("%.0f", s) + " KB";
            } else {
                return String.format("%.1f", s) + " KB";
            }
        }
        //byte级
        else {
            return String.format("%d", bytes) + " B";
        }
    }

    /**
     * 返回sd卡的可用存储空间大小。
     *
     * @return 返回sd卡的可用存储空间大小。
     */
    public static long SDAvailableSize() {
        File path = Environment.getExternalStorageDirectory(); // 取得sdcard文件路径
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        // Free bytes are available blocks times block size on the external storage root, both read
        // as long.
        return blockSize * availableBlocks;
    }

    /**
     * 判断网络是否连接.
     *
     * @return 网络是否可用
     */
    public static boolean isNetAvaiable() {
        // Uses the application context, so it can be called without an Activity. No active network
        // returns false.
        ConnectivityManager cm = (ConnectivityManager) YuwenApplication.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni == null) {
            return false;
        } else {
            return ni.isAvailable();
        }
    }


    public static boolean isWifi(Context mContext) {
        ConnectivityManager connectivityManager = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        // Only the active network is checked, so Wi-Fi that is enabled but not the active
        // connection returns false.
        return activeNetInfo != null
                && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI;
    }

    //获取本机ip地址，wifi开启时取wifi的地址
    public static String getIP(Context application) {
        WifiManager wifiManager = (WifiManager) application.getSystemService(Context.WIFI_SERVICE);
        // With Wi-Fi off, the first non-loopback address of any interface is returned, which may
        // be IPv6 or link-local. With Wi-Fi on, the address comes from WifiInfo. Null is returned
        // if nothing matches or the interface listing fails.
        if (!wifiManager.isWifiEnabled()) {
            try {
                for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                    NetworkInterface intf = en.nextElement();
                    for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                        InetAddress inetAddress = enumIpAddr.nextElement();
                        if (!inetAddress.isLoopbackAddress()) {
                            return inetAddress.getHostAddress().toString();
                        }
                    }
                }
            } catch (SocketException ex) {
                ex.printStackTrace();
            }
        } else {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            int ipAddress = wifiInfo.getIpAddress();
            String ip = intToIp(ipAddress);
            return ip;
        }
        return null;
    }

    public static String getLocalIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = (NetworkInterface) en.nextElement();
                Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();
                while (enumIpAddr.hasMoreElements()) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    // Unlike getIP, this also skips link-local addresses, and it returns the first
                    // match in enumeration order, whether IPv4 or IPv6.
                    if (!inetAddress.isLoopbackAddress() && !inetAddress.isLinkLocalAddress()) {
                        return inetAddress.getHostAddress().toString();
                    }
                }
            }
        } catch (SocketException ex) {
            Log.e("IpAddress", ex.toString());
        }
        return null;
    }

    private static String intToIp(int ip) {
        return (ip & 0xFF) + "." +
                (0xFF & ip >> 8) + "."
                + (0xFF & ip >> 16) + "."
                + (0xFF & ip >> 24);
    }

}
