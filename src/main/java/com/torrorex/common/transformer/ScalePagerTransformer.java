/*
 * Scales each ViewPager page by its offset from the centre, shrinking it about its middle toward
 * MIN_SCALE and shifting it sideways toward the centre by a margin derived from how much it
 * shrank.
 */
package com.torrorex.common.transformer;

import android.support.v4.view.ViewPager;
import android.view.View;

public class ScalePagerTransformer implements ViewPager.PageTransformer {
    //存储左右两边的page的宽度与居中page的宽度比例
    private static final float MIN_SCALE = 0.85f;
    //缩放中心点相对page尺寸的比例
    private static final float PIVOT_RATIO = 0.5f;

    @Override
    public void transformPage(View view, float position) {

        int pageWidth = view.getWidth();
        int pageHeight = view.getHeight();

        if (position >= -1 || position <= 1) {

            // The shrink grows with the absolute offset and stops at MIN_SCALE: position 0.1 gives
            // 0.9, while position 0.5 gives max(0.85, 0.5) = 0.85.
            float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));
            float vertMargin = pageHeight * (1 - scaleFactor) / 2;
            float horzMargin = pageWidth * (1 - scaleFactor) / 2;

            view.setPivotY(pageHeight * PIVOT_RATIO);
            view.setPivotX(pageWidth * PIVOT_RATIO);

            if (position < 0) {
                view.setTranslationX(horzMargin - vertMargin / 2);
            } else {
                view.setTranslationX(-horzMargin + vertMargin / 2);
            }

            view.setScaleX(scaleFactor);
            view.setScaleY(scaleFactor);
        }

    }

}
