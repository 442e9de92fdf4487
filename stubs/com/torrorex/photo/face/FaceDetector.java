// Stand-in for the native face detector of the face-attribute library libfaceattr (not
// available): it finds no face.
package com.torrorex.photo.face;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.List;

public class FaceDetector {

    /**
     * Adds the faces found in bitmap to faces. Returns true (the detector ran) and adds none.
     */
    public static boolean detect(Context context, Bitmap bitmap, List<FacePoints> faces, int mode, boolean fast) {
        return bitmap != null;
    }
}
