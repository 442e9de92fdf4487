/*
 * Full-size container that shows one GuideOverlayView per target, in array order, with a skip
 * label at the top right. Each tap on the current overlay removes it, frees its bitmaps and shows
 * the next one. After the last target, or when skip is pressed, the layout hides itself and calls
 * the callback with the finish key.
 */
package com.torrorex.photo.resdownload.guide;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torrorex.photo.resdownload.R;

/**
 * 一次引导页
 */
public class GuideLayout extends RelativeLayout {

    private Context context;
    private GuideTarget[] guides;
    private int layoutWidth;
    private int layoutHeight;
    private GuideOverlayView currentGuide;
    /**
     * Index of the next target to show. It is incremented only after that target's overlay has
     * been added.
     */
    private int guideIndex = 0;
    private TextView skipButton;
    private String finishKey;
    private GuideHelper.GuideCallback callback;

    public GuideLayout(Context context, int layoutWidth, int layoutHeight, GuideTarget[] guides, String finishKey, GuideHelper.GuideCallback callback) {
        super(context);
        this.context = context;
        this.guides = guides;
        this.layoutWidth = layoutWidth;
        this.layoutHeight = layoutHeight;
        this.finishKey = finishKey;
        this.callback = callback;

        skipButton = new TextView(context);
        skipButton.setText(R.string.guide_skip);
        skipButton.setTextSize(16);
        skipButton.setTextColor(Color.WHITE);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(ALIGN_PARENT_RIGHT);
        params.setMargins(30, 30, 30, 30);
        // The skip label is added before any overlay. Overlays are inserted at child index 0, so
        // they sit beneath the label and it stays tappable.
        addView(skipButton, params);

        // Shows the first target immediately. With an empty array, this hides the layout and fires
        // the callback during construction.
        showNextGuide();

        skipButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != currentGuide) {
                    removeView(currentGuide);
                    currentGuide.recycleBitmaps();
                }
                // The layout is hidden, not detached, so it stays in the parent as a GONE child.
                setVisibility(GONE);
                if (null != callback) {
                    callback.onFinish(finishKey);
                }
            }
        });
    }

    private void showNextGuide() {
        if (null != currentGuide) {
            removeView(currentGuide);
            currentGuide.recycleBitmaps();
        }
        // For three targets, the first is shown on construction and the third tap finds guideIndex
        // 3, which ends the guide.
        if (guideIndex >= guides.length) {
            setVisibility(GONE);
            if (null != callback) {
                callback.onFinish(finishKey);
            }
            return;
        }
        currentGuide = new GuideOverlayView(context, layoutWidth, layoutHeight, guides[guideIndex]);
        addView(currentGuide, 0);

        currentGuide.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showNextGuide();
            }
        });
        guideIndex++;
    }

}
