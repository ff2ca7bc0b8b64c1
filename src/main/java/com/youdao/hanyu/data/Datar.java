/*
 * Static data layer that opens the app's SQLite stores at start-up and answers queries on
 * background threads, passing results through CallBack objects. init must run first: it moves user
 * databases into the app's databases folder and mirrors them to an external backup, checks bundled
 * and downloadable dictionaries against stored version keys, picks the offline dictionary folder,
 * moves old cache files, and finally sets isAvailable. Many worker methods poll isAvailable before
 * touching a database. JSON lookups go to the server when online and are written to per-type
 * files, which are read back, or taken from assets, when offline. The daily idiom cycles through
 * 100 stored rows and fetches a fresh set once they are used up.
 */
package com.youdao.hanyu.data;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.fenridor.android.TSQLite4Android;
import com.fenridor.basic.TCollection;
import com.fenridor.basic.TFile;
import com.fenridor.basic.TStream;
import com.youdao.hanyu.Prop;
import com.youdao.hanyu.com.youdao.hanyu.db.model.ClassicalCache;
import com.youdao.hanyu.com.youdao.hanyu.db.model.DailyIdiom;
import com.youdao.hanyu.com.youdao.hanyu.db.model.Favorite;
import com.youdao.hanyu.com.youdao.hanyu.db.model.Index;
import com.youdao.hanyu.data.model.InnerWord;
import com.youdao.hanyu.data.model.InnerWords;
import com.youdao.hanyu.com.youdao.hanyu.db.model.KeyVal;
import com.youdao.hanyu.data.model.Suggest;
import com.youdao.hanyu.network.YuwenClient;
import com.youdao.hanyu.util.CallBack;
import com.youdao.common.TK12yuwen;
import com.youdao.hanyu.com.youdao.hanyu.utils.JsonUtils;
import com.youdao.hanyu.com.youdao.hanyu.utils.SystemUtils;
import com.youdao.hanyu.com.youdao.hanyu.utils.io.FileUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

public class Datar {
    /**
     * Set only by init; the asset and external-folder calls below dereference it, so calling
     * extractAssetDB or copyOfflineDictFromOldVersionAndInit before init throws
     * NullPointerException.
     */
    private static Application app;
    /**
     * Entries merged into every request parameter map by appendParams; may be null, in which case
     * only the grade is added.
     */
    private static Map<String, String> clientInfo;

    /**
     * Receives the required size when extractAssetDB finds too little free space; may be null, and
     * then the shortage is silent.
     */
    public static CallBack initCallback;

    /**
     * Volatile so that the true written at the end of init is seen by the worker threads spinning
     * in waitDataAvaiable.
     */
    public static volatile boolean isAvailable;

    /**
     * External files subfolder "db", the old home of the user databases; getOldBackupFile copies
     * from it but never deletes it.
     */
    private static File dbFolder;
    /**
     * Root folder for the type_key.json cache files; also the base that cacheFileOf checks paths
     * against.
     */
    private static File cacheFolder;
    private static File innerDictFolder;
    private static File offlineDictFolder;
    /**
     * External mirror of the user databases, refreshed by getOldBackupFile, and the other possible
     * folder for offline dictionary files.
     */
    private static File backUpFolder = new File(Environment.getExternalStorageDirectory().getPath() + "/yuwen/backup/");
    /**
     * Fixed default that init replaces with the parent of app.getDatabasePath, so
     * initInnerDictInGuideActv uses the real folder only if it runs after init.
     */
    private static File mainDataBaseFolder = new File("/data/data/com.youdao.hanyu/databases/");
    /**
     * Folder in which offline dictionary files are looked up; init resets it to the databases
     * folder and switches it to backUpFolder if any dictionary file already sits there.
     */
    public static String OfflineDictStorePosition = mainDataBaseFolder.getPath();
    /**
     * 需要从assets加载内置词典
     */
    public static boolean isNeedLoadInnerDictFromAsset = false;

    /**
     * Each constant holds a test and an online endpoint; the pair is chosen on every getUrl call,
     * not once at load.
     */
    public enum Url {
        sentence(
                "http://test-server.example:21001/k12yuwen/classical/senextract.v",
                "http://dict.youdao.com/k12yuwen/classical/senextract.v"
        ),
        search(
                "http://test-server.example:21001/k12yuwen/search.v",
                "http://dict.youdao.com/k12yuwen/search.v"
        ),
        suggest(
                "http://test-server.example:21001/k12yuwen/suggest.v",
                "http://dict.youdao.com/k12yuwen/suggest.v"
        ),
        dailyIdiom(
                "http://test-server.example:21001/k12yuwen/dailyIdiom.v",
                "http://dict.youdao.com/k12yuwen/dailyIdiom.v"
        ),
        ocr(
                "http://test-server.example:22001/k12yuwen-ocr/cropImg.v",
                "http://dict.youdao.com/k12yuwen/ocr/cropUpload.v"
        ),
        typo(
                "http://test-server.example:21001/k12yuwen/typo.v",
                "http://dict.youdao.com/k12yuwen/typo.v"
        ),
        survey(
                "http://dict.youdao.com/hanyu/download/?method=survey",
                "http://dict.youdao.com/hanyu/download/?method=survey"
        ),
        handWrite(
                "http://dict.youdao.com/handwrite",
                "http://dict.youdao.com/handwrite"
        ),
        reciteAssess(
                "http://api.assess.netease.com/assess_api",
                "http://api.assess.netease.com/assess_api"
        ),
        reciteShare(
                "http://test-server.example:21001/k12yuwen/html/recite.html",
                "http://dict.youdao.com/k12yuwen/html/recite.html"
        )
        ;

        private String testServerUrl;
        private String onlineServerUrl;

        Url(String testServerUrl, String onlineServerUrl) {
            this.testServerUrl = testServerUrl;
            this.onlineServerUrl = onlineServerUrl;
        }

        public String getUrl() {
            // Read per call, so flipping the test-mode property redirects later requests without a
            // restart.
            return Prop.isTestMode.getBoolean() ? testServerUrl : onlineServerUrl;
        }

