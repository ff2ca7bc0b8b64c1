/*
 * Lets callers show, dismiss, refresh and query a selection-operation window.
 */
package com.youdao.hanyu.com.youdao.hanyu.view.selectHelper;

public interface ISelectTextOprateWindow {

    public void dismiss();
    public void show();
    public boolean isShowing();
    public void update();
}
