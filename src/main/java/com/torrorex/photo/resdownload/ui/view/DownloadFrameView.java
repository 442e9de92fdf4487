/*
 * ImageView that paints its drawable through a BitmapShader, clipped either to a circle or to a
 * rounded rectangle. In circle mode, onMeasure squares the view and records the radius. In
 * round-rect mode, onSizeChanged records the rectangle to fill. Each draw that has a drawable
 * rebuilds the shader and scales it to the view before painting the shape.
 */
package com.torrorex.photo.resdownload.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

import com.torrorex.photo.resdownload.R;

@Deprecated
public class DownloadFrameView extends ImageView {

	public static final int TYPE_CIRCLE = 0;
	public static final int TYPE_ROUND_RECT = 1;
	private static final int DEFAULT_RADIUS_DP = 10;

	private Paint paint;
	private int shapeType;
	/**
	 * Corner radius in pixels. The XML path converts the dimension attribute and defaults to 10dp,
	 * while the int constructor stores its argument as given.
	 */
	private int cornerRadius;

	public DownloadFrameView(Context context, int radius, int type) {
		super(context);
		paint = new Paint();
		paint.setAntiAlias(true);
		this.cornerRadius = radius;
		this.shapeType = type;
	}

	public DownloadFrameView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint = new Paint();
		paint.setAntiAlias(true);
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.DownloadFrameView);
		cornerRadius = ta.getDimensionPixelSize(R.styleable.DownloadFrameView_borderRadius, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DEFAULT_RADIUS_DP, getResources().getDisplayMetrics()));
		shapeType = ta.getInt(R.styleable.DownloadFrameView_type, TYPE_ROUND_RECT);
		ta.recycle();
	}

	private int size;
	private int radius;

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Circle mode squares the view to its smaller side: a measured 200 by 150 becomes 150 by
		// 150, with radius 75.
		if (shapeType == TYPE_CIRCLE) {
			// 如果类型是圆形，则强制改变view的宽高一致，以小值为准
			size = Math.min(getMeasuredWidth(), getMeasuredHeight());
			radius = size / 2;
			setMeasuredDimension(size, size);
		}
	}

	private BitmapShader shader;
	private Matrix matrix = new Matrix();// 设置缩放
	private RectF rect;

	private void updateShader() {
		Drawable d = getDrawable();
		if (null == d) {
			return;
		}
		// A drawable that cannot be turned into a bitmap returns early and leaves the paint's
		// previous shader in place.
		Bitmap bitmap = toBitmap(d);
		if (null == bitmap) {
			return;
		}
		shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		float scale = 1.0f;
		if (shapeType == TYPE_CIRCLE) {
			// 拿到bitmap宽或高的小值
			int bSize = Math.min(bitmap.getWidth(), bitmap.getHeight());
			// The smaller bitmap side is scaled to the view size: size 150 with a 300 by 200
			// bitmap gives 0.75, so the short side becomes 150.
			scale = size * 1.0f / bSize;
		} else if (shapeType == TYPE_ROUND_RECT) {
			// 如果图片的宽或者高与view的宽高不匹配，计算出需要缩放的比例；缩放后的图片的宽高，一定要大于我们view的宽高；所以我们这里取大值；
			// 这样，图片的某一边一定会是吻合view宽或者高的，另一边可能会超过，就对于，我们就只截图中间的一部分。
			scale = Math.max(getWidth() * 1.0f / bitmap.getWidth(), getHeight() * 1.0f / bitmap.getHeight());
		}
		// shader的变换矩阵，我们这里主要用于放大或者缩小
		matrix.setScale(scale, scale);
		// 设置变换矩阵
		shader.setLocalMatrix(matrix);
		// 设置shader
		paint.setShader(shader);
	}

	private Bitmap toBitmap(Drawable drawable) {
		Bitmap bitmap = null;
		if (drawable instanceof BitmapDrawable) {
			bitmap = ((BitmapDrawable) drawable).getBitmap();
		} else {
			int intrinsicWidth = drawable.getIntrinsicWidth();
			int intrinsicHeight = drawable.getIntrinsicHeight();
			// Drawables with no intrinsic size, such as a plain colour drawable, yield no bitmap.
			if (intrinsicWidth <= 0 || intrinsicHeight <= 0) {
				return null;
			}
			bitmap = Bitmap.createBitmap(intrinsicWidth, intrinsicHeight, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			drawable.setBounds(0, 0, intrinsicWidth, intrinsicHeight);
			drawable.draw(canvas);
		}
		return bitmap;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (null == getDrawable()) {
			return;
		}
		updateShader();
		// super.onDraw is not called, so this shape is the only thing drawn. Any type other than
		// TYPE_ROUND_RECT takes the circle branch.
		if (shapeType == TYPE_ROUND_RECT) {
			canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
		} else {
			canvas.drawCircle(radius, radius, radius, paint);
		}
	}
	

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (shapeType == TYPE_ROUND_RECT) {
			rect = new RectF(0, 0, getWidth(), getHeight());
		}
	}
}