        /**
         * When passed as types to the cache methods, each entry is used both as a JSON field name
         * and as the prefix of a cache file name.
         */
        public static final String[] WordSearchTypes = {
                "ancientWord",
                "wordBasic",
                "wordNet",
                "hh",
                "baike",
        };
        public static final String[] WordsSearchTypes = {
                "ancientWords",
                "wordsBasic",
                "wordsNet",
                "idiom",
                "hh",
                "baike",
                "classicalHint",
        };
        public static final String[] ClassicalSearchTypes = {
                "classical",
        };
        /**
         * A single string rather than an array, unlike the search type lists above.
         */
        public static final String ClassicalSuggestTypes = "classical";
    }

    /**
     * 校验内置词典是否存在，并且匹配最新版本；如果不存在或不匹配，则从assets目录加载对应词典文件
     * <p/>
     * 如果外存不足以存放词典，则放弃加载并回调initCallback
     */
    public static void initInnerDictInGuideActv(){
        // Extracts each inner dictionary whose file is missing or whose stored version differs
        // from the enum's ver, then opens it.
        for (InnerDict innerDict : InnerDict.values()) {
            /**
             * 此时mainDataBaseFolder为/data/data/包名/databases/
             */
            innerDict.dbFile = new File(mainDataBaseFolder, innerDict.toString());

            // For the innerWord constant the key is "innerDict_innerWord_ver"; with 0 as the
            // fallback, a dictionary never recorded counts as stale unless its ver is 0.
            String propVerKey = "innerDict_"+innerDict.toString()+"_ver";
            if (!innerDict.dbFile.exists() || innerDict.ver!=Prop.getInt(propVerKey, 0)) {
                // Removes any stale or half-written file so the extraction below starts from an
                // empty destination.
                innerDict.dbFile.delete();

                // The prefix for innerWord is "innerDict/innerWord/innerWord.", and extractAssetDB
                // appends 0 to packNum-1 to name each part; an I/O failure there is rethrown
                // unchecked and ends this loop for the remaining dictionaries.
                boolean extractRst = extractAssetDB(
                        innerDict.dbFile,
                        "innerDict/"+innerDict.toString()+"/"+innerDict.toString()+".",
                        innerDict.packNum,
                        innerDict
                );
                /**
                 * 拷贝成功则记录版本并打开数据库；
                 * 失败就算了，下次启动APP时还会再次检测
                 */
                if(extractRst) {
                    // The version key is written only after a complete copy, so a short-space
                    // refusal keeps the key stale and the check above fires again.
                    Prop.setInt(propVerKey, innerDict.ver);
                    innerDict.db = SQLiteDatabase.openDatabase(
                            innerDict.dbFile.getPath(),null,SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.NO_LOCALIZED_COLLATORS | SQLiteDatabase.CREATE_IF_NECESSARY
                    );
                }
            }
        }
    }

