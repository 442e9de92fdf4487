/*
 * Holds the bitmaps for a lens blur edit: the source image, a mutable working copy made from it,
 * and an optional mask. It also carries the mode, the shown or hidden state, a dirty flag and a
 * focus point, which callers read and set directly.
 */
package com.torrorex.filter.edit.view.lensblur;

import android.graphics.Bitmap;

public class BlurBitmaps{
    public  static final int MODE_NONE = 0;
    public static final int MODE_LINEAR = 1;
    public static final int MODE_MIRROR = 2;
    public  static final int STATE_HIDDEN = 0;
    public static final int STATE_SHOWN = 1;
    public int mode = MODE_NONE;
    public int blurType = STATE_SHOWN;
    public boolean dirty;
    float focusX;
	float focusY;
    private Bitmap original;
    private Bitmap copy;
    private Bitmap mask;

    public BlurBitmaps(Bitmap original) {
        this.original = original;
        // Passing true to copy() yields a mutable bitmap in the same config, so the working copy
        // can be drawn on while the original stays unchanged.
        copy = original.copy(original.getConfig(),true);
    }

    public Bitmap getOriginal() {
        return original;
    }

    public void setCopy(Bitmap copy) {
        this.copy = copy;
    }

    public Bitmap getCopy() {
        return copy;
    }
    public void setMask(Bitmap mask){
        this.mask = mask;
    }
    public Bitmap getMask(){
        return mask;
    }

    /**
     * Recycles the original and the mask and nulls them, so getOriginal and getMask return null
     * afterwards; the checks let repeated calls pass harmlessly.
     */
    public void recycle() {
        if (original != null && !original.isRecycled()) {
            original.recycle();
            original = null;
        }
        if (mask != null && !mask.isRecycled()) {
            mask.recycle();
            mask = null;
        }
    }
}
