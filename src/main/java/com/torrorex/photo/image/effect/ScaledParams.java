/*
 * Rescales chosen entries of an int and a float parameter array, and optionally a cached bitmap,
 * by the ratio of a processing width to a base width. Callers register indices with addIntIndex or
 * addFloatIndex, or a cache name with setCache, and apply then computes width over the stored size
 * and multiplies each registered entry in place. Heights are accepted but never enter the factor.
 */
package com.torrorex.photo.image.effect;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.torrorex.photo.image.engine.BitmapCache;
import com.torrorex.photo.image.engine.CacheManager;
import com.torrorex.photo.image.engine.ParamScaler;

/**
 * Scales chosen int/float parameters (and optionally a cached bitmap) by the ratio
 * of the actual processing width to the width the parameters were given for.
 */
public class ScaledParams implements ParamScaler {

    /**
     * Base width the parameters were given for; the divisor in scaleFactor.
     */
    private int size;
    /**
     * Caps how many indices of each kind can be registered; further adds are ignored without
     * error.
     */
    private static final int MAX_COUNT = 100;
    private int[] intIndices = new int[MAX_COUNT];
    private int[] floatIndices = new int[MAX_COUNT];
    private String cacheName = null;
    private int intCount = 0;
    private int floatCount = 0;
    private Context context = null;

    /**
     * Only the first argument is stored; the second is not kept, so scaling depends on width
     * alone.
     */
    public ScaledParams(int size, int size1) {
        this.size = size;
    }

    @Override
    public ParamScaler addIntIndex(int index) {
        if (intCount < MAX_COUNT) {
            intIndices[intCount] = index;
            ++intCount;
        }
        return this;
    }

    @Override
    public ParamScaler addFloatIndex(int index) {
        if (floatCount < MAX_COUNT) {
            floatIndices[floatCount] = index;
            ++floatCount;
        }

        return this;
    }

    @Override
    public ParamScaler setCache(Context context, String name) {
        this.context = context;
        cacheName = name;
        return this;
    }

    /**
     * Float division: size 2000 and n 500 give 0.25. With size 0 the result is not finite, which
     * is why apply rejects size 0 first.
     */
    private float scaleFactor(int n) {
        return 1.0f * n / size;
    }


    /**
     * The compound multiply converts the float product back to int by truncation, so 45 scaled by
     * 0.25 gives 11.25 and stores 11. Indices outside params are skipped, an index registered
     * twice is scaled twice, and a factor of 0 from n 0 leaves params untouched.
     */
    public void scaleIntParams(int[] params, int n) {
        float factor = scaleFactor(n);
        if (0 == factor) {
            return;
        }
        int index;
        for (int i = 0; i < intCount; i++) {
            index = intIndices[i];
            if (index >= 0 && index < params.length) {
                params[index] *= factor;
            }
        }
    }

    public void scaleFloatParams(float[] params, int n) {
        float factor = scaleFactor(n);
        if (0 == factor) {
            return;
        }
        int index;
        for (int i = 0; i < floatCount; i++) {
            index = floatIndices[i];
            if (index >= 0 && index < params.length) {
                params[index] *= factor;
            }
        }
    }

    /**
     * Replaces the base width and returns it; the height is not kept.
     */
    @Override
    public int setSize(int width, int height) {
        size = width;
        return size;
    }

    /**
     * Checks run in order: no base size gives -1, a zero width or height gives -3, otherwise ints,
     * floats and then any cached bitmap are scaled and 0 is returned.
     */
    @Override
    public int apply(int width, int height, int[] intParams, float[] floatParams) {
        if (0 == size) {
            return -1;
        }
        if (0 == width || 0 == height) {
            return -3;
        }
        scaleIntParams(intParams, width);
        scaleFloatParams(floatParams, width);
        if (!TextUtils.isEmpty(cacheName)) {
            renderToCache(width, cacheName);
        }
        return 0;
    }

    // Re-stores the cached bitmap at the scaled size.
    private void renderToCache(int width, String cacheName) {
        float factor = scaleFactor(width);
        if (0 == factor) {
            return;
        }
        if (null == context) {
            return;
        }
        try {
            BitmapCache bitmapCache = CacheManager.getInstance(context);
            int[] inSize = new int[4];
            // Entries 0 and 1 of inSize are used as the stored width and height; a 2000 by 1000
            // mask with factor 0.25 yields a 500 by 250 bitmap.
            bitmapCache.readSize(inSize, cacheName);
            Bitmap mask = Bitmap.createBitmap((int) (inSize[0] * 1.0f * factor), (int) (inSize[1] * 1.0f * factor), Bitmap.Config.ARGB_8888);
            // The cache entry is overwritten only when readBitmap reports success.
            if (bitmapCache.readBitmap(mask, cacheName)) {
                bitmapCache.saveBitmap(mask, cacheName);
            }
            mask.recycle();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
