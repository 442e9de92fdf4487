package com.torrorex.photo.image.engine;

import android.graphics.Bitmap;

import com.torrorex.photo.image.EditConstants;

/**
 * Each overload takes the denoise setting either as a DenoiseType or as a raw int. Both return an
 * int.
 */
public interface DenoiseProcessor extends ImageOperation {
    public int denoise(Bitmap bmpIn, Bitmap bmpOut, EditConstants.DenoiseType denoiseType);
    public int denoise(Bitmap bmpIn, Bitmap bmpOut, int denoise);
}
