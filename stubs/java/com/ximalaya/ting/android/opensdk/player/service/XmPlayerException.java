// Stand-in for the Ximalaya open SDK's player error (vendor jar, not served).
package com.ximalaya.ting.android.opensdk.player.service;

public class XmPlayerException extends Exception {
    public XmPlayerException(String message) {
        super(message);
    }
}