    //copy the offline dicts from the old folder to the current store position if they exist, and init them
    public static void copyOfflineDictFromOldVersionAndInit(){
        // Legacy location under the external files directory; each dictionary found there is moved
        // to the current OfflineDictStorePosition and opened.
        File oldofflineDictFolder = new File(app.getExternalFilesDir(""),"offlineDict");
        for(final OfflineDict offlineDict:OfflineDict.values()){
            File oldFile = new File(oldofflineDictFolder,offlineDict.toString());
            if(oldFile.exists()){
                // Uses the current store position, so this should run after init has chosen it.
                File newFile = new File(OfflineDictStorePosition,offlineDict.toString());
                try {
                    // An exception in either the copy or the delete of the old file reaches the
                    // catch, which removes the new copy and keeps the old path in use.
                    FileUtils.copyFile(oldFile,newFile);
                    FileUtils.forceDelete(oldFile);
                } catch (IOException e) {
                    e.printStackTrace();
                    newFile.delete();
                    newFile = oldFile;
                }
                // If the copy threw, the dict is opened at its old path.
                offlineDict.dbFile = newFile;
                try {
                    // Opened read-only; on failure the exception is printed and isAvailable keeps
                    // its previous value. The version key and isOutDate set by init are not
                    // touched.
                    offlineDict.db = SQLiteDatabase.openDatabase(offlineDict.dbFile.getAbsolutePath(), null, SQLiteDatabase.OPEN_READONLY|SQLiteDatabase.NO_LOCALIZED_COLLATORS|SQLiteDatabase.CREATE_IF_NECESSARY);
                    offlineDict.isAvailable = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Steps run in a fixed order: folders, user databases, inner dictionary check, offline store
     * choice, offline dictionaries, cache move, HTTP timeout, and last isAvailable, which releases
     * waiting workers. IOException comes from the copies in getOldBackupFile.
     */
    public static void init(final Application app, Map clientInfo, CallBack initCallback) throws IOException {
        Datar.app = app;
        Datar.clientInfo = clientInfo;
        Datar.initCallback = initCallback;
        // the app's databases folder: /data/data/com.youdao.hanyu/databases/ on a device, wherever the host keeps it
        mainDataBaseFolder = app.getDatabasePath("db").getParentFile();
        // getOldBackupFile copies files into this folder, so it has to exist before the database
        // loop.
        mainDataBaseFolder.mkdirs();
        // Reset before the backup scan below, so the scan alone decides whether the backup folder
        // wins.
        OfflineDictStorePosition = mainDataBaseFolder.getPath();

        // currentThreadTimeMillis counts CPU time of this thread, so the logged figure leaves out
        // time spent blocked on I/O.
        long initStartTime = SystemClock.currentThreadTimeMillis();
        dbFolder = new File(app.getExternalFilesDir(""), "db");
        dbFolder.mkdirs();

        /**
         * 初始化主数据库
         */
        for (DB db : DB.values()) {
            // The file in the old external folder; getOldBackupFile swaps this for the file in the
            // databases folder, so the version check and open below act on that file.
            db.dbFile = new File(dbFolder, db.toString());
            //if user update from an old version and backUp file exist and use it as mainDataBase
            getOldBackupFile(db);
            //校验数据库文件是否存在并匹配最新版本，不匹配就删除老数据库
            String propVerKey = "db_" + db.toString() + "_ver";
            // Fallback 1 here, unlike 0 for dictionaries: a DB whose ver is 1 with no stored key
            // is kept. With ver 2 and stored 1, the file is deleted, 2 is recorded, and an empty
            // database is created by the open below.
            if (!db.dbFile.exists() || db.ver != Prop.getInt(propVerKey, 1)) {
                db.dbFile.delete();
                Prop.setInt(propVerKey, db.ver);
            }
            db.db = SQLiteDatabase.openDatabase(
                    db.dbFile.getPath(), null,
                    SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.NO_LOCALIZED_COLLATORS | SQLiteDatabase.CREATE_IF_NECESSARY
            );
            // Runs on every launch against the opened database, whether it is new or already holds
            // data.
            TSQLite4Android.create(db.modelCls).in(db.db).execute();
        }
        /**
         * 校验内置词典是否存在，并且匹配最新版本；如果不存在或不匹配，则删除并标记需要从assets目录加载
         */
        for (InnerDict innerDict : InnerDict.values()) {
            // Unlike initInnerDictInGuideActv, this pass only deletes and flags; a dictionary
            // flagged here keeps a null db until that method extracts it.
            innerDict.dbFile = new File(mainDataBaseFolder, innerDict.toString());

            String propVerKey = "innerDict_"+innerDict.toString()+"_ver";
            if (!innerDict.dbFile.exists() || innerDict.ver!=Prop.getInt(propVerKey, 0)) {
                innerDict.dbFile.delete();
                isNeedLoadInnerDictFromAsset = true;
            }else{
                innerDict.db = SQLiteDatabase.openDatabase(
                        innerDict.dbFile.getPath(),null,
                        SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.NO_LOCALIZED_COLLATORS | SQLiteDatabase.CREATE_IF_NECESSARY
                );
            }
        }

        /**
         * 决定离线词典的存储位置
         */
        for (OfflineDict offlineDict : OfflineDict.values()) {
            // The first offline dictionary file found in the backup folder moves the lookup of
            // every dictionary there; for example, one of several dictionaries present in backup
            // is enough.
            File tmpFile = new File(backUpFolder,offlineDict.toString());
            if(tmpFile.exists()){
                OfflineDictStorePosition = backUpFolder.toString();
                break;
            }
        }

        /**
         * 初始化离线词典
         */
        for (OfflineDict offlineDict : OfflineDict.values()) {
            // Version checks here only set isOutDate as an update hint; an existing file is opened
            // whatever its version.
            offlineDict.dbFile = new File(OfflineDictStorePosition, offlineDict.toString());
            String propVerKey = "offlineDict_" + offlineDict.toString() + "_ver";
            /**
             * 这里词典版本检测只作为版本更新时的提示，已存在的词典文件仍然会被打开使用
             */
            boolean dbFileExist = offlineDict.dbFile.exists();
            // When no version was ever recorded (0) and the file opens, the enum's ver is written
            // and isOutDate cleared, so a file already present is taken as current.
            offlineDict.isOutDate = offlineDict.ver != Prop.getInt(propVerKey, 0);
            if(dbFileExist){
                try {
                    offlineDict.db = SQLiteDatabase.openDatabase(offlineDict.dbFile.getAbsolutePath(), null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS | SQLiteDatabase.CREATE_IF_NECESSARY);
                    offlineDict.isAvailable = true;
                    if (Prop.getInt(propVerKey, 0) == 0) {
                        Prop.setInt(propVerKey, offlineDict.ver);
                        offlineDict.isOutDate = false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }


        // getExternalFilesDir may return null when external storage is unavailable; cacheFileOf
        // then resolves cache names against the working directory.
        cacheFolder = app.getExternalFilesDir("");
        //兼容老版本APP，老数据
        final File oldCacheFolder = app.getExternalCacheDir();
        if (oldCacheFolder != null) {
            final File[] fileArr = oldCacheFolder.listFiles();
            // init does not wait for this thread, so isAvailable can become true while old cache
            // files are still being moved; a failed copy or delete of one file is printed and the
            // loop goes on.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < fileArr.length; i++) {
                        try {
                            FileUtils.copyFileToDirectory(fileArr[i], cacheFolder);
                            FileUtils.forceDelete(fileArr[i]);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }).start();
        }
        // Applies to every later OkHttpUtils request, including the daily idiom fetch.
        OkHttpUtils.getInstance().setConnectTimeout(5000, TimeUnit.MILLISECONDS);
        // Must come last: workers in waitDataAvaiable proceed as soon as this is true.
        isAvailable = true;
        Log.d("k12test","Datar init time: "+(SystemClock.currentThreadTimeMillis() - initStartTime));
    }

    /**
     * 把assets目录下的分包文件拼接拷贝到目标文件
     * @param dest 目标文件
     * @param assetPathPrefix assets目录下的文件前缀
     * @param num 文件总个数
     */
    private static boolean extractAssetDB(File dest,String assetPathPrefix,int num,InnerDict innerDict){
        // Stays false when space is short, so the caller skips recording the version and opening
        // the database.
        boolean extracted = false;
        try {
            // When free space is below the dictionary's size, initCallback gets that size and
            // nothing is written.
            if( SystemUtils.SDAvailableSize()<innerDict.size ){
                if(null!=initCallback)
                    initCallback.handle(innerDict.size);
            }else{
                // Parts are appended in index order, so with packNum 3 the file is part .0 then .1
                // then .2; the byte order of the database depends on that order.
                FileOutputStream fos = new FileOutputStream(dest);
                byte[] buf=new byte[1024];
                int len;
                for(int i=0;i<num;i++) {
                    InputStream is = app.getAssets().open(assetPathPrefix + i);
                    while ((len=is.read(buf)) != -1) {
                        fos.write(buf,0,len);
                    }
                    is.close();
                }
                fos.close();
                extracted = true;
            }
        } catch (Exception e) {
            // A missing part or I/O error becomes an unchecked exception; dest may be left
            // partial, but the unwritten version key makes the next check delete it.
            throw new RuntimeException(e);
        }

        return extracted;
    }

    //处理离线词典文件替换带来的数据库连接改变
    public static void offlineDictRebuild(OfflineDict offlineDict,File tmpDBFile){
        // Replaces the dictionary file at its current dbFile path, which may differ from
        // OfflineDictStorePosition if that was changed after init.
        offlineDict.dbFile.delete();
        try {
            FileUtils.copyFile(tmpDBFile,offlineDict.dbFile);
            tmpDBFile.delete();
        } catch (IOException e) {
            // On a failed copy the destination is removed and the error rethrown, so the
            // dictionary's file is gone and the version key is not updated.
            e.printStackTrace();
            offlineDict.dbFile.delete();
            throw new RuntimeException(e);
        }
        // Reopened read-only, then marked available, with the new ver recorded and the outdated
        // flag cleared, matching the state init gives a current file.
        offlineDict.db = SQLiteDatabase.openDatabase(offlineDict.dbFile.getAbsolutePath(),null,SQLiteDatabase.OPEN_READONLY|SQLiteDatabase.NO_LOCALIZED_COLLATORS|SQLiteDatabase.CREATE_IF_NECESSARY);
        offlineDict.isAvailable = true;
        String propVerKey = "offlineDict_" + offlineDict.toString() + "_ver";
        Prop.setInt(propVerKey,offlineDict.ver);
        offlineDict.isOutDate = false;
    }


    /**
     * 查询历史记录
     *
     * @param isAncient 是否只查询古文类型
     * @param callBack  传回数据类型为“List<Suggest>”
     *                  回调被调用位置：子线程
     */
    public static void historyQuery(final boolean isAncient, final CallBack callBack) {
        // Type codes filter the list: ancient history is 13, 10, 11, 12, modern is 0, 8, 9; rows
        // come newest first by time.
        new Thread(new Runnable() {
            @Override
            public void run() {
                waitDataAvaiable();
                List<Suggest> suggests = TSQLite4Android.select(
                        "select q,words,type,html,time from history " +
                                "where type in(" + (isAncient ? "13,10,11,12" : "0,8,9") + ")" +
                                " order by time desc")
                        .in(DB.history.db)
                        .execute(Suggest.class, "q,words,type,html,time");
                callBack.handle(suggests);
            }
        }).start();
    }

    /**
     * 新增历史记录
     */
    public static void historyAdd(final Suggest suggest) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Removing any row with the same words and type first means a repeat search moves
                // the entry to the top instead of adding a duplicate. No waitDataAvaiable here, so
                // DB.history.db must already be open.
                TSQLite4Android.delete(Suggest.class).in(DB.history.db)
                        .where("words=? and type=" + suggest.getType(), new Object[]{suggest.getWords()})
                        .execute();
                suggest.setTime(new Date());
                try {
                    // A failed insert is only printed; the delete above has already run, so the
                    // old entry is lost too.
                    TSQLite4Android.insert(suggest).in(DB.history.db).execute();
                } catch (Exception ignore) {
                    ignore.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * 创建历史记录
     *
     * @param q         查询时输入值
     * @param isAncient 是否只查询古文类型
     * @param callBack  传回数据类型为“String q,Suggest suggest”；回调被调用“子线程”
     */
    public static void historyAdd(@NonNull final String q, @Nullable final Boolean isAncient, @NonNull final CallBack callBack) {
        // Builds a history entry from the inner dictionaries and stores it. For a one-character q
        // with isAncient true and exactly one classical match the type is 11; with no match it is
        // 13. A multi-character q with isAncient null or false gives 9 or 0. Exactly one match is
        // required, unlike the size above zero in suggestInner. Does not wait for isAvailable.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Suggest suggest;
                if (q.length() == 1) {
                    List<InnerWord> innerWords = TSQLite4Android.select("select word,hasModern,hasClassical,modernPhones,classicalPhones,totalStrokes,radical,wordStruct,zhHants,strokes,modernRelatedWords,classicalRelatedWords from innerWord where word=?" + ((null != isAncient && isAncient) ? " and hasClassical=1" : ""), q).in(InnerDict.innerWord.db).execute(InnerWord.class, "word,hasModern,hasClassical,modernPhones,classicalPhones,totalStrokes,radical,wordStruct,zhHants,strokes,modernRelatedWords,classicalRelatedWords");
                    if (innerWords.size() == 1) {
                        suggest = new Suggest(innerWords.get(0).getWord(),
                                ((null != isAncient && isAncient) ? 11 : 8),
                                q,
                                innerWords.get(0));
                    } else {
                        suggest = new Suggest(q, (null != isAncient && isAncient) ? 13 : 0);
                    }
                } else {
                    List<InnerWords> innerWordses = TSQLite4Android.select("select words,hasModern,hasClassical,modernPhones,classicalPhones from innerWords where words=? " + ((null != isAncient && isAncient) ? " and hasClassical=1" : ""), q).in(InnerDict.innerWords.db).execute(InnerWords.class, "words,hasModern,hasClassical,modernPhones,classicalPhones");
                    if (innerWordses.size() == 1) {
                        suggest = new Suggest(innerWordses.get(0).getWords(),
                                ((null != isAncient && isAncient) ? 12 : 9),
                                q,
                                innerWordses.get(0));
                    } else {
                        suggest = new Suggest(q, (null != isAncient && isAncient) ? 13 : 0);
                    }
                }
                suggest.getHtml();
                // historyAdd(Suggest) starts its own thread, so the callback below may run before
                // the row is written.
                Datar.historyAdd(suggest);
                callBack.handle(q, suggest);
            }
        }).start();
    }

    /**
     * 清空历史记录
     */
    public static void historyClean() {
        // Deletes every history row, ancient and modern alike.
        new Thread(new Runnable() {
            @Override
            public void run() {
                waitDataAvaiable();
                TSQLite4Android.delete(Suggest.class).in(DB.history.db).execute();
            }
        }).start();
    }

    /**
     * 查询索引
     *
     * @param type     索引主类型
     * @param pId      索引二级级id
     * @param callBack 传回数据类型为“List<Index>”
     *                 回调被调用位置：子线程
     */
    public static void indexList(final int type, final int pId, final CallBack callBack) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                waitDataAvaiable();
                // type and pId are echoed to the callback so the caller can match a result to its
                // request.
                List<Index> indexes = TSQLite4Android.select("select id,type,key,data,pId from wordIndex where type=" + type + " and pId=" + pId)
                        .in(InnerDict.index.db)
                        .execute(Index.class, "id,type,key,data,pId");
                callBack.handle(type, pId, indexes);

            }
        }).start();
    }

