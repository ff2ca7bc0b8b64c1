/*
 * Sets up every database the app uses in one static pass from init: runtime databases get their
 * tables from model classes, built-in dictionaries are opened if their recorded version matches or
 * else deleted for initInnerDict to rebuild from assets, and offline dictionaries are opened
 * read-only from whichever folder holds them. Versions live in LocalStorage under keys such as
 * db_favorite_ver, innerDict_index_ver and offlineDict_hh_ver, and each enum constant keeps its
 * opened handle and file. Other threads call waitDataAvaiable, which returns once init sets
 * isAvailable; init must run before initInnerDict and offlineDictRebuild.
 */
package com.youdao.hanyu.com.youdao.hanyu.db;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import com.fenridor.android.TSQLite4Android;
import com.youdao.hanyu.LocalStorage;
import com.youdao.hanyu.com.youdao.hanyu.callback.YuwenCallBack;
import com.youdao.hanyu.com.youdao.hanyu.db.model.entity.DaoMaster;
import com.youdao.hanyu.com.youdao.hanyu.utils.io.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Opens the app's databases: the runtime ones, the built-in dictionaries (copied from their split
 * assets), the downloaded offline dictionaries and greenDAO's; decides where offline dictionaries
 * are stored.
 */
public class DBManager {

    /**
     * Names the greenDAO file and also locates the databases folder, through
     * getDatabasePath(...).getParentFile().
     */
    private static final String DaoDbName = "yuwen_dao.db";

    /**
     * Kept for the asset reads in extractAssetDB.
     */
    private static Application app;
    private static YuwenCallBack lowSpaceCallback;

    /**
     * Volatile because waitDataAvaiable polls it from other threads; init writes it last, so a
     * reader that sees true also sees every field set before it.
     */
    public static volatile boolean isAvailable;
    /** The built-in dictionaries must be copied from assets (initInnerDict). */
    public static boolean isNeedLoadInnerDictFromAsset = false;

    public static DaoMaster daoMaster;

    private static File cacheFolder;
    /**
     * Built when the class loads, on external storage, so the folder can outlive an uninstall of
     * the app.
     */
    private static File backUpFolder = new File(Environment.getExternalStorageDirectory().getPath() + "/yuwen/backup/");
    /** The app's databases folder, /data/data/com.youdao.hanyu/databases on a device. */
    private static File mainDataBaseFolder;
    /**
     * Folder where offline dictionaries are looked for; the change methods alter only this string,
     * and a dictionary's dbFile is derived from it when init runs.
     */
    public static String OfflineDictStorePosition;

