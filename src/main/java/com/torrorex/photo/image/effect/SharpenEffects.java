/*
 * Exposes four sharpening variants through the inherited process: each packs its settings into an
 * int array, leaves the float array empty and selects the variant by SharpenType ordinal, passing
 * true as the last argument of process. The constructor fixes opType to OP_SHARPEN.
 */
package com.torrorex.photo.image.effect;

import android.content.Context;
import android.graphics.Bitmap;

import com.torrorex.photo.image.EditConstants;
import com.torrorex.photo.image.engine.SharpenProcess;

public class SharpenEffects extends BaseFilterProcessor implements SharpenProcess {

	public SharpenEffects(Context context, EditConstants.Callback2 loadLisrener) {
		super(context, loadLisrener);
		opType = EditConstants.OpType.OP_SHARPEN;
	}

	/**
	 * Reordering the SharpenType constants changes the number that every method here sends to
	 * process.
	 */
	private int sharpenIndex(EditConstants.SharpenType type) {
		return type.ordinal();
	}

	/**
	 * radius at index 0 and eps at index 1.
	 */
	@Override
	public int epfSharpen(Bitmap srcBitmap, Bitmap outBitmap, int radius, int eps) {

		int[] intValues = new int[2];
		intValues[0] = radius;
		intValues[1] = eps;
		float[] floatValues = new float[0];
		int result = process(srcBitmap, outBitmap, intValues, floatValues, sharpenIndex(EditConstants.SharpenType.Sharpen_EPFSharpen), true);
		return result;
	}

	@Override
	public int multiScaleSharpen(Bitmap srcBitmap, Bitmap outBitmap, int NumLayer) {

		int[] intValues = new int[1];
		intValues[0] = NumLayer;
		float[] floatValues = new float[0];
		int result = process(srcBitmap, outBitmap, intValues, floatValues, sharpenIndex(EditConstants.SharpenType.Sharpen_MultiScaleSharpen), true);
		return result;
	}

	@Override
	public int highPassSharpen(Bitmap srcBitmap, Bitmap outBitmap, int radius) {

		int[] intValues = new int[1];
		intValues[0] = radius;
		float[] floatValues = new float[0];
		int result = process(srcBitmap, outBitmap, intValues, floatValues, sharpenIndex(EditConstants.SharpenType.Sharpen_HighPassSharpen), true);
		return result;
	}

	/**
	 * Takes no settings, so both arrays are empty; process still receives the bitmaps and the
	 * Sharpen_Common ordinal.
	 */
	@Override
	public int commonSharpen(Bitmap srcBitmap, Bitmap outBitmap) {

		int[] intValues = new int[0];
		float[] floatValues = new float[0];
		int result = process(srcBitmap, outBitmap, intValues, floatValues, sharpenIndex(EditConstants.SharpenType.Sharpen_Common), true);
		return result;
	}

}
