/*
 * Horizontal seek bar drawn as a thin line with a draggable thumb and a value popup above it. The
 * internal value runs from 0 to maxValue, and the shown progress is value minus 100, so with the
 * default max of 200 the display spans -100 to 100. A touch that starts on the thumb reports
 * onPress, then onMove for each drag step, then onRelease with the final value. Children are
 * positioned only on the first layout pass; after that the setters and dragging move the thumb
 * directly.
 */
package com.torrorex.filter.edit.view.colorbalance;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torrorex.filter.R;
import com.torrorex.filter.edit.view.colorlevel.OnOutputChangeListener;

public class ColorSeekView extends RelativeLayout {

    int seekLength ;
    int viewWidth;
    int viewHeight;

    View backgroundView;
    public static final String TAG_BACKGROUND = "TAG_OUTPUT_BG";

    // 白色中的背景线
    int lineHeight = 2;

    // 线的左偏移
    int leftOffset = 40;
    /**
     * Right inset of the line; the track length is the width minus both insets.
     */
    int rightOffset = 40;


    ImageView thumbView;

    /**
     * Thumb side used for the first layout and the popup offsets; later moves use the thumb's
     * actual width.
     */
    int thumbSize = 80;


    public static final String TAG_LEFT = "TAG_OUTPUT_LEFT";

    // 最大值
    int maxValue = 200;

    /**
     * Position within 0..maxValue; 100 is the middle with the default max.
     */
    float value = 100;

    boolean laidOut;



    OnOutputChangeListener touchListener;


    /**
     * Pixels a finger must travel on either axis before a move counts as a drag.
     */
    private static int touchSlop = 10;
    float downX;
    float downY;


    //滑块气泡
    TextView popupText; //气泡

    private PopupWindow popupWindow;
    private boolean popupEnabled = true;
    int popupSize = 100;

    public ColorSeekView(Context context, AttributeSet attrs) {
        super(context, attrs);

        backgroundView = new View(context);
        backgroundView.setTag(TAG_BACKGROUND);
        backgroundView.setBackgroundColor(0x99FFFFFF);
        addView(backgroundView);


        thumbView = new ImageView(context);
        thumbView.setTag(TAG_LEFT);
        thumbView.setImageResource(R.drawable.bg_color_level_left_radiu_shape);
        thumbView.setPadding(20,20,20,20);
        addView(thumbView);

        initPopup();
    }


    public void setTouchListener(OnOutputChangeListener touchListener) {
        this.touchListener = touchListener;
    }


    public void setSeekBackground(int resId) {
        backgroundView.setBackgroundResource(resId);
    }


    /**
     * Converts a progress of -100..100 to the internal value by adding 100, whereas setStartValue
     * takes the internal value as is.
     */
    public void setProgress(int value) {
        this.value = value + 100;
        layoutThumb();
    }

    private void layoutThumb() {
        // Thumb center on the track; with width 1000, insets 40 and value 100 of 200, seekLength
        // is 920 and cx is 500. Before the first layout seekLength is 0, so cx is just leftOffset.
        int cx = (int) (this.value / maxValue * seekLength + leftOffset);
        thumbView.layout(cx - thumbView.getWidth() / 2, thumbView.getTop(), cx + thumbView.getWidth() / 2, thumbView.getBottom());
    }

    public void setActionBtnImageResource(int resId) {
        thumbView.setImageResource(resId);
    }

    public void setMax(int max ) {
        maxValue = max;
    }

    /**
     * When disabled, the popup is neither shown nor updated, though hidePopup still dismisses one
     * that is already showing.
     */
    public void setPopupViewEnable(boolean enabled) {
        if (enabled != popupEnabled){
            this.popupEnabled = enabled;
        }
    }

