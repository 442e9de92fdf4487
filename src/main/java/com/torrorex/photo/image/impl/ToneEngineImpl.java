package com.torrorex.photo.image.impl;

import android.content.Context;

import com.torrorex.photo.image.BitmapEngine;
import com.torrorex.photo.image.engine.ToneEngine;

public class ToneEngineImpl implements ToneEngine {

    /**
     * Gets the image engine ready; returns whether its native library is there.
     */
    @Override
    public boolean init(Context context) {
        BitmapEngine.init(context);
        return com.torrorex.photo.face.SoLoader.isLoaded(com.torrorex.photo.face.SoLoader.PHOTO_LIB);
    }
}
