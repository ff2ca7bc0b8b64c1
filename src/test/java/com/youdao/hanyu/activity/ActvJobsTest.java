package com.youdao.hanyu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.youdao.hanyu.Prop;
import com.youdao.hanyu.R;
import com.youdao.hanyu.data.Datar;
import com.youdao.hanyu.server.ReplacementServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** The jobs MainActv offers, each from the screen the user starts on. */
@RunWith(RobolectricTestRunner.class)
public class ActvJobsTest {
	@BeforeClass
	public static void server() throws Exception {
		ReplacementServer.start();
	}

	/** What GuideActv leaves behind: a grade, the guide's version and the inner dictionaries. */
	@Before
	public void guided() {
		Prop.grade.setStr("x1");
		Prop.guideVer.setInt(GuideActv.guideVer);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		await(() -> Datar.isAvailable);
		if (Datar.isNeedLoadInnerDictFromAsset) {
			Datar.isNeedLoadInnerDictFromAsset = false;
			Datar.initInnerDictInGuideActv();
		}
	}

	static boolean await(BooleanSupplier done) {
		for (int i = 0; i < 100; i++) {
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			if (done.getAsBoolean()) return true;
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		return false;
	}

	static MainActv main(int tab) {
		MainActv m = Robolectric.buildActivity(MainActv.class).setup().get();
		((TabHost) m.findViewById(R.id.main_tabHost)).setCurrentTab(tab);
		shadowOf(Looper.getMainLooper()).idle();
		return m;
	}

	/** Clicks the view and starts the screen it asked for. */
	static <T extends Activity> T click(Activity from, View v, Class<T> to) {
		assertTrue(v.performClick());
		shadowOf(Looper.getMainLooper()).idle();
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull(next);
		assertEquals(to.getName(), next.getComponent().getClassName());
		T t = Robolectric.buildActivity(to, next).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return t;
	}

	static <T extends Activity> T click(Activity from, int id, Class<T> to) {
		return click(from, from.findViewById(id), to);
	}

	@Test
	public void typedWordOpensItsDetail() {
		MainActv m = main(0);
		InputActv input = click(m, R.id.main_dict_search_bar, InputActv.class);
		TextView edit = (TextView) input.actionBarView.findViewById(R.id.actionbar_input_edit);
		edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertNull("an empty query opens nothing", shadowOf(input).getNextStartedActivity());
		edit.setText("山");
		ListView list = (ListView) input.findViewById(R.id.input_suggest);
		assertTrue(await(() -> list.getAdapter().getCount() > 0));
		shadowOf(list).performItemClick(0);
		ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
		Intent next = shadowOf(input).getNextStartedActivity();
		assertEquals(DetailActv.class.getName(), next.getComponent().getClassName());
		DetailActv d = Robolectric.buildActivity(DetailActv.class, next).setup().get();
		ViewGroup phones = (ViewGroup) d.findViewById(R.id.detail_phone_container);
		assertTrue(await(() -> phones.getChildCount() > 0));
	}
}