    /**
     * 查询索引
     *
     * @param type type
     * @param pId  pId
     */
    public static List<Index> indexList(final int type, final int pId) {
        // Runs on the caller's thread with no wait for isAvailable; InnerDict.index.db must be
        // open.
        List<Index> indexes = TSQLite4Android.select("select id,type,key,data,pId from wordIndex where type=" + type + " and pId=" + pId)
                .in(InnerDict.index.db)
                .execute(Index.class, "id,type,key,data,pId");
        return indexes;
    }

    /**
     * 搜索建议，搜索内置词典
     *
     * @param q         内容
     * @param isAncient 是否只查询古文类型
     * @param callBack  传回数据类型为“List<Suggest>”
     *                  回调被调用位置：子线程
     * @param limit     限制数量（null:不限制）
     */
    public static void suggestInner(final String q, final Boolean isAncient, final CallBack callBack, final Integer limit) {
        // For a one-character q the exact character entry, if found, comes first, followed by
        // words starting with q. Example: q "ab" queries like "ab%"; limit 20 appends " limit
        // 0,20", null appends nothing. Types are 8 or 11 for the character and 9 or 12 for words.
        new Thread(new Runnable() {
            @Override
            public void run() {
                waitDataAvaiable();
                List<Suggest> suggests = new ArrayList<Suggest>();
                if (q.length() == 1) {
                    List<InnerWord> innerWords = TSQLite4Android.select("select word,hasModern,hasClassical,modernPhones,classicalPhones,totalStrokes,radical,wordStruct,zhHants,strokes,modernRelatedWords,classicalRelatedWords from innerWord where word=?" + ((null != isAncient && isAncient) ? " and hasClassical=1" : ""), q).in(InnerDict.innerWord.db).execute(InnerWord.class, "word,hasModern,hasClassical,modernPhones,classicalPhones,totalStrokes,radical,wordStruct,zhHants,strokes,modernRelatedWords,classicalRelatedWords");
                    if (innerWords.size() > 0) {
                        Suggest suggest = new Suggest(innerWords.get(0).getWord(),
                                ((null != isAncient && isAncient) ? 11 : 8),
                                q,
                                innerWords.get(0));
                        suggests.add(suggest);
                    }
                }

                String likeQ = q + "%";
                String limitStr = limit != null ? (" limit 0," + limit) : "";
                List<InnerWords> innerWordses = TSQLite4Android.select("select words,hasModern,hasClassical,modernPhones,classicalPhones from innerWords where words like ? " + ((null != isAncient && isAncient) ? " and hasClassical=1" : "") + limitStr, likeQ).in(InnerDict.innerWords.db).execute(InnerWords.class, "words,hasModern,hasClassical,modernPhones,classicalPhones");

                for (InnerWords innerWords : innerWordses) {
                    Suggest suggest = new Suggest(innerWords.getWords(),
                            ((null != isAncient && isAncient) ? 12 : 9),
                            q,
                            innerWords);
                    suggests.add(suggest);
                }
                callBack.handle(q, suggests);
            }
        }).start();
    }

