/*
 * Base fragment whose subclasses keep their main list adapter in the shared public mSimpleAdapter
 * field.
 */
package com.youdao.hanyu.com.youdao.hanyu.fragment;

import android.support.v4.app.Fragment;

import com.youdao.hanyu.com.youdao.hanyu.adapter.SimpleBaseAdapter;

/**
 * 所有含有一个主list的fragment的基类
 */
public class AbstractSimpleFragment extends Fragment{

    public SimpleBaseAdapter mSimpleAdapter;

}
