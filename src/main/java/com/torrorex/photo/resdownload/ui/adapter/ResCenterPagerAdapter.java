/*
 * Feeds a list of ResCenterFragment pages to a support-library ViewPager. getItem and getCount
 * read straight from the list given to the constructor, which is kept by reference. getFragment
 * lets callers reach a page's fragment by index.
 */
package com.torrorex.photo.resdownload.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.torrorex.photo.resdownload.ui.fragment.ResCenterFragment;

import java.util.List;

/**
 * 功能描述：资源viewpager的adapter
 */

public class ResCenterPagerAdapter extends FragmentPagerAdapter {

    private List<ResCenterFragment> fragments;

    public ResCenterPagerAdapter(FragmentManager fragmentManager, List<ResCenterFragment> fragments) {
        super(fragmentManager);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return getFragment(position);
    }

    public ResCenterFragment getFragment(int position) {
        // A position outside the list throws IndexOutOfBoundsException.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

}
