package com.youdao.hanyu.activity;

/** Base of the Actv screens: the action bar, back layout and page name of DictBaseActivity. */
public class BaseActv extends DictBaseActivity {
}
