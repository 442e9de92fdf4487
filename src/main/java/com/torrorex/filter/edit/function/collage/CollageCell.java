package com.torrorex.filter.edit.function.collage;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;

/**
 * Collage canvas
 */
public class CollageCell {
    public ItemInfo item;
    public RectF bounds;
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

    public int selectedIndex = -1;
    /**
     * 装填填充后最大缩放比例
     */
    public float fitZoom;

    /**
     * 用于Filter的处理
     */
    public Bitmap filteredBitmap;

    /**
     * fitItemToCell writes these together with the zoom and pivot, so they hold the fitted state
     * until something else changes them.
     */
    private float savedScale;
    private float savedCenterX;
    private float savedCenterY;

    public float angle;
    public float zoom;
    public float pivotX;
    public float pivotY;
    public float centerX;
    public float centerY;
    public float rotation;

    /**
     * The bitmap size is the bounds truncated to int, 4 bytes per pixel. For example, 300x400
     * takes 480,000 bytes. A zero or negative size makes createBitmap throw.
     */
    public CollageCell(int l, int t, int r, int b) {
        bounds = new RectF(l, t, r, b);
        bitmap = Bitmap.createBitmap(
                (int) bounds.width(), (int) bounds.height(),
                Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);
        matrix = new Matrix();
    }

    /**
     * The canvas is dropped first so nothing draws into the recycled bitmaps. Both bitmap fields
     * stay non-null but recycled, so check isRecycled after this.
     */
    public void recycle() {
        canvas = null;

        if (filteredBitmap != null) {
            filteredBitmap.recycle();
        }

        if (bitmap != null) {
            bitmap.recycle();
        }
    }

    public void setSavedCenterY(float savedCenterY) {
        this.savedCenterY = savedCenterY;
    }

    public void setSavedScale(float savedScale) {
        this.savedScale = savedScale;
    }

    public void setSavedCenterX(float savedCenterX) {
        this.savedCenterX = savedCenterX;
    }

    public float getSavedCenterY() {
        return savedCenterY;
    }

    public float getSavedScale() {
        return savedScale;
    }

    public float getSavedCenterX() {
        return savedCenterX;
    }
}
