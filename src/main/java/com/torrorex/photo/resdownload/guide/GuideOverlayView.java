/*
 * Draws one guide step. It shows a dark mask with a rounded hole over the target view, plus the
 * target text and an arrow, placed according to which quadrant of this view holds the target's
 * centre. The mask and four pre-oriented arrow bitmaps are built in the constructor from the
 * target's on-screen position, so the target must be laid out first. The hole lines up only when
 * this view's top-left is at the screen origin. onLayout records the view size that onDraw uses to
 * choose a quadrant, and recycleBitmaps must be called when the step is removed.
 */
package com.torrorex.photo.resdownload.guide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import com.torrorex.photo.resdownload.R;
import com.torrorex.common.util.DensityUtil;

/**
 * 引导蒙层
 */
public class GuideOverlayView extends View {

    /**
     * View size, updated in onLayout. Until the first layout it is zero, so any target with a
     * non-negative centre falls into the last, lower-right branch.
     */
    private int viewWidth;
    private int viewHeight;

    private Paint clearPaint;
    private Paint textPaint;
    private Bitmap maskBitmap;
    private Canvas maskCanvas;
    private GuideTarget target;
    /**
     * Target bounds in screen pixels, captured once at construction. Later movement of the target
     * is not reflected.
     */
    private RectF targetRect;

    // 文案数据
    private int textWidth;
    private int textHeight;
    private Bitmap arrowBelowRight;
    private Bitmap arrowBelowLeft;
    private Bitmap arrowAboveRight;
    private Bitmap arrowAboveLeft;
    /**
     * Side length of each square arrow bitmap. It is also the gap between the target edge and the
     * text.
     */
    private int arrowSize = 100;
    /**
     * Right limit used to pull text back so it does not run off the screen.
     */
    private int screenWidth;

