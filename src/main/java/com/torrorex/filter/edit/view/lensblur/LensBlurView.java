/*
 * Shows the photo fitted inside the view with one draggable overlay (circle, linear or mirror) and
 * renders a lens-blur mask for it on a background task. onLayout computes the fit scale and the
 * displayed image rectangle. The touch handlers move the overlay, resize its shade or focus
 * radius, or rotate it, and write the focus point into the shared BlurBitmaps. refreshMask maps
 * that point and the overlay's radii back to bitmap pixels, runs the mask engine under a lock and
 * posts the result to the UI thread, where it is stored in the state and displayed. The switch
 * methods keep a single overlay attached.
 */
package com.torrorex.filter.edit.view.lensblur;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.torrorex.filter.edit.effect.PooledTask;
import com.torrorex.photo.image.engine.LegacyEngineFactory;
import com.torrorex.photo.image.engine.MaskParams;

public class LensBlurView extends RelativeLayout {
    /**
     * Delay in milliseconds before the overlay is hidden after a gesture or a model switch.
     */
    public static final int HIDE_DELAY_MS = 1000;
    public static final int MODE_CIRCLE = 0;
    /**
     * MODE_CIRCLE and MODE_MIRROR serve both as the model numbers 0 and 2 in setModel and as the
     * two drag modes: MODE_CIRCLE moves the overlay, MODE_MIRROR resizes its shade radius.
     */
    public static final int MODE_MIRROR = MODE_CIRCLE + 2;


    /**
     * Smallest radius, in view pixels, that circle resizing and pinches allow.
     */
    private static final int MIN_RADIUS = 10;
    float shadeRadius = 200, focusRadius = 200;//shadeRadius为虚化半径，focusRadius为焦点半径
    int power = 40;
    int modelType = 0;
    /**
     * -1 while no gesture owns a handle; set on touch down and cleared when the drag or pinch
     * ends.
     */
    int activeHandle = -1;
    /**
     * The handle numbers match the model numbers 0, 1 and 2 that getHandleForModel compares
     * modelType against.
     */
    int HANDLE_CIRCLE = 0;
    int HANDLE_LINEAR = HANDLE_CIRCLE + 1;
    int HANDLE_MIRROR = HANDLE_CIRCLE + 2;
    Context context;
    BlurBitmaps state;
    ImageView imageView;
    BlurCircleView circleBlur;

    BlurMirrorView mirrorBlur;
    int viewWidth;
    int viewHeight;
    /**
     * Fit scale from bitmap pixels to view pixels; refreshMask divides by it to map the overlay
     * geometry back to the bitmap.
     */
    float scale;
    float centerX;
    float centerY;
    int imageWidth;
    int imageHeight;
    int offsetX;
    int offsetY;
    int scaledWidth;
    int scaledHeight;
    /**
     * Rectangle of the fitted image inside the view; drags and model switches clamp the focus
     * point to it.
     */
    int imageLeft;
    int imageTop;
    int imageRight;
    int imageBottom;
    /**
     * Lets onLayout set the starting center and radii only on its first pass.
     */
    boolean laidOut;
    float lastTouchX;
    float lastTouchY;
    float downX;
    float downY;
    boolean multiTouch;
    /**
     * Pinch state captured when the second finger goes down: finger distance, the radius being
     * resized and the circle overlay's center.
     */
    double pinchStartDistance;
    float pinchStartRadius;
    float pinchCenterX, pinchCenterY;
    /**
     * startAngle and angleDelta track the current pinch's rotation, and accumulatedAngle keeps the
     * total of finished pinches so a new one continues from it; touchDistance is the distance from
     * the center to the touch at drag start and is the divisor for resizing.
     */
    double startAngle, angleDelta, accumulatedAngle, touchDistance;
    float startRadius;
    boolean dragging;
    int dragMode = MODE_CIRCLE;

    Handler handler;
    /**
     * hideTask is posted on handler to hide the overlay; showHandles removes any pending post.
     */
    HandleHider hideTask;
    Bitmap maskBitmap;

