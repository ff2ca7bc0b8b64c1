/*
 * Static data-access layer for the dictionary screens: it reads the bundled dictionary databases,
 * a per-query JSON file cache, search history, the daily-idiom table and the user's favorites, and
 * hands results to YuwenCallBack.handle, mostly from a freshly started thread. Many readers first
 * block on DBManager.waitDataAvaiable so they do not query before the databases are ready.
 * Favorites follow two paths chosen by YuwenApplication.userInfo: with no user they live in the
 * RuntimeDB favorite table; with a user they live in greenDAO's UserFavorite table, and each
 * change is also queued in UserUnsyncTable as operation 1 (add) or 2 (delete).
 * pushUnsyncTableDataToServer drains that queue to the server, and reloadUserFavoriteData rebuilds
 * UserFavorite from the server list. A static flag and a stored counter coordinate the daily-idiom
 * rotation and its online refresh.
 */
package com.youdao.hanyu.com.youdao.hanyu.db;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.fenridor.android.TSQLite4Android;
import com.fenridor.basic.TCollection;
import com.fenridor.basic.TFile;
import com.fenridor.basic.TStream;
import com.youdao.hanyu.LocalStorage;
import com.youdao.hanyu.YuwenApplication;
import com.youdao.hanyu.com.youdao.hanyu.callback.YuwenCallBack;
import com.youdao.hanyu.com.youdao.hanyu.db.model.ClassicalCache;
import com.youdao.hanyu.com.youdao.hanyu.db.model.DailyIdiom;
import com.youdao.hanyu.com.youdao.hanyu.db.model.Favorite;
import com.youdao.hanyu.com.youdao.hanyu.db.model.Index;
import com.youdao.hanyu.com.youdao.hanyu.db.model.InnerWord;
import com.youdao.hanyu.com.youdao.hanyu.db.model.InnerWords;
import com.youdao.hanyu.com.youdao.hanyu.db.model.KeyVal;
import com.youdao.hanyu.com.youdao.hanyu.db.model.Suggest;
import com.youdao.hanyu.com.youdao.hanyu.db.model.entity.DaoSession;
import com.youdao.hanyu.com.youdao.hanyu.db.model.entity.UserFavorite;
import com.youdao.hanyu.com.youdao.hanyu.db.model.entity.UserFavoriteDao;
import com.youdao.hanyu.com.youdao.hanyu.db.model.entity.UserUnsyncTable;
import com.youdao.hanyu.com.youdao.hanyu.db.model.entity.UserUnsyncTableDao;
import com.youdao.hanyu.com.youdao.hanyu.network.BaseYuwenClient;
import com.youdao.hanyu.com.youdao.hanyu.network.YuwenClient;
import com.youdao.hanyu.com.youdao.hanyu.utils.JsonUtils;
import com.youdao.hanyu.com.youdao.hanyu.utils.SystemUtils;

import java.io.File;
import java.io.InputStream;
import java.text.CollationKey;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.greenrobot.greendao.query.Query;
import org.json.JSONArray;
import org.json.JSONObject;

public class DBClient {
    /**
     * Section names for single-character results; several of them ("wordBasic", "ancientWord") are
     * the same keys that searchInnerDict and updateInnerDictWithOnlineData read and write for
     * one-character queries, and the list below plays the same part for multi-character phrases.
     */
    public static final String[] WordSearchTypes = new String[]{"ancientWord","wordBasic","wordNet","hh","baike"};
    public static final String[] WordsSearchTypes = new String[]{"ancientWords","wordsBasic","wordsNet","idiom","hh","baike","classicalHint"};

    /**
     * Set to true in dailyIdiomGet just before the refresh callback is started and cleared in
     * every branch of the server response, so a second dailyIdiomGet that runs while a download is
     * pending does not start another one.
     */
    private static boolean isGettingOnlineDailyIdiom = false;
    /**
     * Downloads a fresh set of daily idioms and replaces the dailyIdiom table with it;
     * dailyIdiomGet starts it by calling handle with the caller's replace callback as the only
     * argument, which later receives true or false.
     */
    private static YuwenCallBack getDailyIdiomCallback = new YuwenCallBack() {
        @Override
        public void run() {
            // The replace callback is read here, before the network call, because getobjs on the
            // inner callback returns the server response rather than this argument.
            final YuwenCallBack dailyReplaceCallback = (YuwenCallBack) getobjs()[0];
            YuwenClient.queryDialyWord(new YuwenCallBack() {
                @Override
                public void run() {
                    Object[] objs = getobjs();
                    // objs[0] carries the request state and objs[1] the body; only a SUCCESS state
                    // is parsed, anything else reports false straight away.
                    if(objs[0] == BaseYuwenClient.STATE.SUCCESS) {
                        String response = (String) objs[1];
                        try {
                            // Every existing row is removed before inserting, so the new array's
                            // ids start again at 0 with no rows left over from a longer previous
                            // set.
                            TSQLite4Android.delete(DailyIdiom.class).in(InnerDictDB.dailyIdiom.db).execute();
                            JSONArray jsonArr = new JSONArray(response);
                            // All rows are gathered into one Insert and written by the single
                            // execute call after the loop.
                            TSQLite4Android.Insert insert = new TSQLite4Android.Insert();
                            insert.in(InnerDictDB.dailyIdiom.db);
                            for (int i = 0; i < jsonArr.length(); i++) {
                                JSONObject idiomJson = jsonArr.getJSONObject(i);
                                DailyIdiom dailyIdiom = new DailyIdiom();
                                // The id is the array index, which is exactly what dailyIdiomGet
                                // looks up: the fourth element of the response gets id 3 and is
                                // shown when the counter modulo 100 equals 3.
                                dailyIdiom.setId(i);
                                // Each idiom is stored as its full JSON text, and dailyIdiomGet
                                // parses it back into a JSONObject when it is shown.
                                dailyIdiom.setVal(idiomJson.toString());
                                insert.insert(dailyIdiom);
                            }
                            insert.execute();
                            dailyReplaceCallback.handle(true);
                            // Resetting the counter to 0 only after a successful write makes the
                            // next dailyIdiomGet start at the first new idiom; on failure the
                            // counter keeps growing.
                            LocalStorage.dailyIdiomId.setInt(0);
                        } catch (Exception e) {
                            e.printStackTrace();
                            dailyReplaceCallback.handle(false);
                        }
                        // Cleared after both success and a parse or write failure, so a later
                        // dailyIdiomGet may try again.
                        isGettingOnlineDailyIdiom = false;
                    } else {
                        dailyReplaceCallback.handle(false);
                        isGettingOnlineDailyIdiom = false;
                    }
                }
            });
        }
    };

    /**
     * Network-first lookup: when the device is online the sections named in types are fetched with
     * YuwenClient.searchOnLine, passed to callBack as (key, json, types) and then written to the
     * file cache; offline, or when the online result is null, the answer comes from cacheLocalGet
     * instead, which also reports (key, json or null, types).
     */
    public static void cacheGet(final String key, final YuwenCallBack callBack, final String... types){
        if(SystemUtils.isNetAvaiable()){
            YuwenCallBack cacheOnlineCallback = new YuwenCallBack() {
                @Override
                public void run() {
                    Object[] objs = getobjs();
                    // objs[1] is the JSONObject built by searchOnLine; a null here is treated as
                    // "no online data" and triggers the local fallback rather than an error.
                    JSONObject json = (JSONObject) objs[1];
                    if(json == null){
                        cacheLocalGet(key,callBack,types);
                    }else{
                        // The caller is answered first; the file write below runs on its own
                        // thread so it does not delay the callback.
                        callBack.handle(key,json,types);
                        cacheRefresh(key,json,types);
                    }
                }
            };
            YuwenClient.searchOnLine(key,cacheOnlineCallback,types);
        }else{
            cacheLocalGet(key,callBack,types);
        }
    }

