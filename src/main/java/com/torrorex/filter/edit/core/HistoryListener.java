/*
 * Receives the current edit-step bitmap from EditHistory; it may be null.
 */
package com.torrorex.filter.edit.core;

import android.graphics.Bitmap;

public interface HistoryListener {
    void onHistoryBitmap(Bitmap bitmap);
}