    /**
     * OCR搜索词汇输入框
     */
    public static void suggestInnerOcr(final String q, final boolean isAncient, final CallBack callBack) {
        // Returns every character of q in order (duplicates kept) plus related words that occur in
        // q. Each distinct character is looked up once; if its related list is ["AB","AD"] and q
        // is "ABC", only "AB" is kept, and the distinct list drops repeats across characters. Any
        // exception is printed and the callback is never called.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    waitDataAvaiable();
                    List<String> suggestWord = new ArrayList<String>();
                    Set<String> qChars = new HashSet<String>();
                    TCollection.TDistinctList<String> relates = new TCollection.TDistinctList<String>();
                    // Only this one column is selected, so the other InnerWord fields stay unset;
                    // the getter below has to match it.
                    String cols = isAncient ? "classicalRelatedWords" : "modernRelatedWords";
                    for (char c : q.toCharArray()) {
                        String qChar = String.valueOf(c);
                        suggestWord.add(qChar);
                        if (qChars.add(qChar)) {
                            // A character with no entry for the chosen era contributes nothing to
                            // relates but stays in suggestWord.
                            List<InnerWord> innerWords = TSQLite4Android.select("select " + cols + " from innerWord where word=? and " + (isAncient ? "hasClassical=1" : "hasModern=1"), qChar).in(InnerDict.innerWord.db).execute(InnerWord.class, cols);
                            if (innerWords.size() == 0) {
                                continue;
                            }
                            InnerWord innerWord = innerWords.get(0);
                            String classicalRelatedWords;
                            if (isAncient) {
                                classicalRelatedWords = innerWord.getClassicalRelatedWords();
                            } else {
                                classicalRelatedWords = innerWord.getModernRelatedWords();
                            }
                            if (classicalRelatedWords != null) {
                                JSONArray relatedWords = JsonUtils.jsonArr(classicalRelatedWords);
                                if (relatedWords != null) {
                                    for (int i = 0; i < relatedWords.length(); i++) {
                                        String words = relatedWords.getString(i);
                                        if (q.contains(words)) {
                                            relates.add(words);
                                        }
                                    }
                                }
                            }

                        }
                    }
                    callBack.handle(q, suggestWord, relates);

                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * 查询词汇
     *
     * @param q        查询词汇
     * @param callBack 传回数据类型为“JSONObject”；回调被调用“子线程”
     */
    public static void searchInnerDict(final String q, final CallBack callBack) {
        // One-character queries fill wordBasic and ancientWord, longer ones wordsBasic and
        // ancientWords, each only when the entry has that era. The callback always runs; with no
        // match or after an exception it gets an empty object, not null.
        new Thread(new Runnable() {
            @Override
            public void run() {
                waitDataAvaiable();
                JSONObject json = new JSONObject();
                try {
                    if (q.length() == 1) {
                        List<InnerWord> innerWords = TSQLite4Android.select("select word,hasModern,hasClassical,modernPhones,classicalPhones,totalStrokes,radical,wordStruct,zhHants,strokes,modernRelatedWords,classicalRelatedWords from innerWord where word=?", q).in(InnerDict.innerWord.db).execute(InnerWord.class, "word,hasModern,hasClassical,modernPhones,classicalPhones,totalStrokes,radical,wordStruct,zhHants,strokes,modernRelatedWords,classicalRelatedWords");
                        if (innerWords.size() > 0) {
                            InnerWord innerWord = innerWords.get(0);
                            if (innerWord.isHasModern()) {
                                JsonUtils.jsonPut(json, "wordBasic", innerWord.toWordBasicJson());
                            }
                            if (innerWord.isHasClassical()) {
                                JsonUtils.jsonPut(json, "ancientWord", innerWord.toAncientWordJson());
                            }
                        }
                    } else {
                        List<InnerWords> innerWordses = TSQLite4Android.select("select words,hasModern,hasClassical,modernPhones,classicalPhones from innerWords where words=?", q).in(InnerDict.innerWords.db).execute(InnerWords.class, "words,hasModern,hasClassical,modernPhones,classicalPhones");
                        if (innerWordses.size() > 0) {
                            InnerWords innerWords = innerWordses.get(0);
                            if (innerWords.isHasModern()) {
                                JsonUtils.jsonPut(json, "wordsBasic", innerWords.toWordsBasicJson());
                            }
                            if (innerWords.isHasClassical()) {
                                JsonUtils.jsonPut(json, "ancientWords", innerWords.toAncientWordsJson());
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.d("k12", "searchInnerDict Ex:" + e.getMessage());
                    e.printStackTrace();
                }
                callBack.handle(q, json);
            }
        }).start();
    }

    /**
     * 查询离线词典
     *
     * @param q        查询词汇
     * @param callBack 传回数据类型为“JSONObject”
     *                 回调被调用位置：子线程
     */
    public static void searchOfflineDict(final String q, final CallBack callBack) {
        // Each available dictionary is looked up by exact key and its decrypted value stored under
        // the dictionary's name; a miss or a failure in one dictionary skips only that one. The
        // callback always runs, possibly with an empty object.
        new Thread(new Runnable() {
            @Override
            public void run() {
                waitDataAvaiable();
                JSONObject json = new JSONObject();
                for (OfflineDict offlineDict : OfflineDict.values()) {
                    if (offlineDict.isAvailable) {
                        try {
                            List<KeyVal> keyVals = TSQLite4Android.select("select key,val from data where key=?", q).in(offlineDict.db).execute(KeyVal.class, "key,val");
                            if (keyVals.size() == 0) {
                                continue;
                            }
                            String val = offlineDict.decrypteHandler.decrypt(keyVals.get(0).getVal());
                            JSONObject data = new JSONObject(val);
                            json.put(offlineDict.toString(), data);
                        } catch (Exception e) {
                            Log.d("k12", "searchOfflineDict Ex:" + e.getMessage());
                            e.printStackTrace();
                        }
                    }
                }
                callBack.handle(q, json);
            }
        }).start();
    }

    /**
     * Blocks a second refresh while one is running; set in dailyIdiomGet and cleared on every
     * response path below.
     */
    private static boolean isGettingOnlineDailyIdiom = false;
    /**
     * Expects the replace callback as its first argument. A successful fetch clears the table,
     * stores each array element as a row, reports true and resets the rotation counter; errors
     * report false.
     */
    private static CallBack getDailyIdiomCallback = new CallBack() {
        @Override
        public void run() {
            final CallBack dailyReplaceCallback = (CallBack) getobjs()[0];
            OkHttpUtils.get().url(Url.dailyIdiom.getUrl()).addParams(appendParams(new HashMap<String, String>())).build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e) {
                    Log.e("datar", "daily word fresh fail");
                    dailyReplaceCallback.handle(false);
                    isGettingOnlineDailyIdiom = false;
                }

                @Override
                public void onResponse(String response) {
                    try {
                        TSQLite4Android.delete(DailyIdiom.class).in(InnerDict.dailyIdiom.db).execute();
                        JSONArray jsonArr = new JSONArray(response);
                        TSQLite4Android.Insert insert = new TSQLite4Android.Insert();
                        insert.in(InnerDict.dailyIdiom.db);
                        for (int i = 0; i < jsonArr.length(); i++) {
                            JSONObject idiomJson = jsonArr.getJSONObject(i);
                            DailyIdiom dailyIdiom = new DailyIdiom();
                            // Row ids run 0 to n-1 in response order, matching the modulo-100
                            // lookup in dailyIdiomGet; a 100-item response fills ids 0 to 99.
                            dailyIdiom.setId(i);
                            dailyIdiom.setVal(idiomJson.toString());
                            insert.insert(dailyIdiom);
                        }
                        insert.execute();
                        dailyReplaceCallback.handle(true);
                        // Restarts the rotation at id 0 of the new set; runs after the callback
                        // has been told true.
                        Prop.dailyIdiomId.setInt(0);
                    } catch (Exception e) {
                        e.printStackTrace();
                        dailyReplaceCallback.handle(false);
                    }
                    isGettingOnlineDailyIdiom = false;
                }
            });
        }
    };

    /**
     * 获取每日成语
     */
    public static void dailyIdiomGet(final CallBack dailyGetCallback, final CallBack dailyReplaceCallback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                waitDataAvaiable();
                // The counter is reduced modulo 100 before reading, so 137 reads id 37. An empty
                // result makes get(0) throw, which is printed, and dailyGetCallback is not called.
                int dailyIdiomId = Prop.dailyIdiomId.getInt() % 100;
                List<DailyIdiom> dailyIdioms = TSQLite4Android.select("select id,val from data where id=?", dailyIdiomId).in(InnerDict.dailyIdiom.db).execute(DailyIdiom.class, "id,val");
                try {
                    dailyGetCallback.handle(new JSONObject(dailyIdioms.get(0).getVal()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Incremented after the read, so counter 99 reads id 99, becomes 100 and triggers
                // a refresh. Offline, the counter keeps rising and the modulo wraps reads back to
                // id 0.
                Prop.dailyIdiomId.setInt(Prop.dailyIdiomId.getInt() + 1);
                if (Prop.dailyIdiomId.getInt() >= 100 && !isGettingOnlineDailyIdiom) {
                    if (TK12yuwen.isNetAvaiable()) {
                        isGettingOnlineDailyIdiom = true;
                        getDailyIdiomCallback.handle(dailyReplaceCallback);
                    }
                }
            }
        }).start();
    }

    /**
     * 获得获取缓存（有网络：去服务器获取；无网络：去本地获取）
     *
     * @param key      查询键值
     * @param callBack 传回数据类型为“String key,JSONObject json,String[] types”，
     *                 json[有结果是有数据，无结果为null]。
     *                 回调被调用位置：子线程
     * @param types    查询类型（按情况使用）
     */
    public static void cacheGet(final String key, final CallBack callBack, final String... types) {
        // Online, results from YuwenClient.searchOnLine are delivered and then written to the
        // cache; a null result falls back to cacheLocalGet. Offline, the local cache is read
        // directly.
        if (TK12yuwen.isNetAvaiable()) {
            final CallBack cacheOnlineCallback = new CallBack() {
                @Override
                public void run() {
                    Object[] objs = getobjs();
                    // The online callback is expected to carry the JSON as its second argument.
                    JSONObject json = (JSONObject) objs[1];
                    //如果json值为null，应该去本地获取
                    if (null == json) {
                        cacheLocalGet(key, callBack, types);
                    } else {
                        callBack.handle(key, json, types);
                        // The caller is answered before the write, which runs on its own thread.
                        cacheRefresh(key, json, types);
                    }
                }
            };
            YuwenClient.searchOnLine(key, cacheOnlineCallback, types);
        } else {
            cacheLocalGet(key, callBack, types);
        }
    }

    /**
     * 缓存刷新
     *
     * @param key   缓存键值
     * @param types 缓存的数据类型
     */
    public static void cacheRefresh(final String key, final JSONObject json, final String... types) {
        // For each type present as an object or an array, the value is written to type_key.json;
        // type "idiom" with key "k" gives "idiom_k.json". Types missing from json, or names that
        // cacheFileOf rejects, are skipped.
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (String type : types) {
                    Object o = json.optJSONObject(type);
                    if (o == null) {
                        o = json.optJSONArray(type);
                    }
                    if (null == o) {
                        continue;
                    }
                    String cacheKey = type + "_" + key + ".json";
                    File cacheFile = cacheFileOf(cacheKey);
                    if (null == cacheFile) {
                        continue;
                    }
                    TFile.write(cacheFile, o.toString());
                }
            }
        }).start();
    }

    /**
     * 获取缓存
     *
     * @param key      查询键值
     * @param callBack 传回数据类型为“String key,JSONObject json,String[] types”，
     *                 json[有结果是有数据，无结果为null]
     *                 回调被调用位置：子线程
     * @param types    查询类型（按情况使用）
     */
    public static void cacheLocalGet(final String key, final CallBack callBack, final String... types) {
        // For each type the local file is tried, then the asset "cache/" plus the same name. An
        // asset hit with no local file is written to the local cache through cacheRefresh. The
        // callback gets null when no type was found.
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject json = new JSONObject();
                for (String type : types) {
                    String cacheKey = type + "_" + key + ".json";
                    File cacheFile = cacheFileOf(cacheKey);
                    if (null == cacheFile) {
                        continue;
                    }
                    Object typeJson = null;
                    try {
                        if (cacheFile.exists()) {
                            String typeJsonStr = TFile.read2Str(cacheFile);
                            // Content starting with neither brace nor bracket leaves typeJson
                            // null, so the asset is tried next.
                            if (typeJsonStr.startsWith("{")) {
                                typeJson = new JSONObject(typeJsonStr);
                            }
                            if (typeJsonStr.startsWith("[")) {
                                typeJson = new JSONArray(typeJsonStr);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    //本地缓存没有时，从assets内置缓存中读取
                    if (null == typeJson) try {
                        InputStream assetCacheStream = app.getAssets().open("cache/" + cacheKey);
                        if (null != assetCacheStream) {
                            String typeJsonStr = TStream.read2Str(assetCacheStream);
                            if (typeJsonStr.startsWith("{")) {
                                typeJson = new JSONObject(typeJsonStr);
                            } else if (typeJsonStr.startsWith("[")) {
                                typeJson = new JSONArray(typeJsonStr);
                            }
                        }
                    } catch (Exception e) {
                    }
                    if (typeJson != null) {
                        JsonUtils.jsonPut(json, type, typeJson);
                        if (!cacheFile.exists()) {
                            // json holds only types read so far and only this type is named, so
                            // only this type's file is written; a local file that exists but
                            // failed to parse is not overwritten.
                            cacheRefresh(key, json, type);
                        }
                    }
                }
                callBack.handle(key, json.length() == 0 ? null : json, types);
            }
        }).start();
    }

    /**
     * 是否收藏
     */
    public static boolean favorite(String q, int type) {
        // Type 2 matches only rows of type 2; any other type matches rows of type 0 or 1, so 0 and
        // 1 give the same answer. Runs on the caller's thread.
        String s = type == 2 ? "2" : "0,1";
        return TSQLite4Android.exist(Favorite.class)
                .where("words=? and type in (" + s + ")",
                        new Object[]{q})
                .in(DB.favorite.db)
                .execute();
    }

    /**
     * 是否已经缓存
     *
     * @param q
     * @param type
     * @return
     */
    public static boolean cache(String q, int type) {
        // Same type grouping as favorite, applied to the classical cache table.
        String s = type == 2 ? "2" : "0,1";
        return TSQLite4Android.exist(ClassicalCache.class)
                .where("words=? and type in (" + s + ")",
                        new Object[]{q})
                .in(DB.classicalCache.db)
                .execute();
    }

    /**
     * 查询收藏
     *
     * @param callBack 传回数据类型为“List<Favorite>”
     *                 回调被调用位置：子线程
     */
    public static void favoriteAll(final CallBack callBack) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                waitDataAvaiable();
                // Newest favorites first, by insertion id.
                List<Favorite> dbFavorites = TSQLite4Android.select("select words,type,msg,tab from favorite order by _id desc")
                        .in(DB.favorite.db)
                        .execute(Favorite.class, "words,type,msg,tab");

                callBack.handle(dbFavorites);
            }
        }).start();
    }

    public static void favoritePaural(final CallBack callBack, final String typeString) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                waitDataAvaiable();
                // typeString is placed into the in clause as given, for example "0,1".
                List<Favorite> dbFavorites = TSQLite4Android.select("select words,type,msg,tab from favorite where type in(" + typeString + ")order by _id desc")
                        .in(DB.favorite.db)
                        .execute(Favorite.class, "words,type,msg,tab");

                callBack.handle(dbFavorites);
            }
        }).start();
    }

    /**
     * 查询缓存
     *
     * @param callBack 传回数据类型为“List<ClassicalCache>”
     *                 回调被调用位置：子线程
     */
    public static void cacheAll(final CallBack callBack) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                waitDataAvaiable();
                List<ClassicalCache> dbCache = TSQLite4Android.select("select words,type,msg,tab from classical_cache order by _id desc")
                        .in(DB.classicalCache.db)
                        .execute(ClassicalCache.class, "words,type,msg,tab");

                callBack.handle(dbCache);
            }
        }).start();
    }

    /**
     * 新增或删除收藏
     */
    public static void favoriteSet(String q, String msg, boolean isFavorite, int type, int tab) {
        // Adding does not remove an existing row for q, so two adds give two rows; removal matches
        // words alone, clearing rows of every type and tab for q.
        if (isFavorite) {
            Favorite favorite = new Favorite();
            favorite.setWords(q);
            favorite.setMsg(msg);
            favorite.setType(type);
            favorite.setTab(tab);
            TSQLite4Android.insert(favorite).in(DB.favorite.db).execute();
        } else {
            TSQLite4Android.delete(Favorite.class).in(DB.favorite.db).where("words=?", new Object[]{q}).execute();
        }
    }

    /**
     * 新增或删除缓存
     */
    public static void cacheSet(String q, String msg, boolean isCache, int type, int tab) {
        // Same add and remove rules as favoriteSet, on the classical cache table.
        if (isCache) {
            ClassicalCache classicalCache = new ClassicalCache();
            classicalCache.setWords(q);
            classicalCache.setMsg(msg);
            classicalCache.setType(type);
            classicalCache.setTab(tab);
            TSQLite4Android.insert(classicalCache).in(DB.classicalCache.db).execute();
        } else {
            TSQLite4Android.delete(ClassicalCache.class).in(DB.classicalCache.db).where("words=?", new Object[]{q}).execute();
        }
    }

    /**
     * Returns the file only if its canonical path lies under the cache folder, else null. Example:
     * "a/../../x.json" resolves above the folder and is rejected. The separator is added so a
     * sibling folder such as "files2" does not pass a prefix test against "files". With a null
     * cacheFolder the working directory is the base.
     */
    private static File cacheFileOf(String cacheKey) {
        File cacheFile = new File(cacheFolder, cacheKey);
        try {
            String base = (null != cacheFolder ? cacheFolder : new File("")).getCanonicalPath();
            String path = cacheFile.getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            if (path.startsWith(prefix)) {
                return cacheFile;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Polls every 200 ms; interruptions are ignored and the wait goes on, so it never returns if
     * init does not finish.
     */
    private static void waitDataAvaiable() {
        while (!isAvailable) {
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * Keeps the databases-folder copy and the backup in step: if the main file exists the backup
     * is refreshed from it; otherwise an existing backup restores it; otherwise the old external
     * file, if present, is copied to both. dbFile then points at the main file in every case. Copy
     * errors propagate out of init.
     */
    private static void getOldBackupFile(DB db)throws IOException {
        File oldFile = db.dbFile;
        File backUpFile = new File(backUpFolder,oldFile.getName());
        File mainDataBaseFile = new File(mainDataBaseFolder,oldFile.getName());
        if(!backUpFolder.exists()){
            boolean createFolder = backUpFolder.mkdirs();
            Log.d("k12dict","database file backup create Folder:"+createFolder);
        }
        if( mainDataBaseFile.exists() ){
            Log.d("k12dict","mainDataBaseFile exist~");
            Log.d("k12dict","backUpFile update ~");
            FileUtils.copyFile(mainDataBaseFile,backUpFile);
        }else{
            if( backUpFile.exists() ){
                FileUtils.copyFile( backUpFile, mainDataBaseFile );
                Log.d("k12dict","backUpFile exist~");
            }else{
                if(oldFile.exists()) {
                    //backUpFile and mainDataBaseFile is not exist,update backUpFile and mainDataBaseFile
                    FileUtils.copyFile(oldFile, mainDataBaseFile);
                    FileUtils.copyFile(oldFile,backUpFile);
                    Log.d("k12dict", "oldFile exist~");
                }
            }
        }
        //change db.dbFile to mainBaseFile
        db.dbFile = mainDataBaseFile;
    }

    /**
     * Compares path strings, so it reflects the folder chosen, not where open dictionaries
     * actually live.
     */
    public static boolean isOfflineDictStoreOnMainDataBaseFile(){
        return OfflineDictStorePosition.equals(mainDataBaseFolder.getPath());
    }

    /**
     * Changes only the lookup folder; open dictionaries and their dbFile stay as they are. The
     * next init makes its own choice from where the files are.
     */
    public static void changeOfflineDictStoreToMainDataBaseFile(){
        OfflineDictStorePosition = mainDataBaseFolder.getPath();
    }

    /**
     * Same as the method above but points at the backup folder; already opened dictionaries are
     * not moved or reopened.
     */
    public static void changeOfflineDictStoreToBackUpFile(){
        OfflineDictStorePosition = backUpFolder.getPath();
    }

    public static String getOfflineDictStorePosition(){
        return OfflineDictStorePosition;
    }

    /**
     * 把客户端信息和年级追加到请求参数中
     *
     * @param map
     * @return
     */
    public static Map<String, String> appendParams(Map<String, String> map) {
        // A null map yields null. Otherwise client info is added, then the grade, which replaces
        // any "grade" already there; a caller map {q} comes back as q plus client info plus grade.
        if (null == map) {
            return null;
        }
        if (clientInfo != null) {
            map.putAll(clientInfo);
        }
        map.put("grade", Prop.grade.getStr());
        return map;
    }
}
