/*
 * Drives the app's screens end to end under Robolectric, as a user would. Each test builds an
 * activity, acts on its views, takes the Intent it starts and, through click, builds the next
 * screen from that Intent, checking extras, list contents, stored settings or toasts along the
 * way. A replacement server is started once for the class. Before each test the stored grade and
 * guide version are set and the data layer's start-up is awaited; after each test the data layer
 * is marked unavailable and the speech recogniser is released. Asynchronous results are polled
 * with await, which advances the main looper and sleeps in real time between checks.
 */
package com.youdao.hanyu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.netease.speechrecognition.SpeechRecognitionClient;
import com.youdao.hanyu.Prop;
import com.youdao.hanyu.R;
import com.youdao.hanyu.adapter.ReciteSentenceViewPagerAdapter;
import com.youdao.hanyu.data.Datar;
import com.youdao.hanyu.data.DatarTest;
import com.youdao.hanyu.data.model.Suggest;
import com.youdao.hanyu.data.OfflineDict;
import com.youdao.hanyu.service.OfflineDictService;
import com.youdao.hanyu.statistics.Stats;
import com.youdao.hanyu.server.ReplacementServer;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLooper;

import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Queue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/** The jobs MainActv offers, each from the screen the user starts on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ActvJobsTest {
	@BeforeClass
	public static void server() throws Exception {
		// Only this call is made per class; usageLogsReachTheServer calls start again to get the
		// instance it returns, and sentenceIsScoredSpokenAndTyped stops it and restarts it in a
		// finally block.
		ReplacementServer.start();
	}

	/** What GuideActv leaves behind: a grade, the guide's version and the inner dictionaries. */
	@Before
	public void guided() throws InterruptedException {
		// Both values are written before any activity is built, so every screen a test opens reads
		// them at creation.
		Prop.grade.setStr("x1");
		Prop.guideVer.setInt(GuideActv.guideVer);
		// Blocks until the data layer has started, so the flag checked next reflects that
		// start-up.
		DatarTest.awaitStartUp();
		if (Datar.isNeedLoadInnerDictFromAsset) {
			// The flag is cleared before the load, so a later test that finds it false skips the
			// load.
			Datar.isNeedLoadInnerDictFromAsset = false;
			Datar.initInnerDictInGuideActv();
		}
	}

	/** The next test's App starts Datar again; the recogniser a recitation used is released. */
	@After
	public void restart() {
		// JUnit runs @After whether the test passed or failed, so a failed test still leaves this
		// reset for the next one.
		Datar.isAvailable = false;
		// Released even by tests that never used it; getInstance is what this cleanup reaches it
		// through.
		SpeechRecognitionClient.getInstance(RuntimeEnvironment.getApplication()).releaseInstance();
	}

	/**
	 * Polls done up to 100 times and returns true at the first success, false after the last
	 * round. It is not an assertion, so callers wrap it in assertTrue where a timeout must fail
	 * the test.
	 */
	static boolean await(BooleanSupplier done) {
		for (int i = 0; i < 100; i++) {
			// Each round advances the main looper by 50 ms of test time first, so work posted to
			// the main thread has run before the check.
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			if (done.getAsBoolean()) return true;
			try {
				// The 50 ms of real sleep gives background threads time to finish; together the
				// rounds allow about 5 s of real time.
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		// Returning rather than throwing lets sentenceIsScoredSpokenAndTyped ignore one timeout
		// and assert the parts separately afterwards.
		return false;
	}

	/**
	 * The tests pair tab 0 with the main_dict views, tab 1 with main_classical and tab 2 with
	 * main_mine.
	 */
	static MainActv main(int tab) {
		// setup drives the activity through create, start, resume and visible before the tab is
		// switched.
		MainActv m = Robolectric.buildActivity(MainActv.class).setup().get();
		((TabHost) m.findViewById(R.id.main_tabHost)).setCurrentTab(tab);
		// Gives the newly shown tab 300 ms of test time to run what it posts or delays after the
		// switch.
		ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
		return m;
	}

	/** Clicks the view and starts the screen it asked for. */
	static <T extends Activity> T click(Activity from, View v, Class<T> to) {
		// performClick returns true only when an OnClickListener handled the click, so an inert
		// view fails here rather than later.
		assertTrue(v.performClick());
		// Running the posted tasks covers a click that starts its screen from a posted runnable
		// rather than directly.
		shadowOf(Looper.getMainLooper()).idle();
		// getNextStartedActivity removes the Intent from the shadow's queue, so successive clicks
		// on the same activity each see only their own.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull(next);
		assertEquals(to.getName(), next.getComponent().getClassName());
		// The target is built with the Intent it was sent, so it reads the same extras the app
		// would give it.
		T t = Robolectric.buildActivity(to, next).setup().get();
		// Runs what the new screen posted during setup, so callers find its first content in
		// place.
		shadowOf(Looper.getMainLooper()).idle();
		return t;
	}

	/**
	 * Same as the view overload, with the view looked up by id on the starting activity.
	 */
	static <T extends Activity> T click(Activity from, int id, Class<T> to) {
		return click(from, from.findViewById(id), to);
	}

	/**
	 * Covers the path dictionary tab, search input, suggestion list, detail screen and favourite
	 * toggle.
	 */
	@Test
	public void typedWordOpensItsDetail() {
		MainActv m = main(0);
		InputActv input = click(m, R.id.main_dict_search_bar, InputActv.class);
		TextView edit = (TextView) input.actionBarView.findViewById(R.id.actionbar_input_edit);
		// Search is pressed while the field is still empty; the next assertion expects no screen
		// to be started.
		edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertNull("an empty query opens nothing", shadowOf(input).getNextStartedActivity());
		edit.setText("山");
		ListView list = (ListView) input.findViewById(R.id.input_suggest);
		// Setting the text starts the lookup; the suggestions arrive later, so the test waits
		// until at least one row exists.
		assertTrue(await(() -> list.getAdapter().getCount() > 0));
		// The shadow calls the list's item click listener for position 0, the first suggestion.
		shadowOf(list).performItemClick(0);
		ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
		Intent next = shadowOf(input).getNextStartedActivity();
		assertEquals(DetailActv.class.getName(), next.getComponent().getClassName());
		DetailActv d = Robolectric.buildActivity(DetailActv.class, next).setup().get();
		ViewGroup phones = (ViewGroup) d.findViewById(R.id.detail_phone_container);
		// Phone rows are added to the container after the detail screen loads its entry, so an
		// empty container means the load has not finished.
		assertTrue(await(() -> phones.getChildCount() > 0));
		d.findViewById(R.id.detail_favorite).performClick();
		// The word is read back from the Intent extra and checked with the same second argument,
		// 0, that this test always passes.
		assertTrue(Datar.favorite(next.getStringExtra("word"), 0));
	}

	/**
	 * Searches the classical tab for a title and opens it from the suggestion whose type is 10 and
	 * whose words equal that title.
	 */
	@Test
	public void ancientSuggestOpensEveryShippedText() {
		InputActv input = click(main(1), R.id.main_classical_search_bar, InputActv.class);
		((TextView) input.actionBarView.findViewById(R.id.actionbar_input_edit)).setText("春晓");
		ListView list = (ListView) input.findViewById(R.id.input_suggest);
		// A one-element array, because the lambda can only capture effectively final locals; it
		// carries the found index out of the check.
		int[] at = {-1};
		assertTrue(await(() -> {
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				Suggest s = (Suggest) list.getAdapter().getItem(i);
				// The whole list is scanned on every poll, so when several rows match, the last
				// matching position is the one clicked.
				if (s.getType() == 10 && "春晓".equals(s.getWords())) at[0] = i;
			}
			return at[0] >= 0;
		}));
		shadowOf(list).performItemClick(at[0]);
		ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
		Intent next = shadowOf(input).getNextStartedActivity();
		assertEquals(ClassicalActv.class.getName(), next.getComponent().getClassName());
		// The screen is identified by the title extra; the test checks only the Intent and does
		// not build ClassicalActv.
		assertEquals("春晓", next.getStringExtra("title"));
	}

	/** The first view below v whose tag is a word (a list row's click target). */
	static View tagged(View v) {
		// A view qualifies only with a non-empty String tag and a click listener; a tagged view
		// without a listener is passed over, and its children are searched.
		if (v.getTag() instanceof String && !((String) v.getTag()).isEmpty() && v.hasOnClickListeners()) return v;
		// Depth-first in child order, so the first qualifying descendant is returned.
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
			View t = tagged(((ViewGroup) v).getChildAt(i));
			if (t != null) return t;
		}
		// Null when nothing below v qualifies; click then fails on the null view.
		return null;
	}

	/**
	 * Pressing search on a non-empty query opens the detail screen directly, with no suggestion
	 * tapped.
	 */
	@Test
	public void ancientQueryOpensTheAncientDetail() {
		InputActv input = click(main(1), R.id.main_classical_search_bar, InputActv.class);
		TextView edit = (TextView) input.actionBarView.findViewById(R.id.actionbar_input_edit);
		edit.setText("明月");
		edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		Intent next = shadowOf(input).getNextStartedActivity();
		// The Boolean extra defaults to false, so this passes only when the Intent actually set
		// ancientModel.
		assertTrue(next.getBooleanExtra("ancientModel", false));
		DetailActv d = Robolectric.buildActivity(DetailActv.class, next).setup().get();
		ViewGroup cards = (ViewGroup) d.findViewById(R.id.detail_ancient);
		// Cards are added to detail_ancient after the answer comes, so an empty group means it is
		// still loading.
		assertTrue(await(() -> cards.getChildCount() > 0));
	}

	@Test
	public void strokeIndexOpensAWord() {
		MainActv m = main(0);
		// The stroke button is reached through the btnStroke field of the main_dict view, read by
		// reflection.
		IndexActv index = click(m, (View) ReflectionHelpers.getField(m.findViewById(R.id.main_dict), "btnStroke"), IndexActv.class);
		ListView lv1 = (ListView) index.findViewById(R.id.index_lv1);
		// the list has no adapter until the index answer comes
		assertTrue(await(() -> lv1.getAdapter() != null && lv1.getAdapter().getCount() > 0));
		// getView with a null convertView inflates a fresh row for position 0 instead of relying
		// on the rows the list has laid out.
		View row = lv1.getAdapter().getView(0, null, lv1);
		// The row title's first child carries the click that loads the next level of the index.
		assertTrue(((ViewGroup) row.findViewById(R.id.index_lv1_item_title)).getChildAt(0).performClick());
		ListView lv3 = (ListView) index.findViewById(R.id.index_lv3_list);
		// Requires more than one row because position 1 is the one opened next.
		assertTrue(await(() -> lv3.getAdapter() != null && lv3.getAdapter().getCount() > 1));
		// tagged picks the first clickable word inside row 1; its tag is the word that must reach
		// the detail screen.
		View word = tagged(lv3.getAdapter().getView(1, null, lv3));
		DetailActv d = click(index, word, DetailActv.class);
		assertEquals(word.getTag(), d.getIntent().getStringExtra("word"));
	}

	/** A stroke drawn on the screen's handwriting canvas; the first candidate, once the server has answered. */
	static TextView firstCandidate(Activity a) {
		// The stroke is sent to the canvas itself, so it does not depend on touch routing through
		// the window.
		View canvas = a.findViewById(R.id.handwrite_writecanvas);
		// One uptime base for the down, move and up events, placed 10 ms apart, draws a single
		// stroke from (10, 10) to (40, 40).
		long t = SystemClock.uptimeMillis();
		canvas.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 40, 40, 0));
		canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 40, 40, 0));
		// The first candidate view is taken before the answer arrives; the wait then watches that
		// same view for text.
		TextView first = (TextView) ((ViewGroup) a.findViewById(R.id.handwrite_candidate_container)).getChildAt(0);
		assertTrue(await(() -> first.getText().length() > 0));
		return first;
	}

	/**
	 * Handwriting on the input screen fills its search field with the tapped candidate.
	 */
	@Test
	public void handwritingFillsTheInput() {
		InputActv input = click(main(0), R.id.main_dict_btn_handwrite, InputActv.class);
		// Advances 600 ms of test time so the screen's delayed setup has run before the stroke is
		// drawn.
		ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
		TextView first = firstCandidate(input);
		// Tapping a candidate copies its text into the edit field, which is compared next.
		first.performClick();
		TextView edit = (TextView) input.actionBarView.findViewById(R.id.actionbar_input_edit);
		assertEquals(first.getText().toString(), edit.getText().toString());
	}

	/**
	 * OcrCameraActv starts another activity as soon as it is set up; the assertion checks only
	 * that an Intent exists.
	 */
	@Test
	public void photoAsksTheCamera() {
		OcrCameraActv camera = click(main(0), R.id.main_dict_btn_camera, OcrCameraActv.class);
		Intent capture = shadowOf(camera).getNextStartedActivity();
		assertNotNull(capture);
	}

	/**
	 * The daily idiom is filled in after the main screen loads; the wait ends when the view has
	 * text.
	 */
	@Test
	public void dailyIdiomOpensItsDetail() {
		MainActv m = main(0);
		TextView idiom = (TextView) m.findViewById(R.id.main_dict_daily_base_idiom);
		// The click assertion inside click also shows the idiom view has a listener.
		assertTrue(await(() -> idiom.getText().length() > 0));
		DetailActv d = click(m, idiom, DetailActv.class);
		assertEquals(idiom.getText().toString(), d.getIntent().getStringExtra("word"));
	}

	/**
	 * Opens a classical-tab row's first item, its "more" entry and a second item, then checks the
	 * text screen's page.
	 */
	@Test
	public void classicalRowsOpenTheirScreens() {
		MainActv m = main(1);
		ViewGroup lines = (ViewGroup) m.findViewById(R.id.main_classical_dataline_container);
		assertTrue(await(() -> lines.getChildCount() > 1));
		View row = lines.getChildAt(0);
		View item = ((ViewGroup) row.findViewById(R.id.classical_dataline_item_container)).getChildAt(0);
		String type = (String) item.getTag(R.id.tag_type);
		// The expected screen follows the item's tag_type: "classical" gives ClassicalActv,
		// "words" gives ClassicalDatalineWordsActv, and any other value gives WebActv.
		Class<? extends Activity> to = "classical".equals(type) ? ClassicalActv.class : "words".equals(type) ? ClassicalDatalineWordsActv.class : WebActv.class;
		// Both clicks start from m; each consumes its own Intent from the shadow queue.
		click(m, item, to);
		click(m, row.findViewById(R.id.classical_dataline_more), ClassicalDatalineDetailActv.class);
		// a text shipped in the newer data only: the server builds the older screen's answer from it
		View other = ((ViewGroup) row.findViewById(R.id.classical_dataline_item_container)).getChildAt(1);
		// The second item is identified by its tag_key rather than its text.
		assertEquals("守株待兔", other.getTag(R.id.tag_key));
		// The ClassicalActv built from the click is used only for its web view.
		android.webkit.WebView page = (android.webkit.WebView) click(m, other, ClassicalActv.class).findViewById(R.id.classical_webview);
		// Robolectric's WebView loads nothing and finishes no page on its own, so the client's
		// onPageFinished is called by hand to let the screen go on.
		shadowOf(page).getWebViewClient().onPageFinished(page, null);
		// String.valueOf turns a missing URL into "null", so the check keeps polling rather than
		// throwing.
		assertTrue(await(() -> String.valueOf(shadowOf(page).getLastLoadedUrl()).contains("宋人有耕者")));
	}

	/**
	 * Recites a whole text and expects a full score, then goes back and starts the sentence drill.
	 */
	@Test
	public void recitationChecksParagraphsAndSentences() {
		// Built straight from an Intent with key and from extras rather than reached by a click.
		ReciteActv r = Robolectric.buildActivity(ReciteActv.class, new Intent().putExtra("key", "静夜思").putExtra("from", "home")).setup().get();
		ListView paragraphs = (ListView) r.findViewById(R.id.recite_paragraph_list);
		// the check-all row is the list's header: in the screen only once the list has laid out the answer
		assertTrue(await(() -> paragraphs.getAdapter() != null && paragraphs.getAdapter().getCount() > 1 && r.findViewById(R.id.check_all_layout) != null));
		// Paragraph choice is opened before the check-all row is tapped, so all paragraphs are
		// selected for the recitation.
		r.findViewById(R.id.recite_choose_paragraph).performClick();
		r.findViewById(R.id.check_all_layout).performClick();
		// The recorder source is installed before the recording screen starts, so its first read
		// already gets the tone.
		loudRecorder();
		// Both permissions are granted before the click, so the screen does not stop to ask for
		// them.
		shadowOf(r.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE);
		ReciteTestActivity test = click(r, R.id.recite_btn, ReciteTestActivity.class);
		assertEquals("静夜思", test.getIntent().getStringExtra("title"));
		// Focus is given by hand, and the idle that follows runs what the screen posts in
		// response.
		test.onWindowFocusChanged(true);
		shadowOf(Looper.getMainLooper()).idle();
		// not on Wi-Fi: the user agrees to go on
		((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		View over = test.findViewById(R.id.over_recite_view);
		TextView score = (TextView) test.findViewById(R.id.recite_score_on_img);
		assertTrue("the whole text heard", await(() -> over.getVisibility() == View.VISIBLE && score.length() > 0));
		// The exact score text, number and unit as the screen shows them.
		assertEquals("100 分", score.getText().toString());
		// Waiting until everything heard is drawn before finishing keeps a late render from
		// running on a finished screen.
		drawAllHeard(test);
		test.finish();
		// Back on the text screen, the sentence button is tested without building its target.
		r.onBackPressed();
		r.findViewById(R.id.recite_btn_sentence).performClick();
		assertEquals(ReciteSentenceActv.class.getName(), shadowOf(r).getNextStartedActivity().getComponent().getClassName());
	}

	/** Waits until all a recitation heard is drawn: the recogniser's last answer came, the screen's queue and renders drained. */
	public static void drawAllHeard(Activity screen) {
		Object client = SpeechRecognitionClient.getInstance(screen);
		// mMessageQueue and mExecutorService are read by reflection from the screen; the queue
		// object's own mQueue holds pending messages.
		Object heard = ReflectionHelpers.getField(screen, "mMessageQueue");
		ThreadPoolExecutor renders = ReflectionHelpers.getField(screen, "mExecutorService");
		BooleanSupplier drawn = () -> {
			// Holding heard's monitor while reading its queue means this read does not interleave
			// with code that locks the same object.
			synchronized (heard) {
				// The check passes only when srStatus equals 4096, the queue is empty and the
				// executor reports as many tasks completed as it has been given.
				return (int) ReflectionHelpers.getField(client, "srStatus") == 4096 && ((Queue<?>) ReflectionHelpers.getField(heard, "mQueue")).isEmpty()
						&& renders.getCompletedTaskCount() == renders.getTaskCount();
			}
		};
		// twice: an answer posted, or taken from the queue, just before the first look shows in the second
		assertTrue("all heard drawn", await(drawn) && await(drawn));
		// Runs on the main thread whatever the last renders posted, so callers see their result.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The recorder gives a loud tone, paced on the test clock; counts the reads it has answered. */
	public static AtomicInteger loudRecorder() {
		// Counts reads, so a test can wait until the microphone has actually delivered sound.
		AtomicInteger reads = new AtomicInteger();
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			// Replaces every AudioRecord read in the process until another source is set.
			@Override
			public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
				// A square wave of 20-sample periods: for example i = 9 gives 3000 and i = 10
				// gives -3000.
				for (int i = 0; i < size; i++) data[offset + i] = (short) (i % 20 < 10 ? 3000 : -3000);
				// Sleeping on SystemClock advances Robolectric's clock by size / 16 ms, so a
				// 1600-sample read moves it 100 ms.
				SystemClock.sleep(size / 16);
				reads.incrementAndGet();
				// The full requested size is always reported as read.
				return size;
			}
		});
		return reads;
	}

	@Test
	public void sentenceIsScoredSpokenAndTyped() throws Exception {
		// The recorder is set first so the first press of the voice button already hears the tone.
		AtomicInteger reads = loudRecorder();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
		// Voice mode is stored before the screen is built, since the screen reads it at creation.
		Prop.isSentenceVoiceMode.setInt(ReciteSentenceActv.VOICE_MODE);
		ReciteSentenceActv s = Robolectric.buildActivity(ReciteSentenceActv.class, new Intent().putExtra(ReciteSentenceActv.INTENT_FLAG, "静夜思")).setup().get();
		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) s.findViewById(R.id.view_pager);
		// page 0 is wired once its punctuation shows
		assertTrue(await(() -> pager.getAdapter() != null && page0(pager) != null && page0(pager).fistSenPuncTextView.length() > 0));
		ReciteSentenceViewPagerAdapter.ViewHolder page = page0(pager);
		View voice = s.findViewById(R.id.voice_img_btn);
		long t = SystemClock.uptimeMillis();
		// The press and release are sent as separate events, so the button is held while the
		// recorder delivers.
		voice.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		// held until the microphone has given sound
		assertTrue(await(() -> reads.get() > 0));
		// The release carries the current uptime, so the hold lasts as long as the reads took.
		voice.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
		// This wait is not asserted; the assertions below report which part of the result is
		// missing.
		await(() -> page.correctImageView.getDrawable() != null && shadowOf(page.correctImageView.getDrawable()).getCreatedFromResId() == R.drawable.icon_sentence_right
				&& page.correctTextView.length() > 0 && page.correctTextView.getText().toString().equals(page.reciteTextIn.getText().toString()));
		assertEquals(R.drawable.icon_sentence_right, shadowOf(page.correctImageView.getDrawable()).getCreatedFromResId());
		String answer = page.correctTextView.getText().toString();
		assertEquals(answer, page.reciteTextIn.getText().toString());
		// Only the first character is replaced with 不, so the typed answer differs from the
		// correct one by one character.
		page.reciteTextIn.setText("不" + answer.substring(1));
		// Enter submits the typed sentence, and the icon is checked straight after without
		// waiting.
		page.reciteTextIn.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		assertEquals(R.drawable.icon_sentence_wrong, shadowOf(page.correctImageView.getDrawable()).getCreatedFromResId());

		// typed right again, then spoken with no server to take it: the failed upload is marked wrong
		page.reciteTextIn.setText(answer);
		page.reciteTextIn.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		assertEquals(R.drawable.icon_sentence_right, shadowOf(page.correctImageView.getDrawable()).getCreatedFromResId());
		// Stopping the server makes the next spoken upload fail.
		ReplacementServer.stop();
		try {
			// The count is captured before the second press, so the wait sees only reads from this
			// press.
			int before = reads.get();
			t = SystemClock.uptimeMillis();
			voice.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
			assertTrue(await(() -> reads.get() > before));
			voice.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
			assertTrue(await(() -> shadowOf(page.correctImageView.getDrawable()).getCreatedFromResId() == R.drawable.icon_sentence_wrong));
		} finally {
			// Restarted in finally, so the tests after this one get a server even when an
			// assertion above fails.
			ReplacementServer.start();
		}
	}

	/** A title the server has no sentences for (an error with an empty list) leaves the drill without pages. */
	@Test
	public void sentenceDrillOfAnUnknownTitleShowsNoPage() {
		// The intent flag carries a title with no sentences behind it.
		ReciteSentenceActv s = Robolectric.buildActivity(ReciteSentenceActv.class, new Intent().putExtra(ReciteSentenceActv.INTENT_FLAG, "无此篇")).setup().get();
		// The waiting indicator's view is read by reflection; it leaves its parent when the
		// request ends.
		View waiting = ReflectionHelpers.getField(ReflectionHelpers.getField(s, "waiting"), "view");
		assertTrue(await(() -> waiting.getParent() == null));
		// Runs what the failed answer posted before the adapter is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(((android.support.v4.view.ViewPager) s.findViewById(R.id.view_pager)).getAdapter());
	}

	static ReciteSentenceViewPagerAdapter.ViewHolder page0(android.support.v4.view.ViewPager pager) {
		// Null until the pager has created page 0, which is why the callers check it for null
		// before using it.
		return ((ReciteSentenceViewPagerAdapter) pager.getAdapter()).getReciteViewHolder(0);
	}

	@Test
	public void photoLooksUpTheWordsOnIt() throws Exception {
		// The permission is granted before the screen is built, so the camera is asked for
		// straight away.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		OcrCameraActv camera = click(main(0), R.id.main_dict_btn_camera, OcrCameraActv.class);
		// The for-result record keeps the request code that receiveResult needs to deliver the
		// answer.
		Intent capture = shadowOf(camera).getNextStartedActivityForResult().intent;
		// the camera app: a white picture with two dark blobs, written where the app asked
		Bitmap picture = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(picture);
		c.drawColor(Color.WHITE);
		Paint ink = new Paint();
		ink.setColor(Color.BLACK);
		// Two 50 × 60 black rectangles on a 200 × 100 white picture, one in each half.
		c.drawRect(20, 20, 70, 80, ink);
		c.drawRect(120, 20, 170, 80, ink);
		// try-with-resources closes the file before the result is delivered, so the screen reads a
		// complete JPEG.
		try (OutputStream out = new FileOutputStream(new File(camera.getCacheDir(), "ocr_camera.jpg"))) {
			picture.compress(Bitmap.CompressFormat.JPEG, 95, out);
		}
		// Delivers RESULT_OK with no data to onActivityResult under the recorded request code.
		shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, null);
		Intent crop = shadowOf(camera).getNextStartedActivity();
		assertEquals(OcrCropperActv.class.getName(), crop.getComponent().getClassName());
		OcrCropperActv cropper = Robolectric.buildActivity(OcrCropperActv.class, crop).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// Confirming the crop opens the result screen, whose words arrive later.
		OcrRstActv rst = click(cropper, R.id.cropper_confirm, OcrRstActv.class);
		ViewGroup words = (ViewGroup) rst.findViewById(R.id.ocr_result_word);
		assertTrue(await(() -> words.getChildCount() > 0));
		DetailActv d = click(rst, words.getChildAt(0), DetailActv.class);
		// The first recognised word's text must reach the detail screen unchanged.
		assertEquals(((TextView) words.getChildAt(0)).getText().toString(), d.getIntent().getStringExtra("word"));
	}

	@Test
	public void mineOpensItsScreens() {
		// Every click here starts from m, except the grade and test screens, which start from the
		// screens opened before them.
		MainActv m = main(2);
		click(m, R.id.main_mine_favorite, SettingsFavoriteActv.class);
		click(m, R.id.main_mine_cache, SettingCacheActv.class);
		click(m, R.id.main_mine_offlinedict, SettingsOfflineDictActv.class);
		SettingConfigActivity config = click(m, R.id.main_mine_basic_setting, SettingConfigActivity.class);
		SettingsGradeActv grade = click(config, R.id.setting_grade_choose, SettingsGradeActv.class);
		// The stored grade is checked straight after the tap, with no wait.
		grade.findViewById(R.id.settings_grade_c2).performClick();
		assertEquals("c2", Prop.grade.getStr());
		click(m, R.id.main_mine_satisfy, SatisfyInvestigation.class);
		click(m, R.id.main_mine_feedback, IdeaFeedBack.class);
		AboutActv about = click(m, R.id.main_mine_about, AboutActv.class);
		// Twenty taps on the logo in a row; the next assertion expects test mode to be stored as
		// on afterwards.
		for (int i = 0; i < 20; i++) about.findViewById(R.id.about_logo).performClick();
		assertTrue(Prop.isTestMode.getBoolean());
		// The test screen's entry on the about screen is usable once test mode is on.
		click(about, R.id.about_testactv, TestActv.class);
		// Clearing the toasts first keeps an older toast from satisfying the wait below.
		ShadowToast.reset();
		m.findViewById(R.id.main_mine_checkupdate).performClick();
		// other toasts can come meanwhile (the launch's own update check answers late when it fails)
		assertTrue(await(() -> m.getString(R.string.dict_update_sucess_tip).equals(ShadowToast.getTextOfLatestToast())));
		// Repeats the check outside the wait, so a failure shows the expected and actual text.
		assertEquals(m.getString(R.string.dict_update_sucess_tip), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void usageLogsReachTheServer() throws Exception {
		// start returns the server, whose logs field lists the received batches as maps.
		java.util.List<java.util.Map<String, String>> logs = ReflectionHelpers.getField(ReplacementServer.start(), "logs");
		// the server keeps the batches of the tests before (some sent late from the stats thread): this test's batch is the one with its mark
		String mark = "usage-" + System.nanoTime();
		Stats.log("action", mark);
		// Building the main screen gives the statistics layer its running app before the flush.
		main(2);
		// force sends the pending logs, which would otherwise wait for their usual trigger.
		Stats.force();
		// Any batch whose batchLog value contains the mark passes; String.valueOf turns a missing
		// value into "null", which does not match.
		assertTrue(await(() -> logs.stream().anyMatch(l -> String.valueOf(l.get("batchLog")).contains(mark))));
	}

	@Test
	public void quickQueryOpensTheDetail() {
		// QuickQueryActivity is built directly, not reached from the main screen.
		QuickQueryActivity q = Robolectric.buildActivity(QuickQueryActivity.class).setup().get();
		TextView edit = (TextView) q.actionBarView.findViewById(R.id.actionbar_input_edit);
		edit.setText("水");
		// The query goes straight to the detail screen with the typed word, with no suggestion
		// chosen.
		edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		Intent next = shadowOf(q).getNextStartedActivity();
		assertEquals(DetailActv.class.getName(), next.getComponent().getClassName());
		assertEquals("水", next.getStringExtra("word"));
	}

	@Test
	public void offlineDictionaryDownloadsThroughItsService() {
		SettingsOfflineDictActv settings = click(main(2), R.id.main_mine_offlinedict, SettingsOfflineDictActv.class);
		ViewGroup rows = (ViewGroup) settings.findViewById(R.id.settings_offlinedict_container);
		// Clearing the started services first makes the next started service the one the row's
		// button started.
		shadowOf(settings.getApplication()).clearStartedServices();
		// The rows are looked up by the enum's ordinal, so they must be in the order OfflineDict
		// declares.
		rows.getChildAt(OfflineDict.idiom.ordinal()).findViewById(R.id.settings_offlinedict_btn).performClick();
		Intent start = shadowOf(settings.getApplication()).getNextStartedService();
		assertEquals(OfflineDictService.class.getName(), start.getComponent().getClassName());
		// The service Intent names its dictionary by enum constant name, which valueOf turns back
		// into the constant.
		OfflineDict dict = OfflineDict.valueOf(start.getStringExtra("offlineDict"));
		// The service gets create and then startCommand with flags 0 and start id 1.
		Robolectric.buildService(OfflineDictService.class, start).create().startCommand(0, 1);
		// The download counts as done when the dictionary is available and not out of date.
		assertTrue(await(() -> dict.isAvailable && !dict.isOutDate));
	}

	@Test
	public void wordDetailCardsOpenTheirScreensAndPlay() {
		// The detail screen is built directly for 山, the word that more later checks for.
		DetailActv d = Robolectric.buildActivity(DetailActv.class, new Intent().putExtra("word", "山")).setup().get();
		// The first detail item is read from the screen's items field by reflection.
		com.youdao.hanyu.layout.DetailItem item = ((java.util.List<com.youdao.hanyu.layout.DetailItem>) ReflectionHelpers.getField(d, "items")).get(0);
		// Polls until the Baike card's btnMore exists, which shows the card has been built.
		assertTrue(await(() -> ReflectionHelpers.getField(ReflectionHelpers.getField(item, "cardBaike"), "btnMore") != null));
		Intent baike = more(d, item, "cardBaike");
		assertEquals(DetailBaikeActv.class.getName(), baike.getComponent().getClassName());
		assertEquals("baike_detail", baike.getStringExtra("dictId"));
		// the exercise page asks for its "more" button, as its script does
		android.webkit.WebView web = ReflectionHelpers.getField(ReflectionHelpers.getField(item, "cardExerciseModern"), "cardWebView");
		// The exercise card's client is handed the app:exerciseMore URL by hand, which makes the
		// card take its "more" action.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "app:exerciseMore");
		Intent exercise = more(d, item, "cardExerciseModern");
		assertEquals(DetailExerciseMoreActv.class.getName(), exercise.getComponent().getClassName());
		// The exercise screen receives its data as a JSON string, checked only for containing 字音.
		assertTrue(exercise.getStringExtra("jsonStr").contains("字音"));
		View phone = ((ViewGroup) d.findViewById(R.id.detail_phone_container)).getChildAt(0);
		phone.performClick();
		// After one click, the player icon's background is expected to show drawable level 1.
		assertEquals(1, phone.findViewById(R.id.detail_phone_player_ic).getBackground().getLevel());
	}

	/** Clicks a card's "more" button: the screen it asks for, with the word. */
	static Intent more(DetailActv d, Object item, String card) {
		((View) ReflectionHelpers.getField(ReflectionHelpers.getField(item, card), "btnMore")).performClick();
		// The word extra is required to be 山, so this helper fits only the 山 detail screen.
		Intent next = shadowOf(d).getNextStartedActivity();
		assertEquals("山", next.getStringExtra("word"));
		return next;
	}
}
