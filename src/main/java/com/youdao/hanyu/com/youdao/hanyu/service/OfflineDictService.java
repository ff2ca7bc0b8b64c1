/*
 * Downloads a gzip-compressed offline dictionary for the OfflineDictDB named in a start intent,
 * decompresses it on a background thread, and passes the result to DBManager.offlineDictRebuild.
 * Progress and results reach the UI as ActionMsg broadcasts, or as toasts when no dictionary is
 * given. The static set downloadHandlers records each dictionary from the moment its request is
 * issued until it fails, is cancelled, or its decompression thread ends; isDownloading and stop
 * read and change it without binding. When a decompression thread ends, whether it succeeded or
 * used up its three attempts, the service stops itself if nothing else is still tracked.
 */
package com.youdao.hanyu.com.youdao.hanyu.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;
import android.widget.Toast;

import com.netease.nis.bugrpt.CrashHandler;
import com.youdao.hanyu.YuwenApplication;
import com.youdao.hanyu.com.youdao.hanyu.db.DBManager;
import com.youdao.hanyu.com.youdao.hanyu.db.OfflineDictDB;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Set;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.zip.GZIPInputStream;

import okhttp3.Call;

public class OfflineDictService extends Service {
    /**
     * onStart acts only on intents with this action, reading the dictionary name from the
     * "offlineDict" extra.
     */
    public static final String Action = "com.youdao.hanyu.service.OfflineDictService";//启动Service参数
    /**
     * Every per-dictionary update from msg uses this action, with extras offlineDict (the toString
     * value), summary, progress and btnType.
     */
    public static final String ActionMsg = "com.youdao.hanyu.service.OfflineDictService.MSG";//统一更新广播参数

    /**
     * Set in onCreate so the static stop method can send its cancel broadcast; until then it is
     * null and stop sends nothing.
     */
    private static OfflineDictService service;
    /**
     * Touched from OkHttp callbacks, the decompression thread and static callers, so it is a
     * concurrent set. ConcurrentSkipListSet without a comparator orders by compareTo, so
     * OfflineDictDB must be Comparable, and membership is decided by compareTo rather than equals.
     */
    private static Set<OfflineDictDB> downloadHandlers = new ConcurrentSkipListSet<OfflineDictDB>();

