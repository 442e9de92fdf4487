/*
 * Callback with one method that receives a Bitmap and a separate no-argument onDone call.
 */
package com.torrorex.filter.edit.callback;

import android.graphics.Bitmap;

public interface EditResultListener {
    void onBitmap(Bitmap bitmap);
    void onDone();
}
