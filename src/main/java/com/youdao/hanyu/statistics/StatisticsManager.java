/*
 * Queues log records as strings in a private SQLite database and uploads them in batches as a form
 * POST. The public methods only post messages to StatisticsHandler, which runs on Daemon.looper(),
 * so inserts, counts and uploads happen one after another on that thread. A record is stored only
 * while fewer than MAX are queued. Storing into an empty queue schedules a forced upload after
 * UPLOAD_INTERVAL, and storing once COUNT or more are waiting uploads at once. Uploaded rows are
 * deleted only after a 2xx response, so failed batches stay queued for the next attempt.
 */
package com.youdao.hanyu.statistics;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.youdao.hanyu.Prop;
import com.youdao.hanyu.com.youdao.hanyu.env.Env;
import com.youdao.hanyu.com.youdao.hanyu.statistics.StatisticsDB;
import com.youdao.hanyu.com.youdao.hanyu.utils.Daemon;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.entity.UrlEncodedFormEntity;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

public class StatisticsManager {

    private static final String LOG_RUL = "http://dict.youdao.com/hanyu/ctlog/";
    final Handler handler = new StatisticsHandler();

    StatisticsDB sdb;
    private boolean closed;

    /**
     * MAX caps the queued records and COUNT is the backlog that triggers an immediate upload.
     * UPLOAD_INTERVAL is the delay in milliseconds for the upload that the first record schedules.
     */
    final static int MAX = 512;
    final static int COUNT = 16;
    final static int UPLOAD_INTERVAL = 15000;
    final static int CHECK_AND_UPLOAD = 1;
    final static int FORCE_UPLOAD = 2;
    final static int ADD_ITEM = 3;

    StatisticsManager(Context ctx, String db) {
        if (ctx != null) {
            SQLiteDatabase sqlitedb = null;
            try {
                // If the database cannot be opened, sdb stays null and the handler skips storage
                // and uploads.
                sqlitedb = ctx.getApplicationContext().openOrCreateDatabase(db, Context.MODE_PRIVATE,
                        null);
            } catch (SQLiteException e) {
            }
            if (sqlitedb != null) {
                sdb = new StatisticsDB(sqlitedb);
            }
        }
    }

    private void doUpload() {
        if (!closed && sdb != null && sdb.count() != 0) {
            // The highest id is fixed before reading, so the rows sent and the rows deleted
            // afterwards are the same range.
            long maxId = sdb.maxId();
            StringBuffer sBuffer = new StringBuffer();
            Cursor cursor = sdb.queryBeforeId(maxId);
            try {
                // Stored strings are joined as a JSON array, e.g. rows {"a":1} and {"b":2} become
                // [{"a":1},{"b":2}]; an empty cursor or a read error aborts without uploading.
                sBuffer.append('[');
                if (cursor.moveToFirst()) {
                    sBuffer.append(cursor.getString(0));
                    while (cursor.moveToNext()) {
                        sBuffer.append(',');
                        sBuffer.append(cursor.getString(0));
                    }
                } else {
                    return;
                }
                sBuffer.append(']');
            } catch (Exception e) {
                return;
            } finally {
                cursor.close();
            }
            boolean ret = doUpload(sBuffer.toString());
            if (ret) {
                sdb.deleteBeforeId(maxId);
            }
        }

    }

    /**
     * Sends the batch with device and settings fields from Env and Prop. It returns true only for
     * a 2xx status, and false for empty data or any exception.
     */
    private boolean doUpload(String data) {
        boolean ret = false;
        if (data != null && data.length() > 0) {
            HttpClient httpClient = new DefaultHttpClient();
            try {
                HttpPost httpPost = new HttpPost(LOG_RUL);
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("batchLog", data));
                nameValuePairs.add(new BasicNameValuePair("method", "batchLog"));
                nameValuePairs.add(new BasicNameValuePair("imei", Env.agent().imei()));
                nameValuePairs.add(new BasicNameValuePair("screen", Env.agent().screen()));
                nameValuePairs.add(new BasicNameValuePair("model", Env.agent().model()));
                nameValuePairs.add(new BasicNameValuePair("mid", Env.agent().mid()));
                nameValuePairs.add(new BasicNameValuePair("vendor", Prop.vendor.getStr()));
                nameValuePairs.add(new BasicNameValuePair("keyfrom", Env.agent().keyFrom()));
                nameValuePairs.add(new BasicNameValuePair("grade", Prop.grade.getStr()));
                UrlEncodedFormEntity urlEncodedFormEntity =
                        new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
                httpPost.setEntity(urlEncodedFormEntity);
                HttpResponse response = httpClient.execute(httpPost);
                // Integer division keeps the hundreds digit, so 204 gives 2 and 304 gives 3.
                ret = response.getStatusLine().getStatusCode() / 100 == 2;
                urlEncodedFormEntity.consumeContent();
            } catch (Exception e) {
                Log.e("lz_stats", e.toString());
            }
        }
        return ret;
    }

    public boolean isClosed() {
        return closed;
    }

    /**
     * After closing, push, force and checkAndUpload do nothing, and doUpload returns early even
     * for messages already queued.
     */
    public void close() {
        if (!closed) {
            if (this.sdb != null) {
                sdb.close();
            }
            this.closed = true;
        }
    }

    /**
     * Returns whether the message was queued, not whether it was stored; the handler checks the
     * count again before inserting because other items may be queued ahead of it.
     */
    public boolean push(String item) {
        boolean ret = false;
        if (!closed) {
            Log.d("stats", item);
            int count = 0;
            if (sdb != null) {
                count = sdb.count();
            }
            if (count < MAX) {
                Message msg = handler.obtainMessage(ADD_ITEM, item);
                ret = handler.sendMessage(msg);
            }
        }
        return ret;
    }

    public void force() {
        if (!closed) {
            handler.sendEmptyMessage(FORCE_UPLOAD);
        }
    }

    public void clear() {
        sdb.deleteAll();
    }

    /**
     * Uploads only when at least COUNT records are waiting, whereas force uploads whatever is
     * queued.
     */
    public void checkAndUpload() {
        if (!closed) {
            handler.sendEmptyMessage(CHECK_AND_UPLOAD);
        }
    }

    class StatisticsHandler extends Handler {

        public StatisticsHandler() {
            super(Daemon.looper());
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == CHECK_AND_UPLOAD) {
                if (sdb != null) {
                    int count = sdb.count();
                    if (count >= COUNT) {
                        doUpload();
                    }
                }
            } else if (msg.what == FORCE_UPLOAD) {
                doUpload();
            } else if (msg.what == ADD_ITEM) {
                String item = (String) msg.obj;
                if (sdb != null) {
                    // The count is taken before the insert.
                    int count = sdb.count();
                    if (count < MAX) {
                        long ret = sdb.push(item);
                        if (ret > 0) {
                            // The first record, at count 0, schedules an upload in 15 seconds and
                            // replaces any pending forced upload. Records stored at counts 1 to 15
                            // just wait. The next record stored with 16 already queued uploads at
                            // once.
                            if (count >= COUNT) {
                                doUpload();
                            } else if (count == 0) {
                                removeMessages(FORCE_UPLOAD);
                                sendEmptyMessageDelayed(FORCE_UPLOAD, UPLOAD_INTERVAL);
                            }
                        }
                    }
                }
            }

        }

    }
}
