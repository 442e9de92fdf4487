/*
 * Feeds a list of ResCenterLocalFragment pages to a framework-fragment ViewPager. getItem and
 * getCount read straight from the list given to the constructor, which is kept by reference.
 * getFragment lets callers reach a page's fragment by its index.
 */
package com.torrorex.photo.resdownload.ui.adapter;

import android.app.Fragment;
import android.app.FragmentManager;
import android.support.v13.app.FragmentPagerAdapter;

import com.torrorex.photo.resdownload.ui.fragment.ResCenterLocalFragment;

import java.util.List;

/**
 * 功能描述：本地资源viewpager的adapter
 */

public class ResCenterLocalPagerAdapter extends FragmentPagerAdapter {

    private List<ResCenterLocalFragment> fragments;

    public ResCenterLocalPagerAdapter(FragmentManager fragmentManager, List<ResCenterLocalFragment> fragments) {
        super(fragmentManager);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return getFragment(position);
    }

    public ResCenterLocalFragment getFragment(int position) {
        // A position outside the list throws IndexOutOfBoundsException.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

}
