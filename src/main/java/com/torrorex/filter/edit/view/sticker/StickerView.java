/*
 * Displays a photo with sticker bitmaps on top and a grayscale mask that can be painted, and turns
 * touches into sticker moves, rotations, scaling and flips, mask strokes, or pinch zoom and pan.
 * setSourceBitmap must run first: it copies the source into baseBitmap, where committed stickers
 * are baked, allocates the mask buffers and sets MODE_MOVE so the next onDraw fits the image to
 * the view. onDraw acts on state: the fit, zoom and pan paths rebuild baseMatrix, offsetX, offsetY
 * and scale, and the touch code uses those same values to map screen points into image pixels. One
 * selected sticker is drawn live with its handles, while the rest sit in the stickers list and
 * drawFrames composites them into baseBitmap. In mask mode, strokes go into maskBitmap, and the
 * color engine blends the source through that mask into maskResult, which is drawn over the base.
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

public class StickerView extends View {

    private Context context;

    /**
     * 当前工具状态
     */
    static final int MODE_NONE = 0;//显示原图

    /////////////// 贴图 ////////////////
    static final int MODE_MOVE = 1;// 初始化布局
    /**
     * Only onLongPress sets this value; onDraw has no case for it, so it draws through the default
     * branch just like MODE_NONE.
     */
    static final int MODE_ROTATE = 2;// 旋转
    /**
     * In onDraw, applyPan runs first, then layoutImage rescales around the pinch midpoint.
     */
    static final int MODE_SCALE = 3; // 缩放
    /**
     * In onDraw, the pending deltaX/deltaY is added to the offsets before drawing.
     */
    static final int MODE_PAN = 4;//显示移动图
    ///////////// 蒙层 /////////////////
    static final int MODE_DRAW = 5;// 画笔

    /**
     * 触摸控制
     */
    public static final int TOUCH_STICKER = 0;
    /**
     * With this value, onTouchEvent sends gestures to mask painting instead of sticker editing.
     */
    public static final int TOUCH_MASK = 1;


    /**
     * This is measured in image pixels; continuePath appends a segment only after the finger has
     * moved at least this far on one axis from the last recorded point.
     */
    static final float MIN_MOVE = 4.0f;

    /**
     * Handlers set this value and call invalidate, and onDraw acts on it. MODE_MOVE persists, so
     * each draw in that state repeats initLayout, which resets the zoom and refills the mask with
     * black.
     */
    int state = MODE_NONE;// 当前工具状态
    int touchType = TOUCH_STICKER;

    /**
     * Maps image pixels to view pixels, scale first and then offset. initLayout, layoutImage and
     * applyPan rebuild it; mask buffers, base and letterbox bars all share it so they stay
     * aligned.
     */
    Matrix baseMatrix = new Matrix();
    /**
     * drawStickers sets this to the current sticker's matrix followed by baseMatrix, so it maps
     * sticker pixels straight to view pixels. It also places the handle corners in view
     * coordinates.
     */
    Matrix tempMatrix = new Matrix();
    /**
     * Scratch copy of a sticker matrix; when the sticker is flipped, a mirror about the sticker
     * center is added here.
     */
    Matrix drawMatrix = new Matrix();

    /**
     * Pixels of the selected sticker with its hue already applied. They are drawn live every frame
     * and are not baked into baseBitmap.
     */
    Bitmap stickerBitmap;
    private Paint bitmapPaint, blackPaint;

    private Paint clearPaint;
    private Paint borderPaint;
    private Paint borderPaintSecond;
    private Paint dashPaint;
    private Paint maskPaint;

    /**
     * Mutable copy of the source. drawFrames repaints the source into it and then every committed
     * sticker, and getResultBitmap returns a copy of it.
     */
    private Bitmap baseBitmap;
    private Canvas baseCanvas;

    // 原图
    private Bitmap sourceBitmap;

    /////////////////// 蒙层 ///////////////////////
    // 临时图
    private Bitmap maskResult;
    /**
     * maskResult holds source pixels where the mask is white and is transparent elsewhere. It is
     * drawn above the base and the live sticker, so white mask areas show the untouched photo.
     */
    private Canvas maskResultCanvas;

    // 蒙层图，灰度
    private Bitmap maskBitmap;
    /**
     * maskBitmap is the grayscale mask, the same size as the image: white reveals the source over
     * the stickers, black lets them show.
     */
    private Canvas maskCanvas;

    /**
     * The listener receives selection changes; the loader supplies sticker bitmaps by package
     * name.
     */
    public StickerView(Context context, StickerLoader loader, StickerListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
        // Software rendering is needed because maskPaint uses a BlurMaskFilter, which
        // hardware-accelerated canvases do not apply.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        imageProcessor = ToolEngineFactory.createColorEngine(this.context);

        bitmapLoader = loader;

        // Pixels per dp as an integer. The handle sizes, tap threshold and paint widths all scale
        // by this value.
        density = DensityUtil.dip2px(this.context, 1);
        // The magnifier box's half side is 36 dp in pixels, so density 3 gives 108 px. This
        // replaces the field's initial value.
        magnifierRadius = density * maskSizeDefault;
        // Provisional value only: initPaints calls setMaskSize, which overwrites strokeBase.
        strokeBase = density * 24;


        // Must run after density is set, because the border, dash and brush widths are derived
        // from it.
        initPaints();

        effectProcessor = FilterProcessors.create();
    }

    /**
     * Any unknown value falls back to sticker editing, so touchType only ever holds one of the two
     * constants.
     */
    public void setTouchType(int type) {
        switch (type) {
            case TOUCH_STICKER:
                this.touchType = TOUCH_STICKER;
                break;
            case TOUCH_MASK:
                this.touchType = TOUCH_MASK;
                break;
            default:
                this.touchType = TOUCH_STICKER;
                break;
        }
    }

    /**
     * The view takes ownership of the passed bitmap: recycleBitmaps, which runs at the start of
     * the next call, recycles the previous source together with all derived buffers.
     */
    public void setSourceBitmap(Bitmap sourceBitmap) {
        recycleBitmaps();
        this.sourceBitmap = sourceBitmap;
        // The source is copied to a mutable ARGB_8888 bitmap so a Canvas can draw stickers into
        // it. The source itself stays clean, which lets drawFrames rebuild from it.
        baseBitmap = this.sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);

        // 蒙层生成位图
        maskResult = Bitmap.createBitmap(baseBitmap.getWidth(), baseBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        // Both mask buffers match the image size pixel for pixel, so drawing them with baseMatrix
        // lines them up with baseBitmap.
        maskBitmap = Bitmap.createBitmap(baseBitmap.getWidth(), baseBitmap.getHeight(), Bitmap.Config.ARGB_8888);

        baseCanvas = new Canvas(baseBitmap);
        maskResultCanvas = new Canvas(maskResult);
        maskCanvas = new Canvas(maskBitmap);

        // Icons for the four corner handles, which drawStickers scales into 20 dp squares.
        closeBitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.sticker_focus_close);
        scaleBitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_sticker_scale_r);
        rotateBitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_rotate);
        convertBitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_sticker_convert);

        // 贴图结果
        stickers = new ArrayList<>();
        currentSticker = null;
        // MODE_MOVE makes the next onDraw call initLayout, which fits the image into the view and
        // resets the mask.
        state = MODE_MOVE;
        invalidate();
    }

    /**
     * The fields are not cleared to null. The isRecycled checks in drawStickers and addSticker are
     * what keep later draws off the freed pixels.
     */
    public void recycleBitmaps() {
        if (baseBitmap != null) baseBitmap.recycle();
        if (sourceBitmap != null) sourceBitmap.recycle();
        if (maskResult != null) maskResult.recycle();
        if (maskBitmap != null) maskBitmap.recycle();
        if (stickerBitmap != null) stickerBitmap.recycle();
        if (closeBitmap != null) closeBitmap.recycle();
        if (rotateBitmap != null) rotateBitmap.recycle();
        if (scaleBitmap != null) scaleBitmap.recycle();
        if (convertBitmap != null) convertBitmap.recycle();
    }

    /**
     * A fresh copy is returned, so the caller may recycle it freely. It holds only the source and
     * committed stickers: the live sticker and maskResult are layered on only at draw time.
     * Returns null before setSourceBitmap.
     */
    public Bitmap getResultBitmap() {
        return baseBitmap == null ? null : baseBitmap.copy(Bitmap.Config.ARGB_8888, true);
    }

    /**
     * The selected sticker is discarded and not added to the list, so it disappears from the
     * result. stickerBitmap keeps a recycled reference, which later isRecycled checks skip.
     */
    public void clearSelection() {
        currentSticker = null;
        if (stickerBitmap != null) stickerBitmap.recycle();
        state = MODE_NONE;
        invalidate();

        listener.onSelectionCleared();
    }

    ///////////////////////////// 贴图操作 ////////////////////////////////////////

    /**
     * 添加一个贴图
     *
     * @param frame
     */
    public void addSticker(StickerInfo frame) {
        // Hue value 0 makes loadBitmap return the loader's bitmap unfiltered.
        Bitmap fg = loadBitmap(frame.getPackageName(), 0);
        // If the bitmap cannot be loaded, the call does nothing and the current selection is left
        // intact.
        if (fg == null || fg.isRecycled()) {
            return;
        }

        RectF bound = new RectF(0, 0, fg.getWidth(), fg.getHeight());
        StickerItem item = new StickerItem(frame.getPackageName(), bound);
        /////////// 默认值//////////
        item.centerX = fg.getWidth() / 2.0f;// 关键点中心点坐标
        item.centerY = fg.getHeight() / 2.0f;
        // The initial width is a quarter of the image's shorter side. For example, a 1200x800
        // image with a 400 px wide sticker gives 800 / 4 / 400 = 0.5, so the sticker is 200 px
        // wide.
        item.savedScale = item.scale = (Math.min(baseBitmap.getWidth(), baseBitmap.getHeight()) / 4.0f) / fg.getWidth();// 默认缩放大小
        item.rotation = 0;// 默认角度为0度
        item.savedRotation = 0;// 默认角度为0度
        // Integer division puts the sticker at the image center, rounded down.
        item.savedX = item.posX = baseBitmap.getWidth() / 2;
        item.savedY = item.posY = baseBitmap.getHeight() / 2;
        // The matrix is built by rotating and scaling about the sticker's own center, then
        // translating that center to posX, posY. With center (200,100) and pos (600,400), the
        // translation is (400,300). transformCurrent rebuilds it in the same order.
        item.matrix.reset();
        item.matrix.postRotate(item.rotation, item.centerX, item.centerY);
        item.matrix.postScale(item.scale, item.scale, item.centerX, item.centerY);
        item.matrix.postTranslate(item.posX - item.centerX, item.posY - item.centerY);

        // 固化已存的贴图
        if (currentSticker != null && stickerBitmap != null && !stickerBitmap.isRecycled()) {
            stickers.add(currentSticker);
            stickerPaint.setXfermode(currentSticker.xfermode);
            stickerPaint.setAlpha((255 * currentSticker.alpha) / 100);

            drawMatrix.set(currentSticker.matrix);
            if (currentSticker.flipped) {
                // preScale applies the mirror in the sticker's own space before its rotation and
                // scale, so the flip stays about its center.
                drawMatrix.preScale(-1, 1, currentSticker.centerX, currentSticker.centerY);
            }
            baseCanvas.drawBitmap(stickerBitmap, drawMatrix, stickerPaint);
        }

        // 需要再次绘制
        currentSticker = item;
        // The old bitmap is recycled unless the loader returned the very same instance, because
        // recycling that one would destroy the new sticker.
        if (stickerBitmap != null && stickerBitmap != fg) {
            stickerBitmap.recycle();
        }
        stickerBitmap = fg;
        state = MODE_NONE;
        invalidate();
    }

    /**
     * 移除指定贴图
     *
     * @param frame
     */
    public void removeSticker(StickerInfo frame) {
        // Matching is by package name, so every placed copy of that sticker is removed.
        if (frame == null || frame.getPackageName() == null) {
            return;
        }
        // The loop runs backwards so each removal does not shift entries that are still to be
        // checked.
        for (int i = stickers.size() - 1; i >= 0; i--) {
            if (frame.getPackageName().equals(stickers.get(i).packageName)) {
                stickers.remove(i);
            }
        }

        // baseBitmap is rebuilt from the source and the remaining list, which erases the pixels of
        // the removed stickers.
        redrawFrames();

        // If the selected sticker has the same name, it is discarded too and the listener is told.
        if (currentSticker != null && frame.getPackageName().equals(currentSticker.packageName)) {
            clearSelection();
            // 需要再次绘制
        }

        state = MODE_NONE;
        invalidate();
    }

    /**
     * Same matching as removeSticker, but baseBitmap is rebuilt only once, after all removals.
     */
    public void removeStickers(List<StickerInfo> frames) {
        if (frames == null || frames.isEmpty()) {
            return;
        }
        for (StickerInfo frame : frames) {
            for (int i = stickers.size() - 1; i >= 0; i--) {
                if (frame.getPackageName().equals(stickers.get(i).packageName)) {
                    stickers.remove(i);
                }
            }
            // After the first match clears currentSticker, later frames cannot match again, so the
            // listener hears onSelectionCleared at most once here.
            if (currentSticker != null && frame.getPackageName().equals(currentSticker.packageName)) {
                clearSelection();
            }
        }

        redrawFrames();

        state = MODE_NONE;
        invalidate();
    }

    /**
     * The fill cases fall through on purpose: FILL_SRC makes the mask all white and then selects
     * the PAINT_MASK brush, while FILL_MASK makes it all black and then selects the PAINT_SRC
     * brush. Unknown types keep the current brush.
     */
    public void setMask(ToolManager.ToolItem tool) {
        switch (tool.type) {
            case FILL_SRC:
                fillMask(true);
            case PAINT_MASK:
                maskMode = ToolManager.findTool(ToolManager.ToolType.PAINT_MASK);
                break;
            case FILL_MASK:
                fillMask(false);
            case PAINT_SRC:
                maskMode = ToolManager.findTool(ToolManager.ToolType.PAINT_SRC);
                break;
            default:

                break;
        }
        // The brush color is refreshed, and the path is reset so that no half-drawn stroke
        // continues under the new mode.
        updateMaskPaint();
        maskPath.reset();
    }

    private void fillMask(boolean toSrc) {
        // The CLEAR xfermode erases maskResult to transparent; when revealing, the source is then
        // copied over it whole.
        maskResultCanvas.drawPaint(clearPaint);
        if (toSrc) {
            maskResultCanvas.drawBitmap(sourceBitmap, 0, 0, null);
        }
        // The mask is white when revealing the source everywhere and black when hiding it
        // everywhere.
        maskCanvas.drawColor(toSrc ? Color.WHITE : Color.BLACK);
        state = MODE_NONE;
        invalidate();
    }

    private void updateMaskPaint() {
        // With no tool chosen yet, the brush defaults to PAINT_MASK.
        if (maskMode == null) {
            maskMode = ToolManager.findTool(ToolManager.ToolType.PAINT_MASK);
        }
        if (maskMode.type == ToolManager.ToolType.PAINT_SRC) {
            // The alpha is saved and restored because setColor also replaces the paint's alpha,
            // which would discard the value from setMaskAlpha.
            int alpha = maskPaint.getAlpha();
            maskPaint.setColor(Color.WHITE);
            maskPaint.setAlpha(alpha);
        } else if (maskMode.type == ToolManager.ToolType.PAINT_MASK) {
            int alpha = maskPaint.getAlpha();
            maskPaint.setColor(Color.BLACK);
            maskPaint.setAlpha(alpha);
        }
    }

    /**
     * drawFrames has no failing path, so this returns true.
     */
    private boolean redrawFrames() {
        return drawFrames(null);
    }

    private boolean drawFrames(Bitmap deselect) {
        // Repainting the source first wipes everything previously baked, so only stickers still in
        // the list survive.
        if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
            baseCanvas.drawBitmap(sourceBitmap, 0, 0, bitmapPaint);
        }
        for (StickerItem frame : stickers) {
            // Each committed sticker is reloaded with its hue on every rebuild and drawn in list
            // order, so later entries cover earlier ones.
            Bitmap fg = loadBitmap(frame.packageName, frame.hue);
            // A sticker that fails to load is skipped but stays in the list.
            if (fg == null || fg.isRecycled()) {
                continue;
            }
            drawMatrix.set(frame.matrix);
            if (frame.flipped) {
                drawMatrix.preScale(-1, 1, frame.centerX, frame.centerY);
            }
            stickerPaint.setXfermode(frame.xfermode);
            stickerPaint.setAlpha((255 * frame.alpha) / 100);
            baseCanvas.drawBitmap(fg, drawMatrix, stickerPaint);
        }
        return true;
    }

    int viewWidth;
    int viewHeight;
    /**
     * Top-left corner of the displayed image in view pixels; usually zero or negative once zoomed
     * past the view size.
     */
    float offsetX, offsetY;// 位移偏移量
    /**
     * The fit-to-view scale from initLayout; pinch zoom is clamped to the range minScale to 4 ×
     * minScale.
     */
    float minScale; //最小缩放系数
    float scale = 1f;// 当前缩放系数
    /**
     * Size of the displayed image in view pixels, which the pan clamps in handleZoom use.
     */
    float contentWidth, contentHeight;

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The size is captured only when the bounds change; initLayout reads these values to fit
        // the image.
        if (changed) {
            viewWidth = getWidth();
            viewHeight = getHeight();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The draw filter turns on anti-aliasing and bitmap filtering for every bitmap drawn on
        // this canvas.
        canvas.setDrawFilter(drawFilter);
        super.onDraw(canvas);
        switch (state) {
            case MODE_NONE:
                drawStickers(canvas);
                break;
            case MODE_MOVE:
                // While state stays MODE_MOVE, every draw repeats this fit.
                initLayout();
                drawStickers(canvas);
                break;
            case MODE_PAN:
                applyPan(canvas);
                drawStickers(canvas);
                break;
            case MODE_SCALE:
                applyPan(canvas);
                layoutImage(canvas);
                drawStickers(canvas);
                break;
            case MODE_DRAW:
                // Mask painting draws the base, the mask blend and the magnifier, without the live
                // sticker or its handles.
                drawMaskMode(canvas);
                break;
            default:
                drawStickers(canvas);
                break;
        }
    }

    ////////////////////////// 贴图触控处理 //////////////////////////
    StickerItem savedSticker;

    // 暂时保存当前贴图
    public void saveCurrent() {
        // Only a reference is kept; restoreCurrent selects it again later.
        savedSticker = currentSticker;
    }

    // 恢复消失的贴图
    public void restoreCurrent() {
        // selectSticker pulls the saved sticker out of the list and rebuilds the base so that it
        // is drawn live again.
        if (savedSticker != null) {
            selectSticker(savedSticker);
            savedSticker = null;
            invalidate();
        }
    }

    // 释放 当前贴图，变成底图
    public void commitCurrent() {
        // The selection is baked into baseBitmap and the list, so it becomes part of the result.
        releaseCurrent();
        resetState();
    }

    // 重置状态，清空
    public void resetState() {
        state = MODE_NONE;
        invalidate();
    }

    public StickerItem getCurrent() {
        return currentSticker;
    }

    // 屏幕坐标转换为图片坐标
    public float toContentX(float x) {
        // This is the inverse of baseMatrix. With offsetX 40 and scale 0.5, screen x 240 maps to
        // image x 400; a zero scale returns 0.
        return scale == 0 ? 0 : (x - offsetX) / scale;
    }

    public float toContentY(float y) {
        return scale == 0 ? 0 : (y - offsetY) / scale;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event is consumed, so this view keeps the whole gesture.
        return touchType == TOUCH_MASK ? handleMaskTouch(event) : handleStickerTouch(event);
    }

    private boolean handleMaskTouch(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchTracker.handleTouch(event);
                if (event.getPointerCount() == 1) {
                    // The stroke starts in image pixels because maskPath is drawn straight onto
                    // the image-sized mask.
                    startPath((event.getX() - offsetX) / scale, (event.getY() - offsetY) / scale);
                    multiTouch = false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                touchTracker.handleTouch(event);
                // multiTouch is cleared only on ACTION_DOWN, so lifting one finger of a pinch does
                // not resume painting until a new gesture starts.
                if (event.getPointerCount() == 1 && !multiTouch) {
                    continuePath((touchTracker.currentX - offsetX) / scale, (touchTracker.currentY - offsetY) / scale);
                } else if (event.getPointerCount() == 2) {
                    handleZoom(event);
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() == 2) {
                    // The starting spacing is the reference for the first zoom ratio in
                    // handleZoom.
                    lastDistance = pointerSpacing(event);
                    multiTouch = true;
                }
                touchTracker.handleTouch(event);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The pointer count still includes the finger being lifted, so 2 means one finger
                // remains. The midpoint sentinel is reset so the next pinch starts without a jump.
                if (event.getPointerCount() == 2) {
                    state = MODE_NONE;
                    invalidate();
                    lastMidX = -1;
                    lastMidY = -1;
                }
                touchTracker.handleTouch(event);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Leaving MODE_DRAW hides the magnifier and returns to normal drawing.
                state = MODE_NONE;
                invalidate();
                lastMidX = -1;
                lastMidY = -1;
                touchTracker.handleTouch(event);
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Returns 0 for no handle, 1 for close, 2 for rotate, 3 for scale and 4 for flip. It tests the
     * down point against the hit rects set by the last drawStickers, in view pixels; the earlier
     * checks win where small stickers make the rects overlap.
     */
    private int findHitHandle() {
        int result = 0;
        if (rectContains(closeHit, touchTracker.startX, touchTracker.startY)) {
            result = 1;
        } else if (rectContains(rotateHit, touchTracker.startX, touchTracker.startY)) {
            result = 2;
        } else if (rectContains(scaleHit, touchTracker.startX, touchTracker.startY)) {
            result = 3;
        } else if (rectContains(convertHit, touchTracker.startX, touchTracker.startY)) {
            result = 4;
        }
        return result;
    }

    private boolean handleStickerTouch(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchTracker.handleTouch(event);
                // The handle is chosen once per gesture at the down point, so a drag keeps one
                // mode even if it passes over another handle.
                hitHandle = findHitHandle();
                downTime = System.currentTimeMillis();
                multiTouch = false;
                break;
            case MotionEvent.ACTION_MOVE:
                touchTracker.handleTouch(event);
                // Two-finger zoom works only with no sticker selected; with a selection, moves
                // transform the sticker.
                if (event.getPointerCount() == 2 && currentSticker == null) {
                    handleZoom(event);
                } else if (touchTracker.touching && !multiTouch) {
                    transformCurrent();
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() == 2 && currentSticker == null) {
                    lastDistance = pointerSpacing(event);
                    multiTouch = true;
                }
                touchTracker.handleTouch(event);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The transform is saved here, and transformCurrent measures from saved values
                // plus the delta since the down point, so the next gesture continues from where
                // this one ended.
                saveTransform();
                touchTracker.handleTouch(event);
                if (event.getPointerCount() == 2) {
                    state = MODE_NONE;
                    invalidate();
                    lastMidX = -1;
                    lastMidY = -1;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // A tap means less than 4 dp of movement and less than 400 ms.
                if (isClick()) {
                    if (currentSticker != null && hitHandle == 1) {
                        clearSelection();
                    } else if (currentSticker != null && hitHandle == 4) {
                        currentSticker.flipped = !currentSticker.flipped;
                        state = MODE_NONE;
                        invalidate();
                    } else {
                        // A tap anywhere else selects the topmost sticker under it, or commits the
                        // current one if nothing is hit. The listener may receive null.
                        selectAt(touchTracker.startX, touchTracker.startY);
                        state = MODE_NONE;
                        invalidate();
                        listener.onStickerSelected(currentSticker);
                    }
                }
                // Runs after both taps and drags, so the final transform becomes the base for the
                // next gesture.
                saveTransform();
                touchTracker.handleTouch(event);
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * -1 marks that no midpoint has been recorded for the current pinch.
     */
    float lastMidX = -1, lastMidY = -1;
    double lastDistance = 1;

    private void startPath(float x, float y) {
        // Each stroke starts with the magnifier on the left side.
        magnifierLeft = true;
        maskPath.reset();

        // moveTo 是移动画笔并不会画图
        maskPath.moveTo(x, y);
        lastX = x;
        lastY = y;
    }

    private void continuePath(float x, float y) {
        // The cursor is kept in view pixels for the magnifier, while x, y are in image pixels.
        cursorX = touchTracker.currentX;
        cursorY = touchTracker.currentY;
        float dx = Math.abs(x - lastX);
        float dy = Math.abs(y - lastY);

        if (dx >= MIN_MOVE || dy >= MIN_MOVE) {
            // The control point is the midpoint between the last point and the new one, and the
            // segment ends at the new point.
            maskPath.quadTo((lastX + x) / 2.0f, (lastY + y) / 2.0f, x, y);
            lastX = x;
            lastY = y;
        }
        // MODE_DRAW makes onDraw stamp the path into the mask on the next frame.
        state = MODE_DRAW;
        invalidate();
    }

    /**
     * Pan step waiting for applyPan; the pivot is the pinch midpoint in view pixels, used by
     * layoutImage.
     */
    float deltaX = 0.0f, deltaY = 0.0f;
    float pivotX, pivotY;
    boolean multiTouch = false;

    private void handleZoom(MotionEvent event) {
        double distance;
        float midValueX = (event.getX(0) + event.getX(1))
                / 2.0f;
        float midValueY = (event.getY(0) + event.getY(1))
                / 2.0f;
        // On the first move of a pinch, the midpoint is initialized so the pan delta starts at
        // zero.
        if (lastMidX == -1 && lastMidY == -1) {
            updateMidpoint(event);
        }

        deltaX = midValueX - lastMidX;
        deltaY = midValueY - lastMidY;
        // A horizontal step that would open a gap is cancelled. For example, with view width 1080,
        // content 1500, offsetX -400 and step +500, the offset would become 100 > 0, so the step
        // is set to 0.
        if ((offsetX + deltaX) > 0) {
            deltaX = 0;
        } else if (viewWidth - (offsetX + deltaX) > contentWidth) {
            deltaX = 0;
        }

        if ((offsetY + deltaY) > 0) {
            deltaY = 0;
        } else if (viewHeight - (offsetY + deltaY) > contentHeight) {
            deltaY = 0;
        }


        // The current midpoint becomes the pivot that layoutImage keeps fixed.
        updateMidpointSecond(event);
        distance = pointerSpacing(event);


        boolean scaled = false; // 是否缩放
        if (distance > lastDistance) {
            state = MODE_SCALE;
        } else {
            state = MODE_SCALE;
        }
        // The pinch ratio scales the zoom, which is clamped to minScale to 4 × minScale.
        // pinchScale is then recomputed as the ratio actually applied. For example, with minScale
        // 0.5, scale 1.5 and ratio 1.5, 2.25 is clamped to 2.0, so pinchScale becomes 1.333.
        if ((state == MODE_SCALE && scale < minScale * 4) || (state == MODE_SCALE && scale > minScale)) {
            float oldScale = scale;
            pinchScale = (float) (distance / lastDistance);
            scale *= pinchScale;
            if (scale > minScale * 4) {
                scale = minScale * 4;
            } else if (scale < minScale) {
                scale = minScale;
            }
            pinchScale = scale / oldScale;
            scaled = true;
        } else {
            state = MODE_PAN;
        }

        invalidate();

        // The reference spacing moves only when a scale step happened.
        if (scaled) {
            lastDistance = distance;
        }
        updateMidpoint(event);
    }

    /**
     * Straight-line distance between the first two pointers in view pixels.
     */
    private double pointerSpacing(MotionEvent event) {
        float x = Math.abs(event.getX(0) - event.getX(1));
        float y = Math.abs(event.getY(0) - event.getY(1));
        return Math.sqrt(x * x + y * y);
    }

    private void updateMidpoint(MotionEvent event) {
        float x1 = event.getX(0);
        float y1 = event.getY(0);
        float x2 = event.getX(1);
        float y2 = event.getY(1);
        lastMidX = (x1 + x2) / 2.0f;
        lastMidY = (y1 + y2) / 2.0f;
    }

    private void releaseCurrent() {
        // The selection is appended and the base rebuilt, which bakes it in. With no selection,
        // only the bitmap is released.
        if (currentSticker != null) {
            stickers.add(currentSticker);
            redrawFrames();
        }
        currentSticker = null;
        if (stickerBitmap != null) stickerBitmap.recycle();
    }

    private void selectAt(float x, float y) {

        // Hit testing is done in image pixels, where the sticker matrices operate.
        float px = toContentX(x);
        float py = toContentY(y);
        // A tap inside the current sticker keeps the selection unchanged.
        if (currentSticker != null && containsPoint(currentSticker, px, py)) {
        } else {
            StickerItem hit = null;
            // No early exit: the last match is kept, which is the topmost sticker because
            // drawFrames paints in list order.
            for (StickerItem frame : stickers) {
                if (containsPoint(frame, px, py)) {
                    hit = frame;
                }
            }
            if (hit == null) {
                releaseCurrent();
            } else {
                selectSticker(hit);
            }
        }
    }

    private void selectSticker(StickerItem sticker) {
        // If the bitmap cannot load, the selection and list stay unchanged.
        Bitmap fg = loadBitmap(sticker.packageName, sticker.hue);
        if (fg != null && !fg.isRecycled()) {
            // The chosen sticker leaves the list and the previous selection returns to it; the
            // base is rebuilt so the chosen sticker is no longer baked in and is drawn live
            // instead.
            stickers.remove(sticker);
            if (currentSticker != null) {
                stickers.add(currentSticker);
            }
            drawFrames(fg);
            currentSticker = sticker;
            stickerBitmap = fg;
        }
    }

    /**
     * Scratch objects reused by containsPoint and drawStickers to avoid allocating on every touch
     * or frame.
     */
    Path tempPath = new Path();
    Region clipRegion = new Region();
    Region boundsRegion = new Region();
    RectF boundsRect = new RectF();

    /**
     * The four bitmap corners are mapped through the sticker matrix into image pixels. The flip is
     * left out because mirroring about the center gives the same rectangle. The quad is rasterized
     * into a Region clipped to its bounds, and the point is truncated to int.
     */
    private boolean containsPoint(StickerItem item, float x, float y) {
        float w = item.bounds.width();
        float h = item.bounds.height();
        float[] dst = new float[]{0, 0, w, 0, w, h, 0, h};
        item.matrix.mapPoints(dst);

        tempPath.reset();
        tempPath.moveTo(dst[0], dst[1]);
        tempPath.lineTo(dst[2], dst[3]);
        tempPath.lineTo(dst[4], dst[5]);
        tempPath.lineTo(dst[6], dst[7]);
        tempPath.lineTo(dst[0], dst[1]);
        tempPath.close();
        tempPath.computeBounds(boundsRect, true);
        boundsRegion.set((int) boundsRect.left, (int) boundsRect.top, (int) boundsRect.right,
                (int) boundsRect.bottom);
        clipRegion.setPath(tempPath, boundsRegion);
        return clipRegion.contains((int) x, (int) y);
    }

    long downTime;
    boolean longPressFired = false;

    private void onLongPress(long time) {
        // A task only acts when its time equals the latest down time, so a task left from an
        // earlier gesture does nothing.
        if (downTime == time && currentSticker != null) {
            state = MODE_ROTATE;
            invalidate();
        }
    }

    int hitHandle = 0;

    private void transformCurrent() {
        if (currentSticker == null || stickerBitmap == null || stickerBitmap.isRecycled()) {
            return;
        }

        float fgW = stickerBitmap.getWidth();
        float fgH = stickerBitmap.getHeight();
        // The pivot is the bitmap center, which is the same point addSticker stored in
        // centerX/centerY.
        float left = fgW / 2.0f;
        float top = fgH / 2.0f;

        if (hitHandle == 2) {
            // rotate
            float d = angleBetween(anchorPoint[0], anchorPoint[1],
                    touchTracker.startX, touchTracker.startY);
            float d1 = angleBetween(anchorPoint[0], anchorPoint[1],
                    touchTracker.currentX, touchTracker.currentY);
            float dr = currentSticker.savedRotation + -(d1 - d);
            currentSticker.rotation = dr;
        } else if (hitHandle == 3) {
            // scale
            float oldDistance = distanceBetween(anchorPoint[0], anchorPoint[1],
                    touchTracker.startX, touchTracker.startY);
            float distance = distanceBetween(anchorPoint[0], anchorPoint[1],
                    touchTracker.currentX, touchTracker.currentY);
            float scaleFactor = distance / oldDistance;
            float newScale = scaleFactor * currentSticker.savedScale;
            // The new width must stay between 4% and 120% of the image's shorter side; for 800 px
            // that is 32 to 960 px. Otherwise the scale is left unchanged, which also holds when
            // the ratio is NaN.
            float maxSide = Math.min(baseBitmap.getWidth(), baseBitmap.getHeight());
            if (fgW * newScale > 0.04f * maxSide && fgW * newScale < maxSide * 1.2f) {
                currentSticker.scale = newScale;
            }
        } else {
            // move
            float dx = touchTracker.getDx() / scale;
            float dy = touchTracker.getDy() / scale;

            float x = currentSticker.savedX + dx;
            float y = currentSticker.savedY + dy;
            x = Math.max(Math.min(x, baseBitmap.getWidth()), 0);
            y = Math.max(Math.min(y, baseBitmap.getHeight()), 0);
            currentSticker.posX = x;
            currentSticker.posY = y;
        }

        // The matrix is rebuilt in addSticker's order: rotate, scale, then translate the center to
        // posX, posY.
        currentSticker.matrix.reset();

        currentSticker.matrix.postRotate(currentSticker.rotation, left, top);
        currentSticker.matrix.postScale(currentSticker.scale, currentSticker.scale, left, top);
        currentSticker.matrix.postTranslate(currentSticker.posX - left, currentSticker.posY - top);

        state = MODE_NONE;
        invalidate();

    }

    // 保存变换后的值
    private void saveTransform() {
        // The saved values are the start point for the next gesture's relative transforms.
        if (currentSticker == null) return;
        currentSticker.savedScale = currentSticker.scale;
        currentSticker.savedRotation = currentSticker.rotation;
        currentSticker.savedX = currentSticker.posX;
        currentSticker.savedY = currentSticker.posY;
    }

    private float angleBetween(float cx, float cy, float x, float y) {
        // The angle is measured from the +y axis toward +x, in degrees, because atan2 receives dx
        // first.
        return (float) Math.toDegrees(Math.atan2(x - cx, y - cy));
    }

    private float distanceBetween(float x1, float y1, float x2, float y2) {
        float width = Math.abs(x1 - x2);
        float height = Math.abs(y1 - y2);
        return (float) Math.sqrt(width * width + height * height);
    }

    private boolean isClick() {
        if (isMoved()) {
            return false;
        }

        long duration = System.currentTimeMillis() - downTime;
        return duration < 400;
    }

    /**
     * Moves smaller than 4 dp on both axes still count as stationary.
     */
    private boolean isMoved() {
        if (Math.abs(touchTracker.currentX - touchTracker.startX) < density * 4
                && Math.abs(touchTracker.currentY - touchTracker.startY) < density * 4) {
            return false;
        }
        return true;
    }

    private boolean rectContains(RectF rect, float x, float y) {
        // The test is strict, so points exactly on an edge do not hit.
        return rect.left < x && rect.right > x && rect.top < y && rect.bottom > y;
    }

    //////////////////////////////////////////////////////////////////////////////////////

    private int clamp(int min, int max, int value) {
        if (value < min) {
            value = min;
        }
        if (value > max) {
            value = max;
        }
        return value;
    }

    public void setMaskSize(int progress) {
        int size = clamp(1, 100, progress);
        // Progress 1 to 100 maps to 2 to 81.2 dp. For example, 36 gives 35 × 8 / 10 + 2 = 30 dp.
        float r = (size - 1) * 8 / 10.0f + 2.0f;
        strokeBase = DensityUtil.dip2px(context, r);
        // The stroke is drawn in image pixels, so it is divided by the zoom to look strokeBase
        // wide on screen. For example, 90 px at scale 0.5 gives 180 image pixels.
        maskPaint.setStrokeWidth(strokeBase / scale);

        // The blur radius follows the stroke width, with a floor of 9. For example, maskBlur 36
        // with stroke 180 gives 54.
        float blurWidth = maskBlur / 120.0f * maskPaint.getStrokeWidth();
        if (blurWidth < 9) {
            blurWidth = 9;
        }
        BlurMaskFilter blurMaskFilter = new BlurMaskFilter(blurWidth, BlurMaskFilter.Blur.NORMAL);
        maskPaint.setMaskFilter(blurMaskFilter);
    }

    public void setMaskAlpha(int progress) {
        // Progress 1 to 100 maps to alpha 2 to 255 through integer math.
        int alpha = clamp(1, 100, progress) * 255 / 100;
        maskPaint.setAlpha(alpha);
    }

    /**
     * The type argument is the hue value: 0 returns the loader's bitmap as is, and any other value
     * runs it through applyQuadTone. A failure in either step returns null, and callers treat null
     * as "skip".
     */
    private Bitmap loadBitmap(final String key, int type) {
        Bitmap dstBack = null;
        try {
            // 读取原图，需要用到
            dstBack = bitmapLoader.loadBitmap(key);
            if (type == 0) {
                return dstBack;
            }
        }catch (Throwable t){
            return dstBack;
        }
        try {
            //应用滤镜参数
            dstBack = effectProcessor.applyQuadTone(context, dstBack, type, 0, 0, 0, false);
        }catch (Throwable t){
            dstBack = null;

        }
        return dstBack;
    }

    public void setHueBitmap(int colorValue){
        StickerItem sticker = getCurrent();
        if(sticker != null){
            // The hue changes only if the recolored bitmap loads. The live bitmap is swapped, and
            // the new hue is also used when drawFrames reloads this sticker later.
            Bitmap bitmap = loadBitmap(sticker.packageName, colorValue);
            if(bitmap != null){
                sticker.hue = colorValue;
                if (stickerBitmap != bitmap) {
                    stickerBitmap.recycle();
                }
                stickerBitmap = bitmap;
                invalidate();
            }
        }
    }

    public void setMaskBlur(int progress) {
        // The value is kept so setMaskSize can recompute the blur when the width changes; the blur
        // floor is the same 9.
        maskBlur = clamp(1, 100, progress);
        float blurWidth = maskBlur / 120.0f * maskPaint.getStrokeWidth();
        if (blurWidth < 9) {
            blurWidth = 9;
        }
        BlurMaskFilter blurMaskFilter = new BlurMaskFilter(blurWidth, BlurMaskFilter.Blur.NORMAL);
        maskPaint.setMaskFilter(blurMaskFilter);
    }

    PaintFlagsDrawFilter drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    private void initPaints() {
        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        blackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        blackPaint.setStyle(Paint.Style.FILL);
        blackPaint.setColor(Color.BLACK);

        clearPaint = new Paint();
        // CLEAR erases pixels to transparent; fillMask and drawMaskMode use it to reset
        // maskResult.
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(density * 3);
        borderPaint.setColor(0xffffAC00);

        borderPaintSecond = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaintSecond.setStyle(Paint.Style.STROKE);
        borderPaintSecond.setStrokeWidth(density * 3);
        borderPaintSecond.setColor(0xffffAC00);

        // Dashed white outline drawn around the selected sticker.
        DashPathEffect pathEffect = new DashPathEffect(new float[]{density * 4, density * 2, density * 4, density * 2}, 1f);
        dashPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dashPaint.setStyle(Paint.Style.STROKE);
        dashPaint.setStrokeWidth(density * 1);
        dashPaint.setColor(Color.WHITE);
        dashPaint.setPathEffect(pathEffect);

        maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        maskPaint.setDither(true);
        maskPaint.setStyle(Paint.Style.STROKE);
        maskPaint.setStrokeJoin(Paint.Join.ROUND);
        maskPaint.setStrokeCap(Paint.Cap.ROUND);

        stickerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // Must follow maskPaint's creation; it sets the first stroke width and blur while scale is
        // still 1.
        setMaskSize(maskSizeDefault);
    }

    private void drawMaskMode(Canvas canvas) {
        // The accumulated stroke is stamped into the mask in image pixels, then maskResult is
        // cleared and rebuilt from the updated mask.
        maskCanvas.drawPath(maskPath, maskPaint);
        maskResultCanvas.drawPaint(clearPaint);
        // render shows its second bitmap where the mask is white and its first where it is
        // black: the source where the mask is white, the cleared layer elsewhere.
        imageProcessor.render(maskResult, sourceBitmap, maskBitmap, maskResult, -999);
        // The path is reset but restarted at the last point, so each frame stamps only new
        // segments while the mask keeps earlier ones.
        maskPath.reset();
        maskPath.moveTo(lastX, lastY);
        //画图像
        canvas.drawBitmap(baseBitmap, baseMatrix, null);
        canvas.drawBitmap(maskResult, baseMatrix, null);
        drawMaskRects(canvas);
        drawMagnifier(canvas);
    }

    private void drawMagnifier(Canvas canvas) {
        // Square of side 2 × magnifierRadius in view pixels, used as the magnifier window.
        Path path = new Path();
        path.addRect(0, 0, magnifierRadius * 2, magnifierRadius * 2, Path.Direction.CW);
        float top = offsetY;
        float bottom = top + baseBitmap.getHeight() * scale;
        float left = offsetX;
        float right = left + baseBitmap.getWidth() * scale;
        float x = cursorX;
        float y = cursorY;

        // The box swaps sides when the cursor enters its top corner, so it never covers the
        // finger.
        if (cursorX < magnifierRadius * 2 && cursorY < magnifierRadius * 2 && magnifierLeft) {
            magnifierLeft = false;
        } else if (cursorX > canvas.getWidth() - magnifierRadius * 2 && cursorY < magnifierRadius * 2 && !magnifierLeft) {
            magnifierLeft = true;
        }

        // Near the image edges the view center is pushed inward so the box shows only image
        // content.
        if (cursorY < magnifierRadius + top
                || cursorY > bottom - magnifierRadius
                || cursorX < magnifierRadius + left
                || cursorX > right - magnifierRadius) {
            if (cursorY < magnifierRadius + top) {
                float dy = top + magnifierRadius - cursorY;
                y = cursorY + dy;
            }
            if (cursorY > bottom - magnifierRadius) {
                float dy = cursorY - bottom + magnifierRadius;
                y = cursorY - dy;
            }
            if (cursorX < magnifierRadius + left) {
                float dx = left + magnifierRadius - cursorX;
                x = cursorX + dx;
            }
            if (cursorX > right - magnifierRadius) {
                float dx = cursorX - right + magnifierRadius;
                x = cursorX - dx;
            }
        }

        if (magnifierLeft) {
            canvas.translate(0, 0);
        } else {
            canvas.translate(canvas.getWidth() - magnifierRadius * 2, 0);
        }

        // 显示底图
        canvas.clipPath(path);
        // The canvas is shifted so the point (x, y) lands in the middle of the box.
        canvas.translate(magnifierRadius - x, magnifierRadius - y);
        canvas.drawBitmap(baseBitmap, baseMatrix, null);

        Paint circlePaint = new Paint();
        circlePaint.setAntiAlias(true);
        circlePaint.setColor(0x77F0F0F0);
        circlePaint.setStyle(Paint.Style.FILL);
        // The ring is drawn at the real cursor, so near edges it sits off center and still marks
        // the touch point.
        canvas.drawCircle(cursorX, cursorY, magnifierRadius / 2, circlePaint);
        circlePaint.setColor(0xffffAC00);
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeWidth(4);
        canvas.drawCircle(cursorX, cursorY, magnifierRadius / 2, circlePaint);

        // 画box
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeWidth(2.5f);
        circlePaint.setColor(Color.WHITE);
        canvas.drawRect(new RectF(x - magnifierRadius + 1, y - magnifierRadius + 1, x + magnifierRadius - 1, y + magnifierRadius - 1), circlePaint);

    }

    private void drawStickers(Canvas canvas) {
        if (baseBitmap == null || baseBitmap.isRecycled()) return;

        // Layer order: base with committed stickers, live sticker, maskResult (which can hide the
        // live sticker too), outline and handles, then black bars.
        canvas.drawBitmap(baseBitmap, baseMatrix, bitmapPaint);

        if (currentSticker != null) {
            tempMatrix.set(currentSticker.matrix);
            // Sticker space goes to image space, then to view space.
            tempMatrix.postConcat(baseMatrix);
            drawMatrix.set(tempMatrix);
            if (currentSticker.flipped) {
                drawMatrix.preScale(-1, 1, currentSticker.centerX, currentSticker.centerY);
            }
            stickerPaint.setXfermode(currentSticker.xfermode);
            stickerPaint.setAlpha((255 * currentSticker.alpha) / 100);
            if (stickerBitmap != null && !stickerBitmap.isRecycled()) {
                canvas.drawBitmap(stickerBitmap, drawMatrix, stickerPaint);
            }
        }
        canvas.drawBitmap(maskResult, baseMatrix, null);


        if (currentSticker != null) {
            float w = currentSticker.bounds.width();
            float h = currentSticker.bounds.height();
            float[] dst = new float[]{0, 0, w, 0, w, h, 0, h};
            tempMatrix.mapPoints(dst);

            tempPath.reset();
            tempPath.moveTo(dst[0], dst[1]);
            tempPath.lineTo(dst[2], dst[3]);
            tempPath.lineTo(dst[4], dst[5]);
            tempPath.lineTo(dst[6], dst[7]);
            tempPath.lineTo(dst[0], dst[1]);

            // The midpoint of opposite corners 0 and 2 is the sticker center in view pixels;
            // rotate and scale measure around it.
            anchorPoint[0] = (dst[4] + dst[0]) / 2;
            anchorPoint[1] = (dst[5] + dst[1]) / 2;

            canvas.drawPath(tempPath, dashPaint);

            // Icons are 20 dp squares at the mapped corners: top-left close, top-right rotate,
            // bottom-right scale, bottom-left flip. Rotation carries them along.
            closeRect.set(dst[0] - density * 10, dst[1] - density * 10, dst[0]
                    + density * 10, dst[1] + density * 10);
            rotateRect.set(dst[2] - density * 10, dst[3] - density * 10, dst[2]
                    + density * 10, dst[3] + density * 10);
            scaleRect.set(dst[4] - density * 10, dst[5] - density * 10, dst[4]
                    + density * 10, dst[5] + density * 10);
            convertRect.set(dst[6] - density * 10, dst[7] - density * 10, dst[6]
                    + density * 10, dst[7] + density * 10);

            // Hit areas are 32 dp squares, larger than the icons so that small handles are easy to
            // tap.
            closeHit.set(dst[0] - density * 16, dst[1] - density * 16, dst[0]
                    + density * 16, dst[1] + density * 16);
            rotateHit.set(dst[2] - density * 16, dst[3] - density * 16, dst[2]
                    + density * 16, dst[3] + density * 16);
            scaleHit.set(dst[4] - density * 16, dst[5] - density * 16, dst[4]
                    + density * 16, dst[5] + density * 16);
            convertHit.set(dst[6] - density * 16, dst[7] - density * 16, dst[6]
                    + density * 16, dst[7] + density * 16);

            canvas.drawBitmap(closeBitmap, null, closeRect, bitmapPaint);
            canvas.drawBitmap(rotateBitmap, null, rotateRect, bitmapPaint);
            canvas.drawBitmap(scaleBitmap, null, scaleRect, bitmapPaint);
            canvas.drawBitmap(convertBitmap, null, convertRect, bitmapPaint);
        }
        // 绘制四周黑框
        drawMaskRects(canvas);
    }

    private void drawMaskRects(Canvas canvas) {
        // The bars are defined in image pixels and mapped through baseMatrix, so they follow zoom
        // and cover sticker parts that hang outside the image.
        baseMatrix.mapRect(dstRect, srcRect);
        canvas.drawRect(dstRect, blackPaint);
        baseMatrix.mapRect(dstRect, srcRectSecond);
        canvas.drawRect(dstRect, blackPaint);
    }

    private void initLayout() {
        if (baseBitmap == null || baseBitmap.isRecycled()) {
            return;
        }
        float dx = 0, dy = 0;
        offsetY = 0;
        offsetX = 0;
        minScale = 1.0f;
        scale = 1.0f;
        baseMatrix.reset();
        int w = baseBitmap.getWidth();
        int h = baseBitmap.getHeight();
        // This local value shadows the scale field until it is copied into it.
        float scale = 1.0f;
        if (w <= viewWidth && h <= viewHeight) {
            // The smaller of the two ratios is used, so the whole image fits. For example, a
            // 2000x1500 image in a 1080x1920 view uses 0.54, is 810 px tall and has dy = 555.
            if ((viewWidth * 1.0f / (w * 1.0f)) > (viewHeight * 1.0f / (h * 1.0f))) {
                scale = (viewHeight * 1.0f / (h * 1.0f));
            } else {
                scale = (viewWidth * 1.0f / (w * 1.0f));
            }
            minScale = scale;
            this.scale = scale;
            dy = (viewHeight - h * scale) / 2;
            dx = (viewWidth - w * scale) / 2;
            offsetX = dx;
            offsetY = dy;
            contentWidth = w * minScale;
            contentHeight = h * minScale;
        } else if ((viewWidth * 1.0f / (w * 1.0f)) < (viewHeight * 1.0f / (h * 1.0f))) {
            scale = (viewWidth * 1.0f / (w * 1.0f));
            dy = (viewHeight - h * scale) / 2;
            offsetY = dy;
            minScale = scale;
            this.scale = scale;
            contentWidth = w * minScale;
            contentHeight = h * minScale;
        } else {
            scale = (viewHeight * 1.0f / (h * 1.0f));
            dx = (viewWidth - w * scale) / 2;
            offsetX = dx;
            minScale = scale;
            this.scale = scale;
            contentWidth = w * minScale;
            contentHeight = h * minScale;
        }
        baseMatrix.postScale(scale, scale);
        baseMatrix.postTranslate(dx, dy);

        // Bars are placed on the axis with the larger margin, converted to image pixels: a 555 px
        // top margin at scale 0.54 is about 1028 image pixels above and below.
        float left = (viewWidth - contentWidth) / 2;
        float top = (viewHeight - contentHeight) / 2;
        if (left > top) {
            srcRect.set(-left / scale, 0, 0, h);
            srcRectSecond.set(w, 0, left / scale + w, h);
        } else {
            srcRect.set(0, -top / scale, w, 0);
            srcRectSecond.set(0, h, w, top / scale + h);
        }


        // Brush width is corrected for the new zoom.
        maskPaint.setStrokeWidth(strokeBase / scale);
        // The mask is reset to all black, erasing earlier mask painting, and the brush is set to
        // PAINT_SRC.
        setMask(ToolManager.findTool(ToolManager.ToolType.FILL_MASK));
    }

    /**
     * Sets the zoom pivot; unlike updateMidpoint it leaves the pan reference alone.
     */
    private void updateMidpointSecond(MotionEvent event) {
        float x1 = event.getX(0);
        float y1 = event.getY(0);
        float x2 = event.getX(1);
        float y2 = event.getY(1);
        pivotX = (x1 + x2) / 2.0f;
        pivotY = (y1 + y2) / 2.0f;
    }


    private void layoutImage(Canvas canvas) {
        maskPaint.setStrokeWidth(strokeBase / scale);
        baseMatrix.reset();
        baseMatrix.postScale(scale, scale);
        float tw = baseBitmap.getWidth() * scale;
        float th = baseBitmap.getHeight() * scale;
        float ddx;
        float ddy;
        // The test uses the content size from before this zoom step: content narrower than the
        // view is centered.
        if (contentWidth < viewWidth) {
            ddx = (viewWidth - tw) / 2;
        } else {
            // Scaling about the pivot keeps the image point under it fixed. With offsetX -100,
            // pivot 500 and pinchScale 1.2, the result is -120 - 100 = -220, which sends image x
            // 600/s back to 500.
            ddx = offsetX * pinchScale + pivotX * (1 - pinchScale);
            // The offset is clamped so no gap opens between the image edge and the view edge.
            if (ddx > 0) {
                ddx = 0;
            } else if (viewWidth - ddx > tw) {
                ddx = viewWidth - tw;
            }
        }

        if (contentHeight < viewHeight) {
            ddy = (viewHeight - th) / 2;
        } else {
            ddy = offsetY * pinchScale + pivotY * (1 - pinchScale);
            if (ddy > 0) {
                ddy = 0;
            } else if (viewHeight - ddy > th) {
                ddy = viewHeight - th;
            }
        }
        baseMatrix.postTranslate(ddx, ddy);

        offsetX = ddx;
        offsetY = ddy;
        this.contentWidth = tw;
        this.contentHeight = th;
    }

    float pinchScale;

    private void applyPan(Canvas canvas) {
        baseMatrix.reset();
        // deltaX/deltaY were already clamped in handleZoom, so the offsets stay within the pan
        // limits.
        float descW = offsetX + deltaX;
        float descH = offsetY + deltaY;
        baseMatrix.postScale(scale, scale);
        baseMatrix.postTranslate(descW, descH);

        offsetX = descW;
        offsetY = descH;
    }

    private void removeLongPressTask() {
        if (longPressTask != null) {
            handler.removeCallbacks(longPressTask);
        }
    }

    /**
     * Runs the task after 1000 ms on the handler; its time is matched against downTime.
     */
    private void postLongPress(long time) {
        if (longPressTask == null) {
            longPressTask = new LongPressTask();
        }
        longPressTask.setTime(time);
        handler.postDelayed(longPressTask, 1000);
    }

    class LongPressTask implements Runnable {

        long time = 0;

        @Override
        public void run() {
            longPressFired = true;
            onLongPress(time);
        }

        public void setTime(long time) {
            this.time = time;
        }
    }

    //-------------------------------------------------------StickerView----------------------------------------------------------------
    /////// 值 ////////////////
    StickerListener listener;

    /**
     * Last recorded path point, in image pixels.
     */
    float lastX, lastY;// 比较上次点
    float cursorX, cursorY;// 光标位置

    LongPressTask longPressTask;
    private Path maskPath = new Path();

    /**
     * Runs tasks on the looper of the thread that constructs the view.
     */
    private Handler handler = new Handler();
    /**
     * Sticker center in view pixels, refreshed on each drawStickers; rotate and scale use it.
     */
    private float[] anchorPoint = new float[2];

    /**
     * Tracks the down and current positions in view pixels; the move, tap and handle tests read
     * it.
     */
    TouchTransformHelper touchTracker = new TouchTransformHelper();

    private Paint stickerPaint;
    // 蒙层画笔基准宽度
    static float strokeBase;

    /**
     * Brush mode currently chosen; updateMaskPaint colors the brush white for PAINT_SRC and black
     * for PAINT_MASK.
     */
    ToolManager.ToolItem maskMode;

    ///// 当前画布区域
    RectF srcRect = new RectF();
    /**
     * Letterbox bars in image pixels, set by initLayout.
     */
    RectF srcRectSecond = new RectF();
    RectF dstRect = new RectF();

    RectF closeRect = new RectF();
    RectF scaleRect = new RectF();
    RectF rotateRect = new RectF();
    RectF convertRect = new RectF();

    /**
     * Tap targets for the handles, larger than the drawn icon rects.
     */
    RectF closeHit = new RectF();
    RectF scaleHit = new RectF();
    RectF rotateHit = new RectF();
    RectF convertHit = new RectF();

    // 贴图图像
    Bitmap closeBitmap;
    Bitmap scaleBitmap;
    Bitmap rotateBitmap;
    Bitmap convertBitmap;

    /**
     * Blur strength from 1 to 100; the blur radius is maskBlur / 120 of the stroke width.
     */
    private int maskBlur = 36;
    /**
     * Used both as the initial brush size progress and as the magnifier radius in dp.
     */
    private int maskSizeDefault = 36;

    /**
     * Replaced in the constructor by 36 dp in pixels.
     */
    private int magnifierRadius = 80;
    boolean magnifierLeft = true;

    DecolorProcess imageProcessor;
    /**
     * Committed stickers in paint order. selectSticker removes a sticker from this list when it
     * becomes the selection.
     */
    private ArrayList<StickerItem> stickers;
    private StickerItem currentSticker;
    StickerLoader bitmapLoader;
    private int density;
    EffectProcessor effectProcessor;

    //================================================================================================================================

    public interface StickerListener {
        /**
         * Receives null when a tap hits no sticker.
         */
        void onStickerSelected(StickerItem current);

        void onSelectionCleared();
    }

    ////////////// start 提供给外部的接口

    public ArrayList<StickerItem> getFrames() {
        // Returns the live list rather than a copy; the selected sticker is not in it.
        return stickers;
    }

    // 获取蒙层
    public Bitmap getMaskBitmap() {
        // Returns the live mask buffer: white marks where the source shows through.
        return maskBitmap;
    }
    ////////////// end 提供给外部的接口

}
