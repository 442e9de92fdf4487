/*
 * Composites the collage cells into one offscreen bitmap, shows it centred and fitted in the view,
 * and turns touches into per-cell edits. loadDocument takes the layout from the CollageEngine and
 * draws each cell's image through its matrix and mask into that cell's own canvas. It then scales
 * every cell into its rect on the composite, with the overlay drawn last. onDraw in MODE_REFRESH
 * recomputes displayMatrix and the offset/scale fields that toImageX/toImageY invert for hit
 * testing. A touch down picks a cell and arms a one-second long press. Moving then either pans,
 * zooms and rotates that cell, with each step kept only if the image still covers the cell, or,
 * after a long press, marks a swap target. On release the view swaps, edits or commits.
 */
package com.torrorex.filter.edit.function.collage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import com.torrorex.common.util.DensityUtil;
import com.torrorex.filter.edit.function.sticker.TouchTransformHelper;
import com.torrorex.photo.image.engine.SimpleEngineFactory;

/**
 * 单个视图中实现对拼图各部分的选择和标记，缩放
 */
public class CollageView extends View {

    static final int MODE_NORMAL = 0; //正常显示图片,不显示选中的边框
    static final int MODE_REFRESH = 1; //重绘
    static final int MODE_SELECT = 2; //显示选择框，包括当前选中项和下一个目标项

    /**
     * Works as a one-shot flag: drawImage resets it to NORMAL, so the fit is recomputed only on
     * the draw that follows a REFRESH. drawSelection keeps SELECT.
     */
    int mode = MODE_NORMAL;
    Matrix displayMatrix = new Matrix(); //将CollageView里的坐标映射到屏幕坐标
    int viewWidth; //视图宽度
    int viewHeight; //视图高度
    /**
     * computeFitLayout always sets fitScale and scale to the same value; toImageX and toImageY
     * divide by scale.
     */
    float fitScale = 1; //图片尺寸的缩放比
    float scale = 1; //缩放量
    float offsetX; // x,y坐标的偏移量
    float offsetY;
    float imageWidth; //显示时图片的宽度
    float imageHeight;  //显示时图片高度

    private Context context;
    private CollageEngine provider;
    private CallbackGroup document; //当前的布局结构

    private Handler handler = new Handler();
    /**
     * One reused task. touchDownTime identifies the press it belongs to, and the task sets
     * longPressed when it fires.
     */
    LongPressTask longPressTask;
    long touchDownTime;
    boolean longPressed = false;
    TouchTransformHelper touchTracker = new TouchTransformHelper();

    /**
     * 1dp in pixels; the move threshold (4x), the stroke widths and the dash lengths are all
     * multiples of it.
     */
    private int touchSlop;
    private Paint clearPaint;
    private Paint bitmapPaint;
    private Paint selectPaint;
    private Paint targetPaint;
    private Paint dashPaint;

    private Bitmap overlayBitmap; //覆盖层
    private CollageCell selectedItem;
    /**
     * A fresh copy of the selected cell's source image, reloaded on each touch down. transformItem
     * redraws from it and fitsInside measures it.
     */
    Bitmap selectedBitmap;
    private CollageCell hoverItem;
    ItemEditListener editListener;
    private Paint maskPaint;
    private Paint layerPaint;
    /**
     * canvas draws into bitmap, the full-size composite that every draw path renders.
     */
    private Canvas canvas;
    private Bitmap bitmap;


    public CollageView(Context context, CollageEngine provider, ItemEditListener itemEditListener) {
        super(context);
        this.context = context;
        this.provider = provider;
        this.editListener = itemEditListener;
        touchSlop = DensityUtil.dip2px(this.context, 1.0F);
        initPaints();
    }

    /**
     * Replaces the composite with a blank bitmap of the given size and forces a refit on the next
     * draw.
     */
    public void resetCanvas(int nWidth, int nHeight) {
        recycleBitmaps();
        bitmap = Bitmap.createBitmap(nWidth, nHeight, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);
        mode = MODE_REFRESH;
        invalidate();
    }

