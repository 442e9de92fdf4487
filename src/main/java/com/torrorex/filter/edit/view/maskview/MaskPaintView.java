/*
 * A touch-driven editing view that blends two images through a painted mask: the finger paints
 * white or black into maskBitmap, the DecolorProcess engine combines sourceBitmap and destBitmap
 * under that mask, and the result in tempBitmap is drawn through imageMatrix. Touch handling and
 * the public setters mostly update fields and set state, and onDraw dispatches on state to fit,
 * zoom, pan, paint, preview or compare. In shape mode an ImageLayer rendered from an SVG is laid
 * over a copy of the mask; one finger moves it, and two fingers scale and rotate it. setBitmaps
 * must run before touch or drawing, because strokes, shapes and drawing use the bitmaps and
 * canvases it sets up.
 */
package com.torrorex.filter.edit.view.maskview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.torrorex.common.util.DensityUtil;
import com.torrorex.filter.edit.model.ImageLayer;
import com.torrorex.filter.util.BitmapUtils;
import com.torrorex.photo.image.engine.DecolorProcess;
import com.torrorex.photo.image.engine.ToolEngineFactory;

public class MaskPaintView extends View {
	/**
	 * Values of state, which onDraw switches on; touch handling and the public setters pick the
	 * next value and call invalidate.
	 */
	static final int STATE_INIT = 1;
	static final int STATE_ZOOM_IN = 2;
	static final int STATE_ZOOM_OUT = 3;
	static final int STATE_PAN = 4;
	static final int STATE_DRAW = 5;
	static final int STATE_IDLE = 6;
	static final int STATE_PREVIEW = 7;
	static final int STATE_COMPARE = 8;
	static final int DEFAULT_MODE = STATE_INIT;
	/**
	 * Zoom is bounded to minScale..minScale*4, where minScale is the fit-to-view scale from
	 * fitToView.
	 */
	static final float MAX_ZOOM = 4f;
	/**
	 * BRUSH_SIZE is in view pixels and is divided by scale before use, so strokes keep one
	 * on-screen width at any zoom; these sizes are static and shared by every instance.
	 */
	static float BRUSH_SIZE;
	static int HANDLE_SIZE;
	static int MARGIN_SIZE;
	/**
	 * Touches reach handleTouch only while isEdit is true and compare preview is off; otherwise
	 * the View default handles them.
	 */
	public boolean isEdit = false;
	public void setIsEdit(boolean flag){
		isEdit = flag;
		
	}
	/**
	 * On-screen size of the image at the current scale, refreshed by fitToView and layoutImage and
	 * used to clamp panning.
	 */
	float scaledWidth;
	float scaledHeight;
	float minScale;
	float zoomRatio;
	/**
	 * View position of the image's top-left corner; toImageX/Y, the touch mapping and every matrix
	 * rebuild use it together with scale.
	 */
	float offsetX, offsetY;
	/**
	 * Pan delta from the latest two-finger move, added to the offset by drawPannedImage.
	 */
	float panDx, panDy;
	/**
	 * touchX/Y are view coordinates of the finger; lastX/Y are the last image-space point added to
	 * drawPath.
	 */
	float touchX, touchY;
	float lastX, lastY;

	/**
	 * Finger span at the last applied zoom step and at pinch start; shape scaling divides by
	 * lastDistance.
	 */
	double lastDistance, startDistance;
	float startAngle;
	float pinchCenterX;
	float pinchCenterY;
	/**
	 * Image-space start and current finger position, clamped to the source bounds; their
	 * difference drags the shape.
	 */
	int startX;
	int startY;
	int endX;
	int endY;
	/**
	 * Maps image pixels to view pixels: scale first, then offsetX/offsetY.
	 */
	Matrix imageMatrix;
	/**
	 * The two input images; fillLayer shows the source alongside a white mask and dest alongside a
	 * black one.
	 */
	Bitmap sourceBitmap;
	Bitmap destBitmap;
	/**
	 * Displayed composite, sized to the source; shape mode also uses it as scratch space for mask
	 * plus shape before rendering.
	 */
	Bitmap tempBitmap;
	/**
	 * Mask painted by the brush, the same size as tempBitmap.
	 */
	Bitmap maskBitmap;
	Bitmap compareBitmap;
	Bitmap previewBitmap;
	/**
	 * srcCanvas draws into tempBitmap, maskCanvas into maskBitmap, previewCanvas into
	 * previewBitmap.
	 */
	Canvas srcCanvas;
	Canvas maskCanvas;
	Canvas previewCanvas;
	Path drawPath;
	Paint brushPaint;
	Paint maskBrushPaint;
	Paint blurPaint;
	Paint clearPaint;
	Paint blackPaint;

	private Paint outlinePaint;
	Paint dashPaint;
	int state;
	boolean fitted = false;
	/**
	 * Set by refresh so the next idle draw re-runs the processor before showing tempBitmap.
	 */
	boolean redraw = false;
	/**
	 * Stays true from a second finger landing until the next first-finger down, so a finger left
	 * on screen after a pinch does not paint.
	 */
	boolean pinching;
	int viewWidth, viewHeight;
	Context context;
	private boolean previewMode = false;

	/**
	 * Current brush tool; applyMaskMode turns PAINT_SRC into a white brush and PAINT_MASK into
	 * black, and renderShape fills shapes the same way.
	 */
	ToolManager.ToolItem maskState;
	/**
	 * Copies tempBitmap into a new ARGB_8888 bitmap so later edits do not alter the returned
	 * image; returns null when no composite exists.
	 */
	public Bitmap getResultBitmap() {
		Bitmap out = null;
		if (tempBitmap != null) {
			out = Bitmap.createBitmap(tempBitmap.getWidth(),
					tempBitmap.getHeight(), Bitmap.Config.ARGB_8888);
			if (out != null) {
				Canvas canvas = new Canvas(out);
				canvas.drawBitmap(tempBitmap, 0, 0, null);
			}
		}
		return out;
	}

	/**
	 * These return the live buffers, not copies; release recycles them and setBitmaps or
	 * allocateBuffers may replace them.
	 */
	public Bitmap getTempBitmap() {
		return tempBitmap;
	}

	public Bitmap getDstBitmap() {
		return destBitmap;
	}

	public Bitmap getMaskBitmap() {
		return maskBitmap;
	}


