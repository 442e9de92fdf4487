/*
 * Draws the guide for a linear blur: a solid line through the centre (cx, cy) at the given angle,
 * and a dashed line parallel to it, offset by shade. The view size captured in onLayout sets how
 * far the lines reach. setCenter and setShadeAndDegrees update the state and invalidate, so onDraw
 * rebuilds everything from these values on each pass.
 */
package com.torrorex.filter.edit.view.lensblur;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class BlurLinearView extends View {
	private Paint linePaint;
	private Paint dashPaint;
	private float shade;
	private float cx;
	private float cy;
	private float degrees;
	/**
	 * width and height stay 0 until onLayout runs, which makes distance 0 and every line a single
	 * point.
	 */
	int width;
	int height;
	Path path;
	private int strokeWidth = 2;

	public BlurLinearView(Context context, float shade, float cx, float cy,float degrees) {
		super(context);
		this.shade = shade;
		this.cx = cx;
		this.cy = cy;
		this.degrees =degrees;
		path = new Path();
		linePaint = new Paint();
		linePaint.setColor(Color.WHITE);
		linePaint.setStyle(Paint.Style.FILL);
		linePaint.setStrokeWidth(strokeWidth);
		linePaint.setAntiAlias(true);
		linePaint.setFilterBitmap(true);
		linePaint.setDither(true);
		linePaint.setStrokeJoin(Paint.Join.ROUND);
		linePaint.setStrokeCap(Paint.Cap.ROUND);
		dashPaint = new Paint();
		dashPaint.setPathEffect(new DashPathEffect(new float[] { 5, 5, 5, 5 },5));
		dashPaint.setColor(0x99ffffff);
		dashPaint.setStyle(Paint.Style.STROKE);
		dashPaint.setStrokeWidth(strokeWidth);
		dashPaint.setAntiAlias(true);
		dashPaint.setFilterBitmap(true);
		dashPaint.setDither(true);
		dashPaint.setStrokeJoin(Paint.Join.ROUND);
		dashPaint.setStrokeCap(Paint.Cap.ROUND);
		invalidate();
	}

	public BlurLinearView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public float getCx(){
		return cx ;
	}
	public float getCy(){
		return cy;
	}
	public float getShade(){
		return shade;
	}
	public float getDegrees(){
		return degrees;
	}
	public void setShadeAndDegrees(float shade,float degrees){
		this.shade = shade;
		this.degrees = degrees;
		invalidate();
	}
	public void setCenter(float cx,float cy){
		this.cx = cx;
		this.cy = cy;
		invalidate();
	}
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		width = getWidth();
		height = getHeight();
		super.onLayout(changed, left, top, right, bottom);
	}
	@Override
	protected void onDraw(Canvas canvas) {
		// The Path is reused across frames, so it is cleared first to keep the previous frame's
		// segment out of this one.
		path.reset();
		// the view's diagonal, long enough for lines to cross the whole view
		double distance = Math.sqrt(Math.abs(width)*Math.abs(width)+Math.abs(height)*Math.abs(height));
		// Both halves of the solid line start at the centre and run distance along (cos, sin) of
		// degrees. At 0 degrees in a 300 by 400 view, distance is 500, so the line spans x from
		// cx-500 to cx+500.
		float x0 = (float) (cx+distance*Math.cos(Math.toRadians(degrees)));
		float y0 = (float) (cy+distance*Math.sin(Math.toRadians(degrees)));
		canvas.drawLine(cx, cy, x0, y0, linePaint);
		float x1 = (float) (cx-distance*Math.cos(Math.toRadians(degrees)));
		float y1 = (float) (cy-distance*Math.sin(Math.toRadians(degrees)));
		canvas.drawLine(cx, cy, x1, y1, linePaint);
		// The dashed line's anchor is the centre moved by shade along the normal (-sin, cos). At 0
		// degrees with shade 80, the anchor is (cx, cy+80), 80 px below the solid line in screen
		// coordinates.
		float lcx = (float) (cx-this.shade*Math.sin(Math.toRadians(degrees)));
		float lcy = (float) (cy+this.shade*Math.cos(Math.toRadians(degrees)));
		float lx0 = (float) (lcx+distance*Math.cos(Math.toRadians(degrees)));
		float ly0 = (float) (lcy+distance*Math.sin(Math.toRadians(degrees)));
		float lx1 = (float) (lcx-distance*Math.cos(Math.toRadians(degrees)));
		float ly1 = (float) (lcy-distance*Math.sin(Math.toRadians(degrees)));
		path.moveTo(lx0, ly0);
		path.lineTo(lx1, ly1);
		canvas.drawPath(path, dashPaint);
		super.onDraw(canvas);
	}

}
