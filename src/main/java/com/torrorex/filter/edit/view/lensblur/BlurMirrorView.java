/*
 * Draws the guide for a mirrored blur band. It shows a centre dot, two solid lines parallel to the
 * angle at distance focus on either side of the centre, and two dashed lines further out at focus
 * plus shade. Each line is built the same way: an anchor is offset from the centre along the
 * normal (sin, -cos) or (-sin, cos), then extended by the view diagonal in both directions.
 * setCenter, setShadeAndDegrees and setFocusAndDegrees update the state and invalidate; width and
 * height come from onLayout.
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

import com.torrorex.filter.R;

public class BlurMirrorView extends View {
	

	private Paint centerPaint;
	private Paint ringPaint;
	private Paint linePaint;
	private Paint dashPaint;
	private float focus;
	private float shade;
	private float cx;
	private float cy;
	private float degrees;
	/**
	 * These stay 0 until onLayout runs, which makes distance 0 and every line a single point.
	 */
	int width;
	int height;
	Path path;
	private int strokeWidth = 2;

	public BlurMirrorView(Context context, float shade, float cx, float cy,float degrees,float focus) {
		super(context);
		this.shade = shade;
		this.focus = focus;
		this.cx = cx;
		this.cy = cy;
		this.degrees =degrees;
		path = new Path();
		centerPaint = new Paint();
		centerPaint.setColor(context.getResources().getColor(R.color.gridColor));
		centerPaint.setStyle(Paint.Style.FILL);
		centerPaint.setStrokeWidth(strokeWidth);
		centerPaint.setAntiAlias(true);
		centerPaint.setFilterBitmap(true);
		centerPaint.setDither(true);
		centerPaint.setStrokeJoin(Paint.Join.ROUND);
		centerPaint.setStrokeCap(Paint.Cap.ROUND);
		ringPaint = new Paint();
		ringPaint.setColor(Color.WHITE);
		ringPaint.setStyle(Paint.Style.STROKE);
		ringPaint.setAntiAlias(true);
		ringPaint.setFilterBitmap(true);
		ringPaint.setDither(true);
		ringPaint.setStrokeJoin(Paint.Join.ROUND);
		ringPaint.setStrokeCap(Paint.Cap.ROUND);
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
		// Intervals 1, 2, 4 and 8 with a phase of 1 give uneven dash and gap lengths, unlike the
		// evenly spaced dashes of the other guide views.
		dashPaint.setPathEffect(new DashPathEffect(new float[] { 1, 2, 4, 8 },1));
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

	public BlurMirrorView(Context context, AttributeSet attrs) {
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
	public float getFocus(){
		return focus;
	}
	public float getDegrees(){
		return degrees;
	}
	public void setShadeAndDegrees(float shade,float degrees){
		this.shade = shade;
		this.degrees = degrees;
		invalidate();
	}
	public void setFocusAndDegrees(float focus ,float degrees){
		this.focus = focus;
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
		// Clears segments left in the reused Path by the previous frame.
		path.reset();
		// The 18 px centre dot is filled in the grid colour and then ringed in white.
		canvas.drawCircle(cx, cy, 18, centerPaint);
		canvas.drawCircle(cx, cy, 18, ringPaint);
		// the view's diagonal, long enough for lines to cross the whole view
		double distance = Math.sqrt(Math.abs(width)*Math.abs(width)+Math.abs(height)*Math.abs(height));
		// The upper solid line's anchor is the centre shifted by focus along (sin, -cos). At 0
		// degrees with focus 60, it is (cx, cy-60), and the line runs horizontally through it.
		float x00 = (float) (cx+this.focus*Math.sin(Math.toRadians(degrees)));
		float y00 = (float) (cy-this.focus*Math.cos(Math.toRadians(degrees)));
		float x0 = (float) (x00+distance*Math.cos(Math.toRadians(degrees)));
		float y0 = (float) (y00+distance*Math.sin(Math.toRadians(degrees)));
		canvas.drawLine(x00, y00, x0, y0, linePaint);
		float x1 = (float) (x00-distance*Math.cos(Math.toRadians(degrees)));
		float y1 = (float) (y00-distance*Math.sin(Math.toRadians(degrees)));
		canvas.drawLine(x00, y00, x1, y1, linePaint);
		// The lower solid line mirrors the upper one: its anchor is shifted by focus the opposite
		// way, giving (cx, cy+60) in the same example.
		float x10 = (float) (cx-this.focus*Math.sin(Math.toRadians(degrees)));
		float y10 = (float) (cy+this.focus*Math.cos(Math.toRadians(degrees)));
		float ax0 = (float) (x10+distance*Math.cos(Math.toRadians(degrees)));
		float ay0 = (float) (y10+distance*Math.sin(Math.toRadians(degrees)));
		canvas.drawLine(x10, y10, ax0, ay0, linePaint);
		float ax1 = (float) (x10-distance*Math.cos(Math.toRadians(degrees)));
		float ay1 = (float) (y10-distance*Math.sin(Math.toRadians(degrees)));
		canvas.drawLine(x10, y10, ax1, ay1, linePaint);
		// The dashed outer edges lie at shade+focus from the centre. With shade 40 and focus 60 at
		// 0 degrees, they pass through y = cy-100 here and y = cy+100 below.
		float lcx0 = (float) (cx+(this.shade+this.focus)*Math.sin(Math.toRadians(degrees)));
		float lcy0 = (float) (cy-(this.shade+this.focus)*Math.cos(Math.toRadians(degrees)));
		float lx0 = (float) (lcx0+distance*Math.cos(Math.toRadians(degrees)));
		float ly0 = (float) (lcy0+distance*Math.sin(Math.toRadians(degrees)));
		float lx1 = (float) (lcx0-distance*Math.cos(Math.toRadians(degrees)));
		float ly1 = (float) (lcy0-distance*Math.sin(Math.toRadians(degrees)));
		path.moveTo(lx0, ly0);
		path.lineTo(lx1, ly1);
		canvas.drawPath(path, dashPaint);
		float lcx1 = (float) (cx-(this.shade+this.focus)*Math.sin(Math.toRadians(degrees)));
		float lcy1 = (float) (cy+(this.shade+this.focus)*Math.cos(Math.toRadians(degrees)));
		float rx0 = (float) (lcx1+distance*Math.cos(Math.toRadians(degrees)));
		float ry0 = (float) (lcy1+distance*Math.sin(Math.toRadians(degrees)));
		float rx1 = (float) (lcx1-distance*Math.cos(Math.toRadians(degrees)));
		float ry1 = (float) (lcy1-distance*Math.sin(Math.toRadians(degrees)));
		// The path is reset after the first dashed line, so this drawPath strokes only the second
		// segment.
		path.reset();
		path.moveTo(rx0, ry0);
		path.lineTo(rx1, ry1);
		canvas.drawPath(path, dashPaint);
		
		super.onDraw(canvas);
	}

}
