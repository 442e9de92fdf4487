/*
 * Defines one touch callback: takes a MotionEvent and returns a boolean.
 */
package com.torrorex.xcamera.view;

import android.view.MotionEvent;

/**
 * 触摸事件处理接口
 */
public interface TouchHandler {

    boolean handleTouch(MotionEvent event);
}
