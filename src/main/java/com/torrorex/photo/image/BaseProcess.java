package com.torrorex.photo.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.toolwiz.nativelib.NativeImage;
import com.torrorex.photo.face.SoLoader;

/**
 * Base services of the image engine: library set-up, resource decoding, histograms and blends.
 */
public class BaseProcess {

    /**
     * How an operation of the Java channel treats its input.
     */
    public enum ProcessMode {
        Normal
    }

    /**
     * Blend modes of blend().
     */
    public enum BlendType {
        ScreenS
    }

    private static Boolean loaded = null;

    /**
     * Loads the photo library on the first call; returns whether it is there.
     */
    public static synchronized boolean init(Context context) {
        if (loaded == null) {
            loaded = SoLoader.loadPhotoLib(context);
        }
        return loaded;
    }

    /**
     * Decodes an encoded resource buffer of len bytes from in into out. Returns the decoded size,
     * 0 when nothing could be decoded.
     */
    public static int decodeBuffer(byte[] in, byte[] out, int len) {
        return NativeImage.decodeBuffer(in, out, len);
    }

    public static int a(char[] key, int code) {
        return NativeImage.processCode(key, code);
    }

    /**
     * Draws the histogram of src into background in color, one bar per column. channel 0, 1 and 2
     * are blue, green and red, 4 is the brightness of all three. Returns background, or null when
     * either bitmap is missing.
     */
    public static BitmapHolder colorize(BitmapHolder src, int channel, int color, BitmapHolder background) {
        if (src == null || !src.isValid() || background == null || !background.isValid()) {
            return null;
        }
        Bitmap bitmap = src.getBitmap();
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] histogram = new int[256];
        for (int p : pixels) {
            int r = (p >> 16) & 0xff;
            int g = (p >> 8) & 0xff;
            int b = p & 0xff;
            int v;
            if (channel == 0) {
                v = b;
            } else if (channel == 1) {
                v = g;
            } else if (channel == 2) {
                v = r;
            } else {
                v = (r * 299 + g * 587 + b * 114) / 1000;
            }
            histogram[v]++;
        }
        int max = 1;
        for (int count : histogram) {
            max = Math.max(max, count);
        }
        Bitmap out = background.getBitmap();
        Canvas canvas = new Canvas(out);
        canvas.drawColor(0, PorterDuff.Mode.CLEAR);
        Paint paint = new Paint();
        paint.setColor(color);
        int outW = out.getWidth();
        int outH = out.getHeight();
        for (int x = 0; x < outW; x++) {
            int bin = x * 256 / outW;
            float barHeight = outH * 1f * histogram[bin] / max;
            canvas.drawRect(x, outH - barHeight, x + 1, outH, paint);
        }
        return background;
    }

    /**
     * Blends base into top with the given blend type at alpha 0-255; the result is left in top.
     */
    public static int blend(Bitmap top, Bitmap base, int alpha, int type) {
        if (top == null || top.isRecycled() || !top.isMutable() || base == null || base.isRecycled()) {
            return -1;
        }
        if (type != BlendType.ScreenS.ordinal()) {
            return -2;
        }
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setAlpha(alpha);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));
        new Canvas(top).drawBitmap(base, null, new android.graphics.Rect(0, 0, top.getWidth(), top.getHeight()), paint);
        return 0;
    }
}
