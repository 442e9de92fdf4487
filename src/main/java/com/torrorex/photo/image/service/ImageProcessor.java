/*
 * Loads the cached bitmap for a source key, builds a new bitmap from an image file with
 * BitmapLoader, and either stores the result in the cache under a second key or returns it.
 * Methods that take a directory and a file name add a trailing slash when needed, so "/sdcard/res"
 * and "a.png" give "/sdcard/res/a.png". The constructor's Context is the only shared state, passed
 * to BaseProcess, CacheManager and BitmapLoader. Int results are 0 on success, -1 when loading or
 * saving throws, -903 on a cache miss, and -901 or -902 when a decode step yields size 0.
 */
package com.torrorex.photo.image.service;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.torrorex.photo.image.BaseProcess;
import com.torrorex.photo.image.EditConstants;
import com.torrorex.photo.image.engine.BitmapCache;
import com.torrorex.photo.image.engine.CacheManager;
import com.torrorex.photo.image.engine.EnhanceFilter;
import com.torrorex.photo.image.engine.FilterProcessor;
import com.torrorex.photo.image.engine.OperationFactory;
import com.torrorex.photo.render.core.BitmapLoader;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageProcessor {
    private Context context;

    public ImageProcessor(Context context) {
        this.context = context;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public byte[] loadRawResource(Context context, int rawId) {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        try {
            try (InputStream is = context.getResources().openRawResource(rawId)) {
                int r;
                while ((r = is.read(buffer, 0, buffer.length)) >= 0) {
                    os.write(buffer, 0, r);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        byte[] arr = os.toByteArray();
        return arr;
    }

    /**
     * Reads a whole file in 100 KB chunks. A missing or unreadable file raises an IOException that
     * is printed, so the caller gets an empty or partial array rather than null and can't tell an
     * absent file from an empty one.
     */
    public byte[] readFileBytes(Context context, String file) {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        byte[] buffer = new byte[100 * 1024];
        try (InputStream is = new FileInputStream(file)) {
            int r;
            while ((r = is.read(buffer, 0, buffer.length)) > 0) {
                os.write(buffer, 0, r);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        byte[] arr = os.toByteArray();
        return arr;
    }

    /**
     * path must not be null, because endsWith is called on it without a check.
     */
    public int processAndSave(String path, String ckey, String skey, String dev) {
        BaseProcess.init(context);
        if (!path.endsWith("/")) {
            path = path + "/";
        }
        String file = path + dev;

        BitmapCache bitmapCache = CacheManager.getInstance(this.context);
        Bitmap bitmap = bitmapCache.loadBitmap(ckey);
        if (bitmap == null) {
            return -903;
        }
        boolean if_process = true;
        try {
            Bitmap b = BitmapLoader.loadFromFile(context, bitmap, file);
            bitmapCache.saveBitmap(b, skey);
            // b is recycled right after saveBitmap, so saveBitmap must be done with its pixels by
            // the time it returns.
            if (b != null && !b.isRecycled()) {
                b.recycle();
                b = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            if_process = false;
        }
        // The Bitmap object returned by loadBitmap is recycled on both the success and the -1
        // paths, so nothing holding that object can draw it afterwards.
        bitmap.recycle();
        bitmap = null;
        if (!if_process) {
            return -1;
        }
        return 0;
    }

    /**
     * A positive option hands the whole call to processAndSave, which loads from the file path;
     * zero or below reads the file into memory first and loads from those bytes, with the same
     * return codes.
     */
    public int processAndSaveWithOption(String path, String ckey, String skey, String dev, int option) {
        if (option > 0) {
            return processAndSave(path, ckey, skey, dev);
        } else {
            BaseProcess.init(context);
            if (!path.endsWith("/")) {
                path = path + "/";
            }
            String file = path + dev;
            // The file is read before the cache lookup, so a cache miss still costs a full read,
            // and a missing file passes an empty array to the loader.
            byte[] arr = readFileBytes(context, file);

            BitmapCache bitmapCache = CacheManager.getInstance(this.context);
            Bitmap bitmap = bitmapCache.loadBitmap(ckey);
            if (bitmap == null) {
                return -903;
            }
            boolean if_process = true;
            try {
                Bitmap b = BitmapLoader.loadFromBytes(context, bitmap, arr);


                if (option > 0) {

                    try {
                        EnhanceFilter op = (EnhanceFilter) OperationFactory.createNativeOperation(context, EditConstants.OpType.OP_ENHANCE);
                        Bitmap out = b.copy(Bitmap.Config.ARGB_8888, true);
                        op.applyGuidedFilter(b, out, (int) 4, android.R.attr.radius, 0.01f);
                        bitmapCache.saveBitmap(out, skey);
                        if (out != null && !out.isRecycled()) {
                            out.recycle();
                            out = null;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        bitmapCache.saveBitmap(b, skey);
                    }
                } else {
                    bitmapCache.saveBitmap(b, skey);
                }
                if (b != null && !b.isRecycled()) {
                    b.recycle();
                    b = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                if_process = false;
            }
            bitmap.recycle();
            bitmap = null;
            if (!if_process) {
                return -1;
            }
        }
        return 0;
    }

    /**
     * Returns null when path is null or empty, when decodeBuffer reports size 0, or when the
     * loader throws. The caller owns the returned bitmap; bmp is only passed to the loader and is
     * not recycled here.
     */
    public Bitmap decodeBitmap(Bitmap bmp, String path, String dev) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        if (!path.endsWith("/")) {
            path = path + "/";
        }
        String file = path + dev;

        byte[] arr = readFileBytes(context, file);
        // decodeBuffer gets the original bytes and a same-length copy, and only the copy is handed
        // to the loader.
        byte[] arrCopy = (byte[]) arr.clone();
        int size = BaseProcess.decodeBuffer(arr, arrCopy, arr.length);
        if (size == 0) {
            return null;
        }
        boolean if_process = true;
        Bitmap b = null;
        try {
            b = BitmapLoader.loadFromBytes(context, bmp, arrCopy);
        } catch (Exception e) {
            e.printStackTrace();
            b = null;
            if_process = false;
        }
        if (!if_process) {
            return null;
        }
        return b;

    }

    /**
     * Same path handling and null results as decodeBitmap, but the file goes straight to
     * loadFromFile with no decodeBuffer step.
     */
    public Bitmap decodeBitmapPlain(Bitmap bmp, String path, String dev) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        if (!path.endsWith("/")) {
            path = path + "/";
        }
        String file = path + dev;
        boolean if_process = true;
        Bitmap b = null;
        try {
            b = BitmapLoader.loadFromFile(context, bmp, file);
        } catch (Exception e) {
            e.printStackTrace();
            b = null;
            if_process = false;
        }
        if (!if_process) {
            return null;
        }
        return b;

    }

    /**
     * Decodes the style and styletype files from one directory, draws the styletype image over the
     * whole cached bitmap, and saves that bitmap under skey. Returns -1 for an empty path and also
     * when drawing or saving throws.
     */
    public int applyStyleAndSave(String path, String ckey, String skey, String style, String styletype, int sw, int sh) {
        if (TextUtils.isEmpty(path)) {
            return -1;
        }
        if (!path.endsWith("/")) {
            path = path + "/";
        }
        String file = path + style;
        String file2 = path + styletype;

        byte[] arr = readFileBytes(context, file);
        Log.e("tooken-tylize", "arrparam:" + arr.length);
        byte[] arrCopy = (byte[]) arr.clone();
        int size1 = BaseProcess.decodeBuffer(arr, arrCopy, arr.length);
        if (size1 == 0) {
            return -901;
        }

        arr = readFileBytes(context, file2);
        Log.e("tooken-tylize", "arrsym:" + arr.length);
        byte[] arrCopy2 = (byte[]) arr.clone();
        size1 = BaseProcess.decodeBuffer(arr, arrCopy2, arr.length);
        if (size1 == 0) {
            return -902;
        }


        BitmapCache bitmapCache = CacheManager.getInstance(this.context);
        Bitmap bitmap = bitmapCache.loadBitmap(ckey);
        if (bitmap == null) {
            return -903;
        }
        boolean if_process = false;
        try {
            Log.e("tooken-tylize", "aaa:" + ckey + "__" + path + "__" + bitmap.getWidth());
            Log.e("tooken-tylize", "arr:" + arrCopy2.length + "___" + arrCopy.length);

            Bitmap b = BitmapLoader.loadFromBytes(context, bitmap, arrCopy2);

            FilterProcessor op = (FilterProcessor) OperationFactory.createNativeOperation(context, EditConstants.OpType.OP_OPENCV);

            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            // Drawing changes the cached bitmap in place. Canvas throws IllegalStateException for
            // an immutable bitmap, and the catch turns that into -1.
            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint();
            paint.setAntiAlias(true);

            // Stretches all of b over all of the cached bitmap without keeping the aspect ratio.
            // For example, a 500x500 b on a 1000x800 bitmap is scaled 2x wide and 1.6x high.
            canvas.drawBitmap(b, new Rect(0, 0, b.getWidth(), b.getHeight()),  new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), paint);

            bitmapCache.saveBitmap(bitmap, skey);
            if (b != null && !b.isRecycled()) {
                b.recycle();
                b = null;
            }
            if_process = true;
        } catch (Exception e) {
            e.printStackTrace();
            if_process = false;
        }

        bitmap.recycle();
        bitmap = null;
        if (!if_process) {
            return -1;
        }
        return 0;

    }

}
