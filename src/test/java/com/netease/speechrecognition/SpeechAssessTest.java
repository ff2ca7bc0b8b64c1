package com.netease.speechrecognition;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;

@RunWith(RobolectricTestRunner.class)
public class SpeechAssessTest {
    /** A recitation in which the VAD hears no speech ends with the client's "no voice" error. */
    @Test
    public void silenceEndsWithNoVoiceDetected() throws Exception {
        // The recorder gives silence at the pace of a real one.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                try {
                    Thread.sleep(size / 16);
                } catch (InterruptedException e) {
                    return 0;
                }
                return size;
            }
        });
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
        assertEquals(SpeechRecognitionClient.START_WORK_RESULT_WORKING, started);
        Thread.sleep(500);
        client.stopSpeechRecognition();
        for (int i = 0; i < 250 && !events.contains("stop"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        client.releaseInstance();
        assertEquals("[status 8192, error 16384 16386, stop]", events.toString());
    }
}
