package com.torrorex.photo.image.impl;

import android.content.Context;
import android.graphics.Bitmap;

import com.torrorex.photo.image.engine.DecolorProcess;

/**
 * Mask blend in Java. blend weighs dst at a pixel by the mask's alpha times its brightness, so
 * opaque white shows dst, black or transparent shows src. render follows its callers' masks: the
 * edit screens' masks (mode 0, MaskPaintView) show src where white and dst where black; the
 * sticker mask (mode -999) shows dst where white.
 */
public class DecolorProcessImpl implements DecolorProcess {

    @Override
    public boolean init(Context context) {
        return true;
    }

    /**
     * out may be dst or mask. Returns 0, or -1 for a missing or recycled bitmap.
     */
    @Override
    public int render(Bitmap src, Bitmap dst, Bitmap mask, Bitmap out, int mode) {
        return mode == 0 ? blend(dst, src, mask, out, 255) : blend(src, dst, mask, out, 255);
    }

    /**
     * As render, with dst at strength 0-255. mask is scaled to the size of out.
     */
    public static int blend(Bitmap src, Bitmap dst, Bitmap mask, Bitmap out, int strength) {
        if (src == null || dst == null || mask == null || out == null || src.isRecycled() || dst.isRecycled()
                || mask.isRecycled() || out.isRecycled() || !out.isMutable()) {
            return -1;
        }
        int w = out.getWidth();
        int h = out.getHeight();
        Bitmap s = scaled(src, w, h);
        Bitmap d = scaled(dst, w, h);
        Bitmap m = scaled(mask, w, h);
        int[] sp = new int[w];
        int[] dp = new int[w];
        int[] mp = new int[w];
        for (int y = 0; y < h; y++) {
            s.getPixels(sp, 0, w, 0, y, w, 1);
            d.getPixels(dp, 0, w, 0, y, w, 1);
            m.getPixels(mp, 0, w, 0, y, w, 1);
            for (int x = 0; x < w; x++) {
                int mv = mp[x];
                int bright = (((mv >> 16) & 0xff) * 299 + ((mv >> 8) & 0xff) * 587 + (mv & 0xff) * 114) / 1000;
                int weight = (mv >>> 24) * bright / 255 * strength / 255;
                sp[x] = mix(sp[x], dp[x], weight);
            }
            out.setPixels(sp, 0, w, 0, y, w, 1);
        }
        if (s != src) s.recycle();
        if (d != dst) d.recycle();
        if (m != mask) m.recycle();
        return 0;
    }

    private static Bitmap scaled(Bitmap bitmap, int w, int h) {
        if (bitmap.getWidth() == w && bitmap.getHeight() == h) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, w, h, true);
    }

    private static int mix(int a, int b, int weight) {
        int inv = 255 - weight;
        int ca = ((a >>> 24) * inv + (b >>> 24) * weight) / 255;
        int cr = (((a >> 16) & 0xff) * inv + ((b >> 16) & 0xff) * weight) / 255;
        int cg = (((a >> 8) & 0xff) * inv + ((b >> 8) & 0xff) * weight) / 255;
        int cb = ((a & 0xff) * inv + (b & 0xff) * weight) / 255;
        return (ca << 24) | (cr << 16) | (cg << 8) | cb;
    }
}