    /**
     * Recycles the composite, the selected image and the overlay without nulling the fields, so
     * draw paths check isRecycled before use.
     */
    public void recycleBitmaps() {
        canvas = null;
        if (bitmap != null) {
            bitmap.recycle();
        }
        if (selectedBitmap != null) {
            selectedBitmap.recycle();
        }
        if (overlayBitmap != null) {
            overlayBitmap.recycle();
        }
    }

    /**
     * Returns a mutable copy of the composite, or null when there is none or copying throws,
     * including an OutOfMemoryError.
     */
    public Bitmap copyBitmap() {
        Bitmap tempBitmap = null;
        if (bitmap != null) {
            try {
                tempBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            } catch (Exception err) {
            } catch (Error err) {
            }
        }
        return tempBitmap;
    }


    /**
     * 确定布局后，绘制CollageView中的内容
     */
    public void loadDocument() {
        if (provider == null || provider.getLayout() == null) {
            return;
        }
        // The old composite is released before the new one is allocated at the document's size.
        recycleBitmaps();
        document = provider.getLayout();
        if (document == null) {
            return;
        }
        try {
            // document.width and document.height give the size of the
            // composite.
            bitmap = Bitmap.createBitmap(document.width, document.height, Bitmap.Config.ARGB_8888);
        } catch (Throwable throwable) {
        }

        if (bitmap == null) {
            return;
        }

        Bitmap itemBitmap = null;
        try {
            canvas = new Canvas(bitmap);
        } catch (Exception err) {
            return;
        }
        // Each cell is painted white, then its image is drawn through the cell matrix. The mask
        // then cuts it to shape with DST_IN, and the result is scaled into the cell bounds on the
        // composite. Cells go last to first, so cell 0 ends up on top, as in the saved render.
        for (int c = document.cells.size() - 1; c >= 0; c--) {
            CollageCell item = document.cells.get(c);
            try {
                itemBitmap = null;
                // The bitmap is recycled after it is drawn, so each cell is drawn from its own
                // fetched bitmap and blurred by the cell's level first.
                itemBitmap = provider.getCachedBitmap(item.itemInfo.displayId);
                if (item.blurLevel > 0) {
                    blurBitmap(itemBitmap, item.blurLevel);
                }
            } catch (OutOfMemoryError err) {

            } catch (Exception err) {
            } catch (Error err) {
            }

            if (itemBitmap == null || itemBitmap.isRecycled()) {
                continue;
            }

            if (null == item.canvas) {
                continue;
            }
            // The cell canvas is filled white first, so areas the transformed image does not reach
            // show white rather than the previous frame.
            item.canvas.drawColor(Color.WHITE);
            item.canvas.drawBitmap(itemBitmap, item.matrix, layerPaint);
            if (item.maskBitmap != null && !item.maskBitmap.isRecycled()) {
                // With DST_IN, the cell's pixels are kept only in proportion to the mask's alpha,
                // which cuts the image to the mask shape.
                item.canvas.drawBitmap(item.maskBitmap, 0f, 0f, maskPaint);
            }
            if (item.bitmap != null && !item.bitmap.isRecycled()) {
                // A null source rect means the whole cell bitmap is scaled into item.rect on the
                // composite.
                canvas.drawBitmap(item.bitmap, null, item.rect, bitmapPaint);
            }
            itemBitmap.recycle();
            itemBitmap = null;
        }

        // The overlay is drawn after every cell, so it sits on top of them all.
        overlayBitmap = provider.getBackgroundBitmap();
        if (overlayBitmap != null && !overlayBitmap.isRecycled()) {
            canvas.drawBitmap(overlayBitmap, 0f, 0f, bitmapPaint);
        }
        mode = MODE_REFRESH;
        invalidate();
    }

