/*
 * Draws a curve editor: a 4x4 grid, up to four secondary curves, a diagonal reference axis, and
 * the active curve, built as chained cubic Béziers through editable control points. Touch edits
 * work on the points list. A tap between two neighbours inserts a point, a drag moves the selected
 * point within its neighbours, and a long press without a drag removes an inner point. Each edit
 * sets dirty, and the first onDraw after the finger lifts calls OnBezierChangedListener once.
 * setInfos adopts a BezierInfo's lists and path by reference, and getBezierInfo writes the current
 * ones back into it.
 */
package com.torrorex.filter.edit.view.curve;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

public class BezierCurveView extends View {
	/**
	 * The value is in dp; the constructors scale it by the screen density into radius, which is
	 * both the hit box half-size and the inset that keeps the curve inside [radius, width-radius]
	 * by [radius, height-radius].
	 */
	public static final int CIRCLE_RADIUS_DP = 20;

	/**
	 * Scales the length of each Bézier control handle relative to the segment length in
	 * rebuildPath.
	 */
	private static final float TENSION = 0.35f;
	private static final int LINE_WIDTH = 3;
	private static final int LINE_WIDTH_THIN = 2;

	/**
	 * Built lazily in drawGrid from the view size at that moment, then reused on later draws.
	 */
	float[] gridLines;

	int axisColor;
	int gridColor;
	int curveColor;
	int pointColor;
	int selectedPointColor;

	/**
	 * Only the current info is edited; the other four are drawn as secondary curves.
	 */
	BezierInfo curBezierInfo;
	BezierInfo secondInfo;
	BezierInfo thirdInfo;
	BezierInfo fourthInfo;
	BezierInfo fifthInfo;
	
	Path curvePath;

	/**
	 * points are the control points that touch input edits. displayPoints is a copy rebuilt on
	 * each draw with its coordinates clamped, and it is used for hit testing and for drawing the
	 * circles.
	 */
	List<PointF> points;
	List<PointF> displayPoints;

	/**
	 * selectedIndex lives only during a gesture, while lastSelectedIndex survives the release so
	 * that the point stays highlighted.
	 */
	int selectedIndex = -1;
	int lastSelectedIndex = -1;

	// 滑动距离范围
	static final float DRAG_SLOP = 10.0f;
	// 是否移动了点位置
	boolean moved = false;
	// 是否释放了点
	boolean released = false;
	// 用于缓存是否更改
	boolean dirty = false;

	// 手指按下时的位置
	float downX;
	float downY;
	// 手指按下时间
	long downTime;

	float radius;

	Paint paint;
	Paint strokePaint;

	public BezierCurveView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// For example, a density of 3 gives a 60 px radius.
		radius = CIRCLE_RADIUS_DP * context.getResources().getDisplayMetrics().density;

		// 初始化画笔
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		paint.setDither(true);

