/*
 * Tests the older Dict screens one at a time, each built straight from the intent its caller would
 * send, against the replacement server, which is stopped after the class. Every test's application
 * start rebuilds DataUtil's index data on its own thread, so tests that read local suggestions
 * wait for that build, and the After step waits for it and clears the flag again. The helpers work
 * together: start points any intent at a screen and builds it, next idles the looper and takes the
 * next started intent, and pick types into the input screen and taps the suggestion at position 1
 * to get that suggestion's intent.
 */
package com.youdao.hanyu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.youdao.hanyu.R;
import com.youdao.hanyu.model.IndexItem;
import com.youdao.hanyu.model.LocalDictSuggest;
import com.youdao.hanyu.server.ReplacementServer;
import com.youdao.hanyu.util.DataUtil;
import com.youdao.hanyu.view.DictQueryInputView;
import com.youdao.hanyu.view.WordResultCardView;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** The Dict generation's screens, each started by the Intent its caller sends. */
@RunWith(RobolectricTestRunner.class)
public class DictScreensTest {
	@BeforeClass
	public static void server() throws Exception {
		ReplacementServer.start();
	}

	@AfterClass
	public static void stopServer() {
		// The server is stopped here, which the other test classes never do.
		ReplacementServer.stop();
	}

	/**
	 * Each test's start (DictApplication) builds DataUtil's index data, and the databases it reads, anew on a thread
	 * of its own, and sets the static flag last. Cleared once that build is done, the flag a test waits for is its
	 * own start's, not one left set by an earlier test while this test's build still runs.
	 */
	@After
	public void indexDataBuilt() throws Exception {
		// The wait comes before the clear, so the flag a later test sees can only come from that
		// later test's own start.
		waitFor(() -> DataUtil.huashuFinish);
		DataUtil.huashuFinish = false;
	}

	private static void waitFor(Callable<Boolean> done) throws Exception {
		// The condition is checked before each round, for at most 300 rounds of 100 ms of looper
		// time plus 20 ms of real sleep; the final assertTrue calls it one more time to report the
		// result.
		for (int i = 0; i < 300 && !done.call(); i++) {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			Thread.sleep(20);
		}
		assertTrue(done.call());
	}

	private static <T extends Activity> T start(Class<T> cls, Intent intent) {
		// setClass points any intent at cls, whether it is empty or taken from a previous screen's
		// start.
		return Robolectric.buildActivity(cls, intent.setClass(RuntimeEnvironment.getApplication(), cls)).setup().get();
	}

	private static Intent next(Activity a) {
		// The idle comes first, so a start posted to the looper has happened before the started
		// intent is taken.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(a).getNextStartedActivity();
	}

	/** Types the text into the input screen and taps the suggestion it adds under the typed text. */
	private static Intent pick(DictInputActivity input, String text) {
		((DictQueryInputView) input.actionBarView.findViewById(R.id.input_box)).setText(text);
		((ListView) input.findViewById(R.id.suggest)).performItemClick(null, 1, 1);
		// The ListView's item click goes straight to its listener with a null view, and the intent
		// it started is returned for the caller to check or build from.
		return next(input);
	}

	@Test
	public void firstRunGoesThroughGuideToMainAndItsSearchBox() throws Exception {
		DictSplashActivity splash = start(DictSplashActivity.class, new Intent());
		// One second of looper time lets the splash's delayed start fire.
		ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
		Intent guideIntent = next(splash);
		assertEquals(DictGuideActivity.class.getName(), guideIntent.getComponent().getClassName());
		final DictGuideActivity guide = start(DictGuideActivity.class, guideIntent);
		assertEquals(3, ((android.support.v4.view.ViewPager) guide.findViewById(R.id.pager)).getAdapter().getCount());
		assertEquals(View.VISIBLE, guide.findViewById(R.id.indicator).getVisibility());
		guide.findViewById(R.id.guide_enter).performClick();
		// The enter click starts the main screen only later, so the test waits until an intent can
		// be peeked without consuming it.
		waitFor(() -> shadowOf(guide).peekNextStartedActivity() != null);
		Intent mainIntent = next(guide);
		assertEquals(DictMainActivity.class.getName(), mainIntent.getComponent().getClassName());
		DictMainActivity main = start(DictMainActivity.class, mainIntent);
		main.findViewById(R.id.input_box_layout).performClick();
		// The input box on this generation's main screen leads to the newer InputActv.
		assertEquals(InputActv.class.getName(), next(main).getComponent().getClassName());
	}

