package com.youdao.hanyu.com.youdao.hanyu.statistics;

import static org.junit.Assert.assertEquals;

import com.youdao.hanyu.com.youdao.hanyu.layout.MineJobsTest;
import com.youdao.hanyu.server.ReplacementServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class StatisticsManagerTest {
    @BeforeClass
    public static void server() throws Exception {
        ReplacementServer.start();
    }

    @AfterClass
    public static void stopServer() {
        ReplacementServer.stop();
    }

    @Test
    public void sendsABatchPastSixteenOrAfterTheInterval() {
        StatisticsManager logs = new StatisticsManager(RuntimeEnvironment.getApplication(), "statistics_test");
        for (int i = 0; i < StatisticsManager.COUNT; i++) logs.push("{\"n\":" + i + "}");
        MineJobsTest.waitFor(() -> logs.sdb.count() == StatisticsManager.COUNT);
        logs.push("{\"n\":16}");
        MineJobsTest.waitFor(() -> logs.sdb.count() == 0);

        logs.push("{\"n\":17}");
        // the item is stored before its upload is timed; a mark queued behind the push runs once both are done
        AtomicBoolean timed = new AtomicBoolean();
        logs.handler.post(() -> timed.set(true));
        MineJobsTest.waitFor(() -> timed.get() && logs.sdb.count() == 1);
        ShadowLooper.idleMainLooper(StatisticsManager.UPLOAD_INTERVAL, TimeUnit.MILLISECONDS);
        MineJobsTest.waitFor(() -> logs.sdb.count() == 0);
    }
}
