/*
 * Runnable that hands one BitmapHolder to an ImageCallback, then drops both references so the task
 * no longer keeps the image alive.
 */
package com.torrorex.filter.edit.effect;

import com.torrorex.filter.edit.callback.ImageCallback;
import com.torrorex.photo.image.BitmapHolder;

public class ImageCallbackTask implements Runnable {

	BitmapHolder image;
	ImageCallback callback;

	public ImageCallbackTask(BitmapHolder image, ImageCallback callback) {
		this.image = image;
		this.callback = callback;
	}

	@Override
	public void run() {
		callback.onImage(image);
		image = null;
		callback = null;
	}
}
