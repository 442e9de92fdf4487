/*
 * Composites stickers onto an off-screen base bitmap and shows it fitted, zoomable and pannable,
 * with a separate mask layer drawn above it. Placed stickers are painted into baseBitmap through
 * baseCanvas. The selected sticker lives only in currentSticker and stickerBitmap and is drawn
 * live each frame until adding, selecting or deselecting paints it into the base. Touches go
 * either to sticker editing (drag, the rotate, scale, close and flip handles, and tap-to-select)
 * or, in frame mode, to mask strokes with two-finger pan and zoom; each handler sets mode before
 * invalidate so onDraw picks the matching drawing branch. resetLayers must run first, because it
 * creates the bitmaps, canvases, icons and sticker list that everything else uses.
 */
package com.torrorex.filter.edit.view.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.torrorex.common.util.DensityUtil;
import com.torrorex.filter.R;
import com.torrorex.filter.edit.effect.EffectProcessor;
import com.torrorex.filter.edit.effect.FilterProcessors;
import com.torrorex.filter.edit.function.sticker.StickerInfo;
import com.torrorex.filter.edit.function.sticker.StickerLoader;
import com.torrorex.filter.edit.function.sticker.TouchTransformHelper;
import com.torrorex.filter.edit.view.maskview.ToolManager;
import com.torrorex.photo.image.engine.DecolorProcess;
import com.torrorex.photo.image.engine.ToolEngineFactory;

import java.util.ArrayList;
import java.util.List;

public class StickerFrameView extends View {
    public static final int TOUCH_MODE_NORMAL = 0;
    public static final int TOUCH_MODE_FRAME = 1;

    /**
     * Measured in content pixels, because continueDraw compares points after dividing by scale; at
     * scale 0.5 it equals 2 screen pixels.
     */
    static final float MIN_MOVE_DISTANCE = 4F;

    /**
     * The mode selects the onDraw branch. MODE_INIT makes the next draw run layoutContent. SCALE
     * and PAN come from pinches, and DRAW comes from mask strokes. MODE_LONG_PRESS, set by
     * enterLongPress, falls to the default drawing branch.
     */
    static final int MODE_NORMAL = 0;
    static final int MODE_INIT = 1;
    static final int MODE_LONG_PRESS = 2;
    static final int MODE_SCALE = 3;
    static final int MODE_PAN = 4;
    static final int MODE_DRAW = 5;

    /**
     * Holds the placed stickers that are not selected, in paint order. The selected sticker is
     * kept out of this list, so baseBitmap can be repainted without it and it is never drawn
     * twice.
     */
    private ArrayList<StickerItem> stickers;
    private Context appContext;
    StickerLoader resourceManager;
    int mode = MODE_NORMAL;
    int touchType = TOUCH_MODE_NORMAL;
    DecolorProcess imageSession;
    /**
     * Maps content (bitmap) pixels to view pixels as a scale followed by an offset. layoutContent,
     * fitContent and applyPan rebuild it, and the base, the mask, the live sticker and the edge
     * fills are all drawn through it.
     */
    Matrix baseMatrix = new Matrix();

    Bitmap stickerBitmap;
    public StickerItem currentSticker;
    /**
     * stickerMatrix is the sticker's own matrix followed by baseMatrix, mapping sticker pixels to
     * view pixels. drawMatrix is a scratch copy that may also get a horizontal flip about the
     * sticker centre.
     */
    Matrix stickerMatrix = new Matrix();
    Matrix drawMatrix = new Matrix();

    /**
     * Both layers are created at the same content size in resetLayers, so one baseMatrix places
     * either of them on screen.
     */
    private Bitmap baseBitmap;
    private Bitmap maskBitmap;
    private Canvas baseCanvas;
    private Canvas maskCanvas;
    ToolManager.ToolItem maskState;
    LongPressTask longPressTask;
    /**
     * Current zoom, in view pixels per content pixel. toContentX and toContentY divide by it, and
     * the mask stroke width is divided by it.
     */
    float scale = 1;
    long pressTime;

    private Path drawPath = new Path();
    /**
     * Held in view pixels. Dividing by scale before it is set on maskPaint keeps strokes the same
     * width on screen at any zoom.
     */
    static float maskStrokeWidth;
    private int unitPx;
    private Paint bitmapPaint;
    private Paint fillPaint;
    private Paint clearPaint;
    private Paint borderPaint;
    private Paint handlePaint;
    private Paint dashPaint;
    private Paint maskPaint;
    private Paint stickerPaint;
    private Handler handler = new Handler();
    private float[] centerPoint = new float[2];

    RectF leftMarginRect = new RectF();
    RectF rightMarginRect = new RectF();
    RectF tempRect = new RectF();
    RectF leftCropArea = new RectF();
    RectF rightCropArea = new RectF();

    Bitmap closeIcon;
    Bitmap scaleIcon;
    Bitmap rotateIcon;
    Bitmap convertIcon;
    RectF closeIconRect = new RectF();
    RectF scaleIconRect = new RectF();
    RectF rotateIconRect = new RectF();
    RectF convertIconRect = new RectF();
    RectF closeHitRect = new RectF();
    RectF scaleHitRect = new RectF();
    RectF rotateHitRect = new RectF();
    RectF convertHitRect = new RectF();

    PaintFlagsDrawFilter drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    /**
     * Value 1 turns on the square crop overlay, whose strips setRectModel computes. drawEdges
     * fills those strips for any nonzero value.
     */
    int rectModel = 0;
    boolean longPressFired = false;
    /**
     * Set once a second finger starts a pinch, and cleared only by the next ACTION_DOWN. This
     * stops single-finger drawing or dragging from resuming when one finger of a pinch lifts.
     */
    boolean multiTouch = false;
    TouchTransformHelper gestureTracker = new TouchTransformHelper();

    /**
     * Scratch objects shared by hitTest and drawStickerLayer, so nothing is allocated for each
     * event or frame.
     */
    Path hitPath = new Path();
    Region hitRegion = new Region();
    Region clipRegion = new Region();
    RectF hitBounds = new RectF();

    public StickerFrameView(Context context) {
        super(context);
        init(context);
    }

