/*
 * Maps string keys to parsed SVGs through weak references, so an entry disappears once no caller
 * holds its SVG and get then returns null. All methods synchronize on the instance, and keys lists
 * the keys added alongside the map. After clear both are nulled and never rebuilt, so later put,
 * get and remove do nothing.
 */
package com.torrorex.filter.edit.function.overlay;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SvgCache {
	
	static final int MAX_SIZE = 20;
	private List<String> keys;	
	private HashMap<String, WeakReference<com.larvalabs.svgandroid.SVG>> cache;
	public SvgCache() {
		initCache();
	}	

	private void initCache() {
		if (cache == null) {
			keys = new ArrayList<String>();
			cache = new HashMap<String, WeakReference<com.larvalabs.svgandroid.SVG>>();
		}
	}	

	public synchronized void clear() {
		if (cache != null) {
			if (cache.size() > 0 && keys != null && keys.size() > 0) {
				for (String key : keys) {
					WeakReference<com.larvalabs.svgandroid.SVG> weak = cache.get(key);
					if (weak != null) {
						weak.get();
					}
					cache.remove(key);
				}
				keys.clear();
				keys = null;
			}
			cache = null;
		}
	}	
	
	public synchronized void put(String key, com.larvalabs.svgandroid.SVG bitmap) {
		// A live entry is never overwritten.
		if (cache != null && key != null && bitmap != null && get(key) == null) {

            // A key whose SVG was collected stays in the map, so putting it again replaces the
            // reference without adding a duplicate to keys.
            try {
                // add to cache
                if (cache.put(key, new WeakReference<com.larvalabs.svgandroid.SVG>(bitmap)) == null)
                keys.add(key);     
            } catch(Exception e){
            } catch(Error e){
			}
		}
	}
	
	public synchronized com.larvalabs.svgandroid.SVG get(String key) {
		com.larvalabs.svgandroid.SVG bitmap = null;
		if (cache != null && key != null) {
			WeakReference<com.larvalabs.svgandroid.SVG> weak = cache.get(key);
			if (weak != null) bitmap = weak.get();
		}
		return bitmap;
	}
	
	public synchronized void remove(String key) {
		if (cache != null && key != null) {
			WeakReference<com.larvalabs.svgandroid.SVG> weak = cache.remove(key);
			keys.remove(key);
		}
	}	
}
