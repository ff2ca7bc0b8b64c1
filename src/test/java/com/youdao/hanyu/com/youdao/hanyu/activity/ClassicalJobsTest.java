/*
 * Drives the classical, discover and dictionary tabs end to end with Robolectric, against a
 * replacement server started for the class and stopped after it. Each test reaches its screen
 * through main, which first prepares stored settings, permissions and the app's start in ready.
 * The test then taps a row found by tag or text, takes the started Intent with next and builds the
 * target activity from that Intent. waitFor polls a condition while advancing the main looper and
 * fails the test if the condition never holds. Characters of the custom-rendered text are located
 * by reading the render tree's eles fields reflectively, so taps land on a character's drawn
 * rectangle.
 */
package com.youdao.hanyu.com.youdao.hanyu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;

import com.youdao.hanyu.App;
import com.youdao.hanyu.LocalStorage;
import com.youdao.hanyu.R;
import com.youdao.hanyu.YuwenApplication;
import com.youdao.hanyu.server.ReplacementServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ClassicalJobsTest {
    /**
     * Runs once for the class; every test talks to this one server until stopServer runs after the
     * last test.
     */
    @BeforeClass
    public static void server() throws Exception {
        ReplacementServer.start();
    }

    /**
     * Stopped after all tests, so a later class starts its own server.
     */
    @AfterClass
    public static void stopServer() {
        ReplacementServer.stop();
    }

    /** The main screen as a user with a stored grade reaches it, on the given tab. */
    static MainActivity main(int tab) {
        // ready runs before every build through main, so each test's main screen sees the same
        // prepared state.
        ready();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabHost) main.findViewById(R.id.main_tabHost)).setCurrentTab(tab);
        // Runs what the tab switch posted, but not tasks delayed into the future.
        idle();
        return main;
    }

    /**
     * A condition with no checked exceptions, so lambdas and method references such as
     * logo::exists and player::isPlaying fit it.
     */
    interface Cond { boolean ok(); }

    /**
     * Checks c before each round and stops at the first success. A round advances the main looper
     * by 50 ms of test time and sleeps 20 ms of real time, for up to 200 rounds.
     */
    static void waitFor(Cond c) {
        for (int k = 0; k < 200 && !c.ok(); k++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        // The condition is evaluated once more, so one that turns true during the last round still
        // passes; otherwise the test fails here.
        assertTrue(c.ok());
    }

    static void idle() {
        // Runs every task on the main looper that is due at the current test time.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void ready() {
        App app = (App) RuntimeEnvironment.getApplication();
        // Granted up front, so screens that ask for these permissions at start go on without a
        // dialog.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA);
        // A stored grade and guide version of 9 are set before the main screen is built, which
        // reads them.
        LocalStorage.grade.setStr("c1");
        LocalStorage.guideVer.setInt(9);
        // Both flags are cleared before initApp, so each call starts from an application that is
        // neither available nor mid-initialisation.
        YuwenApplication.isAvailable = false;
        YuwenApplication.isIniting = false;
        com.youdao.hanyu.com.youdao.hanyu.db.DBManagerTest.initApp();
    }

    /**
     * Depth-first search for the first view whose tag under the given key equals val; val must not
     * be null, because equals is called on it.
     */
    static View withTag(View v, int tag, Object val) {
        // Only children a list has laid out are searched, so a row that is not on screen is not
        // found.
        if (val.equals(v.getTag(tag))) return v;
        if (v instanceof android.view.ViewGroup) for (int k = 0; k < ((android.view.ViewGroup) v).getChildCount(); k++) {
            View f = withTag(((android.view.ViewGroup) v).getChildAt(k), tag, val);
            if (f != null) return f;
        }
        return null;
    }

    /** Waits until ch is laid out in the body at or below v. */
    static void waitDrawn(View v, String ch) {
        // Polls until the body exists under v and the character's rectangle has a non-zero size.
        waitFor(() -> {
            try {
                // The body may not exist yet; a null body simply keeps the wait going.
                Object body = first(v, com.youdao.hanyu.com.youdao.hanyu.render.BodyLayout.class);
                android.graphics.Rect r = body == null ? null : charRect(body, ch);
                return r != null && !r.isEmpty();
            } catch (Exception e) {
                // Reflection failures are rethrown unchecked, because Cond.ok declares no
                // exceptions.
                throw new RuntimeException(e);
            }
        });
    }

    /**
     * The cast is unchecked, so a view of another type fails with a ClassCastException where the
     * caller uses it.
     */
    @SuppressWarnings("unchecked")
    static <T extends View> T find(Activity a, int id) {
        return (T) a.findViewById(id);
    }

    static Intent next(Activity a) {
        // Consumes the Intent from the shadow queue and fails the test if no activity was started.
        Intent n = shadowOf(a).getNextStartedActivity();
        assertNotNull(n);
        return n;
    }

    @Test
    public void searchFromAncientTabOpensTextAndKeepsHistory() {
        MainActivity main = main(1);
        // The search button on the ancient tab starts the input screen; its Intent is kept so the
        // screen can be built a second time later.
        main.findViewById(R.id.main_ancient_btn_search).performClick();
        Intent toInput = next(main);
        InputActivity input = Robolectric.buildActivity(InputActivity.class, toInput).setup().get();
        com.youdao.hanyu.com.youdao.hanyu.view.DictQueryInputView edit = find(input, R.id.toolbar_input_edit);
        ListView list = find(input, R.id.input_suggest);
        // an empty search goes nowhere
        edit.setText("  ");
        // Search is pressed on a spaces-only query; the next assertion expects no screen to be
        // started.
        edit.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        assertEquals(null, shadowOf(input).getNextStartedActivity());
        edit.setText("春");
        // More than one suggestion is awaited before search is pressed on the query.
        waitFor(() -> list.getAdapter().getCount() > 1);
        // Searching the typed query starts the result list with the query extra, rather than a
        // single text.
        edit.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        Intent result = next(input);
        assertEquals(SuggestResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals("春", result.getStringExtra("query"));
        // The first suggestion row is tapped after the search, and its Intent is awaited without
        // being consumed.
        list.performItemClick(list.getChildAt(0), 0, 0);
        // peekNextStartedActivity leaves the Intent queued, so next can still take it.
        waitFor(() -> shadowOf(input).peekNextStartedActivity() != null);
        Intent text = next(input);
        assertEquals("春晓", text.getStringExtra("title"));
        // The text screen is identified by its title and dataType extras alone.
        assertEquals("classical3_0", text.getStringExtra("dataType"));

        // The controller is kept so the screen can be paused, stopped and destroyed by hand below.
        org.robolectric.android.controller.ActivityController<SuggestResultActivity> shown = Robolectric.buildActivity(SuggestResultActivity.class, result).setup();
        SuggestResultActivity results = shown.get();
        android.support.v4.view.ViewPager pager = find(results, R.id.viewpager);
        // The pager is expected to have three pages, and the test waits until the list on page 1
        // has more than one row.
        waitFor(() -> pager.getChildCount() == 3 && ((ListView) pager.getChildAt(1).findViewById(R.id.listview)).getCount() > 1);
        ListView origin = pager.getChildAt(1).findViewById(R.id.listview);
        assertEquals("春眠不觉晓，处处闻啼鸟。", ((android.widget.TextView) origin.getChildAt(0).findViewById(R.id.classical_shorcut)).getText().toString());
        // a row tapped and the screen left before the tap is handled opens nothing
        origin.performItemClick(origin.getChildAt(0), 0, 0);
        // The tap is followed by the full teardown before the looper runs, so the posted handling
        // finds the screen destroyed.
        shown.pause().stop().destroy();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertEquals(null, shadowOf(results).getNextStartedActivity());

        // The input screen is rebuilt from the same Intent, and its list now opens with the
        // history.
        InputActivity again = Robolectric.buildActivity(InputActivity.class, toInput).setup().get();
        ListView history = find(again, R.id.input_suggest);
        waitFor(() -> history.getAdapter().getCount() > 1);
        // The opened title is expected as the first history entry.
        assertEquals("春晓", ((com.youdao.hanyu.com.youdao.hanyu.db.model.Suggest) history.getAdapter().getItem(0)).getKey());
    }

    @Test
    public void readListenKeepAndAuthorFromStudyPlan() throws Exception {
        MainActivity main = main(1);
        ListView rows = main.findViewById(R.id.main_ancient).findViewById(R.id.list);
        // The study plan's rows arrive after the tab loads, so the test waits until a row tagged
        // 春晓 exists.
        waitFor(() -> withTag(rows, R.id.tag_key, "春晓") != null);
        withTag(rows, R.id.tag_key, "春晓").performClick();
        Intent toText = next(main);
        // ShadowMediaPlayer is given a 4000 ms track with no preparation delay for this URL before
        // the text screen is built.
        String url = "http://static.example/ximalaya/1001.wav";
        org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource(url),
                new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(4000, 0));
        ClassicalActivity text = Robolectric.buildActivity(ClassicalActivity.class, toText).setup().get();
        // The title box showing 春晓 marks the text as loaded.
        waitFor(() -> ((android.widget.TextView) text.findViewById(R.id.detail_wordsbox)).getText().toString().equals("春晓"));
        waitFor(() -> withText(text.getWindow().getDecorView(), "赏析") != null);

        // listening: the bar shows, the track plays, the button pauses and plays again
        text.findViewById(R.id.toolbar_listen).performClick();
        // The listen bar becomes visible asynchronously after the toolbar button is tapped.
        waitFor(() -> text.findViewById(R.id.listen_layout).getVisibility() == View.VISIBLE);
        com.ximalaya.ting.android.opensdk.player.XmPlayerManager player = com.ximalaya.ting.android.opensdk.player.XmPlayerManager.getInstance(text);
        // Playback starting is awaited before the pause button is tried.
        waitFor(player::isPlaying);
        text.findViewById(R.id.listen_go).performClick();
        // The first tap pauses at once, checked without waiting; the second is expected to resume.
        assertEquals(com.ximalaya.ting.android.opensdk.player.XmPlayerManager.STATE_PAUSED, player.getPlayerStatus());
        text.findViewById(R.id.listen_go).performClick();
        assertTrue(player.isPlaying());

        // keep for offline reading; the cache list opens it
        text.findViewById(R.id.toolbar_menu).performClick();
        // The popup menu is taken from the screen's popupMenu field, and its cache item is then
        // run directly.
        java.lang.reflect.Field popup = ClassicalActivity.class.getDeclaredField("popupMenu");
        popup.setAccessible(true);
        ((android.support.v7.widget.PopupMenu) popup.get(text)).getMenu().performIdentifierAction(R.id.cache, 0);
        // The favourite store's cache check for 春晓 is asked with kind 2 as the test passes it.
        assertTrue(com.youdao.hanyu.com.youdao.hanyu.db.DBClient.cache("春晓", 2));
        // The cache list is built with no Intent and must show exactly the one kept text.
        ClassicalCacheDetailActivity kept = Robolectric.buildActivity(ClassicalCacheDetailActivity.class).setup().get();
        ListView keptList = find(kept, R.id.list);
        waitFor(() -> keptList.getAdapter() != null && keptList.getAdapter().getCount() == 1);

        // the author link
        withText(text.getWindow().getDecorView(), "唐 / 孟浩然").performClick();
        // The author link starts the author screen with author_key set to the name.
        Intent toAuthor = next(text);
        assertEquals("孟浩然", toAuthor.getStringExtra("author_key"));
        AuthorDetailActivity author = Robolectric.buildActivity(AuthorDetailActivity.class, toAuthor).setup().get();
        ListView works = find(author, R.id.author_artitle);
        // The author's works list fills asynchronously, and the wait ends once it has rows.
        waitFor(() -> works.getAdapter() != null && works.getAdapter().getCount() > 0);
        // the toggle acts once the author's card has loaded its name
        java.lang.reflect.Field name = AuthorDetailActivity.class.getDeclaredField("title");
        name.setAccessible(true);
        // The reflected title field is polled until it holds a non-empty value.
        waitFor(() -> { try { Object n = name.get(author); return n != null && !n.toString().isEmpty(); } catch (IllegalAccessException e) { throw new RuntimeException(e); } });
        author.findViewById(R.id.toolbar_favorite).performClick();
        // The favourite is read back for 孟浩然 with kind 5.
        assertTrue(com.youdao.hanyu.com.youdao.hanyu.db.DBClient.favorite("孟浩然", 5));
    }

    @Test
    public void discoverTabOpensArticlesAndTextbookPlan() {
        MainActivity main = main(2);
        ListView latest = main.findViewById(R.id.main_find).findViewById(R.id.find_listview);
        // The discover list is expected to hold at least four rows before the "more" header is
        // tapped.
        waitFor(() -> latest.getAdapter() != null && latest.getAdapter().getCount() >= 4);
        main.findViewById(R.id.find_tab_header_more).performClick();
        ArticleDetailActivity articles = Robolectric.buildActivity(ArticleDetailActivity.class, next(main)).setup().get();
        ListView list = find(articles, R.id.listview);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        // A fresh row is inflated for position 0, so its type label can be read whether or not the
        // list laid it out.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("经典诗文", ((android.widget.TextView) row.findViewById(R.id.artitle_type)).getText().toString());
        // Tapping the first article opens a web page whose URL ends in the article's id.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent page = next(articles);
        assertEquals(com.youdao.hanyu.activity.WebActv.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("url").endsWith("page.v?id=1"));

        // The textbook entry is tapped on the same main screen.
        main.findViewById(R.id.find_textbook).performClick();
        DatalineTextbookDetailActivity plan = Robolectric.buildActivity(DatalineTextbookDetailActivity.class, next(main)).setup().get();
        ListView lessons = find(plan, R.id.list);
        // The lesson list is awaited until a row tagged 静夜思 exists.
        waitFor(() -> lessons.getAdapter() != null && withTag(lessons, R.id.tag_key, "静夜思") != null);
        withTag(lessons, R.id.tag_key, "静夜思").performClick();
        Intent lesson = next(plan);
        // The lesson's Intent is checked only for its dataType extra.
        assertEquals("textbook", lesson.getStringExtra("dataType"));
    }

    /** 春晓 opened from the ancient tab's study plan, its text shown. */
    static ClassicalActivity chunxiao() {
        // Opens 春晓 the way the study plan test does, then also waits for the body to draw 晓, so
        // callers can tap characters straight away.
        MainActivity main = main(1);
        ListView rows = main.findViewById(R.id.main_ancient).findViewById(R.id.list);
        waitFor(() -> withTag(rows, R.id.tag_key, "春晓") != null);
        withTag(rows, R.id.tag_key, "春晓").performClick();
        ClassicalActivity text = Robolectric.buildActivity(ClassicalActivity.class, next(main)).setup().get();
        waitFor(() -> ((android.widget.TextView) text.findViewById(R.id.detail_wordsbox)).getText().toString().equals("春晓"));
        // Only the body under detail_container is searched, so other views on the screen do not
        // count.
        waitDrawn(text.findViewById(R.id.detail_container), "晓");
        return text;
    }

    /**
     * Depth-first search returning the first view, v included, that is an instance of c, or null
     * when none is.
     */
    static <T> T first(View v, Class<T> c) {
        if (c.isInstance(v)) return c.cast(v);
        if (v instanceof android.view.ViewGroup) for (int k = 0; k < ((android.view.ViewGroup) v).getChildCount(); k++) {
            T f = first(((android.view.ViewGroup) v).getChildAt(k), c);
            if (f != null) return f;
        }
        return null;
    }

    /** A tap on the first drawn character ch of the body, as a finger gives it. */
    static void tapChar(com.youdao.hanyu.com.youdao.hanyu.render.BodyLayout body, String ch) throws Exception {
        // charRect gives the first matching span's rectangle, so a character drawn twice is tapped
        // at its first place.
        android.graphics.Rect r = charRect(body, ch);
        assertNotNull(r);
        long t = android.os.SystemClock.uptimeMillis();
        // Down and up 50 ms apart at the rectangle's centre, in body coordinates, make a single
        // tap on the body.
        body.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, r.exactCenterX(), r.exactCenterY(), 0));
        body.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, r.exactCenterX(), r.exactCenterY(), 0));
        // Runs what the tap posted, so the explanation is in place when the caller looks.
        idle();
    }

    /**
     * Reads the eles list declared by the holder's own class, since getDeclaredField does not
     * search superclasses. It returns the locationInBody of the first Span whose txt equals ch,
     * searching depth-first into Divs, and null when no span matches.
     */
    static android.graphics.Rect charRect(Object holder, String ch) throws Exception {
        java.lang.reflect.Field f = holder.getClass().getDeclaredField("eles");
        f.setAccessible(true);
        // Each element is checked as a span before being recursed into as a Div, so matching spans
        // are found in document order.
        for (Object e : (java.util.List<?>) f.get(holder)) {
            if (e instanceof com.youdao.hanyu.com.youdao.hanyu.render.Span && ch.equals(((com.youdao.hanyu.com.youdao.hanyu.render.Span) e).txt))
                return ((com.youdao.hanyu.com.youdao.hanyu.render.Ele) e).locationInBody;
            if (e instanceof com.youdao.hanyu.com.youdao.hanyu.render.Div) {
                android.graphics.Rect r = charRect(e, ch);
                if (r != null) return r;
            }
        }
        return null;
    }

    @Test
    public void annotatedWordShowsItsExplanation() throws Exception {
        // The body is taken from detail_container of the 春晓 screen, which chunxiao has already
        // drawn.
        ClassicalActivity text = chunxiao();
        com.youdao.hanyu.com.youdao.hanyu.render.BodyLayout body = first(text.findViewById(R.id.detail_container), com.youdao.hanyu.com.youdao.hanyu.render.BodyLayout.class);
        tapChar(body, "晓");
        // After the tap on 晓, its explanation text must exist in the window and be shown.
        View meaning = withText(text.getWindow().getDecorView(), "天亮。");
        assertNotNull(meaning);
        assertTrue(meaning.isShown());
        // a plain character shows no explanation
        tapChar(body, "夜");
        // After the tap on 夜, the explanation 鸟的啼叫声。 must be nowhere in the window.
        assertEquals(null, withText(text.getWindow().getDecorView(), "鸟的啼叫声。"));
    }

    @Test
    public void floatingMenuSwitchesToOriginalAndLandscape() throws Exception {
        ClassicalActivity text = chunxiao();
        View decor = text.getWindow().getDecorView();
        // The floating button is found by class anywhere in the decor view.
        View fab = first(decor, com.oguzdev.circularfloatingactionmenu.library.FloatingActionButton.class);
        assertEquals(View.VISIBLE, fab.getVisibility());
        View card = text.findViewById(R.id.detail_container);
        // Before the switch, the card holds a body in which 甜 is drawn.
        assertNotNull(charRect(first(card, com.youdao.hanyu.com.youdao.hanyu.render.BodyLayout.class), "甜"));
        // Each press waits until menu reports the wanted state and the button is shown, because a
        // tap during the menu's animation is ignored.
        fab.performClick();
        // The menu must be open and not animating, and the original-text button shown, before that
        // button is tapped.
        waitFor(() -> menu(text, true) && decor.findViewById(R.id.renderOrigin).isShown());
        // Switching to the original is expected to remove the body, leave the full original text
        // and close the menu.
        decor.findViewById(R.id.renderOrigin).performClick();
        // the original alone: no translation left; and the menu closed again
        waitFor(() -> first(card, com.youdao.hanyu.com.youdao.hanyu.render.BodyLayout.class) == null
                && withText(card, "春眠不觉晓，处处闻啼鸟。夜来风雨声，花落知多少。") != null
                && menu(text, false));
        // The menu is reopened after the switch to reach the landscape button.
        fab.performClick();
        waitFor(() -> menu(text, true) && decor.findViewById(R.id.renderLandscape).isShown());
        decor.findViewById(R.id.renderLandscape).performClick();
        // The landscape button starts another screen rather than changing this one.
        Intent toLandscape = next(text);
        ClassicalLandscapeActivity landscape = Robolectric.buildActivity(ClassicalLandscapeActivity.class, toLandscape).setup().get();
        // Characters are tapped only once the landscape body has drawn them.
        waitDrawn(find(landscape, R.id.classical_landscape_body), "啼");
        tapChar(find(landscape, R.id.classical_landscape_body), "啼");
        assertTrue(withText(landscape.getWindow().getDecorView(), "鸟的啼叫声。").isShown());
        landscape.findViewById(R.id.classical_landscape_close).performClick();
        // The close button finishes the landscape screen.
        assertTrue(landscape.isFinishing());
    }

    /**
     * Whether the floating menu is open (or closed) and its buttons have stopped moving: while they move, the menu
     * ignores a tap that would open or close it, and the buttons of a closing menu are still shown.
     */
    static boolean menu(ClassicalActivity text, boolean open) {
        // Goes through the screen's button, its floatingActionMenu and that menu's
        // animationHandler, all read by reflection.
        Object button = org.robolectric.util.ReflectionHelpers.getField(text, "cLassicalFloatingActionButton");
        com.oguzdev.circularfloatingactionmenu.library.FloatingActionMenu menu = org.robolectric.util.ReflectionHelpers.getField(button, "floatingActionMenu");
        com.oguzdev.circularfloatingactionmenu.library.animation.MenuAnimationHandler moving = org.robolectric.util.ReflectionHelpers.getField(menu, "animationHandler");
        // True only when the open state matches the wanted one and no animation is running.
        return menu.isOpen() == open && !moving.isAnimating();
    }

    @Test
    public void menuSharesTheTextAndOpensFeedback() throws Exception {
        ClassicalActivity text = chunxiao();
        // The share logo file lives in the application's download folder.
        java.io.File logo = new java.io.File(YuwenApplication.downloadFolder, "shareLogo");
        // Sharing is tried only after the logo file exists.
        waitFor(logo::exists);
        java.lang.reflect.Field popup = ClassicalActivity.class.getDeclaredField("popupMenu");
        popup.setAccessible(true);
        // The menu is taken before the toolbar click, and its items are then run directly.
        android.view.Menu menu = ((android.support.v7.widget.PopupMenu) popup.get(text)).getMenu();
        text.findViewById(R.id.toolbar_menu).performClick();
        // Share opens a dialog, and item 0 of it is chosen.
        menu.performIdentifierAction(R.id.share, 0);
        android.app.AlertDialog share = (android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(share).clickOnItem(0);
        // The share result appears as a toast whose text is awaited until it starts with the
        // expected prefix.
        waitFor(() -> org.robolectric.shadows.ShadowToast.getTextOfLatestToast() != null
                && org.robolectric.shadows.ShadowToast.getTextOfLatestToast().startsWith("分享到微信好友：春晓 "));
        // The same toast must also carry the name and url query parameters.
        assertTrue(org.robolectric.shadows.ShadowToast.getTextOfLatestToast().contains("?name=春晓&url="));

        // Feedback is run from the same menu object after the share.
        menu.performIdentifierAction(R.id.feedback, 0);
        assertEquals(FeedbackActivity.class.getName(), next(text).getComponent().getClassName());
    }

    @Test
    public void textbookLessonFromAncientTab() {
        MainActivity main = main(1);
        ListView rows = main.findViewById(R.id.main_ancient).findViewById(R.id.list);
        // The row is looked up by its tag_type value rather than by its text.
        waitFor(() -> withTag(rows, R.id.tag_type, com.youdao.hanyu.com.youdao.hanyu.model.AncientDataLineType.textbook) != null);
        withTag(rows, R.id.tag_type, com.youdao.hanyu.com.youdao.hanyu.model.AncientDataLineType.textbook).performClick();
        Intent toLesson = next(main);
        assertEquals("textbook", toLesson.getStringExtra("dataType"));
        ClassicalActivity lesson = Robolectric.buildActivity(ClassicalActivity.class, toLesson).setup().get();
        // The lesson's title and author line are both awaited, since the text loads
        // asynchronously.
        waitFor(() -> ((android.widget.TextView) lesson.findViewById(R.id.detail_wordsbox)).getText().toString().equals("静夜思"));
        waitFor(() -> withText(lesson.getWindow().getDecorView(), "唐 / 李白") != null);
    }

    @Test
    public void surveyStripAndOperationBannerOpenWebPages() {
        // Survey strip first, then the banner on a second main screen.
        MainActivity main = main(0);
        View survey = main.findViewById(R.id.main_dict_survey_container);
        waitFor(() -> survey.getVisibility() == View.VISIBLE);
        assertEquals("参与问卷，帮我们把词典做得更好", ((android.widget.TextView) main.findViewById(R.id.main_dict_survey_txt)).getText().toString());
        // The survey strip starts a web page with the survey URL.
        survey.performClick();
        Intent page = next(main);
        assertEquals(com.youdao.hanyu.activity.WebActv.class.getName(), page.getComponent().getClassName());
        assertEquals("http://dict.youdao.com/hanyu/survey.html", page.getStringExtra("url"));
        // the banner's config arrived with the start; the next main screen shows it, and not the survey opened once
        waitFor(() -> !LocalStorage.homeoprateUrl.getStr().isEmpty());
        // Built without ready, so the values stored by the first main screen are kept.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> again.findViewById(R.id.oprate_layout).getVisibility() == View.VISIBLE);
        // The survey strip stays hidden on this second screen.
        assertEquals(View.GONE, again.findViewById(R.id.main_dict_survey_container).getVisibility());
        again.findViewById(R.id.oprate_img).performClick();
        // The banner's Intent carries its title and a URL ending in its page id.
        Intent banner = next(again);
        assertEquals("诗词小课堂", banner.getStringExtra("title"));
        assertTrue(banner.getStringExtra("url").endsWith("page.v?id=2"));
    }

    @Test
    public void commonKnowledgeOpensWordListWithIndexAndFavourite() {
        MainActivity main = main(2);
        // the entry opens its screen once the tab has read its data
        waitFor(() -> org.robolectric.util.ReflectionHelpers.getField(main.findViewById(R.id.main_find), "commonTestKnowledgeData") != null);
        // The common-knowledge entry is tapped only after the tab's data field is set.
        main.findViewById(R.id.find_common_knowledge).performClick();
        DatalineKnowledgeActivity knowledge = Robolectric.buildActivity(DatalineKnowledgeActivity.class, next(main)).setup().get();
        ListView books = find(knowledge, R.id.list);
        // The book list is searched without waiting, so its rows must be laid out when the screen
        // is set up.
        withTag(books, R.id.tag_key, "changshi_1").performClick();
        DatalineWordsActivity words = Robolectric.buildActivity(DatalineWordsActivity.class, next(knowledge)).setup().get();
        ListView list = find(words, R.id.classical_dataline_words_list);
        // Exactly two word rows are expected.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        android.support.v4.widget.DrawerLayout drawer = find(words, R.id.drawer_layout);
        words.findViewById(R.id.toolbar_drawer).performClick();
        // Steps the drawer's slide to its end, since no frames drive it here.
        frames(drawer);
        assertTrue(drawer.isDrawerOpen(words.findViewById(R.id.menu_layout_right)));
        ListView index = find(words, R.id.right_menu_listView);
        // Tapping index entry 1 selects row 1 of the word list and is expected to close the
        // drawer.
        index.getChildAt(1).performClick();
        frames(drawer);
        assertEquals(1, list.getSelectedItemPosition());
        assertTrue(!drawer.isDrawerOpen(words.findViewById(R.id.menu_layout_right)));
        // Row 1 of the word list opens 春晓.
        list.getChildAt(1).performClick();
        Intent text = next(words);
        assertEquals("春晓", text.getStringExtra("title"));

        words.findViewById(R.id.toolbar_favorite).performClick();
        // The favourite is read back for changshi_1 with kind 3.
        assertTrue(com.youdao.hanyu.com.youdao.hanyu.db.DBClient.favorite("changshi_1", 3));
    }

    @Test
    public void moreOfAPlanRowListsItsBooks() {
        MainActivity main = main(1);
        ListView rows = main.findViewById(R.id.main_ancient).findViewById(R.id.list);
        // The "more" entry of a plan row is found by its datalineT_type tag.
        waitFor(() -> withTag(rows, R.id.datalineT_type, com.youdao.hanyu.com.youdao.hanyu.model.AncientDataLineType.classical) != null);
        withTag(rows, R.id.datalineT_type, com.youdao.hanyu.com.youdao.hanyu.model.AncientDataLineType.classical).performClick();
        DatalineDetailActivity detail = Robolectric.buildActivity(DatalineDetailActivity.class, next(main)).setup().get();
        ListView books = find(detail, R.id.list);
        // The books list must contain a view whose text is exactly 诗文.
        assertNotNull(withText(books, "诗文"));
        withTag(books, R.id.tag_key, "守株待兔").performClick();
        Intent text = next(detail);
        assertEquals(ClassicalActivity.class.getName(), text.getComponent().getClassName());
        // The book opens ClassicalActivity with dataType classical3_0.
        assertEquals("classical3_0", text.getStringExtra("dataType"));
    }

    /** The host draws no frames here: the frames a sliding view asks for, 50 ms apart. */
    static void frames(View v) {
        // Twenty steps of 50 ms cover one second of test time; each computeScroll call moves a
        // scroller-driven slide on by the time that has passed.
        for (int k = 0; k < 20; k++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            v.computeScroll();
        }
    }

    static View withText(View v, String t) {
        // Compares the whole text, so a partial match is not found.
        if (v instanceof android.widget.TextView && t.equals(((android.widget.TextView) v).getText().toString())) return v;
        if (v instanceof android.view.ViewGroup) for (int k = 0; k < ((android.view.ViewGroup) v).getChildCount(); k++) {
            View f = withText(((android.view.ViewGroup) v).getChildAt(k), t);
            if (f != null) return f;
        }
        return null;
    }
}
