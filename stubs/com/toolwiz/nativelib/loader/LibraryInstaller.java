// Stand-in for the native-library installer of the image engine (not served): the native
// libraries it installs and loads are not available, so every load reports that no library is
// there, without throwing.
package com.toolwiz.nativelib.loader;

import android.content.Context;
import android.util.Log;

public class LibraryInstaller {

    /**
     * Loads the library file name (e.g. "libfoo.so"). Returns false: the library is not there.
     */
    public static boolean load(Context context, String name) {
        Log.w("LibraryInstaller", "native library not available: " + name);
        return false;
    }

    /**
     * Deletes the installed copy of name and loads it again. Returns false: the library is not there.
     */
    public static boolean deleteAndReload(Context context, String name) {
        return load(context, name);
    }
}
