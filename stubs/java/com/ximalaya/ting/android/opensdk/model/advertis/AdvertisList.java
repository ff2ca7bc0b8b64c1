// Stand-in for the Ximalaya open SDK's ad list (vendor jar, not served).
package com.ximalaya.ting.android.opensdk.model.advertis;

public class AdvertisList {
}