    /**
     * Radius = min(25, max(w, h)) * level / 100 in integer math. Example: an 800x600 image at
     * level 60 gives 25 * 60 / 100 = 15. Levels below 4 give 0.
     */
    public void blurBitmap(Bitmap itemBitmap, int selectIndex) {
        if (itemBitmap == null || itemBitmap.isRecycled()) {
            return;
        }
        int r = Math.max(itemBitmap.getWidth(), itemBitmap.getHeight());
        r = Math.min(25, r);
        r = r * selectIndex / 100;
        SimpleEngineFactory.createSimpleEngine(this.context).blur(itemBitmap, r);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The size is recorded only on a layout change; computeFitLayout fits against these
        // values.
        if (changed) {
            viewWidth = getWidth();
            viewHeight = getHeight();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        switch (mode) {
            case MODE_REFRESH:
                computeFitLayout();
                drawImage(canvas);
                break;
            case MODE_SELECT:
                drawSelection(canvas);
                break;
            default:
                drawImage(canvas);
                break;
        }
    }

    private void drawImage(Canvas canvas) {
        // Resetting here stops later draws from recomputing the fit until something sets
        // MODE_REFRESH again.
        mode = MODE_NORMAL;
        if (bitmap != null && !bitmap.isRecycled()) {
            canvas.drawBitmap(bitmap, displayMatrix, bitmapPaint);
        }
    }

    /**
     * Inverts displayMatrix for x. Example: offsetX 50 and scale 0.5 map view x 150 to image x
     * 200. A zero scale, as before the first fit, returns 0.
     */
    public float toImageX(float x) {
        return scale != 0 ? (x - offsetX) / scale : 0;
    }

    public float toImageY(float y) {
        return scale != 0 ? (y - offsetY) / scale : 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The tracker is fed first so startX/startY are current before pickItemAtDown
                // reads them.
                touchTracker.handleTouch(event);
                touchDownTime = System.currentTimeMillis();
                longPressed = false;
                // Cancels any pending task before arming a new one tied to this press's time.
                removeLongPressTask();
                scheduleLongPress(touchDownTime);
                pickItemAtDown();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // CANCEL neither swaps nor edits; it only commits and clears state.
                boolean released = event.getActionMasked() == MotionEvent.ACTION_UP;
                if (released && longPressed) {
                    swapItems();
                } else if (released && isTap()) {
                    editItem();
                }

                commitTransform();
                removeLongPressTask();
                hoverItem = null;
                touchTracker.handleTouch(event);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Committing when a finger lifts makes the current transform the new baseline, so
                // the next step is measured from zero.
                commitTransform();
                touchTracker.handleTouch(event);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // 切换成两指触摸时取消长按
                if (event.getPointerCount() == 2) {
                    longPressed = false;
                    removeLongPressTask();
                }
                touchTracker.handleTouch(event);
                break;
            case MotionEvent.ACTION_MOVE:
                touchTracker.handleTouch(event);
                // After a long press the finger picks a swap target instead of transforming, and
                // the frames are redrawn.
                if (longPressed) {
                    hoverItem = findItemAt(touchTracker.currentX, touchTracker.currentY);
                    mode = MODE_SELECT;
                    invalidate();
                } else {
                    // Movement beyond 4 * touchSlop on either axis cancels a pending long press.
                    if (isMoved()) {
                        removeLongPressTask();
                    }
                    if (touchTracker.touching) {
                        transformItem(touchTracker.getDx(), touchTracker.getDy(), touchTracker.getScale(),
                                touchTracker.getRotationDelta());
                    }
                }
                break;
        }
        return true;
    }

    /**
     * Replaces selectedBitmap with a fresh, equally blurred copy for the hit cell, so
     * transformItem redraws it looking the same. A miss leaves selectedBitmap untouched.
     */
    private void pickItemAtDown() {
        selectedItem = findItemAt(touchTracker.startX, touchTracker.startY);
        if (selectedItem != null) {
            if (selectedBitmap != null) {
                selectedBitmap.recycle();
            }
            if (selectedItem.itemInfo != null) {
                selectedBitmap = provider.getCachedBitmap(selectedItem.itemInfo.displayId);
                if (selectedItem.blurLevel > 0) {
                    blurBitmap(selectedBitmap, selectedItem.blurLevel);
                }
            }
        }
        mode = MODE_NORMAL;
        invalidate();
    }

