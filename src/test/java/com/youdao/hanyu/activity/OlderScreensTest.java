/*
 * Starts older screens directly through start(), each with the extras it reads, against a server
 * started once per class. Before every test it stores grade "x1", waits for App's data start-up,
 * and copies the inner dictionaries from assets if Datar still flags that as needed. After every
 * test it clears both data layers' availability flags, because the next test's App starts them
 * again. The helpers are used like this: click and row work on grids nested in index list rows;
 * index chains a first index screen to a second and returns a word; baike checks both encyclopedia
 * screens the same way.
 */
package com.youdao.hanyu.activity;

import static com.youdao.hanyu.activity.ActvJobsTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.youdao.hanyu.Prop;
import com.youdao.hanyu.R;
import com.youdao.hanyu.data.Datar;
import com.youdao.hanyu.data.DatarTest;
import com.youdao.hanyu.server.ReplacementServer;
import com.youdao.hanyu.util.PronusUtil;
import com.youdao.hanyu.widget.KWebView;
import com.zalleren.handwrite.ExampleActv;
import com.zalleren.k12yuwen.data.OfflineDict;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The older Actv screens that nothing starts, each started with the extras it reads. */
@RunWith(RobolectricTestRunner.class)
public class OlderScreensTest {
	@BeforeClass
	public static void server() throws Exception {
		ReplacementServer.start();
	}

	@Before
	public void guided() throws InterruptedException {
		Prop.grade.setStr("x1");
		// both data layers start on App's start-up thread
		DatarTest.awaitStartUp();
		// The copy runs only while the flag is set, and the flag is cleared before the copy
		// starts, so a later test's set-up skips the copy.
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
		// setClass points the intent at cls whatever it named before, so callers can pass a bare
		// Intent or one a screen started.
		return Robolectric.buildActivity(cls, intent.setClass(RuntimeEnvironment.getApplication(), cls)).setup().get();
	}

	@Test
	public void detailDictShowsTheWordsCards() {
		DetailDictActv d = start(DetailDictActv.class, new Intent().putExtra(DetailDictActv.IntentWords, "山"));
		ViewPager pager = (ViewPager) d.findViewById(R.id.detail_pager);
		// The pager's first page is a ListView that fills asynchronously; more than two rows means
		// the cards have arrived along with the first and last rows.
		assertTrue(await(() -> pager.getChildCount() > 0 && ((ListView) pager.getChildAt(0)).getCount() > 2));
		ListView list = (ListView) pager.getChildAt(0);
		StringBuilder titles = new StringBuilder();
		// Only rows 1 to count − 2 are read, which skips the first and last rows; each middle
		// row's title text is taken from the first child of detail_item_title.
		for (int i = 1; i < list.getCount() - 1; i++) {
			ViewGroup title = (ViewGroup) list.getAdapter().getView(i, null, list).findViewById(R.id.detail_item_title);
			titles.append(((TextView) title.getChildAt(0)).getText()).append(' ');
		}
		assertEquals("网络释义 考点 词组 百科 ", titles.toString());
		d.findViewById(R.id.detail_favorite_ic).performClick();
		// Clicking the favourite icon is what makes Datar.favorite("山", 0) true.
		assertTrue(Datar.favorite("山", 0));

		// A two-character word must load its cards the same way.
		DetailDictActv w = start(DetailDictActv.class, new Intent().putExtra(DetailDictActv.IntentWords, "明月"));
		ViewPager wPager = (ViewPager) w.findViewById(R.id.detail_pager);
		assertTrue(await(() -> wPager.getChildCount() > 0 && ((ListView) wPager.getChildAt(0)).getCount() > 2));
	}

