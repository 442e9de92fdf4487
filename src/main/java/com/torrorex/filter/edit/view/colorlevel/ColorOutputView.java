/*
 * Shows a horizontal track with two draggable thumbs that set a low and a high output value
 * between 0 and maxValue (255). On a touch down, a hit test picks a thumb, notifies onPress and
 * shows a popup with its value. Once a move passes the touch slop, the thumb follows the finger,
 * clamped to the track, and the popup text and onMove are updated. The up or cancel event hides
 * the popup, reports onRelease and clears the selection. Thumbs are placed by calling layout on
 * the children directly, so onLayout sets their geometry only once; later positions come from the
 * stored values or from the finger.
 */
package com.torrorex.filter.edit.view.colorlevel;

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

import java.util.ArrayList;
import java.util.List;

public class ColorOutputView extends RelativeLayout {

    /**
     * These tags tell the children apart in onLayout, and they decide which of the two values a
     * grabbed thumb reads or writes.
     */
    public static final String LEFT_TAG = "TAG_OUTPUT_LEFT";
    public static final String RIGHT_TAG = "TAG_OUTPUT_RIGHT";
    public static final String BG_TAG = "TAG_OUTPUT_BG";
    /**
     * The distance in pixels, on either axis, that the finger must travel from the down point
     * before a drag begins.
     */
    private static int TOUCH_SLOP = 10;
    /**
     * Cleared on each down and latched true by handleMove once the slop is passed; moveThumb does
     * nothing while it is false.
     */
    private boolean moving = false;

    /**
     * Pixel geometry: the track spans from trackLeft to the view width minus trackRight. For
     * example, a 600 px wide view gives trackWidth 520 (set in onLayout).
     */
    int lineHeight = 2;//线的高度
    int trackLeft = 40;//线距左边的距离
    int trackRight = 40;//线距右边的距离
    int thumbSize = 80;//圆点的大小
    int viewHeight;//View高度
    int viewWidth;
    int trackWidth;//线的宽度
    /**
     * Index 0 is the left thumb and index 1 the right one, matching the order they are added in
     * the constructor; selectedIndex indexes into this list.
     */
    List<View> thumbs = new ArrayList<>();

    ImageView leftThumb;//左侧滑块
    ImageView rightThumb;//右侧滑块
    View bgView;//背影线
    float downX;
    float downY;
    /**
     * -1 means no thumb is grabbed; handleUp always resets it to this value.
     */
    int selectedIndex = -1;
    int maxValue = 255;
    /**
     * Both values are floats, but after a drag they hold whole numbers because moveThumb truncates
     * them.
     */
    float leftValue = 0;
    float rightValue = 255;

    private PopupWindow popupWindow;
    TextView popupText;
    int popupSize = 100;
    /**
     * Guards the one-time placement of the children, so that later layout passes do not snap
     * hand-dragged thumbs back to the track ends.
     */
    boolean laidOut;
    OnOutputChangeListener touchListener;

    public ColorOutputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        bgView = new View(context);
        bgView.setTag(BG_TAG);
        bgView.setBackgroundColor(0x99FFFFFF);//设置线条背景颜色
        addView(bgView);

        leftThumb = new ImageView(context);
        leftThumb.setTag(LEFT_TAG);
        leftThumb.setImageResource(R.drawable.bg_color_level_left_radiu_shape);
        leftThumb.setPadding(20, 20, 20, 20);
        addView(leftThumb);

