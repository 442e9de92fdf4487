package com.torrorex.xcamera.camera;

import android.content.Context;
import android.view.OrientationEventListener;

/**
 * Keeps the last device orientation, rounded to 0, 90, 180 or 270 degrees.
 */
public class OrientationListener extends OrientationEventListener {
    private int lastOrientation = 0;

    public OrientationListener(Context context, int rate) {
        super(context, rate);
    }

    @Override
    public void onOrientationChanged(int orientation) {
        if (orientation == ORIENTATION_UNKNOWN) return;
        lastOrientation = (orientation + 45) / 90 * 90 % 360;
    }

    public int getLastOrientation() {
        return lastOrientation;
    }
}
