package com.torrorex.photo.image.engine;

import android.content.Context;

/**
 * Rescales chosen int and float parameter slots (and optionally a cached bitmap) from the size the
 * parameters were given for to the size an operation runs at.
 */
public interface ParamScaler {
    ParamScaler addIntIndex(int index);

    ParamScaler addFloatIndex(int index);

    ParamScaler setCache(Context context, String name);

    int setSize(int width, int height);

    int apply(int width, int height, int[] intParams, float[] floatParams);
}
