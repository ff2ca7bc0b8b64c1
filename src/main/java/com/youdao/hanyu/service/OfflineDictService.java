/*
 * Downloads an offline dictionary package, gunzips it and hands the result to Datar for
 * rebuilding. Each stage is reported as an ActionMsg broadcast or as a toast. A start intent with
 * action Action and an "offlineDict" extra begins the download. FinalHttp callbacks report
 * progress, and on success an UncompressThread decompresses the file away from the callback. The
 * static downloadHandlers map, shared across instances, tracks each dictionary still downloading
 * or decompressing; isDownloading and stop read it from any caller. After decompression ends, the
 * service stops itself once that map is empty.
 */
package com.youdao.hanyu.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;
import android.widget.Toast;

import com.netease.nis.bugrpt.CrashHandler;
import com.youdao.hanyu.App;
import com.youdao.hanyu.data.Datar;
import com.youdao.hanyu.data.OfflineDict;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.GZIPInputStream;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.HttpHandler;

public class OfflineDictService extends Service{
    public static final String Action = OfflineDictService.class.getName();
    public static final String ActionMsg = Action + ".MSG";

    private FinalHttp finalHttp;
    /**
     * An entry exists from the moment a download is requested until it fails, is cancelled or its
     * decompression thread ends, so isDownloading also reports true during decompression. The map
     * is concurrent because callbacks, the decompression thread and static callers all touch it.
     */
    private static Map<OfflineDict, HttpHandler> downloadHandlers = new ConcurrentHashMap<OfflineDict, HttpHandler>();
    
    /**
     * Set in onCreate so that the static stop method can send its cancel message through a live
     * instance; it stays null until the service is first created.
     */
    private static OfflineDictService service; 

