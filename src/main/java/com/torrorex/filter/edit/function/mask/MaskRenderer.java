package com.torrorex.filter.edit.function.mask;

import android.graphics.Bitmap;

import com.larvalabs.svgandroid.SVG;
import com.torrorex.filter.edit.view.maskview.MaskShapeLibrary;

/**
 * Renders a mask shape (its SVG drawing) into bitmaps of any size.
 */
public class MaskRenderer {
    private SVG svg;

    public void setShape(MaskShapeLibrary.MaskShape shape) {
        svg = shape == null ? null : shape.loadSvg();
    }

    /**
     * Natural width of the shape's drawing, 0 without a shape.
     */
    public int getWidth() {
        return svg == null ? 0 : svg.getPicture().getWidth();
    }

    public int getHeight() {
        return svg == null ? 0 : svg.getPicture().getHeight();
    }

    /**
     * The shape stretched to width x height, or null without a shape or for an empty size.
     */
    public Bitmap render(int width, int height) {
        if (svg == null || width < 1 || height < 1) {
            return null;
        }
        return svg.renderBitmap(width, height);
    }
}
