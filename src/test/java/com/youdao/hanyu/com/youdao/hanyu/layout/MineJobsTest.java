/*
 * Drives the mine tab end to end under Robolectric. Each test builds the main activity through
 * mine(), opens a screen by clicking and following the started intent, and checks what ends up
 * stored, toasted or shown. A local replacement server, started once for the whole class, answers
 * the network calls for sign-in, sync, feedback, the survey, offline downloads and the version
 * check. The tests share static state with the app (LocalStorage, DBManager, YuwenApplication), so
 * tests that add favourites or sign in undo that at the end where later tests depend on it.
 * waitFor advances the main looper and also sleeps, because results come from background threads
 * and are then posted to the main thread.
 */
package com.youdao.hanyu.com.youdao.hanyu.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.youdao.hanyu.LocalStorage;
import com.youdao.hanyu.R;
import com.youdao.hanyu.YuwenApplication;
import com.youdao.hanyu.com.youdao.hanyu.activity.ClassicalActivity;
import com.youdao.hanyu.com.youdao.hanyu.activity.DatalineWordsActivity;
import com.youdao.hanyu.com.youdao.hanyu.activity.FavoriteDetailActivity;
import com.youdao.hanyu.com.youdao.hanyu.activity.FeedbackActivity;
import com.youdao.hanyu.com.youdao.hanyu.activity.GradeTextbookConfigActivity;
import com.youdao.hanyu.com.youdao.hanyu.activity.LoginActivity;
import com.youdao.hanyu.com.youdao.hanyu.activity.MainActivity;
import com.youdao.hanyu.com.youdao.hanyu.activity.NickNameEditActivity;
import com.youdao.hanyu.com.youdao.hanyu.activity.SatisfyActivity;
import com.youdao.hanyu.com.youdao.hanyu.activity.SettingConfigActivity;
import com.youdao.hanyu.com.youdao.hanyu.activity.SettingOfflineDictActivity;
import com.youdao.hanyu.com.youdao.hanyu.activity.UserInfoActivity;
import com.youdao.hanyu.com.youdao.hanyu.db.DBClient;
import com.youdao.hanyu.com.youdao.hanyu.db.DBManager;
import com.youdao.hanyu.com.youdao.hanyu.db.OfflineDictDB;
import com.youdao.hanyu.com.youdao.hanyu.service.OfflineDictService;
import com.youdao.hanyu.server.ReplacementServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** MainMine's jobs, each started from the mine tab. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the sign-in server's TLS runs in this JVM on the JDK's provider
public class MineJobsTest {
    @BeforeClass
    public static void server() throws Exception {
        // One server serves every test. newerVersionOffersItsDownload restarts it with a system
        // property and restores it afterwards.
        ReplacementServer.start();
    }

    @AfterClass
    public static void stopServer() {
        ReplacementServer.stop();
    }

    /** The app past splash and guide, showing tab 3. */
    public static MainActivity mine() {
        // Permissions are granted and grade, book and guide version are stored before init,
        // because start-up reads them.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(YuwenApplication.SensitivePermissions);
        LocalStorage.grade.setStr("x1");
        LocalStorage.book.setStr("rj");
        LocalStorage.guideVer.setInt(9);
        com.youdao.hanyu.com.youdao.hanyu.db.DBManagerTest.initApp();
        // The copy flag is static, so only the first call in a process copies the dictionaries. It
        // first registers enough free space for the space check to pass.
        if (DBManager.isNeedLoadInnerDictFromAsset) {
            ShadowStatFs.registerStats(app.getDatabasePath("x").getParent(), 1000, 1000, 1000);
            DBManager.initInnerDict();
        }
        // The tab index is static and is read when the activity is created, so it must be set
        // before building the activity.
        MainActivity.initTabIndex = 3;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the work queued during setup, such as posted layout or data callbacks, before the
        // activity is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    public static void waitFor(BooleanSupplier done) {
        // At most 400 rounds, each running 30 ms of main-looper time and sleeping 20 ms of real
        // time, which is at least 8 seconds before giving up.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(30, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Checks once more after the loop, so a timeout fails here instead of returning as if the
        // condition were met.
        assertTrue(done.getAsBoolean());
    }