        rightThumb = new ImageView(context);
        rightThumb.setTag(RIGHT_TAG);
        rightThumb.setImageResource(R.drawable.bg_color_level_right_radiu_shape);
        rightThumb.setPadding(20, 20, 20, 20);
        addView(rightThumb);
        thumbs.add(leftThumb);
        thumbs.add(rightThumb);
        initPopup();
    }

    public void setTouchListener(OnOutputChangeListener listener) {
        this.touchListener = listener;
    }

    /**
     * Values are converted to positions with the current trackWidth and thumb sizes. Before the
     * first layout these are zero, but onLayout re-applies the stored values when it first runs.
     */
    public void setValues(int left, int right) {
        leftValue = left;
        rightValue = right;
        layoutLeftThumb();
        layoutRightThumb();
    }

    private void layoutLeftThumb() {
        // Maps the value linearly onto the track using float division. Example: value 128,
        // trackWidth 520, trackLeft 40 gives 128/255*520 + 40 = 301.
        int centerX = (int) (leftValue / maxValue * trackWidth + trackLeft);
        // Only the horizontal position changes; the thumb keeps its width, top and bottom.
        leftThumb.layout(centerX - leftThumb.getWidth() / 2, leftThumb.getTop(),
                centerX + (leftThumb.getWidth() / 2), leftThumb.getBottom());
    }

    private void layoutRightThumb() {
        int centerX = (int) (rightValue / maxValue * trackWidth + trackLeft);
        rightThumb.layout(centerX - rightThumb.getWidth() / 2, rightThumb.getTop(),
                centerX + (rightThumb.getWidth() / 2), rightThumb.getBottom());
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Measured on every pass, so trackWidth follows size changes even though the children are
        // placed only on the first pass.
        viewHeight = this.getHeight();
        viewWidth = this.getWidth();
        trackWidth = viewWidth - trackLeft - trackRight;
        if (!laidOut) {
            laidOut = true;
            for (int i = 0; i < this.getChildCount(); i++) {
                View childView = this.getChildAt(i);
                // The background line is added first, so it is placed before the thumbs; the thumb
                // branches read bgView's left and right edges and rely on this order.
                if (BG_TAG.equals(childView.getTag())) {
                    // Centers the line vertically; with lineHeight 2 it spans from one pixel above
                    // the middle to one pixel below it.
                    childView.layout(trackLeft, viewHeight / 2 - lineHeight / 2,
                            trackWidth + trackLeft, viewHeight / 2 + lineHeight / 2);
                } else if (LEFT_TAG.equals(childView.getTag())) {
                    // Centers an 80 px square thumb on the left end of the track; the right thumb
                    // mirrors this on the track's right end.
                    childView.layout(bgView.getLeft() - thumbSize / 2, viewHeight / 2 - thumbSize / 2,
                            bgView.getLeft() + thumbSize / 2, viewHeight / 2 + thumbSize / 2);
                } else if (RIGHT_TAG.equals(childView.getTag())) {
                    childView.layout(bgView.getRight() - thumbSize / 2, viewHeight / 2 - thumbSize / 2,
                            bgView.getRight() + thumbSize / 2, viewHeight / 2 + thumbSize / 2);
                }
            }
            // Moves both thumbs from the track ends to the stored values, so values set before
            // layout take effect.
            layoutLeftThumb();
            layoutRightThumb();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        // Masking strips the pointer-index bits, so that the action compares correctly against the
        // plain action codes.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {

            case MotionEvent.ACTION_DOWN:
                handleDown(x, y);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                handleUp(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                handleMove(x, y);
                break;
            default:
                break;
        }
        // Consuming every event keeps the MOVE and UP events of the gesture coming to this view.
        return true;
    }

    private void handleDown(float touchX, float touchY) {
        moving = false;
        downX = touchX;
        downY = touchY;
        // A hit test runs only when nothing is selected; since handleUp clears the selection, each
        // new gesture tests again.
        if (selectedIndex == -1) {
            selectedIndex = hitTestThumb(downX, downY);
        }

        // A down event outside both thumbs leaves selectedIndex at -1, so no press callback fires
        // and no popup appears.
        if (selectedIndex != -1) {
            if (touchListener != null) {
				touchListener.onPress(thumbs.get(selectedIndex));
            }
			showPopup(thumbs.get(selectedIndex),getProByView());
        }
    }
    /**
     * Returns the selected thumb's value as an integer string, or an empty string if its tag is
     * unknown; selectedIndex must be valid when this is called.
     */
    private String getProByView(){
        String value="";
        View currentView = thumbs.get(selectedIndex);
        if (LEFT_TAG.equals(currentView.getTag())) {
            value=String.valueOf((int)leftValue);
        } else if (RIGHT_TAG.equals(currentView.getTag())) {
            value=String.valueOf((int)rightValue);
        }
        return value;
    }

    private void handleMove(float touchX, float touchY) {
        boolean dragged = isDragged(touchX, touchY);
        // Once the slop is passed, moving stays true for the rest of the gesture, even if the
        // finger comes back near the down point.
        if (!moving) {
            moving = dragged;
        }

        float x = touchX;

        moveThumb(x);
    }

    /**
     * Public, but it acts only while a drag is latched and a thumb is selected; otherwise the call
     * is ignored.
     */
    public void moveThumb(float x) {
        if (moving && selectedIndex >= 0 && selectedIndex < thumbs.size()) {
            View currentView = thumbs.get(selectedIndex);
            if (currentView != null) {
                if (LEFT_TAG.equals(currentView.getTag())) {
                    // The x value is clamped to the track ends. With trackLeft 40 and trackWidth
                    // 520, x=10 becomes 40 (value 0), x=600 becomes 560 (value 255), and x=300
                    // gives 260/520*255 = 127.5, which truncates to 127.
                    if (x < trackLeft) x = trackLeft;
                    else if (x > trackLeft + trackWidth) x = trackLeft + trackWidth;
                    // Each thumb is clamped only to the track ends, not to the other thumb's
                    // position, and it is centered on the finger's x.
                    currentView.layout((int) (x - (currentView.getWidth() / 2)),
                            currentView.getTop(), (int) ((currentView.getWidth() / 2) + x),
                            currentView.getBottom());
                    leftValue = (int) (((x - (float) trackLeft) / (float) trackWidth) * maxValue);
                    updatePopup(currentView, String.valueOf((int) leftValue));
                    if (touchListener != null) {
                        touchListener.onMove(currentView, leftValue);
                    }
                } else if (RIGHT_TAG.equals(currentView.getTag())) {
                    if (x < trackLeft) x = trackLeft;
                    else if (x > trackLeft + trackWidth) x = trackLeft + trackWidth;
                    // For the right thumb, the value is computed before the relayout; both steps
                    // use the same clamped x, so their order does not matter.
                    rightValue = (int) (((x - (float) trackLeft) / (float) trackWidth) * maxValue);
                    currentView.layout((int) (x - (currentView.getWidth() / 2)),
                            currentView.getTop(), (int) ((currentView.getWidth() / 2) + x),
                            currentView.getBottom());
                    updatePopup(currentView, String.valueOf((int) rightValue));
                    if (touchListener != null) {
                        touchListener.onMove(currentView, rightValue);
                    }
                }
            }

        }
    }

    private void handleUp(float touchX, float touchY) {
        // The popup is hidden and onRelease fires on every UP that ends a thumb press.
        if (selectedIndex >= 0 && selectedIndex < thumbs.size()) {
            View currentView = thumbs.get(selectedIndex);
			hidePopup();
            if (touchListener != null) {
                float value = 0;
                if (LEFT_TAG.equals(currentView.getTag())) {
                    value = leftValue;
                } else if (RIGHT_TAG.equals(currentView.getTag())) {
                    value = rightValue;
                }
                touchListener.onRelease(currentView, value);
            }
        }
        selectedIndex = -1;
    }

    /**
     * 检查是否选中了按钮。
     */
    private int hitTestThumb(float touchX, float touchY) {
        // The loop scans from the last thumb to the first, so where the thumbs overlap the right
        // thumb, which is added last and drawn on top, wins.
        for (int i = thumbs.size() - 1; i >= 0; i--) {
            View thumb = thumbs.get(i);
            // The bounds are inclusive and cover the full laid-out square, including the 20 px
            // padding around the image.
            if (touchX <= thumb.getRight()
                    && touchX >= thumb.getLeft()
                    && touchY <= thumb.getBottom()
                    && touchY >= thumb.getTop()) {
                return i;
            }
        }
        return -1;
    }


    private boolean isDragged(float touchX, float touchY) {
        return Math.abs(touchX - downX) > TOUCH_SLOP
                || Math.abs(touchY - downY) > TOUCH_SLOP;
    }

    /**
     * The popup is inflated once at construction as a non-focusable square of popupSize pixels;
     * show, update and hide then only change its text and placement.
     */
    private void initPopup() {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.edit_color_balance_popup, null);
        popupText = (TextView) popupView.findViewById(R.id.text);
        popupWindow = new PopupWindow(popupView, popupSize, popupSize, false);
        popupWindow.setAnimationStyle(R.style.edit_fade_animation);
    }

    private void showPopup(View anchor, String text) {
        popupText.setText(text);
        // The x offset of -50+40 = -10 centers the 100 px popup over the 80 px thumb. The
        // drop-down starts at the thumb's bottom, so the y offset of -100-80-15 = -195 lifts it
        // above the thumb with a 15 px gap.
        popupWindow.showAsDropDown(anchor, -popupSize / 2 + thumbSize / 2, -popupSize - thumbSize - 15);
    }

    private void hidePopup() {
        if (popupWindow.isShowing())
            popupWindow.dismiss();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Dismissing the popup before detaching keeps it from staying on screen after the view
        // leaves its window.
        hidePopup();
        super.onDetachedFromWindow();
    }

    private void updatePopup(View anchor, String text) {
        popupText.setText(text);
        // Re-anchors the popup to the thumb that was just moved; -1 for width and height keeps its
        // current size.
        popupWindow.update(anchor, -1, -1);
    }

}
