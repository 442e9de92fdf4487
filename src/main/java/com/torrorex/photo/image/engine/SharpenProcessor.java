package com.torrorex.photo.image.engine;

import android.graphics.Bitmap;

import com.torrorex.photo.image.EditConstants;

/**
 * GPU effects: each overload takes the effect either as a GpuEffectType or as its id (the
 * ordinal). Both return an int.
 */
public interface SharpenProcessor extends ImageOperation {
    public int applyGpuEffect(Bitmap bmpIn, Bitmap bmpOut, EditConstants.GpuEffectType effectType);
    public int applyGpuEffectById(Bitmap bmpIn, Bitmap bmpOut, int effect);
}
