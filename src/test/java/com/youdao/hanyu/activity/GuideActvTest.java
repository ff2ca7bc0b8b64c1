package com.youdao.hanyu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.youdao.hanyu.App;
import com.youdao.hanyu.Prop;
import com.youdao.hanyu.R;
import com.youdao.hanyu.data.Datar;
import com.youdao.hanyu.data.InnerDict;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class GuideActvTest {

    /** Waits, idling the main looper, until the guide has started its next screen. */
    static Intent nextStarted(GuideActv guide) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Intent next = shadowOf(guide).getNextStartedActivity();
            if (next != null) return next;
            Thread.sleep(20);
        }
        throw new AssertionError("the guide started no screen");
    }

    @Test
    public void longGuideStoresTheChosenGradeCopiesTheDictionariesAndOpensMain() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof App);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000); // room for the dictionaries
        GuideActv guide = Robolectric.buildActivity(GuideActv.class, new Intent(RuntimeEnvironment.getApplication(), GuideActv.class)).setup().get();
        ViewPager pager = (ViewPager) guide.findViewById(R.id.guide_pager);
        assertEquals(4, pager.getAdapter().getCount());
        pager.setCurrentItem(3);
        shadowOf(Looper.getMainLooper()).idle();

        guide.findViewById(R.id.guide_grade_lv1_z).performClick();
        View grade2 = guide.findViewById(R.id.guide_grade_2);
        assertEquals(View.VISIBLE, grade2.getVisibility());
        grade2.findViewWithTag("g1").performClick(); // the buttons carry the grades once a group is open
        guide.findViewById(R.id.guide_grade_lv2_confirm).performClick();

        Intent next = nextStarted(guide);
        assertEquals(MainActv.class.getName(), next.getComponent().getClassName());
        assertEquals("g1", Prop.grade.getStr());
        assertEquals(GuideActv.guideVer, Prop.guideVer.getInt());
        assertTrue(Datar.isAvailable);
        for (InnerDict d : InnerDict.values()) assertTrue(d + " copied", d.dbFile.length() > 0);
    }

    @Test
    public void shortGuideOpensTheRecitationOfJingYeSi() throws Exception {
        Prop.init(RuntimeEnvironment.getApplication());
        Prop.grade.setStr("x3");
        GuideActv guide = Robolectric.buildActivity(GuideActv.class, new Intent(RuntimeEnvironment.getApplication(), GuideActv.class)).setup().get();
        ViewPager pager = (ViewPager) guide.findViewById(R.id.guide_pager);
        assertEquals(2, pager.getAdapter().getCount());
        pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        guide.findViewById(R.id.guide_over_to_recite).performClick();

        Intent next = nextStarted(guide);
        assertEquals(ReciteActv.class.getName(), next.getComponent().getClassName());
        assertEquals("静夜思", next.getStringExtra("key"));
        assertEquals("home", next.getStringExtra("from"));
    }
}
