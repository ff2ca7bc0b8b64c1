package com.youdao.hanyu.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import com.youdao.hanyu.com.youdao.hanyu.db.DBManagerTest;
import com.youdao.hanyu.com.youdao.hanyu.db.model.Favorite;
import com.youdao.hanyu.data.model.Suggest;
import com.youdao.hanyu.util.CallBack;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;
import java.util.function.Predicate;

/** History and favourites as the input and detail screens use them, on the databases the App's start-up opens. */
@RunWith(RobolectricTestRunner.class)
public class DatarTest {

    /**
     * Waits for this test's App to have run its start-up, Datar.init with it (Datar's statics outlive a test: the
     * flag is this test's own once App's start-up thread has ended), and gives the host storage room for the dictionaries.
     */
    public static void awaitStartUp() throws InterruptedException {
        for (int i = 0; i < 250 && (DBManagerTest.appStartUpRunning() || !Datar.isAvailable); i++) Thread.sleep(20);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
    }

    @Before
    public void startedApp() throws Exception {
        awaitStartUp();
        Datar.initInnerDictInGuideActv(); // as the guide does
    }

    /** The first answer a Datar call hands its callback on the main thread. */
    private static Object[] answer(Consumer<CallBack> call) throws InterruptedException {
        final AtomicReference<Object[]> got = new AtomicReference<>();
        call.accept(new CallBack() {
            @Override
            public void run() {
                got.set(getobjs());
            }
        });
        for (int i = 0; i < 250 && got.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return got.get();
    }

    @SuppressWarnings("unchecked")
    private static <T> List<T> until(Consumer<CallBack> query, Predicate<List<T>> done) throws InterruptedException {
        List<T> list = null;
        for (int i = 0; i < 50 && (list == null || !done.test(list)); i++) {
            list = (List<T>) answer(query)[0];
        }
        return list;
    }

    private static List<String> words(List<?> rows) {
        List<String> out = new ArrayList<>();
        for (Object r : rows) out.add(r instanceof Suggest ? ((Suggest) r).getWords() + ":" + ((Suggest) r).getType() : ((Favorite) r).getWords() + ":" + ((Favorite) r).getType());
        return out;
    }

    @Test
    public void historyKeepsOneRowPerEntryNewestFirstApartForModernAndAncient() throws Exception {
        Datar.historyClean();
        until(cb -> Datar.historyQuery(false, cb), List::isEmpty);

        Suggest moon = (Suggest) answer(cb -> Datar.historyAdd("月", false, cb))[1];
        assertEquals(Suggest.word, moon.getType());
        until(cb -> Datar.historyQuery(false, cb), l -> l.size() == 1);
        Thread.sleep(5);
        assertEquals(Suggest.wordS, ((Suggest) answer(cb -> Datar.historyAdd("明月", false, cb))[1]).getType());
        // the answer comes before the row is stored (on a thread of its own, which takes its time then):
        // each row is stored before the next add, so the rows' times follow the adds
        until(cb -> Datar.historyQuery(false, cb), l -> l.size() == 2);
        Thread.sleep(5);
        assertEquals(Suggest.def, ((Suggest) answer(cb -> Datar.historyAdd("无此词", false, cb))[1]).getType());
        until(cb -> Datar.historyQuery(false, cb), l -> l.size() == 3);
        Thread.sleep(5);
        assertEquals(Suggest.ancientWords, ((Suggest) answer(cb -> Datar.historyAdd("明月", true, cb))[1]).getType());
        Thread.sleep(5);
        Datar.historyAdd("月", false, new CallBack() {
            @Override
            public void run() {
            }
        });
        List<Suggest> modern = until(cb -> Datar.historyQuery(false, cb), l -> l.size() == 3 && "月".equals(l.get(0).getWords()));
        assertEquals("[月:8, 无此词:0, 明月:9]", words(modern).toString());
        assertEquals("[明月:12]", words(DatarTest.<Suggest>until(cb -> Datar.historyQuery(true, cb), l -> l.size() == 1)).toString());

        Datar.historyClean();
        assertTrue(DatarTest.<Suggest>until(cb -> Datar.historyQuery(false, cb), List::isEmpty).isEmpty());
        assertTrue(DatarTest.<Suggest>until(cb -> Datar.historyQuery(true, cb), List::isEmpty).isEmpty());
    }

    @Test
    public void favouritesKeepClassicalTextsApartAndRemovalClearsEveryType() throws Exception {
        Datar.favoriteSet("静夜思", null, false, 0, 0);
        Datar.favoriteSet("明月", null, false, 0, 0);
        Datar.favoriteSet("静夜思", "床前明月光", true, 2, 0);
        assertFalse(Datar.favorite("静夜思", 0));
        assertTrue(Datar.favorite("静夜思", 2));
        Datar.favoriteSet("静夜思", "静夜的思念", true, 0, 1);
        assertTrue(Datar.favorite("静夜思", 1)); // modern and ancient count together
        Datar.favoriteSet("明月", "明亮的月亮", true, 1, 0);

        List<Favorite> all = until(cb -> Datar.favoriteAll(cb), l -> true);
        assertEquals("[明月:1, 静夜思:0, 静夜思:2]", words(all).toString());
        assertEquals("[静夜思:2]", words(DatarTest.<Favorite>until(cb -> Datar.favoritePaural(cb, "2"), l -> true)).toString());
        assertEquals("[明月:1, 静夜思:0]", words(DatarTest.<Favorite>until(cb -> Datar.favoritePaural(cb, "0,1"), l -> true)).toString());

        Datar.favoriteSet("静夜思", null, false, 0, 0);
        assertFalse(Datar.favorite("静夜思", 0));
        assertFalse(Datar.favorite("静夜思", 2));
        assertEquals("[明月:1]", words(DatarTest.<Favorite>until(cb -> Datar.favoriteAll(cb), l -> true)).toString());
    }
}
