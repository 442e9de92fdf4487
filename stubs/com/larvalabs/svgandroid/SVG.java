// Stand-in for svg-android's SVG (com.larvalabs.svgandroid, not served): a parsed drawing held as
// a Picture, made by SVGParser.
package com.larvalabs.svgandroid;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.graphics.RectF;

public class SVG {
    private final Picture picture;

    SVG(Picture picture) {
        this.picture = picture;
    }

    public Picture getPicture() {
        return picture;
    }

    /**
     * Draws the picture stretched to width x height into a new transparent bitmap.
     */
    public Bitmap renderBitmap(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawPicture(picture, new RectF(0, 0, width, height));
        return bitmap;
    }
}