    /**
     * The provider decides whether the pair can swap (hoverItem may be null); on success the whole
     * document is rebuilt.
     */
    private void swapItems() {
        if (provider.swapCells(selectedItem, hoverItem)) {
            loadDocument();
        }
    }

    /**
     * The cell rect is in image coordinates, so it is mapped through displayMatrix to give the
     * listener view coordinates.
     */
    private void editItem() {
        CollageCell item = findItemAt(touchTracker.currentX, touchTracker.currentY);
        if (item != null) {
            RectF boundsInView = new RectF(item.rect.left, item.rect.top, item.rect.right,
                    item.rect.bottom);
            displayMatrix.mapRect(boundsInView);
            editListener.onItemEdit(item, boundsInView);
        }
    }

    private void onLongPress(long startTime) {
        // A task left over from an earlier press carries a different time and is ignored.
        if (touchDownTime == startTime) {
            if (selectedItem == null) {
                return;
            }
            mode = MODE_SELECT;
            invalidate();
        }
    }

    Matrix itemMatrix = new Matrix();

    /**
     * dx, dy, s and ds are treated as running totals since the gesture started; each step is the
     * difference from last*. Example: lastX 10 and dx 14 move centerX by 4. Each of the four
     * changes is checked separately, so a rejected step is dropped without blocking the others.
     */
    private void transformItem(float dx, float dy, float s, float ds) {
        if (selectedItem == null) {
            return;
        }
        if (selectedBitmap == null || selectedBitmap.isRecycled()) {
            return;
        }
        // Rotation and scaling pivot on the image's own centre.
        float centerX = selectedBitmap.getWidth() / 2f;
        float centerY = selectedBitmap.getHeight() / 2f;

        if (dy != lastY) {
            float pivotY = selectedItem.centerY + (dy - lastY);
            if (fitsInside(centerX, centerY, selectedItem.centerX, pivotY, selectedItem.rotate,
                    selectedItem.scale)) {
                selectedItem.centerY = pivotY;
            }
        }

        if (dx != lastX) {
            float pivotX = selectedItem.centerX + (dx - lastX);
            if (fitsInside(centerX, centerY, pivotX, selectedItem.centerY, selectedItem.rotate,
                    selectedItem.scale)) {
                selectedItem.centerX = pivotX;
            }
        }

        if (s != lastScale) {
            // Scale is a ratio, so the step is s / lastScale. For example, lastScale 1.2 and s 1.5
            // multiply scale by 1.25.
            float zoom = selectedItem.scale * s / lastScale;
            if (fitsInside(centerX, centerY, selectedItem.centerX, selectedItem.centerY,
                    selectedItem.rotate, zoom)) {
                selectedItem.scale = zoom;
            }
        }

        if (ds != lastRotation) {
            float angle = selectedItem.rotate + (ds - lastRotation);
            if (fitsInside(centerX, centerY, selectedItem.centerX, selectedItem.centerY, angle,
                    selectedItem.scale)) {
                selectedItem.rotate = angle;
            }
        }

        // The image is rotated, then scaled about its centre, then translated so that centre lands
        // on (centerX, centerY) in cell coordinates.
        itemMatrix.reset();
        itemMatrix.postRotate(selectedItem.rotate, centerX, centerY);
        itemMatrix.postScale(selectedItem.scale, selectedItem.scale, centerX, centerY);
        itemMatrix.postTranslate(selectedItem.centerX - centerX, selectedItem.centerY - centerY);
        selectedItem.matrix.set(itemMatrix);

        // 重绘bitmap
        Canvas itemCanvas = selectedItem.canvas;
        itemCanvas.drawColor(Color.WHITE);
        if (selectedBitmap != null) {
            itemCanvas.drawBitmap(selectedBitmap, selectedItem.matrix, layerPaint);
        }
        if (selectedItem.maskBitmap != null && !selectedItem.maskBitmap.isRecycled()) {
            itemCanvas.drawBitmap(selectedItem.maskBitmap, 0f, 0f, maskPaint);
        }
        if (canvas != null) {
            // The composite is cleared and every cell is redrawn bottom-up from its current
            // bitmap, so the edited cell appears in place.
            canvas.drawPaint(clearPaint);
            if (document != null && document.cells != null && !document.cells.isEmpty()) {
                for (int c = document.cells.size() - 1; c >= 0; c--) {
                    CollageCell cell = document.cells.get(c);
                    if (cell == null || cell.bitmap == null || cell.bitmap.isRecycled() || cell.rect == null)
                        continue;
                    canvas.drawBitmap(cell.bitmap, null, cell.rect, bitmapPaint);
                }
            }
        }
        if (overlayBitmap != null && !overlayBitmap.isRecycled()) {
            canvas.drawBitmap(overlayBitmap, 0f, 0f, bitmapPaint);
        }

        mode = MODE_NORMAL;
        invalidate();

        // These totals become the baselines for the next move event.
        lastX = dx;
        lastY = dy;
        lastScale = s;
        lastRotation = ds;
    }

