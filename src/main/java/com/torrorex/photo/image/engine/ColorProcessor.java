package com.torrorex.photo.image.engine;

import android.graphics.Bitmap;

import com.torrorex.photo.image.EditConstants;

/**
 * Each overload takes the filter either as a FilterType or as its id (the FilterType ordinal).
 * Both return an int.
 */
public interface ColorProcessor extends ImageOperation {
    public int applyFilter(Bitmap bmpIn, Bitmap bmpOut, EditConstants.FilterType filterType);
    public int applyFilterById(Bitmap bmpIn, Bitmap bmpOut, int filter);
}
