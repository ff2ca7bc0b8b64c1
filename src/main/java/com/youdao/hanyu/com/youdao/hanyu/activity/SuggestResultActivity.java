/*
 * Shows the query as the toolbar title and a three-tab pager tied to a TabLayout. Each tab is a
 * SuggestResultFragment built from the same query with its own result type. The back button
 * finishes the screen.
 */
package com.youdao.hanyu.com.youdao.hanyu.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.youdao.hanyu.R;
import com.youdao.hanyu.com.youdao.hanyu.activity.base.BaseActivity;
import com.youdao.hanyu.com.youdao.hanyu.adapter.SettingGradeFragmentPagerAdapter;
import com.youdao.hanyu.com.youdao.hanyu.annotation.ViewId;
import com.youdao.hanyu.com.youdao.hanyu.fragment.SuggestResultFragment;

/**
 * Results of a classical search, one tab each for titles, original text and authors.
 */
public class SuggestResultActivity extends BaseActivity implements View.OnClickListener {
    public static final String IntentQuery = "query";

    @ViewId(R.id.toolbar_back)
    View toolbarBack;
    @ViewId(R.id.toolbar_title)
    TextView toolbarTitle;
    @ViewId(R.id.tabs)
    TabLayout mTabLayout;
    @ViewId(R.id.viewpager)
    ViewPager mViewPager;

    private String query;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_suggest_result;
    }

    @Override
    protected void readIntent() {
        query = getIntent().getStringExtra(IntentQuery);
    }

    @Override
    protected void initControls(Bundle savedInstanceState) {
        // A missing extra leaves the title empty and passes null to every fragment.
        toolbarTitle.setText(query);
        SettingGradeFragmentPagerAdapter pagerAdapter = new SettingGradeFragmentPagerAdapter(getSupportFragmentManager());
        pagerAdapter.addFragment(SuggestResultFragment.newFragment(query, SuggestResultFragment.TYPE_TITLE), "标题");
        pagerAdapter.addFragment(SuggestResultFragment.newFragment(query, SuggestResultFragment.TYPE_ORIGIN), "原文");
        pagerAdapter.addFragment(SuggestResultFragment.newFragment(query, SuggestResultFragment.TYPE_AUTHOR), "作者");
        mViewPager.setAdapter(pagerAdapter);
        // Keeping as many offscreen pages as there are tabs, here 3, keeps every fragment alive
        // once created, so switching tabs does not destroy their views.
        mViewPager.setOffscreenPageLimit(pagerAdapter.getCount());
        // The tabs take their labels from the pager adapter's page titles.
        mTabLayout.setupWithViewPager(mViewPager);
    }

    @Override
    protected void setListeners() {
        toolbarBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.toolbar_back) finish();
    }
}
