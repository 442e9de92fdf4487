/*
 * Gives the app one shared bitmap cache and measures or empties the cache files on disk.
 * getInstance creates a BitmapCacheImpl on its first call, runs its init once and returns that
 * same object afterwards. getCacheSize and clearCache both walk the top level of the context's
 * cache directory and pick only files whose absolute path ends in ".cache". The first sums their
 * lengths and the second deletes them.
 */
package com.torrorex.photo.image.engine;

import android.content.Context;

import com.torrorex.photo.image.impl.BitmapCacheImpl;

import java.io.File;

public class CacheManager {
    /**
     * Holds the single cache; it is set on the first getInstance call and never reset here.
     */
    static BitmapCache instance;

    /**
     * synchronized, so two threads making the first call cannot each build and init a separate
     * cache.
     */
    public static synchronized BitmapCache getInstance(Context context) {
        if (instance == null) {
            instance = new BitmapCacheImpl();
            instance.init(context);
        }
        return instance;
    }

    public static long getCacheSize(Context context, String key) {
        long size = 0;
        try {
            File curFolder = context.getCacheDir();
            if (curFolder == null) {
                return 0;
            }
            if (curFolder.exists() && curFolder.isDirectory()) {
                // Only direct children are listed, so .cache files inside subfolders are neither
                // counted nor deleted.
                final File[] cachyFiles = curFolder.listFiles();
                for (final File file : cachyFiles) {
                    String curPAth = file.getAbsolutePath();
                    if (curPAth == null) {
                        continue;
                    }
                    // The match is on the path's end only: "a.cache" counts, "a.cache.bak" does
                    // not.
                    if (!curPAth.endsWith(".cache")) {
                        continue;
                    }
                    size += file.length();
                }
            }
            return size;
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error error) {
            error.printStackTrace();
        }
        return 0;
    }

    public static void clearCache(Context context, String key) {
        try {
            File curFolder = context.getCacheDir();
            if (curFolder == null) {
                return;
            }
            if (curFolder.exists() && curFolder.isDirectory()) {
                final File[] cachyFiles = curFolder.listFiles();
                for (final File file : cachyFiles) {
                    String curPAth = file.getAbsolutePath();
                    if (curPAth == null) {
                        continue;
                    }
                    if (!curPAth.endsWith(".cache")) {
                        continue;
                    }
                    // A delete that fails does not stop the loop; the remaining files are still
                    // tried.
                    file.delete();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error error) {
            error.printStackTrace();
        }
    }
}
