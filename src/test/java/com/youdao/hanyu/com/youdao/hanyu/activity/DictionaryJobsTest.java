/*
 * End-to-end tests of the dictionary screens: search input and suggestions, the detail screen's
 * cards and links, handwriting, the stroke and radical index, the daily idiom, the quick look-up
 * notification, recovery when the network returns and photo look-up. They also cover DBClient
 * queries called directly. Each test is treated as a process of its own: newProcess clears the
 * InnerDictDB handles and start flags before and after it, and olderDataStarted waits until App's
 * start-up thread has ended. main() goes through SplashActivity to MainActivity as a real start
 * would. Every wait goes through until, which returns the awaited value itself, and answer() turns
 * a DBClient callback into a return value.
 */
package com.youdao.hanyu.com.youdao.hanyu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import com.youdao.hanyu.com.youdao.hanyu.adapter.InputSuggestAdapter;
import com.youdao.hanyu.com.youdao.hanyu.callback.YuwenCallBack;
import com.youdao.hanyu.com.youdao.hanyu.db.DBClient;
import com.youdao.hanyu.com.youdao.hanyu.db.DBManager;
import com.youdao.hanyu.com.youdao.hanyu.db.InnerDictDB;
import com.youdao.hanyu.com.youdao.hanyu.db.model.Index;
import com.youdao.hanyu.com.youdao.hanyu.db.model.Suggest;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
public class DictionaryJobsTest {
    /**
     * One server for the whole class. networkBackRunsTheOnlineLookUpAgain stops it and starts it
     * again within its own test.
     */
    @BeforeClass
    public static void server() throws Exception {
        ReplacementServer.start();
    }

    @AfterClass
    public static void stopServer() {
        ReplacementServer.stop();
    }

    /** Each test is a process of its own: it starts, and leaves the next test, without another one's databases. */
    @org.junit.Before
    @org.junit.After
    public void newProcess() {
        // Every InnerDictDB handle is nulled, so the next start opens its own databases.
        for (com.youdao.hanyu.com.youdao.hanyu.db.InnerDictDB d : com.youdao.hanyu.com.youdao.hanyu.db.InnerDictDB.values()) d.db = null;
        com.youdao.hanyu.YuwenApplication.isAvailable = false;
        com.youdao.hanyu.YuwenApplication.isIniting = false;
        DBManager.isAvailable = false;
    }

    /**
     * App.init waits for the older data layer's flag: it is this test's own once App's start-up thread, begun before
     * the test, has ended (a flag cleared here after that thread set it would hold App.init for ever).
     */
    @org.junit.Before
    public void olderDataStarted() {
        // until treats false as not yet, so this returns once the thread has ended.
        until(() -> !com.youdao.hanyu.com.youdao.hanyu.db.DBManagerTest.appStartUpRunning());
    }

