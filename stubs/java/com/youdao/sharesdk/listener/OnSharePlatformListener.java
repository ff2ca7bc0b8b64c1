// Stand-in for the maker's share SDK (not rebuilt): told which platform the user picked in ShareAlert.
package com.youdao.sharesdk.listener;

public interface OnSharePlatformListener {
    void onSharePlatformClick(int platform);
}