    /** Clicks the view and starts the screen it asked for. */
    static <T extends Activity> T open(Activity from, int id, Class<T> screen) {
        // The click must have started the expected screen next. getNextStartedActivity also
        // removes that intent from the shadow's queue.
        from.findViewById(id).performClick();
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        // Builds the screen from the started intent itself, so its extras reach the new activity.
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    /** The latest toast's text (ToastUtils shows its own view). */
    static String toast() {
        android.widget.Toast t = ShadowToast.getLatestToast();
        // Null when no toast has been shown yet.
        if (t == null) return null;
        // A plain toast has no custom view, so its text comes from the shadow. A custom-view toast
        // is read from its toast_tv.
        if (t.getView() == null) return ShadowToast.getTextOfLatestToast();
        return ((TextView) t.getView().findViewById(R.id.toast_tv)).getText().toString();
    }

    /**
     * Depth-first search that collects every ListView under v, including the root itself. A
     * ListView is also a ViewGroup, so its children are searched too.
     */
    static void lists(View v, List<ListView> out) {
        if (v instanceof ListView) out.add((ListView) v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) lists(((ViewGroup) v).getChildAt(i), out);
    }

    @Test
    public void favouriteToggleListsInFavourites() {
        MainActivity main = mine();
        // Opens the word list the way another screen would, with key and title extras. Its
        // favourite button then stores the key with type 3.
        Intent words = new Intent(main, DatalineWordsActivity.class).putExtra("key", "changshi_1").putExtra("title", "唐代诗人");
        DatalineWordsActivity list = Robolectric.buildActivity(DatalineWordsActivity.class, words).setup().get();
        list.findViewById(R.id.toolbar_favorite).performClick();
        assertTrue(DBClient.favorite("changshi_1", 3));
        // a text too, as the ancient tab opens it
        Intent poem = new Intent(main, ClassicalActivity.class).putExtra("title", "春晓").putExtra("dataType", "classical3_0");
        ClassicalActivity text = Robolectric.buildActivity(ClassicalActivity.class, poem).setup().get();
        // The text loads in the background, so the favourite is clicked only after its title is
        // shown.
        waitFor(() -> "春晓".equals(((TextView) text.findViewById(R.id.detail_wordsbox)).getText().toString()));
        text.findViewById(R.id.toolbar_favorite).performClick();
        assertTrue(DBClient.favorite("春晓", 2));

        FavoriteDetailActivity fav = open(main, R.id.main_mine_favorite, FavoriteDetailActivity.class);
        List<ListView> found = new ArrayList<>();
        // The favourites screen can hold several lists. The adapter counts are added up across all
        // of them, expecting exactly the two favourites just added, so no favourites may be left
        // over from earlier tests.
        waitFor(() -> {
            found.clear();
            lists(fav.getWindow().getDecorView(), found);
            int n = 0;
            for (ListView l : found) n += l.getAdapter() == null ? 0 : l.getAdapter().getCount();
            return n == 2;
        });
    }

    @Test
    public void logInMergesAndShowsUser() {
        MainActivity main = mine();
        // With no user signed in, the login-or-info row opens the login screen.
        LoginActivity login = open(main, R.id.mine_login_or_info_layout, LoginActivity.class);
        ((EditText) login.findViewById(R.id.edit_text_name)).setText("reader@example.com");
        login.findViewById(R.id.lv_login).performClick();
        // With only a name filled in, the click stops at the empty-password check and shows a
        // toast.
        assertEquals("密码不能为空", toast());
        ((EditText) login.findViewById(R.id.edit_text_pass)).setText("secret");
        login.findViewById(R.id.lv_login).performClick();
        // After the server answers, the login screen shows a dialog. The test answers it with the
        // negative button, and login then finishes.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(login::isFinishing);
        assertEquals("reader@example.com", YuwenApplication.userInfo.getUserNickname());
        assertTrue(LocalStorage.UserInfo.getStr().contains("reader@example.com"));
        // The main screen's user name updates asynchronously.
        waitFor(() -> "reader@example.com".equals(((TextView) main.findViewById(R.id.user_name_txt)).getText().toString()));

        // Once signed in, the same row opens the user-info screen.
        UserInfoActivity user = open(main, R.id.mine_login_or_info_layout, UserInfoActivity.class);
        NickNameEditActivity nick = open(user, R.id.userinfo_nickname_layout, NickNameEditActivity.class);
        ((EditText) nick.findViewById(R.id.nickname_edit)).setText("读者");
        // Leaving the nickname screen with back is what stores the new nickname.
        nick.findViewById(R.id.toolbar_back).performClick();
        waitFor(nick::isFinishing);
        assertEquals("读者", YuwenApplication.userInfo.getUserNickname());
        user.findViewById(R.id.userinfo_logout).performClick();
        // Logout clears both the in-memory user (to null) and the stored string (to empty).
        assertEquals(null, YuwenApplication.userInfo);
        assertEquals("", LocalStorage.UserInfo.getStr());
    }

    @Test
    public void logInUploadsTheWaitingFavourites() {
        MainActivity main = mine();
        // Two local favourites of type 0 are made before sign-in, so they are waiting to be
        // uploaded.
        DBClient.favoriteSet("明月", "", "明月", "", true, 0, 0);
        DBClient.favoriteSet("月亮", "", "月亮", "", true, 0, 0);
        LoginActivity login = open(main, R.id.mine_login_or_info_layout, LoginActivity.class);
        ((EditText) login.findViewById(R.id.edit_text_name)).setText("waiting@example.com");
        ((EditText) login.findViewById(R.id.edit_text_pass)).setText("secret");
        login.findViewById(R.id.lv_login).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        // The first dialog is accepted. The wait on identity ensures that the dialog accepted next
        // is a new one.
        AlertDialog add = (AlertDialog) ShadowDialog.getLatestDialog();
        add.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != add);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(login::isFinishing);
        // The partial-upload failure toast must not appear.
        assertFalse(ShadowToast.showedToast("部分数据上传失败"));
        assertTrue(DBClient.favorite("明月", 0) && DBClient.favorite("月亮", 0));
        // Signs out and removes both favourites, so later tests, such as the favourites count of
        // two, do not see them.
        YuwenApplication.userInfo = null;
        DBClient.favoriteSet("明月", "", "明月", "", false, 0, 0);
        DBClient.favoriteSet("月亮", "", "月亮", "", false, 0, 0);
    }

