package com.torrorex.filter.edit.callback;

import android.view.animation.Animation;

/**
 * Animation listener whose callbacks do nothing by default; subclasses override only the events
 * they need, usually onAnimationEnd.
 */
public class AnimationEndAdapter implements Animation.AnimationListener {
    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