    /**
     * Baselines for the step differences; commitTransform resets them to the identity values.
     */
    float lastX = 0;
    float lastY = 0;
    float lastScale = 1f;
    float lastRotation = 0f;

    Matrix hitMatrix = new Matrix();
    Path itemPath = new Path();
    Region hitRegion = new Region();
    Region boundsRegion = new Region();
    RectF tempRect = new RectF();

    /**
     * Maps the image's corners through the candidate transform into a quadrilateral region. The
     * method returns true only if all four corners of the cell, in cell-local coordinates (0,0) to
     * (w-1,h-1), lie inside it, so the image must keep covering the whole cell.
     */
    private boolean fitsInside(float centerX, float centerY, float pivotX, float pivotY, float angle,
                               float zoom) {
        hitMatrix.reset();
        hitMatrix.postRotate(angle, centerX, centerY);
        hitMatrix.postScale(zoom, zoom, centerX, centerY);
        hitMatrix.postTranslate(pivotX - centerX, pivotY - centerY);

        float w = selectedBitmap.getWidth();
        float h = selectedBitmap.getHeight();

        // Uses w-1 and h-1 so the corners are the last pixel rows and columns.
        float[] points = new float[]{
                0f, 0f,
                w - 1, 0f,
                w - 1, h - 1,
                0f, h - 1};
        hitMatrix.mapPoints(points);

        itemPath.reset();
        itemPath.moveTo(points[0], points[1]);
        itemPath.lineTo(points[2], points[3]);
        itemPath.lineTo(points[4], points[5]);
        itemPath.lineTo(points[6], points[7]);
        itemPath.lineTo(points[0], points[1]);
        itemPath.close();

        // Region has precision loss
        itemPath.computeBounds(tempRect, true);
        boundsRegion.set((int) tempRect.left, (int) tempRect.top, (int) tempRect.right,
                (int) tempRect.bottom);
        // The region is clipped to the path's integer bounds; the casts truncate, so an edge can
        // lose up to a pixel.
        hitRegion.setPath(itemPath, boundsRegion);

        RectF bounds = selectedItem.rect;

        // Coordinates are relative to the cell's top-left, matching the cell canvas the image is
        // drawn into.
        if (!hitRegion.contains(0, 0))
            return false;
        if (!hitRegion.contains((int) bounds.width() - 1, 0))
            return false;
        if (!hitRegion.contains((int) bounds.width() - 1, (int) bounds.height() - 1))
            return false;
        if (!hitRegion.contains(0, (int) bounds.height() - 1))
            return false;
        return true;
    }

    /**
     * Makes the current transform the cell's starting point for later gestures and zeroes the step
     * baselines.
     */
    private void commitTransform() {
        if (selectedItem != null) {
            selectedItem.initScale = selectedItem.scale;
            selectedItem.initRotate = selectedItem.rotate;
            selectedItem.initCenterX = selectedItem.centerX;
            selectedItem.initCenterY = selectedItem.centerY;

            lastX = 0;
            lastY = 0;
            lastScale = 1f;
            lastRotation = 0f;
        }
    }