    @Test
    public void qqAndWeixinAreNotAvailableAndRegisterOpensItsPage() {
        MainActivity main = mine();
        LoginActivity login = open(main, R.id.mine_login_or_info_layout, LoginActivity.class);
        // Both third-party sign-in buttons only show a toast and start nothing.
        login.findViewById(R.id.qq_login).performClick();
        assertEquals("QQ登录在此不可用", toast());
        login.findViewById(R.id.weixin_login).performClick();
        assertEquals("微信登录暂不可用", toast());
        login.findViewById(R.id.text_view_register).performClick();
        // Register starts a page whose url extra names the registration page.
        assertTrue(shadowOf(login).getNextStartedActivity().getStringExtra("url").contains("regClient.jsp"));
    }

    @Test
    public void settingsStoreTheirChoices() {
        MainActivity main = mine();
        SettingConfigActivity settings = open(main, R.id.main_mine_basic_setting, SettingConfigActivity.class);
        // The starting value is read first because earlier tests in the same process may have
        // changed it, and the check is that one click inverts it.
        boolean answers = LocalStorage.exerciseExpandAnswer.getBoolean();
        settings.findViewById(R.id.setting_exercise_with_answer).performClick();
        assertEquals(!answers, LocalStorage.exerciseExpandAnswer.getBoolean());
        settings.findViewById(R.id.setting_notification).performClick();
        assertFalse(LocalStorage.isQuickQueryInNotification.getBoolean());
        GradeTextbookConfigActivity grade = open(settings, R.id.setting_grade_choose, GradeTextbookConfigActivity.class);
        assertNotNull(grade.findViewById(R.id.viewpager));
        // the grade already chosen, tapped again, keeps the textbook
        shadowOf(Looper.getMainLooper()).idle();
        List<ListView> found = new ArrayList<>();
        lists(grade.getWindow().getDecorView(), found);
        View chosen = null;
        // Looks for the row whose grade_name view is tagged with "x1", the grade that mine()
        // stored.
        for (ListView l : found)
            for (int i = 0; i < l.getChildCount(); i++) {
                View name = l.getChildAt(i).findViewById(R.id.grade_name);
                if (name != null && "x1".equals(name.getTag())) chosen = l.getChildAt(i);
            }
        chosen.performClick();
        // Tapping the grade that is already chosen keeps the textbook "rj" that mine() stored.
        assertEquals("rj", LocalStorage.book.getStr());

        main.findViewById(R.id.setting_night_switch).performClick();
        assertTrue(LocalStorage.isNightMode.getBoolean());
        // The night switch is on the main screen itself. The stored tab index must still be 3
        // afterwards.
        assertEquals(3, MainActivity.initTabIndex);
    }

