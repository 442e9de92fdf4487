/*
 * Thin static wrappers over two native image routines, a blur and a skin filter, each taking an
 * int pixel array with its width and height. init loads their library through SoLoader.
 */
package com.torrorex.photo.face;

import android.content.Context;

public class ImageProcess {

	private native static void GuassBlur(int[] image_data, int image_w, int image_h, int ksize, float conf);
	
	private native static void skinimage(int[] image_data, int image_w, int image_h, int erode_k, int dilate_k,
			int filter_degree);
	
	public static void blur(int[] image_data, int image_w, int image_h, int ksize, float conf) {
		GuassBlur(image_data, image_w, image_h, ksize, conf);
	}
	
	public static void beautifySkin(int[] image_data, int image_w, int image_h, int erode_k, int dilate_k,
			int filter_degree) {
		skinimage(image_data, image_w, image_h, erode_k, dilate_k, filter_degree);
	}
	
	private static boolean loaded = false;
	public static void init(Context c) {
		// loaded records whether the library load reported success.
		loaded = SoLoader.loadSkinImageLib(c);
	}
}
