/*
 * Runnable that hands one bitmap to an EditResultListener, then drops both references so the task
 * no longer keeps the bitmap alive.
 */
package com.torrorex.filter.edit.effect;

import android.graphics.Bitmap;

import com.torrorex.filter.edit.callback.EditResultListener;

public class BitmapCallbackTask implements Runnable {

	Bitmap bitmap;
	EditResultListener callback;

	public BitmapCallbackTask(Bitmap bitmap, EditResultListener callback) {
		this.bitmap = bitmap;
		this.callback = callback;
	}

	@Override
	public void run() {
		callback.onBitmap(bitmap);
		bitmap = null;
		callback = null;
	}
}
