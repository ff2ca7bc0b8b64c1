package com.youdao.hanyu.com.youdao.hanyu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.youdao.hanyu.LocalStorage;
import com.youdao.hanyu.R;
import com.youdao.hanyu.server.ReplacementServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DictionaryJobsTest {
    @BeforeClass
    public static void server() throws Exception {
        ReplacementServer.start();
    }

    @AfterClass
    public static void stopServer() {
        ReplacementServer.stop();
    }

    /** The main screen as the splash opens it once the guide has stored a grade. */
    static MainActivity main() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA);
        ShadowStatFs.registerStats(app.getDatabasePath("x").getParent(), 100000, 100000, 100000);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        LocalStorage.grade.setStr("x1");
        LocalStorage.guideVer.setInt(9);
        System.out.println("T0 " + System.currentTimeMillis());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = until(() -> shadowOf(splash).getNextStartedActivity());
        System.out.println("T1 " + System.currentTimeMillis());
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        return start(MainActivity.class, next);
    }

    static <T extends Activity> T start(Class<T> cls, Intent intent) {
        T a = Robolectric.buildActivity(cls, intent).setup().get();
        idle();
        return a;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the value is there (background threads and the server answer meanwhile). */
    static <T> T until(Callable<T> value) {
        try {
            for (int i = 0; i < 150; i++) {
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
                T v = value.call();
                if (v != null && !Boolean.FALSE.equals(v)) return v;
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        throw new AssertionError("timed out");
    }

    static Intent next(Activity a, Class<?> expected) {
        Intent i = until(() -> shadowOf(a).getNextStartedActivity());
        assertEquals(expected.getName(), i.getComponent().getClassName());
        return i;
    }

    static TextView text(View root, String s) {
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(s) && root.isShown()) return (TextView) root;
        if (root instanceof ViewGroup) {
            for (int k = 0; k < ((ViewGroup) root).getChildCount(); k++) {
                TextView t = text(((ViewGroup) root).getChildAt(k), s);
                if (t != null) return t;
            }
        }
        return null;
    }

    static void clickSpan(TextView t, String word) {
        Spanned sp = (Spanned) t.getText();
        for (ClickableSpan c : sp.getSpans(0, sp.length(), ClickableSpan.class)) {
            if (sp.subSequence(sp.getSpanStart(c), sp.getSpanEnd(c)).toString().equals(word)) {
                c.onClick(t);
                return;
            }
        }
        throw new AssertionError("no span " + word + " in " + t.getText());
    }

    @Test
    public void typingSuggestsAndOpensDetail() {
        MainActivity main = main();
        main.findViewById(R.id.main_dict_search_bar).performClick();
        System.out.println("T2 " + System.currentTimeMillis());
        InputActivity input = start(InputActivity.class, next(main, InputActivity.class));
        TextView box = (TextView) input.findViewById(R.id.toolbar_input_edit);
        ListView list = (ListView) input.findViewById(R.id.input_suggest);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();
        assertNull(shadowOf(input).getNextStartedActivity());

        System.out.println("T3 " + System.currentTimeMillis());
        box.setText("明");
        until(() -> list.getAdapter().getCount() > 1);
        System.out.println("SUGG " + list.getAdapter().getCount());
        shadowOf(list).performItemClick(0);
        Intent detail = next(input, DetailActivity.class);
        assertEquals("明", detail.getStringExtra("word"));
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("明", next(input, DetailActivity.class).getStringExtra("word"));
    }
}
