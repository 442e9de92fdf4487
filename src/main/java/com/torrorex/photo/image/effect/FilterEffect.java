/*
 * Colour filters chosen by a FilterType ordinal, sent to the inherited process with opType
 * OP_CVFILTER, no int or float parameters, and true as the last argument. applyFilterById checks a
 * raw index against the FilterType range before processing.
 */
package com.torrorex.photo.image.effect;

import android.content.Context;
import android.graphics.Bitmap;

import com.torrorex.photo.image.BitmapEngine;
import com.torrorex.photo.image.EditConstants;
import com.torrorex.photo.image.engine.ColorProcessor;

/**
 * Colour filters. The engine is given the cache name BitmapEngine.FILTER_CACHE_NAME set in the
 * constructor.
 */
public class FilterEffect extends BaseFilterProcessor implements ColorProcessor {

    public FilterEffect(Context context, EditConstants.Callback2 callback) {
        super(context, callback);
        opType = EditConstants.OpType.OP_CVFILTER;
        paramString = BitmapEngine.FILTER_CACHE_NAME;
    }

    @Override
    public int applyFilter(Bitmap src, Bitmap dst, EditConstants.FilterType type) {
        // The filter ordinal itself is used as the op index, so the FilterType declaration order
        // decides which filter is applied.
        return process(src, dst, new int[0], new float[0], type.ordinal(), true);
    }


    @Override
    public int applyFilterById(Bitmap src, Bitmap dst, int opIndex) {
        // Accepts only indices from Filter_None's ordinal to Filter_Test's ordinal, both ends
        // included. For example, one past Filter_Test returns -3 without calling process.
        if (opIndex < EditConstants.FilterType.Filter_None.ordinal()
                || opIndex > EditConstants.FilterType.Filter_Test.ordinal()) {
            return -3;
        }
        return process(src, dst, new int[0], new float[0], opIndex, true);
    }
}
