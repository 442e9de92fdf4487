package com.torrorex.filter.edit.effect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;

import com.torrorex.filter.edit.callback.EditResultListener;
import com.torrorex.filter.edit.callback.ImageCallback;
import com.torrorex.filter.edit.model.EffectLayer;
import com.torrorex.photo.image.BitmapHolder;

/**
 * apply* methods return the processed bitmap directly. run* and async* methods return nothing and
 * deliver their result through EditResultListener or ImageCallback.
 */
public interface EffectProcessor {

	Bitmap applyCrop(Context context, Bitmap bitmap, int x, int y, int width, int height, boolean rotate);

	Bitmap applyWarp(Context context, Bitmap bitmap, Point[] pts_s, Point[] pts_d, Point[] pts_lt, Point[] pts_rb, boolean mirror);

	/**
	 * 应用处理(参数处理）
	 *
	 * @param context     上下文
	 * @param bitmap      源图
	 * @param op          操作类型
	 * @param type        处理类型（编号）
	 * @return 处理结果
	 */
	Bitmap applyBasic(Context context, Bitmap bitmap, int op, int type);
	/**
	 * ImageLoader calls applyParams instead of this method when op is 100, passing type in the op
	 * position.
	 */
	Bitmap applyWithParams(Context context, Bitmap bmpIn, int op, int type, EffectLayer effectLayer);
	Bitmap applyParams(Context context, Bitmap bitmap, int op, EffectLayer layer);

	void runFloatAdjust(Context context, EditResultListener callback, int v0, Bitmap bitmap, float v1, int v2, EffectLayer layer);

	void runFilterConfig(Context context, EditResultListener callback, int op, Bitmap bitmap, EffectLayer layer);

	void runWhiteBalance(Context context, EditResultListener callback, Bitmap bitmap, int type);

	void runAdjustPair(Context context, EditResultListener callback, Bitmap bitmap, int type, int val0);

	void runAdjustTriple(Context context, EditResultListener callback, Bitmap bitmap, int type, int val0, int val1);

	void runAdjustSix(Context context, EditResultListener callback, Bitmap bitmap, int type, int val0
			, int val1, int val2, int val3, int val4);

	/**
	 * The three level arrays are passed together with the bOut and bIn flags.
	 */
	void runLevels(Context context, EditResultListener callback, Bitmap bitmap, int[] level_input, int[] level_gamma, int[] level_output, boolean bOut, boolean bIn);

	void runAdjustMulti(Context context, EditResultListener callback, Bitmap bitmap, int wb_type, float wb_value, int b_enhance, int b_temp, int b_tint, int b_auto
			, float d_exp, int d_light, int d_dark, int d_contrast, int d_auto
			, float l_lights, int l_atten, int l_colora, int l_contrast, int l_auto
			, float c_sat, int c_vibrance, int c_skinswatch, int c_monosatauto);

	/**
	 * The mask methods work on BitmapHolder and report through ImageCallback rather than
	 * EditResultListener.
	 */
	void runMaskTint(Context context, ImageCallback callback, BitmapHolder bitmap, int type, int temp, BitmapHolder mask);

	void runMaskBlend(Context context, ImageCallback callback, BitmapHolder bitmap, BitmapHolder mask);

	void asyncBasic(Context context, EditResultListener callback, Bitmap bitmap, int type);
	void runWhiteBalanceLevels(Context context, EditResultListener callback, Bitmap bmoOut, int contrast, int brightness);
	void runAdjustTrio(Context context, EditResultListener callback, Bitmap bitmap, int val0, int val1, int val2);
	void runAdjustSixTone(Context context, EditResultListener callback, Bitmap bitmap, int val0, int val1, int val2, int val3, int val4, int val5);
	void asyncTone(Context context, EditResultListener callback, Bitmap bitmap, int type);
	void runEffectHue(Context context, EditResultListener callback, Bitmap bitmap, int type, int value);
	void asyncSoften(Context context, EditResultListener callback, Bitmap bitmap, int sharpen);
	void runPresetType(Context context, EditResultListener callback, Bitmap bitmap, int type, int value);
	void asyncSharpen(Context context, EditResultListener callback, Bitmap bitmap, int blur);
	void runSaturation(Context context, EditResultListener callback, Bitmap bmpOut, int type, int value);
	void asyncGrain(Context context, EditResultListener callback, Bitmap bitmap, int grain);
	void asyncVignette(Context context, EditResultListener callback, Bitmap bitmap, int rate);
	void asyncFade(Context context, EditResultListener callback, Bitmap bitmap, int fade);
	void asyncInvert(Context context, EditResultListener callback, Bitmap bitmap, int invertEnable);

}
