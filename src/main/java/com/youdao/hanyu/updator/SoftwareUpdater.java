/*
 * Checks a server for a newer app version, asks the user whether to update, downloads the APK
 * through the system DownloadManager and opens the package installer only when the file's package
 * name and signatures match the installed app. tryToUpdate posts the check and hands the JSON to
 * checkSuccess, whose confirm button runs YNoteConfirmUpdateListener, which either reopens a
 * finished download or starts a new one. The last download's task id, local URI and version, plus
 * a version the user chose to ignore, live in default SharedPreferences, so they survive restarts.
 * tryToUpdate must run before any dialog or download, because it sets the context those steps use.
 */
package com.youdao.hanyu.updator;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.ResultReceiver;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.youdao.hanyu.App;
import com.youdao.hanyu.Prop;
import com.youdao.hanyu.R;
import com.youdao.hanyu.com.youdao.hanyu.env.Env;
import com.youdao.common.TK12yuwen;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 软件更新检测
 * 
 */
@SuppressLint("HandlerLeak")
@TargetApi(9)
public class SoftwareUpdater implements SyncUpdator.UpdateListener {

    /**
     * Result codes that DownloadReceiver tells apart: a progress percentage, the downloaded file
     * path, and completion.
     */
    public static final int UPDATE_PROGRESS = 8344;
    public static final int DICT_UPDATE_FILE_PATH = 8345;
    public static final int DOWNLOAD_SERVICE_SUCCESS = 8346;
    /**
     * Both URLs append the vendor value read from Prop when the class loads. tryToUpdate posts to
     * the check URL, and the download URL is passed to checkSuccess as the source that later
     * becomes the DownloadManager request.
     */
    public static final String UPDATE_CHECK_URL = "http://dict.youdao.com/hanyu/download/?edition=android&method=check&vendor=" + Prop.vendor.getStr();
    public static final String UPDATE_DOWNLOAD_URL = "http://dict.youdao.com/hanyu/download/?edition=android&vendor=" + Prop.vendor.getStr();

    /**
     * Preference keys for the most recent download. The task key holds -1 when there is no task,
     * and the URI key is filled only once a status query sees the task succeed.
     */
    public static final String LATEST_BACKEND_DOWNLOAD_PKG_VERSION = "latest_download_ver";
    public static final String LATEST_BACKEND_DOWNLOAD_PKG_URI = "latest_download_uri";
    public static final String LATEST_BACKEND_DOWNLOAD_TASK = "latest_download_task";

    /**
     * Built from Env.context() rather than the constructor argument; holds the ignored version and
     * the three download keys.
     */
    private SharedPreferences perferences;
    private static final String IGNORED_VERSION_KEY = "ignored_ver";

    private SyncUpdator updator;
    /**
     * context comes from the constructor and is used for toasts, package checks and launching the
     * installer; aContext is whatever was last passed to tryToUpdate and is used for dialogs,
     * DownloadManager lookups and registering the completion receiver.
     */
    private Context context;
    private Context aContext;
    private ProgressDialog mProgressDialog;

    /**
     * Created lazily by getInstance.
     */
    private static SoftwareUpdater instance = null;

    /**
     * isNotifyNoupdates gates failure toasts; lanuchDetect marks a launch-time check and
     * suppresses the "up to date" and checkFailed toasts. Both are set together by
     * setNotifyNoUpdates.
     */
    private boolean isNotifyNoupdates = true;
    private boolean lanuchDetect = false;

    /**
     * Starts the SyncUpdator thread immediately, so every instance owns a running thread until
     * interrupt is called.
     */
    public SoftwareUpdater(Context context) {
        this.context = context;
        this.updator = new SyncUpdator(context);
        updator.start();
        perferences = PreferenceManager.getDefaultSharedPreferences(Env.context());
    }

    /**
     * Synchronized so two first callers cannot build two instances; the singleton is always built
     * with Env.context().
     */
    public static synchronized SoftwareUpdater getInstance() {
        if (instance == null)
            instance = new SoftwareUpdater(Env.context());
        return instance;
    }

    /**
     * Quits and then interrupts the thread and drops the reference, so the instance no longer
     * holds it.
     */
    public void interrupt() {
        updator.quit();
        updator.interrupt();
        updator = null;
    }

    /**
     * Same as the three-argument form with isBackend set to false.
     */
    public void tryToUpdate(Context ct, boolean isUserOption) {
        tryToUpdate(ct, isUserOption, false);
    }