    /**
     * A tap is a release within 400 ms that stayed inside the move threshold.
     */
    private boolean isTap() {
        return !isMoved() && (System.currentTimeMillis() - touchDownTime < 400);
    }

    /**
     * Example: with touchSlop 3 px, a move of 12 px or more on either axis counts as moved.
     */
    private boolean isMoved() {
        return !(Math.abs(touchTracker.currentX - touchTracker.startX) < (touchSlop * 4) && Math
                .abs(touchTracker.currentY - touchTracker.startY) < (touchSlop * 4));
    }

    Path clipPath = new Path();

    /**
     * Keeps MODE_SELECT so later redraws keep the frames. Concatenating displayMatrix lets the
     * frames be drawn in image coordinates, each as a thick orange stroke under a thin white
     * dashed line.
     */
    private void drawSelection(Canvas canvas) {
        mode = MODE_SELECT;
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        canvas.drawBitmap(bitmap, displayMatrix, bitmapPaint);
        if (selectedItem != null) {
            canvas.save();
            canvas.concat(displayMatrix);
            clipPath.reset();
            clipPath.addRect(selectedItem.rect.left, selectedItem.rect.top, selectedItem.rect.right,
                    selectedItem.rect.bottom, Path.Direction.CCW);
            canvas.drawPath(clipPath, selectPaint);
            canvas.drawPath(clipPath, dashPaint);
            canvas.restore();
        }
        if (hoverItem != null && hoverItem != selectedItem) {
            canvas.save();
            canvas.concat(displayMatrix);
            clipPath.reset();
            clipPath.addRect(hoverItem.rect.left, hoverItem.rect.top, hoverItem.rect.right,
                    hoverItem.rect.bottom, Path.Direction.CCW);
            canvas.drawPath(clipPath, targetPaint);
            canvas.drawPath(clipPath, dashPaint);
            canvas.restore();
        }
    }

    RectF hitBounds = new RectF();

    /**
     * Takes view coordinates and converts them to image coordinates first. Cells are searched
     * from the top one (cell 0) down. A cell with no usable mask matches by rectangle; a masked
     * cell matches only where the mask pixel is not fully transparent. The first match wins.
     */
    private CollageCell findItemAt(float x, float y) {
        CollageCell hit = null;
        if (document == null) {
            return hit;
        }

        x = toImageX(x);
        y = toImageY(y);

        for (CollageCell area : document.cells) {
            hitBounds.set(area.rect);
            if (!containsPoint(hitBounds, x, y)) {
                continue;
            }
            // 没有遮罩时按矩形区域命中
            if (area.maskBitmap == null || area.maskBitmap.isRecycled()) {
                hit = area;
                break;
            }
            // Mask pixels are read relative to the cell rect's top-left at 1:1, so points beyond
            // the mask's size are skipped.
            int bx = (int) (x - hitBounds.left);
            int by = (int) (y - hitBounds.top);

            if (bx > area.maskBitmap.getWidth() - 1 || bx < 0) {
                continue;
            }
            if (by > area.maskBitmap.getHeight() - 1 || by < 0) {
                continue;
            }
            int pixel = area.maskBitmap.getPixel(bx, by);
            if (pixel == Color.TRANSPARENT) {
                continue;
            }
            hit = area;
            break;
        }
        return hit;
    }


    private boolean containsPoint(RectF rect, float x, float y) {
        // Strict comparisons, so a point exactly on an edge is outside.
        return (rect.left < x & rect.right > x & rect.top < y & rect.bottom > y);
    }