    public void setStartValue(int value) {
        this.value = value;
        layoutThumb();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        viewHeight = getHeight();
        viewWidth = getWidth();
        // Sizes are refreshed on every pass, but children are placed only once, so later passes do
        // not reset a thumb moved by dragging or by the setters.
        seekLength = viewWidth - leftOffset - rightOffset;

        if ( !laidOut ){
            laidOut = true;
        }else{
            return;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            if (TAG_BACKGROUND.equals(view.getTag())) {
                // The line is centered vertically and spans the track between the two insets.
                view.layout(leftOffset, viewHeight / 2 - lineHeight / 2, seekLength + leftOffset, viewHeight / 2 + lineHeight / 2);
            } else if (TAG_LEFT.equals(view.getTag())) {

                int cx = (int) (value / maxValue * seekLength + leftOffset);
                view.layout(cx - thumbSize / 2, viewHeight / 2 - thumbSize / 2, cx + thumbSize / 2, viewHeight / 2 + thumbSize / 2);

            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        float x = event.getX();
        float y = event.getY();
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                handleDown(x, y);
                break;
            case MotionEvent.ACTION_UP:
                handleUp(x, y);
                break;
            // Cancel hides the popup and forgets the thumb without calling onRelease.
            case MotionEvent.ACTION_CANCEL:
                hidePopup();
                touchedTarget = -1;
                break;
            case MotionEvent.ACTION_MOVE:
                handleMove(x, y);
                break;
        }
        // Consumes every event, even those away from the thumb, so the rest of the gesture keeps
        // arriving here.
        return true;

    }

    private void handleDown(float x, float y) {

        moved = false;

        downX = x;
        downY = y;

        // touchedTarget is 0 when the gesture began on the thumb and -1 otherwise.
        if (touchedTarget == -1) {
            touchedTarget = hitTest(downX, downY);
        }

        if (touchedTarget != -1) {

            if (touchListener != null) {
                touchListener.onPress(this);
            }

            showPopup(thumbView, getProByView());

        }
    }

    private void handleMove(float x, float y) {
        boolean dragging = isDragging(x, y);
        if (!moved) {
            // Once the slop is exceeded, moved stays true until the next down, so later small
            // movements still drag.
            moved = dragging;
        }

        moveThumb(x);
    }

    int touchedTarget = -1;
    private boolean moved = false;

    public void moveThumb(float x ) {
        if (moved && touchedTarget >= 0) {
            View thumb = thumbView;
            if (thumb != null) {
                if (TAG_LEFT.equals(thumb.getTag())) {
                    float cx = x;
                    // Clamps the finger to the track ends so the thumb never leaves the line.
                    if (cx < leftOffset) {
                        cx = leftOffset;
                    } else if (cx > leftOffset + seekLength) {
                        cx = leftOffset + seekLength;
                    }
                    thumb.layout((int) (cx - thumb.getWidth() / 2), thumb.getTop(), (int) (cx + thumb.getWidth() / 2), thumb.getBottom());
                    // Maps back to 0..maxValue and truncates; cx 270 with the sizes above gives
                    // 230/920*200 = 50, shown as -50.
                    value = (int) ((cx - leftOffset) / seekLength * maxValue);
                    updatePopup(thumb, String.valueOf((int) value - 100));
                    if (touchListener != null) {
                        touchListener.onMove(this, value);
                    }
                }
            }
        }
    }

    private void handleUp(float x, float y) {
        // onRelease and popup hiding happen whenever the gesture started on the thumb.
        if (touchedTarget >= 0) {
            View thumb = thumbView;
            hidePopup();
            if (touchListener != null) {
                float value = 0;
                if (TAG_LEFT.equals(thumb.getTag())) {
                    value = this.value;
                }
                touchListener.onRelease(this, value);
            }
        }

        touchedTarget = -1;
    }



    private int hitTest(float x, float y) {
        View view = thumbView;
        if (view != null){
            // Compares against the thumb's laid-out bounds, edges included, in this view's
            // coordinates.
            if (x <= view.getRight() && x >= view.getLeft() && y <= view.getBottom() && y >= view.getTop() ){
                return 0;
            }
        }
        return -1;
    }

    private boolean isDragging(float mLastX , float mLastY) {
        return Math.abs(mLastX - downX) > touchSlop || Math.abs(mLastY - downY) > touchSlop;
    }



    private void initPopup() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.edit_color_balance_popup, null);
        popupText = (TextView) popupView.findViewById(R.id.text);
        popupWindow = new PopupWindow(popupView, popupSize, popupSize, false);
        popupWindow.setAnimationStyle(R.style.edit_fade_animation);
    }


    private void showPopup(View view , String progress) {
        if (popupEnabled) {
            popupText.setText(progress);
            // With the defaults the x offset is -10 and y is -195, so the 100px popup ends 15px
            // above an 80px thumb.
            popupWindow.showAsDropDown(view, -popupSize / 2 + thumbSize/2, -popupSize - thumbSize  - 15);
        }
    }


    private void hidePopup() {
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Dismisses the popup window before this view leaves its window.
        hidePopup();
        super.onDetachedFromWindow();
    }

    private void updatePopup(View view , String progress) {
        if (popupEnabled) {
            popupText.setText(progress);
            // Passing -1 for both sizes keeps the popup size and only repositions it against the
            // moved thumb.
            popupWindow.update(view,-1,-1);
        }
    }

    private String getProByView(){
        if ( TAG_LEFT.equals(thumbView.getTag()) ) {
            return String.valueOf((int) value - 100);
        }
        return "";
    }


}
