/*
 * Exercises the TSQLite4Android mapper on an in-memory SQLite database under Robolectric. One
 * annotated row type is taken through table creation, single and batched inserts, typed selects,
 * existence checks, an update and deletes. A second test checks XPath lookups in TXml. In the
 * first test, each assert depends on the rows left by the steps before it, so the order of its
 * statements matters.
 */
package com.fenridor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import com.fenridor.android.TSQLite4Android.Col;
import com.fenridor.android.TSQLite4Android.Table;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TSQLite4AndroidTest {

    /**
     * The fields cover a string, a primitive int and boolean, a nullable Integer and a Date, so
     * the round trip of each of these column types is checked.
     */
    @Table(name = "history")
    public static class Row {
        @Col String words;
        @Col int type;
        @Col boolean flag;
        @Col Integer strokes;
        @Col Date time;
    }

    private static Row row(String words, int type, boolean flag, Integer strokes, long time) {
        Row r = new Row();
        r.words = words;
        r.type = type;
        r.flag = flag;
        r.strokes = strokes;
        r.time = new Date(time);
        return r;
    }

    @Test
    public void mapsRowsThroughCreateInsertSelectExistUpdateDelete() {
        // SQLiteDatabase.create(null) opens a database held only in memory, which lives as long as
        // this test.
        SQLiteDatabase db = SQLiteDatabase.create(null);
        TSQLite4Android.create(Row.class).in(db).execute();
        // The second create runs against a table that already exists and is expected not to throw.
        TSQLite4Android.create(Row.class).in(db).execute();
        TSQLite4Android.insert(row("好", 1, true, 6, 1000L)).in(db).execute();
        // A hand-built Insert gets its database from in, collects rows through repeated insert
        // calls, and writes them all on one execute.
        TSQLite4Android.Insert insert = new TSQLite4Android.Insert();
        insert.in(db);
        insert.insert(row("大人", 2, false, null, 3000L));
        insert.insert(row("天", 1, false, 4, 2000L));
        insert.execute();

        // Only the type 1 rows match: 天 at time 2000 and 好 at time 1000. Descending time puts 天
        // first. The column list passed to execute names the fields to fill, in the query's column
        // order.
        List<Row> rows = TSQLite4Android.select("select words,type,flag,strokes,time from history where type=? order by time desc", 1)
                .in(db).execute(Row.class, "words,type,flag,strokes,time");
        assertEquals(2, rows.size());
        assertEquals("天", rows.get(0).words);
        Row hao = rows.get(1);
        assertEquals(1, hao.type);
        assertTrue(hao.flag);
        assertEquals(Integer.valueOf(6), hao.strokes);
        // The Date comes back with its exact millisecond value.
        assertEquals(1000L, hao.time.getTime());

        // The where arguments bind to the ? placeholders. The inline in (2) shows that bound and
        // literal conditions can be mixed in one clause.
        assertTrue(TSQLite4Android.exist(Row.class).where("words=? and type in (2)", "大人").in(db).execute());
        assertFalse(TSQLite4Android.exist(Row.class).where("words=?", "人").in(db).execute());

        // Setting a row whose strokes is null writes NULL, which the select then reads back as a
        // null Integer rather than 0.
        TSQLite4Android.update(Row.class).in(db).set(row("大人", 3, true, null, 5000L)).where("words=?", "大人").execute();
        Row updated = TSQLite4Android.select("select type,flag,strokes from history where words=?", "大人")
                .in(db).execute(Row.class, "type,flag,strokes").get(0);
        assertEquals(3, updated.type);
        assertTrue(updated.flag);
        assertNull(updated.strokes);

        TSQLite4Android.delete(Row.class).in(db).where("words=?", "好").execute();
        assertFalse(TSQLite4Android.exist(Row.class).where("words=?", "好").in(db).execute());
        // A delete with no where clause removes every remaining row, and exist with no where
        // clause then checks for any row at all.
        TSQLite4Android.delete(Row.class).in(db).execute();
        assertFalse(TSQLite4Android.exist(Row.class).in(db).execute());
    }

    @Test
    public void xmlSelectsElementsByXPath() {
        // Two of the three elements are dimen, so the count of 2 shows the XPath skips the string
        // element.
        com.fenridor.office.TXml xml = new com.fenridor.office.TXml("<resources><dimen name=\"a\">10dp</dimen><string name=\"s\">x</string><dimen name=\"b\">4sp</dimen></resources>");
        assertEquals(2, xml.elements("//dimen").size());
        assertEquals("4sp", xml.element("//dimen[@name='b']").getText());
    }
}
