package com.torrorex.photo.image.engine;

import android.content.Context;

public interface ToneEngine {
    boolean init(Context context);
}