    @Override
    public void onCreate() {
        super.onCreate();
        service = this;

    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        // A null intent or another action is ignored, and so is a name for which OfflineDictDB.get
        // returns null.
        if (intent != null && Action.equals(intent.getAction())) {
            OfflineDictDB offlineDict = OfflineDictDB.get(intent.getStringExtra("offlineDict"));
            if (offlineDict != null)
                download(offlineDict);
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * 通知主界面更新视图
     *
     * @param offlineDict
     * @param summary     描述
     * @param progress    完成进度(小于0:不显示界面)
     * @param btnType     0："使用"禁用,1:"下载"启用,其它"取消"启用
     */
    private void msg(final OfflineDictDB offlineDict, final String summary, final double progress, int btnType) {
        // A null dictionary means an app-wide notice: the text is shown as a short toast posted to
        // the application handler, because msg is also called from the decompression thread.
        if (offlineDict == null) {
            final YuwenApplication app = YuwenApplication.app;
            YuwenApplication.handler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(YuwenApplication.app, summary, Toast.LENGTH_SHORT).show();
                }
            });
            return;
        }
        Intent intentMsg = new Intent(ActionMsg);
        intentMsg.putExtra("offlineDict", offlineDict.toString());
        intentMsg.putExtra("summary", summary);
        intentMsg.putExtra("progress", progress);
        intentMsg.putExtra("btnType", btnType);
        sendBroadcast(intentMsg);
    }

    /**
     * 离线词库压缩包下载
     *
     * @param offlineDict
     */
    private void download(final OfflineDictDB offlineDict) {
        // The archive is named after offlineDict.toString() in downloadFolder. Any earlier copy is
        // deleted first, so FileCallBack writes a fresh file.
        final File target = new File(YuwenApplication.downloadFolder, offlineDict.toString());
        target.delete();
        // Tagging the request with the dictionary lets stop cancel it through cancelTag.
        OkHttpUtils
                .get()
                .url(offlineDict.url)
                .tag(offlineDict)
                .build()
                .execute(new FileCallBack(YuwenApplication.downloadFolder.toString(), target.getName()) {
                    @Override
                    public void inProgress(float progress, long total, int id) {
                        // The summary shows bytes received over the total. For example, total 2000
                        // and progress 0.25 give "下载(500.0/2000)", since total * progress is a
                        // float. btnType 2 turns the cancel button on.
                        msg(offlineDict, "下载(" + total * progress + "/" + total + ")", progress, 2);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Progress -1 hides the progress view and btnType 1 re-enables download.
                        // Removing the entry makes isDownloading return false.
                        msg(offlineDict, "下载失败！", -1, 1);
                        downloadHandlers.remove(offlineDict);
                    }

                    @Override
                    public void onResponse(File response, int id) {
                        // The dictionary stays in downloadHandlers while the decompression thread
                        // runs, and that thread removes it.
                        msg(offlineDict, "解压中...", 0, 0);
                        new UncompressThread(offlineDict, target).start();
                    }
                });
        // Added only after execute has been issued. From here until an error, stop, or the end of
        // decompression, isDownloading returns true.
        downloadHandlers.add(offlineDict);
    }

    public static boolean isDownloading(OfflineDictDB offlineDict) {
        return downloadHandlers.contains(offlineDict);
    }

    /**
     * Cancels the HTTP call by tag and stops tracking the dictionary. If the service exists, it
     * also broadcasts "取消下载" with the download button re-enabled.
     */
    public static void stop(OfflineDictDB offlineDict) {
        OkHttpUtils.getInstance().cancelTag(offlineDict);
        downloadHandlers.remove(offlineDict);
        if (service != null)
            service.msg(offlineDict, "取消下载", -1, 1);
    }

    /**
     * Called only at the end of UncompressThread.run. Another tracked download keeps the service
     * running.
     */
    private void onDownloadFinish() {
        if (downloadHandlers.isEmpty())
            stopSelf();
    }

    /**
     * 解压缩线程
     */
    class UncompressThread extends Thread {
        OfflineDictDB offlineDict;
        File compressedFile;

        /**
         * Holds the dictionary and the downloaded archive, which onResponse passes in as the same
         * File it told FileCallBack to write.
         */
        public UncompressThread(OfflineDictDB offlineDict, File compressedFile) {
            this.offlineDict = offlineDict;
            this.compressedFile = compressedFile;
        }

        public void run() {
            // Makes up to three attempts. Each one reopens the archive and rewrites the .tmp
            // output from the start.
            for (int i = 0; i < 3; i++) {
                boolean rst = false;
                try {
                    double lastMsgProgress = 0;
                    FileInputStream in = new FileInputStream(compressedFile);
                    GZIPInputStream gzipIn = new GZIPInputStream(in);
                    // The decompressed data goes to "<name>.tmp" beside the archive, and this file
                    // is what DBManager.offlineDictRebuild receives.
                    File unCompressedFile = new File(YuwenApplication.downloadFolder, offlineDict.toString() + ".tmp");
                    FileOutputStream out = new FileOutputStream(unCompressedFile);
                    long lengthRst = 0;
                    long lengthTemp = 0;
                    byte[] b = new byte[512 * 1024];
                    while (true) {
                        try {
                            lengthTemp = gzipIn.read(b);
                            if (lengthTemp == -1)
                                break;
                        } catch (EOFException e) {
                            // An EOFException means the gzip stream ended early. It is logged and
                            // rethrown so the outer catch counts the attempt as failed.
                            Log.d("k12", "Uncompress truncated.");
                            throw e;
                        }
                        out.write(b, 0, (int) lengthTemp);
                        lengthRst = lengthRst + lengthTemp;
                        // Progress is measured against the dictionary's expected unCompressedSize
                        // and reported only after it grows by more than 0.1. With size 10,000,000
                        // and full 524,288-byte reads, the first read reaches 0.052 and sends
                        // nothing; the second reaches 0.105 and sends an update; the next update
                        // comes at 0.210.
                        double progress = (double) lengthRst / offlineDict.unCompressedSize;
                        if (progress - lastMsgProgress > 0.1) {
                            msg(offlineDict, "解压(" + lengthRst + "/" + offlineDict.unCompressedSize + ")", progress, 0);
                            lastMsgProgress = progress;
                        }
                    }
                    gzipIn.close();
                    out.close();

                    //删除压缩包，并重建词库
                    compressedFile.delete();
                    // The rebuild runs only after both streams are closed and the archive is
                    // deleted. If it throws, the catch below counts the attempt as failed.
                    DBManager.offlineDictRebuild(offlineDict, unCompressedFile);
                    // Progress -1 hides the bar. btnType 0 leaves the download button disabled.
                    msg(offlineDict, "已启用", -1, 0);//隐藏进度条
                    rst = true;
                } catch (Exception e) {
                    Log.e("zj test", "Error:" + e.getMessage());
                    e.printStackTrace();
                    // btnType 1 re-enables the download button after a failed attempt.
                    msg(offlineDict, "解压失败！", -1, 1);//反馈解压错误
                    CrashHandler.uploadCatchedException(e);
                }

                // A success ends the loop with a global toast. Otherwise a toast shows the attempt
                // number, for example "…重试:1次" after the first failure.
                if (rst) {
                    msg(null, "离线词库下载完成", 0, 0);
                    break;
                }
                msg(null, "离线词库解压失败，重试:" + (i + 1) + "次", 0, 0);
            }

            // The entry is removed only here, after all attempts, so isDownloading stays true
            // while decompression runs.
            downloadHandlers.remove(offlineDict);
            onDownloadFinish();
        }
    }
}
