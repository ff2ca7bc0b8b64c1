package com.youdao.hanyu.activity;

import static com.youdao.hanyu.activity.ActvJobsTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.youdao.hanyu.Prop;
import com.youdao.hanyu.R;
import com.youdao.hanyu.data.Datar;
import com.youdao.hanyu.server.ReplacementServer;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/** The older word-detail screens that nothing starts, each started with the extras it reads. */
@RunWith(RobolectricTestRunner.class)
public class OlderDetailScreensTest {
	@BeforeClass
	public static void server() throws Exception {
		ReplacementServer.start();
	}

	@Before
	public void guided() {
		Prop.grade.setStr("x1");
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		await(() -> Datar.isAvailable && com.zalleren.k12yuwen.data.Datar.isAvailable);
		if (Datar.isNeedLoadInnerDictFromAsset) {
			Datar.isNeedLoadInnerDictFromAsset = false;
			Datar.initInnerDictInGuideActv();
		}
	}

	/** The next test's App starts both data layers again. */
	@After
	public void restart() {
		Datar.isAvailable = false;
		com.zalleren.k12yuwen.data.Datar.isAvailable = false;
	}

	static <T extends Activity> T start(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent.setClass(RuntimeEnvironment.getApplication(), cls)).setup().get();
	}

	@Test
	public void detailDictShowsTheWordsCards() {
		DetailDictActv d = start(DetailDictActv.class, new Intent().putExtra(DetailDictActv.IntentWords, "山"));
		ViewPager pager = (ViewPager) d.findViewById(R.id.detail_pager);
		assertTrue(await(() -> pager.getChildCount() > 0 && ((ListView) pager.getChildAt(0)).getCount() > 2));
		ListView list = (ListView) pager.getChildAt(0);
		StringBuilder titles = new StringBuilder();
		for (int i = 1; i < list.getCount() - 1; i++) {
			ViewGroup title = (ViewGroup) list.getAdapter().getView(i, null, list).findViewById(R.id.detail_item_title);
			titles.append(((TextView) title.getChildAt(0)).getText()).append(' ');
		}
		assertEquals("网络释义 考点 词组 百科 ", titles.toString());
		d.findViewById(R.id.detail_favorite_ic).performClick();
		assertTrue(Datar.favorite("山", 0));
	}

	@Test
	public void wordDetailShowsTheWordsCards() {
		WordDetailActv d = start(WordDetailActv.class, new Intent().putExtra("word", "山"));
		assertTrue(await(() -> d.findViewById(R.id.citiao_layout) != null && d.findViewById(R.id.citiao_layout).getVisibility() == View.VISIBLE));
		// the basic block's page, once loaded, is given the word's basic data
		WebView basic = (WebView) d.findViewById(R.id.K_word_words_basic);
		shadowOf(basic).getWebViewClient().onPageFinished(basic, null);
		assertTrue(shadowOf(basic).getLastLoadedUrl().startsWith("javascript:wordBasic({"));
	}

	@Test
	public void ciyuMoreShowsWordsBeginningAndEndingWithIt() {
		WordCiyuMoreActv more = start(WordCiyuMoreActv.class, new Intent().putExtra("word", "月")
				.putExtra("ciyu_list", "{\"beginWith\":[\"月亮\"],\"endsWith\":[\"明月\"]}"));
		assertEquals(View.VISIBLE, more.findViewById(R.id.citiao_begin_layout).getVisibility());
		assertEquals(View.VISIBLE, more.findViewById(R.id.citiao_end_layout).getVisibility());
	}

	@Test
	public void localBaikeShowsTheServersEntry() {
		baike(start(WordBaikeDetailLocal.class, new Intent().putExtra("word", "山")));
	}

	@Test
	public void baikeShowsTheServersEntry() {
		baike(start(DetailBaike.class, new Intent().putExtra("word", "山")));
	}

	/** The entry the server sent is rendered once the page has loaded, and the loading row goes. */
	static void baike(Activity a) {
		WebView web = (WebView) a.findViewById(R.id.baike_web);
		assertTrue(await(() -> shadowOf(web).getWebViewClient() != null));
		shadowOf(web).getWebViewClient().onPageFinished(web, null);
		assertTrue(shadowOf(web).getLastLoadedUrl().contains("山是地面上由土石构成的高耸部分"));
		assertEquals(View.GONE, a.findViewById(R.id.status_layout).getVisibility());
	}
}
