/*
 * Main screen with two swipeable tabs, one holding a HomeFragment page and one holding a
 * CreationFragment page, shown in a ViewPager2 and linked to a TabLayout through FragmentAdapter2.
 * The fragments and titles lists are filled in the same order, so each title labels the page at
 * its index.
 */
package com.elnodor.one.screen;

import androidx.viewpager2.widget.ViewPager2;

import com.elnodor.one.screen.adapter.FragmentAdapter2;
import com.elnodor.one.screen.base.BaseActivity;
import com.elnodor.one.screen.base.BaseFragment;
import com.elnodor.one.screen.fragment.CreationFragment;
import com.elnodor.one.screen.fragment.HomeFragment;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

public class MainActivity extends BaseActivity {

    @Override
    protected int getContentViewId() {
        return R.layout.activity_main;
    }

    @Override
    protected void init() {
        TabLayout tabLayout = findViewById(R.id.tab_layout);
        ViewPager2 viewPager2 = findViewById(R.id.view_pager2);
        ArrayList<BaseFragment> fragments = new ArrayList<>();
        fragments.add(new HomeFragment());
        fragments.add(new CreationFragment());
        ArrayList<String> titles = new ArrayList<>();
        titles.add("首页");
        titles.add("创作");
        FragmentAdapter2 adapter = new FragmentAdapter2(this, fragments, titles);
        viewPager2.setAdapter(adapter);
        // Setting the offscreen limit to the fragment count keeps both pages alive while the user
        // swipes between them.
        viewPager2.setOffscreenPageLimit(fragments.size());
        adapter.setupWithViewPager(tabLayout, viewPager2);
    }
}
