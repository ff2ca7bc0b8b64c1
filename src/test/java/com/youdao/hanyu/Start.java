/*
 * Walks the app under Robolectric with ReplacementServer running, and stops the server in finally
 * even if a step throws. The only checks are that each screen opens; tab contents are printed, not
 * asserted. follow moves from one screen to the next by building whatever activity the previous
 * one started. idle pairs a short real sleep with advancing the main looper clock, so background
 * threads can make progress between queued main-thread tasks. Permissions and storage figures are
 * set before the splash is built, because it reads them as it starts.
 */
package com.youdao.hanyu;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.youdao.hanyu.com.youdao.hanyu.activity.SplashActivity;
import com.youdao.hanyu.server.ReplacementServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

/** The start example: splash, guide (a grade chosen), main screen; prints what each tab shows. */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        ReplacementServer.start();
        try {
            App app = (App) RuntimeEnvironment.getApplication();
            shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA);
            // StatFs figures for the database folder report 1000 blocks in total, free and
            // available there.
            ShadowStatFs.registerStats(app.getDatabasePath("x").getParent(), 1000, 1000, 1000);
            Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            // Advancing the main clock by 1.1 s runs everything the splash posted for its first
            // second before follow looks for the next screen.
            ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
            Activity guide = follow(splash);
            System.out.println(splash.getClass().getSimpleName() + " -> " + guide.getClass().getSimpleName());
            android.support.v4.view.ViewPager pager = guide.findViewById(R.id.guide_pager);
            // Page 0 is already showing, so paging starts at 1 and goes to the last page, with 300
            // ms of looper time on each.
            for (int page = 1; page < pager.getAdapter().getCount(); page++) {
                pager.setCurrentItem(page);
                idle(300);
            }
            // Here the first-level choice and the confirm button are found by resource name, while
            // the grade button is found by its tag, x3.
            click(guide, "guide_grade_lv1_x");
            click(guide.getWindow().getDecorView().findViewWithTag("x3"));
            click(guide, "guide_grade_lv2_confirm");
            Activity main = follow(guide);
            // Printing the stored grade shows whether the guide saved the choice clicked above.
            System.out.println("grade " + LocalStorage.grade.getStr() + " -> " + main.getClass().getSimpleName());
            for (int i = 0; i < 4; i++) {
                TabHost tabs = main.findViewById(R.id.main_tabHost);
                tabs.setCurrentTab(i);
                // Waits up to 300 rounds of 50 ms of looper time, about 15 s, for the tab's
                // content. A tab that never fills is printed as it stands instead of failing the
                // run.
                for (int k = 0; k < 300 && !shown(main, i); k++) idle(50);
                // The tab's label is read from the indicator view held by the shadow of the
                // current tab spec.
                View indicator = ((ShadowTabHost.ShadowTabSpec) Shadow.extract(((ShadowTabHost) Shadow.extract(tabs)).getCurrentTabSpec())).getIndicatorAsView();
                System.out.println("== " + ((TextView) indicator.findViewById(R.id.main_tab_lbl)).getText());
                print(tabs.getCurrentView(), "  ");
            }
        } finally {
            ReplacementServer.stop();
        }
    }

    /**
     * Polls up to 200 times, with 50 ms of looper time each, for the next activity the screen
     * started, and throws if none appears. The intent's component names the class, which is then
     * built with that intent and taken through setup.
     */
    private static Activity follow(Activity from) {
        Intent next = null;
        for (int k = 0; k < 200 && next == null; k++) {
            idle(50);
            next = shadowOf(from).getNextStartedActivity();
        }
        if (next == null) throw new IllegalStateException(from.getClass().getSimpleName() + " opened nothing");
        try {
            return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Whether tab i shows its content: the daily idiom, the classical rows with the textbook's, the articles (the mine tab at once). */
    private static boolean shown(Activity main, int i) {
        // Tab 0 is ready once the daily idiom text is non-empty. Tab 1 needs the screen's
        // textbookDataArr field set and its list laid out. Tab 2 needs its list laid out. Any
        // other index, such as 3, counts as ready at once.
        if (i == 0) return ((TextView) main.findViewById(R.id.main_dict_daily_base_idiom)).length() > 0;
        if (i == 1) return ReflectionHelpers.getField(main.findViewById(R.id.main_ancient), "textbookDataArr") != null && laidOut(main.findViewById(R.id.main_ancient).findViewById(R.id.list));
        return i != 2 || laidOut(main.findViewById(R.id.find_listview));
    }

    private static boolean laidOut(View list) {
        // A list counts as laid out when it has an adapter, at least one child view and no pending
        // layout request.
        return list != null && ((ListView) list).getAdapter() != null && ((ListView) list).getChildCount() > 0 && !list.isLayoutRequested();
    }

    private static void idle(long ms) {
        try {
            // The real sleep is a fifth of the looper time: 10 ms for idle(50) and 60 ms for
            // idle(300).
            Thread.sleep(ms / 5);
        } catch (InterruptedException e) {
            // Restores the interrupt flag instead of dropping it, so later code can still see the
            // interrupt.
            Thread.currentThread().interrupt();
        }
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    private static void click(Activity a, String id) {
        // The id is looked up by name at run time in the activity's own package.
        click(a.getWindow().getDecorView().findViewById(a.getResources().getIdentifier(id, "id", a.getPackageName())));
    }

    private static void click(View v) {
        v.performClick();
        // Each click is followed by 100 ms of looper time, so whatever it posts runs before the
        // next step.
        idle(100);
    }

    private static void print(View v, String indent) {
        // A view that is not visible is skipped together with all its children.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            // Blank texts are dropped and line breaks become spaces, so each text prints as one
            // indented line.
            if (t != null && t.toString().trim().length() > 0) System.out.println(indent + t.toString().trim().replace('\n', ' '));
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int k = 0; k < g.getChildCount(); k++) print(g.getChildAt(k), indent);
        }
    }
}
