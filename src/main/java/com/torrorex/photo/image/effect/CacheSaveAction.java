package com.torrorex.photo.image.effect;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.torrorex.photo.image.BitmapEngine;
import com.torrorex.photo.image.EditConstants;
import com.torrorex.photo.image.engine.BitmapCache;
import com.torrorex.photo.image.engine.CacheManager;
import com.torrorex.photo.image.engine.EditCallback;
import com.torrorex.photo.image.impl.DecolorProcessImpl;

import java.util.EnumMap;

/**
 * Replays a kept preview operation on the full-size cached image Cache_Src, limits the result by
 * the cached mask (tag) at the given alpha, and stores it as Cache_Dest. Runs on a worker thread
 * and reports the end status through onProgress.
 */
public class CacheSaveAction {
    private final Context context;
    private final CacheOperation operation;
    private final EnumMap<EditConstants.CacheKey, String> caches = new EnumMap<>(EditConstants.CacheKey.class);
    private int alpha = 255;
    private String tag;
    private EditCallback listener;

    public CacheSaveAction(Context context, CacheOperation operation) {
        this.context = context.getApplicationContext();
        this.operation = operation;
    }

    public void setParam(EditConstants.CacheKey key, String value) {
        caches.put(key, value);
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    /**
     * Cache key of the mask that limits the result; black applies the operation, white keeps the
     * source.
     */
    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setListener(EditCallback listener) {
        this.listener = listener;
    }

    /**
     * Starts the replay at width by height (the full size of the cached image). Returns 0 when
     * started, -1 without an operation, -21 without source or destination key.
     */
    public int execute(final int width, final int height) {
        if (operation == null) {
            return -1;
        }
        final String srcKey = caches.get(EditConstants.CacheKey.Cache_Src);
        final String dstKey = caches.get(EditConstants.CacheKey.Cache_Dest);
        if (TextUtils.isEmpty(srcKey) || TextUtils.isEmpty(dstKey)) {
            return -21;
        }
        BitmapEngine.init(context);
        new Thread(new Runnable() {
            @Override
            public void run() {
                int status;
                try {
                    status = replay(srcKey, dstKey, width, height);
                } catch (Exception | OutOfMemoryError e) {
                    e.printStackTrace();
                    if (listener != null) {
                        listener.onError(-32);
                    }
                    return;
                }
                if (listener != null) {
                    listener.onProgress(status);
                }
            }
        }, "edit-save").start();
        return 0;
    }

    private int replay(String srcKey, String dstKey, int width, int height) {
        BitmapCache cache = CacheManager.getInstance(context);
        Bitmap src = cache.loadBitmap(srcKey);
        if (src == null) {
            return -22;
        }
        int[] ints = operation.intParams.clone();
        float[] floats = operation.floatParams.clone();
        if (operation.scaler != null && operation.width > 0) {
            operation.scaler.setSize(operation.width, operation.height);
            operation.scaler.apply(width > 0 ? width : src.getWidth(), height > 0 ? height : src.getHeight(), ints, floats);
        }
        Bitmap extra = TextUtils.isEmpty(operation.maskCacheName) ? null : cache.loadBitmap(operation.maskCacheName);
        Bitmap dst = src.copy(Bitmap.Config.ARGB_8888, true);
        int status = BitmapEngine.process(src, dst, extra, ints, floats, operation.opType, operation.op,
                operation.flag, operation.engineId, operation.paramString);
        if (status == 0) {
            Bitmap mask = TextUtils.isEmpty(tag) ? null : cache.loadBitmap(tag);
            if (alpha < 255) {
                Bitmap weight = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
                weight.eraseColor(0xFFFFFFFF);
                DecolorProcessImpl.blend(src, dst, weight, dst, alpha);
                weight.recycle();
            }
            if (mask != null) {
                // The edit screens' mask: white keeps the source, black takes the result.
                DecolorProcessImpl.blend(dst, src, mask, dst, 255);
                mask.recycle();
            }
            if (!cache.saveBitmap(dst, dstKey)) {
                status = -24;
            }
        }
        src.recycle();
        dst.recycle();
        if (extra != null) {
            extra.recycle();
        }
        return status;
    }
}