		strokePaint = new Paint();
		strokePaint.setAntiAlias(true);
		strokePaint.setStrokeWidth(LINE_WIDTH);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setColor(Color.WHITE);

	}

	public BezierCurveView(Context context) {
		super(context);

		radius = CIRCLE_RADIUS_DP * context.getResources().getDisplayMetrics().density;

		// 初始化画笔
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		paint.setDither(true);

		strokePaint = new Paint();
		strokePaint.setAntiAlias(true);
		strokePaint.setStrokeWidth(LINE_WIDTH);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setColor(Color.WHITE);
	}

	public float getCircleRadius() {
		return radius;
	}

	public void setInfos(BezierInfo curInfo, BezierInfo second,
						 BezierInfo third, BezierInfo fourth,
						 BezierInfo fifth) {
		// Colors come from curInfo, except the axis color, which is fixed grey. The lists and path
		// are shared with curInfo, so touch edits go straight into its controlPoints whenever that
		// list is non-null.
		this.gridColor = curInfo.gridColor;
		this.axisColor = 0xff808080;
		this.curveColor = curInfo.curveColor;
		this.pointColor = curInfo.pointColor;
		this.selectedPointColor = curInfo.selectedPointColor;
		this.curvePath = curInfo.path;
		this.points = curInfo.controlPoints;
		this.displayPoints = curInfo.curvePoints;
		this.selectedIndex = curInfo.selectedIndex;
		this.lastSelectedIndex = curInfo.lastSelectedIndex;

		this.curBezierInfo = curInfo;
		this.secondInfo = second;
		this.thirdInfo = third;
		this.fourthInfo = fourth;
		this.fifthInfo = fifth;

		invalidate();
	}

	public BezierInfo getCurBezierInfo() {
		return curBezierInfo;
	}

	/**
	 * onDraw passes null as the bitmap when it reports a change.
	 */
	public interface OnBezierChangedListener {
		void onCurveChanged(Bitmap bitmap);
	}

	OnBezierChangedListener changeListener;

	public void setOnBezierChangedListener(OnBezierChangedListener l) {
		changeListener = l;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();

		// A cancel clears the selection and marks the gesture released, so any pending dirty edit
		// is still reported on the next draw.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				handleDown(x, y);
				break;
			case MotionEvent.ACTION_UP:
				handleUp(x, y);
				break;
			case MotionEvent.ACTION_MOVE:
				handleMove(x, y);
				break;
			case MotionEvent.ACTION_CANCEL:
				selectedIndex = -1;
				released = true;
				invalidate();
				break;
			default:
				break;
		}
		// Returning true consumes every event, so the view receives the rest of the gesture.
		return true;
	}

	/**
	 * Clearing dirty here means that only edits made during this gesture are reported when it
	 * ends.
	 */
	private void handleDown(float x, float y) {
		released = false;
		dirty = false;
		moved = false;
		downX = x;
		downY = y;

		downTime = System.currentTimeMillis();// 记录下按下的时间

		// 如果没选中，检测是否选中点
		if (selectedIndex == -1) {
			selectedIndex = hitTestPoint(downX, downY);
			// Updating lastSelectedIndex here moves the highlight at press time, and the hit-test
			// miss value (-1) clears it.
			lastSelectedIndex = selectedIndex;
		}

	}

	/**
	 * 检查是否选中了点
	 */
	private int hitTestPoint(float x, float y) {
		// Tests a square of side 2*radius around each displayed point; the first match in list
		// order wins.
		if (displayPoints == null || displayPoints.isEmpty()) {
			return -1;
		}
		int count = displayPoints.size();
		for (int i = 0; i < count; i++) {
			PointF pt = displayPoints.get(i);
			if (x <= pt.x + radius && x >= pt.x - radius && y <= pt.y + radius
					&& y >= pt.y - radius) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * 移动选中点的位置
	 * 需要限制选中的点不能等于或越过第一个和末尾两个点
	 */
	private void handleMove(float x, float y) {
		if (points == null || points.isEmpty()) {
			return;
		}

		boolean dragEnough = isDragged(x, y);
		if (!moved) {
			moved = dragEnough;
		}

		// count is decremented below to become the index of the last point.
		int count = points.size();
		if (moved && selectedIndex >= 0 && selectedIndex < count) {

			// 先检测是否越界
			if (x < radius)
				x = radius;
			// Together with the other three checks, this keeps the finger position inside the
			// inset area.
			if (x > getWidth() - radius)
				x = getWidth() - radius;
			if (y < radius)
				y = radius;
			if (y > getHeight() - radius)
				y = getHeight() - radius;

			// The end points are pinned horizontally, the first to x=radius and the last to
			// width-radius, so only their y follows the finger.
			if (selectedIndex == 0) {
				// 移动的是第一个点
				x = radius;
			} else if (selectedIndex == --count) {
				// 移动的是最后一个点
				x = getWidth() - radius;
			} else if (displayPoints != null) {
				// 检测是否越过了两边的点
				int dsplayCount = displayPoints.size();
				// An inner point stays at least radius away horizontally from both neighbours.
				// Example: radius 60 and neighbours at x=200 and x=400 limit x to 260 through 340.
				// If the neighbours are closer than 2*radius, the second check wins and gives x =
				// after - radius.
				int indexBefore = selectedIndex - 1;
				int indexAfter = selectedIndex + 1;
				if (indexBefore >= 0 && indexBefore < dsplayCount
						&& indexAfter >= 0 && indexAfter < dsplayCount
						&& indexBefore < indexAfter) {

					PointF ptBefore = displayPoints.get(indexBefore);
					PointF ptAfter = displayPoints.get(indexAfter);
					// 范围限制
					if (x < ptBefore.x + radius) {
						x = ptBefore.x + radius;
					}
					if (x > ptAfter.x - radius) {
						x = ptAfter.x - radius;
					}
				}
			}

			// The list entry is replaced rather than mutated; displayPoints is refreshed from it
			// on the next draw.
			points.set(selectedIndex, new PointF(x, y));
			dirty = true;

			invalidate();
		}
	}

	private boolean isDragged(float x, float y) {
		return Math.abs(x - downX) > DRAG_SLOP
				|| Math.abs(y - downY) > DRAG_SLOP;
	}

	private void handleUp(float x, float y) {
		if (points == null || points.isEmpty()) {
			return;
		}

		// 检测是否长按了。
		boolean longPressed = (Math.abs(System.currentTimeMillis() - downTime) >= ViewConfiguration
				.getLongPressTimeout());

		// The up position is checked as well, so a release away from the down point is not treated
		// as a tap even when no MOVE latched moved.
		boolean dragEnough = isDragged(x, y);

		if (!moved && !dragEnough) {
			// 没拖动，根据是否长按更改线。
			if (!longPressed && selectedIndex == -1) {
				// 如果点靠在第一个和末尾一位，不加点
				// 根据横坐标插入到点
				for (int i = 0; i < points.size() - 1; i++) {
					PointF ptBefore = points.get(i);
					PointF ptAfter = points.get(i + 1);

					// Inserts into the first gap where the tap lies more than radius from both
					// neighbours. Example: points at x=60 and x=540 with radius 60 put a tap at
					// x=300 in at index 1 with the tap's y. A tap near an existing point or past
					// the ends adds nothing.
					if (x > ptBefore.x + radius && x < ptAfter.x - radius) {
						selectedIndex = i + 1;
						points.add(selectedIndex, new PointF(x, y));
						dirty = true;
						break;
					}
				}
			} else if (longPressed) {
				// 选中的必须在两边的点之间。
				if (selectedIndex > 0 && selectedIndex < points.size() - 1) {
					points.remove(selectedIndex);
					selectedIndex = -1;
					dirty = true;
				}

			}
		}

		// The point just inserted or released stays highlighted, while the active selection is
		// cleared.
		lastSelectedIndex = selectedIndex;
		selectedIndex = -1;

		released = true;
		invalidate();
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// A zero width would collapse the inset geometry, so nothing is drawn.
		if (getWidth() == 0) {// 如果宽为0，终止操作。
			return;
		}

		// Drawing order, back to front: grid, secondary curves, axis, main curve, then the point
		// circles.
		drawGrid(canvas);

		drawChannelCurves(canvas);
		drawAxis(canvas);
		drawMainCurve(canvas);

		drawPoints(canvas);

		// Reports once per release that followed an edit; clearing both flags stops later redraws
		// from repeating the report.
		if (released && dirty && changeListener != null) {
			released = false;
			dirty = false;
			changeListener.onCurveChanged(null);
		}
	}

	private void drawAxis(Canvas canvas) {
		Path path = new Path();
		// A straight line from the inset's bottom-left to its top-right, serving as the identity
		// reference.
		path.moveTo(radius, getHeight() - radius);
		path.lineTo(getWidth() - radius, radius);

		paint.setColor(axisColor);
		paint.setStrokeWidth(LINE_WIDTH);
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawPath(path, paint);
	}

	private void drawChannelCurves(Canvas canvas) {
		drawCurve(canvas, secondInfo);
		drawCurve(canvas, thirdInfo);
		drawCurve(canvas, fourthInfo);
		drawCurve(canvas, fifthInfo);
	}

	private void drawCurve(Canvas canvas, BezierInfo info) {
		if (info == null || info.path == null) {
			return;
		}
		paint.setColor(info.lineColor);
		paint.setStrokeWidth(LINE_WIDTH);
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawPath(info.path, paint);
	}

	private void drawGrid(Canvas canvas) {
		// Four sections per axis give five horizontal and five vertical lines, each line taking
		// four floats, so the array holds 40 floats.
		if (gridLines == null && getWidth() > 0) {
			// 画网格
			float left = radius;
			float right = getWidth() - radius;
			float top = radius;
			float bottom = getHeight() - radius;

			float sectionX = (right - left) / 4;
			float sectionY = (bottom - top) / 4;

			gridLines = new float[] {
					// 横线
					left, top, right, top,
					left, top + sectionY, right, top + sectionY,
					left, top + 2 * sectionY, right, top + 2 * sectionY,
					left, top + 3 * sectionY, right, top + 3 * sectionY,
					left, bottom, right, bottom,

					// 竖线
					left, top, left, bottom,
					left + sectionX, top, left + sectionX, bottom,
					left + 2 * sectionX, top, left + 2 * sectionX, bottom,
					left + 3 * sectionX, top, left + 3 * sectionX, bottom,
					right, top, right, bottom,
			};
		}

		if (gridLines != null) {
			paint.setColor(gridColor);
			paint.setStrokeWidth(LINE_WIDTH_THIN);
			paint.setStyle(Paint.Style.STROKE);
			canvas.drawLines(gridLines, paint);
		}
	}

	private void drawMainCurve(Canvas canvas) {
		// The path is rebuilt on every draw, because the points may have changed since the last
		// one.
		rebuildPath();

		paint.setColor(curveColor);
		paint.setStrokeWidth(LINE_WIDTH);
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawPath(curvePath, paint);
	}

	/**
	 * 根据控制点重新构建路径
	 */
	private void rebuildPath() {
		if (points == null) {
			points = new ArrayList<PointF>();
		}
		// With no points, the curve defaults to a straight line: bottom-left, the center, then
		// top-right.
		if (points.isEmpty()) {
			points.add(new PointF(radius, getHeight() - radius));
			points.add(new PointF(getWidth() / 2, getHeight() / 2));
			points.add(new PointF(getWidth() - radius, radius));
		}
		int count = points.size();
		// Fresh copies mean that the clamping below changes only the displayed positions, never
		// the stored control points.
		displayPoints = new ArrayList<PointF>(count);
		for (PointF pt : points) {
			displayPoints.add(new PointF(pt.x, pt.y));
		}
		if (curvePath == null) {
			curvePath = new Path();
		} else {
			curvePath.reset();
		}
		curvePath
				.moveTo(displayPoints.get(0).x, displayPoints.get(0).y);

		// fa and fb carry the previous segment's end tangent (unit direction times TENSION), so
		// each segment's first handle continues that tangent and the joins stay smooth. For the
		// first segment both are 0, so the first handle sits on the start point.
		float fa = 0f;
		float fb = 0f;

		for (int i = 1; i < count; i++) {
			PointF cur = displayPoints.get(i);
			PointF pre = displayPoints.get(i - 1);

			float curveLen = (float) Math.sqrt(Math.pow(cur.x - pre.x, 2)
					+ Math.pow(cur.y - pre.y, 2));

			// Taking the minimum with the midpoint keeps the first handle from passing the
			// segment's horizontal midpoint; both handles are then clamped into the inset.
			float anchor1X = Math.min(fa * curveLen + pre.x,
					(pre.x + cur.x) / 2);
			if(anchor1X < radius){
				anchor1X = radius;
			}
			if(anchor1X > getWidth() - radius){
				anchor1X = getWidth() - radius;
			}
			float anchor1Y = fb * curveLen + pre.y;
			if(anchor1Y < radius){
				anchor1Y = radius;
			}
			if(anchor1Y > getHeight() - radius){
				anchor1Y = getHeight() - radius;
			}
			// The tangent at cur follows the direction from pre to the next point; at the last
			// point, post is cur itself.
			int postindex = i + 1 < count ? i + 1 : i;
			PointF post = displayPoints.get(postindex);
			float postLen = (float) Math.sqrt(Math.pow(post.x - pre.x, 2)
					+ Math.pow(post.y - pre.y, 2));

			// Example: pre (60,540), cur (300,300), post (540,60) give postLen 678.8 and fa =
			// 0.2475, fb = -0.2475. With curveLen 339.4, the second handle is (300-84, 300+84) =
			// (216, 384), and 216 beats the midpoint 180 in the max.
			fa = TENSION * ((post.x - pre.x) / postLen);
			fb = (post.y - pre.y) / postLen * TENSION;

			float anchor2X = Math.max(cur.x - fa * curveLen,
					(pre.x + cur.x) / 2);
			if(anchor2X < radius){
				anchor2X = radius;
			}
			if(anchor2X > getWidth() - radius){
				anchor2X = getWidth() - radius;
			}
			float anchor2Y = cur.y - curveLen * fb;
			if(anchor2Y < radius){
				anchor2Y = radius;
			}
			if(anchor2Y > getHeight() - radius){
				anchor2Y = getHeight() - radius;
			}

			// 点范围限制
			if(cur.x < radius){
				cur.x = radius;
			}
			// The last displayed point is forced to the right edge and the others are clamped into
			// the inset. Index 0 is not touched, since the loop starts at 1.
			if(i == count - 1){
				if(cur.x != getWidth() - radius){
					cur.x = getWidth() - radius;
				}
			} else {
				if(cur.x > getWidth() - radius){
					cur.x = getWidth() - radius;
				}
			}

			if(cur.y < radius){
				cur.y = radius;
			}
			if(cur.y > getHeight() - radius){
				cur.y = getHeight() - radius;
			}

			curvePath.cubicTo(anchor1X, anchor1Y, anchor2X,
					anchor2Y, cur.x, cur.y);
		}
	}

	/**
	 * Each point is drawn as a filled circle of radius/2 in the point color, or the selected color
	 * for lastSelectedIndex, then ringed in the curve color.
	 */
	private void drawPoints(Canvas canvas) {
		for (int i = 0; i < displayPoints.size(); i++) {
			PointF pt = displayPoints.get(i);

			paint.setColor(pointColor);
			if (lastSelectedIndex != -1 && i == lastSelectedIndex) {
				paint.setColor(selectedPointColor);
			}
			paint.setStyle(Paint.Style.FILL);
			canvas.drawCircle(pt.x, pt.y, radius / 2, paint);

			paint.setColor(curveColor);
			paint.setStrokeWidth(LINE_WIDTH);
			paint.setStyle(Paint.Style.STROKE);
			canvas.drawCircle(pt.x, pt.y, radius / 2, paint);
		}
	}

	/**
	 * Holds one channel's colors, path and point lists; scale converts between view pixels and
	 * curve coordinates.
	 */
	public static class BezierInfo {
		int gridColor;
		int curveColor;
		int lineColor;
		int pointColor;
		int selectedPointColor;

		Path path;
		List<PointF> controlPoints;
		List<PointF> curvePoints;
		int selectedIndex;
		int lastSelectedIndex;

		// 缩放比例
		float scale;
		// 点圆半径
		float pointRadius;

		public BezierInfo(int gridColor,
						  int curveColor,
						  int lineColor,
						  int pointColor,
						  int selectedPointColor,
						  float scale) {
			this.gridColor = gridColor;
			this.curveColor = curveColor;
			this.lineColor = lineColor;
			this.pointColor = pointColor;
			this.selectedPointColor = selectedPointColor;
			selectedIndex = -1;
			lastSelectedIndex = -1;
			this.scale = scale;
			// pointRadius equals the view's radius when scale equals the display density.
			pointRadius = CIRCLE_RADIUS_DP * scale;
		}

		/**
		 * Removes the inset and divides by scale, without flipping y, and returns null when there
		 * are no points. Example: scale 2 and pointRadius 40 turn (552, 40) into (256, 0).
		 */
		public Point[] toPoints() {
			if (null == curvePoints || curvePoints.isEmpty()) {
				return null;
			}
			int count = curvePoints.size();
			Point[] dest = new Point[count];
			for (int i = 0; i < count; i++) {
				PointF pt = curvePoints.get(i);
				dest[i] = new Point((int)((pt.x - pointRadius) / scale),
						(int)((pt.y - pointRadius) / scale));
			}
			return dest;
		}
	}

	/**
	 * Writes back the current path and lists, which may be ones rebuildPath created, before
	 * returning the same info object.
	 */
	public BezierInfo getBezierInfo() {
		curBezierInfo.path = curvePath;
		curBezierInfo.controlPoints = points;
		curBezierInfo.curvePoints = displayPoints;
		return curBezierInfo;
	}
}
