/*
 * Single-method callback that hands over a BitmapHolder from the photo image package.
 */
package com.torrorex.filter.edit.callback;

import com.torrorex.photo.image.BitmapHolder;

public interface ImageCallback {
    void onImage(BitmapHolder holder);
}
