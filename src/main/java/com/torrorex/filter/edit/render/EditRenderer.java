/*
 * Implements the ImageProcessor operations of an Android photo editor on Bitmaps. It flattens
 * parameter objects into int, float and String arrays and rebuilds them, composites stickers,
 * text, decals, mask frames, halos, stamps and collages, and hands colour and blur work to native
 * operations obtained from OperationFactory. Most draw methods first copy the input bitmap into
 * the caller's output and paint on top of it, scaling item coordinates by the working bitmap width
 * divided by the original width. Several methods instead build a new bitmap and store it in the
 * shared result field, which getBitmap returns, so the caller must read it after that call and
 * before the next one. Helper methods load images, fonts and halo descriptions from assets or
 * files according to a path prefix, and some methods return negative codes for unusable input or
 * failed allocation.
 */
package com.torrorex.filter.edit.render;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.Log;

import com.torrorex.common.util.DensityUtil;
import com.torrorex.filter.edit.effect.EffectProcessor;
import com.torrorex.filter.edit.effect.FilterProcessors;
import com.torrorex.filter.edit.function.blend.BlendModes;
import com.torrorex.filter.edit.function.collage.CollageCell;
import com.torrorex.filter.edit.function.collage.CallbackGroup;
import com.torrorex.filter.edit.function.collage.ItemInfo;
import com.torrorex.filter.edit.function.mask.MaskRenderer;
import com.torrorex.filter.edit.function.overlay.DecalLibrary;
import com.torrorex.filter.edit.function.overlay.DecalSettings;
import com.torrorex.filter.edit.function.overlay.OverlayRenderer;
import com.torrorex.filter.edit.function.sticker.BlendModeRegistry;
import com.torrorex.filter.edit.function.text.TextRenderer;
import com.torrorex.filter.edit.function.text.TextStyle;
import com.torrorex.filter.edit.view.maskview.MaskShapeLibrary;
import com.torrorex.filter.util.BitmapUtils;
import com.torrorex.filter.util.ImageUtils;
import com.torrorex.photo.image.BaseProcess;
import com.torrorex.photo.image.EditConstants;
import com.torrorex.photo.image.ImagePreProcess;
import com.torrorex.photo.image.engine.AdjustOperation;
import com.torrorex.photo.image.engine.BeautyProcess;
import com.torrorex.photo.image.engine.BitmapCache;
import com.torrorex.photo.image.engine.CacheManager;
import com.torrorex.photo.image.engine.BlurFilter;
import com.torrorex.photo.image.engine.DecolorApi;
import com.torrorex.photo.image.engine.DecolorProcess;
import com.torrorex.photo.image.engine.EnhanceFilter;
import com.torrorex.photo.image.engine.FilterProcessor;
import com.torrorex.photo.image.engine.OperationFactory;
import com.torrorex.photo.image.engine.PsProcess;
import com.torrorex.photo.image.engine.SimpleEngineFactory;
import com.torrorex.photo.image.engine.ToolEngineFactory;
import com.torrorex.photo.image.processor.ImageProcessor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance keeps the Context and the quad-tone processor given at construction; the only state
 * that changes between calls is result, which each bitmap-producing draw call replaces.
 */
public class EditRenderer implements ImageProcessor {
    /**
     * Set by drawPreview, drawColorTextPreview, drawBackground, drawGlasBox, drawStamp and
     * drawCollage. The methods that write into a caller-supplied output bitmap leave it unchanged.
     */
    private Bitmap result = null;

    /**
     * Returns whatever the most recent result-producing draw call stored, or null if none has run
     * on this instance yet.
     */
    @Override
    public Bitmap getBitmap() {
        return result;
    }

    /**
     * Inverse of pack. paramsF[0..8] hold the 3x3 matrix in Matrix.getValues order, and [9..14]
     * hold scale, tranX, tranY, angle, scaleX and scaleY. params[0..4] hold blend, opacity, flipH,
     * enhance and fillColor, and paramsS[0..3] hold frameId, framePath, frameType and texturePath.
     * The arrays need at least 15, 5 and 4 entries, or indexing throws.
     */
    @Override
    public ProcessParams unpack(int[] params, float[] paramsF, String[] paramsS) {
        ProcessParams ret = new ProcessParams();
        float[] matrix = new float[9];
        for (int i = 0; i < 9; i++) {
            matrix[i] = paramsF[i + 0];
        }
        Matrix matrixObj = new Matrix();
        matrixObj.setValues(matrix);
        ret.matrix = matrixObj;
        ret.scale = paramsF[9];
        ret.tranX = paramsF[10];
        ret.tranY = paramsF[11];
        ret.angle = paramsF[12];
        ret.scaleX = paramsF[13];
        ret.scaleY = paramsF[14];
        ret.blend = params[0];
        ret.opacity = params[1];
        ret.flipH = params[2];
        ret.enhance = params[3];
        ret.fillColor = params[4];

        ret.frameId = paramsS[0];
        ret.framePath = paramsS[1];
        ret.frameType = paramsS[2];
        ret.texturePath = paramsS[3];
        return ret;
    }

    /**
     * Writes the same slots that unpack reads, so a pack followed by unpack round-trips a
     * ProcessParams. params.matrix must be non-null, and the arrays need at least 15, 5 and 4
     * entries. Always returns 0.
     */
    @Override
    public int pack(ProcessParams params, int[] intP, float[] floatP, String[] strP) {
        float[] matrix = new float[9];
        params.matrix.getValues(matrix);
        for (int i = 0; i < 9; i++) {
            floatP[i + 0] = matrix[i];
        }
        floatP[9] = params.scale;
        floatP[10] = params.tranX;
        floatP[11] = params.tranY;
        floatP[12] = params.angle;
        floatP[13] = params.scaleX;
        floatP[14] = params.scaleY;

        intP[0] = params.blend;
        intP[1] = params.opacity;
        intP[2] = params.flipH;
        intP[3] = params.enhance;
        intP[4] = params.fillColor;

        strP[0] = params.frameId;
        strP[1] = params.framePath;
        strP[2] = params.frameType;
        strP[3] = params.texturePath;
        return 0;
    }

    /**
     * Path prefixes understood by loadBitmapSource. local: reads from assets, disk: decodes a file
     * at full size, and disk_stamp: decodes a file down-sampled to roughly the screen area.
     */
    static final String LOCAL_PREFIX = "local:";
    static final String DISK_PREFIX = "disk:";
    static final String DISK_STAMP_PREFIX = "disk_stamp:";

    /**
     * Kept from the constructor. Some methods use this field and others use the Context passed to
     * them, so both must refer to the same application resources.
     */
    private Context context;
    /**
     * Used only by drawPreOptions, to apply a quad-tone effect to stickers whose effectType is
     * non-zero.
     */
    private EffectProcessor processor;

    public EditRenderer(Context context) {
        this.context = context;
        processor = FilterProcessors.create();
    }

    /**
     * Loads the edit bitmap for name and passes it to the cache manager's saveBitmap with strPath.
     * Returns 0 only when loading and saving both succeed, and -1 otherwise. The loaded bitmap is
     * recycled in both cases.
     */
    @Override
    public int saveImage(String name, int savePath, int compressRatio, String strPath) {
        int ret = -1;
        Bitmap org = ImageUtils.loadBitmapForEdit(this.context, name);
        if (org != null && !org.isRecycled()) {
            boolean isSuccess = CacheManager.getInstance(this.context).saveBitmap(org, strPath);
            org.recycle();
            if (isSuccess) {
                ret = 0;
            }
        }
        return ret;
    }

    /**
     * Crops input, optionally applies a film filter preset, draws the crop and up to two white
     * caption lines into output, then stores in result a copy of output with a dark band above and
     * below it. Always returns 0.
     */
    @Override
    public int drawPreview(Context context, Bitmap input, Bitmap output, int ditherType, int smooth, int smoothType, int vagus, int src, int dst, int width, int heigh, int dop1, int dp1X, int dp1Y, int dop2, int dp2X, int dp2Y, int filter, String op1, String op2, float in, int coolType) {
        Canvas canvas = new Canvas(output);
        // src and dst are the crop's x and y, and width and heigh its size; the rectangle must lie
        // inside input or createBitmap throws.
        Bitmap inputCut = Bitmap.createBitmap(input, src, dst, width, heigh);
        if (filter >= 0) {
            // The filter index is used as a FilterPreset ordinal only from 0 up to xltp_Walden.
            // Any other value, such as -1, leaves the crop unfiltered.
            if (filter >= 0 && filter <= FilterProcessor.FilterPreset.xltp_Walden.ordinal()) {
                Bitmap dstBmp = inputCut.copy(Bitmap.Config.ARGB_8888, true);
                FilterProcessor.FilterPreset filterPreset = FilterProcessor.FilterPreset.values()[filter];
                FilterProcessor filterProcessor = (FilterProcessor) OperationFactory.createNativeOperation(context, EditConstants.OpType.OP_OPENCV);
                // The filtered pixels land in the mutable copy dstBmp, which then replaces
                // inputCut once the unfiltered crop has been recycled.
                filterProcessor.autoToneFilm(inputCut, dstBmp, filterPreset, in, coolType, 100, true, false);
                if (!inputCut.isRecycled()) {
                    inputCut.recycle();
                }
                inputCut = dstBmp;
            }
        }
        if (inputCut != null && !inputCut.isRecycled()) {
            // ditherType and smooth serve here as the left and top position of the crop inside
            // output.
            canvas.drawBitmap(inputCut, ditherType, smooth, null);
            if (!inputCut.isRecycled()) {
                inputCut.recycle();
            }
        }
        // Inputs wider or taller than 1500 px get a shadow twice as large, so the caption shadow
        // stays visible at higher resolutions.
        boolean isMore = false;
        if (input.getWidth() > 1500 || input.getHeight() > 1500) {
            isMore = true;
        }
        if (op1 != null) {
            Paint textPaint = new Paint();
            textPaint.setColor(Color.WHITE);
            textPaint.setTextSize(dp1Y);
            if (isMore) {
                textPaint.setShadowLayer(2, 6, 6, Color.BLACK);
            } else {
                textPaint.setShadowLayer(1, 3, 3, Color.BLACK);
            }
            Paint.FontMetrics metrics = textPaint.getFontMetrics();
            // metrics.top is negative, so subtracting it moves the baseline down and makes dp1X
            // the top edge of the text. If top is -40, the baseline lands 40 px below dp1X. dop1
            // is the x position and dp1Y the text size.
            canvas.drawText(op1, dop1, dp1X - metrics.top, textPaint);
        }
        if (op2 != null) {
            Paint textPaint = new Paint();
            textPaint.setColor(Color.WHITE);
            textPaint.setTextSize(dp2Y);
            if (isMore) {
                textPaint.setShadowLayer(2, 6, 6, Color.BLACK);
            } else {
                textPaint.setShadowLayer(1, 3, 3, Color.BLACK);
            }
            Paint.FontMetrics metrics = textPaint.getFontMetrics();
            // Same placement rule as the first caption: dop2 is x, dp2X the top edge and dp2Y the
            // size.
            canvas.drawText(op2, dop2, dp2X - metrics.top, textPaint);
        }
        try {
            // The margin is 20 dp in pixels. At a density of 3 it is 60 px, so a 1080x1080 output
            // yields a 1080x1200 result with the output drawn 60 px down.
            final int MARGIN = DensityUtil.dip2px(context, 20f);
            result = Bitmap.createBitmap(output.getWidth(), MARGIN * 2 + output.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas rlt = new Canvas(result);
            rlt.drawColor(0xff111213);
            rlt.drawBitmap(output, 0, MARGIN, null);
        } catch (Throwable throwable) {
            result = output;
        }
        return 0;
    }

    /**
     * Builds a mask bitmap, then fills a background bitmap with either the colour isPattern or a
     * tiled image named by composition. It draws the mask centred on that background and stores
     * the background in result. isColor selects which Rects size each bitmap. Always returns 0.
     */
    @Override
    public int drawColorTextPreview(Context context, Bitmap background, Bitmap coloredText, boolean isColor, Rect rectType, Rect textBounds, int isPattern, boolean color, String composition, Rect effectType, Rect colorType, Rect speed, int imageBitmap, int blendMode, int sourceType, Rect imageBounds, Rect text1, int text2, float amount) {
        // Only this paint's colour is used later, as the solid background fill when color is true.
        Paint maskPaint = new Paint();
        maskPaint.setColor(isPattern);
        maskPaint.setDither(true);
        maskPaint.setAntiAlias(true);
        maskPaint.setFilterBitmap(true);

        // Fill paint for the rounded-corner layers in the non-isColor branch; its colour is
        // imageBitmap.
        Paint mBlurPaint = new Paint();
        mBlurPaint.setColor(imageBitmap);
        mBlurPaint.setDither(true);
        mBlurPaint.setAntiAlias(true);
        mBlurPaint.setFilterBitmap(true);

        Paint dstAtopPaint = new Paint();
        dstAtopPaint.setColor(imageBitmap);
        dstAtopPaint.setDither(true);
        dstAtopPaint.setAntiAlias(true);
        dstAtopPaint.setFilterBitmap(true);

        Bitmap maskBitmap = null;
        // With isColor the mask takes effectType's size, otherwise colorType's size. Both Rects
        // must have positive width and height or createBitmap throws.
        if (isColor) {
            maskBitmap = Bitmap.createBitmap(effectType.width(), effectType.height(), Bitmap.Config.ARGB_8888);
        } else {
            maskBitmap = Bitmap.createBitmap(colorType.width(), colorType.height(), Bitmap.Config.ARGB_8888);
        }
        Canvas maskCanvas = new Canvas(maskBitmap);
        if (isColor) {
            if (background != null && effectType != null) {
                // The clip bounds cover the whole mask bitmap, so the background is stretched over
                // all of it.
                Rect dst = maskCanvas.getClipBounds();
                maskCanvas.drawBitmap(background, null, dst, null);
            }
        } else {
            // Runs only when there is a background and both colorType and speed are non-empty;
            // otherwise the mask stays transparent.
            if (background != null && !colorType.isEmpty() && !speed.isEmpty()) {
                Rect rect = maskCanvas.getClipBounds();
                // First layer: a rounded rectangle with corner radius blendMode, filled with the
                // imageBitmap colour, covering the whole mask.
                int sc = maskCanvas.saveLayer(rect.left, rect.top, rect.right, rect.bottom, mBlurPaint, Canvas.ALL_SAVE_FLAG);
                RectF rectF = new RectF(rect);
                int offset = blendMode;
                maskCanvas.drawRoundRect(rectF, offset, offset, mBlurPaint);
                // SRC_IN keeps the rectangle's colour only where the rounded shape already has
                // alpha, so the result is a solid rounded card.
                mBlurPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                maskCanvas.drawRect(rect, mBlurPaint);
                maskCanvas.restoreToCount(sc);

                // The xfermode is cleared so the next saveLayer and rounded rectangle draw
                // normally before SRC_IN is applied again.
                mBlurPaint.setXfermode(null);

                int off_x, off_y;
                off_x = colorType.left;
                off_y = colorType.top;
                // speed is given in the same space as colorType, so it is shifted by colorType's
                // origin into mask coordinates. With colorType.left 100 and speed.left 150,
                // hl_rect.left becomes 50.
                Rect hl_rect = new Rect(speed.left - off_x, speed.top - off_y, speed.right - off_x, speed.bottom - off_y);
                sc = maskCanvas.saveLayer(hl_rect.left, hl_rect.top, hl_rect.right, hl_rect.bottom, mBlurPaint, Canvas.ALL_SAVE_FLAG);
                offset = sourceType;
                // Second layer: a rounded rectangle with radius sourceType marks the highlight
                // area, and SRC_IN then fills it with the background image stretched to hl_rect.
                maskCanvas.drawRoundRect(new RectF(hl_rect), offset, offset, mBlurPaint);
                mBlurPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                maskCanvas.drawBitmap(background, null, hl_rect, mBlurPaint);
                maskCanvas.restoreToCount(sc);
            }
        }

        // The draw filter affects only later draws on this canvas, here the centred dstAtopBitmap.
        maskCanvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG |
                Paint.FILTER_BITMAP_FLAG));

