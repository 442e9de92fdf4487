package com.torrorex.photo.image.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import com.torrorex.filter.util.ImageUtils;
import com.torrorex.photo.image.engine.CacheManager;

/**
 * Brings image files into the engine's bitmap cache.
 */
public class ImageService {
    private static ImageService instance;
    private final Context context;

    private ImageService(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized ImageService getInstance(Context context) {
        if (instance == null) {
            instance = new ImageService(context);
        }
        return instance;
    }

    /**
     * Decodes the image file path upright (EXIF rotation applied) at width by height and stores it
     * in the cache under key. Returns 0, -1 when the file can't be decoded, -2 when it can't be
     * stored.
     */
    public int decodeToCache(String path, int width, int height, String key) {
        if (path == null || width < 1 || height < 1) {
            return -1;
        }
        int rotation = ImageUtils.getExifRotation(path);
        boolean swap = rotation == 90 || rotation == 270;
        int decodeW = swap ? height : width;
        int decodeH = swap ? width : height;
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        if (opts.outWidth <= 0 || opts.outHeight <= 0) {
            return -1;
        }
        int sample = 1;
        while (opts.outWidth / (sample * 2) >= decodeW && opts.outHeight / (sample * 2) >= decodeH) {
            sample *= 2;
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sample;
        opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap decoded;
        try {
            decoded = BitmapFactory.decodeFile(path, opts);
        } catch (OutOfMemoryError e) {
            return -1;
        }
        if (decoded == null) {
            return -1;
        }
        Matrix matrix = new Matrix();
        matrix.postScale(decodeW * 1f / decoded.getWidth(), decodeH * 1f / decoded.getHeight());
        matrix.postRotate(rotation);
        Bitmap upright = Bitmap.createBitmap(decoded, 0, 0, decoded.getWidth(), decoded.getHeight(), matrix, true);
        boolean saved = CacheManager.getInstance(context).saveBitmap(upright, key);
        if (upright != decoded) {
            upright.recycle();
        }
        decoded.recycle();
        return saved ? 0 : -2;
    }
}
