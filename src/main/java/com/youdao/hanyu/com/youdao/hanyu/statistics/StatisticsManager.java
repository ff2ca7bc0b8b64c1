/*
 * Buffers log strings in a private SQLite database and uploads them in batches. push checks the
 * row count on the calling thread, then hands the string to a Handler on the Daemon looper, so
 * inserts, counts and uploads from handler messages run one at a time on that thread. A row added
 * to an empty table schedules a forced upload 15 seconds later, and a row added when 16 or more
 * already exist starts an upload at once. doUpload joins the stored rows into a JSON array and
 * deletes them only when the client reports success.
 */
package com.youdao.hanyu.com.youdao.hanyu.statistics;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.youdao.hanyu.com.youdao.hanyu.callback.YuwenCallBack;
import com.youdao.hanyu.com.youdao.hanyu.network.BaseYuwenClient;
import com.youdao.hanyu.com.youdao.hanyu.network.YuwenClient;
import com.youdao.hanyu.com.youdao.hanyu.network.YuwenServerUrl;
import com.youdao.hanyu.com.youdao.hanyu.utils.Daemon;

/**
 * 使用方法
 * StatisticsManager sm = new StatisticsManager(context, "stats");
 * sm.push("{\"a\": \"aa\"}");
 */
public class StatisticsManager {

    StatisticsDB sdb;
    private boolean closed;
    /**
     * Volatile because it is written by the upload callback as well as read in doUpload.
     */
    private volatile boolean uploading;

    final Handler handler = new StatisticsHandler();

    /**
     * If context is null or the database cannot be opened, sdb stays null and the handler branches
     * that need storage do nothing.
     */
    StatisticsManager(Context context, String filename) {
        if (context != null) {
            SQLiteDatabase db = null;
            try {
                db = context.getApplicationContext().openOrCreateDatabase(filename, Context.MODE_PRIVATE, null);
            } catch (SQLiteException e) {
            }
            if (db != null) {
                sdb = new StatisticsDB(db);
            }
        }
    }

    class StatisticsHandler extends Handler {
        public StatisticsHandler() {
            super(Daemon.looper());
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == CHECK_AND_UPLOAD) {
                // Uploads only when at least a full batch of COUNT (16) rows is waiting.
                if (sdb != null && sdb.count() >= COUNT) {
                    doUpload();
                }
            } else if (msg.what == FORCE_UPLOAD) {
                doUpload();
            } else if (msg.what == ADD_ITEM) {
                String data = (String) msg.obj;
                if (sdb != null) {
                    // Count is read before the insert: 0 means this row is the first and starts
                    // the 15-second timer; 16 means this is the 17th row and triggers an immediate
                    // upload.
                    int count = sdb.count();
                    if (count < MAX) {
                        long id = sdb.push(data);
                        if (id > 0) {
                            if (count >= COUNT) {
                                doUpload();
                            } else if (count == 0) {
                                // 防止重复添加多个 FORCE_UPLOAD
                                removeMessages(FORCE_UPLOAD);
                                sendEmptyMessageDelayed(FORCE_UPLOAD, UPLOAD_INTERVAL);
                            }
                        }
                    }
                }
            }
        }
    }

    static final int COUNT = 16;
    static final int MAX = 512;

    static final int CHECK_AND_UPLOAD = 1;
    static final int FORCE_UPLOAD = 2;
    static final int ADD_ITEM = 3;

    static final int UPLOAD_INTERVAL = 15000;

    /**
     * 上传统计日志
     */
    private void doUpload() {
        if (!closed && !uploading && sdb != null && sdb.count() != 0) {
            // The query and the later delete both use this one maxId snapshot, so the deleted
            // range is bounded by the same id as the range that was sent.
            final long maxId = sdb.maxId();
            StringBuffer sBuffer = new StringBuffer();
            Cursor cursor = sdb.queryBeforeId(maxId);
            try {
                sBuffer.append('[');
                // An empty cursor returns before uploading is set, and finally still closes the
                // cursor.
                if (!cursor.moveToFirst()) {
                    return;
                }
                // Column 0 of each row is appended as-is, giving for example
                // [{"a":"aa"},{"b":"bb"}] for two rows.
                sBuffer.append(cursor.getString(0));
                while (cursor.moveToNext()) {
                    sBuffer.append(',').append(cursor.getString(0));
                }
                sBuffer.append(']');
            } catch (Exception e) {
                return;
            } finally {
                cursor.close();
            }

            YuwenCallBack callback = new YuwenCallBack() {
                @Override
                public void run() {
                    Object state = getobjs()[0];
                    if (state == BaseYuwenClient.STATE.SUCCESS) {
                        // On any other state the rows are kept and are sent again by the next
                        // upload.
                        sdb.deleteBeforeId(maxId);
                    }
                    uploading = false;
                }
            };
            // Set before the network call so a later message cannot start a second upload while
            // this one is pending.
            uploading = true;
            YuwenClient.uploadCTLog(YuwenServerUrl.LOG_RUL.getUrl(), sBuffer.toString(), callback);
        }
    }

    public boolean isClosed() {
        return closed;
    }

    public void close() {
        if (!closed) {
            if (sdb != null) sdb.close();
            closed = true;
        }
    }

    public boolean push(String data) {
        if (!closed) {
            Log.d("stats", data);
            int count = 0;
            if (sdb != null) {
                count = sdb.count();
            }
            // At MAX (512) rows the item is dropped and false is returned; the handler checks the
            // count again because rows may be added in between.
            if (count < MAX) {
                Message msg = handler.obtainMessage(ADD_ITEM, data);
                // True means the message was queued, not that the row was stored.
                return handler.sendMessage(msg);
            }
        }

        return false;
    }

    public void force() {
        if (!closed) {
            handler.sendEmptyMessage(FORCE_UPLOAD);
        }
    }

    /**
     * Runs on the calling thread and, unlike the other public methods, does not check closed.
     */
    public void clear() {
        sdb.deleteAll();
    }

    public void checkAndUpload() {
        if (!closed) {
            handler.sendEmptyMessage(CHECK_AND_UPLOAD);
        }
    }
}
