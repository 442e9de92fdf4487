package com.torrorex.xcamera.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A transparent layer over the camera preview that hands every touch to its TouchHandler. When
 * the handler leaves a tap to the camera (returns false), a focus ring is shown there for a
 * second.
 */
public class FocusTouchView extends View {
    private static final long RING_TIME = 1000;

    private TouchHandler cameraTouchListener;
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float ringX, ringY;
    private boolean ringShown;

    private final Runnable hideRing = new Runnable() {
        @Override
        public void run() {
            ringShown = false;
            invalidate();
        }
    };

    public FocusTouchView(Context context) {
        this(context, null);
    }

    public FocusTouchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setColor(Color.WHITE);
        ringPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setCameraTouchListener(TouchHandler listener) {
        cameraTouchListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = cameraTouchListener != null && cameraTouchListener.handleTouch(event);
        if (!handled && event.getActionMasked() == MotionEvent.ACTION_UP) {
            ringX = event.getX();
            ringY = event.getY();
            ringShown = true;
            removeCallbacks(hideRing);
            postDelayed(hideRing, RING_TIME);
            invalidate();
        }
        // The whole gesture is wanted, so that a handler can follow moves.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (ringShown) {
            canvas.drawCircle(ringX, ringY, 36 * getResources().getDisplayMetrics().density, ringPaint);
        }
    }
}
