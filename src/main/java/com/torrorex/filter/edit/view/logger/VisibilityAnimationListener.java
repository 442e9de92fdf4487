/*
 * Sets a target view's visibility around an animation. Hide mode keeps the view visible while
 * animating and makes it invisible at the end. Show mode makes it invisible at the start and
 * visible at the end. Any other mode leaves visibility unchanged, and repeats do nothing.
 */
package com.torrorex.filter.edit.view.logger;

import android.view.View;
import android.view.animation.Animation;

/**
 * Sets a view's visibility at the start and end of an animation.
 */
public class VisibilityAnimationListener implements Animation.AnimationListener {

    public static final int MODE_SHOW = 0;
    public static final int MODE_HIDE = 1;

    private int mode;


    private View target;

    public VisibilityAnimationListener(View target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        if (mode == MODE_HIDE) {
            target.setVisibility(View.VISIBLE);
        } else if (mode == MODE_SHOW) {
            target.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (mode == MODE_HIDE) {
            target.setVisibility(View.INVISIBLE);
        } else if (mode == MODE_SHOW) {
            target.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

}
