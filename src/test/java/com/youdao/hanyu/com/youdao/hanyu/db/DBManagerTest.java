/*
 * Runs the database manager against the real application under Robolectric. Built-in dictionaries
 * are copied out of the assets only when the free-space check passes, then opened, and their
 * versions are recorded so that a second init finds the copies current. The runtime tables and the
 * greenDAO session open alongside them. A second test rebuilds an offline dictionary from a
 * downloaded file. The static helpers let other test classes wait for the app's own start-up
 * thread and then run the app's init, since that thread works on the same files and static flags.
 */
package com.youdao.hanyu.com.youdao.hanyu.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.fenridor.android.TSQLite4Android;
import com.youdao.hanyu.LocalStorage;
import com.youdao.hanyu.YuwenApplication;
import com.youdao.hanyu.com.youdao.hanyu.callback.YuwenCallBack;
import com.youdao.hanyu.com.youdao.hanyu.db.model.DailyIdiom;
import com.youdao.hanyu.com.youdao.hanyu.db.model.Favorite;
import com.youdao.hanyu.com.youdao.hanyu.db.model.InnerWord;
import com.youdao.hanyu.com.youdao.hanyu.db.model.KeyVal;
import com.youdao.hanyu.com.youdao.hanyu.layout.MineJobsTest;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DBManagerTest {

    /** The App's own start-up thread (Datar.init) works on the same dictionary files: let it end first. */
    @Before
    public void waitForAppStartUp() throws InterruptedException {
        // Polls at most 200 times with 50 ms sleeps, about ten seconds, and then goes on without
        // failing even if the thread is still running.
        for (int i = 0; i < 200 && appStartUpRunning(); i++) Thread.sleep(50);
    }

    @Test
    public void copiesBuiltInDictionariesFromSplitAssetsAndOpensAll() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the App's start-up thread (the Actv generation's Datar) checks the same files: let it finish first
        while (!com.youdao.hanyu.data.Datar.isAvailable) Thread.sleep(10);
        LocalStorage.init(app);
        final long[] needed = {0};
        // Each callback adds the first object it receives, read as a Long. With no free space,
        // each dictionary reports its size this way, and the total is compared below.
        DBManager.init(app, new YuwenCallBack() {
            @Override
            public void run() {
                needed[0] += (Long) getobjs()[0];
            }
        });
        assertTrue(DBManager.isAvailable);
        // On a fresh install no copies exist yet, so the manager asks for the assets to be loaded.
        assertTrue(DBManager.isNeedLoadInnerDictFromAsset);

        // no free space: each dictionary reports its size and none is copied
        DBManager.initInnerDict();
        // Runs work posted to the main looper, so size callbacks delivered there are counted
        // before the sum is compared.
        shadowOf(Looper.getMainLooper()).idle();
        long sizes = 0;
        // Worked case: the expected total is the sum of every InnerDictDB size, so each dictionary
        // must have reported exactly once.
        for (InnerDictDB d : InnerDictDB.values()) sizes += d.size;
        assertEquals(sizes, needed[0]);
        // Nothing was copied, so the dictionary's handle stays null.
        assertNull(InnerDictDB.innerWord.db);

        // Reports 1000 blocks total, free and available for the database directory, so the next
        // space check passes and the copy runs.
        ShadowStatFs.registerStats(app.getDatabasePath("x").getParent(), 1000, 1000, 1000);
        DBManager.initInnerDict();
        // Reads one row from the copied dictionary to show the copy is complete and readable. The
        // listed column names map the result onto the model's fields.
        List<InnerWord> words = TSQLite4Android.select("select word,hasModern,hasClassical,modernPhones,classicalPhones,totalStrokes,radical,wordStruct,zhHants,strokes,modernRelatedWords,classicalRelatedWords from innerWord where word=?", "守")
                .in(InnerDictDB.innerWord.db)
                .execute(InnerWord.class, "word,hasModern,hasClassical,modernPhones,classicalPhones,totalStrokes,radical,wordStruct,zhHants,strokes,modernRelatedWords,classicalRelatedWords");
        assertEquals(1, words.size());
        // The modern pronunciations are stored as a JSON array string, so the first element is
        // read through JSONArray.
        assertEquals("shǒu", new JSONArray(words.get(0).getModernPhones()).getString(0));
        assertEquals(Integer.valueOf(6), words.get(0).getTotalStrokes());
        List<DailyIdiom> idioms = TSQLite4Android.select("select id,val from data where id=?", 1)
                .in(InnerDictDB.dailyIdiom.db).execute(DailyIdiom.class, "id,val");
        assertTrue(idioms.get(0).getVal().contains("守株待兔"));

        // the versions are recorded: a second start finds the copies current
        DBManager.init(app, null);
        for (InnerDictDB d : InnerDictDB.values()) {
            assertNotNull(d.toString(), d.db);
        }

        // runtime tables exist and greenDAO opens
        Favorite favorite = new Favorite();
        favorite.setWords("好");
        // Writes through the runtime favourite table and then checks with a type filter of 0 or 1,
        // which matches the model's default type.
        TSQLite4Android.insert(favorite).in(RuntimeDB.favorite.db).execute();
        assertTrue(TSQLite4Android.exist(Favorite.class).where("words=? and type in (0,1)", "好").in(RuntimeDB.favorite.db).execute());
        // The greenDAO favourite table is separate from the runtime table written above, so it
        // stays empty.
        assertEquals(0, DBManager.daoMaster.newSession().getUserFavoriteDao().loadAll().size());
    }

    @Test
    public void rebuildsAnOfflineDictionaryFromADownloadedFile() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LocalStorage.init(app);
        DBManager.init(app, null);
        // Before any download, the offline dictionary is not available.
        assertFalse(OfflineDictDB.hh.isAvailable);

        File tmp = new File(app.getCacheDir(), "hh.tmp");
        // Builds a small SQLite file with the data(key, val) layout that the rebuild reads.
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(tmp, null);
        // hh stores each char shifted up by one
        db.execSQL("create table data(key text, val text)");
        db.execSQL("insert into data values(?,?)", new Object[]{"好", "|#x#;#iǏp#~"});
        db.close();

        // The rebuild consumes the file: afterwards the temporary file is gone, the dictionary is
        // marked available, and its version is stored under offlineDict_hh_ver.
        DBManager.offlineDictRebuild(OfflineDictDB.hh, tmp);
        assertFalse(tmp.exists());
        assertTrue(OfflineDictDB.hh.isAvailable);
        assertEquals(OfflineDictDB.hh.ver, LocalStorage.getInt("offlineDict_hh_ver", 0));
        List<KeyVal> vals = TSQLite4Android.select("select key,val from data where key=?", "好")
                .in(OfflineDictDB.hh.db).execute(KeyVal.class, "key,val");
        // The stored value is still encoded, and only the dictionary's own decrypt handler turns
        // it back into the JSON text.
        assertEquals("{\"w\":\"hǎo\"}", OfflineDictDB.hh.decrypteHandler.decrypt(vals.get(0).getVal()));
    }

    /**
     * App.init as the splash runs it, once App's own start-up thread has ended (App.init reads the older data layer's
     * flag, this test's own only then), and until it is done.
     */
    public static void initApp() {
        // waitFor also advances the main looper while it polls, so work the start-up thread posts
        // there can finish. It fails with an assertion after its limit.
        MineJobsTest.waitFor(() -> !appStartUpRunning());
        YuwenApplication.app.init();
        // Init completes asynchronously, so the application's isAvailable flag marks the point
        // where the caller may go on.
        MineJobsTest.waitFor(() -> YuwenApplication.isAvailable);
    }

    /**
     * Scans every live thread. It reports true if a thread's own class, or any frame on its stack,
     * belongs to a nested or anonymous class of App, so pool threads running App code count too.
     * It takes a stack trace of every thread on each call.
     */
    public static boolean appStartUpRunning() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // the start-up thread is an App$ Thread: alive from its start on, before a frame of it shows
            if (thread.getClass().getName().startsWith("com.youdao.hanyu.App$")) return true;
            for (StackTraceElement frame : thread.getStackTrace()) {
                if (frame.getClassName().startsWith("com.youdao.hanyu.App$")) return true;
            }
        }
        // False only when no thread matched by class or by frame.
        return false;
    }
}