	/**
	 * Each bitmap is nulled after recycling, so a second call skips it; previewBitmap is only
	 * recreated by initDimensions, so the thumbnail stops drawing after this.
	 */
	public void release() {
	    	srcCanvas = null;
	    	maskCanvas = null;
		if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
			sourceBitmap.recycle();
			sourceBitmap = null;
		}
		if (destBitmap != null && !destBitmap.isRecycled()) {
			destBitmap.recycle();
			destBitmap = null;
		}
		if (tempBitmap != null && !tempBitmap.isRecycled()) {
			tempBitmap.recycle();
			tempBitmap = null;
		}
		if (maskBitmap != null && !maskBitmap.isRecycled()) {
			maskBitmap.recycle();
			maskBitmap = null;
		}		
		if (previewBitmap != null && !previewBitmap.isRecycled()) {
			previewBitmap.recycle();
			previewBitmap = null;
		}
		if (compareBitmap != null && !compareBitmap.isRecycled()) {
			compareBitmap.recycle();
			compareBitmap = null;
		}
		if(currentShape != null){
			currentShape.release();
		}
	    	this.destroyDrawingCache();
    	}

	/**
	 * The view keeps this reference, and release will recycle it.
	 */
	public void setCompareBitmap(Bitmap bitmap) {
		compareBitmap = bitmap;
	}

	/**
	 * initDimensions must run before initPaints: the dash lengths use density, and setPaintSize
	 * needs context and BRUSH_SIZE. At this point release finds no bitmaps to recycle.
	 */
	public MaskPaintView(Context context) {
		super(context, null);
		
		this.context = context;

		imageMatrix = new Matrix();
		release();
		initDimensions(context);
		initPaints();
	}

    public MaskPaintView(Context context, Bitmap src, Bitmap dst) {
    	this(context);
    	setBitmaps(src, dst);
    }

	/**
	 * Returns false for null or recycled inputs or when buffers cannot be allocated; the same pair
	 * again only re-renders. Old bitmaps are recycled unless reused as either new input, so
	 * swapping source and dest keeps both alive.
	 */
	public boolean setBitmaps(Bitmap src, Bitmap dst) {
		if (src == null || src.isRecycled()
				|| dst == null || dst.isRecycled()) {
			return false;
		}
		if (sourceBitmap == src
				&& destBitmap == dst) {
			refresh();
			return true;
		}
		if(sourceBitmap != null && dst != sourceBitmap && src != sourceBitmap){
			sourceBitmap.recycle();
		}
		if(destBitmap != null && dst != destBitmap && src != destBitmap){
			destBitmap.recycle();
		}
		sourceBitmap = src;
		destBitmap = dst;
		System.gc();
		int width = src.getWidth();
		int height = src.getHeight();
		
		// Buffers are created only when missing, invalid or of another size; existing matching
		// ones are kept as they are.
		if(!allocateBuffers(width,height))
		{
		    return false;
		}
		
		// Zero pan with STATE_INIT and fitted false makes the next onDraw recompute the fit for
		// the new size and refill the composite with dest.
		drawPath = new Path();
		panDx = 0;
		panDy = 0;
		scale = 1.0f;
		state = STATE_INIT;
		fitted = false;
		invalidate();
		return true;
	}	

	/**
	 * Any exception or Error while creating the buffers, such as OutOfMemoryError, leaves result
	 * false.
	 */
	private boolean allocateBuffers(int width, int height)
	{
	    boolean result = false;
	    
	    try
	    {
    		if(!BitmapUtils.isBitmapValid(tempBitmap)
    			|| tempBitmap.getWidth() != width || tempBitmap.getHeight() != height)
    		{
    		    tempBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    		    srcCanvas = new Canvas(tempBitmap);
    		}
    		if(!BitmapUtils.isBitmapValid(maskBitmap)
    			|| maskBitmap.getWidth() != width || maskBitmap.getHeight() != height)
    		{
    		    maskBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    		    maskCanvas = new Canvas(maskBitmap);
    		}
    		result = true;
	    }
	    catch (Exception e) {
	    }
	    catch (Error e) {
	    }
	
	    return result;
	}
	
	/**
	 * brushPaint, maskBrushPaint and blurPaint share round, white, anti-aliased stroke settings;
	 * maskBrushPaint paints the mask and blurPaint draws the settings sample. clearPaint wipes a
	 * canvas to transparent.
	 */
	private void initPaints() {
		brushPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		brushPaint.setDither(true);
		brushPaint.setStyle(Paint.Style.STROKE);
		brushPaint.setStrokeJoin(Paint.Join.ROUND);
		brushPaint.setStrokeCap(Paint.Cap.ROUND);
		brushPaint.setColor(Color.WHITE);

		maskBrushPaint = new Paint(brushPaint);
		blurPaint = new Paint(brushPaint);
		blurPaint.setColor(Color.WHITE);

		blackPaint = new Paint();
		blackPaint.setColor(Color.BLACK);
		blackPaint.setStyle(Paint.Style.FILL);

		clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		// Dash pattern of 4 dp on and 4 dp off with phase 1.
		PathEffect effect = new DashPathEffect(new float[] {4 * density,
				4 * density, 4 * density, 4 * density }, 1);

		dashPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		dashPaint.setStyle(Paint.Style.STROKE);

		// outlinePaint copies dashPaint before the dash effect is set, so it stays a solid 2 dp
		// black line under the 1 dp white dashes.
		outlinePaint = new Paint(dashPaint);
		outlinePaint.setStrokeWidth(2 * density);
		outlinePaint.setColor(Color.BLACK);

		dashPaint.setStrokeWidth(1 * density);
		dashPaint.setColor(Color.WHITE);
		dashPaint.setPathEffect(effect);

		// DST_IN keeps existing pixels only where the drawn bitmap has alpha; renderShape uses it
		// to cut the fill colour to the shape.
		dstInPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		dstInPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		
		// Applies the default size of 36, which also builds the blur filters from the default
		// blurRadius.
		setPaintSize(paintSize);
	}
	
	/**
	 * Only the STATE_IDLE branch of onDraw reads redraw.
	 */
	public void refresh()
	{
	    redraw = true;
	    invalidate();
	}

	/**
	 * Pixels per dp from DensityUtil.dip2px, kept as an int and used to scale fixed dp sizes.
	 */
	int density;

	/**
	 * Also creates the color engine and the 140x90 dp preview bitmap that onLayout's sample curve
	 * and viewRect are sized to.
	 */
	private void initDimensions(Context context) {
		BRUSH_SIZE = DensityUtil.dip2px(context, 24f);
		HANDLE_SIZE = DensityUtil.dip2px(context, 24f);
		MARGIN_SIZE = DensityUtil.dip2px(context, 8f);
		loupeSize = DensityUtil.dip2px(context, 36f);
		density = DensityUtil.dip2px(context, 1f);
		processor = ToolEngineFactory.createColorEngine(this.context);
		previewBitmap = Bitmap.createBitmap(140 * density, 90 * density,
				Bitmap.Config.ARGB_8888);
		if (previewBitmap != null && !previewBitmap.isRecycled()) {
			previewCanvas = new Canvas(previewBitmap);
		}
	}

	/**
	 * Every call switches to STATE_PREVIEW so onDraw overlays the brush sample, even for an
	 * unknown type that changes nothing; setIdle returns to the image.
	 */
	public void applyConfig(String type, int value) {
		if ("CONFIG_SIZE".equals(type)) {
			setPaintSize(value);
		} else if ("CONFIG_ALPHA".equals(type)) {
			setPaintAlpha(value);
		} else if ("CONFIG_BLUR".equals(type)) {
			setPaintBlur(value);
		}
		state = STATE_PREVIEW;
		invalidate();
	}

	public void setIdle() {
		state = STATE_IDLE;
		invalidate();
	}
	float brushScale = 1.0f;

	/**
	 * Maps progress 1..100 to 2..81.2 dp as 2 + (p-1)*0.8, so the default 36 gives 30 dp.
	 * blurPaint gets half the size, unscaled, because the preview bitmap is shown at twice its
	 * size.
	 */
	public void setPaintSize(int value) {
		int progress = clampProgress(1, 100, value);
		float size = 2 + (progress - 1) * 8 / 10.0f;
		BRUSH_SIZE = DensityUtil.dip2px(context, size);
		brushPaint.setStrokeWidth(BRUSH_SIZE / scale * brushScale);
		maskBrushPaint.setStrokeWidth(BRUSH_SIZE / scale * brushScale);
		blurPaint.setStrokeWidth(BRUSH_SIZE / 2 * brushScale);
		// The blur radius is blurRadius/120 of the stroke width, at least 2 px; with the default
		// 36 and a 90 px stroke it is 27 px.
		float blur_factor = blurRadius / 120f;
		float blurSize = brushPaint.getStrokeWidth() * blur_factor;
		float mask_blur_size = blurPaint.getStrokeWidth() * blur_factor;
		if (blurSize < 2) {
			blurSize = 2;
		}
		if (mask_blur_size < 2) {
			mask_blur_size = 2;
		}
		BlurMaskFilter blurFilter = new BlurMaskFilter(blurSize,
				BlurMaskFilter.Blur.NORMAL);
		BlurMaskFilter blurFilter2 = new BlurMaskFilter(mask_blur_size,
				BlurMaskFilter.Blur.NORMAL);
		brushPaint.setMaskFilter(blurFilter);
		maskBrushPaint.setMaskFilter(blurFilter);
		blurPaint.setMaskFilter(blurFilter2);
	}

	/**
	 * Integer arithmetic: 50 gives 127, 100 gives 255, and the clamp floor of 1 gives alpha 2.
	 */
	public void setPaintAlpha(int value) {
		int progress = clampProgress(1, 100, value);
		int alpha = (progress * 255) / 100;
		brushPaint.setAlpha(alpha);
		maskBrushPaint.setAlpha(alpha);
		blurPaint.setAlpha(alpha);
	}

	/**
	 * Stores the blur level and rebuilds the filters from the current stroke widths with the same
	 * fraction and 2 px floor as setPaintSize.
	 */
	public void setPaintBlur(int value) {
		blurRadius = clampProgress(1, 100, value);
		float blur_factor = blurRadius / 120f;
		float blurSize = brushPaint.getStrokeWidth() * blur_factor;
		float mask_blur_size = blurPaint.getStrokeWidth() * blur_factor;

		if (blurSize < 2) {
			blurSize = 2;
		}
		if (mask_blur_size < 2) {
			mask_blur_size = 2;
		}
		BlurMaskFilter blurFilter = new BlurMaskFilter(blurSize,
				BlurMaskFilter.Blur.NORMAL);
		BlurMaskFilter blurFilter2 = new BlurMaskFilter(mask_blur_size,
				BlurMaskFilter.Blur.NORMAL);
		brushPaint.setMaskFilter(blurFilter);
		maskBrushPaint.setMaskFilter(blurFilter);
		blurPaint.setMaskFilter(blurFilter2);
	}

	/**
	 * Centred 280x180 dp frame, set in onLayout, that previewBitmap is drawn into.
	 */
	Rect viewRect = new Rect();
	/**
	 * Half the side of the loupe square; initDimensions replaces this with 36 dp.
	 */
	private int loupeSize = 80;
	boolean initialized = true;

	
	/**
	 * Time of the previous logTick call.
	 */
	long lastTick;

	/**
	 * true shows the compare image and blocks editing touches through previewMode; false returns
	 * to the idle composite.
	 */
	public void setPreview(boolean flag) {
		Log.d("demo4", "flag:" + flag);
		state = flag ? STATE_COMPARE : STATE_IDLE;
		previewMode = flag;
		Log.d("demo4", "currentStatus:" + state);
		invalidate();
	}

	/**
	 * Clamps actualValue into [minValue, maxValue]; 150 with 1..100 gives 100.
	 */
	private int clampProgress(int minValue, int maxValue, int actualValue) {
		int out = (actualValue < minValue) ? minValue : actualValue;
		out = (out > maxValue) ? maxValue : out;
		return out;
	}

	/**
	 * Paint tools only switch brush colour. Fill tools reset composite and mask first, then pick
	 * the opposite brush: after filling with dest and a black mask, the brush paints white to
	 * reveal source. Other types keep maskState.
	 */
	public void setMask(ToolManager.ToolItem maskFillType) {
		switch (maskFillType.type) {
		case PAINT_MASK:
			maskState = ToolManager.findTool(ToolManager.ToolType.PAINT_MASK);
			break;
		case PAINT_SRC:
			maskState = ToolManager.findTool(ToolManager.ToolType.PAINT_SRC);
			break;
		case FILL_MASK:
			fillLayer(false);
			maskState = ToolManager.findTool(ToolManager.ToolType.PAINT_SRC);
			break;
		case FILL_SRC:
			fillLayer(true);
			maskState = ToolManager.findTool(ToolManager.ToolType.PAINT_MASK);
			break;

		default:
			break;
		}
		applyMaskMode();
	}
	

	/**
	 * Image-to-view scale, kept between minScale and minScale*MAX_ZOOM once fitted.
	 */
	float scale = 1f;
	/**
	 * Midpoint of the two fingers at the last move; -1 for both means this pinch has no anchor
	 * yet.
	 */
	float anchorXInit = -1;
	float anchorYInit = -1;

	 boolean zoomEnabled = true;
	
	/**
	 * Converts a view x to image pixels; offsetX 100 and scale 0.5 map x=300 to 400. Returns 0
	 * when scale is 0.
	 */
	public float toImageX(float x) {
		float xx = 0;
		if (scale != 0) {
			xx = (x - offsetX) / scale;
		}
		return xx;
	}

	public float toImageY(float y) {
		float yy = 0;
		if (scale != 0) {
			yy = (y - offsetY) / scale;
		}
		return yy;
	}

	/**
	 * Corner the loupe sits in; drawLoupe flips it when the finger enters that corner, and each
	 * stroke starts on the left.
	 */
	boolean loupeOnLeft = true;
	boolean loupeFlag = true;

	/**
	 * Wipes the composite and copies the whole source (hide true) or dest into it, then fills the
	 * mask with the matching colour so composite and mask agree. Does nothing if that bitmap is
	 * missing or recycled.
	 */
	private void fillLayer(boolean hide) {
		Bitmap bitmap = hide ? sourceBitmap : destBitmap;
		if (bitmap != null && !bitmap.isRecycled()) {
			srcCanvas.drawPaint(clearPaint);
			srcCanvas.drawBitmap(bitmap, 0, 0, null);
			maskCanvas.drawColor(hide ? 0xFFFFFFFF : 0xFF000000);
			state = STATE_IDLE;
			invalidate();
		}
	}

	
	/**
	 * Sample curve drawn in the preview bitmap, built in onLayout.
	 */
	Path outlinePath = new Path();

	/**
	 * Defaults on the 1..100 progress scale.
	 */
	private int blurRadius = 36;
	private int paintSize = 36;
	
	/**
	 * Frame size in dp, twice the 140x90 dp preview bitmap, so the sample appears at double size.
	 */
	final int FRAME_WIDTH = 280;
	final int FRAME_HEIGHT = 180;
	
    /**
     * On a size change, centres viewRect and rebuilds the sample as four quadratic segments from
     * (25, 45) dp, rising to about y 37.5 and dipping to about y 52.5, ending at (115, 45) dp;
     * integer division makes the positions approximate.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            viewWidth = getWidth();
            viewHeight = getHeight();
            int l = (viewWidth-density*FRAME_WIDTH)/2;
            int t = (viewHeight-density*FRAME_HEIGHT)/2;
            int r = l + density*FRAME_WIDTH;
            int b = t + density*FRAME_HEIGHT;
            viewRect.set(l,t,r,b);
            outlinePath.reset();
            int x1=density*50/2;
            int y1=density*90/2;
            int x2=density*75/2;;
            int y2=density*75/2;
            int x3=density*95/2;
            int y3=density*75/2;
            int x4=density*115/2;
            int y4=density*75/2;
            int x5=density*140/2;
            int y5=density*90/2;
            int x6=density*165/2;
            int y6=density*105/2;
            int x7=density*185/2;
            int y7=density*105/2;
            int x8=density*205/2;
            int y8=density*105/2;
            int x9=density*230/2;
            int y9=density*90/2;
            			
            outlinePath.moveTo(x1,y1);
            outlinePath.quadTo(x2,y2,x3, y3);
            outlinePath.quadTo(x4,y4,x5, y5);
            outlinePath.quadTo(x6,y6,x7, y7);
            outlinePath.quadTo(x8,y8,x9, y9);

        }
    }
	
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
	if (isEdit && !previewMode) {
	    return handleTouch(event);
	} else {
	    return super.onTouchEvent(event);
	}
    }
    
    /**
     * Always consumes the event. Positions are converted to image pixels with offsetX/offsetY and
     * scale, the same mapping imageMatrix applies.
     */
    public boolean handleTouch(MotionEvent event)
    {
	int action = event.getActionMasked();
	switch (action)
	{
	case MotionEvent.ACTION_DOWN:
	    if (event.getPointerCount() == 1)

	    {
		startStroke((event.getX() - offsetX) / scale, (event.getY() - offsetY) / scale);
		pinching = false;
	    }
	    break;
	case MotionEvent.ACTION_POINTER_DOWN:
	    // The count includes the new pointer, so 2 means the second finger just landed; its span
	    // and angle become the baselines for zoom and shape transforms.
	    if (event.getPointerCount() == 2 && zoomEnabled) {
		lastDistance = fingerSpan(event);
		startDistance = lastDistance;
		startAngle = calcAngle(event);
		pinching = true;
	    }
	    break;
	case MotionEvent.ACTION_MOVE:
	    if (event.getPointerCount() == 1 && !pinching) {
		state = STATE_DRAW;
		touchX = event.getX();
		touchY = event.getY();
		continueStroke((touchX - offsetX) / scale, (touchY - offsetY) / scale);
		invalidate();
	    } else if (event.getPointerCount() == 2 && drawShape) {
		state = STATE_DRAW;
		updateShapeTransform(event);
		invalidate();
	    } else if (event.getPointerCount() == 2 && zoomEnabled) {
		float centerX, centerY;
		centerX = (event.getX(0) + event.getX(1)) / 2f;
		centerY = (event.getY(0) + event.getY(1)) / 2f;

		// The first two-finger move of a pinch has no anchor yet, so its pan delta is zero.
		if (anchorXInit == -1 && anchorYInit == -1) {
		    recordAnchor(event);
		}
		panDx = centerX - anchorXInit;
		panDy = centerY - anchorYInit;

		// Drops the pan on an axis when it would pull an image edge into the view; if the image is
		// narrower than the view, one of the two tests always holds, so that axis never pans.
		if (offsetX + panDx > 0) {
		    panDx = 0;
		} else if (viewWidth - (offsetX + panDx) > scaledWidth) {
		    panDx = 0;
		}
		if (offsetY + panDy > 0) {
		    panDy = 0;
		} else if (viewHeight - (offsetY + panDy) > scaledHeight) {
		    panDy = 0;
		}

		recordCenter(event);
		boolean ifZoom = false;
		double currentDistance = fingerSpan(event);
		// At the zoom limit for this direction the move counts as a pan and lastDistance is kept,
		// so later ratios are measured from the last applied span.
		if (currentDistance > lastDistance) {
		    state = STATE_ZOOM_IN;
		} else {
		    state = STATE_ZOOM_OUT;
		}
		if ((state == STATE_ZOOM_IN && scale < minScale * MAX_ZOOM)
			|| (state == STATE_ZOOM_OUT && scale > minScale)) {
		    ifZoom = true;
		    // Example: a span growing from 200 to 220 px gives zoomRatio 1.1, and scale 0.5
		    // becomes 0.55 before the clamp.
		    zoomRatio = (float) (currentDistance / lastDistance);
		    scale *= zoomRatio;
		    if (scale > minScale * MAX_ZOOM) {
			scale = minScale * MAX_ZOOM;
		    } else if (scale < minScale) {
			scale = minScale;
		    }
		} else {
		    state = STATE_PAN;
		}
		invalidate();
		if (ifZoom) {
		    lastDistance = currentDistance;
		}
		// Re-anchors at the current midpoint, so the next move pans only by new motion.
		recordAnchor(event);
	    }
	    break;
	// With two fingers down this fires as one lifts; the pinch ends, but pinching stays true.
	case MotionEvent.ACTION_POINTER_UP:
	    if (event.getPointerCount() == 2 && zoomEnabled) {
		state = STATE_IDLE;
		invalidate();
		anchorXInit = -1;
		anchorYInit = -1;
	    }
	    break;
	case MotionEvent.ACTION_UP:
	    // finishGesture commits the shape's live transform on every lift.
	    finishGesture();
	    if (!pinching) {
		state = STATE_IDLE;
		invalidate();
		anchorXInit = -1;
		anchorYInit = -1;
	    }
	    break;
	default:
	    break;
	}
	return true;
    }

    /**
     * STATE_INIT fits the image and fills the composite with dest and a black mask; that fill sets
     * state to idle for later draws. Zoom states apply the pan and then re-lay out around the
     * pinch centre.
     */
    @Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		switch (state) {
		case STATE_INIT:
			fitToView();
			setMask(ToolManager.findTool(ToolManager.ToolType.FILL_MASK));
			brushPaint.setStrokeWidth(BRUSH_SIZE / scale * brushScale);
			maskBrushPaint.setStrokeWidth(BRUSH_SIZE / scale * brushScale);
			drawImage(canvas, false);
			drawPannedImage(canvas);
			layoutImage(canvas);
			break;
		case STATE_ZOOM_IN:
		case STATE_ZOOM_OUT:
			drawPannedImage(canvas);
			layoutImage(canvas);
			break;
		case STATE_PAN:
			drawPannedImage(canvas);
			break;
		case STATE_DRAW:
			drawEditing(canvas);
			break;
		case STATE_IDLE:
			if (!fitted) {
				fitToView();
			}
			drawImage(canvas, redraw);
			redraw = false;
			break;
		case STATE_PREVIEW:
			drawThumbnail(canvas);
			break;
		case STATE_COMPARE:
			drawCompare(canvas);
			break;
		default:
			break;
		}
	}



    /**
     * scaleY and skewY hold values committed by finishGesture. The live scale is the committed one
     * times the span ratio since the second finger landed, clamped to 0.4..2: 200 to 300 px gives
     * 1.5, and 200 to 600 px gives 3, clamped to 2.
     */
    private void updateShapeTransform(MotionEvent event)
    {
	if (currentShape != null) {
	    double operationDistance = fingerSpan(event);
	    currentShape.scaleX = currentShape.scaleY * (float) (operationDistance / lastDistance);
	    currentShape.scaleX = Math.max(0.4f, currentShape.scaleX);
	    currentShape.scaleX = Math.min(2.0f, currentShape.scaleX);

	    float rotateAngle = calcAngle(event);
	    currentShape.skewX = currentShape.skewY - (rotateAngle - startAngle);
	}
    } 
	/**
	 * Degrees of the vector from finger 1 to finger 0, measured from the y axis via atan2(dx, dy);
	 * finger 0 directly below gives 0 and directly right gives 90. It falls as the fingers turn
	 * clockwise on screen, so subtracting its change makes the clockwise postRotate follow them.
	 */
	private float calcAngle(MotionEvent event) {
		float angle = 0;
		float x1 = event.getX(0);
		float x2 = event.getX(1);
		float y1 = event.getY(0);
		float y2 = event.getY(1);
		float X = x1 - x2;
		float Y = y1 - y2;
		angle = (float) Math.toDegrees(Math.atan2(X, Y));
		return angle;
	}

	Paint dstInPaint;

	/**
	 * Redraws the sample curve on black with blurPaint, so it reflects the current size, alpha and
	 * blur, then scales it into viewRect over the image.
	 */
	private void drawThumbnail(Canvas canvas) {
		if (previewCanvas != null) {
			previewCanvas.drawPaint(clearPaint);
			previewCanvas.drawPaint(blackPaint);
			previewCanvas.drawPath(outlinePath, blurPaint);
		}
		canvas.drawBitmap(tempBitmap, imageMatrix, null);
		if (previewBitmap != null && !previewBitmap.isRecycled()) {
			canvas.drawBitmap(previewBitmap, null, viewRect, null);
		}
	}

	/**
	 * Only selects which branch drawEditing and drawImage take; it creates no shape.
	 */
	public void setDrawShape(boolean drawShape) {
		this.drawShape = drawShape;
	}

	public void setShapeManager(MaskShapeLibrary manager) {
		this.shapeManager = manager;
	}

	/**
	 * An empty name drops the shape and leaves shape mode. Otherwise a live layer is renamed,
	 * keeping its transform, or a new one sized to sourceBitmap is made; the next idle draw loads
	 * the named SVG because drawImage rebuilds with fill true.
	 */
	public void setCurrentShape(String shapeName) {
	    	if (TextUtils.isEmpty(shapeName)) {
	    	    	if (currentShape != null) {
	    	    	    	currentShape.release();
	    	    	    	currentShape = null;
	    	    	}
	    	    	drawShape = false;
	    	    	state = STATE_IDLE;
	    		invalidate();
	    	} else {
	
	    	    	if (currentShape != null && !currentShape.recycled) {
	    	    	    	currentShape.name = shapeName;
	    	    	    	drawShape = true;
	    	    	    	state = STATE_IDLE;
	    			invalidate();
	    		} else {
	    			currentShape = new ImageLayer(shapeName,sourceBitmap.getWidth(),sourceBitmap.getHeight());
	    			drawShape = true;
	    	    	    	state = STATE_IDLE;
	    			invalidate();
	    		}
	    	}
	}

    /**
     * Draws the shape once more, at its current transform, straight into the mask so it stays
     * painted, then releases the layer and returns to idle.
     */
    public void cancelShape()
    {
        if (currentShape != null)
        {
            drawShapeItem(maskCanvas, true);
            if (currentShape != null)
            {
                currentShape.release();
            }
            currentShape = null;
            state = STATE_IDLE;
            invalidate();
        }
    }
	
    // Rebuilds the shape bitmap when needed and draws it at the current drag position.
    private boolean drawShapeItem(Canvas canvas,boolean fill) {
  	// Returns false when there is no library or layer, loading or rendering fails, or the bitmap
  	// is gone; callers then skip the outline.
  	boolean ret = false;
  	if(shapeManager == null || currentShape == null)
  	{
  	    return ret;
  	}
  	
  	// fill forces a fresh load and render at the current scaleX, so scaleZ catches up and
  	// baseScale becomes 1; without fill, only the matrix changes.
  	if(currentShape.svg == null || fill)
  	{
  	    try
  	    {
	  	    if (currentShape.bitmap != null) {
		  		currentShape.bitmap.recycle();
		  	}
	
	  	    	currentShape.svg = shapeManager.findShape(currentShape.name).loadSvg();
	  		currentShape.bitmap = renderShape(currentShape);
	  		currentShape.matrix = new Matrix();
  	    }
  	    catch (Exception e) {
  	        return ret;
  	    } 
  	    catch (Error e) {
  	        return ret;
  	    }
  	}
  	if(currentShape.bitmap == null || currentShape.bitmap.isRecycled())
  	{
  	    return ret;
  	}
  	
  	float cX = currentShape.bitmap.getWidth() / 2.0f;
  	float cY = currentShape.bitmap.getHeight() / 2.0f;
  	// Shape centre in image pixels is the committed centre plus the drag, clamped to the image:
  	// pivot (300, 200) and a drag from (100, 100) to (150, 80) give (350, 180).
  	currentShape.translateX = endX - startX + currentShape.pivotX;
	currentShape.translateX = Math.max(currentShape.translateX, 0);
	currentShape.translateX = Math.min(currentShape.translateX, sourceBitmap.getWidth());
	currentShape.translateY = endY - startY + currentShape.pivotY;
	currentShape.translateY = Math.max(currentShape.translateY, 0);
	currentShape.translateY = Math.min(currentShape.translateY, sourceBitmap.getHeight());
	// The bitmap was rendered at scaleZ, so only the remaining ratio is applied: rendered at 1.5
	// and pinched to 1.8 gives 1.2.
	float baseScale = currentShape.scaleX / currentShape.scaleZ;

  	// Rotates and scales about the bitmap centre, then moves that centre to translateX/translateY.
  	currentShape.matrix.reset();
	currentShape.matrix.postRotate(currentShape.skewX, cX, cY);
	currentShape.matrix.postScale(baseScale, baseScale, cX, cY);
	currentShape.matrix.postTranslate(currentShape.translateX - cX, currentShape.translateY - cY);	

  	canvas.drawBitmap(currentShape.bitmap, currentShape.matrix, dashPaint);
  	ret = true;
  	
  	return ret;
    }

	private boolean drawShapeItem(Canvas canvas) {
	    return drawShapeItem(canvas,false);
	}

	/**
	 * Records the clamped touch point as both drag start and end, while the unclamped point starts
	 * the path and lastX/lastY.
	 */
	private void startStroke(float x, float y) {
		loupeOnLeft = true;
		drawPath.reset();
		drawPath.moveTo(x, y);
		lastX = x;
		lastY = y;
		startX = endX = (int) x;
		startX = Math.max(startX, 0);
		startX = Math.min(startX, sourceBitmap.getWidth());
		endX = startX;
		startY = endY = (int) y;
		startY = Math.max(startY, 0);
		startY = Math.min(startY, sourceBitmap.getHeight());
		endY = startY;

	}

	/**
	 * The drag end updates on every move, but the path grows only after 4 image pixels on either
	 * axis. The control point is the midpoint, so each segment is a straight line.
	 */
	private void continueStroke(float x, float y) {
		endX = (int) x;
		endX = Math.max(endX, 0);
		endX = Math.min(endX, sourceBitmap.getWidth());

		endY = (int) y;
		endY = Math.max(endY, 0);
		endY = Math.min(endY, sourceBitmap.getHeight());

		float dX = Math.abs(x - lastX);
		float dY = Math.abs(y - lastY);
		if (dX >= 4 || dY >= 4) {
			drawPath.quadTo((lastX + x) / 2, (lastY + y) / 2, x, y);
			lastX = x;
			lastY = y;
		}
	}

	/**
	 * Commits the shape's live scale, rotation and centre as the base for the next gesture;
	 * without this the next drag or pinch would start from the old values.
	 */
	private void finishGesture() {
		endX = startX = endY = startY = 0;
		if (currentShape != null) {
			currentShape.scaleY = currentShape.scaleX;
			currentShape.skewY = currentShape.skewX;
			currentShape.pivotX = currentShape.translateX;
			currentShape.pivotY = currentShape.translateY;
		}
	}

	/**
	 * In shape mode the mask is copied into tempBitmap and the shape drawn over it, and tempBitmap
	 * is passed where the brush branch passes maskBitmap, so maskBitmap stays unchanged until
	 * cancelShape.
	 */
	private void drawEditing(Canvas canvas) {
		if (drawShape) {
			if (currentShape != null) {
			    	srcCanvas.drawBitmap(maskBitmap, 0, 0, null);
			    	
			    	boolean shapeDrawn = drawShapeItem(srcCanvas);

				processor.render(sourceBitmap, destBitmap, tempBitmap,
						tempBitmap, 0);
				canvas.drawBitmap(tempBitmap, imageMatrix, null);
				if (shapeDrawn) {
					drawShapeOutline(canvas);
				}
			} else {
				canvas.drawBitmap(tempBitmap, imageMatrix, null);
			}
		} else {
			// Only the segment since the last frame is drawn on the mask, then the path is cut
			// back to its last point, so a translucent brush does not go over earlier segments of
			// the same stroke again.
			maskCanvas.drawPath(drawPath, maskBrushPaint);
			processor.render(sourceBitmap, destBitmap, maskBitmap, tempBitmap,
					0);
			drawPath.reset();
			drawPath.moveTo(lastX, lastY);
			canvas.drawBitmap(tempBitmap, imageMatrix, null);
			drawLoupe(canvas);
		}
	}

	/**
	 * Logs the milliseconds since the previous call under the given tag.
	 */
	private void logTick(String tag) {
		long curr = System.currentTimeMillis();
		Log.d("toolwiz-tick", tag + ":" + (curr - lastTick));
		lastTick = curr;
	}

	// Magnifier in a top corner; switches sides when the finger moves under it.
	private void drawLoupe(Canvas c) {
		// The window is a square of side 2*loupeSize in a top corner, showing the composite at the
		// view's own scale.
		Path p = new Path();
        p.addRect(0, 0, loupeSize * 2, loupeSize * 2, Path.Direction.CW);

		// Despite their names, these are the image's bottom and right edges in view coordinates.
		float imageHeight = offsetY + tempBitmap.getHeight() * scale;
		float imageWidth = offsetX + tempBitmap.getWidth() * scale;
		
		float markerX = touchX;
		float markerY = touchY;
		if(this.touchX < loupeSize * 2 && this.touchY < loupeSize * 2
				&& loupeOnLeft)
		{
		    this.loupeOnLeft = false;
		}
		else if(this.touchX > c.getWidth() - loupeSize * 2 && this.touchY < loupeSize * 2
				&& !loupeOnLeft){
		    this.loupeOnLeft = true;
		}
		// Clamps the window centre so it never looks past the image: with loupeSize 108 px and
		// offsetY 0, a touch at y 40 shows the area centred at y 108.
		if (touchY < loupeSize + offsetY
				|| touchY > imageHeight - loupeSize
				|| touchX < loupeSize + offsetX
				|| touchX > imageWidth - loupeSize) {
		    if (touchY < loupeSize + offsetY) {
			markerY = (touchY + (offsetY + loupeSize - touchY));

		    }
		    if (touchY > imageHeight - loupeSize) {
			markerY = (touchY - (touchY - imageHeight + loupeSize));
		    }
		    if (touchX < loupeSize + offsetX) {
			markerX = (touchX + (loupeSize + offsetX - touchX));
		    }
		    if (touchX > imageWidth - loupeSize) {
			markerX = (touchX - (touchX - imageWidth + loupeSize));
		    }
		}
        // This leaves the canvas translated and clipped, so drawEditing calls it last.
        if (loupeOnLeft) {
			c.translate(0, 0);
        } else {
			c.translate(c.getWidth() - loupeSize * 2, 0);
		}
       c.clipPath(p);

			// Shifts so the marker point lands at the window centre (loupeSize, loupeSize).
			c.translate(loupeSize - (1* markerX), loupeSize - (1* markerY));
		c.drawBitmap(tempBitmap, imageMatrix, null);

		Paint paint = new Paint();
		paint.setAntiAlias(true);

		paint.setColor(0x77f0f0f0);
		paint.setStyle(Paint.Style.FILL);
		// The translucent dot and orange ring, radius loupeSize/2, mark the finger; the white
		// rectangle, inset 1 px, frames the window.
		c.drawCircle(touchX, touchY, loupeSize / 2, paint);

		paint.setColor(0xffffac00);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(4);
		c.drawCircle(touchX, touchY, loupeSize / 2, paint);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2.5f);
        paint.setColor(Color.WHITE);
        c.drawRect(new RectF(markerX - loupeSize + 1, markerY
                - loupeSize + 1, markerX + loupeSize - 1, markerY + loupeSize - 1),
                paint);
	}



	/**
	 * Shows compareBitmap when a live one is set, else the source, at the current zoom.
	 */
	private void drawCompare(Canvas canvas) {
		if (compareBitmap != null && !compareBitmap.isRecycled()) {
			canvas.drawBitmap(compareBitmap, imageMatrix, null);
		} else {
			canvas.drawBitmap(sourceBitmap, imageMatrix, null);
		}
	}

	/**
	 * Recomputes the matrix after a zoom step: an axis where the image was smaller than the view
	 * is centred, otherwise the pinch centre keeps pointing at the same image pixel, clamped so no
	 * gap opens at an edge.
	 */
	private void layoutImage(Canvas canvas) {
		float left, top;
		brushPaint.setStrokeWidth(BRUSH_SIZE / scale * brushScale);
		maskBrushPaint.setStrokeWidth(BRUSH_SIZE / scale * brushScale);
		imageMatrix.reset();
		imageMatrix.postScale(scale, scale);
		float mappedImageWidth = tempBitmap.getWidth() * scale;
		float mappedImageHeight = tempBitmap.getHeight() * scale;
		// scaledWidth still holds the size before this step, so the test uses the previous zoom.
		if (scaledWidth < viewWidth) {
			left = (viewWidth - mappedImageWidth) / 2;
		} else {
			// Example: offsetX -100, centre 500 and zoomRatio 1.1 give left -160; the image pixel
			// under x=500 stays (500+100)/s = (500+160)/(1.1*s).
			left = offsetX * zoomRatio + pinchCenterX * (1.0f - zoomRatio);
			if (left > 0) {
				left = 0;
			} else if (viewWidth - left > mappedImageWidth) {
				left = viewWidth - mappedImageWidth;
			}
		}
		if (scaledHeight < viewHeight) {
			top = (viewHeight - mappedImageHeight) / 2;
		} else {
			top = offsetY * zoomRatio + pinchCenterY * (1.0f - zoomRatio);
			if (top > 0) {
				top = 0;
			} else if (viewHeight - top > mappedImageHeight) {
				top = viewHeight - mappedImageHeight;
			}
		}
		imageMatrix.postTranslate(left, top);
		offsetX = left;
		offsetY = top;
		scaledWidth = mappedImageWidth;
		scaledHeight = mappedImageHeight;
		canvas.drawBitmap(tempBitmap, imageMatrix, null);
	}

	/**
	 * The moved offset persists, feeding the following layoutImage and later draws.
	 */
	private void drawPannedImage(Canvas canvas) {
		imageMatrix.reset();
		float left = offsetX + panDx;
		float top = offsetY + panDy;
		imageMatrix.postScale(scale, scale);
		imageMatrix.postTranslate(left, top);
		offsetX = left;
		offsetY = top;
		canvas.drawBitmap(tempBitmap, imageMatrix, null);
	}

	/**
	 * Picks the scale that shows the whole image centred, and that scale becomes minScale. A
	 * 500x400 image in a 1000x1500 view gets 2.0 and sits at y 350; a 2000x1000 image gets 0.5,
	 * size 1000x500, top 500.
	 */
	private void fitToView() {
		if (tempBitmap != null) {
			float leftOut = 0, topOut = 0;
			offsetY = 0;
			offsetX = 0;
			minScale = 1.0f;
			scale = 1.0f;
			imageMatrix.reset();
			int imageWidth = tempBitmap.getWidth();
			int imageHeight = tempBitmap.getHeight();
			if (imageWidth <= viewWidth && imageHeight <= viewHeight) {
				float matching = 0;
				float ratioH = viewWidth / (imageWidth * 1.0f);
				float ratioV = viewHeight / (imageHeight * 1.0f);
				if (ratioH > ratioV) {
					matching = (viewHeight) / (imageHeight * 1.0f);
				} else {
					matching = (viewWidth) / (imageWidth * 1.0f);
				}
				imageMatrix.postScale(scale, scale);
				topOut = (viewHeight - (imageHeight * matching)) / 2f;
				leftOut = (viewWidth - (imageWidth * matching)) / 2f;
				imageMatrix.postTranslate(leftOut, topOut);
				minScale = matching;
				scale = matching;
				offsetX = leftOut;
				offsetY = topOut;
				scaledWidth = imageWidth * minScale;
				scaledHeight = imageHeight * minScale;

			} else if (imageWidth / (viewWidth * 1.0f) > imageHeight / (viewHeight * 1.0f)) {
				float matching = viewWidth / (imageWidth * 1.0f);
				imageMatrix.postScale(matching, matching);
				topOut = (viewHeight - (imageHeight * matching)) / 2f;
				imageMatrix.postTranslate(0, topOut);
				offsetY = topOut;
				minScale = matching;
				scale = matching;
				scaledWidth = imageWidth * minScale;
				scaledHeight = imageHeight * minScale;
			} else {
				float matching = viewHeight / (imageHeight * 1.0f);
				imageMatrix.postScale(matching, matching);
				leftOut = (viewWidth - (imageWidth * matching)) / 2f;
				imageMatrix.postTranslate(leftOut, 0);
				offsetX = leftOut;
				minScale = matching;
				scale = matching;
				scaledWidth = imageWidth * minScale;
				scaledHeight = imageHeight * minScale;
			}
			fitted = true;
		}
	}


	/**
	 * setColor would also overwrite the alpha, so the alpha chosen by setPaintAlpha is saved and
	 * restored. A missing tool defaults to PAINT_MASK, and any pending path is cleared.
	 */
	private void applyMaskMode() {
		if(maskState == null){
			maskState = ToolManager.findTool(ToolManager.ToolType.PAINT_MASK);
		}
		if(maskState.type == ToolManager.ToolType.PAINT_SRC){
			int alpha = maskBrushPaint.getAlpha();
			maskBrushPaint.setColor(Color.WHITE);
			maskBrushPaint.setAlpha(alpha);
		} else if(maskState.type == ToolManager.ToolType.PAINT_MASK){
			int alpha = maskBrushPaint.getAlpha();
			maskBrushPaint.setColor(Color.BLACK);
			maskBrushPaint.setAlpha(alpha);
		}
		if (drawPath != null) {
			drawPath.reset();
		}
	}

	/**
	 * In shape mode the shape is rebuilt from its SVG on every call and laid over a mask copy as
	 * in drawEditing. Otherwise the processor runs only when request is set, and plain redraws
	 * reuse the last composite.
	 */
	private void drawImage(Canvas canvas, boolean request) {
		if(drawShape && currentShape != null){
			srcCanvas.drawBitmap(maskBitmap, 0, 0, null);
			boolean shapeDrawn = drawShapeItem(srcCanvas, true);
			processor.render(sourceBitmap, destBitmap, tempBitmap, tempBitmap,
					0);
			canvas.drawBitmap(tempBitmap, imageMatrix, null);
			if (shapeDrawn) {
				drawShapeOutline(canvas);
			}
		} else {
			imageMatrix.reset();
			imageMatrix.postScale(scale, scale);
			imageMatrix.postTranslate(offsetX, offsetY);
			if (request) {
				processor.render(sourceBitmap, destBitmap, maskBitmap,
						tempBitmap, 0);
			}
			if (tempBitmap != null && !tempBitmap.isRecycled()) {
				canvas.drawBitmap(tempBitmap, imageMatrix, null);
			}
		}
	}
	Path shapePath = new Path();
	/**
	 * Maps the shape bitmap's corners through the shape matrix and then imageMatrix into view
	 * pixels, and draws the quadrilateral solid black then dashed white so it shows on any
	 * background; it relies on drawShapeItem having just built the bitmap and matrix.
	 */
	private void drawShapeOutline(Canvas canvas) {
		
		int width, height;
		width = currentShape.bitmap.getWidth();
		height = currentShape.bitmap.getHeight();
		float[] pos = new float[8];
		pos[0] = 0;
		pos[1] = 0;
		pos[2] = width;
		pos[3] = 0;
		pos[4] = width;
		pos[5] = height;
		pos[6] = 0;
		pos[7] = height;
		currentShape.matrix.mapPoints(pos);
		imageMatrix.mapPoints(pos);
		shapePath.reset();
		shapePath.moveTo(pos[6], pos[7]);
		shapePath.lineTo(pos[0], pos[1]);
		shapePath.lineTo(pos[2], pos[3]);
		shapePath.lineTo(pos[4], pos[5]);
		shapePath.lineTo(pos[6], pos[7]);
	
		canvas.drawPath(shapePath, outlinePaint);
		canvas.drawPath(shapePath, dashPaint);
	}

	/**
	 * Distance between the first two pointers: 300 px for (0, 0) and (180, 240).
	 */
	private double fingerSpan(MotionEvent event) {
		float spanX = Math.abs(event.getX(0) - event.getX(1));
		float spanY = Math.abs(event.getY(0) - event.getY(1));
		return Math.sqrt(spanX * spanX + spanY * spanY);
	}

	/**
	 * Pinch midpoint that layoutImage keeps fixed while zooming.
	 */
	private void recordCenter(MotionEvent event) {
		float x0, y0, x1, y1;
		x0 = event.getX(0);
		y0 = event.getY(0);
		x1 = event.getX(1);
		y1 = event.getY(1);
		pinchCenterX = (x0 + x1) / 2;
		pinchCenterY = (y0 + y1) / 2;
	}

	/**
	 * Midpoint that pan deltas are measured from.
	 */
	private void recordAnchor(MotionEvent event) {
		float x0, y0, x1, y1;
		x0 = event.getX(0);
		y0 = event.getY(0);
		x1 = event.getX(1);
		y1 = event.getY(1);
		anchorXInit = (x0 + x1) / 2;
		anchorYInit = (y0 + y1) / 2;
	}


	/**
	 * Live transform is in scaleX, skewX and translateX/Y; committed base in scaleY, skewY and
	 * pivotX/Y; scaleZ is the scale the bitmap was rendered at.
	 */
	ImageLayer currentShape;
	MaskShapeLibrary shapeManager;
	boolean drawShape = false;

	/**
	 * Renders the SVG to a square of half the source's shorter side times scaleX, 400 px for a
	 * 1200x800 source at scale 1, filled with the brush colour and cut to the SVG's alpha. Returns
	 * null if the bitmap cannot be created.
	 */
	private Bitmap renderShape(ImageLayer bm) {
		Bitmap bitmap = null;
		if (bm != null) {
			int shapeBmSize = (int) (Math.min(sourceBitmap.getWidth(),
					sourceBitmap.getHeight())
					/ 2 * bm.scaleX);
			bm.scaleZ = bm.scaleX;
			Bitmap shapeBitmap = bm.svg.renderBitmap(shapeBmSize, shapeBmSize);
			try
			{
			    bitmap = Bitmap.createBitmap(shapeBmSize, shapeBmSize,
				    Bitmap.Config.ARGB_8888);				
			}
			catch (Exception e) {
			} 
			catch (Error e) {
			}
		
			if(bitmap == null)
			{
			    return bitmap;
			}
			
			Canvas c = new Canvas(bitmap);
			if(maskState.type == ToolManager.ToolType.PAINT_SRC){
				c.drawColor(Color.WHITE);
			} else {
				c.drawColor(Color.BLACK);
			}
			c.drawBitmap(shapeBitmap, 0, 0, dstInPaint);
			shapeBitmap.recycle();
		}
		return bitmap;
	}

	/**
	 * Color engine from ToolEngineFactory, created in initDimensions; every render call goes
	 * through it.
	 */
	DecolorProcess processor;


}
