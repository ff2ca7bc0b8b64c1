/*
 * Static front for one StatisticsManager backed by the "statistics" database. init must run first;
 * until it creates the manager, the methods that check for null do nothing. Each log variant
 * builds a JSON object stamped with the current time under "date" and pushes its string form.
 */
package com.youdao.hanyu.com.youdao.hanyu.statistics;

import android.content.Context;

import com.youdao.hanyu.LocalStorage;
import com.youdao.hanyu.com.youdao.hanyu.env.Env;
import com.youdao.hanyu.com.youdao.hanyu.utils.SystemUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class Stats {
    private static StatisticsManager statistics;

    /**
     * The fixed US locale keeps the timestamp independent of the device locale.
     */
    static final SimpleDateFormat DATETIME_FORMAT = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss", Locale.US);

    public static void init(Context context) {
        try {
            statistics = new StatisticsManager(context, "statistics");

            // The key includes the app version, and the default is true, so the first init of each
            // version clears the stored rows once.
            String statsVerKey = "init" + Env.agent().version() + "stats";
            // 每个版本仅清除一次
            if (LocalStorage.getBoolean(statsVerKey, true)) {
                LocalStorage.setBoolean(statsVerKey, false);
                statistics.clear(); // 清除历史数据
            }
        } catch (Exception e) {
        }
        // Runs even if the setup above threw.
        dailyUpload();
    }

    public static void dailyUpload() {
        // Compares today as yyyyMMdd with the stored date; the date is saved only after a forced
        // upload is queued while the network is available, so an offline day is retried on the
        // next call.
        DateFormat format = new SimpleDateFormat("yyyyMMdd");
        String today = format.format(new Date());
        if (!today.equals(LocalStorage.prevLogUploadDate.getStr())) {
            if (SystemUtils.isNetAvaiable()) {
                if (statistics != null) {
                    statistics.force();
                    LocalStorage.prevLogUploadDate.setStr(today);
                }
            }
        }
    }

    public static void log(String... kvs) {
        if (statistics != null && kvs != null
                && kvs.length % 2 == 0) {
            JSONObject joLog = new JSONObject();
            try {
                // The date is put first, so a "date" key among kvs replaces it.
                joLog.put("date", DATETIME_FORMAT.format(new Date()));
                for (int i = 0; i < kvs.length; i += 2) {
                    joLog.put(kvs[i], kvs[i + 1]);
                }
                statistics.push(joLog.toString());
            } catch (Exception e) {
            }
        }
    }


    public static void log(Map<String,String> params){
        JSONObject joLog = new JSONObject();
        try {
            joLog.put("date", DATETIME_FORMAT.format(new Date()));
            // Entries are added after the date with the same replace rule, and any exception drops
            // the whole entry.
            for (Map.Entry entry: params.entrySet()){
                joLog.put((String)entry.getKey(),entry.getValue());
            }
            statistics.push(joLog.toString());
        } catch (Exception e) {
        }
    }

    public static void log(JSONObject joLog) {
        if (statistics != null && joLog != null) {
            statistics.push(joLog.toString());
        }
    }

    public static void force() {
        if (statistics != null) {
            statistics.force();
        }
    }

    public static void checkAndUpload() {
        if (statistics != null) {
            statistics.checkAndUpload();
        }
    }
}
