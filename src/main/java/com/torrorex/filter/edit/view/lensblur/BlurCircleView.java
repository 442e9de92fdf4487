/*
 * Draws the on-screen guide for a circular lens blur: a small centre dot, a solid ring at the
 * focus radius and a dashed ring at focus plus shade. The centre sits at (focus+shade,
 * focus+shade), so the dashed ring reaches the view's top and left edges. setFocus and setShade
 * recompute that centre and invalidate, so onDraw repaints with the new radii.
 */
package com.torrorex.filter.edit.view.lensblur;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.torrorex.filter.R;

public class BlurCircleView extends View {
	private Paint fillPaint;
	private Paint ringPaint;
	private Paint dashPaint;

	private float focus;
	private float shade;
	private float cx;
	private float cy;
	
	private int strokeWidth=2;
	

	public BlurCircleView(Context context,float focus, float shade) {
		super(context);
		this.focus = focus;
		this.shade = shade;
		cx = this.focus+this.shade;
		cy = this.focus+this.shade;
		fillPaint = new Paint();
		fillPaint.setColor(context.getResources().getColor(R.color.gridColor));
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setStrokeWidth(strokeWidth);
		fillPaint.setAntiAlias(true);
		fillPaint.setFilterBitmap(true);
		fillPaint.setDither(true);
		fillPaint.setStrokeJoin(Paint.Join.ROUND);
		fillPaint.setStrokeCap(Paint.Cap.ROUND);
		ringPaint = new Paint();
		ringPaint.setColor(Color.WHITE);
		ringPaint.setStyle(Paint.Style.STROKE);
		ringPaint.setAntiAlias(true);
		ringPaint.setFilterBitmap(true);
		ringPaint.setDither(true);
		ringPaint.setStrokeJoin(Paint.Join.ROUND);
		ringPaint.setStrokeCap(Paint.Cap.ROUND);
		dashPaint = new Paint();
		// Intervals of 5 on and 5 off, with a phase of 5, give evenly spaced short dashes.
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
   

	public BlurCircleView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public float getFocus(){
		return focus;
	}
	public float getShade(){
		return shade;
	}
	public void setFocus(float focus){
		this.focus =focus;
		cx = this.focus+this.shade;
		cy = this.focus+this.shade;
		invalidate();
	}
	public void setShade(float shade){
		this.shade =shade;
		cx = this.focus+this.shade;
		cy = this.focus+this.shade;
		invalidate();
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The 18 px dot is filled in the grid colour and then outlined in white at the same
		// radius.
		canvas.drawCircle(cx, cy, 18, fillPaint);
		canvas.drawCircle(cx, cy, 18, ringPaint);
		// strokeWidth/2 is integer division (2/2 = 1), so each ring is pulled in by half its
		// stroke. With focus 100 and shade 50, the rings have radii 99 and 149 around (150, 150).
		canvas.drawCircle(cx, cy, this.focus-strokeWidth/2, ringPaint);
		canvas.drawCircle(cx, cy, this.focus+this.shade-strokeWidth/2, dashPaint);
	}
}
