/*
 * Serves a fixed list of ShopFragment pages to a pager through FragmentPagerAdapter; getItem and
 * getFragment both return the list entry at the position, so each page is the instance the caller
 * supplied, and the page count is the list size.
 */
package com.torrorex.game.ad.adapter;

import android.app.Fragment;
import android.app.FragmentManager;
import android.support.v13.app.FragmentPagerAdapter;

import com.torrorex.game.ad.fragment.ShopFragment;

import java.util.List;

/**
 * 商店页面的适配器
 */
public class ShopPagerAdapter extends FragmentPagerAdapter {
    private List<ShopFragment> fragments;

    @Override
    public Fragment getItem(int position) {
        return getFragment(position);
    }

    public ShopPagerAdapter(FragmentManager fm, List<ShopFragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    public ShopFragment getFragment(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
