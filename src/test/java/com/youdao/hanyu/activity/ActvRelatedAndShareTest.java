/*
 * Covers the detail's related-words "more" page and the shares made from the mine tab and from a
 * finished recitation. Setup, teardown and most helpers come from ActvJobsTest. A tap on a word
 * lands at the spot the custom body layout drew it, which wordAt finds by walking the body's Span
 * and Div elements. A share's outcome is read from the toast that the chosen share platform shows,
 * after the platform is picked by its position in the share dialog.
 */
package com.youdao.hanyu.activity;

import static com.youdao.hanyu.activity.ActvJobsTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.youdao.hanyu.R;
import com.youdao.hanyu.com.youdao.hanyu.render.BodyLayout;
import com.youdao.hanyu.com.youdao.hanyu.render.Div;
import com.youdao.hanyu.com.youdao.hanyu.render.Span;
import com.youdao.hanyu.layout.DetailItem;
import com.youdao.hanyu.server.ReplacementServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** The detail's related-words "more" page and the Actv generation's shares. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ActvRelatedAndShareTest {
	@BeforeClass
	public static void server() throws Exception {
		// The server is the same replacement server ActvJobsTest uses, and it is started before
		// any screen is built.
		ReplacementServer.start();
	}

	/** What GuideActv leaves behind, as for the other Actv jobs. */
	@Before
	public void guided() throws InterruptedException {
		// A fresh ActvJobsTest instance is enough, because guided and restart touch only static
		// state.
		new ActvJobsTest().guided();
	}

	@After
	public void restart() {
		new ActvJobsTest().restart();
	}

	@Test
	public void relatedWordsMoreListsThemAndOpensOne() throws Exception {
		// ancientModel is sent as false, and the "more" intent checked later must carry that value
		// on.
		DetailActv d = Robolectric.buildActivity(DetailActv.class, new Intent().putExtra("word", "月").putExtra("ancientModel", false)).setup().get();
		DetailItem item = ((List<DetailItem>) ReflectionHelpers.getField(d, "items")).get(0);
		Object card = ReflectionHelpers.getField(item, "cardWordsEntryModern");
		assertTrue(await(() -> ReflectionHelpers.getField(card, "btnMore") != null));
		((View) ReflectionHelpers.getField(card, "btnMore")).performClick();
		Intent more = shadowOf(d).getNextStartedActivity();
		assertEquals(DetailRelatedMoreActv.class.getName(), more.getComponent().getClassName());
		assertEquals("月", more.getStringExtra("word"));
		assertFalse(more.getBooleanExtra("ancientModel", true));
		// The related-words JSON handed to the "more" page must hold four entries under "first".
		assertEquals(4, new JSONObject(more.getStringExtra("jsonStr")).getJSONArray("first").length());

		DetailRelatedMoreActv page = Robolectric.buildActivity(DetailRelatedMoreActv.class, more).setup().get();
		ViewGroup cards = (ViewGroup) page.findViewById(R.id.detail_relatedmore_cnt);
		// The page must build exactly three cards from the data it is given.
		assertEquals(3, cards.getChildCount());
		BodyLayout first = (BodyLayout) cards.getChildAt(0).findViewById(R.id.detail_card_body);
		android.graphics.Rect at = wordAt(first, "月台");
		assertNotNull(at);
		long t = SystemClock.uptimeMillis();
		// Down and up 50 ms apart at the centre of the word's rectangle, both sent to the body
		// that owns that rectangle, make a tap on the word.
		first.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at.exactCenterX(), at.exactCenterY(), 0));
		first.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, at.exactCenterX(), at.exactCenterY(), 0));
		shadowOf(Looper.getMainLooper()).idle();
		Intent detail = shadowOf(page).getNextStartedActivity();
		assertEquals(DetailActv.class.getName(), detail.getComponent().getClassName());
		assertEquals("月台", detail.getStringExtra("word"));
	}

	/** Where the body draws the word. */
	static android.graphics.Rect wordAt(Object holder, String word) {
		// The search is recursive and depth-first: a Span whose txt equals the word gives its
		// locationInBody, and a Div is searched in turn. The Div is searched twice on a hit, once
		// to test and once to return, and null comes back if the word is nowhere in the body.
		for (Object e : (List<?>) ReflectionHelpers.getField(holder, "eles")) {
			if (e instanceof Span && word.equals(((Span) e).txt)) return ((Span) e).locationInBody;
			if (e instanceof Div && wordAt(e, word) != null) return wordAt(e, word);
		}
		return null;
	}

	@Test
	public void mineAndRecitationShareWhatTheyShow() {
		MainActv m = ActvJobsTest.main(2);
		m.findViewById(R.id.main_mine_qzoneshare).performClick();
		// The share click opens its dialog asynchronously, so the test waits for it before picking
		// a platform.
		assertTrue(await(() -> ShadowDialog.getLatestDialog() != null));
		sharePick(3);
		assertEquals("分享到QQ好友：语文达人 http://www.app.example（此处不可用）", ShadowToast.getTextOfLatestToast());

		ReciteActv r = Robolectric.buildActivity(ReciteActv.class, new Intent().putExtra("key", "静夜思").putExtra("from", "home")).setup().get();
		ListView paragraphs = (ListView) r.findViewById(R.id.recite_paragraph_list);
		// the check-all row is the list's header: in the screen only once the list has laid out the answer
		assertTrue(await(() -> paragraphs.getAdapter() != null && paragraphs.getAdapter().getCount() > 1 && r.findViewById(R.id.check_all_layout) != null));
		r.findViewById(R.id.recite_choose_paragraph).performClick();
		r.findViewById(R.id.check_all_layout).performClick();
		ActvJobsTest.loudRecorder();
		shadowOf(r.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE);
		ReciteTestActivity test = ActvJobsTest.click(r, R.id.recite_btn, ReciteTestActivity.class);
		test.onWindowFocusChanged(true);
		shadowOf(Looper.getMainLooper()).idle();
		((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		View over = test.findViewById(R.id.over_recite_view);
		// Only the finish view is awaited here, because the score is checked through the shared
		// text instead.
		assertTrue(await(() -> over.getVisibility() == View.VISIBLE));
		test.findViewById(R.id.recite_share_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		sharePick(3);
		String shared = ShadowToast.getTextOfLatestToast();
		// The seconds and the time are matched as any digits, and the host as any non-space run,
		// so only the title, score, wrong-word count and tips count are fixed.
		assertTrue(shared, shared.matches("分享到QQ好友：我用了\\d+秒背完了《静夜思》，得分100，你敢来挑战我吗？ "
				+ "http://\\S+/k12yuwen/html/recite.html\\?title=静夜思&score=100&wrongWord=0&tipsCount=0&time=\\d+（此处不可用）"));
		// Waits for all recognition work to be drawn, so none of it runs into the next test.
		ActvJobsTest.drawAllHeard(test);
	}

	/** Picks a platform in the share SDK's dialog. */
	static void sharePick(int platform) {
		// The latest dialog is cast to the platform AlertDialog, not the support one, and the item
		// click at that position is followed by an idle so the share's toast gets posted.
		ListView platforms = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		shadowOf(platforms).performItemClick(platform);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
