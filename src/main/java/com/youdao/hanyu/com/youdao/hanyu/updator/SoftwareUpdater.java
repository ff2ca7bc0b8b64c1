/*
 * Checks a server for a newer app build, asks the user whether to install it, and fetches the APK
 * through the system DownloadManager. tryToUpdate posts to the check URL and passes the parsed
 * JSON to checkSuccess. checkSuccess compares the server version with the running one and, if the
 * server's is newer, shows a dialog whose confirm button is a YNoteConfirmUpdateListener. That
 * listener either opens the installer for a download that already finished or enqueues a new one,
 * and backendDownloadReceiver opens the installer when that task completes. The last task id, its
 * local URI and its version live in default SharedPreferences, so every instance shares them and
 * they persist between runs. The dialogs and DownloadManager calls use aContext, so tryToUpdate
 * must run first.
 */
package com.youdao.hanyu.com.youdao.hanyu.updator;

import static com.youdao.hanyu.updator.SoftwareUpdater.compareVersions;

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

import com.youdao.hanyu.LocalStorage;
import com.youdao.hanyu.R;
import com.youdao.hanyu.YuwenApplication;
import com.youdao.hanyu.com.youdao.hanyu.env.Env;
import com.youdao.hanyu.com.youdao.hanyu.utils.JsonUtils;
import com.youdao.hanyu.com.youdao.hanyu.utils.SystemUtils;
import com.youdao.hanyu.com.youdao.hanyu.utils.ToastUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;

import okhttp3.Call;

import org.json.JSONObject;

/**
 * Dict software updater
 */
@SuppressLint("HandlerLeak")
@TargetApi(9)
public class SoftwareUpdater implements SyncUpdator.UpdateListener {

    /**
     * Result codes read by DownloadReceiver: progress comes with a "progress" int, where 100 means
     * done; the file path comes with a "filePath" string; the last code means final success.
     */
    public static final int UPDATE_PROGRESS = 8344;
    public static final int DICT_UPDATE_FILE_PATH = 8345;
    public static final int DOWNLOAD_SERVICE_SUCCESS = 8346;
    /**
     * Both URLs embed the vendor string read once, when the class is initialised, so a later
     * vendor change does not reach them.
     */
    public static final String UPDATE_CHECK_URL = "http://dict.example/hanyu/download/?edition=android&method=check&vendor=" + LocalStorage.vendor.getStr();
    public static final String UPDATE_DOWNLOAD_URL = "http://dict.example/hanyu/download/?edition=android&vendor=" + LocalStorage.vendor.getStr();
    /**
     * Preference keys holding the last DownloadManager task id, that task's local file URI and the
     * version it was started for.
     */
    public static final String LATEST_BACKEND_DOWNLOAD_PKG_VERSION = "latest_download_ver";
    public static final String LATEST_BACKEND_DOWNLOAD_PKG_URI = "latest_download_uri";
    public static final String LATEST_BACKEND_DOWNLOAD_TASK = "latest_download_task";
    /**
     * Holds the highest version the user chose to ignore. When it is absent, the running version
     * is used in its place.
     */
    private static final String IGNORED_VERSION_KEY = "ignored_ver";
    /**
     * getInstance creates it lazily. The public constructor can still make separate instances, and
     * each of them starts its own SyncUpdator thread.
     */
    private static SoftwareUpdater instance = null;
    private SyncUpdator updator;
    /**
     * Context given to the constructor, which is Env.context() when it comes through getInstance.
     * It is used for toasts, for DownloadManager in download() and for starting the installer.
     */
    private Context context;
    /**
     * Context from the latest tryToUpdate call. Dialogs, getLatestDownloadTaskStatus and the
     * registration of the completion receiver all read it, so tryToUpdate must have set it before
     * they run.
     */
    private Context aContext;
    private ProgressDialog mProgressDialog;
    /**
     * When false, the failure toasts from checkFailed and from the request error callback are not
     * shown.
     */
    private boolean isNotifyNoupdates = true;
    /**
     * When true, both the "already up to date" toast and checkFailed's toast are skipped.
     */
    private boolean lanuchDetect = false;

    private SharedPreferences perferences;

    /**
     * Starts the SyncUpdator thread at once. Its handler exists only after that thread's run() has
     * created it, and SyncUpdator.tryToUpdate drops any message sent before then.
     */
    public SoftwareUpdater(Context context) {
        this.context = context;
        updator = new SyncUpdator(context);
        updator.start();
        // Preferences always come from Env.context(), not from the context argument, so all
        // instances read and write the same stored values.
        perferences = PreferenceManager.getDefaultSharedPreferences(Env.context());
    }

    /**
     * Synchronized so that two first calls made at the same time still create only one instance.
     */
    public static synchronized SoftwareUpdater getInstance() {
        if (instance == null) {
            instance = new SoftwareUpdater(Env.context());
        }
        return instance;
    }

