/*
 * Static front end that turns app events into JSON records and queues them through one shared
 * StatisticsManager. init must run first; until then, or if creating the manager throws, the
 * helpers that check for the manager return without logging. Each record gets a "date" string from
 * DATETIME_FORMAT, and most also get the current abtest value from Env when it is non-empty. The
 * fluent Log builder collects fields and commits through log(JSONObject). force, checkAndUpload
 * and dailyUpload pass upload requests to the manager.
 */
package com.youdao.hanyu.statistics;

import android.content.Context;
import android.text.TextUtils;

import com.youdao.hanyu.Prop;
import com.youdao.hanyu.com.youdao.hanyu.env.Env;
import com.youdao.common.TK12yuwen;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Stats {
    public static final String ACTION = "stat_action";
    public static final String DES = "stat_des";
    public static final String SHOW = "stat_show";
    public static final String TYPE = "stat_type";
    
    /**
     * A fixed US locale keeps the date text independent of the device language.
     */
    final static SimpleDateFormat DATETIME_FORMAT = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss", Locale.US);

    private static StatisticsManager statistics;

    public static void init(Context activity) {
    	try{
    		statistics = new StatisticsManager(activity, "statistics");
    		// The key includes the app version, so the first init after install or upgrade reads
    		// the default true, clears the flag and discards records left queued from before;
    		// later inits keep the queue.
    		String statsVerKey="init"+Env.agent().version()+"stats";
    		if (Prop.getBoolean(statsVerKey, true)) {
        		Prop.setBoolean(statsVerKey, false);
        		statistics.clear();
        	}
    	}catch(Exception e){
    	}
    	// Called even if setting up the manager failed, in which case dailyUpload does nothing.
    	dailyUpload();
    }
    
    /** 每天上传一次日志 */
    public static void dailyUpload(){
    	// A compact day string is compared with the stored one. The date is saved only once a
    	// forced upload has been requested, so a day without network retries on the next call.
    	String today=new SimpleDateFormat("yyyyMMdd").format(new Date());
    	if(!today.equals(Prop.prevLogUploadDate.getStr())){
    		if(TK12yuwen.isNetAvaiable() && statistics!=null){
    			statistics.force();
    			Prop.prevLogUploadDate.setStr(today);
    		}
    	}
    }

    public static void doEventStatistics(String page, String action) {
        doEventStatistics(page, action, null);
    }

    public static void doEventStatistics(String page, String action, String item) {
        doEventStatistics(page, action, item, null);
    }

    public static void doEventStatistics(String page, String action, String item,
            String target) {
        doEventStatistics(page, action, item, target, null, null);
    }

    public static void doEventStatistics(String page, String action, String item,
            String target, String des, String q) {
        doEventStatistics(page, action, item, target, des, q, null, null);
    }

    /**
     * Builds one event record in which page and action are always set, each optional field only
     * when non-empty, plus abtest and date. A JSON error stops adding fields, but the partial
     * object is still pushed.
     */
    public static void doEventStatistics(String page, String action, String item,
            String target, String des, String q, String infoId, String tab) {
        if (statistics != null) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("page", page);
                jsonObject.put("action", action);
                if (!TextUtils.isEmpty(item)) {
                    jsonObject.put("item", item);
                }
                if (!TextUtils.isEmpty(target)) {
                    jsonObject.put("target", target);
                }
                if (!TextUtils.isEmpty(des)) {
                    jsonObject.put("des", des);
                }
                if (!TextUtils.isEmpty(q)) {
                    jsonObject.put("q", q);
                }
                if (!TextUtils.isEmpty(infoId)) {
                    jsonObject.put("infoid", infoId);
                }
                if (!TextUtils.isEmpty(Env.agent().abtest())) {
                    jsonObject.put("abtest", Env.agent().abtest());
                }
                if (!TextUtils.isEmpty(tab)) {
                    jsonObject.put("tab", tab);
                }
                String dateTime = DATETIME_FORMAT.format(new Date());
                jsonObject.put("date", dateTime);
            } catch (Exception e) {
            }
            statistics.push(jsonObject.toString());
        }
    }

    /**
     * Stores page, q and date only, with no abtest field.
     */
    public static void KdoClassicalPageViewStatistics(String page, String q) {
        if (statistics != null) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("page", page);
                jsonObject.put("q", q);
                String dateTime = DATETIME_FORMAT.format(new Date());
                jsonObject.put("date", dateTime);
            } catch (Exception e) {
            }
            statistics.push(jsonObject.toString());
        }
    }
    
    /**
     * 上传一条日志, 格式为:
     * log("key1", "val1",  "key2", "val", "key3", "val3", "key4", "val4", ...)
     */
    public static void log(String... keyVals) {
    	// Pairs are read as key then value, e.g. log("a","1","b","2") stores date, a and b. An odd
    	// count drops the whole record, and a pair named "date" replaces the timestamp.
    	if (statistics != null && keyVals != null) {
    		if (keyVals.length % 2 == 0) {
    			JSONObject logJson = new JSONObject();
    			try {
    				logJson.put("date", DATETIME_FORMAT.format(new Date()));
    				for (int i = 0 ; i < keyVals.length ; i += 2) {
    					logJson.put(keyVals[i], keyVals[i + 1]);
    				}
    				statistics.push(logJson.toString());
    			} catch (Exception e) {
    			}
    		}
    	}
    }

    /** 上传一条日志, 内容为Map中的Key和Value */
    public static void log(Map<String, String> logs) {
    	// Same shape as the varargs form: the date comes first and each map entry becomes a field,
    	// so an entry named "date" overwrites the timestamp.
    	JSONObject logJson = new JSONObject();
    	try {
    		logJson.put("date", DATETIME_FORMAT.format(new Date()));
    		for (Map.Entry<String, String> log : logs.entrySet()) {
    			logJson.put(log.getKey(), log.getValue());
    		}
    		statistics.push(logJson.toString());
    	} catch (Exception e) {
    	}
    }


    /**
     * A page view with only the page and the shared fields.
     */
    public static void doPageViewStatistics(String page) {
        doPageViewStatistics(page, null, null, null, null, null);
    }

    public static void infolineShownStats(final String infoid, String style) {
        try {
            // Sends the record straight to log(JSONObject), so no abtest field is added; a JSON
            // error drops the record.
            log(new JSONObject()
                .put("show", "infoline_shown")
                .put("infoid", infoid)
                .put("date", DATETIME_FORMAT.format(new Date()))
                .put("style", style));
        } catch (JSONException e) {
        }
    }

    /** 上传一条JSON格式的日志 */
    public static void log(JSONObject j) {
    	if (statistics != null && j != null) {
    		statistics.push(j.toString());
    	}
    }

    /**
     * Optional fields are added only when non-empty or non-null, and duration is stored as a
     * number.
     */
    public static void doPageViewStatistics(String page, String type,
            String url, String des, Long duration, String infoId) {
        if (statistics != null) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("page", page);
                if (!TextUtils.isEmpty(type)) {
                    jsonObject.put("type", type);
                }
                if (!TextUtils.isEmpty(url)) {
                    jsonObject.put("url", url);
                }
                if (!TextUtils.isEmpty(des)) {
                    jsonObject.put("des", des);
                }
                if (duration != null) {
                    jsonObject.put("duration", duration);
                }
                if (!TextUtils.isEmpty(infoId)) {
                    jsonObject.put("infoid", infoId);
                }
                if (!TextUtils.isEmpty(Env.agent().abtest())) {
                    jsonObject.put("abtest", Env.agent().abtest());
                }
                String dateTime = DATETIME_FORMAT.format(new Date());
                jsonObject.put("date", dateTime);
            } catch (Exception e) {
            }
            statistics.push(jsonObject.toString());
        }
    }

    /**
     * A crash record tagged with "other" set to "crash"; unlike the page views it carries no page
     * field.
     */
    public static void doCrashStatistics(String des) {
        if (statistics != null) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("other", "crash");
                jsonObject.put("des", des);
                String dateTime = DATETIME_FORMAT.format(new Date());
                jsonObject.put("date", dateTime);
                if (!TextUtils.isEmpty(Env.agent().abtest())) {
                    jsonObject.put("abtest", Env.agent().abtest());
                }
            } catch (Exception e) {
            }
            statistics.push(jsonObject.toString());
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
    
    /**
     * Fluent record builder in which each log method sets one field and returns the same builder.
     * A JSON error is printed and the chain continues, and a repeated call to the same method
     * overwrites that field.
     */
    public static class Log {
        public JSONObject json = new JSONObject();
        
        public Log logAction(String action) {
            try {
                this.json.put("action", action);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return this;
        }
        
        public Log logType(String type) {
            try {
                this.json.put("type", type);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return this;
        }
        
        public Log logShow(String show) {
            try {
                this.json.put("show", show);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return this;
        }
        
        public Log logOther(String other) {
            try {
                this.json.put("other", other);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return this;
        }
        
        public Log logCount(String count) {
            try {
                this.json.put("count", count);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return this;
        }
        
        /**
         * Adds abtest and a fresh date, then hands the object to log(JSONObject). Each call pushes
         * the current object again, so committing twice queues two records.
         */
        public void commit() {
          try {
            if (!TextUtils.isEmpty(Env.agent().abtest())) {  
                  json.put("abtest", Env.agent().abtest());
            }
            String dateTime = DATETIME_FORMAT.format(new Date());
            json.put("date", dateTime);
          } catch (JSONException e) {
              e.printStackTrace();
          }
            Stats.log(this.json);
        }
    }
    
    /**
     * Entry point for the builder, e.g. makeLog().logAction("tap").logType("x").commit().
     */
    public static Log makeLog() {
        return new Log();
    }
}
