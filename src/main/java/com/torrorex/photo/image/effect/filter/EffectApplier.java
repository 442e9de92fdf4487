package com.torrorex.photo.image.effect.filter;

import android.content.Context;
import android.graphics.Bitmap;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * Applies a GPUImage filter to a bitmap offscreen and returns the filtered copy; the source stays
 * as it is. Calls are serialised, since the filter objects are shared.
 */
public class EffectApplier {

    public static synchronized Bitmap apply(Context context, GPUImageFilter filter, Bitmap bitmap) {
        GPUImage gpuImage = new GPUImage(context);
        gpuImage.setFilter(filter);
        return gpuImage.getBitmapWithFilterApplied(bitmap);
    }
}