    /**
     * aContext is stored first so that dialogs and downloads triggered later by the asynchronous
     * response have a context.
     */
    public void tryToUpdate(Context ct, final boolean isUserOption, boolean isBackend) {
        this.aContext = ct;

        try {
            // With no network the check ends here and reports through checkFailed, which toasts
            // only when notifications are on and this is not a launch check.
            if (!TK12yuwen.isNetAvaiable()) {
                checkFailed();
                return;
            }
            AsyncHttpClient client = new AsyncHttpClient();
            // Two-second timeout, after which onFailure runs.
            client.setTimeout(2000);
            // The post is asynchronous, so this method returns before any result arrives and the
            // dialog appears later from the handler.
            client.post(UPDATE_CHECK_URL, null, new AsyncHttpResponseHandler() {

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    // Unlike checkFailed, this toast depends only on isNotifyNoupdates and not on
                    // lanuchDetect.
                    if (isNotifyNoupdates) {
                        Toast.makeText(SoftwareUpdater.this.context, SoftwareUpdater.this.context.getString(R.string.dict_update_fail_tip), Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    // getString throws when "version" is missing, so such a response is logged and
                    // no dialog is shown.
                    if (responseBody != null) {
                        String re = new String(responseBody);
                        try {
                            JSONObject result = new JSONObject(re);
                            String newVersion = result.getString("version");
                            Log.d("lz_version_on_server", newVersion);
                            // The success callback passes isBackend as false here.
                            checkSuccess(result, UPDATE_DOWNLOAD_URL, isUserOption, false);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }
            });

        } catch (Exception e) {
            // Catches exceptions thrown while setting up the request, not failures of the request
            // itself, which arrive in onFailure.
            if (isNotifyNoupdates)
                Toast.makeText(context, context.getString(R.string.dict_update_fail_tip), Toast.LENGTH_LONG).show();
            return;
        }
    }

    /**
     * Receives results over a ResultReceiver: progress codes drive the progress dialog, a
     * file-path code remembers where the APK was saved, and the success code opens the installer.
     * The path must arrive before the success code, or nothing is installed.
     */
    private class DownloadReceiver extends ResultReceiver {
        private String dictUpdateFilePath;

        public DownloadReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            super.onReceiveResult(resultCode, resultData);
            if (resultCode == UPDATE_PROGRESS) {
                // Progress is a percentage matching the dialog maximum of 100 set in
                // getProgressDialog; reaching 100 dismisses it.
                int progress = resultData.getInt("progress"); // get the progress
                mProgressDialog.setProgress(progress);
                if (progress == 100)
                    mProgressDialog.dismiss();
            }
            if (resultCode == DICT_UPDATE_FILE_PATH) {
                String path = resultData.getString("filePath");
                if (path != null)
                    dictUpdateFilePath = path;
            }

            if (resultCode == DOWNLOAD_SERVICE_SUCCESS) {
                mProgressDialog.dismiss();
                // The installer opens only when a path was received and the file passes the
                // signature check.
                if (dictUpdateFilePath != null && isSignedLikeInstalledApp(dictUpdateFilePath)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.fromFile(new File(dictUpdateFilePath)), "application/vnd.android.package-archive");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            }
        }
    }

    /**
     * Returns true only when the archive can be parsed, has signatures, declares this app's
     * package name, and its signature array equals the installed package's element by element. An
     * empty path, an unreadable file or a different package gives false.
     */
    private boolean isSignedLikeInstalledApp(String apkPath) {
        if (TextUtils.isEmpty(apkPath))
            return false;
        PackageManager pm = context.getPackageManager();
        PackageInfo archiveInfo = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
        if (archiveInfo == null || archiveInfo.signatures == null || !context.getPackageName().equals(archiveInfo.packageName))
            return false;
        try {
            PackageInfo installedInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            return Arrays.equals(archiveInfo.signatures, installedInfo.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * True when the given version is at or below the stored ignored one. After ignoring 2.1, for
     * example, an offer of 2.0.5 or 2.1 stays hidden, but 2.2 is shown.
     */
    public boolean isVerionIgnored(String version) {
        String ignoreVersion = perferences.getString(IGNORED_VERSION_KEY, App.getApp().getApplicationVersion());
        // Compares dotted version numbers part by part; for example "1.10" against "1.9" is
        // positive. With nothing stored, the installed version is the default, so
        // any version at or below it counts as ignored.
        return compareVersions(version, ignoreVersion) <= 0;
    }

    /**
     * Splits both strings on dots and pads the shorter one with "0" parts, so "1.2" equals
     * "1.2.0". Parts are compared as integers when both parse; otherwise the two strings are
     * compared, so "2a" against "10" compares '2' with '1' and is positive. The first part that
     * differs decides; only the sign of the result matters.
     */
    public static int compareVersions(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            String x = i < pa.length ? pa[i] : "0";
            String y = i < pb.length ? pb[i] : "0";
            int c;
            try {
                // Integer.compareTo yields only -1, 0 or 1, while the string fallback returns a
                // character difference of any size.
                c = Integer.valueOf(Integer.parseInt(x)).compareTo(Integer.valueOf(Integer.parseInt(y)));
            } catch (NumberFormatException e) {
                c = x.compareTo(y);
            }
            if (c != 0)
                return c;
        }
        return 0;
    }

    /**
     * commit writes synchronously; its boolean result is ignored.
     */
    public void updateIgnoreVersion(String version) {
        perferences.edit().putString(IGNORED_VERSION_KEY, version).commit();
    }

    public void updateLatestBackendDownloadPkgVersion(String version) {
        perferences.edit().putString(LATEST_BACKEND_DOWNLOAD_PKG_VERSION, version).commit();
    }

    public void updateLatestBackendDownloadPkgUri(String uri) {
        perferences.edit().putString(LATEST_BACKEND_DOWNLOAD_PKG_URI, uri).commit();
    }

    /**
     * -1 is the "no task" marker that download writes and getLatestDownloadTaskStatus checks.
     */
    public void updateLatestBackendDownloadPkgTask(long taskId) {
        perferences.edit().putLong(LATEST_BACKEND_DOWNLOAD_TASK, taskId).commit();
    }

    /**
     * Returns an empty string when no value is stored.
     */
    public String getLatestBackendDownloadPkgVersion() {
        return perferences.getString(LATEST_BACKEND_DOWNLOAD_PKG_VERSION, "");
    }

    public String getLatestBackendDownloadPkgUri() {
        return perferences.getString(LATEST_BACKEND_DOWNLOAD_PKG_URI, "");
    }

    public long getLatestBackendDownloadPkgTask() {
        return perferences.getLong(LATEST_BACKEND_DOWNLOAD_TASK, -1);
    }

    public boolean isNotifyNoUpdates() {
        return isNotifyNoupdates;
    }

    /**
     * Callers set both flags before a check; vendorCheckUpdate, for example, turns both off.
     */
    public void setNotifyNoUpdates(boolean isNotify, boolean isLaunch) {
        isNotifyNoupdates = isNotify;
        lanuchDetect = isLaunch;
    }

    /**
     * Builds the message from changeLog or, when it is empty, from a fixed format with the
     * version. Automatic checks show a dialog with an Ignore button only for a version newer than
     * the installed one that is not ignored. Manual checks skip the ignore filter and drop the
     * Ignore button, and when nothing is newer they toast "up to date" unless this is a launch
     * check. With isBackend true nothing happens.
     */
    @Override
    public void checkSuccess(JSONObject updateJson, String source, boolean isUserOption, boolean isBackend) {
        try {
            if (isBackend) {

            } else {
                // optString returns a string rather than null for a missing key, so the null test
                // below in practice guards only source.
                final String version = updateJson.optString("version");
                String changeLog = updateJson.optString("changeLog");
                String msg;
                if (TextUtils.isEmpty(changeLog)) {
                    msg = String.format("发现有新版本v%s，点击确认进行更新", version);
                } else {
                    msg = changeLog;
                }
                if (version == null || source == null)
                    return;
                // Automatic check: both filters apply.
                if (!isUserOption) {

                    // 自动更新，过滤无效版本和忽略版本
                    if (compareVersions(version, App.getApp().getApplicationVersion()) > 0 && !isVerionIgnored(version)) {
                        // The dialog is built on aContext, which tryToUpdate set.
                        AlertDialog.Builder dialog = new AlertDialog.Builder(aContext)
                                .setTitle(App.getApp().getString(R.string.dict_update_title))
                                .setMessage(msg)
                                .setNeutralButton(App.getApp().getString(R.string.dict_update_ignore),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Stores this version, and through isVerionIgnored
                                                // every version up to it stays hidden in later
                                                // automatic checks.
                                                updateIgnoreVersion(version);
                                            }
                                        })
                                .setPositiveButton(App.getApp().getString(R.string.dict_update_ok), new YNoteConfirmUpdateListener(source, version))
                                .setNegativeButton(App.getApp().getString(R.string.dict_update_delay), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                });
                        dialog.show();
                    }
                } else {
                    // 手动更新，不过滤版本
                    if (compareVersions(version, App.getApp().getApplicationVersion()) > 0) {
                        // Manual check: the dialog appears for any newer version, even an ignored
                        // one.
                        AlertDialog.Builder dialog = new AlertDialog.Builder(aContext)
                                .setTitle(App.getApp().getString(R.string.dict_update_title))
                                .setMessage(msg)
                                .setPositiveButton(App.getApp().getString(R.string.dict_update_ok), new YNoteConfirmUpdateListener(source, version))
                                .setNegativeButton(App.getApp().getString(R.string.dict_update_delay), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                });
                        dialog.show();
                    } else {
                        // 非begin调用
                        if (!lanuchDetect)
                            Toast.makeText(context, R.string.dict_update_sucess_tip, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        } catch (Exception e) {
            // Failures are swallowed so an update check never crashes the app.
        }
    }

    /**
     * Same flow as the JSON overload, but the message always comes from the
     * dict_new_version_format resource filled with the version string.
     */
    @Override
    public void checkSuccess(String newVersion, String source, boolean isUserOption, boolean isBackend) {
        try {
            if (isBackend) {

            } else {
                final String version = newVersion;
                if (newVersion == null || source == null)
                    return;
                if (!isUserOption) {

                    // 自动更新，过滤无效版本和忽略版本
                    if (compareVersions(newVersion, App.getApp().getApplicationVersion()) > 0 && !isVerionIgnored(version)) {
                        // As in the JSON overload, the Ignore button records this version.
                        AlertDialog.Builder dialog = new AlertDialog.Builder(aContext)
                                .setTitle(App.getApp().getString(R.string.dict_update_title))
                                .setMessage(String.format(App.getApp().getString(R.string.dict_new_version_format), newVersion))
                                .setNeutralButton(App.getApp().getString(R.string.dict_update_ignore),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                updateIgnoreVersion(version);
                                            }
                                        })
                                .setPositiveButton(App.getApp().getString(R.string.dict_update_ok), new YNoteConfirmUpdateListener(source, version))
                                .setNegativeButton(App.getApp().getString(R.string.dict_update_delay), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                });
                        dialog.show();
                    }
                } else {
                    // 手动更新，不过滤版本
                    if (compareVersions(newVersion, App.getApp().getApplicationVersion()) > 0) {
                        // No Ignore button here, so a manual check cannot mark a version ignored.
                        AlertDialog.Builder dialog = new AlertDialog.Builder(aContext)
                                .setTitle(App.getApp().getString(R.string.dict_update_title))
                                .setMessage(String.format(App.getApp().getString(R.string.dict_new_version_format), newVersion))
                                .setPositiveButton(App.getApp().getString(R.string.dict_update_ok), new YNoteConfirmUpdateListener(source, version))
                                .setNegativeButton(App.getApp().getString(R.string.dict_update_delay), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                });
                        dialog.show();
                    } else {
                        // 非begin调用
                        if (!lanuchDetect)
                            Toast.makeText(context, R.string.dict_update_sucess_tip, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        } catch (Exception e) {
            // Failures are swallowed so an update check never crashes the app.
        }
    }

    /**
     * Toasts only when notifications are on and this is not a launch-time check.
     */
    @Override
    public void checkFailed() {
        Log.d("pvf", "check fail :" + isNotifyNoUpdates());
        if (isNotifyNoUpdates() && !lanuchDetect)
            Toast.makeText(context, R.string.dict_update_fail_tip, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void downloadFailed() {
    }

    @Override
    public void downloadSuccess(String target) {
    }

    /**
     * A horizontal bar from 0 to 100 that cannot be cancelled, built on aContext.
     */
    private ProgressDialog getProgressDialog() {
        ProgressDialog dialog = new ProgressDialog(aContext);
        dialog.setProgress(0);
        dialog.setMax(100);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setIndeterminate(false);
        dialog.setCancelable(false);
        dialog.setTitle(R.string.also_download_ynote_progress_title);
        return dialog;
    }

    /**
     * Handles the confirm button. If the stored task finished and its file still exists and passes
     * the signature check, the installer opens on that file; otherwise a fresh download starts.
     */
    public class YNoteConfirmUpdateListener implements DialogInterface.OnClickListener {

        private String source;
        private String version;

        public YNoteConfirmUpdateListener(String source, String version) {
            this.source = source;
            this.version = version;
        }

        /**
         * Removing the old task cancels it through DownloadManager before a new one is enqueued.
         */
        private void download() {
            DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            long lastTaskId = getLatestBackendDownloadPkgTask();

            // Remove the old download task;
            if (lastTaskId != -1)
                downloadManager.remove(lastTaskId);

            // The stored id and URI are cleared before enqueuing, so a status lookup cannot pair
            // the new version with the old file; enqueuing then stores the new id.
            updateLatestBackendDownloadPkgTask(-1);
            updateLatestBackendDownloadPkgUri("");
            updateLatestBackendDownloadPkgVersion(version);
            downloadUpdatePackageBackground(source, false);
            Log.d("lz_web_download_url", source);
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // This lookup also saves the local URI when the task succeeded, so it must run before
            // the URI is read below.
            int taskStatus = getLatestDownloadTaskStatus();
            if (taskStatus == DownloadManager.STATUS_SUCCESSFUL) {
                String pkgUri = getLatestBackendDownloadPkgUri();
                Log.d("lz_local_url", pkgUri);
                File file = new File(Uri.parse(pkgUri).getPath());

                // Any failed check falls back to a fresh download instead of opening the
                // installer.
                if (TextUtils.isEmpty(pkgUri) || file.exists() == false || !isSignedLikeInstalledApp(Uri.parse(pkgUri).getPath())) {
                    download();
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.parse(pkgUri), "application/vnd.android.package-archive");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            } else {
                download();
            }
        }

    }

    /**
     * With backend true the download is limited to Wi-Fi and shows no running notification;
     * otherwise a completion receiver is registered on aContext. The task id is saved so the
     * receiver and later status queries can find it.
     */
    private void downloadUpdatePackageBackground(String url, boolean backend) {
        DownloadManager downloadManager = (DownloadManager) aContext.getSystemService(Context.DOWNLOAD_SERVICE);

        Uri uri = Uri.parse(url);
        DownloadManager.Request request = new DownloadManager.Request(uri);

        if (backend) {
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
            request.setShowRunningNotification(false);
        } else {
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.intent.action.DOWNLOAD_COMPLETE");
            aContext.registerReceiver(backendDownloadReceiver, filter);
        }

        long currentTime = System.currentTimeMillis();
        // The current time in milliseconds is part of the file name, so each download gets its own
        // file in the public Downloads folder.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "youdaodict_update_" + currentTime + ".apk");
        long taskId = downloadManager.enqueue(request);

        updateLatestBackendDownloadPkgTask(taskId);
    }

    /**
     * Unregisters itself on the first completion broadcast it receives, then acts only when the
     * broadcast's id matches the stored task.
     */
    private BroadcastReceiver backendDownloadReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
                aContext.unregisterReceiver(this);
                long taskId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                if (taskId != -1 && taskId == getLatestBackendDownloadPkgTask()) {
                    // The status query stores the local URI on success, which the next lines read
                    // back.
                    int taskStatus = getLatestDownloadTaskStatus();
                    if (taskStatus == DownloadManager.STATUS_SUCCESSFUL
                            && isSignedLikeInstalledApp(Uri.parse(getLatestBackendDownloadPkgUri()).getPath())) {
                        Intent startIntent = new Intent(Intent.ACTION_VIEW);
                        startIntent.setDataAndType(Uri.parse(getLatestBackendDownloadPkgUri()), "application/vnd.android.package-archive");
                        startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(startIntent);
                    }
                }
            }
        }
    };

    /**
     * Returns -1 when no task is stored and STATUS_FAILED when DownloadManager has no row for the
     * id. On success it also saves COLUMN_LOCAL_URI under the URI key, so callers read the URI
     * after calling this.
     */
    public int getLatestDownloadTaskStatus() {
        long taskId = getLatestBackendDownloadPkgTask();
        if (taskId == -1)
            return -1;

        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(taskId);

        DownloadManager downloadManager = (DownloadManager) aContext.getSystemService(Context.DOWNLOAD_SERVICE);
        Cursor cursor = downloadManager.query(query);
        int status = DownloadManager.STATUS_FAILED;
        if (cursor.moveToFirst()) {
            status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
        }

        if (status == DownloadManager.STATUS_SUCCESSFUL) {
            String localUri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
            updateLatestBackendDownloadPkgUri(localUri);
        }

        return status;
    }

    /**
     * Runs an automatic check on the singleton with all toasts off, using the activity as the
     * dialog context.
     */
    public void vendorCheckUpdate(Activity activity) {
        getInstance().setNotifyNoUpdates(false, false);
        getInstance().tryToUpdate(activity, false);
    }

}
