package com.torrorex.photo.image.impl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Shader;

import com.torrorex.photo.image.engine.PaintEngine;

/**
 * Brush engine in Java: a stroke paints its material bitmap (the processed image of the brush
 * mode) onto the destination with a round brush of the stroke's size (first stroke parameter).
 */
public class PaintEngineImpl implements PaintEngine {
    private static final int STATE_IDLE = 0;
    private static final int STATE_STROKE = 1;

    private final PaintMode mode;
    private final Path path = new Path();
    private int state = STATE_IDLE;

    public PaintEngineImpl(PaintMode mode) {
        this.mode = mode;
    }

    @Override
    public boolean init(Context context) {
        reset();
        return mode != null;
    }

    @Override
    public int startStroke(int x, int y, StrokeSource stroke) {
        path.reset();
        path.moveTo(x, y);
        state = STATE_STROKE;
        return 0;
    }

    @Override
    public int continueStroke(int x, int y, StrokeSource stroke) {
        if (state != STATE_STROKE) {
            return -1;
        }
        path.lineTo(x, y);
        return 0;
    }

    private Paint brushOf(StrokeSource stroke, int left, int top) {
        Bitmap material = stroke == null ? null : stroke.getBitmap();
        if (material == null || material.isRecycled()) {
            return null;
        }
        int[] params = new int[4];
        stroke.writeParams(params, 0);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        BitmapShader shader = new BitmapShader(material, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix matrix = new Matrix();
        matrix.setTranslate(-left, -top);
        shader.setLocalMatrix(matrix);
        paint.setShader(shader);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(Math.max(1, params[0]));
        return paint;
    }

    /**
     * Paints the segment prevPoint-currentPoint; (left, top) is where dst lies in the material.
     * src is the image under the stroke, drawn first when dst is not src.
     */
    @Override
    public int drawStroke(Bitmap dst, Bitmap src, int left, int top, StrokeSource stroke, Point prevPoint, Point currentPoint) {
        if (dst == null || dst.isRecycled() || !dst.isMutable() || prevPoint == null || currentPoint == null) {
            return -1;
        }
        Paint paint = brushOf(stroke, left, top);
        if (paint == null) {
            return -2;
        }
        Canvas canvas = new Canvas(dst);
        if (src != null && src != dst && !src.isRecycled()) {
            canvas.drawBitmap(src, -left, -top, null);
        }
        canvas.drawLine(prevPoint.x - left, prevPoint.y - top, currentPoint.x - left, currentPoint.y - top, paint);
        return 0;
    }

    /**
     * Paints the whole stroke recorded since startStroke.
     */
    @Override
    public int renderStroke(Bitmap dst, StrokeSource stroke) {
        if (dst == null || dst.isRecycled() || !dst.isMutable() || state != STATE_STROKE) {
            return -1;
        }
        Paint paint = brushOf(stroke, 0, 0);
        if (paint == null) {
            return -2;
        }
        new Canvas(dst).drawPath(path, paint);
        return 0;
    }

    @Override
    public int getState() {
        return state;
    }

    @Override
    public void reset() {
        path.reset();
        state = STATE_IDLE;
    }
}
