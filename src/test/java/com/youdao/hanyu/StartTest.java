/*
 * Checks the launch path under Robolectric against ReplacementServer, which runs once for the
 * whole class. The tests cover splash permission handling, a first start through the guide, a
 * later start straight to the main screen, and the main screen's tabs and two-step exit. Start-up
 * state lives in static fields of YuwenApplication, DBManager and InnerDictDB, so freshProcess
 * clears it before and after every test, as a new process would. Screens are chained through
 * follow. waitFor and idle advance the main looper while real time passes for background threads,
 * so asserts run only after asynchronous loads have landed.
 */
package com.youdao.hanyu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.youdao.hanyu.com.youdao.hanyu.activity.GuideActivity;
import com.youdao.hanyu.com.youdao.hanyu.activity.MainActivity;
import com.youdao.hanyu.com.youdao.hanyu.activity.SplashActivity;
import com.youdao.hanyu.com.youdao.hanyu.db.DBManager;
import com.youdao.hanyu.com.youdao.hanyu.db.InnerDictDB;
import com.youdao.hanyu.server.ReplacementServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;


@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * The Robolectric application, fetched again in freshProcess for each test.
     */
    private Application app;

    @BeforeClass
    public static void server() throws Exception {
        ReplacementServer.start();
    }

    @AfterClass
    public static void stopServer() {
        ReplacementServer.stop();
    }

    /** A fresh process: the start-up state a test's run leaves in static fields is cleared. */
    @Before
    @After
    public void freshProcess() {
        // Both flags are cleared so no test sees a start-up that a previous test finished or left
        // running.
        YuwenApplication.isAvailable = false;
        YuwenApplication.isIniting = false;
        DBManager.isAvailable = false;
        DBManager.isNeedLoadInnerDictFromAsset = false;
        // Dropping every InnerDictDB handle means the next start has to open each database again.
        for (InnerDictDB d : InnerDictDB.values()) d.db = null;
        app = RuntimeEnvironment.getApplication();
        // The StatFs figures for the database folder are registered against this test's
        // application, so start-up finds 1000 free and available blocks there.
        ShadowStatFs.registerStats(app.getDatabasePath("x").getParent(), 1000, 1000, 1000);
    }

    @Test
    public void grantedSplashInitsAndOpensGuide() {
        assertTrue(app instanceof App);
        // Nothing is stored yet, so this start must lead to the guide.
        Activity guide = fromSplash();
        assertEquals(GuideActivity.class, guide.getClass());
        assertTrue(YuwenApplication.isAvailable);
        assertNotNull(YuwenApplication.downloadFolder);
        // After the guide opens, start-up must have finished, set a download folder, and marked
        // the inner dictionaries to be loaded from assets.
        assertTrue(DBManager.isNeedLoadInnerDictFromAsset);
    }

    @Test
    public void deniedSplashFinishes() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();
        // The splash asks for all three permissions in one request. Answering every one as denied
        // must finish the screen and kill the process.
        assertEquals(3, asked.requestedPermissions.length);
        splash.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertTrue(splash.isFinishing());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        // Denial must leave start-up neither running nor finished.
        assertFalse(YuwenApplication.isIniting || YuwenApplication.isAvailable);
    }

    /** A request that is cancelled gives no results: taken as denied. */
    @Test
    public void cancelledPermissionRequestFinishesSplash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();
        // Empty arrays are what the platform delivers for a cancelled request; the splash must
        // still finish instead of waiting.
        splash.onRequestPermissionsResult(asked.requestCode, new String[0], new int[0]);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void guideStoresGradeAndBookThenOpensMain() {
        Activity guide = fromSplash();
        // the guide's class reads the textbook choices once, when it first loads
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ReflectionHelpers.getStaticField(GuideActivity.class, "bookData") != null;
            }
        });
        android.support.v4.view.ViewPager pager = guide.findViewById(R.id.guide_pager);
        // The guide has four pages. The test moves to the last one, index 3, and gives it 300 ms
        // before clicking.
        assertEquals(4, pager.getAdapter().getCount());
        pager.setCurrentItem(3);
        idle(300);
        // Clicks go by tag: z and then c1 pick the grade, the second-level confirm moves on, and
        // the textbook is picked by its name as its tag and then confirmed.
        click(guide, "z");
        click(guide, "c1");
        click(guide.findViewById(R.id.guide_grade_lv2_confirm));
        click(guide, "苏教版");
        click(guide.findViewById(R.id.guide_grade_lv3_confirm));
        Activity main = follow(guide);
        assertEquals(MainActivity.class, main.getClass());
        // Besides the saved grade and book, the current guide version must be stored; that is what
        // sends a later start straight to the main screen, as the next test relies on.
        assertEquals("c1", LocalStorage.grade.getStr());
        assertEquals("苏教版", LocalStorage.book.getStr());
        assertEquals(GuideActivity.guideVer, LocalStorage.guideVer.getInt());
        // The main screen must also have opened the daily idiom database.
        assertNotNull(InnerDictDB.dailyIdiom.db);
    }

    @Test
    public void laterStartCopiesDictionariesAndOpensMain() {
        // A stored grade plus the current guide version make this a later start, which skips the
        // guide.
        LocalStorage.grade.setStr("x3");
        LocalStorage.guideVer.setInt(GuideActivity.guideVer);
        Activity main = fromSplash();
        assertEquals(MainActivity.class, main.getClass());
        // On the way to the main screen, the inner word database file must have been written and
        // the index database opened.
        assertTrue(InnerDictDB.innerWord.dbFile.exists());
        assertNotNull(InnerDictDB.index.db);
    }

    @Test
    public void mainShowsTabsAndBackTwiceEnds() {
        // The stored grade and book decide which textbook rows the second tab lists.
        LocalStorage.grade.setStr("c1");
        LocalStorage.book.setStr("苏教版");
        LocalStorage.guideVer.setInt(GuideActivity.guideVer);
        final Activity main = fromSplash();
        final TextView idiom = main.findViewById(R.id.main_dict_daily_base_idiom);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return idiom.getText().length() > 0;
            }
        });
        // The daily idiom text and its reading must match exactly.
        assertEquals("画蛇添足", idiom.getText().toString());
        assertEquals("huà shé tiān zú", ((TextView) main.findViewById(R.id.main_dict_daily_base_phone)).getText().toString());

        TabHost tabs = main.findViewById(R.id.main_tabHost);
        tabs.setCurrentTab(1);
        final ListView plan = main.findViewById(R.id.main_ancient).findViewById(R.id.list);
        final List<String> rows = new ArrayList<>();
        // the sections and the textbook's rows come from two loads
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The list is collected afresh on each check, so rows from an earlier load are not
                // counted twice.
                rows.clear();
                texts(plan, rows);
                // While 经典诗文 is not shown its index is -1, and no row index is below that, so this
                // wait also covers the load of that section.
                return rows.indexOf("静夜思") >= 0 && rows.indexOf("静夜思") < rows.indexOf("经典诗文");
            }
        });
        // the textbook row of the stored grade and book comes before the classical section
        assertTrue(rows.toString(), rows.indexOf("静夜思") > rows.indexOf("课本同步") && rows.indexOf("静夜思") < rows.indexOf("经典诗文"));

        tabs.setCurrentTab(2);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                ListView articles = main.findViewById(R.id.find_listview);
                // The articles view may not exist until the tab builds it, hence the null check
                // before reading its adapter.
                return articles != null && articles.getAdapter() != null && articles.getAdapter().getCount() > 0;
            }
        });
        tabs.setCurrentTab(3);
        // The mine tab gets a fixed 500 ms of looper time rather than a wait condition before its
        // login area is checked.
        idle(500);
        assertEquals(View.VISIBLE, main.findViewById(R.id.mine_login_layout).getVisibility());

        // back ends in finish(); Robolectric's onBackPressed would skip the screen's own finish()
        main.finish();
        // The first finish leaves the screen open; only the second one finishes it and kills the
        // process.
        assertFalse(main.isFinishing());
        main.finish();
        assertTrue(main.isFinishing());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    /** Grants the permissions, starts the launcher and returns the screen it opens. */
    private Activity fromSplash() {
        // These are the three permissions the splash asks for. Granting them first lets it carry
        // on without a request result.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA);
        // the splash's App.init reads the older data layer's flag, this test's own once App's start-up thread has ended
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !com.youdao.hanyu.com.youdao.hanyu.db.DBManagerTest.appStartUpRunning();
            }
        });
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // at 1 s of the main clock the splash picks its next screen from what the start-up thread has found so far
        // (whether the dictionaries need copying): the clock stands until that thread is done
        for (int k = 0; k < 200 && !YuwenApplication.isAvailable; k++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(YuwenApplication.isAvailable);
        // With start-up done, follow advances the clock past the splash's decision and builds the
        // screen it opens.
        return follow(splash);
    }

    /**
     * Works like the helper in Start, but in 100 ms steps, up to about 20 s of looper time, and
     * fails with an assertion when nothing opens.
     */
    private static Activity follow(Activity from) {
        Intent next = null;
        for (int k = 0; k < 200 && next == null; k++) {
            idle(100);
            next = shadowOf(from).getNextStartedActivity();
        }
        assertNotNull(from.getClass().getSimpleName() + " opened nothing", next);
        try {
            // The component's class name is loaded and narrowed to an Activity, then built with
            // the same intent so its extras reach the new screen.
            Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(cls, next).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static void waitFor(Callable<Boolean> done) {
        try {
            // Up to 200 checks with 50 ms of looper time between them. The final call is asserted,
            // so a condition that is still false fails the test. An exception thrown by the
            // condition is rethrown as an AssertionError.
            for (int k = 0; k < 200 && !done.call(); k++) idle(50);
            assertTrue(done.call());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static void idle(long ms) {
        try {
            // A fixed 10 ms real sleep on every step, whatever ms is, lets background threads run
            // before the queued main-thread work.
            Thread.sleep(10);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    private static void click(Activity a, String tag) {
        // findViewWithTag searches the whole window and returns null when no view has the tag,
        // which makes the click throw.
        click(a.getWindow().getDecorView().findViewWithTag(tag));
    }

    private static void click(View v) {
        // performClick returns false when the view has no click listener, so clicking a view that
        // does nothing fails the test.
        assertTrue(v.performClick());
        idle(100);
    }

    private static void texts(View v, List<String> out) {
        // Visible text views are collected trimmed in layout order. Children of hidden groups are
        // still walked, and only their own visibility is checked.
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) out.add(((TextView) v).getText().toString().trim());
        if (v instanceof ViewGroup) for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) texts(((ViewGroup) v).getChildAt(k), out);
    }
}
