/*
 * Exposes filter application through the ColorProcessor interface by forwarding each request to
 * the inherited process method, with empty int and float parameter arrays and the filter's numeric
 * id as the mode.
 */
package com.torrorex.photo.image.effect;

import android.content.Context;
import android.graphics.Bitmap;

import com.torrorex.photo.image.BitmapEngine;
import com.torrorex.photo.image.EditConstants;
import com.torrorex.photo.image.engine.ColorProcessor;

public class CvFilterExProcessor extends BaseFilterProcessor implements ColorProcessor {

    public CvFilterExProcessor(Context context, EditConstants.Callback2 callback) {
        super(context, callback);
        opType = EditConstants.OpType.OP_CVFILTEREX;
        engineId = BitmapEngine.ENGINE_CV;
    }

    @Override
    public int applyFilter(Bitmap src, Bitmap dst, EditConstants.FilterType filterType) {
        // The enum's ordinal is used so this path and applyFilterById send the same number for the
        // same filter.
        return process(src, dst, new int[0], new float[0], filterType.ordinal(), true);
    }

    @Override
    public int applyFilterById(Bitmap src, Bitmap dst, int filterId) {
        // Only ids from Filter_None's ordinal through Filter_Test's ordinal inclusive reach
        // process; for example, an id of -1 skips processing and returns -3.
        if (filterId >= EditConstants.FilterType.Filter_None.ordinal() && filterId <= EditConstants.FilterType.Filter_Test.ordinal()) {
            return process(src, dst, new int[0], new float[0], filterId, true);
        }
        // filter id outside the known range
        return -3;
    }
}
