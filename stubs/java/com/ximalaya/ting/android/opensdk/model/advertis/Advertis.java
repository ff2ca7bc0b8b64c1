// Stand-in for the Ximalaya open SDK's ad item (vendor jar, not served).
package com.ximalaya.ting.android.opensdk.model.advertis;

public class Advertis {
    private String name;

    public String getName() {
        return name;
    }
}