    /**
     * Writes each requested section of json to its own file in DBManager.getCacheFolder(), named
     * type + "_" + key + ".json"; for key "abc" and type "wordBasic" that is "wordBasic_abc.json".
     * The work runs on a new thread and returns at once.
     */
    public static void cacheRefresh(final String key, final JSONObject json, final String... types){
        new Thread(new Runnable() {
            @Override
            public void run() {
                for(String type:types){
                    // optJSONObject yields null when the value is an array or missing, so the
                    // array lookup covers sections stored as JSON arrays; a type with neither is
                    // skipped and leaves any older file for it untouched.
                    Object o = json.optJSONObject(type);
                    if(o == null){
                        o = json.optJSONArray(type);
                    }
                    if(o == null)continue;
                    String cacheKey = type+ "_" +key+ ".json";
                    File cacheFile = new File(DBManager.getCacheFolder(),cacheKey);
                    // A failed write is only logged under tag "k12" and the loop moves on to the
                    // next type.
                    try{TFile.write(cacheFile,o.toString());}catch(Exception ex){
                        Log.e("k12","cacheRefresh Error:"+ cacheKey);
                    }
                }
            }
        }).start();
    }

    /**
     * Offline lookup that builds one JSONObject holding every section it can find: for each type
     * it reads the cached file, falls back to the bundled asset "cache/<type>_<key>.json", and
     * copies an asset-sourced section into the file cache for next time. The callback receives
     * (key, json, types), with null in place of json when no section was found.
     */
    public static void cacheLocalGet(final String key, final YuwenCallBack callBack, final String... types){
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject json = new JSONObject();
                for(String type:types){
                    String cacheKey = type+ "_" +key+ ".json";
                    File cacheFile = new File(DBManager.getCacheFolder(),cacheKey);
                    Object typeJson = null;
                    try{
                        // A file that is missing, unreadable or not valid JSON leaves typeJson
                        // null, and the asset copy is tried next.
                        if(cacheFile.exists()){
                            String typeJsonStr = TFile.read2Str(cacheFile);
                            // The first character picks the parser: "{" gives a JSONObject, "[" a
                            // JSONArray, and any other content counts as not found.
                            if(typeJsonStr.startsWith("{"))typeJson = new JSONObject(typeJsonStr);
                            if(typeJsonStr.startsWith("["))typeJson = new JSONArray(typeJsonStr);
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                    if(typeJson == null){
                        try {
                            // AssetManager.open throws when the asset does not exist; that
                            // exception is swallowed below, so a missing asset simply means the
                            // section is absent.
                            InputStream  assetCacheStream = YuwenApplication.app.getAssets().open("cache/"+ cacheKey);
                            if(assetCacheStream != null){
                                String typeJsonStr = TStream.read2Str(assetCacheStream);
                                if(typeJsonStr.startsWith("{"))typeJson = new JSONObject(typeJsonStr);
                                else if(typeJsonStr.startsWith("["))typeJson = new JSONArray(typeJsonStr);
                            }
                        }catch(Exception ignore){
                        }
                    }
                    // JsonUtils.jsonPut merges the section under its type name, so the final
                    // object has one entry per section found, e.g. {"wordBasic":{...},"hh":[...]}.
                    if(typeJson != null) {
                        JsonUtils.jsonPut(json, type, typeJson);
                        // The file is missing only when the data came from the asset; cacheRefresh
                        // is given just this type so it writes this one section out of the
                        // accumulated json.
                        if (!cacheFile.exists()) {
                            cacheRefresh(key, json, type);
                        }
                    }
                }
                // An object with no entries is reported as null, which callers read as "nothing
                // cached for this key".
                callBack.handle(key,json.length() == 0?null:json,types);
            }
        }).start();
    }

    /**
     * Shows the next idiom from the local rotation and, after 100 views, refreshes the table from
     * the server. The stored counter picks the row: counter 37 reads id 37 and becomes 38; counter
     * 99 reads id 99, becomes 100 and, if online and no refresh is pending, starts
     * getDailyIdiomCallback, whose success resets it to 0. Without a refresh the counter keeps
     * rising and the modulo wraps, so 100 reads id 0 and 101 reads id 1.
     */
    public static void dailyIdiomGet(final YuwenCallBack dailyGetCallback,final YuwenCallBack dailyReplaceCallback){
        new Thread(new Runnable() {
            @Override
            public void run() {
                DBManager.waitDataAvaiable();
                // The modulo keeps the id inside 0 to 99 even when the counter has passed 100
                // because no refresh succeeded.
                int dailyIdiomId = LocalStorage.dailyIdiomId.getInt() % 100;

                List<DailyIdiom> dailyIdioms = TSQLite4Android.select("select id,val from data where id=?",dailyIdiomId)
                        .in(InnerDictDB.dailyIdiom.db)
                        .execute(DailyIdiom.class,"id,val");
                try {
                    // get(0) throws when no row has that id; the exception is only printed, so in
                    // that case dailyGetCallback is not called at all.
                    dailyGetCallback.handle(new JSONObject(dailyIdioms.get(0).getVal()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The counter advances whether or not the idiom could be read, so a missing row is
                // skipped on the next call.
                LocalStorage.dailyIdiomId.setInt(LocalStorage.dailyIdiomId.getInt()+1);

                // The refresh starts only on reaching 100, only when no download is already
                // running, and only when SystemUtils reports a connection.
                if(LocalStorage.dailyIdiomId.getInt() >= 100
                        && !isGettingOnlineDailyIdiom
                        && SystemUtils.isNetAvaiable()){
                    isGettingOnlineDailyIdiom = true;
                    getDailyIdiomCallback.handle(dailyReplaceCallback);
                }
            }
        }).start();

    }

    /**
     * Loads the wordIndex rows with the given type and parent id after the databases are ready,
     * and reports them as (type, pId, rows) from a background thread; both numbers are written
     * into the SQL text directly.
     */
    public static void indexList(final int type,final int pId,final YuwenCallBack callBack){
        new Thread(new Runnable() {
            @Override
            public void run() {
                DBManager.waitDataAvaiable();
                List<Index> indexes = TSQLite4Android.select("select id,type,key,data,pId from wordIndex where type="+type+" and pId="+pId)
                        .in(InnerDictDB.index.db)
                        .execute(Index.class, "id,type,key,data,pId");
                callBack.handle(type,pId,indexes);
            }
        }).start();
    }

    /**
     * Same query as the asynchronous overload, run on the calling thread and returned; unlike that
     * overload it does not call DBManager.waitDataAvaiable before reading.
     */
    public static List<Index> indexList(final int type,final int pId){
        return TSQLite4Android.select("select id,type,key,data,pId from wordIndex where type="+type+" and pId="+pId)
                .in(InnerDictDB.index.db)
                .execute(Index.class, "id,type,key,data,pId");

    }

    /**
     * Reports whether q is a favorite. With no signed-in user it checks the local favorite table,
     * matching the words column for types 0 and 1 and the key column otherwise, limited to the
     * type group; with a user it checks UserFavorite by Key for types 2 to 5 or by Words for
     * anything else, without a type filter.
     */
    public static boolean favorite(final String q,int type){
        // Types fall into two groups: 2, 3, 4 and 5 share one group, and every other value,
        // including negatives, lands in the "0,1" group; type 4 therefore matches a stored
        // favorite of type 2.
        String types = (2 == type || 3 == type || 4 == type || 5 == type)? "2,3,4,5" :"0,1";

        boolean ret;
        if(YuwenApplication.userInfo == null) {
            if (type == 0 || type == 1) {
                // For types 0 and 1 q is matched against the words column of favorites whose type
                // is 0 or 1.
                ret = TSQLite4Android.exist(Favorite.class)
                        .where("words=? and type in (" + types + ")", q)
                        .in(RuntimeDB.favorite.db)
                        .execute();
            } else {
                // Types 2 to 5 match q against the key column; values outside 0 to 5 also reach
                // this branch but are limited to types 0 and 1 by the group string.
                ret = TSQLite4Android.exist(Favorite.class)
                        .where("key=? and type in (" + types + ")", q)
                        .in(RuntimeDB.favorite.db)
                        .execute();
            }
        }else{
            // Signed-in users read greenDAO's UserFavorite table through a new session instead of
            // the local favorite table.
            DaoSession daoSession = DBManager.daoMaster.newSession();
            UserFavoriteDao userFavoriteDao = daoSession.getUserFavoriteDao();
            // This is a reference comparison; it is true exactly when types came from the
            // "2,3,4,5" literal above, because equal string literals are the same interned object.
            if(types == "2,3,4,5") {
                List<UserFavorite> keyList = userFavoriteDao.queryBuilder().where(UserFavoriteDao.Properties.Key.eq(q)).list();
                if(keyList.size() == 0) ret = false;
                else ret = true;
            }else{
                List<UserFavorite> wordsList = userFavoriteDao.queryBuilder().where(UserFavoriteDao.Properties.Words.eq(q)).list();
                if(wordsList.size() == 0) ret = false;
                else ret = true;
            }
        }

        return ret;
    }

    /**
     * Adds or removes a favorite. Without a user it inserts a Favorite row or deletes by words
     * (types 0 and 1) or by key (other types). With a user it writes or deletes UserFavorite rows
     * and records the change in UserUnsyncTable so pushUnsyncTableDataToServer can send it later.
     */
    public static void favoriteSet(final String q,final String msg,final String key,final String classicaltype,final boolean isFavorite,final int type,final int tab){
        if(YuwenApplication.userInfo == null) {
            if (isFavorite) {
                Favorite favorite = new Favorite();
                favorite.setWords(q);
                favorite.setMsg(msg);
                favorite.setType(type);
                favorite.setTab(tab);
                favorite.setClassicaltype(classicaltype);
                favorite.setKey(key);
                TSQLite4Android.insert(favorite).in(RuntimeDB.favorite.db).execute();
            } else {
                // Unfavoriting deletes by words or key alone, without a type condition, so every
                // row with that value goes regardless of its type.
                if (type == 0 || type == 1) {
                    TSQLite4Android.delete(Favorite.class).in(RuntimeDB.favorite.db).where("words=?", q).execute();
                } else {
                    TSQLite4Android.delete(Favorite.class).in(RuntimeDB.favorite.db).where("key=?", key).execute();
                }
            }
        }else{
            DaoSession daoSession = DBManager.daoMaster.newSession();
            UserFavoriteDao userFavoriteDao = daoSession.getUserFavoriteDao();
            UserUnsyncTableDao userUnsyncTableDao = daoSession.getUserUnsyncTableDao();
            // Built for both branches below: inserted when favoriting, and only used for its words
            // and key when unfavoriting.
            UserFavorite userFavorite = new UserFavorite(null,q,key,msg,type,classicaltype);
            String unSuncType = "WORDS";
            // Maps the favorite type to the server category: 0 or 1 WORDS, 2 TEXTBOOK when
            // classicaltype is "textbook" and CLASSICAL otherwise, 3 KNOWLEDGE, 4 ARTICLE, 5
            // AUTHOR; any other type keeps the WORDS default.
            switch (type){
                case 0:
                case 1:
                    unSuncType = "WORDS";
                    break;
                case 2:
                    // For type 2 classicaltype must be non-null, since equals is called on it.
                    if(classicaltype.equals("textbook")) unSuncType = "TEXTBOOK";
                    else unSuncType = "CLASSICAL";
                    break;
                case 3:
                    unSuncType = "KNOWLEDGE";
                    break;
                case 4:
                    unSuncType = "ARTICLE";
                    break;
                case 5:
                    unSuncType = "AUTHOR";
                    break;
                default:
                    break;
            }
            if (isFavorite) {
                // insertOrReplace is used so writing the same favorite again updates the stored
                // row instead of failing on a key clash.
                userFavoriteDao.insertOrReplace(userFavorite);
                //addUnsyncData
                UserUnsyncTable userUnsyncTable = new UserUnsyncTable(null,(type == 0 || type == 1)?userFavorite.getWords():userFavorite.getKey(),unSuncType,false, 1);
                userUnsyncTableDao.insertOrReplace(userUnsyncTable);
            }else{
                List<UserFavorite> list;
                // Types 2 to 5 delete by Key and all other types by Words, so every matching row
                // is removed, not just the first.
                if(type == 2 || type == 3 || type == 4 || type == 5){
                    list = userFavoriteDao.queryBuilder().where(UserFavoriteDao.Properties.Key.eq(userFavorite.getKey())).build().list();
                }else{
                    list = userFavoriteDao.queryBuilder().where(UserFavoriteDao.Properties.Words.eq(userFavorite.getWords())).build().list();
                }
                for(UserFavorite userFavoriteItem:list) {
                    userFavoriteDao.delete(userFavoriteItem);
                }
                //addUnsyncData
                UserUnsyncTable userUnsyncTable = new UserUnsyncTable(null,(type == 0 || type == 1)?userFavorite.getWords():userFavorite.getKey(),unSuncType,false,2);
                userUnsyncTableDao.insertOrReplace(userUnsyncTable);
            }
        }

    }

    /**
     * Looks q up in the bundled dictionary once the databases are ready: one UTF-16 unit goes to
     * the innerWord table, anything else to the innerWords table. Sections are added only for the
     * flags set on the found row, so the callback gets (q, json) with json empty when nothing
     * matched or the query failed.
     */
    public static void searchInnerDict(final String q,final YuwenCallBack callBack){
        new Thread(new Runnable() {
            @Override
            public void run() {
                DBManager.waitDataAvaiable();
                JSONObject json = new JSONObject();
                try{
                    // length counts UTF-16 units, so "a" takes the single-character path while
                    // "ab", an empty string or a character outside the Basic Multilingual Plane
                    // takes the phrase path.
                    if (q.length() == 1) {
                        List<InnerWord> innerWords = TSQLite4Android.select("select word,hasModern,hasClassical,modernPhones,classicalPhones,totalStrokes,radical,wordStruct,zhHants,strokes,modernRelatedWords,classicalRelatedWords from innerWord where word=?", q)
                                .in(InnerDictDB.innerWord.db)
                                .execute(InnerWord.class, "word,hasModern,hasClassical,modernPhones,classicalPhones,totalStrokes,radical,wordStruct,zhHants,strokes,modernRelatedWords,classicalRelatedWords");
                        // Only the first matching row is used.
                        if (innerWords.size() > 0){
                            InnerWord innerWord = innerWords.get(0);
                            // hasModern adds the "wordBasic" section and hasClassical the
                            // "ancientWord" section; a character with both flags yields both keys.
                            if(innerWord.isHasModern()) JsonUtils.jsonPut(json,"wordBasic",innerWord.toWordBasicJson());
                            if(innerWord.isHasClassical()) JsonUtils.jsonPut(json,"ancientWord",innerWord.toAncientWordJson());
                        }
                    } else {
                        List<InnerWords> innerWordses = TSQLite4Android.select("select words,hasModern,hasClassical,modernPhones,classicalPhones from innerWords where words=?", q)
                                .in(InnerDictDB.innerWords.db)
                                .execute(InnerWords.class, "words,hasModern,hasClassical,modernPhones,classicalPhones");
                        if (innerWordses.size() > 0) {
                            InnerWords innerWords = innerWordses.get(0);
                            // Phrases use the plural keys "wordsBasic" and "ancientWords", the
                            // same names updateInnerDictWithOnlineData reads back from online
                            // results.
                            if(innerWords.isHasModern()) JsonUtils.jsonPut(json,"wordsBasic",innerWords.toWordsBasicJson());
                            if(innerWords.isHasClassical()) JsonUtils.jsonPut(json,"ancientWords",innerWords.toAncientWordsJson());
                        }
                    }
                }catch(Exception e){
                    Log.d("k12","searchInnerDict Ex:"+e.getMessage());
                    e.printStackTrace();
                }
                // Reached even after an exception, so the caller is answered with whatever was put
                // into json before the failure.
                callBack.handle(q,json);
            }
        }).start();
    }

    /**
     * Queries every offline dictionary whose isAvailable flag is set for key q, decrypts the
     * stored value with that dictionary's decrypteHandler and adds the parsed JSON under the
     * dictionary's enum name; the callback gets (q, json) once all have been tried.
     */
    public static void searchOfflineDict(final String q,final YuwenCallBack callBack){
        new Thread(new Runnable() {
            @Override
            public void run() {
                DBManager.waitDataAvaiable();
                JSONObject json = new JSONObject();
                for(OfflineDictDB offlineDict:OfflineDictDB.values()){
                    if(!offlineDict.isAvailable)continue;
                   try{
                        // Only the first row's val is used when a dictionary returns several.
                        List<KeyVal> keyVals = TSQLite4Android.select("select key,val from data where key=?",q).in(offlineDict.db).execute(KeyVal.class,"key,val");
                         if(keyVals.size() == 0)continue;
                         // Stored values are encrypted per dictionary; a failed decrypt or parse
                         // is logged and only that dictionary is left out.
                         String val = offlineDict.decrypteHandler.decrypt(keyVals.get(0).getVal());
                         JSONObject data = new JSONObject(val);
                         json.put(offlineDict.toString(), data);
                    }catch(Exception e){
                        Log.d("k12","searchOfflineDict Ex:"+e.getMessage());
                        e.printStackTrace();
                   }
                }
                callBack.handle(q,json);
            }
        }).start();
    }

    /**
     * Builds search suggestions once the databases are ready: a one-character q first adds an
     * exact innerWord match, then every phrase starting with q is added. isAncient set to true
     * limits both queries to rows with hasClassical=1, and a non-null limit caps only the phrase
     * query, so q "a" with limit 10 can give up to 11 suggestions.
     */
    public static void suggestInner(final String q,final Boolean isAncient,final YuwenCallBack callBack,final Integer limit){
        new Thread(new Runnable() {
            @Override
            public void run() {
                DBManager.waitDataAvaiable();
                List<Suggest> suggests = new ArrayList<>();
                if(q.length() == 1){
                    // Exact match only, so at most one single-character suggestion comes from this
                    // query.
                    List<InnerWord> innerWords = TSQLite4Android.select("select word,hasModern,hasClassical,modernPhones,classicalPhones,totalStrokes,radical,wordStruct,zhHants,strokes,modernRelatedWords,classicalRelatedWords from innerWord where word=?"+ (isAncient != null && isAncient?" and hasClassical=1":""),q).in(InnerDictDB.innerWord.db).execute(InnerWord.class,"word,hasModern,hasClassical,modernPhones,classicalPhones,totalStrokes,radical,wordStruct,zhHants,strokes,modernRelatedWords,classicalRelatedWords");
                    if(innerWords.size() > 0){
                        Suggest suggest = new Suggest(q, innerWords.get(0).getWord(), 1, innerWords.get(0).getWord(), "", "", false);
                        suggests.add(suggest);
                    }
                }
                // Prefix match: q "ab" becomes the LIKE pattern "ab%", which also returns "ab"
                // itself if it is a stored phrase; a % or _ inside q also acts as a LIKE wildcard.
                String likeQ = q+"%";
                // "limit 0,n" is appended only when limit is non-null; with null every prefix
                // match is returned.
                List<InnerWords> innerWordses = TSQLite4Android.select("select words,hasModern,hasClassical,modernPhones,classicalPhones from innerWords where words like ? " + (isAncient != null && isAncient?" and hasClassical=1":"") + (limit != null ? " limit 0,"+limit:""),likeQ).in(InnerDictDB.innerWords.db).execute(InnerWords.class,"words,hasModern,hasClassical,modernPhones,classicalPhones");
                for(InnerWords innerWords:innerWordses){
                    Suggest suggest = new Suggest(q, innerWords.getWords(), 1, innerWords.getWords(), "", "", false);
                    suggests.add(suggest);
                }
                // Single-character match first, then the phrases in the order the database
                // returned them.
                callBack.handle(q,suggests);
            }
        }).start();
    }

    /**
     * Lists search history newest first once the databases are ready: isAncient selects entries of
     * type 2 or 3, otherwise entries of type 1.
     */
    public static void historyQuery(final boolean isAncient, final YuwenCallBack callBack){
        new Thread(new Runnable() {
            @Override
            public void run() {
                DBManager.waitDataAvaiable();
                List<Suggest> suggests = TSQLite4Android.select("select q,words,type,time,key,classicaltype,dynasty,shortcut,highlightpos,highlightsearch,edition,author from history where type in(" + (isAncient?"2,3":"1") + ") order by time desc")
                        .in(RuntimeDB.history.db)
                        .execute(Suggest.class,"q,words,type,time,key,classicaltype,dynasty,shortcut,highlightpos,highlightsearch,edition,author");
                callBack.handle(suggests);
            }
        }).start();
    }

    /**
     * Records a history entry on a new thread: any older entry with the same words and type is
     * deleted before the insert, so each words/type pair keeps one row, stamped with the current
     * time. It does not wait on DBManager.waitDataAvaiable.
     */
    public static void historyAdd(final Suggest suggest){
        new Thread(new Runnable() {
            @Override
            public void run() {
                TSQLite4Android.delete(Suggest.class).in(RuntimeDB.history.db).where("words=? and type="+suggest.getType(),suggest.getWords()).execute();
                // The time is set here, overwriting any time the caller put on the Suggest, so the
                // entry sorts first in historyQuery.
                suggest.setTime(new Date());
                try {
                    // A failed insert is only printed; the delete above has already run.
                    TSQLite4Android.insert(suggest).in(RuntimeDB.history.db).execute();
                }catch(Exception ignore){ignore.printStackTrace();}
            }
        }).start();
    }

    /**
     * Turns a raw query into a Suggest and records it: when the dictionary holds exactly one
     * matching row its stored form is used, otherwise q itself. isAncient set to true only accepts
     * rows with hasClassical=1.
     */
    public static void historyAdd(@NonNull final String q,@Nullable final Boolean isAncient,@NonNull final YuwenCallBack callBack){
        new Thread(new Runnable() {
            @Override
            public void run() {
                Suggest suggest;
                if(q.length() == 1){
                    List<InnerWord> innerWords = TSQLite4Android.select("select word,hasModern,hasClassical,modernPhones,classicalPhones,totalStrokes,radical,wordStruct,zhHants,strokes,modernRelatedWords,classicalRelatedWords from innerWord where word=?"+ (isAncient!=null && isAncient?" and hasClassical=1":""),q).in(InnerDictDB.innerWord.db).execute(InnerWord.class,"word,hasModern,hasClassical,modernPhones,classicalPhones,totalStrokes,radical,wordStruct,zhHants,strokes,modernRelatedWords,classicalRelatedWords");
                    // Exactly one row is required; zero rows, or more than one, fall back to a
                    // Suggest built from q.
                    if(innerWords.size() == 1) {
                        suggest = new Suggest(q, innerWords.get(0).getWord(), 1, innerWords.get(0).getWord(), "", "", false);
                    }else{
                        suggest = new Suggest(q, q, 1, q, "", "", false);
                    }
                }else{
                    List<InnerWords> innerWordses = TSQLite4Android.select("select words,hasModern,hasClassical,modernPhones,classicalPhones from innerWords where words=? "+ (isAncient!=null && isAncient?" and hasClassical=1":""),q).in(InnerDictDB.innerWords.db).execute(InnerWords.class,"words,hasModern,hasClassical,modernPhones,classicalPhones");
                    if(innerWordses.size() == 1) {
                        suggest = new Suggest(q, innerWordses.get(0).getWords(), 1, innerWordses.get(0).getWords(), "", "", false);
                    }else{
                        suggest = new Suggest(q, q, 1, q, "", "", false);
                    }
                }
                // historyAdd starts its own thread, so the callback below can run before the
                // history row has been written.
                historyAdd(suggest);
                callBack.handle(q,suggest);
            }
        }).start();
    }

    /**
     * Deletes every history entry, of all types, once the databases are ready.
     */
    public static void historyClean(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                DBManager.waitDataAvaiable();
                TSQLite4Android.delete(Suggest.class).in(RuntimeDB.history.db).execute();
            }
        }).start();
    }

    /**
     * Writes freshly fetched online data back into the bundled dictionary row: one-character
     * queries update innerWord from the "wordBasic" and "ancientWord" sections, longer ones update
     * innerWords from "wordsBasic" and "ancientWords". It only updates existing rows and inserts
     * nothing. Any exception is logged without detail.
     */
    public static void updateInnerDictWithOnlineData(final String q, final JSONObject json){
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Null or empty q returns before waiting on the databases, so nothing is written.
                if(q == null || q.length() == 0)return ;
                DBManager.waitDataAvaiable();
                try {
                    if (q.length() == 1) {
                        InnerWord innerWord = new InnerWord();

                        JSONObject wordBasic = json.optJSONObject("wordBasic");
                        JSONObject ancientWord = json.optJSONObject("ancientWord");

                        if (wordBasic != null) {
                            innerWord.setHasModern(true);

                            // The word comes from the JSON, not from q, and it is this value that
                            // the update's where clause matches.
                            String word = wordBasic.optString("word");
                            JSONArray phones = wordBasic.optJSONArray("phones");
                            int totalStrokes = wordBasic.optInt("totalStrokes");
                            String radical = wordBasic.optString("radical");
                            String wordStruct = wordBasic.optString("wordStruct");
                            String zhHants = wordBasic.optString("zhHants");
                            JSONObject strokes = wordBasic.optJSONObject("strokes");

                            JSONArray innerPhones = new JSONArray();
                            // Only each entry's "phone" string is kept:
                            // [{"phone":"x"},{"phone":"y"}] is stored as the text ["x","y"]. A
                            // wordBasic without a "phones" array throws here and the whole update
                            // is skipped.
                            for (int i = 0; i < phones.length(); i++) {
                                innerPhones.put(phones.optJSONObject(i).optString("phone"));
                            }
                            innerWord.setWord(word);
                            innerWord.setModernPhones(innerPhones.toString());
                            innerWord.setTotalStrokes(totalStrokes);
                            innerWord.setRadical(radical);
                            innerWord.setWordStruct(wordStruct);
                            innerWord.setZhHants(zhHants);
                            if (strokes != null) {
                                String stroke = strokes.optString("stroke");
                                innerWord.setStrokes(stroke);
                            }
                        } else {
                            innerWord.setHasModern(false);
                        }
                        // An absent section clears the matching flag, so afterwards
                        // searchInnerDict stops returning that section for the word.
                        if (ancientWord != null) {
                            innerWord.setHasClassical(true);
                            // Classical phones are kept as the raw string from the JSON, not
                            // reduced like the modern ones.
                            String phones = ancientWord.optString("phones");
                            innerWord.setClassicalPhones(phones);
                        } else {
                            innerWord.setHasClassical(false);
                        }
                        TSQLite4Android.update(InnerWord.class).in(InnerDictDB.innerWord.db).set(innerWord).where("word=?", innerWord.getWord()).execute();
                    } else {
                        InnerWords innerWords = new InnerWords();

                        JSONObject wordsBasic = json.optJSONObject("wordsBasic");
                        JSONObject ancientWords = json.optJSONObject("ancientWords");

                        if (wordsBasic != null) {
                            innerWords.setHasModern(true);
                            JSONArray phones = wordsBasic.optJSONArray("phones");
                            String words = wordsBasic.optString("words");

                            JSONArray innerPhones = new JSONArray();
                            // Same reduction as for single characters: each phone object becomes
                            // its "phone" string.
                            for (int i = 0; i < phones.length(); i++) {
                                innerPhones.put(phones.optJSONObject(i).optString("phone"));
                            }
                            innerWords.setWords(words);
                            innerWords.setModernPhones(innerPhones.toString());
                        } else {
                            innerWords.setHasModern(false);
                        }
                        if (ancientWords != null) {
                            innerWords.setHasClassical(true);
                            String phones = ancientWords.optString("phones");
                            innerWords.setClassicalPhones(phones);
                        } else {
                            innerWords.setHasClassical(false);
                        }
                        // Rows are matched by the words value taken from wordsBasic.
                        TSQLite4Android.update(InnerWords.class).in(InnerDictDB.innerWords.db).set(innerWords).where("words=?", innerWords.getWords()).execute();
                    }
                }catch (Exception e){
                    Log.e("k12","updateInnerDictWithOnlineData Error");
                }
            }
        }).start();
    }

    /**
     * Splits an OCR result into characters and finds dictionary phrases that appear inside it.
     * Each character is appended to suggestWord in order, duplicates included; for the first
     * occurrence of each character its related-words list (classical or modern by isAncient) is
     * read and every related phrase that is a substring of q is kept once. For q "abc" where "a"
     * relates to "ab" and "ax", suggestWord is [a,b,c] and the phrases are [ab].
     */
    public static void suggestInnerOcr(final String q, final boolean isAncient, final YuwenCallBack callBack){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    DBManager.waitDataAvaiable();
                    List<String> suggestWord = new ArrayList<>();
                    Set<String> qChars = new HashSet<>();
                    List<String> suggestWords;
                    // TDistinctList keeps each phrase once, so a phrase reached through several of
                    // its characters is not repeated.
                    TCollection.TDistinctList<String> relates = new TCollection.TDistinctList<>();
                    // toCharArray splits by UTF-16 unit, so a character outside the Basic
                    // Multilingual Plane becomes two halves that match no row.
                    for(char c:q.toCharArray()){
                        String Q = String.valueOf(c);
                        suggestWord.add(Q);

                        // Set.add returns false for a repeat, so a repeated character is appended
                        // above but not queried a second time.
                        if(!qChars.add(Q))continue;

                        String cols = isAncient?"classicalRelatedWords" : "modernRelatedWords";
                        // Only the one related-words column is selected, so only the getter
                        // matching isAncient is filled.
                        List<InnerWord> innerWords = TSQLite4Android.select("select "+ cols +" from innerWord where word=? and " + (isAncient ? "hasClassical=1" : "hasModern=1"), Q)
                                .in(InnerDictDB.innerWord.db)
                                .execute(InnerWord.class, cols);
                        if(innerWords.size() == 0)continue;
                        InnerWord innerWord = innerWords.get(0);
                        String classicalRelatedWords = (isAncient?innerWord.getClassicalRelatedWords():innerWord.getModernRelatedWords());
                        if (classicalRelatedWords != null) {
                            JSONArray relatedWords = JsonUtils.jsonArr(classicalRelatedWords);
                            if (relatedWords != null) {
                                for (int i0 = 0; i0 < relatedWords.length(); i0++) {
                                    String words = relatedWords.getString(i0);
                                    // contains keeps only phrases lying wholly inside the
                                    // recognised text.
                                    if (q.contains(words)) relates.add(words);
                                }
                            }
                        }
                    }
                    suggestWords = relates;
                    // Any exception, such as a stored value that is not a JSON array of strings,
                    // ends the method without calling the callback.
                    callBack.handle(q,suggestWord,suggestWords);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Loads every favorite for the current mode and passes one list, sorted by sortForFavorite, to
     * the callback. Without a user the rows come from the local table after the databases are
     * ready; with a user the UserFavorite rows are loaded and copied into Favorite objects without
     * waiting on DBManager.
     */
    public static void favoriteAll(final YuwenCallBack callBack){
        if(YuwenApplication.userInfo == null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    DBManager.waitDataAvaiable();
                    // The order by _id desc is replaced by sortForFavorite below, which regroups
                    // and resorts the rows.
                    List<Favorite> dbFavorites = TSQLite4Android.select("select words,type,msg,tab,key,classicaltype from favorite order by _id desc")
                            .in(RuntimeDB.favorite.db)
                            .execute(Favorite.class, "words,type,msg,tab,key,classicaltype");
                    dbFavorites = sortForFavorite(dbFavorites);
                    callBack.handle(dbFavorites);
                }
            }).start();
        }else{
            new Thread(new Runnable() {
                @Override
                public void run() {
                    DaoSession daoSession = DBManager.daoMaster.newSession();
                    UserFavoriteDao userFavoriteDao = daoSession.getUserFavoriteDao();
                    List<UserFavorite> list = userFavoriteDao.loadAll();
                    List<Favorite> dbFavorites = new ArrayList<>();
                    for(UserFavorite userFavorite:list){
                        // Tab is not copied from UserFavorite, so it stays at the Favorite default
                        // in this branch.
                        Favorite favorite = new Favorite();
                        favorite.setMsg(userFavorite.getFavoriteMsg());
                        favorite.setClassicaltype(userFavorite.getClassicalType());
                        favorite.setType(userFavorite.getType());
                        favorite.setKey(userFavorite.getKey());
                        favorite.setWords(userFavorite.getWords());
                        dbFavorites.add(favorite);
                    }
                    dbFavorites = sortForFavorite(dbFavorites);
                    callBack.handle(dbFavorites);
                }
            }).start();

        }
    }

    /**
     * Like favoriteAll but filtered by typeString. The local branch splices it into an in(...)
     * list, so "3,4" selects types 3 and 4; the signed-in branch passes the same string to a
     * single equality condition on Type.
     */
    public static void favoritePaural(final YuwenCallBack callBack,final String typeString){
        if(YuwenApplication.userInfo == null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    DBManager.waitDataAvaiable();
                    List<Favorite> dbFavorites = TSQLite4Android.select("select words,type,msg,tab,key,classicaltype from favorite where type in("+typeString+")order by _id desc")
                            .in(RuntimeDB.favorite.db)
                            .execute(Favorite.class, "words,type,msg,tab,key,classicaltype");
                    dbFavorites = sortForFavorite(dbFavorites);
                    callBack.handle(dbFavorites);
                }
            }).start();
        }else{
            new Thread(new Runnable() {
                @Override
                public void run() {
                    DaoSession daoSession = DBManager.daoMaster.newSession();
                    UserFavoriteDao userFavoriteDao = daoSession.getUserFavoriteDao();
                    Query<UserFavorite> query = userFavoriteDao.queryBuilder().where(UserFavoriteDao.Properties.Type.eq(typeString)).build();
                    List<UserFavorite> list = query.list();
                    List<Favorite> dbFavorites = new ArrayList<>();
                    for(UserFavorite userFavorite:list){
                        Favorite favorite = new Favorite();
                        favorite.setMsg(userFavorite.getFavoriteMsg());
                        favorite.setClassicaltype(userFavorite.getClassicalType());
                        favorite.setType(userFavorite.getType());
                        favorite.setKey(userFavorite.getKey());
                        favorite.setWords(userFavorite.getWords());
                        dbFavorites.add(favorite);
                    }
                    dbFavorites = sortForFavorite(dbFavorites);
                    callBack.handle(dbFavorites);
                }
            }).start();
        }
    }

    /**
     * Orders favorites as textbook entries, then classical entries, then all others; within each
     * group words are sorted with sortComparator. For input [words "b" type 0, "a" type 2
     * textbook, "c" type 2 classical, "a" type 1] the result is [a textbook, c classical, a type
     * 1, b type 0]. A new list is returned and the input list is left as is.
     */
    public static List<Favorite> sortForFavorite(List<Favorite> list){
        List<Favorite> classicalFavorites = new ArrayList<>();
        List<Favorite> textbookFavorites = new ArrayList<>();
        List<Favorite> wordsFavorites = new ArrayList<>();
        for(Favorite item:list){
            // Only type 2 is split by classicaltype; types 3, 4 and 5 fall into the last group
            // together with 0 and 1.
            if(item.getType() == 2){
                // A null classicaltype counts as classical.
                if(item.getClassicaltype() != null && item.getClassicaltype().equals("textbook"))textbookFavorites.add(item);
                else classicalFavorites.add(item);
            }else{
                wordsFavorites.add(item);
            }
        }
        Collections.sort(classicalFavorites, sortComparator);
        Collections.sort(textbookFavorites, sortComparator);
        Collections.sort(wordsFavorites, sortComparator);
        // The textbook list is extended in place and returned, so the three groups appear in that
        // order.
        textbookFavorites.addAll(classicalFavorites);
        textbookFavorites.addAll(wordsFavorites);
        return textbookFavorites;
    }

    /**
     * Queues every favorite that favoriteAll returns as an add (operation 1) in UserUnsyncTable,
     * then hands the same sorted list to the callback. Which source favoriteAll reads depends on
     * YuwenApplication.userInfo at the moment of this call.
     */
    public static void getFavoriteDataIntoUserUnsyncTable(final YuwenCallBack callBack){
        DaoSession daoSession = DBManager.daoMaster.newSession();
        final UserUnsyncTableDao userUnsyncTableDao = daoSession.getUserUnsyncTableDao();
        // The queue writes run inside favoriteAll's background thread, after its list has been
        // built and sorted.
        favoriteAll(new YuwenCallBack() {
            @Override
            public void run() {
                List<Favorite> favorites = (List<Favorite>) getobjs()[0];
                for(Favorite favorite:favorites){
                    String unSuncType = "WORDS";
                    int type = favorite.getType();
                    switch (type){
                        case 0:
                        case 1:
                            unSuncType = "WORDS";
                            break;
                        case 2:
                            // Type 2 favorites must have a non-null classicaltype here, since
                            // equals is called on it.
                            if(favorite.getClassicaltype().equals("textbook")) unSuncType = "TEXTBOOK";
                            else unSuncType = "CLASSICAL";
                            break;
                        case 3:
                            unSuncType = "KNOWLEDGE";
                            break;
                        case 4:
                            unSuncType = "ARTICLE";
                            break;
                        case 5:
                            unSuncType = "AUTHOR";
                            break;
                        default:
                            break;
                    }
                    // Same key choice and category mapping as favoriteSet: words for types 0 and
                    // 1, key for the rest.
                    UserUnsyncTable userUnsyncTable = new UserUnsyncTable(null,(type == 0 || type == 1)?favorite.getWords():favorite.getKey(),unSuncType,false, 1);
                    userUnsyncTableDao.insertOrReplace(userUnsyncTable);
                }
                callBack.handle(favorites);
            }
        });
    }

    /**
     * Sends each queued UserUnsyncTable row with a non-null key to the server, as an add when its
     * operation is 1 and as a delete otherwise. Rows whose request succeeds are deleted from the
     * queue, and "done" is sent when a callback finds the table empty; an empty queue reports
     * "done" immediately. Requests are started together, so replies arrive in any order.
     */
    public static void pushUnsyncTableDataToServer(final YuwenCallBack callBack){
        DaoSession daoSession = DBManager.daoMaster.newSession();
        final UserUnsyncTableDao userUnsyncTableDao = daoSession.getUserUnsyncTableDao();
        Query<UserUnsyncTable> query = userUnsyncTableDao.queryBuilder().where(UserUnsyncTableDao.Properties.Key.isNotNull()).build();
        List<UserUnsyncTable> list = query.list();
        // Nothing queued means nothing to send, so the caller gets "done" without any request.
        if(list.size() == 0){
            callBack.handle("done");
        }else {
            Log.e("k12","push unsync data size:"+list.size());
            for(final UserUnsyncTable item:list){
                if(item.getOprateType() == 1){
                    YuwenClient.favoriteAddToServer(item.getKey(), item.getType(), new YuwenCallBack() {
                        @Override
                        public void run() {
                            Object[] objs = getobjs();
                            String response = (String) objs[1];
                            if (objs[0] == BaseYuwenClient.STATE.SUCCESS && response != null && YuwenClient.checkServerStatusCode(response)) {
                                userUnsyncTableDao.delete(item);
                                // "done" is sent once the queue table becomes empty; only a failed
                                // add reports "error".
                                if (userUnsyncTableDao.loadAll().size() == 0) {
                                    callBack.handle("done");
                                }
                                return;
                            }
                            callBack.handle("error");
                        }
                    });
                }else{
                    YuwenClient.favoriteDelToServer(item.getKey(), item.getType(), new YuwenCallBack() {
                        @Override
                        public void run() {
                            Object[] objs = getobjs();
                            // A delete counts as sent only when the request state is SUCCESS and
                            // checkServerStatusCode accepts the body; a failure at either step
                            // reports "error" and leaves the row queued.
                            if (objs[0] == BaseYuwenClient.STATE.SUCCESS) {
                                String response = (String) objs[1];
                                if (YuwenClient.checkServerStatusCode(response)) {
                                    userUnsyncTableDao.delete(item);
                                    if (userUnsyncTableDao.loadAll().size() == 0) {
                                        callBack.handle("done");
                                    }
                                } else {
                                    callBack.handle("error");
                                }
                            } else {
                                callBack.handle("error");
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Replaces the signed-in user's local favorites with the server's list. The callback receives
     * -1 when the list request fails or is rejected, 0 when the server holds no favorites, and
     * otherwise the item count once a detail request has answered for every item. Each item's
     * title and message are rebuilt by a lookup chosen by its type before a UserFavorite row is
     * stored.
     */
    public static void reloadUserFavoriteData(final YuwenCallBack callBack){
        DaoSession daoSession = DBManager.daoMaster.newSession();
        final UserFavoriteDao userFavoriteDao = daoSession.getUserFavoriteDao();
        // The local table is cleared before the request, so on every failure path below it stays
        // empty until the next reload.
        userFavoriteDao.deleteAll();
        YuwenClient.favoriteGetFromServer(new YuwenCallBack() {
            @Override
            public void run() {
                Object[] objs = getobjs();
                if(objs[0] == BaseYuwenClient.STATE.FAIL){
                    callBack.handle(-1);
                }else {
                    String response = (String) objs[1];
                    // A response that fails checkServerStatusCode is treated like a failed
                    // request.
                    if (!YuwenClient.checkServerStatusCode(response)) {
                        callBack.handle(-1);
                    } else {
                        // Each element of the "val" array is read back as text and mapped by Gson
                        // onto FavoriteServerItem through its @SerializedName fields id, key and
                        // type.
                        JSONArray array = JsonUtils.jsonObj(response).optJSONArray("val");
                        final ArrayList<FavoriteServerItem> list = new ArrayList<FavoriteServerItem>();
                        for (int i = 0; i < array.length(); i++) {
                            Gson gson = new Gson();
                            FavoriteServerItem item = gson.fromJson(array.optString(i), FavoriteServerItem.class);
                            list.add(item);
                        }
                        if (list.size() == 0) {
                            callBack.handle(list.size());
                        } else {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // A one-element array lets the callbacks below, which may only
                                    // capture final variables, share one reply counter; each
                                    // branch issues exactly one request per item, so the callback
                                    // fires once the count reaches list.size().
                                    final Integer[] count = {0};
                                    for (int i = 0; i < list.size(); i++) {
                                        final FavoriteServerItem item = list.get(i);
                                        // Holds words, key and message for the row being built, in
                                        // that order.
                                        final String[] data = new String[3];
                                        String classicalType = "";

                                        // CLASSICAL becomes "classical3_0" and TEXTBOOK
                                        // "textbook"; the value is both the section requested
                                        // online and the classicaltype stored on the favorite.
                                        // Every other type leaves it empty.
                                        if (item.getType().equals(FavoriteServerItem.ClassicalType)) {
                                            classicalType = "classical3_0";
                                        } else if (item.getType().equals("TEXTBOOK")){
                                            classicalType = "textbook";
                                        }

                                        if (item.getType().equals(FavoriteServerItem.ClassicalType) || item.getType().equals("TEXTBOOK")) {
                                            final String finalClassicalType = classicalType;
                                            YuwenClient.searchOnLine(item.getKey(), new YuwenCallBack() {
                                                @Override
                                                public void run() {
                                                    Object[] objs = getobjs();
                                                    if (objs == null) {
                                                        callBack.handle(-1);
                                                    }
                                                    String s1 = (String) objs[0];
                                                    JSONObject json = (JSONObject) objs[1];
                                                    JSONObject classical3_0 = null;
                                                    if (json != null) {
                                                        classical3_0 = json.optJSONObject(finalClassicalType);
                                                    }
                                                    if (classical3_0 != null) {
                                                        // The row uses the section's title as words, the
                                                        // first callback value as key, and the author as
                                                        // message; with author "A" and edition "B" the
                                                        // message becomes "A  B" with two spaces.
                                                        data[0] = classical3_0.optString("title");
                                                        data[1] = s1;
                                                        data[2] = classical3_0.optString("author");
                                                        String edition = classical3_0.optString("edition");
                                                        if (edition != null && edition.length() != 0)
                                                            data[2] = classical3_0.optString("author") + "  " + edition;
                                                        // Items reaching this branch are always stored as
                                                        // type 2 with the mapped classicaltype.
                                                        UserFavorite userFavorite = new UserFavorite(null, data[0], data[1], data[2], (item.getType().equals(FavoriteServerItem.ClassicalType) || item.getType().equals("TEXTBOOK")) ? 2 : 0, item.getType().equals(FavoriteServerItem.WordType) ? "" : finalClassicalType);
                                                        // insertOrReplace is used here while the other
                                                        // branches use insert.
                                                        userFavoriteDao.insertOrReplace(userFavorite);
                                                    }
                                                    // The counter advances even when no row could be
                                                    // built, so one missing entry does not stop the
                                                    // final callback.
                                                    count[0]++;
                                                    if (count[0] >= list.size()) {
                                                        callBack.handle(list.size());
                                                    }
                                                }
                                            }, classicalType);
                                        } else if(item.getType().equals("AUTHOR")){
                                            Log.e("zj test","Author Type: id:"+item.getKey());
                                            YuwenClient.searchOnLine(item.getKey(), new YuwenCallBack() {
                                                @Override
                                                public void run() {
                                                    Object[] objs = getobjs();

                                                    JSONObject json = (JSONObject) objs[1];
                                                    // Authors are stored as type 5 with the "author"
                                                    // section's name as words and the server key as key;
                                                    // an item without that section is counted but not
                                                    // stored.
                                                    JSONObject data = json == null ? null : json.optJSONObject("author");
                                                    if (data != null) {
                                                        Log.e("zj test","Author Type: data:"+json.toString());
                                                        String s1 = data.optString("name");
                                                        String s2 = data.optString("dynasty");
                                                        UserFavorite userFavorite = new UserFavorite(null, s1, item.getKey(), "", 5, "");
                                                        userFavoriteDao.insert(userFavorite);
                                                    }
                                                    count[0]++;
                                                    if (count[0] >= list.size()) {
                                                        callBack.handle(list.size());
                                                    }
                                                }
                                            },"author");
                                        } else if (item.getType().equals("ARTICLE")) {
                                            Log.e("zj test","Aritle Type: id:"+item.getKey());
                                            // Articles take their title from the detail response's
                                            // "val" object and are stored as type 4.
                                            YuwenClient.getArticleDetail(item.getKey(), new YuwenCallBack() {
                                                @Override
                                                public void run() {
                                                    Object[] objs = getobjs();
                                                    if (objs[0] == BaseYuwenClient.STATE.SUCCESS) {
                                                        String response = (String) objs[1];
                                                        JSONObject obj = JsonUtils.jsonObj(response);
                                                        if (obj != null && obj.optJSONObject("val") != null) {
                                                            Log.e("zj test","Aritle Type: data:"+obj.toString());
                                                            String title = obj.optJSONObject("val").optString("title");
                                                            UserFavorite userFavorite = new UserFavorite(null, title, item.getKey(), "", 4, "");
                                                            userFavoriteDao.insert(userFavorite);
                                                        }
                                                    }
                                                    count[0]++;
                                                    if (count[0] >= list.size()) {
                                                        callBack.handle(list.size());
                                                    }
                                                }
                                            });
                                        }else if(item.getType().equals("KNOWLEDGE")) {
                                            // Knowledge entries are found by scanning the cached
                                            // or online "param" section of
                                            // "find_tab_common_knowledge": its "list" holds
                                            // groups, each with its own "list" of items, and the
                                            // first item whose "key" equals the favorite's key is
                                            // stored as type 3 with that item's "type" as
                                            // classicaltype.
                                            DBClient.cacheGet("find_tab_common_knowledge", new YuwenCallBack() {
                                                @Override
                                                public void run() {
                                                    Object[] objs = getobjs();
                                                    String s1 = (String) objs[0];
                                                    JSONObject json = (JSONObject) objs[1];
                                                    boolean isFind = false;
                                                    JSONObject param = json == null ? null : json.optJSONObject("param");
                                                    JSONArray data_list = param == null ? null : param.optJSONArray("list");
                                                    for (int i = 0; data_list != null && i < data_list.length(); i++) {
                                                        JSONObject obj = data_list.optJSONObject(i);
                                                        JSONArray obj_list = obj.optJSONArray("list");
                                                        for (int k = 0; k < obj_list.length(); k++) {
                                                            JSONObject data_item = obj_list.optJSONObject(k);
                                                            String key = data_item.optString("key");
                                                            if (item.getKey().equals(key)) {
                                                                String title = data_item.optString("title");
                                                                String contentType = data_item.optString("type");
                                                                UserFavorite userFavorite = new UserFavorite(null, title, item.getKey(), "", 3, contentType);
                                                                userFavoriteDao.insert(userFavorite);
                                                                isFind = true;
                                                                break;
                                                            }
                                                        }
                                                        // The isFind check ends the outer loop too, so at
                                                        // most one row is inserted per favorite.
                                                        if(isFind) {
                                                            break;
                                                        }
                                                    }
                                                    count[0]++;
                                                    if (count[0] >= list.size()) {
                                                        callBack.handle(list.size());
                                                    }
                                                }
                                            }, "param");
                                        }else{
                                            // WORDS and any other type end up here; classicalType
                                            // is still empty for them, and the type test below
                                            // gives 0, so these rows are stored as type 0 with an
                                            // empty classicaltype.
                                            final String finalClassicalType1 = classicalType;
                                            YuwenClient.searchOnLine(item.getKey(), new YuwenCallBack() {
                                                @Override
                                                public void run() {
                                                    Object[] objs = getobjs();
                                                    if (objs == null) {
                                                        callBack.handle(-1);
                                                    }
                                                    String s1 = (String) objs[0];
                                                    JSONObject rst = (JSONObject) objs[1];
                                                    if (rst != null) {
                                                        JSONObject wordBasic = rst.optJSONObject("wordsBasic");
                                                        data[2] = "";
                                                        if (wordBasic != null) {
                                                            JSONArray phones = wordBasic.optJSONArray("phones");
                                                            // Only the first pronunciation is used; the message
                                                            // is a fixed prefix followed by that phone, or empty
                                                            // when there is no wordsBasic section or no phone.
                                                            JSONObject object = (phones.length() > 0) ? phones.optJSONObject(0) : null;
                                                            if (object != null) {
                                                                String phone = object.optString("phone");
                                                                data[2] = "拼音:" + phone;
                                                            }
                                                        }
                                                        // Words and key are both the server key, since word
                                                        // favorites are identified by their text.
                                                        data[0] = item.getKey();
                                                        data[1] = data[0];
                                                        UserFavorite userFavorite = new UserFavorite(null, data[0], data[1], data[2], (item.getType().equals(FavoriteServerItem.ClassicalType) || item.getType().equals("TEXTBOOK")) ? 2 : 0, item.getType().equals(FavoriteServerItem.WordType) ? "" : finalClassicalType1);
                                                        userFavoriteDao.insert(userFavorite);
                                                    }
                                                    count[0]++;
                                                    if (count[0] >= list.size()) {
                                                        callBack.handle(list.size());
                                                    }
                                                }
                                            }, "wordsBasic");

                                        }

                                    }
                                }
                            }).start();
                        }
                    }
                }
            }
        });
    }

    /**
     * Shape of one element of the server's favorite list, filled by Gson in
     * reloadUserFavoriteData; type holds a category name such as the two constants below,
     * "TEXTBOOK", "AUTHOR", "ARTICLE" or "KNOWLEDGE".
     */
    class FavoriteServerItem{
        public static final String ClassicalType = "CLASSICAL";
        public static final String WordType = "WORDS";

        public FavoriteServerItem(String id, String key, String type) {
            this.id = id;
            this.key = key;
            this.type = type;
        }
        @SerializedName("id")
        private String id;

        @SerializedName("key")
        private String key;

        @SerializedName("type")
        private String type;

        public String getId() {
            return id;
        }

        public String getKey() {
            return key;
        }

        public String getType() {
            return type;
        }
    }

    //缓存处理
    public static boolean cache(final String q,int type){
        // Type 2 checks only cached entries of type 2; every other type checks types 0 and 1.
        // Unlike favorite, q is matched against the key column in both cases.
        String types = (2 == type)? "2" : "0,1";

        boolean ret = TSQLite4Android.exist(ClassicalCache.class)
                .where("key=? and type in (" + types + ")", q)
                .in(RuntimeDB.classicalCache.db)
                .execute();

        return ret;
    }

    /**
     * Adds or removes a local cached entry. Adding stores every given field; removing deletes by
     * key for type 2 and by words for any other type, without a type condition.
     */
    public static void cacheSet(final String q,final String msg,final String key,final String classicaltype,final boolean isCache,final int type,final int tab){
        if (isCache) {
            ClassicalCache classicalCache = new ClassicalCache();
            classicalCache.setWords(q);
            classicalCache.setMsg(msg);
            classicalCache.setType(type);
            classicalCache.setTab(tab);
            classicalCache.setKey(key);
            classicalCache.setClassicaltype(classicaltype);
            TSQLite4Android.insert(classicalCache).in(RuntimeDB.classicalCache.db).execute();
        } else {
            if (type == 2) {
                TSQLite4Android.delete(ClassicalCache.class).in(RuntimeDB.classicalCache.db).where("key=?", key).execute();
            } else {
                TSQLite4Android.delete(ClassicalCache.class).in(RuntimeDB.classicalCache.db).where("words=?", q).execute();
            }
        }
    }

    /**
     * Loads every cached entry, newest _id first, once the databases are ready, and passes the
     * list to the callback unsorted.
     */
    public static void cacheAll(final YuwenCallBack callBack){
        new Thread(new Runnable() {
            @Override
            public void run() {
                DBManager.waitDataAvaiable();
                List<ClassicalCache> dbCache = TSQLite4Android.select("select words,type,msg,tab,key,classicaltype from classical_cache order by _id desc")
                        .in(RuntimeDB.classicalCache.db)
                        .execute(ClassicalCache.class, "words,type,msg,tab,key,classicaltype");
                callBack.handle(dbCache);
            }
        }).start();
    }

    /**
     * Orders favorites by their words using collation for Locale.CHINA rather than by raw char
     * values; a new Collator is obtained for each comparison.
     */
    private static Comparator<Favorite> sortComparator = new Comparator<Favorite>() {
        @Override
        public int compare(Favorite lhs, Favorite rhs) {
            String a = lhs.getWords();
            String b = rhs.getWords();
            int compare;
            Collator collator = Collator.getInstance(Locale.CHINA);
            CollationKey c1 = collator.getCollationKey(a);
            CollationKey c2 = collator.getCollationKey(b);
            // When either collation key is null the result is 1, which places lhs after rhs.
            if (c1 != null && c2 != null) {
                compare = c1.compareTo(c2);
            } else {
                compare = 1;
            }
            return compare;
        }
    };

}