	@Test
	public void inputSuggestsFromTheLocalListAndOpensTheWord() throws Exception {
		// The suggestions come from DataUtil's local index, so the build has to be finished before
		// any text is typed.
		waitFor(() -> DataUtil.huashuFinish);
		DictInputActivity input = start(DictInputActivity.class, new Intent());
		((DictQueryInputView) input.actionBarView.findViewById(R.id.input_box)).setText("明");
		ListView list = (ListView) input.findViewById(R.id.suggest);
		// For "明", four rows are expected, with "明月" in the last one at position 3.
		assertEquals(4, list.getAdapter().getCount());
		assertEquals("明月", ((LocalDictSuggest) list.getAdapter().getItem(3)).word);
		list.performItemClick(null, 3, 3);
		Intent detail = next(input);
		assertEquals(WordDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("明月", detail.getStringExtra("word"));
	}

	@Test
	public void indexesListWordsByPinyinRadicalAndStrokes() throws Exception {
		waitFor(() -> DataUtil.huashuFinish);
		DictInputActivity input = start(DictInputActivity.class, new Intent());
		// Typing a pinyin syllable makes the picked suggestion lead to the pinyin index, whose
		// first row lists "山" first.
		DictPinyinOrBushouIndex pinyin = start(DictPinyinOrBushouIndex.class, pick(input, "shan"));
		ListView syllables = (ListView) pinyin.findViewById(R.id.indexlist);
		assertEquals("山", ((IndexItem) syllables.getAdapter().getItem(0)).getIndexList().get(0));
		DictPinyinOrBushouActivity radicals = start(DictPinyinOrBushouActivity.class, pick(input, "部首查字"));
		// The radical list fills after posted work, so the looper is idled before the count is
		// taken.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(4, ((ListView) radicals.findViewById(R.id.indexlist)).getAdapter().getCount());
		Intent countsIntent = pick(input, "笔画查字");
		assertEquals(DictHuashuActivity.class.getName(), countsIntent.getComponent().getClassName());
		DictHuashuActivity counts = start(DictHuashuActivity.class, countsIntent);
		shadowOf(Looper.getMainLooper()).idle();
		((GridView) counts.findViewById(R.id.gridview)).performItemClick(null, 4, 4);
		Intent countIntent = next(counts);
		assertEquals(HuashuIndex.class.getName(), countIntent.getComponent().getClassName());
		assertEquals("8", countIntent.getStringExtra("tag"));
		// The stroke list is reached through the input's suggestion for "8", not through the
		// grid's intent.
		DictHuashuIndex strokes = start(DictHuashuIndex.class, pick(input, "8"));
		GridView grid = (GridView) strokes.findViewById(R.id.gridview);
		assertEquals(3, grid.getAdapter().getCount());
		// The third cell of the 8-stroke grid must open "画".
		grid.performItemClick(null, 2, 2);
		assertEquals("画", next(strokes).getStringExtra("word"));
	}

	@Test
	public void wordDetailShowsTheLocalEntry() throws Exception {
		final WordDetailActivity detail = start(WordDetailActivity.class, new Intent().putExtra("word", "山"));
		ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
		final WordResultCardView phrases = (WordResultCardView) detail.findViewById(R.id.citiao_layout);
		// The phrases card is hidden until the local entry has loaded, so the test waits for it to
		// become visible.
		waitFor(() -> phrases.getVisibility() == View.VISIBLE);
		assertEquals("词组", phrases.getTitle());
	}

	@Test
	public void relatedWordsShowsWordsBeginningAndEndingWithIt() {
		WordCiyuMoreActivity more = start(WordCiyuMoreActivity.class, new Intent().putExtra("word", "月")
				.putExtra("ciyu_list", "{\"beginWith\":[\"月亮\"],\"endsWith\":[\"明月\"]}"));
		assertEquals(View.VISIBLE, more.findViewById(R.id.citiao_begin_layout).getVisibility());
		assertEquals(View.VISIBLE, more.findViewById(R.id.citiao_end_layout).getVisibility());
	}

	@Test
	public void settingsOpenAboutWhichShowsTheVersion() {
		DictSettingsActivity settings = start(DictSettingsActivity.class, new Intent());
		settings.findViewById(R.id.layout_about).performClick();
		Intent about = next(settings);
		assertEquals(AboutDictChinese.class.getName(), about.getComponent().getClassName());
		AboutDictChinese page = start(AboutDictChinese.class, about);
		// A non-empty version text is all that is checked; the value itself is not compared.
		assertTrue(((TextView) page.findViewById(R.id.text_view_version)).getText().length() > 0);
	}

	@Test
	public void webPageLoadsItsUrl() {
		DictWebActivity web = start(DictWebActivity.class, new Intent().putExtra("url", "http://dict.youdao.com/hanyu/").putExtra("title", "web"));
		// The page must load exactly the url extra, unchanged.
		assertEquals("http://dict.youdao.com/hanyu/", shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	@Test
	public void classicalSearchListsHitsAndOpensTheArticle() throws Exception {
		ClassicalSearchActv search = start(ClassicalSearchActv.class, new Intent().putExtra("word", "明月"));
		final ListView results = (ListView) search.findViewById(R.id.classical_search_results);
		// The results adapter is set only after the search has finished, so its absence means the
		// search is still running.
		waitFor(() -> results.getAdapter() != null);
		assertEquals(1, results.getAdapter().getCount());
		results.performItemClick(null, 0, 0);
		Intent article = next(search);
		assertEquals(ClassicalArticleActv.class.getName(), article.getComponent().getClassName());
		// The single hit for "明月" must open the article titled "静夜思".
		assertEquals("静夜思", article.getStringExtra("title"));

		// a title is found too
		ClassicalSearchActv byTitle = start(ClassicalSearchActv.class, new Intent().putExtra("word", "春晓"));
		final ListView titles = (ListView) byTitle.findViewById(R.id.classical_search_results);
		// The title search likewise gives exactly one hit, and that hit opens the article with the
		// same title.
		waitFor(() -> titles.getAdapter() != null);
		assertEquals(1, titles.getAdapter().getCount());
		titles.performItemClick(null, 0, 0);
		assertEquals("春晓", next(byTitle).getStringExtra("title"));
	}
}