    @Test
    public void offlineDictionaryDownloadsAndServesTheDetail() {
        MainActivity main = mine();
        SettingOfflineDictActivity offline = open(main, R.id.main_mine_offlinedict, SettingOfflineDictActivity.class);
        // Clears earlier recorded service starts, so the next started service is the one this
        // click starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        ViewGroup container = (ViewGroup) offline.findViewById(R.id.settings_offlinedict_container);
        // Registers free space on external storage so the download's space check passes.
        ShadowStatFs.registerStats(android.os.Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        // Rows are added in enum order, so the child at wordNet's ordinal is wordNet's row.
        container.getChildAt(OfflineDictDB.wordNet.ordinal()).findViewById(R.id.settings_offlinedict_btn).performClick();
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("wordNet", start.getStringExtra("offlineDict"));
        // Robolectric does not run started services by itself, so the service is built and onStart
        // is called with the recorded intent.
        OfflineDictService service = Robolectric.buildService(OfflineDictService.class, start).create().get();
        service.onStart(start, 1);
        // Waits until the download has finished and the dictionary is available.
        waitFor(() -> OfflineDictDB.wordNet.isAvailable && !OfflineDictService.isDownloading(OfflineDictDB.wordNet));
        final Object[] got = new Object[1];
        // The callback's second object is the search result, and its text names wordNet when the
        // offline dictionary answered.
        DBClient.searchOfflineDict("山", new com.youdao.hanyu.com.youdao.hanyu.callback.YuwenCallBack() {
            @Override
            public void run() {
                got[0] = getobjs()[1];
            }
        });
        waitFor(() -> got[0] != null);
        assertTrue(got[0].toString().contains("wordNet"));
    }

    @Test
    public void feedbackAndSatisfactionAreSent() {
        MainActivity main = mine();
        FeedbackActivity feedback = open(main, R.id.main_mine_feedback, FeedbackActivity.class);
        ((EditText) feedback.findViewById(R.id.edit_text_content)).setText("释义很清楚");
        feedback.findViewById(R.id.button_publish).performClick();
        waitFor(feedback::isFinishing);
        assertEquals("感谢您的高贵意见", toast());

        // A thread-safe list, because the interceptor runs on HTTP client threads while the test
        // reads the list.
        List<String> sent = new java.util.concurrent.CopyOnWriteArrayList<>();
        // Replaces the shared client with one that records every request URL and then lets the
        // request go on unchanged.
        com.zhy.http.okhttp.OkHttpUtils.initClient(com.zhy.http.okhttp.OkHttpUtils.getInstance().getOkHttpClient().newBuilder()
                .addInterceptor(c -> { sent.add(c.request().url().toString()); return c.proceed(c.request()); }).build());
        SatisfyActivity satisfy = open(main, R.id.main_mine_satisfy, SatisfyActivity.class);
        ListView scores = (ListView) satisfy.findViewById(R.id.list);
        // The last item is the lowest rating, and choosing it is expected to send nps=0.
        int last = scores.getAdapter().getCount() - 1;
        assertTrue(scores.getAdapter().getItem(last).toString().endsWith("非常不满意"));
        scores.performItemClick(scores.getAdapter().getView(last, null, scores), last, last);
        satisfy.findViewById(R.id.toolbar_send).performClick();
        waitFor(satisfy::isFinishing);
        assertEquals("你的调查已提交，谢谢！", toast());
        // On failure, the message prints every recorded URL.
        assertTrue(sent.toString(), sent.stream().anyMatch(u -> u.contains("/nps/") && u.endsWith("&nps=0")));
    }

    @Test
    public void aboutAndShareOpen() {
        MainActivity main = mine();
        // Both the about-version line and the update check are hidden on this screen.
        assertEquals(View.GONE, main.findViewById(R.id.main_mine_about_ver).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.main_mine_checkupdate).getVisibility());
        main.findViewById(R.id.main_mine_about).performClick();
        assertEquals("com.youdao.hanyu.activity.AboutActv", shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.main_mine_qzoneshare).performClick();
        android.app.AlertDialog share = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        // Choosing item 5 in the share dialog is expected to start a chooser.
        shadowOf(share).clickOnItem(5);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    }

    @Test
    public void fourthLaunchAsksForARating() {
        // Stores the current version ("1.0" if the app object does not exist yet) and a count of
        // 3, so this launch is the one that shows the rating dialog.
        LocalStorage.scoreGuideVer.setStr(YuwenApplication.app == null ? "1.0" : YuwenApplication.app.getVersionName());
        LocalStorage.scoreGuideTime.setInt(3);
        MainActivity main = mine();
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Choosing the first item opens the store page and sets the count to -1, so the app stops
        // asking.
        items.performItemClick(null, 0, 0);
        assertTrue(shadowOf(main).getNextStartedActivity().getData().toString().startsWith("market://details?id=com.youdao.hanyu"));
        assertEquals(-1, LocalStorage.scoreGuideTime.getInt());
    }

