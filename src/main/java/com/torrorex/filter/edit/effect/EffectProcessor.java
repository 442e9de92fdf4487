/*
 * Contract for the photo effects used by the editor; FilterProcessors.create returns its
 * FilterProcessor implementation. The callback types of the Async methods are wrapped as Runnables
 * by BitmapCallbackTask and ImageCallbackTask in this package. ImageLoader calls applyPreset,
 * applyFilter and applyFilterItem directly on its pool threads and falls back to the input bitmap
 * when they return null or throw.
 */
package com.torrorex.filter.edit.effect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;

import com.torrorex.filter.edit.callback.EditResultListener;
import com.torrorex.filter.edit.callback.ImageCallback;
import com.torrorex.filter.edit.model.EffectLayer;
import com.torrorex.photo.image.BitmapHolder;

/**
 * apply* methods without the Async suffix return the processed bitmap directly. The *Async
 * methods return nothing and deliver their result through EditResultListener or ImageCallback.
 */
public interface EffectProcessor {
	/**
	 * The two mask methods take BitmapHolder images and report through ImageCallback rather than
	 * EditResultListener.
	 */
	void blendMasksAsync(Context context, ImageCallback cb, BitmapHolder bh, BitmapHolder mask);
	void tintMaskAsync(Context context, ImageCallback cb, BitmapHolder bh, int blendPattern, int blendAlpha, BitmapHolder background);
	void applyFilterAsync(Context context, EditResultListener callback, int effectId, Bitmap bm, float progress, int flag, EffectLayer effectLayer);
	void applyFilterItemAsync(Context context, EditResultListener callback, int effectId, Bitmap bm, EffectLayer effectLayer);
	void adjustSingleAsync(Context context, EditResultListener callback, Bitmap bm, int value, int type);
	void adjustThreeAsync(Context context, EditResultListener callback, Bitmap bm, int shadows, int highlights, int brightness);
	/**
	 * Takes twenty values in groups adjust4 to adjust1; most are plain ints, so a swapped argument
	 * still compiles, and callers must keep this exact order.
	 */
	void adjustLargeAsync(Context context, EditResultListener callback, Bitmap bm, int adjust4_0, float adjust4_1, int adjust4_2, int adjust4_3, int adjust4_4, int adjust4_5, float adjust3_0, int adjust3_1, int adjust3_2, int adjust3_3, int adjust3_4, float adjust2_0, int adjust2_1, int adjust2_2, int adjust2_3, int adjust2_4, float adjust1_0, int adjust1_1, int adjust1_2, int adjust1_3);
	void adjustLevelsAsync(Context context, EditResultListener callback, Bitmap bm, int[] rgb, int[] rs, int[] bs, boolean drawX, boolean init);
	void whiteBalanceModeAsync(Context context, EditResultListener callback, Bitmap bm, int mode);
	void whiteBalanceTempAsync(Context context, EditResultListener callback, Bitmap bm, int temperature, int tint);
	void effectHueAsync(Context context, EditResultListener callback, Bitmap bm, int colorDef, int saturation);
	void contrastAsync(Context context, EditResultListener callback, Bitmap bm, int value);
	void adjustTrioToneAsync(Context context, EditResultListener callback, Bitmap bm, int adjust1, int adjust2, int adjust3);
	void blurModeAsync(Context context, EditResultListener callback, Bitmap bm, int size, int tileSize, int factor, int mode, int type, int radian);
	void decolorModeAsync(Context context, EditResultListener callback, Bitmap bm, int mode);
	void gpuMagicAsync(Context context, EditResultListener callback, Bitmap bm, int mode);
	void textureOrFlipAsync(Context context, EditResultListener callback, Bitmap bm, int value);
	void invertOrLevelAsync(Context context, EditResultListener callback, Bitmap bm, int value, int level);
	void psFilterAsync(Context context, EditResultListener callback, Bitmap bm, int value);
	void morphOrScaleAsync(Context context, EditResultListener callback, Bitmap bm, int strength, int radius, int shape, int level, int softness, int mode);
	void sharpAsync(Context context, EditResultListener callback, Bitmap bm, int progress);
	void toneAsync(Context context, EditResultListener callback, Bitmap bm, int beforeColor, int afterColor);
	void decolorSimpleAsync(Context context, EditResultListener callback, Bitmap bm, int value);
	void enhanceAsync(Context context, EditResultListener callback, Bitmap bm, int position);
	Bitmap applyCurves(Context context, Bitmap bm, Point[] p0, Point[] p1, Point[] p2, Point[] p3, boolean arg6);
	Bitmap applyQuadTone(Context context, Bitmap bm, int shadows, int highlights, int brightness, int type, boolean init);
	/**
	 * ImageLoader.displayWithParams calls this when its value is -1, passing its op as type and
	 * its type as value.
	 */
	Bitmap applyPreset(Context context, Bitmap bm, int type, int value);
	/**
	 * ImageLoader calls this when value is not -1 and op is not 100, with its type in someAdjust;
	 * that value itself only enters the cache key.
	 */
	Bitmap applyFilter(Context context, Bitmap bm, int position, int someAdjust, EffectLayer effectLayer);
	/**
	 * ImageLoader routes op 100 here, with its type as position.
	 */
	Bitmap applyFilterItem(Context context, Bitmap bm, int position, EffectLayer effectLayer);
}
