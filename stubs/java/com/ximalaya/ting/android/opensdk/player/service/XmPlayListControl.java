// Stand-in for the Ximalaya open SDK's play list control (vendor jar, not served): the play modes.
package com.ximalaya.ting.android.opensdk.player.service;

public class XmPlayListControl {
    public enum PlayMode {
        PLAY_MODEL_LIST,
        PLAY_MODEL_LIST_LOOP
    }
}
