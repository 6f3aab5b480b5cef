/*
 * Serves a list of fragments to a ViewPager through FragmentStatePagerAdapter, with optional page
 * titles. The page count is the size of the fragment list. Titles may be given to the constructor
 * or set later with setTitle.
 */
package com.peltatix.twa.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

public class FragmentPagerAdapter extends FragmentStatePagerAdapter {

    List<? extends Fragment> fragmentList;
    List<String> title;
    public FragmentPagerAdapter(FragmentManager fm, List<? extends Fragment> fragmentList) {
        super(fm);
        this.fragmentList = fragmentList;
    }

    public FragmentPagerAdapter(FragmentManager fm, List<? extends Fragment> fragmentList, List<String> title) {
        super(fm);
        this.fragmentList = fragmentList;
        this.title = title;
    }

    @Override
    public Fragment getItem(int position) {
        return fragmentList.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // A null or empty title list gives an empty title for every page. Otherwise the list needs
        // an entry for each page position.
        return title == null || title.isEmpty()?"":title.get(position);
    }

    public void setTitle(List<String> title){
        this.title = title;
    }

    @Override
    public int getCount() {
        return fragmentList.size();
    }
}
