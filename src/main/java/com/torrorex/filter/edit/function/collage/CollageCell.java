/*
 * Holds one collage cell. That means its rectangle, an ARGB_8888 bitmap and canvas of the same
 * size, an optional mask bitmap, the item shown in it, and the matrix that places that item.
 * fitItemToCell in the engine sets the current, init and base scale and center to the same fitted
 * values and clears rotation. Gesture code can then move the current values and compare them
 * against the saved ones.
 */
package com.torrorex.filter.edit.function.collage;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;

/**
 * Collage canvas
 */
public class CollageCell {
    public ItemInfo itemInfo;
    public RectF rect;
    /**
     * canvas对应的bitmap
     */
    public Bitmap bitmap;
    /**
     * 当前canvas
     */
    public Canvas canvas;
    public Matrix matrix;

    /**
     * 当前资源索引 ， 用于存放资源排序
     */
    public int index;

    public int blurLevel = -1;
    /**
     * 装填填充后最大缩放比例
     */
    public float scale;

    /**
     * 用于Filter的处理
     */
    public Bitmap maskBitmap;

    /**
     * Base values keep the fitted state from the last fitItemToCell call. Only the setters below
     * change them.
     */
    private float baseScale;
    private float baseCenterX;
    private float baseCenterY;

    public float rotate;
    public float initScale;
    /**
     * The current position; initCenterX/Y hold the one committed at the end of the last gesture.
     */
    public float centerX;
    public float centerY;
    public float initCenterX;
    public float initCenterY;
    public float initRotate;

    /**
     * The bitmap size is r-l by b-t, cut to int. Bitmap.createBitmap throws if either size is zero
     * or less.
     */
    public CollageCell(int l, int t, int r, int b) {
        rect = new RectF(l, t, r, b);
        bitmap = Bitmap.createBitmap(
                (int) rect.width(), (int) rect.height(),
                Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);
        matrix = new Matrix();
    }

    /**
     * The fields still point at the recycled bitmaps afterwards, so a cell must not be drawn once
     * this has run.
     */
    public void recycle() {
        canvas = null;

        if (maskBitmap != null) {
            maskBitmap.recycle();
        }

        if (bitmap != null) {
            bitmap.recycle();
        }
    }

    public void setBaseCenterY(float baseCenterY) {
        this.baseCenterY = baseCenterY;
    }

    public void setBaseScale(float baseScale) {
        this.baseScale = baseScale;
    }

    public void setBaseCenterX(float baseCenterX) {
        this.baseCenterX = baseCenterX;
    }

    public float getBaseCenterY() {
        return baseCenterY;
    }

    public float getBaseScale() {
        return baseScale;
    }

    public float getBaseCenterX() {
        return baseCenterX;
    }
}
