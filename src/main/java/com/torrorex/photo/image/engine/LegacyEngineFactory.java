/*
 * createLegacyEngine returns a fresh LegacyEngineImpl as a MaskParams and calls no init.
 * isModernSdk is true from API 19 on, since it tests for a level above 18.
 */
package com.torrorex.photo.image.engine;

import android.content.Context;
import android.os.Build;

import com.torrorex.photo.image.impl.LegacyEngineImpl;

public class LegacyEngineFactory {
    public static MaskParams createLegacyEngine(Context context) {
        MaskParams engine = new LegacyEngineImpl();
        return engine;
    }

    private static boolean isModernSdk() {
        return Build.VERSION.SDK_INT > 18;
    }
}
