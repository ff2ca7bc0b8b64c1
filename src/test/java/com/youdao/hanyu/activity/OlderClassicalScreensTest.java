/*
 * Starts the classical and recitation screens directly, with the extras each one reads. Before
 * every test it starts the server and runs ActvJobsTest's guided step, and after every test it
 * runs that class's restart step. Native graphics mode measures text for real, so the characters
 * of the landscape body get laid-out positions that touch can aim at. The tests go through three
 * paths: from a dataline book to its word list and then to a word; from a tap or a long press on a
 * character to the lookup; and from simulated microphone input, through the recitation threads, to
 * the finished poem.
 */
package com.youdao.hanyu.activity;

import static com.youdao.hanyu.activity.ActvJobsTest.await;
import static com.youdao.hanyu.activity.ActvJobsTest.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.fenridor.basic.TStream;
import com.youdao.hanyu.R;
import com.youdao.hanyu.com.youdao.hanyu.render.Ele;
import com.youdao.hanyu.server.ReplacementServer;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.TimeUnit;

/** The older classical and recitation screens that nothing starts, each started with the extras it reads. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OlderClassicalScreensTest {
	/**
	 * A plain ActvJobsTest instance, used only for its per-test guided and restart steps.
	 */
	private final ActvJobsTest guide = new ActvJobsTest();

	/** The server, and what GuideActv leaves behind (as for MainActv's jobs). */
	@Before
	public void guided() throws Exception {
		// Unlike the other classes, this one starts the server before each test rather than once
		// per class.
		ReplacementServer.start();
		guide.guided();
	}

	@After
	public void restart() {
		guide.restart();
	}

	@Test
	public void datalineBookOpensItsWordsAndAWord() throws Exception {
		// The bundled dataline asset is read as a JSON array, and its second entry, turned back
		// into a string, becomes the jsonStr extra.
		JSONArray lines = new JSONArray(TStream.read2Str(RuntimeEnvironment.getApplication().getAssets().open("cache/param_classical_dataline.json")));
		String words = lines.getJSONObject(1).toString();
		AncientDatalineDetailActv detail = Robolectric.buildActivity(AncientDatalineDetailActv.class, new Intent().putExtra("jsonStr", words)).setup().get();
		ListView list = (ListView) detail.findViewById(R.id.list);
		// Row 1 is built straight from the adapter rather than found among laid-out children; the
		// first child of its first child is the book view that gets clicked.
		View row = list.getAdapter().getView(1, null, list);
		View book = ((ViewGroup) ((ViewGroup) row).getChildAt(0)).getChildAt(0);
		// ActvJobsTest.click clicks the view and returns the screen that was started, as the given
		// class.
		AncientDatalineWordsActv wordsActv = click(detail, book, AncientDatalineWordsActv.class);
		assertEquals("shici_1", wordsActv.getIntent().getStringExtra("key"));
		ListView wordList = (ListView) wordsActv.findViewById(R.id.classical_dataline_words_list);
		// The word list fills asynchronously, so the test waits for an adapter with at least one
		// row.
		assertTrue(await(() -> wordList.getAdapter() != null && wordList.getAdapter().getCount() > 0));
		View first = wordList.getAdapter().getView(0, null, wordList);
		DetailActv d = click(wordsActv, first, DetailActv.class);
		// The row's tag is the word passed on as "word", and the detail screen opens in ancient
		// mode.
		assertEquals(first.getTag(), d.getIntent().getStringExtra("word"));
		assertTrue(d.getIntent().getBooleanExtra("ancientModel", false));
	}

	@Test
	public void landscapeTextExplainsAndLooksUpItsWords() {
		// The first line holds a plain run, "低头思", at character indices 0 to 2, and the run "故乡",
		// at 3 and 4, whose "e" value "1" points at the explanation entry with that key; "m" holds
		// the line's meaning.
		String text = "{\"text\":[[{\"c\":[\"低头思\",{\"t\":\"故乡\",\"e\":\"1\"}],\"m\":[\"低下头来思念故乡。\"]}]],"
				+ "\"explanation\":{\"1\":{\"word\":\"故乡\",\"meaning\":\"家乡\"}}}";
		ClassicalLandscapeActv l = Robolectric.buildActivity(ClassicalLandscapeActv.class, new Intent().putExtra("jsonStr", text)).setup().get();
		View body = l.findViewById(R.id.classical_landscape_body);
		// Reflection reads the body's private eles list, takes its first element (the first line)
		// and then that element's own eles, which are the characters.
		List<Ele> chars = ReflectionHelpers.getField(((List<?>) ReflectionHelpers.getField(body, "eles")).get(0), "eles");
		// A plain tap on index 3, the first character of the explained run, shows the tooltip with
		// its more button gone.
		touch(body, chars.get(3), 0);
		assertTrue(l.findViewById(R.id.tooltip_body).isShown());
		View more = l.findViewById(R.id.tooltip_btn_more);
		assertEquals(View.GONE, more.getVisibility());
		// A 600 ms press on index 2, the last character of the plain run, makes the more button
		// show; clicking it starts DetailActv for that character, "思", in ancient mode.
		touch(body, chars.get(2), 600);
		assertTrue(await(() -> more.isShown()));
		more.performClick();
		Intent next = shadowOf(l).getNextStartedActivity();
		assertEquals(DetailActv.class.getName(), next.getComponent().getClassName());
		assertEquals("思", next.getStringExtra("word"));
		assertTrue(next.getBooleanExtra("ancientModel", false));
	}

	/** A tap on the character, or a press held for ms. */
	static void touch(View body, Ele c, long ms) {
		// Both events share the down time t, and the up event is stamped t + ms. Idling the looper
		// for ms in between lets any long-press callback posted on the down event fall due, so ms
		// 0 gives a tap.
		long t = SystemClock.uptimeMillis();
		float x = c.locationInBody.exactCenterX(), y = c.locationInBody.exactCenterY();
		body.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
		body.dispatchTouchEvent(MotionEvent.obtain(t, t + ms, MotionEvent.ACTION_UP, x, y, 0));
		// Runs whatever the up event posted, such as showing the tooltip.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void recitationIsHeardAndFinished() throws Exception {
		// a loud tone at twice a real recorder's pace (in wall time: the screen replays what was heard at its own pace)
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
				// The wave is a square one with a 20-sample period and an amplitude of ±3000. The
				// sleep of size/32 ms delivers 32 samples per millisecond, so a read of 1024
				// samples takes 32 ms.
				for (int i = 0; i < size; i++) data[offset + i] = (short) (i % 20 < 10 ? 3000 : -3000);
				try {
					Thread.sleep(size / 32);
				} catch (InterruptedException e) {
					// Once interrupted, the read reports no samples, so a reading thread that is
					// being stopped gets nothing more.
					return 0;
				}
				return size;
			}
		});
		// The recording permission is granted up front, so the screen can open the recorder
		// without asking.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
		String poem = "床前明月光，疑是地上霜。举头望明月，低头思故乡。";
		ReciteGoActivity go = Robolectric.buildActivity(ReciteGoActivity.class, new Intent().putExtra("txt", poem).putExtra("title", "静夜思")).setup().get();
		// Window focus is given by hand, since setup() does not give it here; idle then runs what
		// the focus change posted, including the dialog answered next.
		go.onWindowFocusChanged(true);
		shadowOf(Looper.getMainLooper()).idle();
		// not on Wi-Fi: the user agrees; the first-time guide closes after 3 s
		((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// 3600 ms of looper time covers the 3 s guide with some margin.
		ShadowLooper.idleMainLooper(3600, TimeUnit.MILLISECONDS);
		TextView content = (TextView) go.findViewById(R.id.recite_content);
		// The poem's text is shown as it is heard, so its opening characters appear before the
		// whole poem.
		assertTrue("heard and shown as it comes", await(() -> content.getText().toString().startsWith("床前")));
		View finish = go.findViewById(R.id.recite_finish_view);
		assertTrue(await(() -> finish.getVisibility() == View.VISIBLE));
		// nothing of it runs on after the test: the helper's recording and queries and the replay end, what they posted is drawn
		Thread record = ReflectionHelpers.getField(ReflectionHelpers.getField(go, "helper"), "recordThread");
		for (Thread t : new Thread[] {record, ReflectionHelpers.getField(record, "queryThread"), ReflectionHelpers.getField(go, "CountTask")}) {
			t.join(10000);
			assertTrue(t + " ended", !t.isAlive());
		}
		// After the threads end, idling draws what they last posted, so the full poem can be
		// compared.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(poem, content.getText().toString());
	}
}