	@Test
	public void wordDetailShowsTheWordsCards() {
		WordDetailActv d = start(WordDetailActv.class, new Intent().putExtra("word", "山"));
		assertTrue(await(() -> d.findViewById(R.id.citiao_layout) != null && d.findViewById(R.id.citiao_layout).getVisibility() == View.VISIBLE));
		// the basic block's page, once loaded, is given the word's basic data
		WebView basic = (WebView) d.findViewById(R.id.K_word_words_basic);
		// onPageFinished is called by hand, since the shadow WebView loads no page; the client
		// then loads a javascript: URL that calls wordBasic with the word's data.
		shadowOf(basic).getWebViewClient().onPageFinished(basic, null);
		assertTrue(shadowOf(basic).getLastLoadedUrl().startsWith("javascript:wordBasic({"));

		WordDetailActv w = start(WordDetailActv.class, new Intent().putExtra("word", "月光"));
		assertTrue(await(() -> w.findViewById(R.id.K_word_words_basic) != null));
		WebView wBasic = (WebView) w.findViewById(R.id.K_word_words_basic);
		// The voice source is KdictVoice followed by the numbered pinyin "yue4guang1"; it is
		// registered with a 1000 ms duration so the shadow player accepts it.
		DataSource voice = DataSource.toDataSource(KWebView.KdictVoice + "yue4guang1");
		ShadowMediaPlayer.addMediaInfo(voice, new ShadowMediaPlayer.MediaInfo(1000, 0));
		// The voice link carries the toned pinyin, URL-encoded, as q; the assertion below shows
		// the client turning it into the numbered form and giving it to PronusUtil.mediaPlayer.
		shadowOf(wBasic).getWebViewClient().shouldOverrideUrlLoading(wBasic, KWebView.KurlVoice + "?q=yu%C3%A8+gu%C4%81ng");
		assertEquals(voice, shadowOf(PronusUtil.mediaPlayer).getDataSource());
	}

	@Test
	public void ciyuMoreShowsWordsBeginningAndEndingWithIt() {
		// ciyu_list gives one word for each list, so both the begin and end layouts must become
		// visible.
		WordCiyuMoreActv more = start(WordCiyuMoreActv.class, new Intent().putExtra("word", "月")
				.putExtra("ciyu_list", "{\"beginWith\":[\"月亮\"],\"endsWith\":[\"明月\"]}"));
		assertEquals(View.VISIBLE, more.findViewById(R.id.citiao_begin_layout).getVisibility());
		assertEquals(View.VISIBLE, more.findViewById(R.id.citiao_end_layout).getVisibility());
	}

	@Test
	@ConscryptMode(ConscryptMode.Mode.OFF) // the handwriting server's TLS runs in this JVM on the JDK's provider
	public void handwritingExampleOffersTheServersCandidates() {
		ExampleActv example = start(ExampleActv.class, new Intent());
		TextView first = ActvJobsTest.firstCandidate(example);
		// After the first candidate from the server is clicked, its text is expected to be empty.
		first.performClick();
		assertEquals("", first.getText().toString());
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
		// The page is finished by hand only once the screen has set its WebViewClient.
		assertTrue(await(() -> shadowOf(web).getWebViewClient() != null));
		shadowOf(web).getWebViewClient().onPageFinished(web, null);
		// The loaded URL must carry the server's entry text, and status_layout must be gone.
		assertTrue(shadowOf(web).getLastLoadedUrl().contains("山是地面上由土石构成的高耸部分"));
		assertEquals(View.GONE, a.findViewById(R.id.status_layout).getVisibility());
	}

	/** Clicks a grid item and returns what the screen started. */
	private static Intent click(Activity a, GridView grid, int pos) {
		// Clicks with no view, using pos as both position and id; idle then runs what the click
		// posted before the started intent is read.
		grid.performItemClick(null, pos, pos);
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(a).getNextStartedActivity();
	}

	/** The grid of a row of an index list. */
	private static GridView row(ListView list, int pos) {
		// Builds the row straight from the adapter and returns the grid nested in it.
		return (GridView) list.getAdapter().getView(pos, null, list).findViewById(R.id.gridview);
	}

