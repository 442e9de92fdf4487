package com.torrorex.photo.image.effect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.torrorex.photo.image.BitmapEngine;
import com.torrorex.photo.image.EditConstants;
import com.torrorex.photo.image.engine.CacheManager;
import com.torrorex.photo.image.engine.EditCallback;
import com.torrorex.photo.image.engine.ImageOperation;
import com.torrorex.photo.image.engine.ParamScaler;

import java.io.File;
import java.util.EnumMap;

/**
 * Base of the effect classes. An effect packs its arguments and calls process; on the native
 * channel the bitmaps are processed in memory, on the file and remote channels the operation runs
 * on the cache entries set with setCache (remote: on a worker thread, reported to the callback).
 */
public class BaseFilterProcessor implements ImageOperation {
    protected Context context;
    protected EditConstants.OpType opType;
    protected final EditConstants.Callback2 channel;
    /**
     * Engine the operation runs on, handed to the engine with every call.
     */
    protected int engineId = 0;
    /**
     * String read by the engine with the next call: a path, a cache key or packed texts.
     */
    protected String paramString = null;
    /**
     * Cache key of the operation's extra bitmap (a mask or a texture) for the cached channels.
     */
    protected String maskCacheName = null;
    /**
     * Whether the effect stores its extra bitmap in the cache under maskCacheName before the run
     * (each masked effect does so itself before calling process).
     */
    protected boolean useMaskCache;
    /**
     * Parameter slots to rescale when the operation runs at another size than its parameters.
     */
    protected ParamScaler scaledParams = null;

    private final EnumMap<EditConstants.CacheKey, String> caches = new EnumMap<>(EditConstants.CacheKey.class);
    private EditCallback callback;
    private Bitmap lastResult;
    private boolean enabled = true;
    private boolean prepared = false;
    private int paramWidth;
    private int paramHeight;
    private int runWidth;
    private int runHeight;

    public BaseFilterProcessor(Context context, EditConstants.Callback2 channel) {
        this.context = context.getApplicationContext();
        this.channel = channel;
        this.useMaskCache = channel != EditConstants.Callback2.Channel_Native;
    }

    protected int process(Bitmap src, Bitmap dst, int[] intParams, float[] floatParams, int op, boolean flag) {
        return process(src, dst, null, intParams, floatParams, op, flag);
    }

    /**
     * Runs operation op of this effect's family. intParams is passed on as is, so values the
     * operation writes back are seen by the caller. Returns 0 on success (remote: on start).
     */
    protected int process(Bitmap src, Bitmap dst, Bitmap extra, int[] intParams, float[] floatParams, int op, boolean flag) {
        if (!enabled) {
            return -1;
        }
        if (channel == EditConstants.Callback2.Channel_Native || channel == EditConstants.Callback2.Channel_Java) {
            if (prepared) {
                ImageWarmer.getInstance(context).record(new CacheOperation(opType, op, intParams.clone(),
                        floatParams.clone(), flag, engineId, paramString, maskCacheName, scaledParams,
                        src == null ? 0 : src.getWidth(), src == null ? 0 : src.getHeight()));
                prepared = false;
            }
            int status = BitmapEngine.process(src, dst, extra, intParams, floatParams, opType, op, flag, engineId, paramString);
            lastResult = dst;
            return status;
        }
        final int[] ints = intParams;
        final float[] floats = floatParams;
        final int opIndex = op;
        final boolean opFlag = flag;
        if (channel == EditConstants.Callback2.Channel_File) {
            return runCached(ints, floats, opIndex, opFlag);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                runCached(ints, floats, opIndex, opFlag);
            }
        }, "edit-remote").start();
        return 0;
    }

    private int runCached(int[] intParams, float[] floatParams, int op, boolean flag) {
        int status;
        try {
            String srcKey = caches.get(EditConstants.CacheKey.Cache_Src);
            String dstKey = caches.get(EditConstants.CacheKey.Cache_Dest);
            if (scaledParams != null) {
                int[] size = new int[4];
                CacheManager.getInstance(context).readSize(size, srcKey == null ? "" : srcKey);
                int width = runWidth > 0 ? runWidth : size[0];
                int height = runHeight > 0 ? runHeight : size[1];
                if (paramWidth > 0) {
                    scaledParams.setSize(paramWidth, paramHeight);
                }
                scaledParams.apply(width, height, intParams, floatParams);
            }
            status = BitmapEngine.processFile(srcKey, dstKey, maskCacheName, intParams, floatParams, opType, op, flag,
                    engineId, paramString);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onError(-32);
            }
            return -32;
        }
        if (callback != null) {
            callback.onProgress(status);
        }
        return status;
    }

    @Override
    public Bitmap getBitmap() {
        return lastResult;
    }

    @Override
    public void setCache(EditConstants.CacheKey key, String path) {
        caches.put(key, path);
    }

    /**
     * Stores the image file path in the cache as this operation's extra bitmap.
     */
    @Override
    public void loadFile(String path) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap != null) {
            maskCacheName = new File(path).getName();
            CacheManager.getInstance(context).saveBitmap(bitmap, maskCacheName);
            bitmap.recycle();
        }
    }

    /**
     * Sets the cache entry the cached channels read.
     */
    @Override
    public void setPath(String path) {
        caches.put(EditConstants.CacheKey.Cache_Src, path);
    }

    @Override
    public void setEnabled(boolean isEnabled) {
        enabled = isEnabled;
    }

    @Override
    public void setCallback(EditCallback callback) {
        this.callback = callback;
    }

    @Override
    public void setParams(EditConstants.ImageParams params) {
        paramString = params == null ? null : params.paramString;
    }

    @Override
    public void setRegion(int x, int y, int width, int heigh) {
        paramWidth = x;
        paramHeight = y;
        runWidth = width;
        runHeight = heigh;
    }

    @Override
    public void setMaskKey(String key) {
        maskCacheName = key;
    }

    /**
     * Sets the engine the operation runs on.
     */
    @Override
    public void setMode(int mode) {
        engineId = mode;
    }

    @Override
    public void clear() {
        caches.clear();
        lastResult = null;
        scaledParams = null;
        paramString = null;
        maskCacheName = null;
        prepared = false;
    }

    @Override
    public void prepare() {
        ImageWarmer.getInstance(context).clearPending();
        prepared = false;
    }

    @Override
    public void setPrepared(boolean prepared) {
        this.prepared = prepared;
        if (prepared) {
            useMaskCache = true;
        }
    }
}
