/*
 * Holds bitmaps by string key through weak references, so the garbage collector can still reclaim
 * them, and keeps a parallel key set so that clear can walk and recycle every cached bitmap. After
 * clear the map is null, so put and remove do nothing and get returns null.
 */
package com.torrorex.filter.util;

import android.graphics.Bitmap;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Bitmap内存缓存
 */
public class BitmapCache {

	/**
	 * Maximum heap the runtime may use, in kilobytes.
	 */
	public final static int maxCacheSizeKb = (int) (Runtime.getRuntime().maxMemory() / 1024);

	private HashMap<String, WeakReference<Bitmap>> bitmaps;
	private Set<String> keys;

	public BitmapCache() {
		if (bitmaps == null) {
			keys = new HashSet<String>();
			bitmaps = new HashMap<String, WeakReference<Bitmap>>();
		}
	}

	public synchronized void clear() {
		if (bitmaps != null) {
			if (bitmaps.size() > 0 && keys != null && keys.size() > 0) {
				for (String key : keys) {
					WeakReference<Bitmap> ref = bitmaps.get(key);
					if (ref != null) {
						Bitmap bmp = ref.get();
						if (bmp != null && !bmp.isRecycled()) {
							bmp.recycle();
						}
					}
					bitmaps.remove(key);
				}
				keys.clear();
				keys = null;
			}
			bitmaps = null;
		}
	}

	/**
	 * An entry whose bitmap is still live and not recycled is kept, so the first bitmap stored
	 * under a key wins; failures while storing are swallowed.
	 */
	public synchronized void put(String key, Bitmap bmp) {
		if (bitmaps != null && key != null && bmp != null) {
			boolean put = true;

			WeakReference<Bitmap> ref = bitmaps.get(key);
			if (ref != null) {
				Bitmap cachedBmp = ref.get();
				if (cachedBmp != null && !cachedBmp.isRecycled()) {
					put = false;
				}
			}

			if (put) {
				try {
					bitmaps.put(key, new WeakReference<Bitmap>(bmp));
					keys.add(key);
				} catch (Exception e) {
				} catch (Error e) {
				}
			}
		}
	}

	/**
	 * May return null once the bitmap is collected, or a bitmap that was recycled elsewhere.
	 */
	public synchronized Bitmap get(String key) {
		if (bitmaps != null && key != null) {
			WeakReference<Bitmap> ref = bitmaps.get(key);
			if (ref != null) {
				Bitmap cachedBmp = ref.get();
				return cachedBmp;
			}
		}

		return null;
	}

	/**
	 * Recycles the bitmap as well as dropping it, so callers must stop using it.
	 */
	public synchronized void remove(String key) {
		if (bitmaps != null && key != null) {
			WeakReference<Bitmap> ref = bitmaps.remove(key);
			keys.remove(key);

			if (ref != null) {
				Bitmap cachedBmp = ref.get();
				if (cachedBmp != null && !cachedBmp.isRecycled()) {
					cachedBmp.recycle();
				}
			}
		}
	}
}
