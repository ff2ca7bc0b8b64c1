/*
 * Drives GuideActv through its two flows under Robolectric and checks which screen each flow
 * starts and what it leaves behind. The long flow runs without a grade being set first. It pages
 * to the last of four pages, opens a grade group, picks a grade and confirms. The short flow has a
 * grade stored beforehand, so it has two pages and ends in the recitation screen. tick and
 * nextStarted are also used by other tests. They move the main looper forward in virtual time and
 * give background threads real time, then poll for the activity that was started.
 */
package com.youdao.hanyu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.youdao.hanyu.App;
import com.youdao.hanyu.Prop;
import com.youdao.hanyu.R;
import com.youdao.hanyu.data.Datar;
import com.youdao.hanyu.data.DatarTest;
import com.youdao.hanyu.data.InnerDict;
import com.youdao.hanyu.server.ReplacementServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GuideActvTest {

    @BeforeClass
    public static void server() throws Exception {
        // Started once before all tests and stopped once after them, so both tests share one
        // server.
        ReplacementServer.start();
    }

    @AfterClass
    public static void stopServer() {
        ReplacementServer.stop();
    }

    /** Lets the main looper and the background threads run for a tenth of a second. */
    static void tick() throws InterruptedException {
        // idleFor moves the main looper's virtual clock 100 ms ahead and runs every posted task
        // that falls due; the real 20 ms sleep that follows is what lets other threads progress,
        // since the virtual clock does not move them.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        Thread.sleep(20);
    }

    /** Waits until the screen has started its next one. */
    static Intent nextStarted(Activity screen) throws InterruptedException {
        // The wait is bounded at 300 ticks, which is about 6 s of real sleep and 30 s of looper
        // time, before the AssertionError below.
        for (int i = 0; i < 300; i++) {
            tick();
            // The shadow hands out each started intent once, so a later call returns the next one
            // or null.
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next != null) return next;
        }
        throw new AssertionError("no screen started");
    }

    @Test
    public void longGuideStoresTheChosenGradeCopiesTheDictionariesAndOpensMain() throws Exception {
        // Robolectric must have created the app's own App class, whose start-up the next line
        // waits for.
        assertTrue(RuntimeEnvironment.getApplication() instanceof App);
        DatarTest.awaitStartUp();
        GuideActv guide = Robolectric.buildActivity(GuideActv.class, new Intent(RuntimeEnvironment.getApplication(), GuideActv.class)).setup().get();
        ViewPager pager = (ViewPager) guide.findViewById(R.id.guide_pager);
        // Four pages are expected here, where no grade was set; with a stored grade the short test
        // sees two.
        assertEquals(4, pager.getAdapter().getCount());
        // After jumping to the last page, idle runs the layout and callbacks the page change
        // posted, so the grade buttons are in place before they are clicked.
        pager.setCurrentItem(3);
        shadowOf(Looper.getMainLooper()).idle();

        // Opening a first-level group is what makes the second-level panel guide_grade_2 visible,
        // as the next assertion checks.
        guide.findViewById(R.id.guide_grade_lv1_z).performClick();
        View grade2 = guide.findViewById(R.id.guide_grade_2);
        assertEquals(View.VISIBLE, grade2.getVisibility());
        grade2.findViewWithTag("g1").performClick(); // the buttons carry the grades once a group is open
        guide.findViewById(R.id.guide_grade_lv2_confirm).performClick();

        // The confirm click may finish its work on other threads before MainActv is started, so
        // the started intent is polled for rather than read once.
        Intent next = nextStarted(guide);
        assertEquals(MainActv.class.getName(), next.getComponent().getClassName());
        // Afterwards the chosen tag is the stored grade, the guide version is recorded, and every
        // InnerDict database file is non-empty.
        assertEquals("g1", Prop.grade.getStr());
        assertEquals(GuideActv.guideVer, Prop.guideVer.getInt());
        assertTrue(Datar.isAvailable);
        for (InnerDict d : InnerDict.values()) assertTrue(d + " copied", d.dbFile.length() > 0);
    }

    @Test
    public void shortGuideOpensTheRecitationOfJingYeSi() throws Exception {
        // Prop is set up against this test's application directly, and the stored grade "x3" makes
        // the guide take its two-page form.
        Prop.init(RuntimeEnvironment.getApplication());
        Prop.grade.setStr("x3");
        GuideActv guide = Robolectric.buildActivity(GuideActv.class, new Intent(RuntimeEnvironment.getApplication(), GuideActv.class)).setup().get();
        ViewPager pager = (ViewPager) guide.findViewById(R.id.guide_pager);
        assertEquals(2, pager.getAdapter().getCount());
        pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        // The button on the last page leads to recitation rather than to the main screen.
        guide.findViewById(R.id.guide_over_to_recite).performClick();

        Intent next = nextStarted(guide);
        assertEquals(ReciteActv.class.getName(), next.getComponent().getClassName());
        // The started intent names the poem in "key" and gives "home" as "from".
        assertEquals("静夜思", next.getStringExtra("key"));
        assertEquals("home", next.getStringExtra("from"));
        // Robolectric does not launch started activities itself, so ReciteActv is built from the
        // same intent.
        ReciteActv recite = Robolectric.buildActivity(ReciteActv.class, next).setup().get();
        // The title view may appear only after loading, so up to 200 ticks are allowed; if it
        // never appears, the cast on the next line meets null and the test fails.
        for (int i = 0; i < 200 && recite.findViewById(R.id.recite_title) == null; i++) tick();
        assertEquals("静夜思", ((TextView) recite.findViewById(R.id.recite_title)).getText().toString());
    }
}
