/*
 * Loads native libraries once per process and remembers which loads succeeded. Each load method
 * passes a fixed library file name to loadLibrary, which goes through LibraryInstaller and, if
 * that fails, deletes and reloads once. loadLibraryByPath loads an absolute path with System.load
 * instead. Both record successes in a shared map guarded by the class lock, so repeated calls
 * return true without loading again, while failures are not recorded and a later call tries again.
 */
package com.torrorex.photo.face;

import android.content.Context;
import android.util.Log;

import com.torrorex.photo.image.BaseProcess;
import com.toolwiz.nativelib.loader.LibraryInstaller;

import java.io.File;
import java.util.HashMap;

public class SoLoader {
    public static final String PHOTO_LIB = "libbtowsphoto_0802_m1.so";
    public static final String ART_LIB = "libbtowsart_b96.so";

    public static final String QUICK_IMAGE_LIB = "libquickimage2.so";
    public static final String FACE_AI_LIB = "libbtowsai_a71.so";
    public static final String FACE_ATTR_LIB = "libfaceattr_h180.so";

    public static final boolean DEBUG = false;
    /**
     * Keyed by whatever string was used to load: a file name from loadLibrary or an absolute path
     * from loadLibraryByPath, so the same library loaded both ways is tracked under two keys. Only
     * true is ever stored.
     */
    private static HashMap<String, Boolean> loadedLibs = new HashMap<String, Boolean>();

    public static String getPhotoLibName(){
        return PHOTO_LIB;
    }

    public static int getProcessCode(){
        return BaseProcess.a(new char[]{'0'},-999);
    }


    /**
     * A missing key yields null, which counts as not loaded; the null check avoids unboxing a null
     * Boolean.
     */
    public static synchronized boolean isLoaded(String name) {
        Boolean temp = loadedLibs.get(name);
        return temp != null && temp;
    }

    private static synchronized void markLoaded(String name) {
        loadedLibs.put(name, true);
    }

    /**
     * The result is read back from the map, so it is true only when one of the two installer calls
     * succeeded now or an earlier call already marked the name.
     */
    private static synchronized boolean loadLibrary(Context context, String name) {
        if (isLoaded(name)) {
            return true;
        }
        if (LibraryInstaller.load(context.getApplicationContext(), name)) {
            markLoaded(name);
        } else {
            // first attempt failed: delete the extracted copy and try again
            Log.d("app-loadso", "del retry" + name);
            if (LibraryInstaller.deleteAndReload(context.getApplicationContext(), name)) {
                markLoaded(name);
            }
        }
        return isLoaded(name);
    }

    public static boolean loadSkinImageLib(Context context) {
        return loadLibrary(context, "libskinimage_v138.so");
    }
    public static boolean loadLibraryByPath(String path) {
        if (isLoaded(path)) {
            return true;
        }
        Log.d("app-loadso", "systemload" + path);
        // An UnsatisfiedLinkError leaves the path unmarked, so a later call attempts System.load
        // again.
        try {
            System.load(path);
        } catch (UnsatisfiedLinkError e) {
            return false;
        }
        markLoaded(path);
        return  true;
    }

    public static boolean loadQuickImageLib(Context context) {
        File tmpFile = new File("/data/toolwiz/libbtowsphoto.so");
        return loadLibrary(context, QUICK_IMAGE_LIB);
    }
    public static boolean loadAiLib(Context context) {
        File tmpFile = new File("/data/toolwiz/libbtowsai_v1.so");
        return loadLibrary(context, FACE_AI_LIB);
    }

    public static boolean loadArtLib(Context context) {
        // Attempted before ART_LIB; a failure here is only printed and the ART_LIB load still
        // runs.
        try {
            System.loadLibrary("cutils");
        }catch (Exception | UnsatisfiedLinkError e){
            e.printStackTrace();
        }
        File tmpFile = new File("/data/toolwiz/libmxnet_predict.so");
        return loadLibrary(context, ART_LIB);
    }

    public static boolean loadPhotoLib(Context context) {
        File tmpFile = new File("/data/toolwiz/libbtowsphoto.so");
        return loadLibrary(context,  PHOTO_LIB);
    }

    public static boolean loadFaceAttrLib(Context context) {
        Log.d("app-loadattr", "gogogo");
        File tmpFile = new File("/data/toolwiz/libfaceattr.so");
        return loadLibrary(context, FACE_ATTR_LIB);
    }
    public static boolean loadBlurLib(Context context){
        return loadLibrary(context, "libblur_v111.so");
    }
}
