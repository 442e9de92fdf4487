/*
 * Shows a bottom panel with a horizontal list of filter previews from CollageFilterAdapter. An
 * "all" button asks the adapter to load thumbnails, and a close button hides the panel. The source
 * bitmap and the ApplyListener are handed straight to the adapter. show and hide slide the panel
 * by its own height over 180 ms. The final visibility is set only when the animation ends.
 */
package com.torrorex.filter.edit.function.collage;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import com.torrorex.filter.R;
import com.torrorex.filter.edit.callback.AnimationEndAdapter;

import java.util.List;

/**
 * 底部Filters列表
 */
public class FiltersView extends LinearLayout {
    private RecyclerView recyclerView;
    CollageFilterAdapter adapter;


    public FiltersView(Context context) {
        super(context);
        initViews(context);
    }

    public FiltersView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    /**
     * The layout is inflated into this view, so filters_rv, btn_all and btn_close are found among
     * its own children.
     */
    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_bottom_filters, this);
        recyclerView = (RecyclerView) findViewById(R.id.filters_rv);

        adapter = new CollageFilterAdapter(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        // This tells RecyclerView that item changes never resize the list itself, which saves a
        // layout pass.
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        findViewById(R.id.btn_all).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                adapter.loadThumbs();
            }
        });

        findViewById(R.id.btn_close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });

    }

    /**
     * The listener's bitmap getters and setters are what the adapter works with.
     */
    public void setApplyListener(ApplyListener applyListener) {
        adapter.setSource(applyListener);
    }

    /**
     * GONE also gives up the button's space in the layout.
     */
    public void hideAllButton() {
        findViewById(R.id.btn_all).setVisibility(GONE);
    }


    public void setBitmap(Bitmap bitmap) {
        adapter.setSourceBitmap(bitmap);
    }

    /**
     * While a show animation runs, this is still false. It becomes true only once the animation
     * ends.
     */
    public boolean isPanelVisible() {
        return getVisibility() == VISIBLE;
    }

    public void show() {
        animateVisibility(this, true);
    }

    public void hide() {
        animateVisibility(this, false);
    }

    private void animateVisibility(View view, boolean visible) {
        // Nothing happens if the view is already in the wanted state. Visibility changes only at
        // the end, so a second show during a slide-in starts the animation again.
        if ((view.getVisibility() == View.VISIBLE) != visible) {
            // The values are fractions of the view's own height. Hiding goes from 0 to 1, sliding
            // down by its full height, and showing goes back from 1 to 0.
            float fromY = 0, toY = 1;
            if (visible) {
                fromY = 1;
                toY = 0;
            }

            Animation anim = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, fromY,
                Animation.RELATIVE_TO_SELF, toY
            );
            anim.setDuration(180);
            anim.setInterpolator(new AccelerateInterpolator());
            anim.setAnimationListener(new VisibilityAnimationListener(view, visible));
            view.startAnimation(anim);
        }
    }

    public interface ApplyListener {
        Bitmap getBitmap();

        void setBitmap(Bitmap bitmap);

        void setBitmaps(List<Bitmap> bitmaps);

        List<Bitmap> getBitmaps();
    }

    /**
     * Sets VISIBLE or INVISIBLE once the slide ends. INVISIBLE keeps the panel's space in the
     * layout, unlike GONE.
     */
    class VisibilityAnimationListener extends AnimationEndAdapter {
        View target;
        boolean showing;

        public VisibilityAnimationListener(View target, boolean showing) {
            this.target = target;
            this.showing = showing;
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            if (showing) {
                target.setVisibility(VISIBLE);
            } else {
                target.setVisibility(INVISIBLE);
            }
            super.onAnimationEnd(animation);
        }
    }
}
