/*
 * Holds the mutable state of one placed sticker; alpha starts at 100.
 */
package com.torrorex.filter.edit.function.sticker;

import android.graphics.Rect;

public class StickerLayer {
    public String label = "sticker";
    public String category = "sticker";
    public int alpha = 100;
    public float scale;
    public Rect bounds;
    public boolean selected;
    public int index;
}
