package com.torrorex.photo.image.impl;

import android.content.Context;
import android.graphics.Bitmap;

import com.torrorex.photo.image.engine.MaskParams;

/**
 * Lens-blur preview in Java: a blurred copy of the original is mixed over the source outside the
 * focus shape (circle, mirrored band or one side of a line), with a linear fade of shade pixels.
 */
public class LegacyEngineImpl implements MaskParams {
    private int width;
    private int height;
    private int[] source;
    private int[] blurred;
    private int[] result;
    private MaskMode mode = MaskMode.Circle;
    private int centerX, centerY, degree, focus, shade;
    private boolean outside = true;

    @Override
    public boolean init(Context context, int width, int height) {
        this.width = width;
        this.height = height;
        result = new int[width * height];
        return width > 0 && height > 0;
    }

    private int[] pixelsOf(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled() || bitmap.getWidth() != width || bitmap.getHeight() != height) {
            return null;
        }
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        return pixels;
    }

    @Override
    public void setSource(Bitmap source) {
        this.source = pixelsOf(source);
    }

    @Override
    public void setOriginal(Bitmap original) {
        if (blurred == null) {
            blurred = pixelsOf(original);
        }
    }

    @Override
    public void setPower(Bitmap blurred, int power) {
        int[] pixels = pixelsOf(blurred);
        if (pixels != null) {
            SimpleEngineImpl.blur(pixels, width, height, blurRadius(power, width, height));
            this.blurred = pixels;
        }
    }

    @Override
    public void setMaskParams(MaskMode mode, int centerX, int centerY, int degree, int focus, int shade, boolean outside) {
        this.mode = mode == null ? MaskMode.Circle : mode;
        this.centerX = centerX;
        this.centerY = centerY;
        this.degree = degree;
        this.focus = focus;
        this.shade = shade;
        this.outside = outside;
    }

    @Override
    public int process() {
        if (source == null || blurred == null || result == null) {
            return -1;
        }
        composite(source, blurred, result, width, height, mode, centerX, centerY, degree, focus, shade, outside);
        return 0;
    }

    @Override
    public int copyResultTo(Bitmap out) {
        if (result == null || out == null || out.isRecycled() || !out.isMutable()
                || out.getWidth() != width || out.getHeight() != height) {
            return -1;
        }
        out.setPixels(result, 0, width, 0, 0, width, height);
        return 0;
    }

    @Override
    public void release() {
        source = null;
        blurred = null;
        result = null;
    }

    /**
     * Blur radius for power (0-100) on a w by h image, relative to the image size so that a
     * preview and the full-size image look alike.
     */
    public static int blurRadius(int power, int w, int h) {
        return Math.max(0, power * Math.min(w, h) / 800);
    }

    /**
     * Share of the blurred image (0-1) at (x, y).
     */
    public static float blurWeight(MaskMode mode, int x, int y, int centerX, int centerY, int degree,
                                   int focus, int shade, boolean outside) {
        float d;
        if (mode == MaskMode.Circle) {
            d = (float) Math.hypot(x - centerX, y - centerY) - focus;
        } else {
            // degree counts counter-clockwise (LensBlurView sends the negated handle angle), so
            // the line runs along (cos, -sin) in image rows and its normal is (sin, cos).
            double a = Math.toRadians(degree);
            float signed = (float) ((x - centerX) * Math.sin(a) + (y - centerY) * Math.cos(a));
            d = mode == MaskMode.Mirror ? Math.abs(signed) - focus : signed;
        }
        float w = shade <= 0 ? (d > 0 ? 1f : 0f) : Math.max(0f, Math.min(1f, d / shade));
        return outside ? w : 1f - w;
    }

    /**
     * out = sharp mixed with blurred by blurWeight at each pixel.
     */
    public static void composite(int[] sharp, int[] blurred, int[] out, int w, int h, MaskMode mode, int centerX,
                                 int centerY, int degree, int focus, int shade, boolean outside) {
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int i = y * w + x;
                int k = (int) (255 * blurWeight(mode, x, y, centerX, centerY, degree, focus, shade, outside));
                int a = sharp[i], b = blurred[i], inv = 255 - k;
                out[i] = ((((a >>> 24) * inv + (b >>> 24) * k) / 255) << 24)
                        | (((((a >> 16) & 0xff) * inv + ((b >> 16) & 0xff) * k) / 255) << 16)
                        | (((((a >> 8) & 0xff) * inv + ((b >> 8) & 0xff) * k) / 255) << 8)
                        | (((a & 0xff) * inv + (b & 0xff) * k) / 255);
            }
        }
    }
}
