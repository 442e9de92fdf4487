/*
 * Draws a pill-shaped download button whose look depends on the progress percentage. At 0 it shows
 * the background colour and the download text, at 100 the finish colour and the use text, and at
 * any other value a bar filling from the left with the downloading text. Each frame is first
 * painted into an off-screen bitmap, which is then drawn through a BitmapShader onto a rounded
 * rectangle, so the rectangular painting ends up clipped to the pill shape. Colours, text size and
 * the three labels come from XML attributes; the setters change them and, except for the text
 * colour, request a redraw.
 */
package com.torrorex.photo.resdownload.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.torrorex.common.util.DensityUtil;
import com.torrorex.photo.resdownload.R;

public class DownloadProcessView extends View {

    Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Paint processPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * When false, the download text is laid out in the area to the right of a left strip, as after
     * setDownloadText(long). When true, the text is centred, as after setDownloadText(String).
     */
    boolean centerText;

    int backgroundColor;
    int downloadBackgroundColor;
    int processColor;
    int finishColor;
    int textColor;
    float textSize;

    String downloadText;
    String downloadingText;
    String useText;

    /**
     * Percentage. Only exactly 0 and exactly 100 select the idle and finished looks.
     */
    int progress = 0;

    /**
     * Off-screen bitmap, reused between frames while the view size is unchanged.
     */
    Bitmap buffer;

    public DownloadProcessView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.DownloadProcessView);
        backgroundColor = ta.getColor(R.styleable.DownloadProcessView_background_color, 0xFF000000);
        downloadBackgroundColor = ta.getColor(R.styleable.DownloadProcessView_download_background_color, 0xFF888888);
        processColor = ta.getColor(R.styleable.DownloadProcessView_process_color, 0xFFFF0000);
        finishColor = ta.getColor(R.styleable.DownloadProcessView_finish_color, 0xFF00FF00);
        textColor = ta.getColor(R.styleable.DownloadProcessView_text_color, 0xFFFFFFFF);
        // getDimension gives pixels already; the default is 11sp.
        textSize = ta.getDimension(R.styleable.DownloadProcessView_text_size, DensityUtil.sp2px(context, 11f));
        downloadText = ta.getString(R.styleable.DownloadProcessView_string_download);
        downloadingText = ta.getString(R.styleable.DownloadProcessView_string_downloading);
        useText = ta.getString(R.styleable.DownloadProcessView_string_use);
        ta.recycle();

        // 下载字体
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);

        // 下载进度颜色
        processPaint.setColor(processColor);

        // Clear mode
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    public void setProcess(int process) {
        progress = process;
        invalidate();
    }

    public void setDownloadText(String text) {
        downloadText = text;
        centerText = true;
        invalidate();
    }

    public void setDownloadText(long size) {
        // The size is shown as its plain decimal number, so 2048 becomes "2048", with no unit
        // added.
        downloadText = String.valueOf(size);
        centerText = false;
        invalidate();
    }

    public void setDownloadTextColor(int color) {
        textColor = color;
        // There is no invalidate here, so the new colour appears on the next redraw.
        textPaint.setColor(textColor);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawProgress(canvas);
        super.onDraw(canvas);
    }

    public void drawProgress(Canvas canvas) {

        // Create Clear Buffer
        if (buffer == null || buffer.getWidth() != getWidth() || buffer.getHeight() != getHeight()) {
            // The buffer takes the current view size and is recreated when that size changes.
            // createBitmap throws if that size is zero.
            buffer = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        }
        Canvas bufferCanvas = new Canvas(buffer);

        // Clear Buffer
        bufferCanvas.drawPaint(clearPaint);

        if (progress == 0) {
            bufferCanvas.drawColor(backgroundColor);

            if (downloadText != null) {
                // Draw text
                Rect bounds = new Rect();
                textPaint.getTextBounds(downloadText, 0, downloadText.length(), bounds);
                int textWidth = bounds.width();
                int textHeight = bounds.height();

                int textTop = DensityUtil.dip2px(getContext(), 10);
                int textMargin = DensityUtil.dip2px(getContext(), 5);
                if (!centerText) {
                    // Text is centred in the width left over after a left strip of textTop plus
                    // textMargin. At density 2, width 200 and text width 50: 20 + 10 + (200 - 30 -
                    // 50) / 2 = 90, against 75 when centred.
                    int textLeft = textTop + textMargin + (getWidth() - textTop - textMargin - textWidth) / 2;
                    int textVPadding = (getHeight() - textHeight) / 2;
                    // The baseline sits at textHeight plus half the spare height, minus 1: height
                    // 60 and text height 20 give 20 + 20 - 1 = 39. Centring uses the measured text
                    // bounds, not font metrics.
                    bufferCanvas.drawText(downloadText, textLeft, textHeight + textVPadding - 1, textPaint);
                } else {
                    int textLeft = (getWidth() - textWidth) / 2;
                    int textVPadding = (getHeight() - textHeight) / 2;
                    bufferCanvas.drawText(downloadText, textLeft, textHeight + textVPadding - 1, textPaint);
                }
            }

        } else if (progress == 100) {
            bufferCanvas.drawColor(finishColor);

            if (useText != null) {
                // Draw text
                Rect bounds = new Rect();
                textPaint.getTextBounds(useText, 0, useText.length(), bounds);
                int textWidth = bounds.width();
                int textHeight = bounds.height();

                int textLeft = (getWidth() - textWidth) / 2;
                int textVPadding = (getHeight() - textHeight) / 2;
                bufferCanvas.drawText(useText, textLeft, textHeight + textVPadding - 1, textPaint);
            }

        } else {
            bufferCanvas.drawColor(downloadBackgroundColor);

            // Bar width is the progress share of the view width: progress 40 on a width of 200
            // fills 80 pixels.
            int currentW = (int) (getWidth() * (progress / 100.f));
            bufferCanvas.drawRect(new Rect(0, 0, currentW, getHeight()), processPaint);
            if (downloadingText != null) {
                // Draw text
                Rect bounds = new Rect();
                textPaint.getTextBounds(downloadingText, 0, downloadingText.length(), bounds);
                int textWidth = bounds.width();
                int textHeight = bounds.height();

                int textLeft = (getWidth() - textWidth) / 2;
                int textVPadding = (getHeight() - textHeight) / 2;
                bufferCanvas.drawText(downloadingText, textLeft, textHeight + textVPadding - 1, textPaint);
            }

        }

        // Draw the buffer clipped to a rounded rect
        BitmapShader shader = new BitmapShader(buffer, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        bitmapPaint.setShader(shader);
        // Inset by 2 pixels on each side, with a corner radius of half the height, so the ends
        // become semicircles. A height of 60 gives radius 30.
        RectF oval = new RectF(2, 2, getWidth() - 2, getHeight() - 2);
        int roundRadius = getHeight() / 2;
        canvas.drawRoundRect(oval, roundRadius, roundRadius, bitmapPaint);
    }
}
