/*
 * ViewPager subclass that only passes its code and XML-inflation constructors through, changing no
 * pager behaviour.
 */
package com.torrorex.photo.resdownload.ui.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class InterceptTouchViewPager extends ViewPager {

    public InterceptTouchViewPager(Context context) {
        super(context);
    }

    public InterceptTouchViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

}
