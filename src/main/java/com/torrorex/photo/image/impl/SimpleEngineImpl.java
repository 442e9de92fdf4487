package com.torrorex.photo.image.impl;

import android.content.Context;
import android.graphics.Bitmap;

import com.torrorex.photo.image.engine.SimpleEngine;

/**
 * Blur in Java: three box-blur passes each way, close to a Gaussian blur of the same radius.
 */
public class SimpleEngineImpl implements SimpleEngine {

    @Override
    public boolean init(Context context) {
        return true;
    }

    @Override
    public int blur(Bitmap bitmap, int radius) {
        if (bitmap == null || bitmap.isRecycled() || !bitmap.isMutable()) {
            return -1;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        blur(pixels, w, h, radius);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return 0;
    }

    /**
     * Blurs the ARGB pixels (w by h) in place.
     */
    public static void blur(int[] pixels, int w, int h, int radius) {
        if (radius < 1 || w < 1 || h < 1) {
            return;
        }
        int r = Math.max(1, radius / 2);
        int[] tmp = new int[pixels.length];
        for (int pass = 0; pass < 3; pass++) {
            boxPass(pixels, tmp, w, h, r, 1, w);
            boxPass(tmp, pixels, h, w, r, w, 1);
        }
    }

    /**
     * Box-blurs lines of length len (count lines), reading in with the given steps along and
     * across a line, writing out at the same positions.
     */
    private static void boxPass(int[] in, int[] out, int len, int count, int r, int along, int across) {
        int div = 2 * r + 1;
        for (int line = 0; line < count; line++) {
            int base = line * across;
            int sa = 0, sr = 0, sg = 0, sb = 0;
            for (int i = -r; i <= r; i++) {
                int p = in[base + Math.max(0, Math.min(len - 1, i)) * along];
                sa += p >>> 24;
                sr += (p >> 16) & 0xff;
                sg += (p >> 8) & 0xff;
                sb += p & 0xff;
            }
            for (int i = 0; i < len; i++) {
                out[base + i * along] = ((sa / div) << 24) | ((sr / div) << 16) | ((sg / div) << 8) | (sb / div);
                int pOut = in[base + Math.max(0, i - r) * along];
                int pIn = in[base + Math.min(len - 1, i + r + 1) * along];
                sa += (pIn >>> 24) - (pOut >>> 24);
                sr += ((pIn >> 16) & 0xff) - ((pOut >> 16) & 0xff);
                sg += ((pIn >> 8) & 0xff) - ((pOut >> 8) & 0xff);
                sb += (pIn & 0xff) - (pOut & 0xff);
            }
        }
    }
}