    /** The main screen as the splash opens it once the guide has stored a grade. */
    static MainActivity main() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA);
        // getDatabasePath("x") is used only to reach the databases directory. Both paths get
        // 100000 total, free and available blocks in the shadow StatFs.
        ShadowStatFs.registerStats(app.getDatabasePath("x").getParent(), 100000, 100000, 100000);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        LocalStorage.grade.setStr("x1");
        LocalStorage.guideVer.setInt(9);
        // the splash routes one second after it starts, by what the start-up thread found: that thread is done first
        com.youdao.hanyu.com.youdao.hanyu.db.DBManagerTest.initApp();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Waits up to until's limit for the splash to start an activity, then returns that Intent.
        Intent next = until(() -> shadowOf(splash).getNextStartedActivity());
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The main screen is built from the splash's own Intent.
        return start(MainActivity.class, next);
    }

    static <T extends Activity> T start(Class<T> cls, Intent intent) {
        // Builds the screen and then idles, so tasks posted during setup have run when it is
        // returned.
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
            // Allows at most 400 rounds. Each round moves the looper's clock 100 ms, calls value
            // and sleeps 20 ms, so at least 8 s of real time pass before the timeout.
            for (int i = 0; i < 400; i++) {
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
                T v = value.call();
                // Any non-null result other than Boolean.FALSE ends the wait. A boolean condition
                // therefore returns TRUE, and a lookup returns the value it found.
                if (v != null && !Boolean.FALSE.equals(v)) return v;
                Thread.sleep(20);
            }
        } catch (Exception e) {
            // Checked exceptions from value are wrapped. An AssertionError raised inside value is
            // an Error, so it passes through unwrapped.
            throw new RuntimeException(e);
        }
        throw new AssertionError("timed out");
    }

    static Intent next(Activity a, Class<?> expected) {
        // Waits for the started Intent and then checks its target class.
        Intent i = until(() -> shadowOf(a).getNextStartedActivity());
        assertEquals(expected.getName(), i.getComponent().getClassName());
        return i;
    }

    static TextView text(View root, String s) {
        // Matches on a part of the text, and the view itself must be VISIBLE; the parents'
        // visibility is not checked. The search is pre-order and returns null when nothing
        // matches.
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(s) && root.getVisibility() == View.VISIBLE) return (TextView) root;
        if (root instanceof ViewGroup) {
            for (int k = 0; k < ((ViewGroup) root).getChildCount(); k++) {
                TextView t = text(((ViewGroup) root).getChildAt(k), s);
                if (t != null) return t;
            }
        }
        return null;
    }

    /** Clicks the view or the nearest parent that takes clicks (a tab's indicator). */
    static void click(View v) {
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        // Some ancestor must have a click listener; the walk upward has no other stop.
        v.performClick();
        // Idles so the work the click posted runs before the caller goes on.
        idle();
    }

    static void clickSpan(TextView t, String word) {
        // The text must be Spanned. The cast fails otherwise.
        Spanned sp = (Spanned) t.getText();
        for (ClickableSpan c : sp.getSpans(0, sp.length(), ClickableSpan.class)) {
            // A span matches when the text it covers equals word exactly, and the first such span
            // is used.
            if (sp.subSequence(sp.getSpanStart(c), sp.getSpanEnd(c)).toString().equals(word)) {
                // Calls onClick directly, with no touch event, so layout and position play no
                // part.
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
        InputActivity input = start(InputActivity.class, next(main, InputActivity.class));
        TextView box = (TextView) input.findViewById(R.id.toolbar_input_edit);
        ListView list = (ListView) input.findViewById(R.id.input_suggest);
        // Searching with an empty box must start nothing.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();
        assertNull(shadowOf(input).getNextStartedActivity());
        box.setText("明");
        until(() -> list.getAdapter().getCount() > 1);
        // Clicks the first suggestion through the shadow list, which needs no laid-out row.
        shadowOf(list).performItemClick(0);
        Intent detail = next(input, DetailActivity.class);
        assertEquals("明", detail.getStringExtra("word"));
        // The box still holds 明, so searching again opens the same word.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("明", next(input, DetailActivity.class).getStringExtra("word"));
    }

    @Test
    public void detailMergesLookupsAndOpensWhatItsCardsName() {
        // The Intent is only built here. main() below still runs first, so the application has
        // started before the detail screen opens.
        Intent sent = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class).putExtra("word", "明月").putExtra("ancientModel", false);
        main();
        DetailActivity detail = start(DetailActivity.class, sent);
        View root = detail.findViewById(android.R.id.content);
        // Waits for the online card's heading, which shows that the look-ups have merged into the
        // screen.
        until(() -> text(root, "网络释义"));
        ((android.widget.TabHost) detail.findViewById(R.id.detail_selector)).setCurrentTab(1);
        idle();
        // The second tab lists a quoted text, and clicking it opens ClassicalActivity with its
        // title.
        TextView hint = until(() -> text(root, "《静夜思》"));
        hint.performClick();
        Intent classical = next(detail, ClassicalActivity.class);
        assertEquals("静夜思", classical.getStringExtra("title"));
        assertNotNull(text(root, "míng yuè"));

        detail.findViewById(R.id.toolbar_favorite).performClick();
        // The favourite is stored under the word with type 0.
        assertTrue(com.youdao.hanyu.com.youdao.hanyu.db.DBClient.favorite("明月", 0));
        // Clicking the reading must not throw; nothing else is asserted about it.
        detail.findViewById(R.id.detail_phone_container).findViewById(R.id.detail_phone).performClick();

        // new Intent(sent) copies the extras and then replaces only the word. The typo box must
        // offer 明月 for 明夜.
        DetailActivity typo = start(DetailActivity.class, new Intent(sent).putExtra("word", "明夜"));
        TextView near = until(() -> text(typo.findViewById(R.id.detail_typo_box), "明月"));
        near.performClick();
        assertEquals("明月", next(typo, DetailActivity.class).getStringExtra("word"));

        // Stored before the screen is built, so the detail screen reads it at start.
        LocalStorage.detailTabClassical.setBoolean(false);
        DetailActivity ch = start(DetailActivity.class, new Intent(sent).putExtra("word", "月"));
        // Clicks the 月亮 span inside the line that contains 开头：, which opens that word's detail.
        clickSpan(until(() -> text(ch.findViewById(android.R.id.content), "开头：")), "月亮");
        assertEquals("月亮", next(ch, DetailActivity.class).getStringExtra("word"));

        DetailActivity baike = start(DetailActivity.class, new Intent(sent).putExtra("word", "李白"));
        until(() -> text(baike.findViewById(R.id.detail_modern), "百科"));
    }

    @Test
    public void detailCardsAndMenuOpenTheirPagesAndHotWordsLookUp() {
        Intent sent = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class).putExtra("word", "李白");
        MainActivity main = main();
        DetailActivity baike = start(DetailActivity.class, sent);
        // The 查看更多 text view itself may not take clicks. click() climbs to the nearest parent that
        // does.
        click(until(() -> text(baike.findViewById(R.id.detail_modern), "查看更多")));
        Intent more = next(baike, BaikeDetailActivity.class);
        assertEquals("李白", more.getStringExtra("word"));
        BaikeDetailActivity page = start(BaikeDetailActivity.class, more);
        // The wait ends once the page has loaded data into its WebView with loadDataWithBaseURL.
        until(() -> shadowOf((android.webkit.WebView) page.findViewById(R.id.webview)).getLastLoadDataWithBaseURL());

        DetailActivity ch = start(DetailActivity.class, new Intent(sent).putExtra("word", "月"));
        click(until(() -> text(ch.findViewById(R.id.detail_modern), "加载更多")));
        Intent related = next(ch, DetailRelateMoreActivity.class);
        assertEquals("月", related.getStringExtra("word"));
        // The related-words screen receives the word, a JSON string that contains 月台, and the
        // ancientModel flag.
        assertTrue(related.getStringExtra("jsonStr").contains("月台"));
        assertTrue(related.hasExtra("ancientModel"));
        ch.findViewById(R.id.toolbar_menu).performClick();
        idle();
        // The menu is a PopupWindow: its content is descended through first children until the
        // ListView, whose first item opens feedback.
        View items = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        while (!(items instanceof ListView)) items = ((ViewGroup) items).getChildAt(0);
        shadowOf((ListView) items).performItemClick(0);
        next(ch, FeedbackActivity.class);

        main.findViewById(R.id.main_dict_search_bar).performClick();
        InputActivity input = start(InputActivity.class, next(main, InputActivity.class));
        // Clicking a hot word fills the box, so the search that follows looks that word up.
        click(until(() -> text(input.findViewById(R.id.suggest_hot_word_layout), "画蛇添足")));
        ((TextView) input.findViewById(R.id.toolbar_input_edit)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("画蛇添足", next(input, DetailActivity.class).getStringExtra("word"));
    }

    @Test
    public void handwritingFillsTheInput() {
        MainActivity main = main();
        main.findViewById(R.id.main_dict_btn_handwrite).performClick();
        InputActivity input = start(InputActivity.class, next(main, InputActivity.class));
        // Moves the looper 600 ms, so tasks the input screen posts in that time have run before
        // the canvas is used.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        View canvas = input.findViewById(R.id.handwrite_writecanvas);
        // Gives the canvas a 512×512 frame, so the stroke from (100,100) to (200,300) lies inside
        // it.
        canvas.layout(0, 0, 512, 512);
        long t = android.os.SystemClock.uptimeMillis();
        canvas.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 100, 100, 0));
        canvas.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_MOVE, 200, 300, 0));
        canvas.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_UP, 200, 300, 0));
        TextView first = (TextView) ((ViewGroup) input.findViewById(R.id.handwrite_candidate_container)).getChildAt(0);
        // The first candidate becomes visible once recognition has answered.
        until(() -> first.getVisibility() == View.VISIBLE);
        String ch = first.getText().toString();
        first.performClick();
        // Clicking a candidate puts exactly that text into the input box.
        assertEquals(ch, ((TextView) input.findViewById(R.id.toolbar_input_edit)).getText().toString());
    }

    @Test
    public void indexListsLevelsAndOpensTheCharacter() {
        MainActivity main = main();
        main.findViewById(R.id.main_dict_btn_menu).performClick();
        idle();
        android.widget.PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.main_dict_btn_stroke).performClick();
        Intent sent = next(main, com.youdao.hanyu.activity.IndexActv.class);
        // The stroke entry sends type 1.
        assertEquals(1, sent.getIntExtra("type", -1));
        com.youdao.hanyu.activity.IndexActv index = start(com.youdao.hanyu.activity.IndexActv.class, sent);
        ListView lv1 = (ListView) index.findViewById(R.id.index_lv1);
        until(() -> lv1.getAdapter() != null && lv1.getAdapter().getCount() > 0);
        // Uses a fresh row from the adapter, whose 2画 text is clicked.
        text(lv1.getAdapter().getView(0, null, lv1), "2画").performClick();
        ListView lv3 = (ListView) index.findViewById(R.id.index_lv3_list);
        until(() -> lv3.getAdapter() != null && lv3.getAdapter().getCount() > 1);
        View word = null;
        // Builds each row until one holds a view tagged 人. If no row does, word stays null and the
        // click below throws.
        for (int k = 0; word == null && k < lv3.getAdapter().getCount(); k++) word = lv3.getAdapter().getView(k, null, lv3).findViewWithTag("人");
        word.performClick();
        assertEquals("人", next(index, com.youdao.hanyu.activity.DetailActv.class).getStringExtra("word"));

        main.findViewById(R.id.main_dict_btn_menu).performClick();
        idle();
        // The radical entry opens the same IndexActv, and its first list then goes 3画 → 夕.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.main_dict_btn_radical).performClick();
        com.youdao.hanyu.activity.IndexActv radical = start(com.youdao.hanyu.activity.IndexActv.class, next(main, com.youdao.hanyu.activity.IndexActv.class));
        ListView rows = (ListView) radical.findViewById(R.id.index_lv1);
        click(until(() -> text(rows, "3画")));
        click(until(() -> text(rows, "夕")));
        ListView chars = (ListView) radical.findViewById(R.id.index_lv3_list);
        // The cast to View lets until return the tagged view itself.
        until(() -> (View) chars.findViewWithTag("夜")).performClick();
        assertEquals("夜", next(radical, com.youdao.hanyu.activity.DetailActv.class).getStringExtra("word"));
    }

    @Test
    public void dailyIdiomShowsPlaysOpensAndRefills() {
        MainActivity main = main();
        // Returns the idiom's TextView once it has text.
        TextView idiom = until(() -> { TextView t = (TextView) main.findViewById(R.id.main_dict_daily_base_idiom); return t.getText().length() > 0 ? t : null; });
        String shown = idiom.getText().toString();
        idiom.performClick();
        assertEquals(shown, next(main, DetailActivity.class).getStringExtra("word"));
        main.findViewById(R.id.main_dict_daily_player).performClick();
        // Clicking the player sets its background drawable to level 1.
        assertEquals(1, main.findViewById(R.id.main_dict_daily_player).getBackground().getLevel());

        // Waits until the start has set the stored id to 1 before overwriting it.
        until(() -> LocalStorage.dailyIdiomId.getInt() == 1);
        LocalStorage.operationdailyIdiomId.setInt(-1);
        // With these two values stored, a successful refresh must leave dailyIdiomId at 0.
        LocalStorage.dailyIdiomId.setInt(99);
        main.findViewById(R.id.main_dict_daily_refresh).performClick();
        // another screen's toast can come after it (the find tab's, with a view of its own): every toast shown counts
        until(() -> org.robolectric.shadows.ShadowToast.showedToast("更新每日一词数据成功") || org.robolectric.shadows.ShadowToast.showedToast("更新每日一词数据失败"));
        // Checks success and the absence of failure separately, because the wait above ends on
        // either toast.
        assertTrue(org.robolectric.shadows.ShadowToast.showedToast("更新每日一词数据成功"));
        assertFalse(org.robolectric.shadows.ShadowToast.showedToast("更新每日一词数据失败"));
        assertEquals(0, LocalStorage.dailyIdiomId.getInt());
    }

    @Test
    public void quickLookUpNotification() {
        // Set before main(), so the notification is posted while the app starts.
        LocalStorage.isQuickQueryInNotification.setBoolean(true);
        MainActivity main = main();
        android.app.NotificationManager nm = (android.app.NotificationManager) main.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        android.app.Notification n = shadowOf(nm).getNotification(com.youdao.hanyu.com.youdao.hanyu.notification.QuickEventNotify.NOTIFICATION_ID);
        // The notification must be ongoing.
        assertTrue((n.flags & android.app.Notification.FLAG_ONGOING_EVENT) != 0);
        // The tap intent saved in the notification must open QuickQueryActivity, which is built
        // here.
        Intent quick = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(com.youdao.hanyu.activity.QuickQueryActivity.class.getName(), quick.getComponent().getClassName());
        start(com.youdao.hanyu.activity.QuickQueryActivity.class, quick);
        // Inflates the notification's RemoteViews so its settings button can be clicked like a
        // normal view.
        View shown = n.contentView.apply(main, null);
        shown.findViewById(R.id.im_setting).performClick();
        // The settings click starts SettingConfigActivity through the application, so the Intent
        // is read from the application's shadow.
        assertEquals(SettingConfigActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void networkBackRunsTheOnlineLookUpAgain() throws Exception {
        main();
        // Stopped after main(), so the app started with the server up. Only the detail look-up
        // runs without it.
        ReplacementServer.stop();
        DetailActivity detail = start(DetailActivity.class, new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class).putExtra("word", "明月"));
        View root = detail.findViewById(android.R.id.content);
        // Without the server, the detail screen shows this prompt instead of the online card.
        until(() -> text(root, "点击此处查看全部解释"));
        ReplacementServer.start();
        // With the server back, a connectivity broadcast must make the screen run the online
        // look-up again.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
        until(() -> text(root, "网络释义"));
    }
    @Test
    public void photoLookUpOpensTheCharacter() throws Exception {
        MainActivity main = main();
        main.findViewById(R.id.main_dict_btn_camera).performClick();
        // Registers a resolver for ACTION_IMAGE_CAPTURE, so the package manager resolves the
        // capture Intent the camera screen starts.
        Intent shoot = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        android.content.pm.ResolveInfo cameraApp = new android.content.pm.ResolveInfo();
        cameraApp.activityInfo = new android.content.pm.ActivityInfo();
        cameraApp.activityInfo.applicationInfo = new android.content.pm.ApplicationInfo();
        cameraApp.activityInfo.packageName = cameraApp.activityInfo.name = "camera";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(shoot, cameraApp);
        OcrCameraActivity camera = start(OcrCameraActivity.class, next(main, OcrCameraActivity.class));
        org.robolectric.shadows.ShadowActivity.IntentForResult asked = shadowOf(camera).getNextStartedActivityForResult();
        assertEquals(shoot.getAction(), asked.intent.getAction());
        android.graphics.Bitmap photo = android.graphics.Bitmap.createBitmap(120, 40, android.graphics.Bitmap.Config.ARGB_8888);
        photo.eraseColor(android.graphics.Color.WHITE);
        int[] blob = new int[20 * 20];
        java.util.Arrays.fill(blob, android.graphics.Color.BLACK);
        // Starts x at 10, 50 and 90, giving three black 20×20 squares at y = 10 on a white 120×40
        // picture. These are the three results expected below.
        for (int x = 10; x < 120; x += 40) photo.setPixels(blob, 0, 20, x, 10, 20, 20);
        android.net.Uri to = asked.intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        // The picture is written to the cache dir under the last segment of the EXTRA_OUTPUT Uri.
        try (java.io.OutputStream out = new java.io.FileOutputStream(new java.io.File(camera.getCacheDir(), to.getLastPathSegment()))) {
            photo.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        // The result carries no data Intent: the picture has already been written to the output
        // file.
        shadowOf(camera).receiveResult(asked.intent, Activity.RESULT_OK, null);
        OcrCropperActivity cropper = start(OcrCropperActivity.class, next(camera, OcrCropperActivity.class));
        cropper.findViewById(R.id.cropper_confirm).performClick();
        com.youdao.hanyu.activity.OcrRstActv rst = start(com.youdao.hanyu.activity.OcrRstActv.class, next(cropper, com.youdao.hanyu.activity.OcrRstActv.class));
        ViewGroup word = (ViewGroup) rst.findViewById(R.id.ocr_result_word);
        until(() -> word.getChildCount() == 3);
        String ch = ((TextView) word.getChildAt(0)).getText().toString();
        word.getChildAt(0).performClick();
        assertEquals(ch, next(rst, com.youdao.hanyu.activity.DetailActv.class).getStringExtra("word"));
    }

    /** What a look-up hands its callback. */
    static Object[] answer(Consumer<YuwenCallBack> call) {
        // A one-element holder, because the anonymous callback cannot assign a local variable.
        Object[][] got = {null};
        call.accept(new YuwenCallBack() {
            @Override
            public void run() {
                got[0] = getobjs();
            }
        });
        // Waits until the callback has stored a non-null result. A callback that never runs, or
        // stores null, ends in until's timeout.
        return until(() -> got[0]);
    }

    @SuppressWarnings("unchecked")
    static List<String> words(Object suggests) {
        List<String> out = new ArrayList<>();
        // The argument must be a List of Suggest, and only each entry's words are kept.
        for (Suggest s : (List<Suggest>) suggests) out.add(s.getWords());
        return out;
    }

    @Test
    public void suggestionsPutTheCharacterBeforeTheWordsItStarts() {
        main();
        // With a limit of 10, the character comes first and then the words it starts.
        assertEquals(Arrays.asList("明", "明月", "明日"), words(answer(cb -> DBClient.suggestInner("明", false, cb, 10))[1]));
        // With a limit of 1, the expected list still holds the character plus one word.
        assertEquals(Arrays.asList("明", "明月"), words(answer(cb -> DBClient.suggestInner("明", false, cb, 1))[1]));
        // With the flag set to true, 月 yields only the character.
        assertEquals(Arrays.asList("月"), words(answer(cb -> DBClient.suggestInner("月", true, cb, 10))[1]));
    }

    @Test
    public void historyListsTheLatestFirstOnceAndCleans() {
        main();
        InputSuggestAdapter input = new InputSuggestAdapter(RuntimeEnvironment.getApplication(), false, false);
        for (String w : new String[]{"明", "月亮", "明"}) {
            input.historyAdd(new Suggest(w, w, 1, w, "", "", false));
            // Waits after each add until that word heads the history, so the adds are recorded one
            // after another.
            until(() -> words(answer(cb -> DBClient.historyQuery(false, cb))[0]).indexOf(w) == 0);
        }
        // 明 was added twice, yet it appears once, at the front as the latest.
        assertEquals(Arrays.asList("明", "月亮"), words(answer(cb -> DBClient.historyQuery(false, cb))[0]));
        input.historyClean();
        // The clean runs asynchronously, so the test waits until the history is empty.
        until(() -> words(answer(cb -> DBClient.historyQuery(false, cb))[0]).isEmpty());
    }

    @Test
    public void onlineReadingsReplaceTheBuiltInOnes() {
        main();
        // Returns once the innerWord database handle is non-null.
        until(() -> InnerDictDB.innerWord.db);
        // Overwrites the built-in reading of 月, so the reading the server sends can be told apart
        // from it.
        InnerDictDB.innerWord.db.execSQL("update innerWord set modernPhones=? where word=?", new Object[]{"[\"yuē\"]", "月"});
        DetailActivity detail = start(DetailActivity.class, new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class).putExtra("word", "月"));
        View phones = detail.findViewById(R.id.detail_phone_container);
        // the built-in row shows yuè as its ancient reading too: the wait ends only once the server's readings replaced yuē
        until(() -> text(phones, "yuè") != null && text(phones, "yuē") == null);
    }

    @Test
    public void indexLevelsEndInCharacterRows() {
        main();
        until(() -> InnerDictDB.index.db);
        // For each type 0, 1 and 2, the expected number of levels and the key of the first
        // top-level entry.
        int[] levels = {3, 2, 3};
        String[] first = {"2画", "2画", "H"};
        for (int type = 0; type < 3; type++) {
            List<Index> level = DBClient.indexList(type, 0);
            assertEquals(first[type], level.get(0).getKey());
            int n = 1;
            // Descends through the first entry's id while it has no data, counting levels. For
            // type 0, the top level starts with 2画, and two descents reach character rows, so n is
            // 3.
            while (level.get(0).getData() == null || level.get(0).getData().isEmpty()) {
                level = DBClient.indexList(type, level.get(0).getId());
                n++;
            }
            assertEquals(levels[type], n);
        }
    }
}
