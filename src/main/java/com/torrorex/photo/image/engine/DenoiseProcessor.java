package com.torrorex.photo.image.engine;

import android.graphics.Bitmap;

import com.torrorex.photo.image.EditConstants;

/**
 * GPU image filters: each overload takes the filter either as a GpuimageFilter or as its id (the
 * ordinal). Both return an int.
 */
public interface DenoiseProcessor extends ImageOperation {
    public int applyGpuImage(Bitmap bmpIn, Bitmap bmpOut, EditConstants.GpuimageFilter filter);
    public int applyGpuImageById(Bitmap bmpIn, Bitmap bmpOut, int filter);
}