    public GuideOverlayView(Context context, int layoutWidth, int layoutHeight, GuideTarget target) {
        super(context);
        // 设置说明文字
        this.target = target;
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(DensityUtil.dip2px(context, 16.0F));

        // 挖目标区域
        clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Drawing in CLEAR mode makes the pixels fully transparent, which punches the hole into
        // the mask. Under CLEAR the paint colour has no effect.
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        clearPaint.setColor(0xFFFFFFFF);
        int[] location = new int[2];
        target.view.getLocationOnScreen(location);
        int left = location[0];
        int top = location[1];
        targetRect = new RectF(left, top, left + target.view.getWidth(), top + target.view.getHeight());

        maskBitmap = Bitmap.createBitmap(layoutWidth, layoutHeight, Bitmap.Config.ARGB_8888);
        maskCanvas = new Canvas(maskBitmap);
        // The whole mask is filled first and the target rectangle is cleared afterwards. In the
        // opposite order, the fill would cover the hole again.
        maskCanvas.drawColor(0xCC000000);
        maskCanvas.drawRoundRect(targetRect, 8, 8, clearPaint);

        Rect rect = new Rect();
        // Measures the text as textPaint will draw it. textHeight sets the vertical gap between
        // the arrow and the baseline.
        textPaint.getTextBounds(target.text, 0, target.text.length(), rect);
        textWidth = rect.width();
        textHeight = rect.height();

        screenWidth = DensityUtil.getScreenWidth(context);

        arrowBelowRight = Bitmap.createBitmap(arrowSize, arrowSize, Bitmap.Config.ARGB_8888);
        arrowBelowLeft = Bitmap.createBitmap(arrowSize, arrowSize, Bitmap.Config.ARGB_8888);
        arrowAboveRight = Bitmap.createBitmap(arrowSize, arrowSize, Bitmap.Config.ARGB_8888);
        arrowAboveLeft = Bitmap.createBitmap(arrowSize, arrowSize, Bitmap.Config.ARGB_8888);

        Bitmap arrowLeft = BitmapFactory.decodeResource(getResources(), R.mipmap.iv_guide_line_left);
        Bitmap arrowRight = BitmapFactory.decodeResource(getResources(), R.mipmap.iv_guide_line_right);

        Canvas canvas = new Canvas(arrowBelowRight);
        Matrix matrix = new Matrix();
        // The scale comes from the left image's width only and is applied to both images. For
        // example, a 200-pixel-wide image gives 0.5, so it fits arrowSize wide.
        float scale = arrowSize / (float) arrowLeft.getWidth();
        matrix.postScale(scale, scale);
        // After scaling, the matrix rotates 180 degrees about the square's centre. The
        // below-pointing arrows are therefore the above ones turned over, with the left and right
        // source images swapped.
        matrix.postRotate(180, arrowSize / 2, arrowSize / 2);
        canvas.drawBitmap(arrowLeft, matrix, null);
        canvas = new Canvas(arrowBelowLeft);
        canvas.drawBitmap(arrowRight, matrix, null);

        // Resetting drops the rotation, so the above-pointing arrows are only scaled.
        matrix.reset();
        matrix.postScale(scale, scale);
        canvas = new Canvas(arrowAboveRight);
        canvas.drawBitmap(arrowRight, matrix, null);
        canvas = new Canvas(arrowAboveLeft);
        canvas.drawBitmap(arrowLeft, matrix, null);

        // The source images are needed only to render the four arrow bitmaps, so they are released
        // here.
        arrowLeft.recycle();
        arrowRight.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (null != maskBitmap && !maskBitmap.isRecycled()) {
            canvas.drawBitmap(maskBitmap, 0, 0, null);
            // The four branches compare the target centre with half the view size and together
            // cover every case. Example: in a 1080x1920 view, a target spanning x 100..300 and y
            // 200..400 has its centre at 200,300. This first branch runs, and the arrow is drawn
            // at 300,400.
            if (targetRect.width() / 2 + targetRect.left < viewWidth / 2 && targetRect.height() / 2 + targetRect.top < viewHeight / 2) {
                float lineTargeting = targetRect.right - targetRect.width() / 2;
                // The baseline sits one arrow height plus one text height below the target's
                // bottom.
                float lineY = targetRect.bottom + arrowSize + textHeight;
                canvas.drawText(target.text, lineTargeting, lineY, textPaint);
                canvas.drawBitmap(arrowBelowRight, targetRect.right, targetRect.bottom, null);
            } else if (targetRect.width() / 2 + targetRect.left >= viewWidth / 2 && targetRect.height() / 2 + targetRect.top < viewHeight / 2) {
                // The text is centred on a point one arrow width left of the target. It is shifted
                // left if it would pass the screen's right edge, then kept at least 10 pixels from
                // the left edge. Example: left 900, text 300 wide, arrow 100 gives 650; with a
                // 1080-pixel screen, deep is 130, so there is no shift.
                float lineTargeting = targetRect.left - textWidth / 2 - arrowSize;
                float deep = screenWidth - lineTargeting - textWidth;
                if (deep < 0) {
                    lineTargeting = lineTargeting + deep;
                }
                float lineY = targetRect.bottom + arrowSize + textHeight;
                if (lineTargeting < 10) {
                    lineTargeting = 10;
                }
                canvas.drawText(target.text, lineTargeting, lineY, textPaint);
                canvas.drawBitmap(arrowBelowLeft, targetRect.left - arrowSize, targetRect.bottom, null);
            } else if (targetRect.width() / 2 + targetRect.left < viewWidth / 2 && targetRect.height() / 2 + targetRect.top >= viewHeight / 2) {
                float lineTargeting = targetRect.right - targetRect.width() / 2;
                if (lineTargeting < 10) {
                    lineTargeting = 10;
                }
                // For targets in the lower half, the baseline sits one arrow height plus one text
                // height above the target. The arrow bitmap is drawn a further 10 pixels above its
                // own height.
                float lineY = targetRect.top - arrowSize - textHeight;
                canvas.drawText(target.text, lineTargeting, lineY, textPaint);
                canvas.drawBitmap(arrowAboveRight, targetRect.right, targetRect.top - arrowSize - 10, null);
            } else if (targetRect.width() / 2 + targetRect.left >= viewWidth / 2 && targetRect.height() / 2 + targetRect.top >= viewHeight / 2) {
                // The text is placed so it ends half an arrow width right of the target's left
                // edge, then gets the same right and left clamping.
                float lineTargeting = targetRect.left - textWidth + arrowSize / 2;
                float deep = screenWidth - lineTargeting - textWidth;
                if (deep < 0) {
                    lineTargeting = lineTargeting + deep;
                }
                float lineY = targetRect.top - arrowSize - textHeight;
                if (lineTargeting < 10) {
                    lineTargeting = 10;
                }
                canvas.drawText(target.text, lineTargeting, lineY, textPaint);
                canvas.drawBitmap(arrowAboveLeft, targetRect.left - arrowSize, targetRect.top - arrowSize - 10, null);
            }
        }
        super.onDraw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int newWidth = getWidth();
        int newHeight = getHeight();
        // The view invalidates only when its size changes, because the quadrant chosen in onDraw
        // depends on that size.
        if (viewWidth != newWidth || viewHeight != newHeight) {
            viewWidth = newWidth;
            viewHeight = newHeight;
            invalidate();
        }
    }

    /**
     * GuideLayout removes this view before calling this method. Any later onDraw draws nothing,
     * because the mask is then recycled.
     */
    public void recycleBitmaps() {
        if (null != maskBitmap) {
            maskBitmap.recycle();
        }
        if (null != arrowBelowRight) {
            arrowBelowRight.recycle();
        }
        if (null != arrowBelowLeft) {
            arrowBelowLeft.recycle();
        }
        if (null != arrowAboveRight) {
            arrowAboveRight.recycle();
        }
        if (null != arrowAboveLeft) {
            arrowAboveLeft.recycle();
        }
    }
}