	@Test
	public void strokeIndexListsTheWordsOfACount() {
		HuashuActv counts = start(HuashuActv.class, new Intent());
		assertTrue(await(() -> counts.findViewById(R.id.gridview) != null));
		// Item 4 of the stroke-count grid starts the next screen with tag "8", and that intent is
		// then used to start HuashuIndex.
		Intent tag = click(counts, (GridView) counts.findViewById(R.id.gridview), 4);
		assertEquals("8", tag.getStringExtra("tag"));
		HuashuIndex words = start(HuashuIndex.class, tag);
		assertEquals("画", click(words, (GridView) words.findViewById(R.id.gridview), 2).getStringExtra("word"));
	}

	/** Index screen of the mode, a key from its row, a word from the next screen's first row. */
	private static String index(int mode, int row, int key) {
		PinyinOrBushouActv first = start(PinyinOrBushouActv.class, new Intent().putExtra("mode", mode));
		assertTrue(await(() -> first.findViewById(R.id.indexlist) != null));
		Intent next = click(first, row((ListView) first.findViewById(R.id.indexlist), row), key);
		PinyinOrBushouIndex second = start(PinyinOrBushouIndex.class, next);
		// Returns the word that the first grid item in the second screen's first row passes on.
		return click(second, row((ListView) second.findViewById(R.id.indexlist), 0), 0).getStringExtra("word");
	}

	@Test
	public void pinyinAndRadicalIndexesOpenTheirWords() {
		// Mode 1, row 4, key 0 leads to "山"; mode 2, row 1, key 1 leads to "夜".
		assertEquals("山", index(1, 4, 0));
		assertEquals("夜", index(2, 1, 1));
	}

	@Test
	public void offlineDictionaryDownloadsAndIsEnabled() {
		OfflineDictActv list = start(OfflineDictActv.class, new Intent());
		TextView summary = (TextView) list.findViewById(R.id.idiom_summary);
		// Before the download the summary ends with the size; after the click it is expected to
		// start with the enabled text, and OfflineDict.idiom to report itself available.
		assertTrue(summary.getText().toString().endsWith("大小:9M"));
		list.findViewById(R.id.idiom_btn).performClick();
		assertTrue(await(() -> summary.getText().toString().startsWith("已启用")));
		assertTrue(OfflineDict.idiom.isAvailable);
	}

	@Test
	public void settingsShowTheGradeAndStoreTheExerciseSwitch() {
		SettingsActv settings = start(SettingsActv.class, new Intent());
		// Shows the grade "x1" stored in guided as its display name.
		assertEquals("小学一年级", ((TextView) settings.findViewById(R.id.settings_grade_txt)).getText().toString());
		boolean before = Prop.exerciseExpandAnswer.getBoolean();
		// Each click flips exerciseExpandAnswer, so the check holds whatever the starting value
		// is.
		settings.findViewById(R.id.settings_exercise).performClick();
		assertEquals(!before, Prop.exerciseExpandAnswer.getBoolean());
	}

	@Test
	public void aboutFromSettingsShowsTheVersion() {
		SettingsActv settings = start(SettingsActv.class, new Intent());
		settings.findViewById(R.id.layout_about).performClick();
		Intent about = shadowOf(settings).getNextStartedActivity();
		assertEquals(AboutChinese.class.getName(), about.getComponent().getClassName());
		AboutChinese page = start(AboutChinese.class, about);
		// The version text is the label followed by at least one character.
		assertTrue(((TextView) page.findViewById(R.id.text_view_version)).getText().toString().matches("版本 .+"));
	}

	@Test
	public void qzoneShareSharesTheLoadedTitle() {
		SettingsQZoneShareActv share = start(SettingsQZoneShareActv.class, new Intent());
		share.findViewById(R.id.settings_qzoneshare_btn).performClick();
		// The toast comes only after the title has loaded, so the test waits for it before
		// comparing the text.
		assertTrue(await(() -> ShadowToast.getTextOfLatestToast() != null));
		assertEquals("分享到QQ空间：语文达人（此处不可用）", ShadowToast.getTextOfLatestToast());
	}
}
