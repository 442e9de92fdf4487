package com.torrorex.filter.edit.view.sticker;

import android.graphics.Matrix;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

/**
 * Placement state of one sticker on a sticker canvas. packageName is the loader path of the
 * sticker image ("local:..." or "disk:..."). The matrix maps the sticker bitmap into the base
 * bitmap: rotate and scale about (centerX, centerY), the bitmap centre, then move that centre to
 * (posX, posY). The saved* values hold the state at the start of the current gesture.
 */
public class StickerItem {
    public String packageName;
    public RectF bounds;
    public Matrix matrix = new Matrix();
    public float centerX;
    public float centerY;
    public float scale = 1f;
    public float savedScale = 1f;
    public float rotation;
    public float savedRotation;
    public float posX;
    public float posY;
    public float savedX;
    public float savedY;
    /** Drawn mirrored left to right about the bitmap centre. */
    public boolean flipped;
    /** Opacity in percent, 0 to 100. */
    public int alpha = 100;
    /** Hue shift, -180 to 180; 0 leaves the colours as they are. */
    public int hue;
    /** Position in BlendModeRegistry's list, and that mode's xfermode (null draws normally). */
    public int blendMode;
    public PorterDuffXfermode xfermode;

    public StickerItem(String packageName, RectF bounds) {
        this.packageName = packageName;
        this.bounds = bounds;
    }
}
