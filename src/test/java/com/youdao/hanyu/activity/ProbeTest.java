package com.youdao.hanyu.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.youdao.hanyu.Prop;
import com.youdao.hanyu.data.Datar;
import com.youdao.hanyu.server.ReplacementServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProbeTest {
	@BeforeClass
	public static void server() throws Exception {
		ReplacementServer.start();
	}

	static void ready() {
		Prop.grade.setStr("x1");
		Prop.guideVer.setInt(GuideActv.guideVer);
		for (int i = 0; i < 200 && !Datar.isAvailable; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try { Thread.sleep(50); } catch (InterruptedException e) { }
		}
		if (Datar.isNeedLoadInnerDictFromAsset) {
			Datar.isNeedLoadInnerDictFromAsset = false;
			Datar.initInnerDictInGuideActv();
		}
	}

	void probe(Class<? extends Activity> c, Intent i) {
		try {
			Activity a = Robolectric.buildActivity(c, i).setup().get();
			for (int k = 0; k < 20; k++) { shadowOf(Looper.getMainLooper()).idle(); try { Thread.sleep(50); } catch (InterruptedException e) { } }
			System.out.println("PROBE OK " + c.getSimpleName());
		} catch (Throwable t) {
			System.out.println("PROBE FAIL " + c.getSimpleName() + " " + t);
			Throwable r = t; while (r.getCause() != null) r = r.getCause();
			System.out.println("PROBE ROOT " + r);
			for (StackTraceElement e : r.getStackTrace()) if (e.getClassName().startsWith("com.")) { System.out.println("PROBE AT " + e); }
		}
	}

	@Test
	public void probeAll() {
		ready();
		android.content.Context app = RuntimeEnvironment.getApplication();
		probe(MainActv.class, new Intent(app, MainActv.class));
		probe(InputActv.class, new Intent(app, InputActv.class));
		probe(QuickQueryActivity.class, new Intent(app, QuickQueryActivity.class));
		probe(DetailActv.class, new Intent(app, DetailActv.class).putExtra("word", "山"));
		probe(IndexActv.class, new Intent(app, IndexActv.class).putExtra("type", 0));
		probe(OcrCameraActv.class, new Intent(app, OcrCameraActv.class));
		probe(ClassicalActv.class, new Intent(app, ClassicalActv.class).putExtra("title", "静夜思"));
		probe(ReciteActv.class, new Intent(app, ReciteActv.class).putExtra("key", "静夜思"));
		probe(SettingsFavoriteActv.class, new Intent(app, SettingsFavoriteActv.class));
		probe(SettingCacheActv.class, new Intent(app, SettingCacheActv.class));
		probe(SettingsOfflineDictActv.class, new Intent(app, SettingsOfflineDictActv.class));
		probe(SettingConfigActivity.class, new Intent(app, SettingConfigActivity.class));
		probe(SettingsGradeActv.class, new Intent(app, SettingsGradeActv.class));
		probe(SatisfyInvestigation.class, new Intent(app, SatisfyInvestigation.class));
		probe(IdeaFeedBack.class, new Intent(app, IdeaFeedBack.class));
		probe(AboutActv.class, new Intent(app, AboutActv.class));
		probe(TestActv.class, new Intent(app, TestActv.class));
		probe(WebActv.class, new Intent(app, WebActv.class).putExtra("url", "http://dict.youdao.com/x").putExtra("title", "t"));
	}
}
