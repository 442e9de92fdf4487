package com.torrorex.photo.image.engine;

import android.graphics.Bitmap;

import com.torrorex.photo.image.EditConstants;

/**
 * GPU magic filters: each overload takes the filter either as a GpumagicFilter or as its id (the
 * ordinal). Both return an int.
 */
public interface EdgeProcessor extends ImageOperation {
    public int applyGpuMagic(Bitmap bmpIn, Bitmap bmpOut, EditConstants.GpumagicFilter filter);
    public int applyGpuMagicById(Bitmap bmpIn, Bitmap bmpOut, int filter);
}
