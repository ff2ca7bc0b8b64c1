/*
 * Pager adapter that serves fragments and tab titles from two parallel lists, filled through
 * addFragment before the adapter is attached.
 */
package com.youdao.hanyu.com.youdao.hanyu.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/** Pager of fragments added with their tab titles. */
public class SettingGradeFragmentPagerAdapter extends FragmentPagerAdapter {
    private final List<Fragment> fragments = new ArrayList<Fragment>();
    private final List<String> titles = new ArrayList<String>();

    public SettingGradeFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Both lists grow together, so the n-th call gives position n-1 both its fragment and its
     * title; a fragment added twice takes two positions.
     */
    public void addFragment(Fragment fragment, String title) {
        fragments.add(fragment);
        titles.add(title);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        // The count comes from the fragment list alone, which stays equal to the title list
        // because addFragment is the only writer.
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