    @Override
    public void onCreate() {
        super.onCreate();
        service = this;
        finalHttp = new FinalHttp();
        // Sixty-second timeout for the HTTP requests.
        finalHttp.configTimeout(60000);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        if (intent != null && Action.equals(intent.getAction())) {
            // The extra holds the dictionary's string form, the same one that msg and the file
            // names use; an unknown name gives null and the intent is ignored.
            final OfflineDict offlineDict = OfflineDict.get(intent.getStringExtra("offlineDict"));
            if (offlineDict != null) {
                download(offlineDict);
            }
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    
    /**
     * A null dictionary means an app-wide notice shown as a short toast, posted to App.handler
     * because the decompression thread calls this off the main thread. Otherwise the state goes
     * out as an ActionMsg broadcast. progress is a 0 to 1 fraction, or -1 on failure, on cancel or
     * once enabled. btnType is 2 while downloading, 0 while uncompressing or once enabled, and 1
     * after failure or cancel.
     */
    private void msg(final OfflineDict offlineDict, final String summary, double progress, int btnType) {
        if (offlineDict == null) {
            App.handler.post(new Runnable() {
                
                @Override
                public void run() {
                    Toast.makeText(App.app, summary, Toast.LENGTH_SHORT).show();
                    
                }
            });
        }else {
            Intent intent = new Intent(ActionMsg);
            intent.putExtra("offlineDict", offlineDict.toString());
            intent.putExtra("summary", summary);
            intent.putExtra("progress", progress);
            intent.putExtra("btnType", btnType);
            sendBroadcast(intent);    
        }       
    }

    private void download(final OfflineDict offlineDict) {
        final File target = new File(App.downloadFolder, offlineDict.toString());
        // Removes any file left from an earlier attempt before the new download writes to the same
        // path.
        target.delete();
        HttpHandler<File> httpHandler = finalHttp.download(offlineDict.url, target.getAbsolutePath(), true,
                new AjaxCallBack<File>() {
                    @Override
                    public int getRate() {
                        return 80;
                    }

                    @Override
                    public void onStart() {
                        msg(offlineDict, "下载中...", 0, 2);
                    }

                    @Override
                    public void onLoading(long count, long current) {
                        // Fraction of bytes received, e.g. 3000000 of 12000000 gives 0.25.
                        msg(offlineDict, "下载(" + current + "/" + count + ")", (double)current/count, 2);
                    }

                    @Override
                    public void onSuccess(File file) {
                        msg(offlineDict, "解压中...", 0, 0);
                        // Decompression runs on its own thread, and the handler entry stays in the
                        // map until that thread ends.
                        new UncompressThread(offlineDict, target).start();
                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        msg(offlineDict, "下载失败！", -1, 1);
                        downloadHandlers.remove(offlineDict);
                    }
                });
        // Registered after download returns; stop uses this handle to cancel.
        downloadHandlers.put(offlineDict, httpHandler);
    }

    public static boolean isDownloading(OfflineDict offlineDict) {
        return downloadHandlers.containsKey(offlineDict);
    }

    /**
     * Cancels an active download and drops its entry, then broadcasts the cancelled state if a
     * service instance exists; a dictionary with no entry is ignored.
     */
    public static void stop(OfflineDict offlineDict) {
        HttpHandler httpHandler = downloadHandlers.get(offlineDict);
        if (httpHandler != null) {
            httpHandler.cancel(true);
            downloadHandlers.remove(offlineDict);
            if(OfflineDictService.service != null) {
                service.msg(offlineDict, "取消下载", -1, 1);
            }
        }
    }
    
    /**
     * Stops the service only when no other dictionary is still downloading or decompressing.
     */
    private void onDownloadFinish() {
        if (downloadHandlers.isEmpty()) {
            stopSelf();
        }
    }

    class UncompressThread extends Thread {
        OfflineDict offlineDict;
        File compressedFile;

        public UncompressThread(OfflineDict offlineDict, File compressedFile){
            this.offlineDict = offlineDict;
            this.compressedFile = compressedFile;
        }

        @Override
        public void run() {
            // Up to three attempts, each restarting from the compressed file, which is deleted
            // only after a full decompression.
            for (int retryTime  = 0; retryTime < 3; retryTime++) {
                boolean unCompressRst = false;
                try {
                    double lastMsgProgress = 0;
                    GZIPInputStream in = new GZIPInputStream(new FileInputStream(compressedFile));
                    // Output goes to a ".tmp" file beside the download, reopened and overwritten
                    // on each attempt.
                    final File unCompressedFile = new File(App.downloadFolder, offlineDict.toString() + ".tmp");
                    FileOutputStream out = new FileOutputStream(unCompressedFile);
                    long transfered = 0;
                    byte[] buf = new byte[1024 * 512];
                    int len;
                    while (true) {
                        try {
                            len = in.read(buf);
                            if (len != -1) {
                                out.write(buf, 0, len);
                                transfered += len;
                                // Progress is measured against the size recorded on the
                                // dictionary, and a message goes out only when it has grown by
                                // more than 0.1 since the last one. For example, with a
                                // 100000000-byte size the first reports come just past 10000000
                                // and 20000000 bytes.
                                double progress = (double)transfered / offlineDict.unCompressedSize;
                                if (progress - lastMsgProgress > 0.1) {
                                    msg(offlineDict, "解压(" + transfered + "/" + offlineDict.unCompressedSize + ")", progress, 0);
                                    lastMsgProgress = progress;
                                }
                            } else {
                                break;
                            }
                        } catch (EOFException ex) {
                            Log.d("k12", "Uncompress truncated.");
                            throw ex;
                        }
                    }
                    in.close();
                    out.close();
                    compressedFile.delete();
                    // The source file is removed and the dictionary rebuilt from the temp file
                    // before it is shown as enabled.
                    Datar.offlineDictRebuild(offlineDict, unCompressedFile);
                    msg(offlineDict, "已启用", -1, 0);
                    unCompressRst = true;
                } catch (Exception e) {
                    e.printStackTrace();
                    msg(offlineDict, "解压失败！", -1, 1);
                    CrashHandler.uploadCatchedException(e);
                }

                if (unCompressRst) {
                    msg(null, "离线词库下载完成", 0, 0);
                    break;
                }else {
                    msg(null, "离线词库解压失败，重试:" + (retryTime + 1 ) + "次", 0, 0);
                }
            }

            // Runs after success or after the third failure, so the entry is removed either way
            // and the service may stop.
            downloadHandlers.remove(offlineDict);
            onDownloadFinish();
        }
    }
}
