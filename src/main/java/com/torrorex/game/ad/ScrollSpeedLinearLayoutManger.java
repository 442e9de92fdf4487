/*
 * Supplies a grid layout manager whose smoothScrollToPosition uses a LinearSmoothScroller with
 * adjustable per-pixel timing, so programmatic scrolls can run slower or faster than the default.
 * The scroller takes its direction from this manager's computeScrollVectorForPosition and its
 * timing from speedFactor.
 */
package com.torrorex.game.ad;

import android.content.Context;
import android.graphics.PointF;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;

// speedFactor 控制滚动速度
public class ScrollSpeedLinearLayoutManger extends GridLayoutManager {

    /**
     * This default is used as is, giving 0.03 / density ms per pixel, which is 0.015 on a
     * density-2 screen.
     */
    private float speedFactor = 0.03f;
    private Context context;

    public ScrollSpeedLinearLayoutManger(Context context, int spanCount) {
        super(context, spanCount);
        this.context = context;
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {

        LinearSmoothScroller linearSmoothScroller =
                new LinearSmoothScroller(recyclerView.getContext()) {
                    @Nullable
                    @Override
                    public PointF computeScrollVectorForPosition(int targetPosition) {
                        return ScrollSpeedLinearLayoutManger.this
                                .computeScrollVectorForPosition(targetPosition);
                    }

                    //This returns the milliseconds it takes to scroll one pixel.
                    @Override
                    protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                        // Dividing by density cancels the density applied in setSpeedFactor. For
                        // example, setSpeedFactor(0.5f) on a density-3 screen stores 1.5, and 1.5
                        // / 3 gives 0.5 ms per pixel; a larger factor means a slower scroll.
                        return speedFactor / displayMetrics.density;
                    }
                };
        linearSmoothScroller.setTargetPosition(position);
        startSmoothScroll(linearSmoothScroller);
    }

    public void setSpeedFactor(Float speedFactor)
    {
        this.speedFactor=context.getResources().getDisplayMetrics().density*speedFactor;
    }
}