    /**
     * Stops the looper, interrupts the thread and drops the reference. The updator field is null
     * afterwards, so nothing may use it on this instance again.
     */
    public void interrupt() {
        updator.quit();
        updator.interrupt();
        updator = null;
    }

    public void tryToUpdate(Context ct, boolean isUserOption) {
        tryToUpdate(ct, isUserOption, false);
    }

    /**
     * With no network, checkFailed runs synchronously and no request is sent. Otherwise the reply
     * goes to checkSuccess with isBackend false, which means the dialog branch runs.
     */
    public void tryToUpdate(Context ct, final boolean isUserOption, boolean isBackend) {
        this.aContext = ct;
        if (!SystemUtils.isNetAvaiable()) {
            checkFailed();
        } else {

            OkHttpUtils.post().url(UPDATE_CHECK_URL).build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {

                    // Only isNotifyNoupdates gates this toast; lanuchDetect does not, as it does
                    // in checkFailed.
                    if (isNotifyNoupdates) {
                        ToastUtils.showToast(R.string.dict_update_fail_tip);
                    }
                }

                @Override
                public void onResponse(String response, int id) {
                    JSONObject result = JsonUtils.jsonObj(response);
                    // When JsonUtils.jsonObj yields null, the failure toast is shown whatever
                    // isNotifyNoupdates says.
                    if (result == null) {
                        ToastUtils.showToast(R.string.dict_update_fail_tip);
                        return;
                    }
                    String newVersion = result.optString("version");
                    Log.d("lz_version_on_server", newVersion);
                    // The download link handed on is always the fixed UPDATE_DOWNLOAD_URL, never a
                    // URL taken from the response.
                    checkSuccess(result, UPDATE_DOWNLOAD_URL, isUserOption, false);
                }
            });

        }
    }

    /**
     * True when version is not newer than the stored ignored version. Example: with 2.1.0 ignored
     * and 2.0.5 on the server, the comparison is at most 0, so 2.0.5 counts as ignored. With
     * nothing stored, the installed version is the bar.
     */
    public boolean isVerionIgnored(String version) {
        String ignoreVersion = perferences.getString(IGNORED_VERSION_KEY, YuwenApplication.app.getApplicationVersion());
        return compareVersions(version, ignoreVersion) <= 0;
    }

    public void updateIgnoreVersion(String version) {
        // commit() writes synchronously, so the value is saved before the method returns; the
        // setters below behave the same way.
        perferences.edit().putString(IGNORED_VERSION_KEY, version).commit();
    }

    public void updateLatestBackendDownloadPkgVersion(String version) {
        perferences.edit().putString(LATEST_BACKEND_DOWNLOAD_PKG_VERSION, version).commit();
    }

    public void updateLatestBackendDownloadPkgUri(String uri) {
        perferences.edit().putString(LATEST_BACKEND_DOWNLOAD_PKG_URI, uri).commit();
    }

    /**
     * -1 marks "no task". getLatestBackendDownloadPkgTask returns it when nothing is stored, and
     * getLatestDownloadTaskStatus checks for it.
     */
    public void updateLatestBackendDownloadPkgTask(long taskId) {
        perferences.edit().putLong(LATEST_BACKEND_DOWNLOAD_TASK, taskId).commit();
    }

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
     * Both flags stay set for every later check on this instance until they are set again.
     */
    public void setNotifyNoUpdates(boolean isNotify, boolean isLaunch) {
        this.isNotifyNoupdates = isNotify;
        lanuchDetect = isLaunch;
    }

    /**
     * The message is the response's changeLog, or a built-in sentence with the version when
     * changeLog is empty. Automatic checks (isUserOption false) show a dialog only for a newer
     * version that is not ignored, and they offer an ignore button. User checks show the dialog
     * for any newer version; otherwise they toast that the app is current, unless lanuchDetect is
     * set. When isBackend is true nothing happens, and any exception is swallowed.
     */
    @Override
    public void checkSuccess(JSONObject updateJson, String source, boolean isUserOption, boolean isBackend) {

        try {
            if (!isBackend) {// info dialog

                String version = updateJson.optString("version");
                String changeLog = updateJson.optString("changeLog");
                String msg;
                if (TextUtils.isEmpty(changeLog)) {
                    msg = String.format("发现有新版本v%s，点击确认进行更新", version);
                } else {
                    msg = changeLog;
                }
                if (version == null || source == null) {
                    return;
                }
                if (!isUserOption) {// automatic check, offer to ignore this version

                    if (compareVersions(version, YuwenApplication.app.getApplicationVersion()) > 0 && !isVerionIgnored(version)) {


                        AlertDialog.Builder dialog = new AlertDialog.Builder(aContext)
                                .setTitle(YuwenApplication.app.getString(R.string.dict_update_title))
                                .setMessage(msg)
                                .setNeutralButton(YuwenApplication.app.getString(R.string.dict_update_ignore), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Stores this exact version. Later automatic checks then
                                        // stay silent for it and every older version, but still
                                        // prompt for anything newer.
                                        updateIgnoreVersion(version);
                                    }
                                })
                                .setPositiveButton(YuwenApplication.app.getString(R.string.dict_update_ok), new YNoteConfirmUpdateListener(source, version))
                                .setNegativeButton(YuwenApplication.app.getString(R.string.dict_update_delay), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                });


                        // The builder is made on aContext, which has to be able to host a window,
                        // such as an Activity.
                        dialog.show();
                    }
                } else {// user-initiated check, no ignore option

                    if (compareVersions(version, YuwenApplication.app.getApplicationVersion()) > 0) {


                        AlertDialog.Builder dialog = new AlertDialog.Builder(aContext).setTitle(YuwenApplication.app.getString(R.string.dict_update_title)).setMessage(msg).setPositiveButton(YuwenApplication.app.getString(R.string.dict_update_ok), new YNoteConfirmUpdateListener(source, version)).setNegativeButton(YuwenApplication.app.getString(R.string.dict_update_delay), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });


                        dialog.show();
                    } else {
                        // Stays silent when lanuchDetect was set for this check.
                        if (!lanuchDetect) {
                            Toast.makeText(context, R.string.dict_update_sucess_tip, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }

        } catch (Exception e) {
            // do nothing;
        }

    }

    /**
     * The overload that SyncUpdator's handler calls with the version and download source parsed
     * from XML. It follows the same rules as the JSON overload, but the message is always
     * dict_new_version_format filled with the version.
     */
    @Override
    public void checkSuccess(String version, String source, boolean isUserOption, boolean isBackend) {
        try {
            if (!isBackend) {// info dialog
                // UpdateHandler leaves version or source null when its element is missing, so this
                // return covers a document that lacks them.
                if (version == null || source == null) {
                    return;
                }
                if (!isUserOption) {// automatic check, offer to ignore this version
                    if (compareVersions(version, YuwenApplication.app.getApplicationVersion()) > 0 && !isVerionIgnored(version)) {


                        AlertDialog.Builder dialog = new AlertDialog.Builder(aContext)
                                .setTitle(YuwenApplication.app.getString(R.string.dict_update_title))
                                .setMessage(String.format(YuwenApplication.app.getString(R.string.dict_new_version_format), version))
                                .setNeutralButton(YuwenApplication.app.getString(R.string.dict_update_ignore), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        updateIgnoreVersion(version);
                                    }
                                })
                                .setPositiveButton(YuwenApplication.app.getString(R.string.dict_update_ok), new YNoteConfirmUpdateListener(source, version))
                                .setNegativeButton(YuwenApplication.app.getString(R.string.dict_update_delay), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                });


                        dialog.show();
                    }
                } else {// user-initiated check, no ignore option

                    if (compareVersions(version, YuwenApplication.app.getApplicationVersion()) > 0) {


                        AlertDialog.Builder dialog = new AlertDialog.Builder(aContext).setTitle(YuwenApplication.app.getString(R.string.dict_update_title)).setMessage(String.format(YuwenApplication.app.getString(R.string.dict_new_version_format), version)).setPositiveButton(YuwenApplication.app.getString(R.string.dict_update_ok), new YNoteConfirmUpdateListener(source, version)).setNegativeButton(YuwenApplication.app.getString(R.string.dict_update_delay), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });


                        dialog.show();
                    } else {
                        if (!lanuchDetect) {
                            Toast.makeText(context, R.string.dict_update_sucess_tip, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }

        } catch (Exception e) {
            // do nothing;
        }
    }

    /**
     * Reached synchronously from tryToUpdate when there is no network, or from SyncUpdator when
     * fetching or parsing the update document throws.
     */
    @Override
    public void checkFailed() {
        Log.d("pvf", "check fail :" + isNotifyNoUpdates());
        if (isNotifyNoUpdates() && !lanuchDetect) {
            Toast.makeText(context, R.string.dict_update_fail_tip, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void downloadSuccess(String filePath) {

    }

    @Override
    public void downloadFailed() {

    }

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
     * Enqueues the APK with DownloadManager and stores the new task id, replacing any stored one.
     * With isWifiOnly set, the request is limited to Wi-Fi, its notification is hidden and no
     * receiver is registered, so nothing prompts the install. Otherwise backendDownloadReceiver is
     * registered on aContext. Each file is named dict_update_<current millis>.apk, so successive
     * downloads never share a name.
     */
    private void downloadUpdatePackageBackground(String url, boolean isWifiOnly) {
        DownloadManager downloadManager = (DownloadManager) aContext.getSystemService(Context.DOWNLOAD_SERVICE);
        Uri uri = Uri.parse(url);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        if (isWifiOnly) {
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
            request.setShowRunningNotification(false);
        } else {
            IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
            aContext.registerReceiver(backendDownloadReceiver, filter);
        }
        long currentTime = System.currentTimeMillis();
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "dict_update_" + currentTime + ".apk");
        long latestTask = downloadManager.enqueue(request);
        updateLatestBackendDownloadPkgTask(latestTask);
    }

    /**
     * Returns -1 when no task is stored, STATUS_FAILED when DownloadManager has no row for the id,
     * and otherwise that row's status. On success it also caches the local URI, so callers must
     * call this before they read the URI.
     */
    public int getLatestDownloadTaskStatus() {
        long latestTaskId = getLatestBackendDownloadPkgTask();
        if (latestTaskId == -1) {
            return -1;
        }
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(latestTaskId);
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
     * Acts on the singleton, not necessarily on this object. It clears both notify flags, then
     * runs an automatic check (isUserOption false), so the ignore button is offered and no "up to
     * date" toast can appear.
     */
    public void vendorCheckUpdate(Activity activity) {
        getInstance().setNotifyNoUpdates(false, false);
        getInstance().tryToUpdate(activity, false);
    }

    /**
     * Confirm-button handler that carries the download source and version the dialog was built
     * for.
     */
    public class YNoteConfirmUpdateListener implements DialogInterface.OnClickListener {

        private String source;
        private String version;

        public YNoteConfirmUpdateListener(String source, String version) {
            this.source = source;
            this.version = version;
        }

        /**
         * Removes any earlier task from DownloadManager before starting a fresh one, so only one
         * task id is ever tracked. The URI is cleared because it belonged to the old task, and the
         * new version is recorded. Passing false for isWifiOnly registers the completion receiver
         * that prompts the install.
         */
        private void download() {
            DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            long lastTaskId = getLatestBackendDownloadPkgTask();
            if (lastTaskId != -1) {
                downloadManager.remove(lastTaskId);
            }
            updateLatestBackendDownloadPkgTask(-1);
            updateLatestBackendDownloadPkgUri("");
            updateLatestBackendDownloadPkgVersion(version);
            downloadUpdatePackageBackground(source, false);
            Log.d("lz_web_download_url", source);
        }

        /**
         * When the stored task succeeded and its file is still on disk, the installer opens
         * directly. When the file is gone, or the task is missing, failed, pending or running,
         * download() starts over, removing a running task first.
         */
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (getLatestDownloadTaskStatus() == DownloadManager.STATUS_SUCCESSFUL) {
                String pkgUri = getLatestBackendDownloadPkgUri();
                Log.d("lz_local_url", pkgUri);
                File file = new File(Uri.parse(pkgUri).getPath());
                if (TextUtils.isEmpty(pkgUri) || !file.exists()) {
                    if (!file.exists()) {
                        download();
                    }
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

    private class DownloadReceiver extends ResultReceiver {

        private String dictUpdateFilePath;

        public DownloadReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            super.onReceiveResult(resultCode, resultData);
            if (resultCode == UPDATE_PROGRESS) {
                int progress = resultData.getInt("progress");
                mProgressDialog.setProgress(progress);
                if (progress == 100) {
                    mProgressDialog.dismiss();
                }
            }
            if (resultCode == DICT_UPDATE_FILE_PATH) {
                String filePath = resultData.getString("filePath");
                if (filePath != null) {
                    dictUpdateFilePath = filePath;
                }
            }
            if (resultCode == DOWNLOAD_SERVICE_SUCCESS) {
                mProgressDialog.dismiss();
                if (dictUpdateFilePath != null) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.fromFile(new File(dictUpdateFilePath)), "application/vnd.android.package-archive");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            }

        }
    }

    /**
     * Unregisters itself on the first completion broadcast it receives, whether or not that
     * broadcast matches. It prompts the install only when the finished id equals the stored task
     * id and the task succeeded, so a superseded task never opens the installer.
     */
    private BroadcastReceiver backendDownloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
                aContext.unregisterReceiver(this);

                long downloadTaskId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                if (downloadTaskId != -1) {
                    if (downloadTaskId == getLatestBackendDownloadPkgTask()) {
                        // This call also stores the local URI that the install intent below reads.
                        if (getLatestDownloadTaskStatus() == DownloadManager.STATUS_SUCCESSFUL) {
                            Intent promptInstall = new Intent(Intent.ACTION_VIEW);
                            promptInstall.setDataAndType(Uri.parse(getLatestBackendDownloadPkgUri()), "application/vnd.android.package-archive");
                            promptInstall.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(promptInstall);
                        }
                    }
                }
            }
        }
    };

}
