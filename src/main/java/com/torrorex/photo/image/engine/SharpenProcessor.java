package com.torrorex.photo.image.engine;

import android.graphics.Bitmap;

import com.torrorex.photo.image.EditConstants;

/**
 * Each overload takes the sharpen setting either as a SharpenType or as a raw int. Both return an
 * int.
 */
public interface SharpenProcessor extends ImageOperation {
    public int sharpen(Bitmap bmpIn, Bitmap bmpOut, EditConstants.SharpenType sharpenType);
    public int sharpen(Bitmap bmpIn, Bitmap bmpOut, int sharpen);
}
