/*
 * Lets the user pick a study stage from three tabs: primary (小学), middle school (中学) and other
 * (其他). Each tab is a chooser fragment created with a one-letter code. Whenever a tab becomes
 * selected, its fragment's list adapter is told to redraw, so the list is rebuilt from its current
 * data each time the user switches to it.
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
import com.youdao.hanyu.com.youdao.hanyu.fragment.AbstractSimpleFragment;
import com.youdao.hanyu.com.youdao.hanyu.fragment.GradeChooseFragment;
import com.youdao.hanyu.com.youdao.hanyu.fragment.GradeTextBookChooseFragment;

public class GradeTextbookConfigActivity extends BaseActivity implements View.OnClickListener {
    @ViewId(R.id.toolbar_back)
    View toolbarBack;

    @ViewId(R.id.toolbar_title)
    TextView toolbarTitle;

    @ViewId(R.id.viewpager)
    ViewPager mViewPager;

    @ViewId(R.id.tabs)
    TabLayout mTabLayout;

    private SettingGradeFragmentPagerAdapter mPagerAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_grade_textbook_config;
    }

    @Override
    protected void readIntent() {

    }

    @Override
    protected void initControls(Bundle savedInstanceState) {
        toolbarTitle.setText("学习阶段");
        setupViewPager();
        mTabLayout.setupWithViewPager(mViewPager);
    }

    @Override
    protected void setListeners() {
        toolbarBack.setOnClickListener(this);
    }

    /**
     * Tab order comes from the order of addFragment calls; TabLayout takes its titles from the
     * adapter after setupWithViewPager.
     */
    private void setupViewPager() {
        mPagerAdapter = new SettingGradeFragmentPagerAdapter(getSupportFragmentManager());
        mPagerAdapter.addFragment(GradeChooseFragment.newFragment("x"), "小学");
        // The middle-school tab uses GradeTextBookChooseFragment, while the other two use
        // GradeChooseFragment; the codes "x", "z" and "o" are passed as they stand.
        mPagerAdapter.addFragment(GradeTextBookChooseFragment.newFragment("z"), "中学");
        mPagerAdapter.addFragment(GradeChooseFragment.newFragment("o"), "其他");
        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Every page added in setupViewPager must be an AbstractSimpleFragment, or this
                // cast throws.
                AbstractSimpleFragment fragment = (AbstractSimpleFragment) mPagerAdapter.getItem(position);
                fragment.mSimpleAdapter.notifyDataSetChanged();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the back button is handled; it closes the screen.
        switch (v.getId()) {
            case R.id.toolbar_back:
                finish();
                break;
            default:
                break;
        }
    }
}