    @Test
    public void newerVersionOffersItsDownload() throws Exception {
        // Restarts the server with a newer version in a system property. The finally block
        // restores the normal server even if the test fails.
        ReplacementServer.stop();
        System.setProperty("replacement.version", "9.9");
        try {
            ReplacementServer.start();
            mine();
            // The version check runs in the background after start-up, so the dialog is waited
            // for.
            waitFor(() -> ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog);
            android.app.AlertDialog update = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(shadowOf(update).getMessage().toString().contains("9.9"));
            update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        } finally {
            ReplacementServer.stop();
            System.clearProperty("replacement.version");
            ReplacementServer.start();
        }
    }

    @Test
    public void badgeCountsOutdatedOfflineDictionaries() {
        mine();
        // Marks wordNet as downloaded with a recorded version of 0.
        OfflineDictDB.wordNet.isAvailable = true;
        LocalStorage.setInt("offlineDict_wordNet_ver", 0);
        // the outdated mark comes with the offline list, read in the background; until then it holds what an earlier test left
        MainActivity outdated = mine();
        waitFor(() -> OfflineDictDB.wordNet.isOutDate);
        ((MainMine) outdated.findViewById(R.id.main_mine)).onResume();
        TextView badge = (TextView) outdated.findViewById(R.id.offlinedict_tips);
        // One outdated dictionary gives a badge of "1".
        assertEquals("1", badge.getText().toString());
        // A recorded version of 1 counts as current, so the badge is hidden.
        LocalStorage.setInt("offlineDict_wordNet_ver", 1);
        MainActivity main = mine();
        waitFor(() -> !OfflineDictDB.wordNet.isOutDate);
        ((MainMine) main.findViewById(R.id.main_mine)).onResume();
        badge = (TextView) main.findViewById(R.id.offlinedict_tips);
        assertEquals(View.GONE, badge.getVisibility());
    }

    @Test
    public void loggedInFavouritesQueueUntilPushed() {
        mine();
        // Sets a signed-in user directly, without the login screen, so favourite changes go
        // through the unsync queue.
        YuwenApplication.userInfo = new com.youdao.hanyu.com.youdao.hanyu.model.UserInfo("urs_queue@example.com", "q", "http://static.example/img/a.png");
        com.youdao.hanyu.com.youdao.hanyu.db.model.entity.UserUnsyncTableDao queue = DBManager.daoMaster.newSession().getUserUnsyncTableDao();
        // Adding a favourite while signed in writes it locally and adds one row to the queue.
        DBClient.favoriteSet("守株待兔", "韩非", "守株待兔", "classical3_0", true, 2, 0);
        assertEquals(1, queue.loadAll().size());
        assertTrue(DBClient.favorite("守株待兔", 2));
        final Object[] state = new Object[1];
        com.youdao.hanyu.com.youdao.hanyu.callback.YuwenCallBack done = new com.youdao.hanyu.com.youdao.hanyu.callback.YuwenCallBack() {
            @Override
            public void run() {
                state[0] = getobjs()[0];
            }
        };
        // Pushing sends the queue to the server. The callback receives "done", and the queue is
        // then empty.
        DBClient.pushUnsyncTableDataToServer(done);
        waitFor(() -> "done".equals(state[0]));
        assertEquals(0, queue.loadAll().size());
        state[0] = null;
        // Reloading from the server gives the callback the favourite count, which is 1 here.
        DBClient.reloadUserFavoriteData(done);
        waitFor(() -> Integer.valueOf(1).equals(state[0]));
        assertTrue(DBClient.favorite("守株待兔", 2));

        DBClient.favoriteSet("守株待兔", "韩非", "守株待兔", "classical3_0", false, 2, 0);
        // Removing the favourite queues a row with operation type 2.
        assertEquals(2, (int) queue.loadAll().get(0).getOprateType());
        state[0] = null;
        DBClient.pushUnsyncTableDataToServer(done);
        waitFor(() -> "done".equals(state[0]));
        state[0] = null;
        DBClient.reloadUserFavoriteData(done);
        // After the removal is pushed, a reload gives 0. The user is then cleared for later tests.
        waitFor(() -> Integer.valueOf(0).equals(state[0]));
        YuwenApplication.userInfo = null;
    }
}
