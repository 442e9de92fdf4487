/*
 * Does nothing on every page callback, so a subclass overrides only what it needs, as both
 * resource activities do with onPageSelected.
 */
package com.torrorex.photo.resdownload.listener;

import android.support.v4.view.ViewPager;

public class MyViewPageChangeListener implements ViewPager.OnPageChangeListener {

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
