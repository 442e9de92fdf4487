package com.torrorex.photo.image.engine;

import android.graphics.Bitmap;
import android.graphics.Point;

/**
 * Colour and tone adjustments (OP_ADJUST).
 */
public interface AdjustOperation extends ImageOperation {
    int adjustBrightnessContrast(Bitmap src, Bitmap dst, int brightness, int contrast);

    int adjustExposure(Bitmap src, Bitmap dst, int exposure, int offset);

    int adjustCompensation(Bitmap src, Bitmap dst, int compensation);

    int adjustExposureCompensation(Bitmap src, Bitmap dst, int exposure, int compensation, int offset);

    int adjustTemperatureVibrance(Bitmap src, Bitmap dst, int vibrance, int temperature);

    int adjustLevel(Bitmap src, Bitmap dst, int min, float gamma, int max, int minOutput, int maxOutput);

    int adjustLevelRgb(Bitmap src, Bitmap dst, int[] min, float[] gamma, int[] max, int[] minO, int[] maxO);

    int adjustCurveRgb(Bitmap src, Bitmap dst, Point[] center, Point[] left, Point[] right, Point[] rightBottom);

    int adjustColorBalance(Bitmap src, Bitmap dst, int[] shadowR, int[] shadowG, int[] shadowB, boolean preserveLum);

    int adjustHsl(Bitmap src, Bitmap dst, int hue, int saturation, int lightness, boolean sameColor);

    int adjustTemperature(Bitmap src, Bitmap dst, int temperature);

    int adjustVibrance(Bitmap src, Bitmap dst, int vibrance);

    int adjustShadowHighlight(Bitmap src, Bitmap dst, int shadow, int highlight, int gray_adjust, int amount, int contrast, int t, int total);

    int adjustHslEx(Bitmap src, Bitmap dst, int brightnessR, int saturationR, int contrastR, int brightnessO, int saturationO, int contrastO, int brightnessY, int saturationY, int contrastY, int brightnessG, int saturationG, int contrastG, int brightnessC, int saturationC, int contrastC, int brightnessB, int saturationB, int contrastB, int brightnessP, int saturationP, int contrastP, int amount, boolean gray);
}
