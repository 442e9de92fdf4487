/*
 * Pairs the view to highlight with the text shown beside it in a guide step.
 */
package com.torrorex.photo.resdownload.guide;

import android.view.View;

/**
 * 引导目标
 */
public class GuideTarget {

    public View view;

    public String text;

    public GuideTarget(View view, String text) {
        this.view = view;
        this.text = text;
    }
}