        Bitmap dstAtopBitmap = null;
        // Only with isColor: a bitmap of imageBounds' size is filled with the imageBitmap colour
        // at alpha text2, and the area of text1 is punched out.
        if (isColor) {
            dstAtopBitmap = Bitmap.createBitmap(imageBounds.width(), imageBounds.height(), Bitmap.Config.ARGB_8888);
            Canvas dstAtopCanvas = new Canvas(dstAtopBitmap);
            int sc = dstAtopCanvas.saveLayerAlpha(null, text2, Canvas.ALL_SAVE_FLAG);
            dstAtopCanvas.drawRect(dstAtopCanvas.getClipBounds(), dstAtopPaint);
            // DST_OUT erases the existing pixels wherever the next rectangle draws, which leaves a
            // transparent window in the coloured layer.
            dstAtopPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            int off_x, off_y;
            off_x = imageBounds.left;
            off_y = imageBounds.top;
            // text1 is translated into imageBounds' space, the same way speed was translated
            // above.
            Rect hl_rect = new Rect(text1.left - off_x, text1.top - off_y, text1.right - off_x, text1.bottom - off_y);
            dstAtopCanvas.drawRect(hl_rect, dstAtopPaint);
            dstAtopCanvas.restoreToCount(sc);
            dstAtopPaint.setXfermode(null);
        }
        if (dstAtopBitmap != null) {
            // The layer is centred on the mask. A 400 px wide mask and a 300 px wide layer give
            // mSrc.left 50 and right 350; any part larger than the mask is clipped.
            Point p = new Point(maskBitmap.getWidth() / 2, maskBitmap.getHeight() / 2);
            Rect mSrc = new Rect();
            mSrc.left = p.x - dstAtopBitmap.getWidth() / 2;
            mSrc.right = mSrc.left + dstAtopBitmap.getWidth();
            mSrc.top = p.y - dstAtopBitmap.getHeight() / 2;
            mSrc.bottom = mSrc.top + dstAtopBitmap.getHeight();
            maskCanvas.drawBitmap(dstAtopBitmap, null, mSrc, null);
            dstAtopBitmap.recycle();
        }
        Bitmap bgBitmap = null;
        // With isColor the background takes rectType's size, otherwise textBounds' size.
        if (isColor) {
            bgBitmap = Bitmap.createBitmap(rectType.width(), rectType.height(), Bitmap.Config.ARGB_8888);
        } else {
            bgBitmap = Bitmap.createBitmap(textBounds.width(), textBounds.height(), Bitmap.Config.ARGB_8888);
        }
        Canvas bgCanvas = new Canvas(bgBitmap);
        InputStream inputStream = null;
        BitmapDrawable bgDrawable = null;
        // When color is false the background comes from an image tiled in both directions; a
        // failed open leaves bgDrawable null and the background transparent.
        if (!color) {
            //使用背景图片
            try {
                // The prefix selects asset or file storage; replace removes every occurrence of
                // the prefix, not only the leading one.
                if (composition.startsWith("asset:")) {
                    String path = composition.replace("asset:", "");
                    inputStream = context.getAssets().open(path);
                } else if (composition.startsWith("file:")) {
                    String path = composition.replace("file:", "");
                    inputStream = new FileInputStream(path);
                }
                bgDrawable = new BitmapDrawable(context.getResources(), inputStream);
                bgDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                bgDrawable.setDither(true);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                    }
                }
            }

        }
        // Each branch fills only when its governing Rect is non-empty: rectType for isColor,
        // colorType otherwise.
        if (isColor) {
            if (!rectType.isEmpty()) {
                if (color) {
                    bgCanvas.drawColor(maskPaint.getColor());
                } else {
                    if (bgDrawable != null) {
                        bgDrawable.setBounds(bgCanvas.getClipBounds());
                        bgDrawable.draw(bgCanvas);
                    }
                }
            }
        } else {
            if (!colorType.isEmpty()) {
                if (color) {
                    bgCanvas.drawColor(maskPaint.getColor());
                } else {
                    if (bgDrawable != null) {
                        bgDrawable.setBounds(bgCanvas.getClipBounds());
                        bgDrawable.draw(bgCanvas);
                    }
                }
            }
        }

        bgCanvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG |
                Paint.FILTER_BITMAP_FLAG));
        //关键，根据遮罩图做背景绘制
        Point point = new Point(bgBitmap.getWidth() / 2, bgBitmap.getHeight() / 2);
        // The mask is centred on the background in the same way the window layer was centred on
        // the mask, and anything outside the background is clipped.
        Rect maskRect = new Rect();
        maskRect.left = point.x - maskBitmap.getWidth() / 2;
        maskRect.right = maskRect.left + maskBitmap.getWidth();
        maskRect.top = point.y - maskBitmap.getHeight() / 2;
        maskRect.bottom = maskRect.top + maskBitmap.getHeight();
        bgCanvas.drawBitmap(maskBitmap, null, maskRect, null);
        maskBitmap.recycle();

        // The mask has been recycled by this point; only the background bitmap survives, as
        // result.
        result = bgBitmap;
        return 0;
    }

    /**
     * Builds a square canvas as large as background's longer side. It fills the canvas with
     * background1, a colour or a tiled pattern, then draws background through maskColor with its
     * translation rescaled, and stores the canvas in result. Always returns 0.
     */
    @Override
    public int drawBackground(Context context, Bitmap background, Bitmap bgDecoration, Bitmap background1, float org, int backRes, boolean opacity, int dst, int src1, String maskShape, Matrix maskColor) {
        Bitmap blurBg = null;
        // A 1200x800 background gives a 1200x1200 canvas, and an 800x1200 background gives the
        // same.
        if (background.getWidth() > background.getHeight()) {
            blurBg = Bitmap.createBitmap(background.getWidth(), background.getWidth(), Bitmap.Config.ARGB_8888);
        } else {
            blurBg = Bitmap.createBitmap(background.getHeight(), background.getHeight(), Bitmap.Config.ARGB_8888);
        }
        // backRes is the side length the matrix was built for. A 1200 px canvas with backRes 600
        // gives sc 2; backRes 0 would make sc infinite.
        float sc = blurBg.getWidth() * 1.0f / (backRes * 1.0f);
        Matrix newMatrix = new Matrix(maskColor);
        float[] matrix = new float[9];
        newMatrix.getValues(matrix);
        // Indices 2 and 5 are the matrix translation terms. Only they are rescaled, so a
        // translation of (50, 100) becomes (100, 200) with sc 2 while scale and rotation stay
        // unchanged.
        float sx = matrix[2];
        float sy = matrix[5];
        matrix[2] = sx * sc;
        matrix[5] = sy * sc;
        newMatrix.setValues(matrix);
        Canvas blurCanvas = new Canvas(blurBg);
        // Fill priority: background1 stretched when opacity is true, otherwise the colour src1 if
        // it is non-zero, otherwise the pattern in maskShape. A src1 of 0 therefore selects the
        // pattern and cannot request transparent black.
        if (opacity) {
            blurCanvas.drawBitmap(background1, null, blurCanvas.getClipBounds(), null);
        } else {
            if (src1 != 0) {
                blurCanvas.drawColor(src1);
            } else {
                if (maskShape != null) {
                    InputStream inputStream = null;
                    BitmapDrawable mLocalDrawable = null;
                    try {
                        if (maskShape.startsWith("asset:")) {
                            String path = maskShape.replace("asset:", "");
                            inputStream = this.context.getAssets().open(path);
                        } else if (maskShape.startsWith("file:")) {
                            String path = maskShape.replace("file:", "");
                            inputStream = new FileInputStream(path);
                        }
                        // org scales the pattern tile before tiling. With org 0.5 a 200x200 tile
                        // becomes 100x100, so the pattern repeats twice as often.
                        if (org != 1.0f) {
                            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                            if (bitmap != null) {
                                int width = (int) (bitmap.getWidth() * org);
                                int height = (int) (bitmap.getHeight() * org);
                                Bitmap scaledBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                                Canvas canvas = new Canvas(scaledBitmap);
                                Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
                                canvas.drawBitmap(bitmap, null, new Rect(0, 0, width, height), p);
                                mLocalDrawable = new BitmapDrawable(this.context.getResources(), scaledBitmap);
                                mLocalDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                                mLocalDrawable.setDither(true);
                                bitmap.recycle();
                            } else {
                                mLocalDrawable = new BitmapDrawable(this.context.getResources(), inputStream);
                                mLocalDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                                mLocalDrawable.setDither(true);
                            }
                        } else {
                            mLocalDrawable = new BitmapDrawable(this.context.getResources(), inputStream);
                            mLocalDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                            mLocalDrawable.setDither(true);
                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        if (inputStream != null) {
                            try {
                                inputStream.close();
                            } catch (IOException e) {
                            }
                        }
                    }
                    // If the pattern could not be read, the canvas stays transparent under the
                    // background.
                    if (mLocalDrawable != null) {
                        mLocalDrawable.setBounds(blurCanvas.getClipBounds());
                        mLocalDrawable.draw(blurCanvas);
                    }
                }
            }
        }

        // The background is drawn last, so it sits on top of whatever fill was chosen.
        blurCanvas.drawBitmap(background, newMatrix, null);
        result = blurBg;
        return 0;
    }

    /**
     * Loads a halo description from haloPath and lays its pieces along the line from start to end,
     * scaled from view coordinates to output pixels. It then blends output with background.
     * Returns -1 without drawing when no description could be read, and 0 otherwise.
     */
    @Override
    public int drawHalo(Context context, Bitmap background, Bitmap output, String haloPath, int startX, int startY, int endX, int endY, float haloScale, int alpha, float viewWidth, float viewHeight) {
        // Converts view coordinates to output pixels; an output 2160 px wide shown in a 1080 px
        // view gives scaleX 2.
        float scaleX = output.getWidth() * 1.0f / viewWidth;
        float scaleY = output.getHeight() * 1.0f / viewHeight;
        Map<Float, Bitmap> haloMap = null;
        try {
            haloMap = loadHaloMap(context, haloPath, scaleX, scaleY);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        int ret;
        if (haloMap == null) {
            ret = -1;
        } else {
            new Canvas(output).drawBitmap(background, 0, 0, null);
            float startPx = startX * scaleX;
            float startPy = startY * scaleY;
            float dx = endX * scaleX - startPx;
            float dy = scaleY * endY - startPy;
            // The angle rotates each piece to follow the drag direction; see computeAngle for the
            // value in each quadrant.
            float angle = computeAngle(dx, dy);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setAlpha(alpha);
            Canvas canvas = new Canvas(output);
            if (haloMap != null) {
                Set<Map.Entry<Float, Bitmap>> entries = haloMap.entrySet();
                // Clears output to transparent so the pieces are drawn on an empty layer; the
                // background comes back in through the blend call below.
                canvas.drawColor(0, PorterDuff.Mode.CLEAR);
                // each halo piece sits at its relative location along the start-end line
                for (Map.Entry<Float, Bitmap> entry : entries) {
                    // A piece at location 0.5, with startPx 100, dx 200, width 40 and haloScale
                    // 1.5, gets left = 100 + 100 - 20 * 1.5 = 170. The halving is integer division
                    // of the width.
                    float left = startPx + entry.getKey() * dx - entry.getValue().getWidth() / 2 * haloScale;
                    float top = startPy + entry.getKey() * dy - entry.getValue().getHeight() / 2 * haloScale;
                    Matrix matrix = new Matrix();
                    // The matrix rotates about the unscaled piece centre, then scales about the
                    // origin, then moves to (left, top). Changing this order would shift pieces
                    // off the line.
                    matrix.postRotate(angle, entry.getValue().getWidth() / 2, entry.getValue().getHeight() / 2);
                    matrix.postScale(haloScale, haloScale);
                    matrix.postTranslate(left, top);
                    canvas.drawBitmap(entry.getValue(), matrix, paint);
                }
            }
            // Combines the halo layer in output with background using the ScreenS blend type at
            // full strength 255.
            BaseProcess.blend(output, background, 255, BaseProcess.BlendType.ScreenS.ordinal());
            ret = 0;
        }
        return ret;
    }

    /**
     * Adds 10% blank space, runs the native slim operation when srcMode is 0 or the height
     * adjustment otherwise, and crops the reported content out of the expanded bitmap into result.
     * textStroke and differenc are passed through unchanged. Always returns 0.
     */
    @Override
    public int drawGlasBox(Context context, Bitmap background, Bitmap sticker, int srcMode, int[] textStroke, int differenc) {
        Rect dst = new Rect();
        Bitmap baseBitmap = expandBitmap(background, srcMode == 0 ? 0 : 1);
        BeautyProcess beautyProcess = (BeautyProcess) OperationFactory.createNativeOperation(context, EditConstants.OpType.OP_BEAUTY);
        if (srcMode == 0) {
            if (beautyProcess != null) {
                int[] ret = new int[2];
                // slim reports the content width in ret[0] and its left offset in ret[1], so the
                // crop spans ret[1] to ret[0] + ret[1] at full height.
                beautyProcess.slim(background, baseBitmap, textStroke, differenc, ret);
                if (baseBitmap != null) {
                    dst.set(ret[1], 0, ret[0] + ret[1], background.getHeight());
                }
            }
        } else {
            if (beautyProcess != null) {
                int[] ret = new int[1];
                beautyProcess.heightAdjustment(background, baseBitmap, textStroke, differenc, ret);
                if (baseBitmap != null) {
                    // heightAdjustment reports the content height in ret[0], measured from the
                    // bottom. A 1000 px background expands to 1100 px, so ret[0] 1050 gives off 50
                    // and a crop from y 50 to 1100.
                    int off = baseBitmap.getHeight() - ret[0];
                    dst.set(0, off, background.getWidth(), ret[0] + off);
                }
            }
        }
        // The crop is copied one-to-one into a bitmap of its own size, after which the expanded
        // bitmap is released.
        Bitmap cuttingHead = Bitmap.createBitmap(dst.width(), dst.height(), Bitmap.Config.ARGB_8888);
        if (cuttingHead != null && baseBitmap != null) {
            RectF dstF = new RectF(0, 0, cuttingHead.getWidth(), cuttingHead.getHeight());
            Canvas canvas = new Canvas(cuttingHead);
            canvas.drawBitmap(baseBitmap, dst, dstF, null);
            baseBitmap.recycle();
        }
        result = cuttingHead;
        return 0;
    }

    /**
     * 向上或向左拉长一段空白
     */
    private Bitmap expandBitmap(Bitmap cuttingHead, int src) {
        // The new bitmap is 10% larger along one axis, and the source is drawn offset by that
        // amount so the blank strip sits on the leading side. Returns null if the bitmap cannot be
        // created.
        Bitmap baseBitmap = null;
        RectF dst = null;
        if (src == 1) {
            // For an 800x600 source with src 1, off is 60 and the result is 800x660 with the image
            // at y 60 to 660.
            int off = (int) (cuttingHead.getHeight() * 0.1f);
            dst = new RectF();
            dst.set(0, off, cuttingHead.getWidth(), cuttingHead.getHeight() + off);
            baseBitmap = Bitmap.createBitmap(cuttingHead.getWidth(), off + cuttingHead.getHeight()
                    , Bitmap.Config.ARGB_8888);
            if (baseBitmap == null || baseBitmap.isRecycled()) {
                return null;
            }
            Canvas canvas = new Canvas(baseBitmap);
            canvas.drawBitmap(cuttingHead, null, dst, null);
        } else {
            // For an 800x600 source with src 0, off is 80 and the result is 880x600 with the image
            // at x 80 to 880.
            int off = (int) (cuttingHead.getWidth() * 0.1f);
            dst = new RectF();
            dst.set(off, 0, cuttingHead.getWidth() + off, cuttingHead.getHeight());
            baseBitmap = Bitmap.createBitmap(off + cuttingHead.getWidth(), cuttingHead.getHeight()
                    , Bitmap.Config.ARGB_8888);
            if (baseBitmap == null || baseBitmap.isRecycled()) {
                return null;
            }
            Canvas canvas = new Canvas(baseBitmap);
            canvas.drawBitmap(cuttingHead, null, dst, null);
        }
        return baseBitmap;
    }

    /**
     * Keys in a halo description: detail is an array of pieces, each with a location along the
     * line and a path to an image relative to the halo folder.
     */
    private static final String JSON_DETAIL_TAG = "detail";
    private static final String JSON_DETAIL_TAG_LOCATION = "location";
    private static final String JSON_DETAIL_TAG_PATH = "path";

    /**
     * Returns the folder path joined with the first listed entry whose name contains .json, or
     * null if the folder cannot be listed or has no such entry. Paths starting with texture/halo
     * are listed from assets, and all others from the file system.
     */
    private String findJsonPath(Context context, String maskShape) throws IOException {
        String[] files = null;
        if (maskShape.startsWith("texture/halo")) {
            files = context.getAssets().list(maskShape);
        } else {
            files = new File(maskShape).list();
        }
        if (files != null) {
            int length = files.length;
            for (int i = 0; i < length; i++) {
                String s = files[i];
                if (s.contains(".json")) {
                    return maskShape + File.separator + s;
                }
            }
        }
        return null;
    }

    /**
     * Returns a rotation in degrees from the direction (x, y). For example, (1, 1) gives -45, (1,
     * -1) gives 225, (-1, 1) gives 45 and (-1, -1) gives 135. If either component is exactly 0 no
     * branch matches and the angle is 0.
     */
    private float computeAngle(float x, float y) {
        float angle = 0f;
        if (x > 0f && y > 0f) {
            angle = (float) (Math.toDegrees(Math.atan(Math.abs(y) / Math.abs(x))) - 90d);
        } else if (x > 0f && y < 0f) {
            angle = (float) (Math.toDegrees(Math.atan(Math.abs(x) / Math.abs(y))) + 180d);
        } else if (x < 0f && y > 0f) {
            angle = (float) (Math.toDegrees(Math.atan(Math.abs(x) / Math.abs(y))));
        } else if (x < 0f && y < 0f) {
            angle = (float) (Math.toDegrees(Math.atan(Math.abs(y) / Math.abs(x))) + 90d);
        }
        return angle;
    }

    /**
     * Reads the halo JSON, decodes each listed piece, and scales each piece by sc_x and sc_y into
     * a new bitmap keyed by its location. Returns null when no JSON file is found and an empty map
     * when the detail array is missing or empty.
     */
    private Map<Float, Bitmap> loadHaloMap(Context context, String maskShape, float sc_x, float sc_y) throws IOException, JSONException {
        String jsonPath = findJsonPath(context, maskShape);
        if (jsonPath == null) {
            return null;
        }
        InputStream is = null;
        // The same texture/halo prefix rule as findJsonPath decides between assets and files.
        if (maskShape.startsWith("texture/halo")) {
            is = context.getAssets().open(jsonPath);
        } else {
            is = new FileInputStream(jsonPath);
        }
        byte[] buffer;
        try {
            // The buffer is sized from available() and filled by a single read before the stream
            // is closed.
            int length = is.available();
            // 创建byte数组
            buffer = new byte[length];
            // 将文件中的数据读到byte数组中
            is.read(buffer);
        } finally {
            is.close();
        }
        String content = new String(buffer, "UTF-8");

        JSONObject json = new JSONObject(content);

        Map<Float, Bitmap> ret = new HashMap<>();
        JSONArray judtailArr = null;
        if (json.has(JSON_DETAIL_TAG)) {
            judtailArr = json.getJSONArray(JSON_DETAIL_TAG);
            if (judtailArr != null && judtailArr.length() > 0) {
                float location = -1;
                Bitmap tmpBmp = null;
                for (int i = 0; i < judtailArr.length(); i++) {
                    // Both values are reset for every entry, so an entry's missing fields never
                    // take values from the previous entry.
                    location = -1;
                    tmpBmp = null;
                    JSONObject obj = judtailArr.getJSONObject(i);
                    if (obj.has(JSON_DETAIL_TAG_LOCATION)) {
                        location = (float) obj.getDouble(JSON_DETAIL_TAG_LOCATION);
                    }
                    if (obj.has(JSON_DETAIL_TAG_PATH)) {
                        // Piece paths are relative to the halo folder; the prefix test on the
                        // joined path again picks assets or files.
                        String path = maskShape + "/" + obj.getString(JSON_DETAIL_TAG_PATH);
                        if (path.startsWith("texture/halo")) {
                            InputStream pieceStream = context.getAssets().open(path);
                            try {
                                tmpBmp = BitmapFactory.decodeStream(pieceStream);
                            } finally {
                                pieceStream.close();
                            }
                        } else {
                            tmpBmp = BitmapFactory.decodeFile(path);
                        }
                    }
                    // Entries without a location or without a decodable image are skipped. A
                    // location that really is -1 is treated as missing too.
                    if (location != -1 && tmpBmp != null) {
                        int dst_width = (int) (tmpBmp.getWidth() * sc_x);
                        int dst_height = (int) (tmpBmp.getHeight() * sc_y);
                        // A 100x50 piece with sc_x 2 and sc_y 2 becomes 200x100; scale factors
                        // that truncate a side to 0 make createBitmap throw.
                        Bitmap dstBmp = Bitmap.createBitmap(dst_width, dst_height,
                                Bitmap.Config.ARGB_8888);
                        Rect src = new Rect(0, 0, dst_width, dst_height);
                        Canvas dstCanvas = new Canvas(dstBmp);
                        dstCanvas.drawBitmap(tmpBmp, null, src, null);
                        // Locations are map keys, so a later entry with the same location replaces
                        // an earlier one. HashMap order is unspecified, so the drawing order of
                        // overlapping pieces is unspecified as well.
                        ret.put(location, dstBmp);
                        tmpBmp.recycle();
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Copies background into sticker, then draws each StickerStyle on top. Each sticker is loaded
     * from its prefixed path, optionally quad-toned, placed by its matrix scaled to the working
     * size, and drawn with its blend mode and opacity. Always returns 0.
     */
    @Override
    public int drawPreOptions(Context context, Bitmap background, Bitmap sticker, int orgWidth, int orgHeight, StickerStyle[] stickerStyles, int type) {
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Sticker matrices are in original-image pixels. A 1000 px working bitmap for a 4000 px
        // original gives sc 0.25.
        float sc = (float) background.getWidth() / orgWidth;
        Matrix matrix = new Matrix();
        Matrix mMatrix = new Matrix();
        matrix.postScale(sc, sc);
        Canvas canvas = new Canvas(sticker);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG |
                Paint.FILTER_BITMAP_FLAG));
        canvas.drawBitmap(background, 0, 0, p);
        if (stickerStyles != null) {
            AssetManager assetManager = context.getAssets();
            ArrayList<BlendModeRegistry.BlendMode> blendModes = BlendModeRegistry.getInstance(context).modes;
            for (StickerStyle baseItem : stickerStyles) {
                Bitmap bitmap = this.loadBitmapSource(context, assetManager, baseItem.resPath);
                if (bitmap != null && !bitmap.isRecycled()) {
                    // If the quad-tone call returns a new bitmap the original is recycled; if it
                    // throws, the sticker is dropped and the loop moves on.
                    if (baseItem.effectType != 0) {
                        try {
                            Bitmap dst = processor.applyQuadTone(this.context, bitmap, baseItem.effectType, 0, 0, 0, false);
                            if (bitmap != dst) {
                                bitmap.recycle();
                            }
                            bitmap = dst;
                        } catch (Throwable t) {
                            bitmap.recycle();
                            continue;
                        }
                    }
                    // The scaling is concatenated after the sticker's own matrix, so the sticker
                    // is placed in original coordinates first and the whole placement then shrinks
                    // to the working size.
                    mMatrix.set(baseItem.matrix);
                    mMatrix.postConcat(matrix);
                    // preScale mirrors about the sticker centre before its own transform, so the
                    // flip does not move the sticker.
                    if (baseItem.flip) {
                        mMatrix.preScale(-1, 1, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
                    }
                    // The paint is shared across stickers, so the mode and alpha are set for every
                    // sticker. blendIndex must be a valid index into the registry's list.
                    p.setXfermode(blendModes.get(baseItem.blendIndex).xfermode);
                    // Opacity is a percentage; 50 gives alpha 127 after integer division, and 100
                    // gives 255.
                    p.setAlpha(baseItem.opacity * 255 / 100);
                    canvas.drawBitmap(bitmap, mMatrix, p);
                }
            }
        }
        return 0;
    }

    /**
     * Composites cached layer bitmaps onto output one by one, using background as a scratch
     * surface, so background must be mutable and is overwritten. Each layer is blended with its
     * mode and then mixed into output at its opacity. Always returns 0.
     */
    @Override
    public int drawLayers(Context context, Bitmap background, Bitmap output, int orgWidth, int orgHeight, LayerItem[] layerItems, int type) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        Paint alphaPaint = new Paint(paint);
        // Layer matrices are in original pixels and are scaled by the working width over orgWidth,
        // as in drawPreOptions.
        float sc = (float) background.getWidth() / orgWidth;
        Matrix matrix = new Matrix();
        Matrix itemMatrix = new Matrix();
        matrix.postScale(sc, sc);
        Canvas canvas = new Canvas(background);
        Canvas outCanvas = new Canvas(output);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG |
                Paint.FILTER_BITMAP_FLAG));
        outCanvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG |
                Paint.FILTER_BITMAP_FLAG));
        // Black underneath means transparent parts of background show as black in output.
        outCanvas.drawColor(Color.BLACK);
        outCanvas.drawBitmap(background, 0, 0, null);
        if (layerItems != null) {
            BitmapCache cache = CacheManager.getInstance(context);
            BlendModes.BlendMode[] entries = BlendModes.MODES;
            for (LayerItem item : layerItems) {
                Bitmap bitmap = cache.loadBitmap(item.cacheKey);
                if (bitmap != null && !bitmap.isRecycled()) {
                    itemMatrix.set(item.matrix);
                    itemMatrix.postConcat(matrix);
                    // A null mode means plain source-over drawing. blendIndex must be a valid
                    // index into BlendModes.MODES.
                    PorterDuff.Mode mode = entries[item.blendIndex].mode;
                    // The blend mode becomes a fresh PorterDuffXfermode for each layer, or none
                    // for plain source-over drawing.
                    if (mode == null) {
                        paint.setXfermode(null);
                    } else {
                        paint.setXfermode(new PorterDuffXfermode(mode));
                    }
                    // background becomes the previous result with the layer blended on top
                    canvas.drawBitmap(output, 0, 0, null);
                    canvas.drawBitmap(bitmap, itemMatrix, paint);
                    // Opacity mixes the previous result with the blended result. At 60 the blended
                    // copy is drawn with alpha 153 over output, so 40% of the earlier pixels
                    // remain.
                    alphaPaint.setAlpha(item.opacity * 255 / 100);
                    outCanvas.drawBitmap(background, 0, 0, alphaPaint);
                }
            }
        }
        return 0;
    }

    /**
     * Flattens text items with a fixed stride per item: 20 floats (15 used), 20 ints (18 used) and
     * 10 strings (3 used). Item 2, for example, uses floats 40 to 54, ints 40 to 57 and strings 20
     * to 22, so the arrays need 20, 20 and 10 slots per item.
     */
    @Override
    public int packTextStyle(TextItem[] textItems, int[] params, float[] paramsF, String[] paramsS) {
        for (int i = 0; i < textItems.length; i++) {
            TextItem item = textItems[i];
            int floatOffset = i * 20;
            float[] matrix = new float[9];
            item.matrix.getValues(matrix);
            for (int j = 0; j < 9; j++) {
                paramsF[floatOffset + j] = matrix[j];
            }
            // This record stores centre, rotation and scale before scaleX and scaleY; the sticker
            // record in packTextStyle2 stores scale first, so the two layouts are not
            // interchangeable.
            paramsF[floatOffset + 9] = item.centerX;
            paramsF[floatOffset + 10] = item.centerY;
            paramsF[floatOffset + 11] = item.rotation;
            paramsF[floatOffset + 12] = item.scale;
            paramsF[floatOffset + 13] = item.scaleX;
            paramsF[floatOffset + 14] = item.scaleY;
            int intOffset = i * 20;
            params[intOffset] = item.blendIndex;
            params[intOffset + 1] = item.align;
            // Booleans are stored as 1 or 0; unpackTextStyle reads any positive value as true.
            params[intOffset + 2] = item.bold ? 1 : 0;
            params[intOffset + 3] = item.italic ? 1 : 0;
            params[intOffset + 4] = item.underline ? 1 : 0;
            params[intOffset + 5] = item.textColor;
            params[intOffset + 6] = item.textAlpha;
            params[intOffset + 7] = item.strokeColor;
            params[intOffset + 8] = item.strokeWidth;
            params[intOffset + 9] = item.shadowColor;
            params[intOffset + 10] = item.shadowRadius;
            params[intOffset + 11] = item.shadowDx;
            params[intOffset + 12] = item.shadowDy;
            params[intOffset + 13] = item.bgColor;
            params[intOffset + 14] = item.bgAlpha;
            params[intOffset + 15] = item.letterSpacing;
            params[intOffset + 16] = item.lineSpacing;
            params[intOffset + 17] = item.styleIndex;
            int strOffset = i * 10;
            paramsS[strOffset] = item.fontPath;
            paramsS[strOffset + 1] = item.text;
            paramsS[strOffset + 2] = item.texturePath;
        }
        return 0;
    }

    /**
     * Inverse of packTextStyle, using the same strides. length is the number of items to rebuild,
     * and each array must hold at least that many strides of data.
     */
    @Override
    public TextItem[] unpackTextStyle(int length, int[] params, float[] paramsF, String[] paramsS) {
        TextItem[] textItems = new TextItem[length];
        for (int i = 0; i < length; i++) {
            TextItem item = new TextItem();
            int floatOffset = i * 20;
            float[] matrix = new float[9];
            for (int j = 0; j < 9; j++) {
                matrix[j] = paramsF[floatOffset + j];
            }
            Matrix matrixObj = new Matrix();
            matrixObj.setValues(matrix);
            item.matrix = matrixObj;
            int valueOffset = floatOffset + 9;
            item.centerX = paramsF[valueOffset];
            item.centerY = paramsF[valueOffset + 1];
            item.rotation = paramsF[valueOffset + 2];
            item.scale = paramsF[valueOffset + 3];
            item.scaleX = paramsF[valueOffset + 4];
            item.scaleY = paramsF[valueOffset + 5];
            int intOffset = i * 20;
            item.blendIndex = params[intOffset];
            item.align = params[intOffset + 1];
            item.bold = params[intOffset + 2] > 0;
            item.italic = params[intOffset + 3] > 0;
            item.underline = params[intOffset + 4] > 0;
            item.textColor = params[intOffset + 5];
            item.textAlpha = params[intOffset + 6];
            item.strokeColor = params[intOffset + 7];
            item.strokeWidth = params[intOffset + 8];
            item.shadowColor = params[intOffset + 9];
            item.shadowRadius = params[intOffset + 10];
            item.shadowDx = params[intOffset + 11];
            item.shadowDy = params[intOffset + 12];
            item.bgColor = params[intOffset + 13];
            item.bgAlpha = params[intOffset + 14];
            item.letterSpacing = params[intOffset + 15];
            item.lineSpacing = params[intOffset + 16];
            item.styleIndex = params[intOffset + 17];
            int strOffset = i * 10;
            item.fontPath = paramsS[strOffset];
            item.text = paramsS[strOffset + 1];
            item.texturePath = paramsS[strOffset + 2];
            textItems[i] = item;
        }
        return textItems;
    }

    /**
     * Strips every occurrence of asset: and loads the font from assets. Returns null if the font
     * cannot be created, so the caller skips that text item.
     */
    private Typeface loadAssetTypeface(AssetManager assetManager, String fontPath) {
        Typeface ret = null;
        try {
            String path = fontPath.replace("asset:", "");
            ret = Typeface.createFromAsset(assetManager, path);
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * Returns null for an empty path, a file that does not exist, or a font file the platform
     * rejects.
     */
    private Typeface loadFileTypeface(String fontPath) {
        Typeface ret = null;
        if (!TextUtils.isEmpty(fontPath)) {
            File fontFile = new File(fontPath);
            if (fontFile.exists()) {
                try {
                    ret = Typeface.createFromFile(fontFile);
                } catch (Exception e) {
                }
            }
        }
        return ret;
    }

    /**
     * Copies background into output, then renders each text item with TextRenderer at its scaled
     * size, rotates it about its centre, and places it at its scaled centre with its blend mode.
     * Items whose font cannot be resolved are skipped. Always returns 0.
     */
    @Override
    public int drawTexts(Context context, Bitmap background, Bitmap output, int orgWidth, int orgHeight, TextItem[] textItems, int type) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Matrix matrix = new Matrix();
        float sc = (float) background.getWidth() / orgWidth;
        Canvas canvas = new Canvas(output);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG |
                Paint.FILTER_BITMAP_FLAG));
        canvas.drawBitmap(background, 0, 0, paint);
        if (textItems != null) {
            TextRenderer textRenderer = new TextRenderer(context);
            AssetManager assetManager = context.getAssets();
            ArrayList<BlendModeRegistry.BlendMode> blendModes = BlendModeRegistry.getInstance(context).modes;
            Bitmap textBitmap = null;
            for (TextItem item : textItems) {
                String fontPath = item.fontPath;
                if (!TextUtils.isEmpty(fontPath)) {
                    Typeface typeface = null;
                    // Only the four named sys: fonts are recognised; any other sys: value leaves
                    // the typeface null and the item is not drawn.
                    if (fontPath.startsWith("sys:")) {
                        if (fontPath.equals("sys:SERIF")) {
                            typeface = Typeface.SERIF;
                        } else if (fontPath.equals("sys:DEFAULT_BOLD")) {
                            typeface = Typeface.DEFAULT_BOLD;
                        } else if (fontPath.equals("sys:SANS_SERIF")) {
                            typeface = Typeface.SANS_SERIF;
                        } else if (fontPath.equals("sys:MONOSPACE")) {
                            typeface = Typeface.MONOSPACE;
                        }
                    } else if (fontPath.startsWith("asset:")) {
                        typeface = loadAssetTypeface(assetManager, fontPath);
                    } else {
                        typeface = loadFileTypeface(fontPath);
                    }
                    if (typeface != null) {
                        TextStyle style = new TextStyle();
                        style.setFontPath(fontPath);
                        style.setTypeface(typeface);
                        style.setText(item.text);
                        // align 0 maps to LEFT, 2 to RIGHT, and any other value to CENTER.
                        style.setAlign(item.align == 0 ? Paint.Align.LEFT : item.align == 2 ? Paint.Align.RIGHT : Paint.Align.CENTER);
                        style.setBold(item.bold);
                        style.setItalic(item.italic);
                        style.setUnderline(item.underline);
                        style.setTextColor(item.textColor);
                        style.setFillAlpha(item.textAlpha);
                        style.setStrokeColor(item.strokeColor);
                        style.setStrokeWidth(item.strokeWidth);
                        style.setShadowColor(item.shadowColor);
                        style.setShadowBlur(item.shadowRadius);
                        style.setShadowOffset(item.shadowDx, item.shadowDy);
                        style.setBgColor(item.bgColor);
                        style.setBgAlpha(item.bgAlpha);
                        style.setSpacingX(item.letterSpacing);
                        style.setSpacingY(item.lineSpacing);
                        style.setTexture(item.texturePath);
                        style.setEffect(item.styleIndex);
                        try {
                            textRenderer.setStyle(style);
                            // The output size multiplies the renderer's width and height for this
                            // style by the item's scale, its axis scale and sc. A 300 px wide
                            // style with scale 1.2, scaleX 1 and sc 0.5 renders 180 px wide.
                            textBitmap = textRenderer.renderBitmap(Math.round(item.scale * textRenderer.getWidth() * item.scaleX * sc),
                                    Math.round(item.scale * textRenderer.getHeight() * item.scaleY * sc));
                        } catch (Exception | Error e) {
                            e.printStackTrace();
                        }
                        if (textBitmap != null && !textBitmap.isRecycled()) {
                            float halfW = textBitmap.getWidth() / 2f;
                            float halfH = textBitmap.getHeight() / 2f;
                            matrix.reset();
                            // Rotating about the bitmap centre and then translating by centre
                            // minus half size puts the text centre at (centerX * sc, centerY *
                            // sc).
                            matrix.postRotate(item.rotation, halfW, halfH);
                            matrix.postTranslate(item.centerX * sc - halfW, item.centerY * sc - halfH);
                            // blendIndex must be a valid index into the registry's blend mode
                            // list.
                            paint.setXfermode(blendModes.get(item.blendIndex).xfermode);
                            canvas.drawBitmap(textBitmap, matrix, paint);
                            textBitmap.recycle();
                            textBitmap = null;
                        }
                    }
                }
            }
        }
        return 0;
    }

    /**
     * Flattens decal items: 20 floats per item (15 used, with scale in slot 9 before the centre),
     * 10 ints (9 used) and 10 strings (3 used). Item 1 uses floats 20 to 34, ints 10 to 18 and
     * strings 10 to 12.
     */
    @Override
    public int packTextStyle2(StickerStyle2[] stickerStyles, int[] params, float[] paramsF, String[] paramsS) {
        for (int i = 0; i < stickerStyles.length; i++) {
            StickerStyle2 item = stickerStyles[i];
            int floatOffset = i * 20;
            float[] matrix = new float[9];
            item.matrix.getValues(matrix);
            for (int j = 0; j < 9; j++) {
                paramsF[floatOffset + j] = matrix[j];
            }
            paramsF[floatOffset + 9] = item.scale;
            paramsF[floatOffset + 10] = item.centerX;
            paramsF[floatOffset + 11] = item.centerY;
            paramsF[floatOffset + 12] = item.rotation;
            paramsF[floatOffset + 13] = item.scaleX;
            paramsF[floatOffset + 14] = item.scaleY;
            int intOffset = i * 10;
            params[intOffset] = item.blendIndex;
            params[intOffset + 1] = item.color;
            params[intOffset + 2] = item.alpha;
            params[intOffset + 3] = item.strokeColor;
            params[intOffset + 4] = item.strokeWidth;
            params[intOffset + 5] = item.shadowColor;
            params[intOffset + 6] = item.shadowRadius;
            params[intOffset + 7] = item.spacing;
            params[intOffset + 8] = item.flip;
            int strOffset = i * 10;
            paramsS[strOffset] = item.decalId;
            paramsS[strOffset + 1] = item.decalPath;
            paramsS[strOffset + 2] = item.decalType;
        }
        return 0;
    }

    /**
     * Inverse of packTextStyle2, with the same strides and slot order.
     */
    @Override
    public StickerStyle2[] unpackTextStyle2(int length, int[] params, float[] paramsF, String[] paramsS) {
        StickerStyle2[] stickerStyles = new StickerStyle2[length];
        for (int i = 0; i < length; i++) {
            StickerStyle2 item = new StickerStyle2();
            int floatOffset = i * 20;
            float[] matrix = new float[9];
            for (int j = 0; j < 9; j++) {
                matrix[j] = paramsF[floatOffset + j];
            }
            Matrix matrixObj = new Matrix();
            matrixObj.setValues(matrix);
            item.matrix = matrixObj;
            item.scale = paramsF[floatOffset + 9];
            int valueOffset = floatOffset + 10;
            item.centerX = paramsF[valueOffset];
            item.centerY = paramsF[valueOffset + 1];
            item.rotation = paramsF[valueOffset + 2];
            item.scaleX = paramsF[valueOffset + 3];
            item.scaleY = paramsF[valueOffset + 4];
            int intOffset = i * 10;
            item.blendIndex = params[intOffset];
            item.color = params[intOffset + 1];
            item.alpha = params[intOffset + 2];
            item.strokeColor = params[intOffset + 3];
            item.strokeWidth = params[intOffset + 4];
            item.shadowColor = params[intOffset + 5];
            item.shadowRadius = params[intOffset + 6];
            item.spacing = params[intOffset + 7];
            item.flip = params[intOffset + 8];
            int strOffset = i * 10;
            item.decalId = paramsS[strOffset];
            item.decalPath = paramsS[strOffset + 1];
            item.decalType = paramsS[strOffset + 2];
            stickerStyles[i] = item;
        }
        return stickerStyles;
    }

    /**
     * Copies background into output, then renders each decal through OverlayRenderer at its scaled
     * size and places it like text, with mirroring from the sign of its axis scales and its flip
     * flag. Decals whose rendering throws are skipped. Always returns 0.
     */
    @Override
    public int drawDecals(Context context, Bitmap background, Bitmap output, int orgWidth, int orgHeight, StickerStyle2[] stickerStyles, int type) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Matrix matrix = new Matrix();
        float sc = (float) background.getWidth() / orgWidth;
        Canvas canvas = new Canvas(output);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG |
                Paint.FILTER_BITMAP_FLAG));
        canvas.drawBitmap(background, 0, 0, paint);
        if (stickerStyles != null) {
            OverlayRenderer overlayRenderer = new OverlayRenderer();
            ArrayList<BlendModeRegistry.BlendMode> blendModes = BlendModeRegistry.getInstance(context).modes;
            DecalLibrary decalLibrary = new DecalLibrary(context);
            Bitmap decalBitmap = null;
            for (StickerStyle2 item : stickerStyles) {
                DecalSettings settings = new DecalSettings();
                // The inner class DecalItem needs a DecalLibrary instance; one library is shared
                // by every item in this call.
                settings.setDecal(decalLibrary.new DecalItem(item.decalId, null, item.decalPath));
                settings.color = item.color;
                settings.setOpacity(item.alpha);
                settings.setBorderColor(item.strokeColor);
                settings.setShadowColor(item.shadowColor);
                settings.setBlurAmount(item.shadowRadius);
                try {
                    overlayRenderer.setSettings(settings);
                    // The absolute values of scaleX and scaleY are used for size, so a negative
                    // scale never produces a negative bitmap dimension; the sign is applied below
                    // as a mirror.
                    decalBitmap = overlayRenderer.renderToBitmap(Math.round(item.scale * Math.abs(item.scaleX) * overlayRenderer.getWidth() * sc),
                            Math.round(item.scale * Math.abs(item.scaleY) * overlayRenderer.getHeight() * sc));
                } catch (Exception | Error e) {
                }
                if (decalBitmap != null && !decalBitmap.isRecycled()) {
                    float halfW = decalBitmap.getWidth() / 2f;
                    float halfH = decalBitmap.getHeight() / 2f;
                    matrix.reset();
                    matrix.postRotate(item.rotation, halfW, halfH);
                    matrix.postTranslate(item.centerX * sc - halfW, item.centerY * sc - halfH);
                    // negative scale factors mirror the decal
                    matrix.preScale(item.scaleX / Math.abs(item.scaleX), item.scaleY / Math.abs(item.scaleY), halfW, halfH);
                    // scaleX below zero mirrors once and flip 1 mirrors again, so the two together
                    // cancel out and the decal appears unmirrored.
                    if (item.flip == 1) {
                        matrix.preScale(-1, 1, decalBitmap.getWidth() / 2f, decalBitmap.getHeight() / 2f);
                    }
                    // blendIndex must be a valid index into the registry's blend mode list.
                    paint.setXfermode(blendModes.get(item.blendIndex).xfermode);
                    canvas.drawBitmap(decalBitmap, matrix, paint);
                    decalBitmap.recycle();
                    decalBitmap = null;
                }
            }
        }
        return 0;
    }

    /**
     * Passes all 36 values and the flag unchanged to the native selective colour operation,
     * reading background and writing output. Always returns 0.
     */
    @Override
    public int applyPsEffects(Context context, Bitmap background, Bitmap output, int p1, int p2, int p3, int p4, int p5, int p6, int p7,
            int p8, int p9, int p10, int p11, int p12, int p13, int p14, int p15, int p16, int p17, int p18, int p19,
            int p20, int p21, int p22, int p23, int p24, int p25, int p26, int p27, int p28, int p29, int p30, int p31,
            int p32, int p33, int p34, int p35, int p36, boolean flag) {
        ((PsProcess) OperationFactory.createNativeOperation(context, EditConstants.OpType.OP_PS))
                .selectiveColor(background, output, p1, p2, p3, p4, p5, p6, p7, p8, p9, p10, p11, p12, p13, p14, p15, p16, p17, p18,
                p19, p20, p21, p22, p23, p24, p25, p26, p27, p28, p29, p30, p31, p32, p33, p34, p35, p36, flag);
        return 0;
    }

    /**
     * Passes the twelve values unchanged to the native channel mixer, reading background and
     * writing output. Always returns 0.
     */
    @Override
    public int applyPsTone(Context context, Bitmap background, Bitmap output, int p1, int p2, int p3, int p4, int p5, int p6, int p7,
            int p8, int p9, int p10, int p11, int p12) {
        ((PsProcess) OperationFactory.createNativeOperation(context, EditConstants.OpType.OP_PS))
                .channelMix(background, output, p1, p2, p3, p4, p5, p6, p7, p8, p9, p10, p11, p12);
        return 0;
    }

    /**
     * Passes the 22 values and the flag unchanged to the native adjustHslEx operation, reading
     * background and writing output. Always returns 0.
     */
    @Override
    public int applyAdjust(Context context, Bitmap background, Bitmap output, int p1, int p2, int p3, int p4, int p5, int p6, int p7,
            int p8, int p9, int p10, int p11, int p12, int p13, int p14, int p15, int p16, int p17, int p18, int p19,
            int p20, int p21, int p22, boolean flag) {
        ((AdjustOperation) OperationFactory.createNativeOperation(context, EditConstants.OpType.OP_ADJUST))
                .adjustHslEx(background, output, p1, p2, p3, p4, p5, p6, p7, p8, p9, p10, p11, p12, p13, p14, p15, p16, p17, p18,
                p19, p20, p21, p22, flag);
        return 0;
    }

    /**
     * Decodes a sticker image according to its prefix. It returns null for an unknown prefix and
     * when any Exception or Error, such as OutOfMemoryError, occurs while reading.
     */
    private Bitmap loadBitmapSource(Context context, AssetManager assetManager, String resPath) {
        Bitmap ret = null;
        try {
            if (resPath.startsWith(LOCAL_PREFIX)) {
                String path = resPath.replace(LOCAL_PREFIX, "");
                InputStream stream = assetManager.open(path);
                try {
                    ret = BitmapFactory.decodeStream(stream);
                } finally {
                    stream.close();
                }
            } else if (resPath.startsWith(DISK_PREFIX)) {
                String path = resPath.replace(DISK_PREFIX, "");
                ret = BitmapFactory.decodeFile(path);
            } else if (resPath.startsWith(DISK_STAMP_PREFIX)) {
                // Stamp images are down-sampled toward the screen width and the screen height
                // minus 176 dp, which limits their memory use.
                int mStandW = DensityUtil.getScreenWidth(this.context);
                int mStandH = DensityUtil.getScreenHeight(this.context) - DensityUtil.dip2px(this.context, 176f);
                String path = resPath.replace(DISK_STAMP_PREFIX, "");
                ret = BitmapUtils.decodeSampledFile(path, mStandW, mStandH);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error error) {
            error.printStackTrace();
        }
        return ret;
    }

    /**
     * Draws the cached stamp into a layer of the given size, finds its visible content, and stores
     * in result a bitmap 20% larger than that content, with the content centred. values holds
     * layer width, layer height, centre x, centre y, rotation and scale. Always returns 0.
     */
    @Override
    public int drawStamp(Context context, Bitmap background, Bitmap output, float[] values, String stampKey) {
        Bitmap stamp = CacheManager.getInstance(this.context).loadBitmap(stampKey);
        int width = (int) values[0];
        int height = (int) values[1];
        float centerX = values[2];
        float centerY = values[3];
        float rotate = values[4];
        float scale = values[5];
        float halfW = stamp.getWidth() / 2f;
        float halfH = stamp.getHeight() / 2f;
        Matrix matrix = new Matrix();
        // The stamp is rotated and scaled about its own centre, then moved so that centre lands at
        // (centerX, centerY). A 200x100 stamp centred at (500, 300) is translated by (400, 250).
        matrix.postRotate(rotate, halfW, halfH);
        matrix.postScale(scale, scale, halfW, halfH);
        matrix.postTranslate(centerX - halfW, centerY - halfH);
        Bitmap stampLayer = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        new Canvas(stampLayer).drawBitmap(stamp, matrix, paint);
        stamp.recycle();
        int[] bounds = new int[4];
        boolean found = true;
        // getContentBounds fills left, top, right and bottom; any negative entry is read as no
        // content found.
        ImagePreProcess.getContentBounds(stampLayer, bounds, 0);
        for (int value : bounds) {
            if (value < 0) {
                found = false;
                break;
            }
        }
        // Without valid bounds, the crop falls back to the stamp's own size anchored at the
        // layer's top-left corner.
        Rect rect = new Rect(0, 0, stamp.getWidth(), stamp.getHeight());
        if (found) {
            rect = new Rect(bounds[0], bounds[1], bounds[2], bounds[3]);
        }
        // leave a 20% margin and keep both sides a multiple of 4
        int outWidth = (int) (rect.width() * 1.2f) / 4 * 4;
        int outHeight = (int) (1.2f * rect.height()) / 4 * 4;
        // With a content width of 203, 1.2 times gives 243, rounded down to 240, so offX is (240 -
        // 203) / 2 = 18; a height of 100 gives 120 and offY 10.
        int offX = (outWidth - rect.width()) / 2;
        int offY = (outHeight - rect.height()) / 2;
        Rect dst = new Rect(offX, offY, rect.width() + offX, rect.height() + offY);
        result = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_8888);
        new Canvas(result).drawBitmap(stampLayer, rect, dst, paint);
        stampLayer.recycle();
        return 0;
    }

    /**
     * Blurs or pixelates a copy of source, then has the colour engine combine original and that
     * effect under mask into output. Returns -777 when any of the four bitmaps is null or
     * recycled, -666 when the copy fails, and 0 otherwise.
     */
    @Override
    public int drawBrushEffect(Context context, Bitmap source, Bitmap output, Bitmap original, Bitmap mask, int[] params) {
        int ret = 0;
        if (source != null && !source.isRecycled() && output != null && !output.isRecycled() && original != null
                && !original.isRecycled() && mask != null && !mask.isRecycled()) {
            Bitmap effect = null;
            try {
                effect = source.copy(Bitmap.Config.ARGB_8888, true);
            } catch (Exception | Error e) {
            }
            if (effect != null && !effect.isRecycled()) {
                BlurFilter blurFilter = (BlurFilter) OperationFactory.createNativeOperation(this.context, EditConstants.OpType.OP_BLUR);
                // Radial and zoom blur are centred on the middle of source.
                int cx = source.getWidth() / 2;
                int cy = source.getHeight() / 2;
                // params[0] picks the effect: 0 Gaussian, 1 motion, 2 radial, 3 zoom and 4 mosaic,
                // with params[1] as the strength and params[2] the motion value. Any other value
                // leaves the effect as an unmodified copy.
                if (params[0] == 0) {
                    blurFilter.gaussBlur(source, effect, params[1]);
                } else if (params[0] == 1) {
                    blurFilter.motionBlur(source, effect, params[1], params[2]);
                } else if (params[0] == 2) {
                    blurFilter.radialBlur(source, effect, params[1], cx, cy);
                } else if (params[0] == 3) {
                    blurFilter.zoomBlur(source, effect, params[1], cx, cy);
                } else if (params[0] == 4) {
                    ((FilterProcessor) OperationFactory.createNativeOperation(this.context, EditConstants.OpType.OP_OPENCV))
                            .mosaicFragment(source, effect, params[1]);
                }
                ToolEngineFactory.createColorEngine(this.context).render(original, effect, mask, output, 0);
                effect.recycle();
            } else {
                ret = -666;
            }
        } else {
            ret = -777;
        }
        return ret;
    }

    /**
     * Builds a recoloured copy of source and combines it with original under mask into output. For
     * modes other than 1 to 3 it writes an averaged version of source directly into output.
     * Returns -777 or -666 as drawBrushColor's sibling drawBrushEffect does, and 0 otherwise.
     */
    @Override
    public int drawBrushColor(Context context, Bitmap source, Bitmap output, Bitmap original, Bitmap mask, int[] params) {
        int ret;
        if (source != null && !source.isRecycled() && output != null && !output.isRecycled() && original != null
                && !original.isRecycled() && mask != null && !mask.isRecycled()) {
            Bitmap copy = null;
            try {
                copy = source.copy(Bitmap.Config.ARGB_8888, true);
            } catch (Exception | Error e) {
            }
            if (copy != null && !copy.isRecycled()) {
                // Redraws source over black, so source itself is modified: its transparent pixels
                // become black before any mode reads it.
                Canvas canvas = new Canvas(source);
                canvas.drawColor(Color.BLACK);
                canvas.drawBitmap(copy, 0, 0, null);
                Canvas copyCanvas = new Canvas(copy);
                DecolorApi decolorProcess = (DecolorApi) OperationFactory.createNativeOperation(this.context, EditConstants.OpType.OP_DECOLOR);
                DecolorProcess maskBlender = ToolEngineFactory.createColorEngine(this.context);
                // Mode 1 uses the flattened source unchanged, and mode 2 runs applyAverage from
                // source into the copy.
                if (params[0] == 1) {
                    copyCanvas.drawBitmap(source, 0, 0, null);
                    maskBlender.render(original, copy, mask, output, 0);
                } else if (params[0] == 2) {
                    copyCanvas.drawBitmap(source, 0, 0, null);
                    decolorProcess.applyAverage(source, copy);
                    maskBlender.render(original, copy, mask, output, 0);
                } else if (params[0] == 3) {
                    // Mode 3 tints the copy with params[1]'s RGB at alpha 136, a little over half,
                    // so the underlying image still shows through.
                    int color = Color.argb(136, Color.red(params[1]), Color.green(params[1]), Color.blue(params[1]));
                    copyCanvas.drawBitmap(source, 0, 0, null);
                    copyCanvas.drawColor(color);
                    maskBlender.render(original, copy, mask, output, 0);
                } else {
                    // Any other mode skips the mask: output receives source and then the averaged
                    // pixels.
                    new Canvas(output).drawBitmap(source, 0, 0, null);
                    decolorProcess.applyAverage(source, output);
                }
                copy.recycle();
                ret = 0;
            } else {
                ret = -666;
            }
        } else {
            ret = -777;
        }
        return ret;
    }

    /**
     * Blends a texture, centre-cropped to the source's aspect ratio, with source into output using
     * the native urban operation in the given mode. An empty path copies source to output. Returns
     * -111 for an unusable source or output, -112 if the texture layer cannot be created, and 0
     * otherwise.
     */
    @Override
    public int drawTextureBlend(Context context, Bitmap source, Bitmap output, int mode, String texturePath) {
        int ret;
        if (source != null && !source.isRecycled() && output != null && !output.isRecycled()) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            if (TextUtils.isEmpty(texturePath)) {
                new Canvas(output).drawBitmap(source, 0, 0, paint);
                ret = 0;
            } else {
                Bitmap textureLayer = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
                if (textureLayer != null && !textureLayer.isRecycled()) {
                    Canvas canvas = new Canvas(textureLayer);
                    Bitmap texture;
                    // This method's asset prefix is assets:, seven characters, unlike the asset:
                    // prefix used elsewhere in this class.
                    if (texturePath.startsWith("assets:")) {
                        try {
                            String path = texturePath.substring(7);
                            InputStream stream = context.getAssets().open(path);
                            try {
                                texture = BitmapFactory.decodeStream(stream);
                            } finally {
                                stream.close();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            texture = null;
                        }
                    } else {
                        texture = BitmapFactory.decodeFile(texturePath);
                    }
                    if (texture != null && !texture.isRecycled()) {
                        float width = source.getWidth();
                        float height = source.getHeight();
                        float textureWidth = texture.getWidth();
                        float textureHeight = texture.getHeight();
                        int left;
                        int top;
                        int right;
                        int bottom;
                        // center-crop the texture to the source aspect ratio
                        if (height / width > textureHeight / textureWidth) {
                            // A 500x1000 source (ratio 2) with an 800x800 texture takes this
                            // branch: left = (800 - 400) / 2 = 200 and right = 600, a full-height
                            // crop 400 wide.
                            left = (int) ((textureWidth - textureHeight * width / height) / 2.0f);
                            top = 0;
                            right = (int) (left + textureHeight * width / height);
                            bottom = (int) textureHeight;
                        } else {
                            // A 1000x500 source (ratio 0.5) with an 800x800 texture gets top =
                            // (800 - 400) / 2 = 200 and bottom = 600, a full-width crop 400 tall.
                            left = 0;
                            top = (int) ((textureHeight - textureWidth * height / width) / 2.0f);
                            right = (int) textureWidth;
                            bottom = (int) (textureWidth * height / width + top);
                        }
                        canvas.drawBitmap(texture, new Rect(left, top, right, bottom), new Rect(0, 0, (int) width, (int) height), paint);
                        texture.recycle();
                        ((PsProcess) OperationFactory.createNativeOperation(this.context, EditConstants.OpType.OP_PS))
                                .urban(source, output, textureLayer, mode);
                        ret = 0;
                    } else {
                        // If the texture cannot be decoded, source is drawn into the unused layer
                        // and output is left untouched, yet the method still returns 0.
                        canvas.drawBitmap(source, 0, 0, paint);
                        ret = 0;
                    }
                } else {
                    ret = -112;
                }
            }
        } else {
            ret = -111;
        }
        return ret;
    }

    /**
     * Fills sticker with the default paint, which is opaque black, draws background over it, then
     * stretches the cached foreground named by fontType across the whole sticker and recycles it.
     * Always returns 0.
     */
    @Override
    public int drawPreOver(Context context, Bitmap background, Bitmap sticker, String fontType) {
        BitmapCache cacheManager = CacheManager.getInstance(this.context);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Paint dpaint = new Paint();
        Canvas canvas = new Canvas(sticker);
        canvas.drawPaint(dpaint);
        canvas.drawBitmap(background, 0, 0, paint);
        // fontType serves as a cache key here, not a font path.
        Bitmap fgBitmap = cacheManager.loadBitmap(fontType);

        if (fgBitmap != null && !fgBitmap.isRecycled()) {
            Rect dst = new Rect(0, 0, sticker.getWidth(), sticker.getHeight());
            canvas.drawBitmap(fgBitmap, null, dst, paint);
            fgBitmap.recycle();
        }
        return 0;
    }

    /**
     * Only logs an error and returns 0; sticker is not changed.
     */
    @Override
    public int drawStarStub(Context context, Bitmap background, Bitmap sticker, int[] textStroke, float[] textBounds, String fontType) {
        Log.e("123", "请在 MyExternalProcess 中实现 drawFilterCutting 方法!!!");
        return 0;
    }

    /**
     * fontType is an asset path to the pattern tile. textStroke[0] 1 repeats the tile and any
     * other value mirrors it. textStroke[1] to [7] go to pencilSketch, and textStroke[8] is the
     * reference width, so the array needs nine entries. If the tile can't be read, sticker becomes
     * a plain copy of background.
     */
    @Override
    public int drawPreShaderEffect(Context context, Bitmap background, Bitmap sticker, int[] textStroke, String fontType) {
        Bitmap texture = null;
        try {
            InputStream stream = context.getAssets().open(fontType);
            try {
                texture = BitmapFactory.decodeStream(stream);
            } finally {
                stream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        Canvas canvas = new Canvas(sticker);
        if (texture != null && !texture.isRecycled()) {
            BitmapShader mBitmapShader = null;
            if (textStroke[0] == 1) {
                mBitmapShader = new BitmapShader(texture, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            } else {
                mBitmapShader = new BitmapShader(texture, Shader.TileMode.MIRROR, Shader.TileMode.MIRROR);
            }
            Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mPaint.setShader(mBitmapShader);

            // The pattern is first rendered into a fixed 800x800 tile image using the chosen tile
            // mode.
            int width = 800;
            int height = 800;

            Bitmap mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas mCanvas = new Canvas(mBitmap);

            Rect rect = new Rect(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
            mCanvas.drawRect(rect, mPaint);

            // textStroke[8] must be non-zero. A 1600 px background with reference width 800 gives
            // sc 2, so the pattern image becomes 1600x1600.
            float sc = background.getWidth() * 1.0f / textStroke[8];

            // Both sides use the width, so the scaled pattern stays square whatever the
            // background's aspect ratio.
            Rect mRect = new Rect(0, 0, (int) (sc * width), (int) (sc * width));
            Bitmap bt = Bitmap.createBitmap(mRect.width(), mRect.height(), Bitmap.Config.ARGB_8888);
            Canvas mCa = new Canvas(bt);
            mCa.drawBitmap(mBitmap, null, mRect, new Paint(Paint.ANTI_ALIAS_FLAG));
            // sticker first receives a copy of background, then pencilSketch writes its result
            // into it using the scaled pattern.
            canvas.drawBitmap(background, 0, 0, null);

            PsProcess psProcess = (PsProcess) OperationFactory.createNativeOperation(this.context, EditConstants.OpType.OP_PS);
            psProcess.pencilSketch(background, sticker, bt, textStroke[1], textStroke[2], textStroke[3], textStroke[4], textStroke[5], textStroke[6], textStroke[7], false);

            texture.recycle();
            mBitmap.recycle();
            bt.recycle();
        } else {
            canvas.drawBitmap(background, 0, 0, null);
        }
        return 0;
    }

    /**
     * Copies background into output, then renders the frame shape, places it like a decal, turns
     * it into a masked fill layer via createMaskedFrame, and draws that layer with params' opacity
     * and blend mode. A null params leaves only the copy. Always returns 0.
     */
    @Override
    public int drawMaskFrame(Context context, Bitmap background, Bitmap output, int orgWidth, int orgHeight, ProcessParams params) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Canvas canvas = new Canvas(output);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG |
                Paint.FILTER_BITMAP_FLAG));
        canvas.drawBitmap(background, 0, 0, paint);
        if (params != null) {
            MaskRenderer maskRenderer = new MaskRenderer();
            ArrayList<BlendModeRegistry.BlendMode> blendModes = BlendModeRegistry.getInstance(context).modes;
            // tranX and tranY are in original pixels and are multiplied by this ratio, as are the
            // frame sizes.
            float sc = (float) background.getWidth() / orgWidth;
            Bitmap frameBitmap = null;
            try {
                maskRenderer.setShape(new MaskShapeLibrary(this.context).new MaskShape(params.frameId, params.framePath, params.frameType));
                // Absolute scale values give the frame's size; their signs are applied below
                // through preScale as mirroring, and flipH 1 mirrors once more.
                frameBitmap = maskRenderer.render(Math.round(params.scale * Math.abs(params.scaleX) * maskRenderer.getWidth() * sc),
                        Math.round(params.scale * Math.abs(params.scaleY) * maskRenderer.getHeight() * sc));
            } catch (Exception | Error e) {
            }
            if (frameBitmap != null && !frameBitmap.isRecycled()) {
                float halfW = frameBitmap.getWidth() / 2f;
                float halfH = frameBitmap.getHeight() / 2f;
                Matrix matrix = new Matrix();
                matrix.postRotate(params.angle, halfW, halfH);
                matrix.postTranslate(params.tranX * sc - halfW, sc * params.tranY - halfH);
                matrix.preScale(params.scaleX / Math.abs(params.scaleX), params.scaleY / Math.abs(params.scaleY), halfW, halfH);
                if (params.flipH == 1) {
                    matrix.preScale(-1, 1, frameBitmap.getWidth() / 2f, frameBitmap.getHeight() / 2f);
                }
                // The frame bitmap is only a shape used for the mask, so it is released as soon as
                // the masked layer exists.
                Bitmap framed = createMaskedFrame(background, frameBitmap, matrix, params, orgWidth, orgHeight);
                frameBitmap.recycle();
                if (framed != null && !framed.isRecycled()) {
                    // Opacity is a percentage: 80 gives alpha 204.
                    paint.setAlpha(params.opacity * 255 / 100);
                    paint.setXfermode(blendModes.get(params.blend).xfermode);
                    canvas.drawBitmap(framed, 0, 0, paint);
                    framed.recycle();
                }
            }
        }
        return 0;
    }

    /**
     * Builds the frame layer: the placed frame shape is the mask, filled with the tiled texture
     * or the fill color, and blended over the background. Returns null on failure.
     */
    private Bitmap createMaskedFrame(Bitmap background, Bitmap frame, Matrix matrix, ProcessParams params, int orgWidth, int orgHeight) {
        Bitmap maskBitmap = null;
        Bitmap fillBitmap = null;
        Bitmap ret;
        try {
            maskBitmap = Bitmap.createBitmap(background.getWidth(), background.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas maskCanvas = new Canvas(maskBitmap);
            maskCanvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG |
                    Paint.FILTER_BITMAP_FLAG));
            // The mask starts white and the frame shape is drawn over it at its placement; the
            // colour engine reads this bitmap as the mask.
            maskCanvas.drawColor(Color.WHITE);
            maskCanvas.drawBitmap(frame, matrix, null);
            // enhance 0 inverts the mask, which swaps the areas that receive the fill with those
            // that keep the background.
            if (params.enhance == 0) {
                Bitmap enhanced = Bitmap.createBitmap(background.getWidth(), background.getHeight(), Bitmap.Config.ARGB_8888);
                EnhanceFilter enhanceFilter = (EnhanceFilter) OperationFactory.createNativeOperation(this.context, EditConstants.OpType.OP_ENHANCE);
                if (enhanceFilter != null) {
                    enhanceFilter.applyInvert(maskBitmap, enhanced, 0);
                    // The uninverted mask is released only when applyInvert wrote into a separate
                    // bitmap, so the bitmap in use is never recycled.
                    if (maskBitmap != enhanced) {
                        maskBitmap.recycle();
                    }
                    maskBitmap = enhanced;
                } else {
                    enhanced.recycle();
                }
            }
            fillBitmap = Bitmap.createBitmap(background.getWidth(), background.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas fillCanvas = new Canvas(fillBitmap);
            boolean textured;
            if (!TextUtils.isEmpty(params.texturePath)) {
                Bitmap textureBitmap = Bitmap.createBitmap(background.getWidth(), background.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas textureCanvas = new Canvas(textureBitmap);
                InputStream stream = null;
                try {
                    // texturePath is opened from assets exactly as given, without stripping any
                    // prefix.
                    stream = this.context.getAssets().open(params.texturePath);
                    Bitmap source = BitmapFactory.decodeStream(stream);
                    if (source != null) {
                        Bitmap tile;
                        if (orgWidth > 0) {
                            // Texture tiles scale with the image. A 1000 px background from a 2000
                            // px original gives sc 0.5, so a 256 px tile becomes 128 px; with
                            // orgWidth 0 or less the tile keeps its decoded size.
                            float sc = background.getWidth() * 1.0f / orgWidth;
                            int tileWidth = (int) (source.getWidth() * sc);
                            int tileHeight = (int) (sc * source.getHeight());
                            tile = Bitmap.createBitmap(tileWidth, tileHeight, Bitmap.Config.ARGB_8888);
                            new Canvas(tile).drawBitmap(source, null, new Rect(0, 0, tileWidth, tileHeight), null);
                            source.recycle();
                        } else {
                            tile = source;
                        }
                        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                        paint.setShader(new BitmapShader(tile, Shader.TileMode.REPEAT,
                                Shader.TileMode.REPEAT));
                        textureCanvas.drawPaint(paint);
                        tile.recycle();
                    }
                } catch (Throwable t) {
                    // Any failure while reading or tiling drops the texture, and the fill falls
                    // back to fillColor below.
                    textureBitmap.recycle();
                    textureBitmap = null;
                } finally {
                    if (stream != null) {
                        try {
                            stream.close();
                        } catch (IOException e) {
                        }
                    }
                }
                if (textureBitmap != null && !textureBitmap.isRecycled()) {
                    fillCanvas.drawBitmap(textureBitmap, 0, 0, null);
                    textureBitmap.recycle();
                    textured = true;
                } else {
                    textured = false;
                }
            } else {
                textured = false;
            }
            if (!textured) {
                fillCanvas.drawColor(params.fillColor);
            }
            ret = Bitmap.createBitmap(background.getWidth(), background.getHeight(), Bitmap.Config.ARGB_8888);
            // The colour engine combines background and the fill under the mask into a new bitmap,
            // which becomes the frame layer.
            ToolEngineFactory.createColorEngine(this.context).render(background, fillBitmap, maskBitmap, ret, 0);
        } catch (Throwable t) {
            // Any failure returns null; the finally block still releases the mask and fill
            // bitmaps, and the caller then draws nothing over the copied background.
            return null;
        } finally {
            if (maskBitmap != null && !maskBitmap.isRecycled()) {
                maskBitmap.recycle();
            }
            if (fillBitmap != null && !fillBitmap.isRecycled()) {
                fillBitmap.recycle();
            }
        }
        return ret;
    }

    /**
     * Rebuilds a collage layout from flat arrays, scales every cell by scale, fits each image into
     * its cell with layoutCell, and then applies each cell's saved zoom, rotation and offset. It
     * masks the cells, composes them, lays the cached tag background on top, and stores the
     * collage in result. The incoming output bitmap is recycled. Always returns 0.
     */
    @Override
    public int drawCollage(Context context, Bitmap background, Bitmap output, float scale, int[] layoutInfo, int[] cellRects, float[] cellValues, String[] imageKeys,
            String[] maskKeys, int[] imageInfo) {
        BitmapCache cache = CacheManager.getInstance(this.context);
        // layoutInfo holds the layout width, height and type, in that order.
        CallbackGroup layout = new CallbackGroup(layoutInfo[0], layoutInfo[1], layoutInfo[2]);
        int infoIndex = 0;
        int rectIndex = 0;
        int valueIndex = 0;
        // Each image consumes 3 ints of imageInfo (id, width, height), 4 ints of cellRects (left,
        // top, right, bottom) and 8 floats of cellValues. Image 2, for example, reads imageInfo 6
        // to 8, cellRects 8 to 11 and cellValues 16 to 23.
        for (int i = 0; i < imageKeys.length; i++) {
            int id = imageInfo[infoIndex];
            int imageWidth = imageInfo[infoIndex + 1];
            int imageHeight = imageInfo[infoIndex + 2];
            infoIndex += 3;
            ItemInfo info = new ItemInfo(id, imageKeys[i], imageWidth, imageHeight);
            CollageCell cell = new CollageCell(cellRects[rectIndex], cellRects[rectIndex + 1], cellRects[rectIndex + 2], cellRects[rectIndex + 3]);
            rectIndex += 4;
            cell.centerX = cellValues[valueIndex];
            cell.centerY = cellValues[valueIndex + 1];
            cell.scale = cellValues[valueIndex + 2];
            // Slots 4 to 6 hold the base centre and base scale from which the saved centre and
            // scale were measured; slot 7 is the blur level as an integer.
            cell.rotate = cellValues[valueIndex + 3];
            cell.setBaseCenterX(cellValues[valueIndex + 4]);
            cell.setBaseCenterY(cellValues[valueIndex + 5]);
            cell.setBaseScale(cellValues[valueIndex + 6]);
            cell.blurLevel = (int) cellValues[valueIndex + 7];
            valueIndex += 8;
            cell.itemInfo = info;
            cell.maskBitmap = cache.loadBitmap(maskKeys[i]);
            cache.remove(maskKeys[i]);
            layout.addCell(cell);
        }
        Paint imagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Paint cellPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Paint maskInPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        maskInPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        // Cell rectangles are scaled and truncated to whole pixels, so a cell from 101 to 301 at
        // scale 0.5 spans 50 to 150.
        CallbackGroup scaledLayout = new CallbackGroup((int) (layout.width * scale), (int) (layout.height * scale), layout.type);
        for (int i = 0; i < layout.cells.size(); i++) {
            CollageCell cell = layout.cells.get(i);
            CollageCell scaledCell = new CollageCell((int) (cell.rect.left * scale), (int) (cell.rect.top * scale),
                    (int) (cell.rect.right * scale), (int) (cell.rect.bottom * scale));
            scaledLayout.addCell(scaledCell);
            if (cell.maskBitmap != null) {
                try {
                    // A mutable copy of the cell's own bitmap gives a surface of matching size to
                    // hold the stretched mask.
                    scaledCell.maskBitmap = scaledCell.bitmap.copy(Bitmap.Config.ARGB_8888, true);
                } catch (Exception | Error e) {
                    scaledCell.maskBitmap = null;
                }
                if (scaledCell.maskBitmap == null) {
                    // If no mask surface could be made, continue also skips layoutCell for this
                    // cell.
                    continue;
                }
                Canvas canvas = new Canvas(scaledCell.maskBitmap);
                RectF dst = new RectF(0, 0, scaledCell.rect.width(), scaledCell.rect.height());
                // The stored mask is stretched to the scaled cell's full width and height.
                canvas.drawBitmap(cell.maskBitmap, null, dst, maskPaint);
            }
            layoutCell(scaledCell, cell.itemInfo);
        }
        if (output != null && !output.isRecycled()) {
            output.recycle();
        }
        Bitmap collage = Bitmap.createBitmap(scaledLayout.width, scaledLayout.height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(collage);
        // Cells are painted from the highest index down, so cell 0 is painted last and ends up on
        // top where rectangles overlap.
        for (int i = layout.cells.size() - 1; i >= 0; i--) {
            CollageCell cell = layout.cells.get(i);
            CollageCell scaledCell = scaledLayout.cells.get(i);
            Bitmap image = cache.loadBitmap(cell.itemInfo.key);
            // The blur is applied in place to the bitmap just loaded from the cache, which is
            // recycled after drawing.
            if (cell.blurLevel > 0) {
                blurBitmap(image, cell.blurLevel);
            }
            scaledCell.canvas.drawColor(Color.WHITE);
            // The saved zoom is applied relative to the base scale: a scale of 1.5 over a base of
            // 1.2 multiplies the fitted size by 1.25 about the cell bitmap's centre.
            float scaleRatio = cell.scale / cell.getBaseScale();
            scaledCell.matrix.postScale(scaleRatio, scaleRatio, scaledCell.bitmap.getWidth() / 2, scaledCell.bitmap.getHeight() / 2);
            scaledCell.matrix.postRotate(cell.rotate, scaledCell.bitmap.getWidth() / 2, scaledCell.bitmap.getHeight() / 2);
            float dx = cell.centerX - cell.getBaseCenterX();
            float dy = cell.centerY - cell.getBaseCenterY();
            // The centre offset is in unscaled layout units, so it is multiplied by scale. A shift
            // of 20 at scale 0.5 moves the image by 10 px.
            scaledCell.matrix.postTranslate(dx * scale, dy * scale);
            scaledCell.canvas.drawBitmap(image, scaledCell.matrix, imagePaint);
            if (scaledCell.maskBitmap != null && !scaledCell.maskBitmap.isRecycled()) {
                // DST_IN keeps the drawn image only where the mask has alpha.
                scaledCell.canvas.drawBitmap(scaledCell.maskBitmap, 0, 0, maskInPaint);
            }
            if (scaledCell.bitmap != null && !scaledCell.bitmap.isRecycled()) {
                // The cell's bitmap is stretched into its scaled rectangle on the collage.
                canvas.drawBitmap(scaledCell.bitmap, null, scaledCell.rect, cellPaint);
            }
            if (!image.isRecycled()) {
                image.recycle();
            }
        }
        // The tag background is resized to the collage scale without filtering and drawn at the
        // origin over all cells.
        Bitmap tagBackground = cache.loadBitmap("COLLAGE_CACHE_TAGBG");
        Bitmap scaledTag = Bitmap.createScaledBitmap(tagBackground, (int) (tagBackground.getWidth() * scale),
                (int) (tagBackground.getHeight() * scale), false);
        canvas.drawBitmap(scaledTag, 0, 0, cellPaint);
        scaledTag.recycle();
        tagBackground.recycle();
        result = collage;
        return 0;
    }

    /**
     * Only logs an error and returns 0; neither bitmap is changed.
     */
    @Override
    public int mirrorSaveFullSize(Context context, Bitmap background, Bitmap output, int mode, float scale, int[] layoutInfo, int[] cellRects, float[] cellValues,
            String[] imageKeys, String[] maskKeys, int[] imageInfo) {
        Log.e("123", "请在 MyExternalProcess 中实现 mirrorSaveFullSize 方法!!!");
        return 0;
    }

    /**
     * Blurs the bitmap in place. The radius is the smaller of 25 and the bitmap's longer side,
     * times level percent.
     */
    public void blurBitmap(Bitmap bitmap, int level) {
        if (bitmap != null && !bitmap.isRecycled()) {
            // A 2000x1500 bitmap at level 40 gets 25 * 40 / 100 = 10; a 20x10 bitmap at the same
            // level gets 20 * 40 / 100 = 8.
            int radius = Math.min(25, Math.max(bitmap.getWidth(), bitmap.getHeight())) * level / 100;
            SimpleEngineFactory.createSimpleEngine(this.context).blur(bitmap, radius);
        }
    }

    /**
     * Fits the image into the cell (scaled up by 1%) and resets the cell's transform state.
     */
    public void layoutCell(CollageCell cell, ItemInfo info) {
        cell.itemInfo = info;
        int width = (int) cell.rect.width();
        int height = (int) cell.rect.height();
        float scale;
        float offsetX;
        float offsetY;
        // Every branch picks a cover fit, meaning the image fills the cell on both axes and
        // overflows on at most one of them. Here, with an image that fits inside the cell, the
        // larger of the two ratios scales it up.
        if (info.width <= width && info.height <= height) {
            if (width / (info.width * 1.0f) > height / (info.height * 1.0f)) {
                scale = width / (info.width * 1.0f);
            } else {
                scale = height / (info.height * 1.0f);
            }
            offsetY = (height - info.height * scale) / 2.0f;
            offsetX = (width - info.width * scale) / 2.0f;
        } else if (info.width / (width * 1.0f) > info.height / (height * 1.0f)) {
            // The image is relatively wider than the cell, so it is fitted to the cell height and
            // centred horizontally with a negative offsetX. A 400x300 cell and an 800x400 image
            // give scale 0.75, a width of 600 and offsetX -100.
            scale = height / (info.height * 1.0f);
            offsetX = (width - info.width * scale) / 2.0f;
            offsetY = 0.0f;
        } else {
            // The image is relatively taller, so it is fitted to the cell width and centred
            // vertically.
            scale = width / (info.width * 1.0f);
            offsetY = (height - info.height * scale) / 2.0f;
            offsetX = 0.0f;
        }
        cell.matrix.reset();
        // Scaling happens about the image's own centre, so the 1% enlargement grows the image
        // evenly on all sides without moving its centre.
        cell.matrix.postScale(scale * 1.01f, scale * 1.01f, info.width / 2.0f, info.height / 2.0f);
        // The translation undoes the centre-based scaling and applies the offset. For the 800x400
        // example, -100 - 0.25 * 400 gives -200, which puts the image's left edge at -100.
        float translateX = offsetX - (1.0f - scale) * info.width / 2.0f;
        float translateY = offsetY - (1.0f - scale) * info.height / 2.0f;
        cell.matrix.postTranslate(translateX, translateY);
        // The fitted values are stored as current, initial and base values at once, so
        // drawCollage's ratio of current to base starts at 1 and the offsets start at 0. In the
        // example centerX is -200 + 400 = 200, the cell's middle.
        cell.initScale = cell.scale = scale * 1.01f;
        cell.initCenterX = cell.centerX = translateX + info.width / 2.0f;
        cell.initCenterY = cell.centerY = translateY + info.height / 2.0f;
        cell.rotate = 0.0f;
        cell.initRotate = 0.0f;
        cell.setBaseScale(cell.scale);
        cell.setBaseCenterX(cell.centerX);
        cell.setBaseCenterY(cell.centerY);
    }
}