    /**
     * Serializes refreshMask tasks so that concurrent renders do not interleave on the engine or
     * on the mask fields.
     */
    private Object lock = new Object();

    /**
     * maskModel through focus hold the last parameters sent to the engine, in bitmap pixels; the
     * getters return them truncated to int.
     */
    MaskParams.MaskMode maskModel = null;
    float maskCx;//圆心x坐标
    float maskCy;//圆心y坐标
    float degrees = 0;//角度
    float shade = 200;//虚化半径
    float focus = 100;//虚化度
    MaskParams maskProcessor;
    /**
     * Last power pushed to the engine; starting at 0 makes the first render push the default power
     * of 40.
     */
    private int appliedPower;

    public LensBlurView(Context context, BlurBitmaps state) {
        super(context);
        this.context = context;
        this.state = state;
        // The original bitmap's size fixes the engine size and the size of every rendered result.
        imageWidth = state.getOriginal().getWidth();
        imageHeight = state.getOriginal().getHeight();

        handler = new Handler();
        hideTask = new HandleHider();

        imageView = new ImageView(this.context);
        imageView.setImageDrawable(new BitmapDrawable(this.context.getResources(), state.getOriginal()));
        imageView.setBackgroundColor(0xFF000000);
        addView(imageView);
        // Image bounds are all still zero before the first layout, so the circle starts clamped at
        // (0, 0); the first onLayout then moves the focus to the view center.
        switchToCircle(centerX, centerY);

        // The engine is sized to the original bitmap and given it as both source and original
        // before any render.
        maskProcessor = LegacyEngineFactory.createLegacyEngine(context);
        appliedPower = 0;
        maskProcessor.init(context, imageWidth, imageHeight);
        Bitmap originalBitmap = state.getOriginal();
        maskProcessor.setSource(originalBitmap);
        maskProcessor.setOriginal(originalBitmap);

    }

