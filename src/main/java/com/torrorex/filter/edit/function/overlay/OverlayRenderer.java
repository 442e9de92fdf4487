/*
 * Draws a decal from its DecalSettings into a new ARGB bitmap: first an optional shifted, blurred,
 * tinted shadow, then the decal body at the chosen opacity. setSettings must run before rendering,
 * since it stores the settings and takes the output size from the decal's plain SVG picture. One
 * Paint serves both passes, and its alpha is set again before each draw.
 */
package com.torrorex.filter.edit.function.overlay;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Picture;

public class OverlayRenderer {
	DecalSettings settings;
	int width;
	int height;
	
	Paint paint;
	float offsetX;
	float offsetY;
	
	public int getWidth() {
		return width;
	}
	
	public int getHeight() {
		return height;
	}	
	
	public OverlayRenderer() {
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);	
		paint.setAntiAlias(true);
	}	
	
	public void setSettings(DecalSettings settings) {
		this.settings = settings;
		
		offsetX = 0;
		offsetY = 0;
		// 这里用到decalSvg，后边renderToBitmap里面也用到decalSvg，这里是用的与系统尺寸相同的缓存尺寸，后边是用系统尺寸
		com.larvalabs.svgandroid.SVG decalSvg = settings.decal.getSvg();
		if (decalSvg != null) {
			Picture p = decalSvg.getPicture();
			// If the SVG fails to load, width and height keep their earlier values, 0 on a fresh
			// renderer.
			width = p.getWidth();
			height = p.getHeight();	
		}
	}

	/**
	 * Turns distance and angle into a pixel offset, with distance = shadowDistance * 5 / 100, so
	 * the default 50 gives 2.5. The absolute components then get signs by angle: 0 to 89 flips x,
	 * 181 to 269 flips y, 270 to 359 flips both, 360 flips x, and 90 to 180 or angles outside 0 to
	 * 360 keep both positive. Angle 0 at distance 50 gives (-2.5, 0).
	 */
	private void computeShadowOffset() {
		// shadow direction and distance
		float distance = (float) settings.shadowDistance * 5f / 100f;
		offsetX = (float) Math.abs(distance * Math.cos(Math.toRadians(settings.shadowAngle)));
		offsetY = (float) Math.abs(distance * Math.sin(Math.toRadians(settings.shadowAngle)));
		// shadow sides
		if (settings.shadowAngle >= 0 && settings.shadowAngle < 90) {
			offsetX = offsetX * (-1f);
		} else if (settings.shadowAngle > 180 && settings.shadowAngle < 270) {
			offsetY = offsetY * (-1f);
		} else if (settings.shadowAngle >= 270 && settings.shadowAngle < 360) {
			offsetX = offsetX * (-1f);
			offsetY = offsetY * (-1f);
		} else if (settings.shadowAngle == 360) {
			offsetX = offsetX * (-1f);
		}
	}
	
	public Bitmap render() {
		return renderToBitmap(width, height);
	}
	
	/**
	 * Returns null when the bitmap can't be allocated, e.g. a zero size or out of memory.
	 */
	public Bitmap renderToBitmap(int width, int height) {
	    Bitmap bitmap = null;
	    try {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (Exception e1) {
            return null;
        } catch (Error e1) {
            return null;
        }
		Canvas c = new Canvas(bitmap);
    	c.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG));
		com.larvalabs.svgandroid.SVG decalSvg = null;
		Bitmap decalBitmap = null;
		// 先画阴影
		if (settings.shadowDistance > 0) {
    		// 阴影的透明度
    		paint.setAlpha((int) (255f * settings.shadowOpacity / 100f));
		    // Shadow alpha is 255 * shadowOpacity / 100, truncated, so 50 gives 127.
		    Bitmap decalShadowBitmap = null;
		    // 计算阴影的偏移量
			computeShadowOffset();
	    	// 模糊参数
	    	float radius = (float) settings.blurAmount * 0.06f;
	    	com.larvalabs.svgandroid.SVG decalShadowSvg = null;
	    	// Radius is blurAmount * 0.06, so the default 50 gives 3.0 and 0 turns blurring off.
	    	// Multicolor decals keep their own colors in the shadow, while others are filled with
	    	// the decal color and bordered with the shadow color.
	    	if (settings.decal.colorMode == 2) { // multicolor
	    		decalShadowSvg = settings.decal.loadSvg(radius > 0f, radius);
	    	} else {
	    		decalShadowSvg = settings.decal.loadSvgSizeOptions(settings.color, settings.shadowColor, radius > 0f, radius);
	    	}
	    	try {
	    		// A null SVG throws here and is swallowed, so the shadow is skipped without
	    		// notice.
	    		decalShadowBitmap = decalShadowSvg.renderBitmap(width, height);
            } catch (Exception e) {
            } catch (Error e) {
            }

	    	if (decalShadowBitmap != null && !decalShadowBitmap.isRecycled()) {
		    	c.save();
				c.translate(offsetX, offsetY);
				c.drawBitmap(decalShadowBitmap, 0, 0, paint);
				c.restore();
				decalShadowBitmap.recycle();
	    	}
		}
		// 再画主体
		if (settings.color == Color.WHITE || settings.decal.colorMode == 2) {
			// Color.WHITE is 0xFFFFFFFF, so this plain-SVG branch runs only for an exactly
			// opaque-white color or a multicolor decal; otherwise the body is filled with
			// settings.color and bordered with borderColor.
			decalSvg = settings.decal.getSvg();
		} else {
			decalSvg = settings.decal.loadSvgSize(settings.color, settings.borderColor);
		}
		// 透明度
		paint.setAlpha((int) (255f * settings.opacity / 100f));

		try {
			decalBitmap = decalSvg.renderBitmap(width, height);
        } catch (Exception e) {
        } catch (Error e) {
        }
        if (decalBitmap != null && !decalBitmap.isRecycled()) {
        	c.drawBitmap(decalBitmap, 0, 0, paint);
        	decalBitmap.recycle();
        }

		return bitmap;
	}
}
