/*
 * Robolectric tests of the recitation flow, run against a local replacement server that is started
 * once for the class and stopped only briefly inside one test. Each test opens the recitation
 * screen for a poem, ticks its paragraph and follows the Intent it starts into the full-text
 * recitation screen or the sentence drill. The microphone, the recogniser callbacks, toasts and
 * dialogs are driven through Robolectric shadows. Work the app posts or runs off the main thread
 * is awaited with waitFor, which pumps the main looper until a condition holds.
 */
package com.youdao.hanyu.com.youdao.hanyu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.speechrecognition.SpeechRecognitionClient;
import com.youdao.hanyu.R;
import com.youdao.hanyu.YuwenApplication;
import com.youdao.hanyu.activity.ActvJobsTest;
import com.youdao.hanyu.com.youdao.hanyu.adapter.ReciteSentenceViewPagerAdapter;
import com.youdao.hanyu.com.youdao.hanyu.player.recite.ReciteFullTextClient;
import com.youdao.hanyu.com.youdao.hanyu.player.recite.ReciteMarkingTest;
import com.youdao.hanyu.server.ReplacementServer;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ReciteJobsTest {
    /**
     * The single-element JSON array the recitation screen is expected to put in its Intent, with
     * each line ending in an escaped newline; the retry Intent must carry the same string.
     */
    private static final String POEM = "[\"床前明月光，\\n疑是地上霜。\\n举头望明月，\\n低头思故乡。\\n\"]";

    @BeforeClass
    public static void server() throws Exception {
        // Shared by every test in the class; the sentence drill test stops it and restarts it in a
        // finally block so that later tests still find it running.
        ReplacementServer.start();
    }

    /** Robolectric reports no free storage unless told: the dictionaries' copy checks it. */
    @Before
    public void freeSpace() {
        org.robolectric.shadows.ShadowStatFs.registerStats(android.os.Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
    }

    @After
    public void releaseRecogniser() {
        // Each test ends by releasing the recogniser singleton obtained from the application
        // context.
        SpeechRecognitionClient.getInstance(RuntimeEnvironment.getApplication()).releaseInstance();
    }

    /** Job 1: the paragraphs of the text load; nothing ticked starts nothing; the ticked text goes to the recitation. */
    @Test
    public void tickedParagraphsGoToTheRecitation() throws Exception {
        ReciteActivity recite = openRecite();
        recite.findViewById(R.id.recite_choose_paragraph).performClick();
        recite.findViewById(R.id.recite_btn).performClick();
        // With no paragraph ticked, pressing recite must start no activity and show a toast
        // instead.
        assertNull(shadowOf(recite).getNextStartedActivity());
        assertEquals("请勾选背诵段落", toast());

        Intent full = tickAndRecite(recite);
        assertEquals(ReciteFullTextActivity.class.getName(), full.getComponent().getClassName());
        assertEquals(POEM, full.getStringExtra(ReciteFullTextActivity.IntentReciteTxt));
        assertEquals("静夜思", full.getStringExtra(ReciteFullTextActivity.IntentReciteTitle));

        // A second poem checks that the extra carries whichever text was opened, not a fixed one.
        full = tickAndRecite(openRecite("春晓"));
        assertEquals("[\"春眠不觉晓，\\n处处闻啼鸟。\\n夜来风雨声，\\n花落知多少。\\n\"]", full.getStringExtra(ReciteFullTextActivity.IntentReciteTxt));
    }

    /** Job 2: asks for the microphone, records through the recogniser, marks the text heard, scores it; retry restarts. */
    @Test
    public void wholeTextIsRecitedMarkedAndRetried() throws Exception {
        Intent full = tickAndRecite(openRecite());
        // Window focus is given because the test next expects the microphone permission request to
        // have been made.
        ReciteFullTextActivity screen = Robolectric.buildActivity(ReciteFullTextActivity.class, full).setup().windowFocusChanged(true).get();
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);

        ActvJobsTest.loudRecorder();
        allowRecording(screen);
        assertEquals("启动成功，开始工作", ShadowToast.getTextOfLatestToast());

        final TextView score = (TextView) screen.findViewById(R.id.recite_score_on_img);
        final View over = screen.findViewById(R.id.over_recite_view);
        android.view.ViewGroup content = (android.view.ViewGroup) screen.findViewById(R.id.content_layout);
        // The marked text view is taken as the second-to-last child of the content layout.
        final TextView marked = (TextView) content.getChildAt(content.getChildCount() - 2);
        // the score, the finished panel and the marked text come in three posts
        waitFor(() -> score.length() > 0 && over.getVisibility() == View.VISIBLE && marked.getText().toString().endsWith("（完）"));
        assertEquals("100 分", score.getText().toString());
        // The grid's first cell repeats the score shown on the image; the other two cells are
        // counts that stay zero when nothing is missed and no hint is used.
        assertEquals("[100, 0, 0]", grid(screen));
        ActvJobsTest.drawAllHeard(screen);
        assertEquals("床前明月光，\n疑是地上霜。\n举头望明月，\n低头思故乡。\n（完）", marked.getText().toString());

        screen.findViewById(R.id.recite_share_btn).performClick();
        // Picks the sixth entry of the share dialog; the started activity is a chooser whose
        // EXTRA_INTENT holds the share Intent.
        shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(5);
        Intent shared = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The elapsed time varies from run to run, so the subject is matched with \d+ seconds
        // rather than compared exactly.
        assertTrue(shared.getStringExtra(Intent.EXTRA_SUBJECT).matches("我用了\\d+秒背完了《静夜思》，得分100，你敢来挑战我吗？"));

        screen.findViewById(R.id.toolbar_retry).performClick();
        // Retry finishes the current screen and starts a new one for the same text.
        assertTrue(screen.isFinishing());
        Intent again = shadowOf(screen).getNextStartedActivity();
        assertEquals(ReciteFullTextActivity.class.getName(), again.getComponent().getClassName());
        assertEquals(POEM, again.getStringExtra(ReciteFullTextActivity.IntentReciteTxt));
    }

    /** A recording in which no voice is heard ends with the recogniser's "no voice" error, and nothing is scored. */
    @Test
    public void silentRecitationIsNotScored() throws Exception {
        ReciteFullTextActivity screen = Robolectric.buildActivity(ReciteFullTextActivity.class, tickAndRecite(openRecite())).setup().windowFocusChanged(true).get();
        // the microphone gives three seconds of silence at the pace of a real one, then ends
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            // 48000 samples read at 16 samples per millisecond (n / 16 ms of sleep per read) last
            // 3000 ms, which gives the three seconds of silence.
            int left = 48000;

            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                int n = Math.min(size, left);
                left -= n;
                try {
                    Thread.sleep(n / 16);
                } catch (InterruptedException e) {
                    // An interrupted read reports zero samples, so the recording ends early rather
                    // than throwing.
                    return 0;
                }
                return n;
            }
        });
        allowRecording(screen);
        waitFor(() -> "No Voice Detected!".equals(ShadowToast.getTextOfLatestToast()));
        // The finished panel stays GONE, which shows that no score was produced.
        assertEquals(View.GONE, screen.findViewById(R.id.over_recite_view).getVisibility());
    }

    /** The microphone allowed, and the recitation started on a mobile network. */
    private static void allowRecording(ReciteFullTextActivity screen) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // The result code 0 is PackageManager.PERMISSION_GRANTED. The call is made directly
        // because the shadow only records the request and never answers it.
        screen.onRequestPermissionsResult(ReciteFullTextActivity.PERMISSIONCODE, new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{0});
        Dialog notWifi = ShadowDialog.getLatestDialog();
        ((android.support.v7.app.AlertDialog) notWifi).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work that confirming the dialog posts, so that recording has begun when this
        // returns.
        ShadowLooper.idleMainLooper();
    }

    /** Each hint asked for and each missed word costs the score: right words in percent, less the hints. */
    @Test
    public void missedWordsAndHintsLowerTheScore() throws Exception {
        // Window focus is not given here: the recogniser listener is called directly instead of
        // recording, so the microphone is never needed.
        ReciteFullTextActivity screen = Robolectric.buildActivity(ReciteFullTextActivity.class, tickAndRecite(openRecite())).setup().get();
        // Asks for two hints; the dialog shows the first line, and both hints appear in the grid
        // as the second count.
        screen.findViewById(R.id.recite_tips_btn).performClick();
        screen.findViewById(R.id.recite_tips_btn).performClick();
        TextView tip = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_text);
        assertEquals("床前明月光", tip.getText().toString());

        // The listener is taken by reflection so that a recognition result can be delivered
        // without a microphone or server.
        recogniserListener(screen).onMessage(ReciteMarkingTest.heard("床前明月光疑是地上霜举头望明月低头思故乡", 3, 12));
        final TextView score = (TextView) screen.findViewById(R.id.recite_score_on_img);
        waitFor(() -> score.getText().toString().endsWith("分"));
        assertEquals("88 分", score.getText().toString());
        // Same score as the image, followed by the two counts that lowered it from 100.
        assertEquals("[88, 2, 2]", grid(screen));
        ActvJobsTest.drawAllHeard(screen);
    }

    /** Job 3: the sentence pairs page by page; a recording is scored by the assessment API, a typed answer checked. */
    @Test
    public void sentenceDrillScoresRecordingAndTypedAnswer() throws Exception {
        final ReciteActivity recite = openRecite();
        recite.findViewById(R.id.recite_btn_sentence).performClick();
        final Intent[] next = new Intent[1];
        // The started Intent is saved into next[0] as soon as it is read, because each read of
        // getNextStartedActivity consumes it. A toast also ends the wait, and the assertNull below
        // then fails the test.
        waitFor(() -> next[0] != null || (next[0] = shadowOf(recite).getNextStartedActivity()) != null || toast() != null);
        assertNull(toast());
        assertEquals(ReciteSentenceActivity.class.getName(), next[0].getComponent().getClassName());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ReciteSentenceActivity drill = Robolectric.buildActivity(ReciteSentenceActivity.class, next[0]).setup().get();
        ViewPager pager = (ViewPager) drill.findViewById(R.id.view_pager);
        // The four lines form two sentence pairs, so the pager has two pages.
        assertEquals(2, pager.getAdapter().getCount());
        final ReciteSentenceViewPagerAdapter adapter = (ReciteSentenceViewPagerAdapter) pager.getAdapter();
        // page 0 is wired (its punctuation shown) a second after the screen starts
        waitFor(() -> adapter.getReciteViewHolder(0) != null && adapter.getReciteViewHolder(0).fistSenPuncTextView.length() > 0);
        final ReciteSentenceViewPagerAdapter.ViewHolder page = adapter.getReciteViewHolder(0);

        // voice: the host's microphone gives silence, which the assessment scores as nothing said
        drill.findViewById(R.id.recite_sentence_switch).performClick();
        View record = drill.findViewById(R.id.voice_img_btn);
        // A down followed by an up event acts as press-and-release on the record button. Both
        // events use downTime 0, the current time, coordinates 0,0 and no meta state.
        record.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
        record.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
        waitFor(() -> page.correctImageView.getVisibility() == View.VISIBLE && page.reciteTextIn.length() > 0);
        assertEquals("????", page.reciteTextIn.getText().toString());
        assertEquals(R.drawable.icon_sentence_wrong, shadowOf(page.correctImageView.getDrawable()).getCreatedFromResId());

        // typed: the answer shown is typed back
        drill.findViewById(R.id.recite_sentence_switch).performClick();
        String answer = page.correctTextView.getText().toString();
        // Either second line is accepted, since the assertion does not fix which line page 0 asks
        // for.
        assertTrue(answer.equals("疑是地上霜") || answer.equals("举头望明月"));
        page.reciteTextIn.setText(answer);
        // Pressing Enter submits the typed answer for checking, and the result icon is checked
        // straight after.
        page.reciteTextIn.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals(R.drawable.icon_sentence_right, shadowOf(page.correctImageView.getDrawable()).getCreatedFromResId());

        // voice with no server to take the recording: the failed upload is marked wrong
        drill.findViewById(R.id.recite_sentence_switch).performClick();
        // With the server stopped the upload fails; the finally block restarts the server even if
        // the assertions fail.
        ReplacementServer.stop();
        try {
            record.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
            record.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
            waitFor(() -> shadowOf(page.correctImageView.getDrawable()).getCreatedFromResId() == R.drawable.icon_sentence_wrong);
            assertEquals(R.drawable.icon_sentence_wrong, shadowOf(page.correctImageView.getDrawable()).getCreatedFromResId());
        } finally {
            ReplacementServer.start();
        }
    }

    /**
     * Opens the poem used by most tests.
     */
    private static ReciteActivity openRecite() throws Exception {
        return openRecite("静夜思");
    }

    /**
     * Returns the recitation screen only once its paragraph list has an adapter and its title
     * equals the requested key. If the list has no adapter within waitFor's limit, the test fails
     * instead.
     */
    private static ReciteActivity openRecite(String key) throws Exception {
        // the start-up the splash runs once its permissions are granted
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(YuwenApplication.SensitivePermissions);
        com.youdao.hanyu.com.youdao.hanyu.db.DBManagerTest.initApp();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReciteActivity.class);
        intent.putExtra("key", key);
        intent.putExtra("datatype", "classical3_0");
        // The list adapter is set later than setup(), which is why the list is polled below.
        final ReciteActivity recite = Robolectric.buildActivity(ReciteActivity.class, intent).setup().get();
        final ListView list = (ListView) recite.findViewById(R.id.recite_paragraph_list);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(key, ((TextView) recite.findViewById(R.id.recite_title)).getText().toString());
        return recite;
    }

    /**
     * Returns the Intent started by pressing recite after ticking the only paragraph, or null if
     * nothing was started.
     */
    private static Intent tickAndRecite(ReciteActivity recite) {
        ListView list = (ListView) recite.findViewById(R.id.recite_paragraph_list);
        recite.findViewById(R.id.recite_choose_paragraph).performClick();
        // Robolectric does not lay out list rows by itself; populateItems creates them so that the
        // tick box can be clicked.
        shadowOf(list).populateItems();
        // Each poem opened here is expected to load as a single paragraph.
        assertEquals(1, list.getChildCount());
        list.getChildAt(0).findViewById(R.id.check_view).performClick();
        recite.findViewById(R.id.recite_btn).performClick();
        return shadowOf(recite).getNextStartedActivity();
    }

    /**
     * Returns null when no toast has been shown. A toast with a custom view is read from its
     * toast_tv text view, and a plain toast through the shadow's recorded text.
     */
    private static String toast() {
        android.widget.Toast t = ShadowToast.getLatestToast();
        if (t == null) return null;
        return t.getView() == null ? ShadowToast.getTextOfLatestToast() : ((TextView) t.getView().findViewById(R.id.toast_tv)).getText().toString();
    }

    /**
     * Renders the first three grid items, each a Map read under "grid_up_view", as "[a, b, c]",
     * for example "[100, 0, 0]". The adapter must hold at least three items.
     */
    private static String grid(ReciteFullTextActivity screen) {
        GridView grid = (GridView) screen.findViewById(R.id.recite_score_gridview);
        StringBuilder b = new StringBuilder("[");
        for (int i = 0; i < 3; i++) b.append(i == 0 ? "" : ", ").append(((Map<?, ?>) grid.getAdapter().getItem(i)).get("grid_up_view"));
        return b.append(']').toString();
    }

    /**
     * Reads the activity's private reciteServerListener field so that tests can feed it
     * recognition messages.
     */
    private static ReciteFullTextClient.ReciteServerListener recogniserListener(ReciteFullTextActivity screen) throws Exception {
        Field f = ReciteFullTextActivity.class.getDeclaredField("reciteServerListener");
        f.setAccessible(true);
        return (ReciteFullTextClient.ReciteServerListener) f.get(screen);
    }

    /**
     * Polls for at most 1000 rounds. Each round advances the main looper by 10 ms and sleeps 10 ms
     * of real time, so background threads get about ten seconds.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        // A last check that fails the test if the condition never became true within the limit.
        assertTrue(done.getAsBoolean());
    }
}
