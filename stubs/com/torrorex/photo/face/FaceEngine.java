// Stand-in for the native face engine of the face-attribute library libfaceattr (not available):
// initialising reports that the engine is not there.
package com.torrorex.photo.face;

import android.content.Context;

public class FaceEngine {

    public static boolean init(Context context) {
        return SoLoader.loadFaceAttrLib(context);
    }
}
