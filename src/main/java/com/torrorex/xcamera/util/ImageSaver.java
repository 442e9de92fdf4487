package com.torrorex.xcamera.util;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes a captured picture as a JPEG.
 */
public class ImageSaver {
    private static final String TAG = "ImageSaver";

    public interface SaveCallback {
        /** Called on the saving thread, with the absolute path of the written file. */
        void onSaved(String path);
    }

    /**
     * Writes the bitmap to the file at quality 100 and recycles it. The callback hears only of a
     * file that was written; a null bitmap or a write error is logged.
     */
    public static void save(Bitmap bitmap, File file, SaveCallback callback) {
        if (bitmap == null) {
            Log.d(TAG, "no picture to save");
            return;
        }
        boolean saved = false;
        try {
            FileOutputStream out = new FileOutputStream(file);
            saved = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
        } catch (IOException e) {
            Log.d(TAG, "save failed: " + e.getMessage());
        }
        bitmap.recycle();
        if (saved && callback != null) {
            callback.onSaved(file.getAbsolutePath());
        }
    }
}
