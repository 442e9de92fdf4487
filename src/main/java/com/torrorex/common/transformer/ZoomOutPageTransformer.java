package com.torrorex.common.transformer;

import android.annotation.SuppressLint;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;

/**
 * Same scale and shift as ScalePagerTransformer, but it leaves the pivot at the view default and
 * touches only pages in [-1, 1].
 */
public class ZoomOutPageTransformer implements ViewPager.PageTransformer {
    //存储左右两边的page的宽度与居中page的宽度比例
    private static final float MIN_SCALE = 0.85f;
    //缩放中心点相对page尺寸的比例
    private static final float PIVOT_RATIO = 0.5f;

    @SuppressLint("NewApi")
    @Override
    public void transformPage(View view, float position) {

        int pageWidth = view.getWidth();
        int pageHeight = view.getHeight();
        Log.e("TAG", view + " , " + position);
        // Pages more than one width away keep whatever translation and scale were last set on
        // them.
        if (position < -1) { // [-Infinity,-1)
            // This page is way off-screen to the left.
        } else if (position <= 1) { // [-1,1]
            // Modify the default slide transition to shrink the page as well
            float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));
            float vertMargin = pageHeight * (1 - scaleFactor) / 2;
            float horzMargin = pageWidth * (1 - scaleFactor) / 2;
            // Negative positions are left of centre and move right by horzMargin minus half of
            // vertMargin; right pages get the mirror shift.
            if (position < 0) {
                view.setTranslationX(horzMargin - vertMargin / 2);
            } else {
                view.setTranslationX(-horzMargin + vertMargin / 2);
            }

            // Scale the page down (between MIN_SCALE and 1)
            view.setScaleX(scaleFactor);
            view.setScaleY(scaleFactor);
        } else { // (1,+Infinity]
            // This page is way off-screen to the right.
        }
    }
}
