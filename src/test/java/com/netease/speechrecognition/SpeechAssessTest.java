/*
 * Runs a speech assessment end to end under Robolectric with a recorder that only ever yields
 * silence. It then checks the exact order of the status, error and stop callbacks the client
 * reports. ReplacementServer is started once for the class. The recorder source is replaced before
 * the client starts. The main looper is pumped by hand, so callbacks posted to it are delivered
 * while the test thread waits.
 */
package com.netease.speechrecognition;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;

import com.youdao.hanyu.server.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class SpeechAssessTest {
    @BeforeClass
    public static void server() throws Exception {
        ReplacementServer.start();
    }

    /** The recorder gives silence at the pace of a real one. */
    public static void pacedSilence() {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                try {
                    // Sleeping size/16 ms paces reads at 16 samples a millisecond: a 1600-sample
                    // read takes 100 ms.
                    Thread.sleep(size / 16);
                } catch (InterruptedException e) {
                    // An interrupted read reports zero samples.
                    return 0;
                }
                // Returning size reports the whole request as read without writing to data.
                return size;
            }
        });
    }

    /** A recitation in which the VAD hears no speech ends, once the session is open, with the client's "no voice" error. */
    @Test
    public void silenceEndsWithNoVoiceDetected() throws Exception {
        pacedSilence();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.RECORD_AUDIO", "android.permission.READ_PHONE_STATE");
        final List<String> events = new ArrayList<>();
        SpeechRecognitionClient client = SpeechRecognitionClient.getInstance(app);
        client.setTokenApis("key", "secret");
        int started = client.startSpeechAssess("床前明月光", new SpeechRecognitionConfig(), new OnSpeechClientStatusChangeListener() {
            public void onClientStatusChange(int status, String message) {
                events.add("status " + status);
            }

            public void onClientStop() {
                events.add("stop");
            }

            public void onError(int errorType, int errorCode) {
                events.add("error " + errorType + " " + errorCode);
            }
        });
        // START_WORK_RESULT_WORKING only says the session began; every callback arrives later, on
        // the looper.
        assertEquals(SpeechRecognitionClient.START_WORK_RESULT_WORKING, started);
        // Up to 250 rounds of idling the main looper and then sleeping 20 ms, about 5 s in all,
        // wait for status 8196. If it never arrives, the test goes on and fails at the final
        // assert instead of hanging.
        for (int i = 0; i < 250 && !events.contains("status 8196"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Stopping after the error makes the client deliver onClientStop, which the second loop
        // waits for in the same way.
        client.stopSpeechRecognition();
        for (int i = 0; i < 250 && !events.contains("stop"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // The instance is released before the assert, so a failed assert still leaves no client
        // running.
        client.releaseInstance();
        // Comparing the whole list fixes both which events arrive and their order, so any extra
        // status or second error fails the test.
        assertEquals("[status 8192, status 8196, error 16384 16386, stop]", events.toString());
    }
}
