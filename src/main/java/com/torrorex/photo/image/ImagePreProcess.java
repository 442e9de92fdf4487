package com.torrorex.photo.image;

import android.content.Context;
import android.graphics.Bitmap;

import com.toolwiz.nativelib.NativeImage;

/**
 * Pre-processing helpers of the image engine.
 */
public class ImagePreProcess {

    public static boolean init(Context context) {
        return BaseProcess.init(context);
    }

    /**
     * Blends the face of source (points sourceData) onto the face of target (points targetData).
     * Returns 0 on success, else an error code; target is left unchanged on error.
     */
    public static int transferFace(Bitmap target, Bitmap source, int[] targetData, int[] sourceData, boolean keepColor) {
        return NativeImage.transferFace(target, source, targetData, sourceData, keepColor);
    }

    /**
     * Writes left, top, right and bottom of the pixels whose alpha is above threshold into bounds.
     * All four are -1 when there is no such pixel. Returns 0, or -1 for a missing bitmap.
     */
    public static int getContentBounds(Bitmap bitmap, int[] bounds, int threshold) {
        bounds[0] = bounds[1] = bounds[2] = bounds[3] = -1;
        if (bitmap == null || bitmap.isRecycled()) {
            return -1;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] row = new int[w];
        int left = w, top = h, right = -1, bottom = -1;
        for (int y = 0; y < h; y++) {
            bitmap.getPixels(row, 0, w, 0, y, w, 1);
            for (int x = 0; x < w; x++) {
                if ((row[x] >>> 24) > threshold) {
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                    top = Math.min(top, y);
                    bottom = Math.max(bottom, y);
                }
            }
        }
        if (right >= 0) {
            bounds[0] = left;
            bounds[1] = top;
            bounds[2] = right + 1;
            bounds[3] = bottom + 1;
        }
        return 0;
    }
}
