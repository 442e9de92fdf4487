/*
 * Mutable layer that pairs a bitmap or SVG with transform fields and a Matrix.
 */
package com.torrorex.filter.edit.model;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class ImageLayer {
    public String name;
    public Bitmap bitmap;
    public com.larvalabs.svgandroid.SVG svg;
    public float translateX = 0.0f;
    public float translateY = 0.0f;
    public float rotation = 0.0f;
    public float scaleX = 1.0f;
    public float skewX = 0.0f;
    public float scaleY = 1.0f;
    public float skewY = 0.0f;
    public float scaleZ = 1.0f;
    public float pivotX = 0.0f;
    public float pivotY = 0.0f;

    public boolean recycled = false;

    public int width;
    public int height;

    public Matrix matrix;

    public ImageLayer(String name, int width, int height) {
        super();
        this.name = name;
        this.matrix = new Matrix();
        this.width = width;
        this.height = height;
        // Integer division happens before widening, so width 101 gives 50, stored as 50.0f; pivot
        // and translation both start at the center.
        this.pivotX = this.translateX = width / 2;
        this.pivotY = this.translateY = height / 2;
    }

    /**
     * Marks the layer recycled, drops the SVG and recycles the bitmap, but keeps the bitmap
     * reference, so later code must check recycled.
     */
    public void release() {
        recycled = true;
        svg = null;
        if (bitmap != null) {
            bitmap.recycle();
        }
    }
}
