/*
 * Opens MainActv the way the short guide does, with grade "x3" stored, and checks each of its
 * three tabs and the double-back exit. The guide's "in now" button supplies the intent, and
 * MainActv is built from it because Robolectric does not launch started screens. Content on every
 * tab arrives asynchronously. waitFor polls a condition with GuideActvTest.tick and then asserts
 * it. datalineTitles reads the label of each row in the classical dataline container.
 */
package com.youdao.hanyu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.youdao.hanyu.Prop;
import com.youdao.hanyu.R;
import com.youdao.hanyu.data.DatarTest;
import com.youdao.hanyu.server.ReplacementServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class MainActvTest {
    @BeforeClass
    public static void server() throws Exception {
        ReplacementServer.start();
    }

    @AfterClass
    public static void stopServer() {
        ReplacementServer.stop();
    }

    /**
     * Polls for up to 300 ticks, then checks the condition once more in the assertion, so a
     * condition that turns true on the last tick still passes.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) GuideActvTest.tick();
        assertTrue(done.getAsBoolean());
    }

    private static List<String> datalineTitles(ViewGroup container) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < container.getChildCount(); i++) {
            // Rows without a classical_dataline_lbl view are skipped rather than failing the cast.
            TextView lbl = (TextView) container.getChildAt(i).findViewById(R.id.classical_dataline_lbl);
            if (lbl != null) titles.add(lbl.getText().toString());
        }
        return titles;
    }

    @Test
    public void tabsShowTheirContentForTheStoredGradeAndBackTwiceEnds() throws Exception {
        // The data layers must finish App's start-up before the grade is stored and the screens
        // read it.
        DatarTest.awaitStartUp();
        Prop.grade.setStr("x3");
        GuideActv guide = Robolectric.buildActivity(GuideActv.class, new Intent(RuntimeEnvironment.getApplication(), GuideActv.class)).setup().get();
        // This button goes straight to MainActv, skipping the grade pages.
        guide.findViewById(R.id.guide_over_in_now).performClick();
        Intent toMain = GuideActvTest.nextStarted(guide);
        final MainActv main = Robolectric.buildActivity(MainActv.class, toMain).setup().get();

        final TextView idiom = (TextView) main.findViewById(R.id.main_dict_daily_base_idiom);
        // The daily idiom is filled in after loading, so the test waits for non-empty text before
        // comparing.
        waitFor(() -> idiom.getText().length() > 0);
        assertEquals("画蛇添足", idiom.getText().toString()); // the built-in database's first idiom
        assertEquals("huà shé tiān zú", ((TextView) main.findViewById(R.id.main_dict_daily_base_phone)).getText().toString());

        TabHost tabs = (TabHost) main.findViewById(R.id.main_tabHost);
        tabs.setCurrentTab(1);
        final ViewGroup datalines = (ViewGroup) main.findViewById(R.id.main_classical_dataline_container);
        // Loading is over once the load view either can no longer be found or is no longer a
        // direct child of the dataline container.
        waitFor(() -> main.findViewById(R.id.main_classical_dataline_load) == null || datalines.indexOfChild(main.findViewById(R.id.main_classical_dataline_load)) < 0);
        List<String> titles = datalineTitles(datalines);
        // One title must be listed and another must be absent; the test takes that as showing the
        // list follows the stored grade.
        assertTrue(titles.toString(), titles.contains("经典诗文"));
        assertFalse(titles.toString(), titles.contains("高中文言实词"));

        tabs.setCurrentTab(2);
        // The about view may not exist until the third tab is shown, so the test waits for it.
        waitFor(() -> main.findViewById(R.id.main_mine_about_ver) != null);
        // The label is "v" followed by the versionName the package manager reports for this
        // package.
        assertEquals("v" + main.getPackageManager().getPackageInfo(main.getPackageName(), 0).versionName,
                ((TextView) main.findViewById(R.id.main_mine_about_ver)).getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_mine_about_ver).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_mine_checkupdate).getVisibility());

        main.finish(); // what back calls (Robolectric's onBackPressed would skip the screen's own finish)
        // The first finish only shows the double-click-exit toast and leaves the screen running;
        // the second call really finishes it.
        assertFalse(main.isFinishing());
        assertEquals(main.getString(R.string.double_click_exit), ShadowToast.getTextOfLatestToast());
        main.finish();
        assertTrue(main.isFinishing());
    }
}