    /**
     * Must run before anything else here; IOException comes from the backup copies in
     * getOldBackupFile.
     */
    public static void init(Application app, YuwenCallBack lowSpace) throws IOException {
        DBManager.app = app;
        DBManager.lowSpaceCallback = lowSpace;
        mainDataBaseFolder = app.getDatabasePath(DaoDbName).getParentFile();
        mainDataBaseFolder.mkdirs();
        OfflineDictStorePosition = mainDataBaseFolder.getPath();

        File dbFolder = new File(app.getExternalFilesDir(""), "db");
        dbFolder.mkdirs();
        for (RuntimeDB db : RuntimeDB.values()) {
            // ".db": the older generation keeps its own tables under the bare names in the same folders
            db.dbFile = new File(dbFolder, db.toString() + ".db");
            // an older install's file, or the backup, becomes the file in the databases folder
            getOldBackupFile(db);
            // The default 1 matches every current runtime version, so an existing file with no key
            // is kept; after a version bump, say stored 1 and ver 2, the file is deleted and an
            // empty database with fresh tables replaces it.
            String propVerKey = "db_" + db.toString() + "_ver";
            if (!db.dbFile.exists() || db.ver != LocalStorage.getInt(propVerKey, 1)) {
                db.dbFile.delete();
                LocalStorage.setInt(propVerKey, db.ver);
            }
            // CREATE_IF_NECESSARY recreates a deleted or missing file as an empty database.
            db.db = SQLiteDatabase.openDatabase(db.dbFile.getPath(), null,
                    SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.NO_LOCALIZED_COLLATORS | SQLiteDatabase.CREATE_IF_NECESSARY);
            TSQLite4Android.create(db.modelCls).in(db.db).execute();
        }

        // a missing or outdated built-in dictionary is deleted and copied later by initInnerDict
        for (InnerDictDB innerDict : InnerDictDB.values()) {
            innerDict.dbFile = new File(mainDataBaseFolder, innerDict.toString());
            String propVerKey = "innerDict_" + innerDict.toString() + "_ver";
            // Default 0 never equals any built-in version, which are all at least 1, so a first
            // run always marks every built-in dictionary for copying and leaves its db null.
            if (!innerDict.dbFile.exists() || innerDict.ver != LocalStorage.getInt(propVerKey, 0)) {
                innerDict.dbFile.delete();
                isNeedLoadInnerDictFromAsset = true;
            } else {
                innerDict.db = openInnerDict(innerDict);
            }
        }

        // one offline dictionary in the backup folder moves the store position of all there
        for (OfflineDictDB offlineDict : OfflineDictDB.values()) {
            // The first file found decides; the remaining dictionaries are then also looked for in
            // the backup folder.
            if (new File(backUpFolder, offlineDict.toString()).exists()) {
                OfflineDictStorePosition = backUpFolder.getPath();
                break;
            }
        }
        for (OfflineDictDB offlineDict : OfflineDictDB.values()) {
            offlineDict.dbFile = new File(OfflineDictStorePosition, offlineDict.toString());
            String propVerKey = "offlineDict_" + offlineDict.toString() + "_ver";
            // an outdated dictionary is still opened; isOutDate only prompts an update
            offlineDict.isOutDate = offlineDict.ver != LocalStorage.getInt(propVerKey, 0);
            if (offlineDict.dbFile.exists()) {
                try {
                    offlineDict.db = SQLiteDatabase.openDatabase(offlineDict.dbFile.getAbsolutePath(), null,
                            SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
                    offlineDict.isAvailable = true;
                    // A present file with no recorded version is taken as current: key unset gives
                    // 0, so ver is recorded and isOutDate, true a line earlier, is cleared.
                    if (LocalStorage.getInt(propVerKey, 0) == 0) {
                        LocalStorage.setInt(propVerKey, offlineDict.ver);
                        offlineDict.isOutDate = false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // DevOpenHelper drops and recreates the greenDAO tables when SCHEMA_VERSION rises, so
        // their rows do not survive a schema change.
        daoMaster = new DaoMaster(new DaoMaster.DevOpenHelper(app, DaoDbName).getWritableDatabase());

        cacheFolder = app.getExternalFilesDir("");
        isAvailable = true;
    }

    /**
     * Copies each missing or outdated built-in dictionary from its asset parts and opens it; the
     * version is recorded only after a full copy, so a failed one is tried again at the next start.
     */
    public static void initInnerDict() {
        // Needs init to have set mainDataBaseFolder and app; dictionaries already current are
        // skipped, and a low-space skip leaves the file absent and db null.
        for (InnerDictDB innerDict : InnerDictDB.values()) {
            innerDict.dbFile = new File(mainDataBaseFolder, innerDict.toString());
            String propVerKey = "innerDict_" + innerDict.toString() + "_ver";
            if (!innerDict.dbFile.exists() || innerDict.ver != LocalStorage.getInt(propVerKey, 0)) {
                innerDict.dbFile.delete();
                if (extractAssetDB(innerDict)) {
                    LocalStorage.setInt(propVerKey, innerDict.ver);
                    innerDict.db = openInnerDict(innerDict);
                }
            }
        }
    }

    /**
     * Read-write with create-if-missing, unlike the offline dictionaries, which are opened
     * read-only.
     */
    private static SQLiteDatabase openInnerDict(InnerDictDB innerDict) {
        return SQLiteDatabase.openDatabase(innerDict.dbFile.getPath(), null,
                SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.NO_LOCALIZED_COLLATORS | SQLiteDatabase.CREATE_IF_NECESSARY);
    }

    /**
     * Joins assets innerDict/<name>/<name>.0 .. <name>.<packNum-1> into the dictionary's file. With
     * too little free space, lowSpace gets the bytes needed and nothing is written.
     */
    private static boolean extractAssetDB(InnerDictDB innerDict) {
        try {
            // Required size is checked against free bytes of the databases folder before any file
            // is created.
            if (new StatFs(mainDataBaseFolder.getPath()).getAvailableBytes() < innerDict.size) {
                if (lowSpaceCallback != null) {
                    lowSpaceCallback.handle(innerDict.size);
                }
                return false;
            }
            // For innerWord (packNum 13) the parts are innerDict/innerWord/innerWord.0 through
            // innerWord.12, appended in that order.
            String prefix = "innerDict/" + innerDict.toString() + "/" + innerDict.toString() + ".";
            // Opening the stream creates or truncates the target, so no leftover bytes from an
            // earlier file remain.
            FileOutputStream fos = new FileOutputStream(innerDict.dbFile);
            try {
                byte[] buf = new byte[8192];
                int len;
                for (int i = 0; i < innerDict.packNum; i++) {
                    InputStream is = app.getAssets().open(prefix + i);
                    try {
                        while ((len = is.read(buf)) != -1) {
                            fos.write(buf, 0, len);
                        }
                    } finally {
                        is.close();
                    }
                }
            } finally {
                fos.close();
            }
            return true;
        } catch (IOException e) {
            // A partial file is removed so the next exists() check sees it missing and retries;
            // the exception then stops any dictionaries after this one.
            innerDict.dbFile.delete();
            throw new RuntimeException(e);
        }
    }

    /** Replaces an offline dictionary's file with a newly downloaded one and opens it. */
    public static void offlineDictRebuild(OfflineDictDB offlineDict, File tmpDbFile) {
        // The current file goes first; if the copy fails, neither old nor new file remains and the
        // version key is left as before.
        offlineDict.dbFile.delete();
        try {
            FileUtils.copyFile(tmpDbFile, offlineDict.dbFile);
            tmpDbFile.delete();
        } catch (IOException e) {
            e.printStackTrace();
            offlineDict.dbFile.delete();
            throw new RuntimeException(e);
        }
        offlineDict.db = SQLiteDatabase.openDatabase(offlineDict.dbFile.getAbsolutePath(), null,
                SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        offlineDict.isAvailable = true;
        // Recording ver here is what makes the next init compute isOutDate as false for this
        // dictionary.
        LocalStorage.setInt("offlineDict_" + offlineDict.toString() + "_ver", offlineDict.ver);
        offlineDict.isOutDate = false;
    }

    /** Blocks until init has finished. */
    public static void waitDataAvaiable() {
        // Polls every 200 ms; an interrupt is swallowed and the wait goes on until isAvailable is
        // true.
        while (!isAvailable) {
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * Null until init has run.
     */
    public static File getCacheFolder() {
        return cacheFolder;
    }

    /**
     * The databases-folder copy of a runtime database is the current one and refreshes the backup;
     * without it the backup, else an older install's file, is copied there. db.dbFile then names
     * the databases-folder file.
     */
    private static void getOldBackupFile(RuntimeDB db) throws IOException {
        // On entry dbFile names the file in the external db folder. Priority is databases folder,
        // then backup, then that older file: with only the older file present, it is copied to
        // both the databases folder and the backup.
        File oldFile = db.dbFile;
        File backUpFile = new File(backUpFolder, oldFile.getName());
        File mainDataBaseFile = new File(mainDataBaseFolder, oldFile.getName());
        // A folder that cannot be made is only logged; the isDirectory checks below then skip
        // every backup write.
        if (!backUpFolder.exists() && !backUpFolder.mkdirs()) {
            Log.d("k12dict", "no backup folder " + backUpFolder);
        }
        if (mainDataBaseFile.exists()) {
            if (backUpFolder.isDirectory()) {
                FileUtils.copyFile(mainDataBaseFile, backUpFile);
            }
        } else if (backUpFile.exists()) {
            FileUtils.copyFile(backUpFile, mainDataBaseFile);
        } else if (oldFile.exists()) {
            FileUtils.copyFile(oldFile, mainDataBaseFile);
            if (backUpFolder.isDirectory()) {
                FileUtils.copyFile(oldFile, backUpFile);
            }
        }
        db.dbFile = mainDataBaseFile;
    }

    /**
     * Compares paths as strings, so it depends on both coming from the same getPath form.
     */
    public static boolean isOfflineDictStoreOnMainDataBaseFile() {
        return OfflineDictStorePosition.equals(mainDataBaseFolder.getPath());
    }

    public static void changeOfflineDictStoreToMainDataBaseFile() {
        OfflineDictStorePosition = mainDataBaseFolder.getPath();
    }

    public static void changeOfflineDictStoreToBackUpFile() {
        OfflineDictStorePosition = backUpFolder.getPath();
    }

    public static String getOfflineDictStorePosition() {
        return OfflineDictStorePosition;
    }
}
