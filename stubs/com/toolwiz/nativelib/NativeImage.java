// Stand-in for the native photo library libbtowsphoto (not available). Its image operation copies
// the source into the destination and reports success; resource decoding decodes nothing (size 0);
// the process code and the face transfer report that the library is missing (-1) and change nothing.
package com.toolwiz.nativelib;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

public class NativeImage {

    public static final int NO_LIBRARY = -1;

    /**
     * Runs operation op of family opType on src into dst (mask: optional extra bitmap). The
     * stand-in copies src into dst, scaled to the size of dst, and returns 0; -2 for a missing
     * bitmap or a destination that can't be written.
     */
    public static int process(Bitmap src, Bitmap dst, Bitmap mask, int[] intParams, float[] floatParams,
                              int opType, int op, boolean flag, int level, String params) {
        if (src == null || src.isRecycled() || dst == null || dst.isRecycled() || !dst.isMutable()) {
            return -2;
        }
        if (src == dst) {
            return 0;
        }
        if (src.getWidth() == dst.getWidth() && src.getHeight() == dst.getHeight()) {
            int w = src.getWidth();
            int[] row = new int[w];
            for (int y = 0; y < src.getHeight(); y++) {
                src.getPixels(row, 0, w, 0, y, w, 1);
                dst.setPixels(row, 0, w, 0, y, w, 1);
            }
        } else {
            new Canvas(dst).drawBitmap(src, null, new Rect(0, 0, dst.getWidth(), dst.getHeight()), null);
        }
        return 0;
    }

    public static int decodeBuffer(byte[] in, byte[] out, int len) {
        return 0;
    }

    public static int processCode(char[] key, int code) {
        return NO_LIBRARY;
    }

    public static int transferFace(Bitmap target, Bitmap source, int[] targetData, int[] sourceData, boolean keepColor) {
        return NO_LIBRARY;
    }
}
