/*
 * Serves a fixed list of prebuilt views as ViewPager pages. Each view is returned as its own page
 * key, so adding, matching and removing pages all work by comparing view identity.
 */
package com.torrorex.filter.album;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class AlbumCenterPagerAdapter extends PagerAdapter {
	private List<View> pages;
	public AlbumCenterPagerAdapter(List<View> pages) {
		this.pages = pages;
	}

	@Override
	public int getCount() {
		// A null list and an empty list both give zero pages.
		return pages != null && pages.size() > 0 ? pages.size() : 0;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(pages.get(position));
		return pages.get(position);
	}
}
