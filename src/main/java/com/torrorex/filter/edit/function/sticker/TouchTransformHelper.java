/*
 * Turns a stream of MotionEvents into drag, pinch-scale and rotation values that a caller reads
 * through public fields and getters. handleTouch must receive every event of a gesture: down
 * events record start values, move events update current ones, and up events clear them. With one
 * pointer the tracked point is the finger; with two it is their midpoint, together with the
 * distance and angle between them. Move events with three or more pointers change nothing.
 */
package com.torrorex.filter.edit.function.sticker;

import android.view.MotionEvent;

public class TouchTransformHelper {

    public float startX = 0;
    public float startY = 0;
    public float currentX = 0;
    public float currentY = 0;
    public float startCenterX = -1;
    public float startCenterY = -1;
    public float centerX = -1;
    public float centerY = -1;
    public float startDistance = 0;
    public float distance = 0;
    /**
     * scale is the ratio between consecutive moves, while getScale compares against the pinch
     * start; distances 100, 110 and 121 give scale 1.1 after the last move and getScale 1.21.
     */
    public float scale = 1f;
    public float startAngle = 0;
    public float angle = 0;
    public boolean touching = false;
    public boolean multiTouch = false;

    /**
     * POINTER_UP clears the centers, distance and angle but keeps the drag start and current
     * points, and leaves multiTouch set.
     */
    public void handleTouch(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                onPointerDown(event);
                break;
            case MotionEvent.ACTION_MOVE:
                onPointerMove(event);
                break;

            case MotionEvent.ACTION_UP:
                onPointerUp();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                onPointerReset();
                break;

        }
    }

    public void reset() {
        startX = currentX = 0;
        startY = currentY = 0;
        startAngle = angle = 0;
    }

    public float getDx() {
        return currentX - startX;
    }

    public float getDy() {
        return currentY - startY;
    }

    public float getRotationDelta() {
        return -(angle - startAngle);
    }

    /**
     * Returns 1 while no two-finger distance is recorded, before a pinch and after a pointer
     * lifts, avoiding division by zero.
     */
    public float getScale() {
        if (startDistance == 0)
            return 1f;
        return distance / startDistance;
    }

    private float computeAngle(MotionEvent event) {
        // atan2 gets the x difference first, so 0 degrees means pointer 0 straight below pointer 1
        // on screen, and the result runs from -180 to 180.
        return (float) Math.toDegrees(Math.atan2(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1)));
    }

    private void onPointerDown(MotionEvent event) {
        // The second finger starts the pinch and moves the drag origin to the midpoint, so getDx
        // then measures midpoint motion.
        if (event.getPointerCount() == 2) {
            startDistance = computeDistance(event);
            distance = startDistance;
            updateStartCenter(event);
            startAngle = computeAngle(event);
            startX = startCenterX;
            startY = startCenterY;

            touching = true;
            multiTouch = true;

        } else if (event.getPointerCount() == 1) {
            startX = event.getX();
            startY = event.getY();
            touching = true;
            multiTouch = false;

        }
        currentX = startX;
        currentY = startY;

    }

    private void onPointerMove(MotionEvent event) {
        if (event.getPointerCount() == 2) {
            // scale must divide by the previous move's distance, so distance is overwritten only
            // afterwards.
            scale = computeDistance(event) / distance;
            distance = computeDistance(event);
            updateCurrentCenter(event);
            angle = computeAngle(event);
            currentX = centerX;
            currentY = centerY;

        } else if (event.getPointerCount() == 1) {
            currentX = event.getX();
            currentY = event.getY();

        }
    }

    private void onPointerUp() {
        startX = 0;
        startY = 0;
        currentX = 0;
        currentY = 0;
        touching = false;
    }

    private void onPointerReset() {
        startCenterX = -1;
        startCenterY = -1;
        centerX = -1;
        centerY = -1;

        startDistance = 0;
        distance = 0;

        startAngle = 0;
        angle = 0;
        touching = false;
    }

    private float computeDistance(MotionEvent event) {
        float distanceX = Math.abs(event.getX(0) - event.getX(1));
        float distanceY = Math.abs(event.getY(0) - event.getY(1));
        return (float) Math.sqrt(distanceX * distanceX + distanceY * distanceY);
    }

    private void updateStartCenter(MotionEvent event) {
        float p1x = event.getX(0);
        float p1y = event.getY(0);
        float p2x = event.getX(1);
        float p2y = event.getY(1);
        startCenterX = (p1x + p2x) / 2;
        startCenterY = (p1y + p2y) / 2;
    }

    private void updateCurrentCenter(MotionEvent event) {
        float p1x = event.getX(0);
        float p1y = event.getY(0);
        float p2x = event.getX(1);
        float p2y = event.getY(1);
        centerX = (p1x + p2x) / 2;
        centerY = (p1y + p2y) / 2;
    }

}