    public StickerFrameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public StickerFrameView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.appContext = context;
        // BlurMaskFilter is not supported on hardware-accelerated canvases on older Android
        // versions, so the view renders in software and the blurred mask brush shows.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        imageSession = ToolEngineFactory.createColorEngine(appContext);
        // unitPx must be set before initPaints, which sizes the border, handle and dash strokes
        // from it. The maskStrokeWidth set here is replaced by initPaints' call to setMaskSize.
        unitPx = DensityUtil.dip2px(appContext, 1F);
        magnifierRadius = DensityUtil.dip2px(appContext, 36F);
        maskStrokeWidth = DensityUtil.dip2px(appContext, 24F);
        initPaints();
        effectProcessor = FilterProcessors.create();
    }

    public void setResMgr(StickerLoader resMgr) {
        this.resourceManager = resMgr;
    }

    public interface OperationListener {
        void onCleared();

        void onSelected(StickerItem item);
    }

    OperationListener operation;

    public void setOperation(OperationListener operation) {
        this.operation = operation;
    }

    /**
     * Any value other than TOUCH_MODE_FRAME falls back to normal sticker editing.
     */
    public void setTouchType(int touchType) {
        if (TOUCH_MODE_FRAME == touchType) {
            this.touchType = TOUCH_MODE_FRAME;
        } else {
            this.touchType = TOUCH_MODE_NORMAL;
        }
    }

    /**
     * Width and height must be positive, because Bitmap.createBitmap throws on zero. The sticker
     * list is replaced, so previously placed stickers are dropped. MODE_INIT makes the next onDraw
     * fit the new base into the view and clear the mask.
     */
    public void resetLayers(int width, int height) {
        recycleBitmaps();
        Log.d("demo123", "resetView:" + width + "|" + height);
        baseBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        maskBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        baseCanvas = new Canvas(baseBitmap);
        maskCanvas = new Canvas(maskBitmap);

        closeIcon = BitmapFactory.decodeResource(appContext.getResources(), R.mipmap.sticker_focus_close);
        scaleIcon = BitmapFactory.decodeResource(appContext.getResources(), R.mipmap.ic_sticker_scale_r);
        rotateIcon = BitmapFactory.decodeResource(appContext.getResources(), R.mipmap.ic_rotate);
        convertIcon = BitmapFactory.decodeResource(appContext.getResources(), R.mipmap.ic_sticker_convert);
        stickers = new ArrayList<StickerItem>();

        mode = MODE_INIT;
        invalidate();
    }

    /**
     * Bitmaps are recycled but their references are kept, which is why drawing and sticker code
     * test isRecycled before use.
     */
    public void recycleBitmaps() {
        currentSticker = null;
        if (null != baseBitmap) {
            baseBitmap.recycle();
        }
        if (null != maskBitmap) {
            maskBitmap.recycle();
        }
        currentSticker = null;
        if (null != stickerBitmap) {
            stickerBitmap.recycle();
        }
        if (null != closeIcon) {
            closeIcon.recycle();
        }
        if (null != rotateIcon) {
            rotateIcon.recycle();
        }
        if (null != scaleIcon) {
            scaleIcon.recycle();
        }
        if (null != convertIcon) {
            convertIcon.recycle();
        }
    }

    /**
     * The copy is mutable and independent of the view. It holds only the painted stickers; the
     * selected one appears in it only after deselectCurrent or resetAll paints it into the base.
     */
    public Bitmap copyBaseBitmap() {
        return (null == baseBitmap) ? null : baseBitmap.copy(Bitmap.Config.ARGB_8888, true);
    }

    public Bitmap getBaseBitmap() {
        return baseBitmap;
    }

    /**
     * Drops the selected sticker without painting it into the base, which deletes it. operation is
     * called without a null check, so setOperation must come first.
     */
    public void clearCurrent() {

        currentSticker = null;
        if (null != stickerBitmap) {
            stickerBitmap.recycle();
        }
        mode = MODE_NORMAL;
        invalidate();

        operation.onCleared();
    }

    /**
     * Loads the sticker with hue 0 and sizes it to a quarter of the base's shorter side. For
     * example, a 1200x800 base and a 300-pixel-wide sticker give 800 / 4 / 300 ≈ 0.667. The matrix
     * rotates and scales about the bitmap centre, then moves that centre to the base centre. Any
     * previous selection is pushed to the list and painted straight onto baseCanvas, which avoids
     * a full redraw.
     */
    public void addSticker(StickerInfo info) {
        Bitmap res = loadStickerBitmap(info.getPackageName(), 0);
        if (null == res || res.isRecycled()) {
            return;
        }

        RectF bounds = new RectF(0, 0, res.getWidth(), res.getHeight());
        StickerItem child = new StickerItem(info.getPackageName(), bounds);
        child.centerX = res.getWidth() / 2F;
        child.centerY = res.getHeight() / 2F;
        child.scale = Math.min(baseBitmap.getWidth(), baseBitmap.getHeight()) / 4F / res.getWidth();
        child.savedScale = child.scale;
        child.rotation = 0F;
        child.savedRotation = 0F;
        child.posX = baseBitmap.getWidth() / 2;
        child.posY = baseBitmap.getHeight() / 2;
        child.savedX = child.posX;
        child.savedY = child.posY;
        child.matrix.reset();
        child.matrix.postRotate(child.rotation, child.centerX, child.centerY);
        child.matrix.postScale(child.scale, child.scale, child.centerX, child.centerY);
        child.matrix.postTranslate(child.posX - child.centerX, child.posY - child.centerY);

        if (null != currentSticker && null != stickerBitmap && !stickerBitmap.isRecycled()) {
            stickers.add(currentSticker);
            stickerPaint.setXfermode(currentSticker.xfermode);
            // Alpha is kept as a percentage; 50 becomes 50 * 255 / 100 = 127.
            stickerPaint.setAlpha(currentSticker.alpha * 255 / 100);
            drawMatrix.set(currentSticker.matrix);
            if (currentSticker.flipped) {
                drawMatrix.preScale(-1, 1, currentSticker.centerX, currentSticker.centerY);
            }
            baseCanvas.drawBitmap(stickerBitmap, drawMatrix, stickerPaint);
        }

        currentSticker = child;
        // The identity test stops the new bitmap from being recycled when the loader hands back
        // the same instance.
        if (null != stickerBitmap && stickerBitmap != res) {
            stickerBitmap.recycle();
        }
        stickerBitmap = res;

        mode = MODE_NORMAL;
        invalidate();
    }

    /**
     * Removes every placed sticker with the given package name, walking backwards so that removals
     * don't shift indexes still to be visited. The base is then repainted, and a matching
     * selection is cleared, which also calls onCleared.
     */
    public void removeSticker(StickerInfo info) {
        if (null == info || null == info.getPackageName()) {
            return;
        }

        for (int i = stickers.size() - 1; i >= 0; i--) {
            if (info.getPackageName().equals(stickers.get(i).packageName)) {
                stickers.remove(i);
            }
        }

        redrawStickers();
        if (null != currentSticker && info.getPackageName().equals(currentSticker.packageName)) {
            clearCurrent();
        }
        mode = MODE_NORMAL;
        invalidate();
    }

    /**
     * Unlike removeSticker, each entry's package name must be non-null here. The base is repainted
     * once after all removals, not once per entry.
     */
    public void removeStickers(List<StickerInfo> stickerInfodit) {
        if (null == stickerInfodit || stickerInfodit.isEmpty()) {
            return;
        }

        for (StickerInfo info : stickerInfodit) {
            for (int j = stickers.size() - 1; j >= 0; j--) {
                if (info.getPackageName().equals(stickers.get(j).packageName)) {
                    stickers.remove(j);
                }
            }

            if (null != currentSticker && info.getPackageName().equals(currentSticker.packageName)) {
                clearCurrent();
            }
        }

        redrawStickers();
        mode = MODE_NORMAL;
        invalidate();
    }

    public void setMask(ToolManager.ToolItem maskState) {
        // FILL_SRC and FILL_MASK fall through. FILL_SRC fills the mask white and then selects the
        // PAINT_MASK brush. FILL_MASK clears it and selects the PAINT_SRC brush. Other types leave
        // maskState unchanged.
        switch (maskState.type) {
            case FILL_SRC:
                fillMaskLayer(true);
            case PAINT_MASK:
                this.maskState = ToolManager.findTool(ToolManager.ToolType.PAINT_MASK);
                break;
            case FILL_MASK:
                fillMaskLayer(false);
            case PAINT_SRC:
                this.maskState = ToolManager.findTool(ToolManager.ToolType.PAINT_SRC);
                break;
            default:
                break;
        }
        updateMaskPaint();
        drawPath.reset();
    }

    /**
     * clearPaint uses PorterDuff CLEAR, so drawPaint wipes the mask to transparent before the
     * optional white fill.
     */
    private void fillMaskLayer(boolean full) {
        maskCanvas.drawPaint(clearPaint);
        if (full) {
            maskCanvas.drawColor(Color.WHITE);
        }
        mode = MODE_NORMAL;
        invalidate();
    }

    /**
     * setColor also replaces alpha, so the brush alpha chosen by setMaskAlpha is read first and
     * set again. PAINT_SRC paints white and PAINT_MASK paints black; any other type leaves the
     * colour alone.
     */
    private void updateMaskPaint() {
        if (null == maskState) {
            maskState = ToolManager.findTool(ToolManager.ToolType.PAINT_MASK);
        }
        if (maskState.type == ToolManager.ToolType.PAINT_SRC) {
            int alpha = maskPaint.getAlpha();
            maskPaint.setColor(Color.WHITE);
            maskPaint.setAlpha(alpha);
        } else if (maskState.type == ToolManager.ToolType.PAINT_MASK) {
            int alpha = maskPaint.getAlpha();
            maskPaint.setColor(Color.BLACK);
            maskPaint.setAlpha(alpha);
        }
    }

    private boolean redrawStickers() {
        return drawStickers(null);
    }

    /**
     * Clears the base and paints every listed sticker again, reloading and, for a nonzero hue,
     * recolouring each bitmap. The cost therefore grows with the number of placed stickers. The
     * method always returns true.
     */
    private boolean drawStickers(Bitmap excepcion) {
        baseCanvas.drawPaint(clearPaint);
        for (StickerItem item : stickers) {
            Bitmap res = loadStickerBitmap(item.packageName, item.hue);
            if (null == res || res.isRecycled()) {
                continue;
            }

            drawMatrix.set(item.matrix);
            if (item.flipped) {
                drawMatrix.preScale(-1, 1, item.centerX, item.centerY);
            }
            stickerPaint.setXfermode(item.xfermode);
            stickerPaint.setAlpha(item.alpha * 255 / 100);
            baseCanvas.drawBitmap(res, drawMatrix, stickerPaint);
        }

        return true;
    }

    /**
     * viewWidth and viewHeight are updated only on a real size change, and layoutContent reads
     * them to fit the base.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            viewWidth = getWidth();
            viewHeight = getHeight();
        }
    }

    /**
     * The draw filter adds anti-aliasing and bitmap filtering to every scaled bitmap draw. In
     * MODE_SCALE, applyPan first moves the offsets by the pinch delta, and fitContent then
     * rebuilds the matrix from those offsets and the new scale.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        canvas.setDrawFilter(drawFilter);
        super.onDraw(canvas);
        switch (mode) {
            case MODE_INIT:
                layoutContent();
                drawStickerLayer(canvas);
                break;
            case MODE_SCALE:
                applyPan(canvas);
                fitContent(canvas);
                drawStickerLayer(canvas);
                break;
            case MODE_PAN:
                applyPan(canvas);
                drawStickerLayer(canvas);
                break;
            case MODE_DRAW:
                drawPathMode(canvas);
                break;
            case MODE_NORMAL:
            default:
                drawStickerLayer(canvas);
                break;
        }

        if (rectModel == 1) {
        }
    }

    /**
     * The crop strips are computed only for model 1, and only while the base bitmap is alive.
     * Otherwise the previous strips stay as they are.
     */
    public void setRectModel(int _rectModel) {
        this.rectModel = _rectModel;
        if (null != baseBitmap && !baseBitmap.isRecycled()) {
            if (this.rectModel == 1) {
                // square model: the strips outside the centred square get covered in drawEdges
                int w = baseBitmap.getWidth();
                int h = baseBitmap.getHeight();
                // For a 1000x1600 base the strips are y 0–300 and y 1300–1600, which leaves a
                // 1000x1000 square in the middle.
                if (w < h) {
                    leftCropArea.set(0, 0, w, (h - w) / 2);
                    rightCropArea.set(0, (w + h) / 2, w, h);
                } else {
                    leftCropArea.set(0, 0, (w - h) / 2, h);
                    rightCropArea.set((w + h) / 2, 0, w, h);
                }
            }
        }
    }

    StickerItem rememberedSticker;

    /**
     * restoreRemembered goes through selectSticker, which takes the sticker out of the list and
     * repaints the base without it. If nothing was remembered it does nothing, not even
     * invalidate.
     */
    public void rememberCurrent() {
        rememberedSticker = currentSticker;
    }

    public void restoreRemembered() {
        if (null != rememberedSticker) {
            selectSticker(rememberedSticker);
            rememberedSticker = null;
            invalidate();
        }
    }

    /**
     * Paints any selected sticker into the base before returning to normal drawing.
     */
    public void resetAll() {
        deselectCurrent();
        resetMode();
    }

    public void resetMode() {
        mode = MODE_NORMAL;
        invalidate();
    }

    int viewWidth, viewHeight;
    float offsetX, offsetY;
    float minScale;
    float contentWidth, contentHeight;

    public StickerItem getCurrent() {
        return currentSticker;
    }

    /**
     * Inverse of baseMatrix on one axis. With offsetX 100 and scale 0.5, screen x 300 maps to
     * content x 400. A zero scale returns 0 instead of dividing.
     */
    public float toContentX(float dx) {
        return scale != 0 ? (dx - offsetX) / scale : 0;
    }

    public float toContentY(float dy) {
        return scale != 0 ? (dy - offsetY) / scale : 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (touchType == TOUCH_MODE_FRAME) {
            return handleFrameTouch(event);
        } else {
            return handleTouch(event);
        }
    }

    /**
     * One finger adds to drawPath in content coordinates. A second finger switches to pinch, and
     * multiTouch then blocks drawing until the next ACTION_DOWN. Resetting startPivotX and
     * startPivotY to -1 makes the next pinch capture a fresh midpoint.
     */
    private boolean handleFrameTouch(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                gestureTracker.handleTouch(event);
                if (event.getPointerCount() == 1) {
                    startDraw((event.getX() - offsetX) / scale, (event.getY() - offsetY) / scale);
                    multiTouch = false;
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() == 2) {
                    lastZoomDistance = pointerDistance(event);
                    multiTouch = true;
                }
                gestureTracker.handleTouch(event);
                break;
            case MotionEvent.ACTION_MOVE:
                gestureTracker.handleTouch(event);
                if (event.getPointerCount() == 1 && !multiTouch) {
                    continueDraw((gestureTracker.currentX - offsetX) / scale, (gestureTracker.currentY - offsetY) / scale);
                } else if (event.getPointerCount() == 2) {
                    handlePinch(event);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Strokes are already in maskBitmap from drawPathMode, so returning to MODE_NORMAL
                // only swaps the magnifier view for the sticker view.
                mode = MODE_NORMAL;
                invalidate();
                startPivotX = -1;
                startPivotY = -1;
                gestureTracker.handleTouch(event);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                if (event.getPointerCount() == 2) {
                    mode = MODE_NORMAL;
                    invalidate();
                    startPivotX = -1;
                    startPivotY = -1;
                }
                gestureTracker.handleTouch(event);
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Tests the press-start point against handle hit rects in view coordinates, in the order
     * close, rotate, scale, convert. The rects are 32dp squares and are updated only by
     * drawStickerLayer, so they reflect the last frame. For that reason the callers also check
     * currentSticker.
     */
    private int hitTestHandle() {
        if (rectContains(closeHitRect, gestureTracker.startX, gestureTracker.startY)) {
            return 1;
        } else if (rectContains(rotateHitRect, gestureTracker.startX, gestureTracker.startY)) {
            return 2;
        } else if (rectContains(scaleHitRect, gestureTracker.startX, gestureTracker.startY)) {
            return 3;
        } else if (rectContains(convertHitRect, gestureTracker.startX, gestureTracker.startY)) {
            return 4;
        }
        return 0;
    }

    int hitArea = 0;

    /**
     * ACTION_DOWN records which handle was hit and the press time. A short, nearly still press is
     * a tap: handle 1 deletes the selection, handle 4 mirrors it, and anything else selects at the
     * press point. onSelected may receive null when nothing is hit. Every lift commits the
     * transform, so the next drag starts from the committed values.
     */
    public boolean handleTouch(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                gestureTracker.handleTouch(event);
                hitArea = hitTestHandle();
                pressTime = System.currentTimeMillis();
                multiTouch = false;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() == 2) {
                    if (null == currentSticker) {
                        lastZoomDistance = pointerDistance(event);
                        multiTouch = true;
                    }
                }
                gestureTracker.handleTouch(event);
                break;
            case MotionEvent.ACTION_MOVE:
                gestureTracker.handleTouch(event);
                // With a selection, every move edits the sticker, even with two fingers. Without
                // one, a two-finger move pinches the view, because only then was multiTouch set on
                // pointer down.
                if ((event.getPointerCount() != 2 || null != currentSticker)
                        && gestureTracker.touching && !multiTouch) {
                    applyTransform();
                } else if (event.getPointerCount() == 2 && multiTouch) {
                    handlePinch(event);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (isTap()) {
                    if (null != currentSticker && hitArea == 1) {
                        clearCurrent();
                    } else if (null != currentSticker && hitArea == 4) {
                        currentSticker.flipped = !currentSticker.flipped;
                        mode = MODE_NORMAL;
                        invalidate();
                    } else {
                        selectAt(gestureTracker.startX, gestureTracker.startY);
                        mode = MODE_NORMAL;
                        invalidate();
                        operation.onSelected(currentSticker);
                    }
                }
                commitTransform();
                gestureTracker.handleTouch(event);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Commits on a pointer lift as well, so the fingers that stay down continue from
                // the current transform instead of from before the gesture.
                commitTransform();
                gestureTracker.handleTouch(event);
                if (event.getPointerCount() == 2) {
                    mode = MODE_NORMAL;
                    invalidate();
                    startPivotX = -1;
                    startPivotY = -1;
                }
                break;
            default:
                break;
        }

        return true;
    }

    boolean magnifierOnLeft = true;

    /**
     * Each stroke starts with the magnifier on the left and a fresh path at the content point
     * under the finger.
     */
    private void startDraw(float x, float y) {
        magnifierOnLeft = true;
        drawPath.reset();
        drawPath.moveTo(x, y);
        lastDrawX = x;
        lastDrawY = y;
    }

    float lastDrawX;
    float lastDrawY;
    float touchX;
    float touchY;

    /**
     * Consecutive points become quadratic curves ending at the new point, with the midpoint as
     * control. From (10,10) to (18,12), the control is (14,11) and the end is (18,12). Points
     * closer than MIN_MOVE_DISTANCE on both axes are skipped, but the view still redraws so the
     * magnifier follows the finger. touchX and touchY stay in view pixels for the magnifier.
     */
    private void continueDraw(float x, float y) {
        touchX = gestureTracker.currentX;
        touchY = gestureTracker.currentY;
        float dx = Math.abs(x - lastDrawX);
        float dy = Math.abs(y - lastDrawY);
        if (dx >= MIN_MOVE_DISTANCE || dy >= MIN_MOVE_DISTANCE) {
            drawPath.quadTo((lastDrawX + x) / 2, (lastDrawY + y) / 2, x, y);
            lastDrawX = x;
            lastDrawY = y;
        }
        mode = MODE_DRAW;
        invalidate();
    }

    /**
     * The pan delta is the movement of the finger midpoint, zeroed on any axis where it would pull
     * a content edge inside the view. With viewWidth 1000, contentWidth 1500, offsetX -400 and
     * delta -200, the right edge would end at 1100 < 1000+... so the delta becomes 0. The scale is
     * then multiplied by the distance ratio and clamped to minScale…4×minScale. zoomRatio is
     * recomputed as the ratio actually applied, so fitContent keeps the pivot fixed.
     */
    private void handlePinch(MotionEvent event) {
        float nextPivotX = (event.getX(0) + event.getX(1)) / 2;
        float nextPivotY = (event.getY(0) + event.getY(1)) / 2;
        // On the first move of a pinch the start midpoint equals the current one, so the first pan
        // delta is zero.
        if (startPivotX == -1 && startPivotY == -1) {
            saveMidpoint(event);
        }
        panDeltaX = nextPivotX - startPivotX;
        panDeltaY = nextPivotY - startPivotY;
        if (offsetX + panDeltaX > 0) {
            panDeltaX = 0;
        } else if (viewWidth - (offsetX + panDeltaX) > contentWidth) {
            panDeltaX = 0;
        }
        if (offsetY + panDeltaY > 0) {
            panDeltaY = 0;
        } else if (viewHeight - (offsetY + panDeltaY) > contentHeight) {
            panDeltaY = 0;
        }
        saveStartMidpoint(event);

        double currentDistance = pointerDistance(event);
        if (currentDistance > lastZoomDistance) {
            mode = MODE_SCALE;
        } else {
            mode = MODE_SCALE;
        }
        boolean scaleAccepted = false;
        if ((mode == MODE_SCALE && scale < minScale * 4) || (mode == MODE_SCALE && scale > minScale)) {
            float oldScale = scale;
            // For example, with minScale 0.5, scale 1.8 and ratio 1.25, scale reaches 2.25, is
            // clamped to 2.0, and zoomRatio becomes 2.0 / 1.8 ≈ 1.11.
            zoomRatio = (float) (currentDistance / lastZoomDistance);
            scale *= zoomRatio;
            if (scale > minScale * 4) {
                scale = minScale * 4;
            } else if (scale < minScale) {
                scale = minScale;
            }
            zoomRatio = scale / oldScale;
            scaleAccepted = true;
        } else {
            mode = MODE_PAN;
        }
        invalidate();
        // The reference distance advances only when a scale step was applied. saveMidpoint then
        // makes the next pan delta relative to this event.
        if (scaleAccepted) lastZoomDistance = currentDistance;
        saveMidpoint(event);
    }

    /**
     * Euclidean distance between the first two pointers, in view pixels.
     */
    private double pointerDistance(MotionEvent event) {
        float dx = Math.abs(event.getX(0) - event.getX(1));
        float dy = Math.abs(event.getY(0) - event.getY(1));
        return Math.sqrt((dx * dx + dy * dy));
    }

    private void saveMidpoint(MotionEvent event) {
        float x1 = event.getX(0);
        float y1 = event.getY(0);
        float x2 = event.getX(1);
        float y2 = event.getY(1);
        startPivotX = (x1 + x2) / 2;
        startPivotY = (y1 + y2) / 2;
    }

    /**
     * Paints the selection into the base by appending it to the list and repainting everything.
     * stickerBitmap is recycled but kept, so later draws check isRecycled.
     */
    private void deselectCurrent() {
        if (null != currentSticker) {
            stickers.add(currentSticker);
            redrawStickers();
        }
        currentSticker = null;
        if (null != stickerBitmap) {
            stickerBitmap.recycle();
        }
    }

    /**
     * Converts the tap to content coordinates. A hit on the current selection keeps it. Otherwise
     * the last matching list entry wins, because it is painted last and so lies on top. A miss
     * paints the selection into the base and deselects it.
     */
    private void selectAt(float dx, float dy) {
        float cx = toContentX(dx);
        float cy = toContentY(dy);

        StickerItem hit = null;
        if (null != currentSticker && hitTest(currentSticker, cx, cy)) {
            return;
        }
        for (StickerItem item : stickers) {
            if (hitTest(item, cx, cy)) {
                hit = item;
            }
        }
        if (null == hit) {
            deselectCurrent();
        } else {
            selectSticker(hit);
        }
    }

    /**
     * The clicked sticker leaves the list and any previous selection joins it, then the base is
     * repainted without the new selection so it isn't drawn twice. A bitmap that fails to load
     * leaves everything unchanged.
     */
    private void selectSticker(StickerItem info) {
        Bitmap res = loadStickerBitmap(info.packageName, info.hue);
        if (null == res || res.isRecycled()) {
            return;
        }
        stickers.remove(info);
        if (null != currentSticker) {
            stickers.add(currentSticker);
        }
        drawStickers(res);
        currentSticker = info;
        stickerBitmap = res;
    }

    /**
     * Maps the sticker's corners through its own matrix into content coordinates and tests the
     * point against that quadrilateral as a region clipped to its integer bounds. The point is
     * truncated to whole pixels. The flip is not applied; mirroring about the centre leaves the
     * outline unchanged.
     */
    private boolean hitTest(StickerItem item, float x, float y) {
        float w = item.bounds.width();
        float h = item.bounds.height();
        float[] pts = {0, 0, w, 0, w, h, 0, h};
        item.matrix.mapPoints(pts);
        hitPath.reset();
        hitPath.moveTo(pts[0], pts[1]);
        hitPath.lineTo(pts[2], pts[3]);
        hitPath.lineTo(pts[4], pts[5]);
        hitPath.lineTo(pts[6], pts[7]);
        hitPath.lineTo(pts[0], pts[1]);
        hitPath.close();
        hitPath.computeBounds(hitBounds, true);
        clipRegion.set((int) hitBounds.left, (int) hitBounds.top, (int) hitBounds.right, (int) hitBounds.bottom);
        hitRegion.setPath(hitPath, clipRegion);
        return hitRegion.contains((int) x, (int) y);
    }

    /**
     * Strict comparisons, so a point exactly on an edge does not count as inside.
     */
    private boolean rectContains(RectF rect, float x, float y) {
        return rect.left < x && rect.right > x && rect.top < y && rect.bottom > y;
    }

    /**
     * Acts only if pressTime still equals the time captured when the task was posted, meaning no
     * newer press has started, and only while a sticker is selected.
     */
    private void enterLongPress(long tapTime) {
        if (pressTime == tapTime && null != currentSticker) {
            mode = MODE_LONG_PRESS;
            invalidate();
        }
    }

    /**
     * Makes one edit chosen by the handle hit at press start, always from the committed saved
     * values plus the whole gesture so far, so repeated moves don't add up. Rotation and scale
     * measure around centerPoint, the sticker centre in view pixels from the last frame. A drag
     * divides the finger delta by scale to get content pixels and clamps the centre inside the
     * base. The matrix is then rebuilt in the same order as in addSticker.
     */
    private void applyTransform() {
        if (null == currentSticker || null == stickerBitmap || stickerBitmap.isRecycled()) {
            return;
        }
        float bw = stickerBitmap.getWidth();
        float bh = stickerBitmap.getHeight();
        float cx = bw / 2;
        float cy = bh / 2;

        if (hitArea == 2) {
            float startAngle = angleBetween(centerPoint[0], centerPoint[1], gestureTracker.startX, gestureTracker.startY);
            float currentAngle = angleBetween(centerPoint[0], centerPoint[1], gestureTracker.currentX, gestureTracker.currentY);
            // atan2(dx, dy) measures from the +y axis toward +x, which is counter-clockwise on a
            // y-down screen. postRotate turns clockwise for positive angles, so the difference is
            // negated.
            float delta = -(currentAngle - startAngle);
            float r = delta + currentSticker.savedRotation;
            currentSticker.rotation = r;
        } else if (hitArea == 3) {
            float startDist = distanceBetween(centerPoint[0], centerPoint[1], gestureTracker.startX, gestureTracker.startY);
            float currentDist = distanceBetween(centerPoint[0], centerPoint[1], gestureTracker.currentX, gestureTracker.currentY);
            float nextScale = (currentDist / startDist) * currentSticker.savedScale;
            float base = Math.min(baseBitmap.getWidth(), baseBitmap.getHeight());
            // The scaled width must stay between 4% and 120% of the base's shorter side. For an
            // 800-pixel side that is 32 to 960 pixels; outside it, the scale simply stops
            // changing.
            if (bw * nextScale > base * 0.04f && bw * nextScale < base * 1.2f) {
                currentSticker.scale = nextScale;
            }
        } else {
            float px = gestureTracker.getDx() / scale + currentSticker.savedX;
            float py = gestureTracker.getDy() / scale + currentSticker.savedY;
            px = Math.max(Math.min(px, baseBitmap.getWidth()), 0);
            py = Math.max(Math.min(py, baseBitmap.getHeight()), 0);
            currentSticker.posX = px;
            currentSticker.posY = py;
        }

        currentSticker.matrix.reset();
        currentSticker.matrix.postRotate(currentSticker.rotation, cx, cy);
        currentSticker.matrix.postScale(currentSticker.scale, currentSticker.scale, cx, cy);
        currentSticker.matrix.postTranslate(currentSticker.posX - cx, currentSticker.posY - cy);

        mode = MODE_NORMAL;
        invalidate();
    }

    /**
     * Copies the live values into the saved baseline that applyTransform builds on.
     */
    private void commitTransform() {
        if (null == currentSticker) {
            return;
        }
        currentSticker.savedScale = currentSticker.scale;
        currentSticker.savedRotation = currentSticker.rotation;
        currentSticker.savedX = currentSticker.posX;
        currentSticker.savedY = currentSticker.posY;
    }

    private float angleBetween(float x1, float y1, float x2, float y2) {
        float v = (float) Math.toDegrees(Math.atan2(x2 - x1, y2 - y1));
        return v;
    }

    private float distanceBetween(float x1, float y1, float x2, float y2) {
        float dx = Math.abs(x1 - x2);
        float dy = Math.abs(y1 - y2);
        return (float) (Math.sqrt(dx * dx + dy * dy));
    }

    /**
     * A tap lasts under 400 ms and moves less than 4dp on each axis from the press point.
     */
    private boolean isTap() {
        if (isDragging()) return false;
        return System.currentTimeMillis() - pressTime < 400;
    }

    private boolean isDragging() {
        if (Math.abs(gestureTracker.currentX - gestureTracker.startX) < unitPx * 4
                && Math.abs(gestureTracker.currentY - gestureTracker.startY) < unitPx * 4) {
            return false;
        }
        return true;
    }

    /**
     * Arguments are in the order (min, max, value), and the result is inclusive at both ends.
     */
    private int clamp(int min, int max, int value) {
        if (value < min) value = min;
        if (value > max) value = max;
        return value;
    }

    /**
     * Maps size 1–100 to 2–81.2 dp, so 36 gives 35 × 0.8 + 2 = 30 dp. The parameter shadows the
     * field, which keeps its initial value. The blur radius is maskBlur/120 of the stroke width,
     * with a floor of 9. A 60-pixel stroke at blur 36 gives 18.
     */
    public void setMaskSize(int maskSize) {
        maskSize = clamp(1, 100, maskSize);
        float step = (maskSize - 1) * 8 / 10f + 2;
        maskStrokeWidth = DensityUtil.dip2px(appContext, step);
        maskPaint.setStrokeWidth(maskStrokeWidth / scale);
        float blur = maskBlur / 120F * maskPaint.getStrokeWidth();
        blur = blur < 9 ? 9 : blur;
        BlurMaskFilter filter = new BlurMaskFilter(blur, BlurMaskFilter.Blur.NORMAL);
        maskPaint.setMaskFilter(filter);
    }

    /**
     * Maps 1–100 to 2–255 through integer division. updateMaskPaint later keeps this alpha when it
     * changes the colour.
     */
    public void setMaskAlpha(int alpha) {
        alpha = clamp(1, 100, alpha);
        maskPaint.setAlpha(alpha * 255 / 100);
    }

    /**
     * Hue 0 returns the loader's bitmap as it is; any other hue goes through the quad-tone effect.
     * Any Throwable from loading or recolouring gives null, so every caller checks for null and
     * compares identity before recycling.
     */
    private Bitmap loadStickerBitmap(String key, int hue) {
        Bitmap res = null;
        try {
            res = resourceManager.loadBitmap(key);
            if (hue == 0) {
                return res;
            }
            try {
                res = effectProcessor.applyQuadTone(appContext, res, hue, 0, 0, 0, false);
            } catch (Throwable throwable) {
                res = null;
            }
        } catch (Throwable throwable) {
        }
        return res;
    }

    /**
     * Works only on the selected sticker. The hue is stored on the item so that drawStickers can
     * recolour it again after it is painted into the base. A failed load leaves both the hue and
     * the bitmap unchanged.
     */
    public void setHueBitmap(int hue) {
        StickerItem current = getCurrent();
        if (null == current) {
            return;
        }
        Bitmap res = loadStickerBitmap(current.packageName, hue);
        if (null == res) {
            return;
        }
        current.hue = hue;
        if (stickerBitmap != res) {
            stickerBitmap.recycle();
        }
        stickerBitmap = res;
        invalidate();
    }

    /**
     * Uses the current stroke width. fitContent and layoutContent change the width without
     * rebuilding the filter, so the blur follows the width set at the last setMaskBlur or
     * setMaskSize.
     */
    public void setMaskBlur(int blur) {
        maskBlur = clamp(1, 100, blur);
        float value = maskBlur / 120F * maskPaint.getStrokeWidth();
        value = value < 9 ? 9 : value;
        BlurMaskFilter filter = new BlurMaskFilter(value, BlurMaskFilter.Blur.NORMAL);
        maskPaint.setMaskFilter(filter);
    }

    /**
     * zoomRatio is the scale factor applied by the last pinch step, and panDelta is the midpoint
     * movement for that step. zoomPivot is the midpoint fitContent zooms around. startPivot -1
     * means no pinch midpoint has been captured yet.
     */
    float zoomRatio, panDeltaX, panDeltaY;
    float zoomPivotX, zoomPivotY;
    float startPivotX = -1, startPivotY = -1;
    private int maskBlur = 36;
    private int maskSize = 36;
    private int magnifierRadius = 80;
    double lastZoomDistance = 1.0;
    EffectProcessor effectProcessor;

    /**
     * The dash pattern is 4dp on and 2dp off. setMaskSize must run last, because it reads
     * maskPaint and appContext, which must already be set.
     */
    private void initPaints() {
        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.WHITE);

        clearPaint = new Paint();
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(unitPx * 3);
        borderPaint.setColor(0xFFFFAC00);

        handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        handlePaint.setStyle(Paint.Style.STROKE);
        handlePaint.setStrokeWidth(unitPx * 3);
        handlePaint.setColor(0xFFFFAC00);

        DashPathEffect effect = new DashPathEffect(new float[]{unitPx * 4, unitPx * 2, unitPx * 4, unitPx * 2}, 1F);
        dashPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dashPaint.setStyle(Paint.Style.STROKE);
        dashPaint.setStrokeWidth(unitPx);
        dashPaint.setColor(Color.WHITE);
        dashPaint.setPathEffect(effect);

        maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        maskPaint.setDither(true);
        maskPaint.setStyle(Paint.Style.STROKE);
        maskPaint.setStrokeJoin(Paint.Join.ROUND);
        maskPaint.setStrokeCap(Paint.Cap.ROUND);
        stickerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        setMaskSize(maskSize);
    }

    /**
     * Paints only the newest part of the stroke into the mask in content coordinates, then shows
     * just the base and the mask. The selected sticker and its handles are not drawn during a
     * stroke, and the magnifier is drawn over the view.
     */
    private void drawPathMode(Canvas canvas) {
        maskCanvas.drawPath(drawPath, maskPaint);
        // Only the newest segment is kept, so the older part is not stroked again.
        drawPath.reset();
        drawPath.moveTo(lastDrawX, lastDrawY);
        canvas.drawBitmap(baseBitmap, baseMatrix, null);
        canvas.drawBitmap(maskBitmap, baseMatrix, null);
        drawEdges(canvas);
        drawMagnifier(canvas);
    }

    /**
     * Posted by scheduleLongPress. time identifies the press the task belongs to, so a stale run
     * does nothing in enterLongPress.
     */
    class LongPressTask implements Runnable {
        long time = 0;

        @Override
        public void run() {
            longPressFired = true;
            enterLongPress(time);
        }

        public void setTime(long time) {
            this.time = time;
        }
    }

    /**
     * Shows a 2R-pixel square copy of the base in the top-left or top-right corner, swapping sides
     * when the finger enters the square it covers. The focus point is moved to stay at least R
     * from each content edge; for example, with R = 108 and content starting at 0, a touch at
     * (50,40) focuses on (108,108). A circle of radius R/2 marks the touch position inside the
     * square.
     */
    private void drawMagnifier(Canvas canvas) {
        Path path = new Path();
        path.addRect(0, 0, magnifierRadius * 2, magnifierRadius * 2, Path.Direction.CW);
        float top = offsetY;
        float bottom = top + baseBitmap.getHeight() * scale;
        float left = offsetX;
        float right = left + baseBitmap.getWidth() * scale;
        float adjustLeft = touchX;
        float adjustTop = touchY;
        float adjustY = touchY;
        float adjustX = touchX;
        if (touchX < magnifierRadius * 2 && touchY < magnifierRadius * 2 && magnifierOnLeft) {
            magnifierOnLeft = false;
        } else if (touchX > canvas.getWidth() - magnifierRadius * 2 && touchY < magnifierRadius * 2 && !magnifierOnLeft) {
            magnifierOnLeft = true;
        }
        if (touchY < top + magnifierRadius || touchY > bottom - magnifierRadius || touchX < left + magnifierRadius || touchX > right - magnifierRadius) {
            if (touchY < top + magnifierRadius) {
                adjustY = touchY + (top + magnifierRadius - touchY);
            }
            if (touchY > bottom - magnifierRadius) {
                adjustY = touchY - (touchY - bottom + magnifierRadius);
            }
            if (touchX < left + magnifierRadius) {
                adjustX = touchX + (left + magnifierRadius - touchX);
            }
            if (touchX > right - magnifierRadius) {
                adjustX = touchX - (touchX - right + magnifierRadius);
            }
        }
        if (magnifierOnLeft) {
            canvas.translate(0, 0);
        } else {
            canvas.translate(canvas.getWidth() - magnifierRadius * 2, 0);
        }
        canvas.clipPath(path);
        // Moves the clamped focus point to the square's centre (R, R).
        canvas.translate(magnifierRadius - adjustX, magnifierRadius - adjustY);
        canvas.drawBitmap(baseBitmap, baseMatrix, null);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(0x77F0F0F0);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(adjustLeft, adjustTop, magnifierRadius / 2, paint);
        paint.setColor(0xFFFFAC00);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
        canvas.drawCircle(adjustLeft, adjustTop, magnifierRadius / 2, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2.5f);
        paint.setColor(Color.WHITE);
        canvas.drawRect(new RectF(adjustX - magnifierRadius + 1, adjustY - magnifierRadius + 1, adjustX + magnifierRadius - 1, adjustY + magnifierRadius - 1), paint);
    }

    /**
     * Draws in this order: base, live selected sticker, mask, outline with handles, then edge
     * fills. The mask therefore covers stickers too. The corners are mapped from the sticker's
     * bounds as top-left (close), top-right (rotate), bottom-right (scale) and bottom-left (flip),
     * before rotation. The diagonal midpoint becomes centerPoint for applyTransform. The icons are
     * 20dp squares and the hit rects are 32dp squares.
     */
    private void drawStickerLayer(Canvas canvas) {
        if (null == baseBitmap || baseBitmap.isRecycled()) {
            return;
        }

        canvas.drawBitmap(baseBitmap, baseMatrix, bitmapPaint);
        if (null != currentSticker) {
            stickerMatrix.set(currentSticker.matrix);
            stickerMatrix.postConcat(baseMatrix);
            drawMatrix.set(stickerMatrix);
            if (currentSticker.flipped) {
                drawMatrix.preScale(-1, 1, currentSticker.centerX, currentSticker.centerY);
            }
            stickerPaint.setXfermode(currentSticker.xfermode);
            stickerPaint.setAlpha(currentSticker.alpha * 255 / 100);
            if (null != stickerBitmap && !stickerBitmap.isRecycled()) {
                canvas.drawBitmap(stickerBitmap, drawMatrix, stickerPaint);
            }
        }
        canvas.drawBitmap(maskBitmap, baseMatrix, null);

        if (null != currentSticker) {
            float[] pts = {0, 0, currentSticker.bounds.width(), 0,
                    currentSticker.bounds.width(), currentSticker.bounds.height(),
                    0, currentSticker.bounds.height()};
            stickerMatrix.mapPoints(pts);
            hitPath.reset();
            hitPath.moveTo(pts[0], pts[1]);
            hitPath.lineTo(pts[2], pts[3]);
            hitPath.lineTo(pts[4], pts[5]);
            hitPath.lineTo(pts[6], pts[7]);
            hitPath.lineTo(pts[0], pts[1]);
            centerPoint[0] = (pts[4] + pts[0]) / 2;
            centerPoint[1] = (pts[5] + pts[1]) / 2;
            canvas.drawPath(hitPath, dashPaint);

            closeIconRect.set(pts[0] - unitPx * 10, pts[1] - unitPx * 10, pts[0] + unitPx * 10, pts[1] + unitPx * 10);
            rotateIconRect.set(pts[2] - unitPx * 10, pts[3] - unitPx * 10, pts[2] + unitPx * 10, pts[3] + unitPx * 10);
            scaleIconRect.set(pts[4] - unitPx * 10, pts[5] - unitPx * 10, pts[4] + unitPx * 10, pts[5] + unitPx * 10);
            convertIconRect.set(pts[6] - unitPx * 10, pts[7] - unitPx * 10, pts[6] + unitPx * 10, pts[7] + unitPx * 10);

            closeHitRect.set(pts[0] - unitPx * 16, pts[1] - unitPx * 16, pts[0] + unitPx * 16, pts[1] + unitPx * 16);
            rotateHitRect.set(pts[2] - unitPx * 16, pts[3] - unitPx * 16, pts[2] + unitPx * 16, pts[3] + unitPx * 16);
            scaleHitRect.set(pts[4] - unitPx * 16, pts[5] - unitPx * 16, pts[4] + unitPx * 16, pts[5] + unitPx * 16);
            convertHitRect.set(pts[6] - unitPx * 16, pts[7] - unitPx * 16, pts[6] + unitPx * 16, pts[7] + unitPx * 16);

            canvas.drawBitmap(closeIcon, null, closeIconRect, bitmapPaint);
            canvas.drawBitmap(rotateIcon, null, rotateIconRect, bitmapPaint);
            canvas.drawBitmap(scaleIcon, null, scaleIconRect, bitmapPaint);
            canvas.drawBitmap(convertIcon, null, convertIconRect, bitmapPaint);
        }
        drawEdges(canvas);
    }

    /**
     * Fills the margins around the content and any crop strips with white. They are stored in
     * content coordinates and mapped through baseMatrix, so they follow zoom and pan.
     */
    private void drawEdges(Canvas canvas) {
        baseMatrix.mapRect(tempRect, leftMarginRect);
        canvas.drawRect(tempRect, fillPaint);
        baseMatrix.mapRect(tempRect, rightMarginRect);
        canvas.drawRect(tempRect, fillPaint);
        if (rectModel != 0) {
            baseMatrix.mapRect(tempRect, leftCropArea);
            canvas.drawRect(tempRect, fillPaint);
            baseMatrix.mapRect(tempRect, rightCropArea);
            canvas.drawRect(tempRect, fillPaint);
        }
    }

    /**
     * Fits the base bitmap into the view and centres it. For example, 2000x1000 in a 1000x1500
     * view needs the smaller ratio in width, so scale is 0.5, giving 1000x500 content with offsetY 500.
     * This local scale shadows the field, which is set through this.scale.
     */
    private void layoutContent() {
        if (null == baseBitmap || baseBitmap.isRecycled()) {
            return;
        }
        offsetY = 0;
        offsetX = 0;
        minScale = scale = 1;
        baseMatrix.reset();
        int width = baseBitmap.getWidth();
        int height = baseBitmap.getHeight();
        float scale;
        if (width > viewWidth || height > viewHeight) {
            if (viewWidth / (width * 1.0F) < viewHeight / (height * 1.0F)) {
                scale = viewWidth / (width * 1.0F);
                offsetX = 0;
                offsetY = (viewHeight - height * scale) / 2;
            } else {
                scale = viewHeight / (height * 1.0F);
                offsetY = 0;
                offsetX = (viewWidth - width * scale) / 2;
            }
            minScale = this.scale = scale;
            contentWidth = width * minScale;
            contentHeight = height * minScale;
        } else {
            // Bitmaps smaller than the view are scaled up to fit. For example, 500x250 in a
            // 1000x1500 view gives ratios 2 and 6, so the scale is 2.
            if (viewWidth / (width * 1.0F) > viewHeight / (height * 1.0F)) {
                scale = viewHeight / (height * 1.0F);
            } else {
                scale = viewWidth / (width * 1.0F);
            }
            minScale = this.scale = scale;
            offsetY = (viewHeight - height * minScale) / 2;
            offsetX = (viewWidth - width * minScale) / 2;
            contentWidth = width * minScale;
            contentHeight = height * minScale;
        }

        baseMatrix.postScale(scale, scale);
        baseMatrix.postTranslate(offsetX, offsetY);
        // The margins go on the axis with more free space, each sized to half of it in content
        // pixels. A 1000x1500 view with 1000x500 content at scale 0.5 gives strips 1000 pixels
        // tall above and below.
        if ((viewWidth - contentWidth) / 2 > (viewHeight - contentHeight) / 2) {
            leftMarginRect.set(-(viewWidth - contentWidth) / 2 / scale, 0, 0, height);
            rightMarginRect.set(width, 0, width + (viewWidth - contentWidth) / 2 / scale, height);
        } else {
            leftMarginRect.set(0, -(viewHeight - contentHeight) / 2 / scale, width, 0);
            rightMarginRect.set(0, height, width, height + (viewHeight - contentHeight) / 2 / scale);
        }
        maskPaint.setStrokeWidth(maskStrokeWidth / this.scale);
        // Each layout therefore starts with an empty mask and a stroke width that matches the new
        // scale.
        setMask(ToolManager.findTool(ToolManager.ToolType.FILL_MASK));
    }

    private void saveStartMidpoint(MotionEvent event) {
        float x1 = event.getX(0);
        float y1 = event.getY(0);
        float x2 = event.getX(1);
        float y2 = event.getY(1);
        zoomPivotX = (x1 + x2) / 2;
        zoomPivotY = (y1 + y2) / 2;
    }

    /**
     * Each free axis keeps the pinch pivot fixed: new offset = offset × r + pivot × (1 − r). With
     * offset -200, pivot 500 and r 1.2, that is -240 − 100 = -340, and content x 700/s stays under
     * the pivot. The offset is clamped so no edge comes inside the view. An axis narrower than the
     * view is centred, judged by the previous content size.
     */
    private void fitContent(Canvas canvas) {
        maskPaint.setStrokeWidth(maskStrokeWidth / scale);
        float left, top = 0;
        baseMatrix.reset();
        baseMatrix.postScale(scale, scale);
        float scaledWidth = baseBitmap.getWidth() * scale;
        float scaledHeight = baseBitmap.getHeight() * scale;
        if (contentWidth < viewWidth) {
            left = (viewWidth - scaledWidth) / 2;
        } else {
            left = offsetX * zoomRatio + zoomPivotX * (1 - zoomRatio);
            if (left > 0) {
                left = 0;
            } else if (viewWidth - left > scaledWidth) {
                left = viewWidth - scaledWidth;
            }
        }
        if (contentHeight < viewHeight) {
            top = (viewHeight - scaledHeight) / 2;
        } else {
            float nextTop = offsetY * zoomRatio + zoomPivotY * (1 - zoomRatio);
            if (nextTop > 0) {
                top = 0;
            } else if (viewHeight - nextTop > scaledHeight) {
                top = viewHeight - scaledHeight;
            } else {
                top = nextTop;
            }
        }
        baseMatrix.postTranslate(left, top);
        offsetX = left;
        offsetY = top;
        contentWidth = scaledWidth;
        contentHeight = scaledHeight;
    }

    /**
     * Adds the pan delta to the offsets permanently and rebuilds baseMatrix as scale then
     * translate, so fitContent can start from the moved offsets.
     */
    private void applyPan(Canvas canvas) {
        baseMatrix.reset();
        float x = offsetX + panDeltaX;
        float y = offsetY + panDeltaY;
        baseMatrix.postScale(scale, scale);
        baseMatrix.postTranslate(x, y);
        offsetX = x;
        offsetY = y;
    }

    private void removeLongPressTask() {
        if (null != longPressTask) {
            handler.removeCallbacks(longPressTask);
        }
    }

    /**
     * Reuses one task. Its time is overwritten, so when it runs it only acts for the latest press,
     * one second after posting.
     */
    private void scheduleLongPress(long tapTime) {
        if (null == longPressTask) {
            longPressTask = new LongPressTask();
        }
        longPressTask.setTime(tapTime);
        handler.postDelayed(longPressTask, 1000L);
    }

    /**
     * Returns the live list, not a copy. It holds only the stickers painted into the base, without
     * the current selection.
     */
    public ArrayList<StickerItem> getFrames() {
        return stickers;
    }
}
