/*
 * Draws a circular progress ring: a full background circle, then an arc for the current
 * percentage, then an optional bitmap stretched over the whole view. Colours, stroke width and
 * starting progress come from XML attributes. setProcess and setCenterRes change state and request
 * a redraw, and onSizeChanged supplies the size that drawing uses.
 */
package com.torrorex.photo.resdownload.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.torrorex.photo.resdownload.R;

public class CircleProcessView extends View {

    Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    int backgroundColor;
    /**
     * Percentage from 0 to 100, turned into a sweep angle when drawn.
     */
    float progress = 0;
    int processColor;
    /**
     * Read as a plain int, so the stroke width is in pixels, not dp. The default is 4.
     */
    int strokeWidth;

    int width;
    int height;

    Bitmap centerBitmap;
    Bitmap scaledCenterBitmap; // 缓存已经按View尺寸缩放的bitmap

    public CircleProcessView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CircleProcessView);
        backgroundColor = ta.getColor(R.styleable.CircleProcessView_circle_background_color, 0x1FFFFFFF);
        processColor = ta.getColor(R.styleable.CircleProcessView_circle_process_color, 0xFF47C2FF);
        strokeWidth = ta.getInt(R.styleable.CircleProcessView_circle_width_process, 4);
        progress = ta.getFloat(R.styleable.CircleProcessView_circle_process, 0.00f);
        ta.recycle();

        backgroundPaint.setColor(backgroundColor);
        backgroundPaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setStrokeWidth(strokeWidth);

        progressPaint.setColor(processColor);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);

    }

    public void setProcess(float process) {
        progress = process;
        invalidate();
    }

    public void setCenterRes(int resId) {
        centerBitmap = BitmapFactory.decodeResource(getResources(), resId);
        scaledCenterBitmap = null;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawProgress(canvas);
        super.onDraw(canvas);
    }

    public void drawProgress(Canvas canvas) {

        // Draw background
        canvas.drawCircle(width / 2, height / 2, width / 2 - strokeWidth / 2, backgroundPaint);

        RectF oval = new RectF();
        oval.left = strokeWidth / 2;
        oval.top = strokeWidth / 2;
        oval.right = width - strokeWidth / 2;
        oval.bottom = height - strokeWidth / 2;

        // The arc starts at -90 degrees, the top, and sweeps clockwise by progress times 3.6
        // degrees. Progress 25 gives a 90-degree quarter ring.
        canvas.drawArc(oval, -90, (progress / 100.f) * 360, false, progressPaint);

        // Draw center icon
        if (centerBitmap != null) {
            if (scaledCenterBitmap == null) {
                // The bitmap is scaled once and cached. setCenterRes and a size change clear the
                // cache.
                scaledCenterBitmap = Bitmap.createScaledBitmap(centerBitmap, width, height, false);
            }
            canvas.drawBitmap(scaledCenterBitmap, 0, 0, null);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Drawing uses these cached values, which stay 0 until the first size change.
        width = getWidth();
        height = getHeight();
        scaledCenterBitmap = null;
    }

}
