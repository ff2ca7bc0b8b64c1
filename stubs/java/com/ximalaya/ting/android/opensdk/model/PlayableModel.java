// Stand-in for the Ximalaya open SDK's playable item base (vendor jar, not served).
package com.ximalaya.ting.android.opensdk.model;

public class PlayableModel {
}
