/*
 * Draws a mask shape's SVG into bitmaps. bind must run first: it stores the shape and reads the
 * natural size of its picture, and snapshot draws at that size. Each render loads the SVG again.
 * Any exception or Error, including a call before bind, gives null.
 */
package com.torrorex.filter.edit.function.snapshot;

import android.graphics.Bitmap;
import android.graphics.Picture;

import com.torrorex.filter.edit.view.maskview.MaskShapeLibrary;

/**
 * Renders a mask shape's picture into bitmaps
 */
public class PictureSnapshot {
    int width;
    int height;

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    MaskShapeLibrary.MaskShape source;

    public void bind(MaskShapeLibrary.MaskShape shape) {
        source = shape;
        Picture picture = shape.loadSvg().getPicture();
        width = picture.getWidth();
        height = picture.getHeight();
    }

    public Bitmap snapshot() {
        return renderBitmap(width, height);
    }

    public Bitmap renderBitmap(int width, int height) {
        Bitmap bitmap;
        try {
            bitmap = source.loadSvg().renderBitmap(width, height);
        } catch (Exception | Error e) {
            bitmap = null;
        }
        return bitmap;
    }

}