    /**
     * Cancels a pending hide, then shows the first attached overlay that is hidden, checking
     * circle, linear and mirror in that order.
     */
    public void showHandles() {
        handler.removeCallbacks(hideTask);
        if (circleBlur != null && circleBlur.getVisibility() != View.VISIBLE) {
            circleBlur.setVisibility(View.VISIBLE);
        } else if (linearBlur != null && linearBlur.getVisibility() != View.VISIBLE) {
            linearBlur.setVisibility(View.VISIBLE);
        } else if (mirrorBlur != null && mirrorBlur.getVisibility() != View.VISIBLE) {
            mirrorBlur.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Posts hideTask after HIDE_DELAY_MS; a later showHandles call removes it before it runs.
     */
    public void scheduleHandleHide() {
        handler.postDelayed(hideTask, HIDE_DELAY_MS);
    }

    /**
     * Hides the first visible overlay, checking circle, linear and mirror in that order.
     */
    class HandleHider implements Runnable {
        @Override
        public void run() {
            if (circleBlur != null && circleBlur.getVisibility() == View.VISIBLE) {
                circleBlur.setVisibility(View.GONE);
            } else if (linearBlur != null && linearBlur.getVisibility() == View.VISIBLE) {
                linearBlur.setVisibility(View.GONE);
            } else if (mirrorBlur != null && mirrorBlur.getVisibility() == View.VISIBLE) {
                mirrorBlur.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        viewWidth = getWidth();
        viewHeight = getHeight();

        // First pass only: the center goes to the view middle (integer halves), and both radii
        // become an eighth of the shorter side, e.g. 135 for a 1080 x 1920 view; the circle's
        // focus moves there.
        if (!laidOut) {
            laidOut = true;
            centerX = viewWidth / 2;
            centerY = viewHeight / 2;
            shadeRadius = (viewWidth < viewHeight ? viewWidth : viewHeight) / 8;
            focusRadius = shadeRadius;
            if (circleBlur != null) {
                state.focusX = centerX;
                state.focusY = centerY;
                circleBlur.setShade(shadeRadius);
                circleBlur.setFocus(focusRadius);
            }
        }

        // dst = src * scale
        if ((float) viewWidth / viewHeight > (float) imageWidth / imageHeight) {
            scale = (float) viewHeight / (float) imageHeight;
        } else {
            scale = (float) viewWidth / (float) imageWidth;
        }

        scaledWidth = (int) (imageWidth * scale);
        scaledHeight = (int) (imageHeight * scale);
        offsetX = (viewWidth - scaledWidth) / 2;
        offsetY = (viewHeight - scaledHeight) / 2;

        imageLeft = offsetX;
        imageTop = offsetY;
        imageRight = offsetX + scaledWidth;
        imageBottom = offsetY + scaledHeight;

        // The photo fills the view, the circle overlay is a square of half-side shadeRadius +
        // focusRadius around the focus, and the linear and mirror overlays fill the view; laying
        // out any overlay also starts a mask render.
        for (int i = 0, len = this.getChildCount(); i < len; i++) {
            View v = getChildAt(i);
            if (v == null) break;
            if (v instanceof ImageView) {
                v.layout(0, 0, viewWidth, viewHeight);
            } else if (v instanceof BlurCircleView) {
                layoutChild(
                        ((BlurCircleView) v), (int) (state.focusX - (shadeRadius + focusRadius)), (int) (state.focusY - (shadeRadius + focusRadius)),
                        (int) (state.focusX + (shadeRadius + focusRadius)), (int) (state.focusY + (shadeRadius + focusRadius))
                );
                refreshMask();
            } else if (v instanceof BlurLinearView) {
                ((BlurLinearView) v).layout(0, 0, viewWidth, viewHeight);
                refreshMask();
            } else if (v instanceof BlurMirrorView) {
                ((BlurMirrorView) v).layout(0, 0, viewWidth, viewHeight);
                refreshMask();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled view returns false so the gesture is not consumed; otherwise every event
        // returns true so later moves keep arriving.
        if (!isEnabled()) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        int action = event.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                beginDrag(x, y);
                break;
            // A second finger switches to pinch mode until a finger lifts; pointer lookups that
            // throw IllegalArgumentException are logged and the event is skipped.
            case MotionEvent.ACTION_POINTER_DOWN:
                multiTouch = true;
                if (event.getPointerCount() > 1) {
                    try {
                        beginPinch(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (multiTouch) {
                    if (event.getPointerCount() > 1) {
                        try {
                            updatePinch(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    moveDrag(x, y);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            // Up and cancel both end the drag. Lifting one of two fingers only ends the pinch and
            // clears multiTouch, so later moves go back to moveDrag, measured from the original
            // touch-down point.
            case MotionEvent.ACTION_UP:
                endDrag();
                break;

            case MotionEvent.ACTION_POINTER_UP:
                multiTouch = false;
                endPinch();
                break;
        }
        return true;
    }

    private void beginDrag(float x, float y) {
        downX = x;
        downY = y;
        lastTouchX = x;
        lastTouchY = y;

        // A handle is picked only when no gesture holds one, and the center is re-read from the
        // overlay so the drag works from its current position.
        if (activeHandle == -1) {
            activeHandle = getHandleForModel(downX, downY);
            if (activeHandle == HANDLE_CIRCLE) {
                centerX = (int) ((circleBlur.getRight() + circleBlur.getLeft()) / 2);
                centerY = (int) ((circleBlur.getBottom() + circleBlur.getTop()) / 2);
                float distX = centerX - x;
                float distY = centerY - y;
                touchDistance = Math.sqrt(distX * distX + distY * distY);
                // A touch outside the focus radius resizes the shade (MODE_MIRROR), while one
                // inside moves the circle (MODE_CIRCLE); startRadius keeps the touch-down shade
                // for the ratio in moveDrag.
                if (touchDistance > focusRadius) {
                    dragMode = MODE_MIRROR;
                    startRadius = shadeRadius;
                } else {
                    dragMode = MODE_CIRCLE;
                }
            } else if (activeHandle == HANDLE_LINEAR) {
                centerX = linearBlur.getCx();
                centerY = linearBlur.getCy();
            } else if (activeHandle == HANDLE_MIRROR) {
                centerX = mirrorBlur.getCx();
                centerY = mirrorBlur.getCy();
                //计算镜像中心与触点的距离
                float distX = centerX - x;
                float distY = centerY - y;
                double radians = Math.atan2(distY, distX);
                double angle = Math.toDegrees(radians);
                double distance = Math.sqrt(distX * distX + distY * distY);
                if (mirrorBlur != null) {
                    // 触点到镜像中线的垂直距离
                    touchDistance = distance * Math.abs(Math.sin(Math.toRadians(angle - mirrorBlur.getDegrees())));
                    if (touchDistance > focusRadius) {
                        dragMode = MODE_MIRROR;
                        startRadius = shadeRadius;
                    } else {
                        dragMode = MODE_CIRCLE;
                    }
                }
            }
        }
        // Every touch down shows the overlay; endDrag schedules the hide again.
        showHandles();
    }

    private void moveDrag(float x, float y) {
        float distX = Math.abs(x - lastTouchX);
        float distY = Math.abs(y - lastTouchY);

        // Moves under one pixel on both axes since the last accepted point are dropped without
        // updating lastTouchX and lastTouchY.
        if (distX < 1 && distY < 1) {
            // ignore
            return;
        }

        lastTouchX = x;
        lastTouchY = y;

        // Once the finger passes the 10 px slop from the down point, dragging stays on until
        // endDrag, even if the finger comes back.
        boolean slop = isDragBeyondSlop(x, y);
        if (!dragging) dragging = slop;
        if (dragging) {
            if (activeHandle < 0) return;
            // The new center is the touch-down center plus the total finger offset, clamped to the
            // displayed image.
            float offsetX = x - downX;
            float offsetY = y - downY;
            float newX = offsetX + centerX;
            float newY = offsetY + centerY;
            if (newX < imageLeft) {
                newX = imageLeft;
            }
            if (newX > imageRight) {
                newX = imageRight;
            }
            if (newY < imageTop) {
                newY = imageTop;
            }
            if (newY > imageBottom) {
                newY = imageBottom;
            }
            if (activeHandle == HANDLE_CIRCLE) {
                if (dragMode == MODE_CIRCLE) {
                    layoutChild(
                            circleBlur, (int) (newX - (shadeRadius + focusRadius)), (int) (newY - (shadeRadius + focusRadius)),
                            (int) (newX + (shadeRadius + focusRadius)), (int) (newY + (shadeRadius + focusRadius))
                    );
                    state.focusX = newX;
                    state.focusY = newY;
                } else if (dragMode == MODE_MIRROR) {
                    // Shade scales with the ratio of current to starting distance: touch down 150
                    // px away with shade 100, now 300 px away, gives 200. It is then held between
                    // 10 and half the longer displayed side minus focusRadius, e.g. 540 - 135 =
                    // 405 for a 1080 x 810 image.
                    float distX1 = centerX - x;
                    float distY1 = centerY - y;
                    double distxy = Math.sqrt(distX1 * distX1 + distY1 * distY1);
                    float newRadius = (float) (distxy / touchDistance) * startRadius;
                    //虚化半径限定最小值
                    shadeRadius = newRadius < MIN_RADIUS ? MIN_RADIUS : newRadius;
                    //虚化半径限定最大值(图片较大边长除以2)-虚化度
                    int dim = (imageRight - imageLeft) < (imageBottom - imageTop) ? (imageBottom - imageTop) : (imageRight - imageLeft);
                    if (shadeRadius + focusRadius > dim / 2) {
                        shadeRadius = dim / 2 - focusRadius;
                    }
                    // The overlay stays centered on the touch-down center while it grows or
                    // shrinks.
                    layoutChild(
                            circleBlur, (int) (centerX - (shadeRadius + focusRadius)), (int) (centerY - (shadeRadius + focusRadius)),
                            (int) (centerX + (shadeRadius + focusRadius)), (int) (centerY + (shadeRadius + focusRadius))
                    );
                    if (circleBlur != null) {
                        circleBlur.setShade(shadeRadius);
                    }
                }
            } else if (activeHandle == HANDLE_LINEAR) {
                // The linear overlay only moves under a drag; its shade and angle change by pinch.
                if (linearBlur != null) {
                    linearBlur.setCenter(newX, newY);
                }
                state.focusX = newX;
                state.focusY = newY;
            } else if (activeHandle == HANDLE_MIRROR) {
                if (dragMode == MODE_CIRCLE) {
                    mirrorBlur.setCenter(newX, newY);
                    state.focusX = newX;
                    state.focusY = newY;
                } else if (dragMode == MODE_MIRROR) {
                    //计算镜像中心与触点的距离
                    float distX1 = centerX - x;
                    float distY1 = centerY - y;
                    double radians = Math.atan2(distY1, distX1);
                    double angle = Math.toDegrees(radians);

                    double httis = Math.sqrt(distX1 * distX1 + distY1 * distY1);
                    if (mirrorBlur != null) {
                        float newRadius = (float) (httis * Math.abs(Math.sin(Math.toRadians(angle - mirrorBlur.getDegrees()))) / touchDistance) * startRadius;
                        shadeRadius = newRadius;

                        mirrorBlur.setShadeAndDegrees(shadeRadius, mirrorBlur.getDegrees());
                    }
                }
            }
        }
    }

    private void beginPinch(float x1, float y1, float x2, float y2) {
        float distX = x1 - x2;
        float distY = y1 - y2;

        pinchStartDistance = Math.sqrt(Math.abs(distX) * Math.abs(distX) +
                Math.abs(distY) * Math.abs(distY));

        // When the model is not linear and the touch type is 1, the pinch resizes the focus
        // radius; otherwise it resizes the shade radius.
        if (state.mode != 1 && state.blurType == 1) {
            pinchStartRadius = focusRadius;
        } else {
            pinchStartRadius = shadeRadius;
        }
        // The pinch center is the circle overlay's center and is only used to lay the circle out
        // again.
        if (circleBlur != null) {
            pinchCenterX = (int) ((circleBlur.getRight() + circleBlur.getLeft()) / 2);
            pinchCenterY = (int) ((circleBlur.getBottom() + circleBlur.getTop()) / 2);
        }

        // atan2 gets (x, y) here, so the angle is measured from the vertical axis; updatePinch
        // uses the same order, so the differences stay consistent.
        double radians = Math.atan2(distX, distY);
        startAngle = Math.toDegrees(radians);

    }

    private void updatePinch(float x1, float y1, float x2, float y2) {
        float distX = x1 - x2;
        float distY = y1 - y2;

        double distance = Math.sqrt(Math.abs(distX) * Math.abs(distX) + Math.abs(distY) * Math.abs(distY));
        // A zero starting distance is replaced by 1 to avoid dividing by zero.
        pinchStartDistance = pinchStartDistance == 0.0 ? 1.0 : pinchStartDistance;
        // The radius scales with finger spread: fingers 200 px apart at start and 300 now turn a
        // start radius of 100 into 150; the result is then clamped like the drag resize.
        float scale = (float) (distance / pinchStartDistance);

        Log.d("demo3", "down2_radius:" + pinchStartRadius);
        if (state.mode != 1 && state.blurType == 1) {
            focusRadius = scale * pinchStartRadius;
            if (focusRadius < MIN_RADIUS) {
                focusRadius = MIN_RADIUS;
            }
            int dim = (imageRight - imageLeft) < (imageBottom - imageTop) ? (imageBottom - imageTop) : (imageRight - imageLeft);
            if (focusRadius + shadeRadius > dim / 2) {
                focusRadius = dim / 2 - shadeRadius;
            }
        } else {
            shadeRadius = scale * pinchStartRadius;
            if (shadeRadius < MIN_RADIUS) {
                shadeRadius = MIN_RADIUS;
            }
            int dim = (imageRight - imageLeft) < (imageBottom - imageTop) ? (imageBottom - imageTop) : (imageRight - imageLeft);
            if (shadeRadius + focusRadius > dim / 2) {
                shadeRadius = dim / 2 - focusRadius;
            }
        }

        double radians = Math.atan2(distX, distY);
        double currentAngle = Math.toDegrees(radians);
        // Rotation since this pinch began; added to accumulatedAngle, it makes the rotation resume
        // from where the last pinch ended.
        angleDelta = startAngle - currentAngle;

        // Only one overlay is attached, so one branch applies: the circle ignores rotation, the
        // linear overlay always takes the shade radius, and the mirror follows the same
        // focus-or-shade choice as above.
        if (circleBlur != null) {
            layoutChild(
                    circleBlur, (int) (pinchCenterX - (shadeRadius + focusRadius)), (int) (pinchCenterY - (shadeRadius + focusRadius)),
                    (int) (pinchCenterX + (shadeRadius + focusRadius)), (int) (pinchCenterY + (shadeRadius + focusRadius))
            );
            if (state.mode != 1 && state.blurType == 1) {
                Log.d("demo3", "refFocus:");
                circleBlur.setFocus(focusRadius);
            } else {
                Log.d("demo3", "refShade:");
                circleBlur.setShade(shadeRadius);
            }
        } else if (linearBlur != null) {
            linearBlur.setShadeAndDegrees(shadeRadius, (float) angleDelta + (float) accumulatedAngle);
        } else if (mirrorBlur != null) {
            if (state.mode != 1 && state.blurType == 1) {
                mirrorBlur.setFocusAndDegrees(focusRadius, (float) angleDelta + (float) accumulatedAngle);
            } else {
                mirrorBlur.setShadeAndDegrees(shadeRadius, (float) angleDelta + (float) accumulatedAngle);
            }
        }
    }

    private void endPinch() {
        activeHandle = -1;
        // Folds this pinch's rotation into the running total before rendering the mask.
        accumulatedAngle += angleDelta;
        angleDelta = 0;
        refreshMask();
    }

    private void endDrag() {
        activeHandle = -1;
        // A tap that stays within the slop renders nothing; only a real drag starts a mask render.
        if (dragging) {
            dragging = false;
            refreshMask();
        }
        scheduleHandleHide();
    }

    /**
     * True once either axis has moved more than 10 px from the touch-down point.
     */
    private boolean isDragBeyondSlop(float x, float y) {
        return (Math.abs(x - downX) > 10 || Math.abs(y - downY) > 10);
    }

    private void layoutChild(View v, int l, int t, int r, int b) {
        if (v != null) {
            v.layout(l, t, r, b);
        }
    }

    /**
     * The handle comes from modelType alone; a model other than 0, 1 or 2 yields -1, which makes
     * moveDrag do nothing.
     */
    private int getHandleForModel(float x, float y) {
        if (modelType == MODE_CIRCLE) {
            return HANDLE_CIRCLE;
        } else if (modelType == HANDLE_LINEAR) {
            return HANDLE_LINEAR;
        } else if (modelType == HANDLE_MIRROR) {
            return HANDLE_MIRROR;
        } else {
            return -1;
        }
    }

    /**
     * Clamps the point to the displayed image, stores it as the focus, attaches a circle overlay
     * if absent and removes the other two, then shows the overlay until the hide delay passes.
     */
    private void switchToCircle(float x, float y) {
        if (x < imageLeft) {
            x = imageLeft;
        }
        if (x > imageRight) {
            x = imageRight;
        }
        if (y < imageTop) {
            y = imageTop;
        }
        if (y > imageBottom) {
            y = imageBottom;
        }
        state.focusX = x;
        state.focusY = y;
        if (circleBlur == null) {
            circleBlur = new BlurCircleView(context, focusRadius, shadeRadius);
            addView(circleBlur);
        }
        if (linearBlur != null) {
            removeView(linearBlur);
            linearBlur = null;
        }
        if (mirrorBlur != null) {
            removeView(mirrorBlur);
            mirrorBlur = null;
        }
        showHandles();
        scheduleHandleHide();
    }

    /**
     * Attached only while the linear model is active; null otherwise.
     */
    BlurLinearView linearBlur;

    /**
     * Same steps as switchToCircle; the new linear overlay starts at accumulatedAngle, so earlier
     * pinch rotation carries over.
     */
    private void switchToLinear(float x, float y) {
        if (x < imageLeft) {
            x = imageLeft;
        }
        if (x > imageRight) {
            x = imageRight;
        }
        if (y < imageTop) {
            y = imageTop;
        }
        if (y > imageBottom) {
            y = imageBottom;
        }
        state.focusX = x;
        state.focusY = y;
        if (linearBlur == null) {
            linearBlur = new BlurLinearView(context, shadeRadius, x, y, (float) accumulatedAngle);
            addView(linearBlur);
        }
        if (circleBlur != null) {
            removeView(circleBlur);
            circleBlur = null;
        }
        if (mirrorBlur != null) {
            removeView(mirrorBlur);
            mirrorBlur = null;
        }
        showHandles();
        scheduleHandleHide();
    }

    /**
     * Same steps as switchToCircle; the new mirror overlay starts at accumulatedAngle and the
     * current focus radius.
     */
    private void switchToMirror(float x, float y) {
        if (x < imageLeft) {
            x = imageLeft;
        }
        if (x > imageRight) {
            x = imageRight;
        }
        if (y < imageTop) {
            y = imageTop;
        }
        if (y > imageBottom) {
            y = imageBottom;
        }
        state.focusX = x;
        state.focusY = y;
        if (mirrorBlur == null) {
            mirrorBlur = new BlurMirrorView(context, shadeRadius, x, y, (float) accumulatedAngle, focusRadius);
            addView(mirrorBlur);
        }
        if (circleBlur != null) {
            removeView(circleBlur);
            circleBlur = null;
        }
        if (linearBlur != null) {
            removeView(linearBlur);
            linearBlur = null;
        }

        showHandles();
        scheduleHandleHide();
    }

    /**
     * 设置不同的型
     *
     * @param modelType 0 光圈型 1 线性 2 镜像
     */
    public void setModel(int modelType) {
        // A focus still at (0, 0) counts as unset and is replaced by the view center; values other
        // than 0, 1 and 2 change nothing. state.mode is not set here, and refreshMask reads it.
        float oldX = state.focusX;
        float oldY = state.focusY;
        if (oldX != 0 || oldY != 0) {
        } else {
            oldX = viewWidth / 2;
            oldY = viewHeight / 2;
        }
        switch (modelType) {
            case MODE_CIRCLE:
                this.modelType = 0;
                switchToCircle(oldX, oldY);
                break;
            case 1:
                this.modelType = 1;
                switchToLinear(oldX, oldY);
                break;
            case MODE_MIRROR:
                this.modelType = 2;
                switchToMirror(oldX, oldY);
                break;
        }
    }

    /**
     * Re-renders the mask after outside state changes, such as the invert flag.
     */
    public void updateMask() {
        refreshMask();
    }

    /**
     * Stores the power and re-renders; the engine receives it only when it differs from
     * appliedPower.
     */
    public void setPower(int power) {
        this.power = power;
        refreshMask();
    }

    /**
     * Shows the bitmap directly and stores it in the state as its mask; the next render replaces
     * the displayed image.
     */
    public void setMask(Bitmap bitmap) {
        imageView.setImageBitmap(bitmap);
        state.setMask(bitmap);
    }

    private void refreshMask() {
        // 线程任务
        new PooledTask() {
            @Override
            public void work() {
                // The whole render holds lock, so a task started during another waits and then
                // renders with the latest state.
                synchronized (lock) {
                    // View coordinates map back to bitmap pixels by removing the letterbox offset
                    // and dividing by scale: focus (540, 960) with offset (0, 555) and scale 0.27
                    // gives (2000, 1500).
                    maskCx = (int) ((state.focusX - offsetX) / scale);
                    maskCy = (int) ((state.focusY - offsetY) / scale);
                    int BLUR_TYPE = 0;
                    // state.mode picks the engine mask: 0 circle, 1 linear, 2 mirror. Radii are
                    // divided by scale to get bitmap pixels; the circle leaves degrees at its
                    // previous value.
                    if (state.mode == 0) {
                        BLUR_TYPE = 2;
                        shade = circleBlur.getShade() / scale;
                        focus = circleBlur.getFocus() / scale;
                    } else if (state.mode == 1) {
                        BLUR_TYPE = 3;
                        shade = linearBlur.getShade() / scale;
                        degrees = -linearBlur.getDegrees();
                        // Angles are negated and wrapped: a view angle of 30 becomes -30 and then
                        // 330, -30 becomes 30, and 0 becomes 360.
                        if (degrees > 0) degrees = degrees % 360;
                        else degrees = degrees % 360 + 360.0f;
                    } else if (state.mode == 2) {
                        BLUR_TYPE = 1;
                        if (mirrorBlur != null) {
                            shade = mirrorBlur.getShade() / scale;
                            focus = mirrorBlur.getFocus() / scale;
                            degrees = -mirrorBlur.getDegrees();
                            if (degrees > 0) degrees = degrees % 360;
                            else degrees = degrees % 360 + 360.0f;
                        }
                    }

                    // The source is reset to the original for each render; power is pushed only
                    // when it changed.
                    maskProcessor.setSource(state.getOriginal());
                    if (appliedPower != power) {
                        appliedPower = power;
                        maskProcessor.setPower(state.getOriginal(), appliedPower);
                    }

                    if (BLUR_TYPE == 1) {
                        maskModel = MaskParams.MaskMode.Mirror;
                    } else if (BLUR_TYPE == 2) {
                        maskModel = MaskParams.MaskMode.Circle;
                    } else if (BLUR_TYPE == 3) {
                        maskModel = MaskParams.MaskMode.Linear;
                    }
                    if (maskBitmap == null) {
                        // Allocated at bitmap size for each render. The same object is passed to
                        // ResultUpdater and stored by state.setCopy.
                        maskBitmap = Bitmap.createBitmap(imageWidth,imageHeight, Bitmap.Config.ARGB_8888);
                    }
                    // The last flag is true unless state.dirty is set, which the panel ties to the
                    // toolbar's invert toggle.
                    maskProcessor.setMaskParams(maskModel,
                            (int) maskCx, (int) maskCy, (int) degrees,
                            (int) focus, (int) shade, state.dirty ? false : true);
                    // Rendering runs here on the pooled thread; the result is posted through the
                    // context, which must be an Activity for the cast to succeed.
                    maskProcessor.process();
                    maskProcessor.copyResultTo(maskBitmap);
                    ((Activity) context).runOnUiThread(new ResultUpdater(maskBitmap));
                    // Clearing the field makes the next render allocate a new bitmap, so the one
                    // handed to ResultUpdater is not overwritten.
                    maskBitmap = null;
                }
            }
        }.start();
    }

    /**
     * Returns the model used by the most recent render; null before any render.
     */
    public MaskParams.MaskMode getMaskModel() {
        return maskModel;
    }

    public int getCx() {
        return (int) maskCx;
    }

    public int getCy() {
        return (int) maskCy;
    }

    public int getDegrees() {
        return (int) degrees;
    }

    public int getFocus() {
        return (int) focus;
    }

    public int getShade() {
        return (int) shade;
    }

    /**
     * Returns the requested power, which may not have been rendered yet.
     */
    public int getPower() {
        return power;
    }

    /**
     * Runs on the UI thread: stores the rendered bitmap as the state's copy and displays it,
     * skipping a recycled bitmap.
     */
    class ResultUpdater implements Runnable {
        Bitmap bitmap;

        public ResultUpdater(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        @Override
        public void run() {
            if (imageView != null && bitmap != null && !bitmap.isRecycled()) {
                state.setCopy(bitmap);
                imageView.setImageDrawable(new BitmapDrawable(context.getResources(), bitmap));
            }
            // Drops the reference so the runnable does not keep the bitmap alive.
            bitmap = null;
        }
    }

    /**
     * Releases the mask engine; LensBlurPanel.releaseResources calls it.
     */
    public void releaseResources() {
        if (maskProcessor != null) {
            maskProcessor.release();
        }
    }


}
