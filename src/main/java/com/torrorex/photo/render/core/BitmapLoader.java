package com.torrorex.photo.render.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes images for the engine as mutable ARGB_8888 bitmaps, sampled down to no less than the
 * size of a reference bitmap (the image they will be combined with).
 */
public class BitmapLoader {

    public static Bitmap loadFromFile(Context context, Bitmap reference, String path) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        prepare(opts, reference);
        return mutable(BitmapFactory.decodeFile(path, opts));
    }

    public static Bitmap loadFromBytes(Context context, Bitmap reference, byte[] data) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, opts);
        prepare(opts, reference);
        return mutable(BitmapFactory.decodeByteArray(data, 0, data.length, opts));
    }

    private static void prepare(BitmapFactory.Options opts, Bitmap reference) {
        int sample = 1;
        if (reference != null && !reference.isRecycled() && opts.outWidth > 0 && opts.outHeight > 0) {
            while (opts.outWidth / (sample * 2) >= reference.getWidth()
                    && opts.outHeight / (sample * 2) >= reference.getHeight()) {
                sample *= 2;
            }
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sample;
        opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
        opts.inMutable = true;
    }

    private static Bitmap mutable(Bitmap bitmap) {
        if (bitmap == null || bitmap.isMutable()) {
            return bitmap;
        }
        Bitmap copy = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        bitmap.recycle();
        return copy;
    }
}