    //各种画笔初始化
    private void initPaints() {
        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

        clearPaint = new Paint();
        // The CLEAR mode wipes the composite to transparent before a redraw.
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        layerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        selectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        selectPaint.setStyle(Paint.Style.STROKE);
        selectPaint.setStrokeWidth(touchSlop * 3);
        selectPaint.setColor(0xffffac00);

        targetPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        targetPaint.setStyle(Paint.Style.STROKE);
        targetPaint.setStrokeWidth(touchSlop * 3);
        targetPaint.setColor(0xffffac00);
        // Dashes of 4 units with gaps of 2, in touchSlop units, starting at phase 1.
        DashPathEffect dpe = new DashPathEffect(new float[]{touchSlop * 4, touchSlop * 2, touchSlop * 4, touchSlop
                * 2}, 1);
        dashPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dashPaint.setStyle(Paint.Style.STROKE);
        dashPaint.setStrokeWidth(touchSlop * 1);
        dashPaint.setColor(Color.WHITE);
        dashPaint.setPathEffect(dpe);
    }

    /**
     * Centres the composite and scales it to the tighter of the width and height ratios. Example
     * for the enlarging branch: a 1080x1920 view with a 540x540 bitmap gives ratios 2 and about
     * 3.56, so fitScale is 2 and offsetY is (1920-1080)/2 = 420. Before layout, viewWidth is 0,
     * which yields scale 0.
     */
    private void computeFitLayout() {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        float h = 0;
        float w = 0;
        offsetY = 0;
        offsetX = 0;
        fitScale = 1;
        scale = 1;
        displayMatrix.reset();
        int vw = bitmap.getWidth();
        int vh = bitmap.getHeight();

        if (vw <= viewWidth && vh <= viewHeight) { // 不需要缩小
            if (viewWidth / (1f * vw) > viewHeight / (1f * vh)) { // 以高比例为准
                fitScale = viewHeight / (1f * vh);
            } else {
                fitScale = viewWidth / (1f * vw);
            }
            scale = fitScale;
            displayMatrix.postScale(scale, scale); // 按比例缩放
            h = (viewHeight - vh * fitScale) / 2f;
            w = (viewWidth - vw * fitScale) / 2f;
            displayMatrix.postTranslate(w, h);
            offsetX = w;
            offsetY = h;
            imageWidth = vw * fitScale;
            imageHeight = vh * fitScale;
        } else { // 需要缩小
            // Here the axis is chosen by the tighter ratio. View 1000x1000 with bitmap
            // 1200x1100 gives ratios 0.833 against 0.909, so scale is 1000/1200 ≈ 0.833 and offsetY ≈
            // 41.7.
            if (viewWidth / (1f * vw) < viewHeight / (1f * vh)) { // 以宽为准
                fitScale = viewWidth / (1f * vw);
                scale = fitScale;
                displayMatrix.postScale(scale, scale);
                h = (viewHeight - vh * fitScale) / 2f;
                displayMatrix.postTranslate(0, h);
                offsetY = h;
            } else { // 以高为准
                fitScale = viewHeight / (1f * vh);
                scale = fitScale;
                displayMatrix.postScale(scale, scale);
                w = (viewWidth - vw * fitScale) / 2f;
                displayMatrix.postTranslate(w, 0);
                offsetX = w;
            }
            imageWidth = vw * fitScale;
            imageHeight = vh * fitScale;
        }
    }

    private void removeLongPressTask() {
        if (longPressTask != null) {
            handler.removeCallbacks(longPressTask);
        }
    }

    private void scheduleLongPress(long startTime) {
        if (longPressTask == null) {
            longPressTask = new LongPressTask();
        }
        longPressTask.setPressTime(startTime);
        // A press counts as a long press after 1000 ms.
        handler.postDelayed(longPressTask, 1000);
    }

    /**
     * The single reused task; scheduleLongPress stamps it with the press time it is meant for.
     */
    class LongPressTask implements Runnable {

        long pressTime = 0;

        @Override
        public void run() {
            longPressed = true;
            onLongPress(pressTime);
        }

        public void setPressTime(long pressTime) {
            this.pressTime = pressTime;
        }

    }

    /**
     * Receives the tapped cell and its bounds in view coordinates.
     */
    public static interface ItemEditListener {

        public void onItemEdit(CollageCell item, RectF area);
    }

}
