package com.torrorex.photo.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.toolwiz.nativelib.NativeImage;
import com.torrorex.photo.image.javachannel.EditJavaProcess;
import com.torrorex.photo.image.engine.BitmapCache;
import com.torrorex.photo.image.engine.CacheManager;

import java.io.File;

/**
 * Entry of every pixel operation. Operations of the Java channel (OP_EDITJAVA) go to the Java back
 * end; all others go to the native photo library.
 */
public class BitmapEngine {
    /**
     * Engine id of the colour-filter engine.
     */
    public static final int ENGINE_CV = 1;
    /**
     * Cache name of the colour-filter tables.
     */
    public static final String FILTER_CACHE_NAME = "FILTER_CACHE";
    /**
     * Folder of the engine's resource files (LUTs), ending in "/". Set by init.
     */
    public static String basePath = "";

    private static Context appContext;

    public static synchronized void init(Context context) {
        if (appContext == null) {
            appContext = context.getApplicationContext();
            File dir = new File(appContext.getFilesDir(), "engine");
            dir.mkdirs();
            basePath = dir.getAbsolutePath() + "/";
        }
        BaseProcess.init(appContext);
    }

    /**
     * Runs operation op of family opType on src into dst. mask is the operation's extra bitmap
     * (may be null); intParams may be written back by the operation. Returns 0 on success.
     */
    public static int process(Bitmap src, Bitmap dst, Bitmap mask, int[] intParams, float[] floatParams,
                              EditConstants.OpType opType, int op, boolean flag, int level, String params) {
        if (opType == EditConstants.OpType.OP_EDITJAVA) {
            EditJavaProcess backEnd = new EditJavaProcess();
            backEnd.setup(appContext, opType, level, params);
            return backEnd.run(src, dst, mask, intParams, floatParams, op, flag);
        }
        return NativeImage.process(src, dst, mask, intParams, floatParams, opType.ordinal(), op, flag, level, params);
    }

    /**
     * Runs the operation on the cache entries srcKey into dstKey; maskKey names the cached extra
     * bitmap (may be null). Returns 0 on success, -21 for a missing key, -22 for a missing source.
     */
    public static int processFile(String srcKey, String dstKey, String maskKey, int[] intParams, float[] floatParams,
                                  EditConstants.OpType opType, int op, boolean flag, int level, String params) {
        if (opType == EditConstants.OpType.OP_EDITJAVA) {
            EditJavaProcess backEnd = new EditJavaProcess();
            backEnd.setup(appContext, opType, level, params);
            return backEnd.runFiles(srcKey, dstKey, maskKey, intParams, floatParams, op, flag);
        }
        if (TextUtils.isEmpty(srcKey) || TextUtils.isEmpty(dstKey)) {
            return -21;
        }
        BitmapCache cache = CacheManager.getInstance(appContext);
        Bitmap src = cache.loadBitmap(srcKey);
        if (src == null) {
            return -22;
        }
        Bitmap mask = TextUtils.isEmpty(maskKey) ? null : cache.loadBitmap(maskKey);
        Bitmap dst = src.copy(Bitmap.Config.ARGB_8888, true);
        int status = NativeImage.process(src, dst, mask, intParams, floatParams, opType.ordinal(), op, flag, level, params);
        if (status == 0 && !cache.saveBitmap(dst, dstKey)) {
            status = -24;
        }
        src.recycle();
        dst.recycle();
        if (mask != null) {
            mask.recycle();
        }
        return status;
    }
}
