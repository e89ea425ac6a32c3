/*
 * Feeds a fixed list of fragments to a classic ViewPager and can supply tab titles from a parallel
 * list.
 */
package com.elnodor.one.screen.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.elnodor.one.screen.base.BaseFragment;

import java.util.ArrayList;

public class FragmentAdapter extends FragmentPagerAdapter {
    private ArrayList<BaseFragment> fragments;
    private ArrayList<String> titles;

    public FragmentAdapter(FragmentManager fm, ArrayList<BaseFragment> mFragments) {
        super(fm);
        fragments = mFragments;

        // A null list becomes empty, so getCount returns 0 instead of throwing.
        if (fragments == null) {
            fragments = new ArrayList<>();
        }
    }

    public FragmentAdapter(FragmentManager fm, ArrayList<BaseFragment> mFragments, ArrayList<String> mTitles) {
        super(fm);
        fragments = mFragments;

        if (fragments == null) {
            fragments = new ArrayList<>();
        }

        titles = mTitles;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles are used only when both lists have the same length; otherwise the base adapter's
        // default title is returned, e.g. 3 fragments with 2 titles gives no custom titles.
        if (titles != null && titles.size() == fragments.size()) {
            return titles.get(position);
        }

        return super.getPageTitle(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
