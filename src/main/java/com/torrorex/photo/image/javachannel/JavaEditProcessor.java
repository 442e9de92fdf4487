package com.torrorex.photo.image.javachannel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;

import com.toolwiz.nativelib.NativeImage;
import com.torrorex.photo.image.BaseProcess;
import com.torrorex.photo.image.EditConstants;
import com.torrorex.photo.image.config.ImageRenderConfig;
import com.torrorex.photo.image.engine.MaskParams;
import com.torrorex.photo.image.impl.DecolorProcessImpl;
import com.torrorex.photo.image.impl.LegacyEngineImpl;
import com.torrorex.photo.image.impl.SimpleEngineImpl;
import com.torrorex.photo.image.processor.ImageProcessor;

/**
 * Java processor of the Java channel. Drawing operations go to the registered ImageProcessor
 * (ImageRenderConfig); crop, rotation, perspective, bitmap copies and the lens-blur mask are done
 * here; the remaining pixel operations go to the native photo library. Operations that make a new
 * bitmap leave it in getResultBitmap. -41 means no ImageProcessor is registered, -42 a missing
 * bitmap.
 */
public class JavaEditProcessor {
    private final Context context;
    private final EditConstants.Callback2 channel;
    private Bitmap mask;
    private String params;
    private Bitmap resultBitmap;

    public JavaEditProcessor(Context context, EditConstants.Callback2 channel) {
        this.context = context;
        this.channel = channel;
    }

    /**
     * The brush mask of the next operation; null is ignored.
     */
    public void setMask(Bitmap mask) {
        if (mask != null) {
            this.mask = mask;
        }
    }

    public void setParams(String params) {
        this.params = params;
    }

    public Bitmap getResultBitmap() {
        return resultBitmap;
    }

    private static boolean usable(Bitmap bitmap) {
        return bitmap != null && !bitmap.isRecycled();
    }

    private static boolean writable(Bitmap bitmap) {
        return usable(bitmap) && bitmap.isMutable();
    }

    /**
     * Runs a renderer call and keeps the bitmap it made, if it made a new one.
     */
    private interface RendererCall {
        int run(ImageProcessor renderer);
    }

    private int render(RendererCall call) {
        ImageProcessor renderer = ImageRenderConfig.getRenderer();
        if (renderer == null) {
            return -41;
        }
        synchronized (renderer) {
            Bitmap before = renderer.getBitmap();
            int status = call.run(renderer);
            Bitmap after = renderer.getBitmap();
            if (after != before && usable(after)) {
                resultBitmap = after;
            }
            return status;
        }
    }

    private int nativeOp(EditConstants.EditJavaOp op, Bitmap src, Bitmap dst, Bitmap extra, int[] ints, float[] floats) {
        return NativeImage.process(src, dst, extra, ints, floats, EditConstants.OpType.OP_EDITJAVA.ordinal(),
                op.ordinal(), true, 0, params);
    }

    /**
     * Lens blur: dst = src, blurred by power outside (outside true) or inside the focus shape.
     */
    public int maskBlur(Bitmap src, Bitmap dst, MaskParams.MaskMode maskMode, int centerX, int centerY, int degree,
                        int focus, int shade, boolean outside, int power, BaseProcess.ProcessMode mode) {
        if (!usable(src) || !writable(dst) || dst.getWidth() != src.getWidth() || dst.getHeight() != src.getHeight()) {
            return -42;
        }
        int w = src.getWidth();
        int h = src.getHeight();
        int[] sharp = new int[w * h];
        src.getPixels(sharp, 0, w, 0, 0, w, h);
        int[] blurred = sharp.clone();
        SimpleEngineImpl.blur(blurred, w, h, LegacyEngineImpl.blurRadius(power, w, h));
        LegacyEngineImpl.composite(sharp, blurred, sharp, w, h, maskMode == null ? MaskParams.MaskMode.Circle : maskMode,
                centerX, centerY, degree, focus, shade, outside);
        dst.setPixels(sharp, 0, w, 0, 0, w, h);
        return 0;
    }

    public int maskColor(Bitmap src, Bitmap dst, MaskParams.MaskMode maskMode, int centerX, int centerY, int degree,
                         int focus, int shade, boolean outside, int brightness, int color, BaseProcess.ProcessMode mode) {
        return nativeOp(EditConstants.EditJavaOp.EditJava_MaskColor, src, dst, null,
                new int[]{maskMode == null ? 0 : maskMode.ordinal(), centerX, centerY, degree, focus, shade,
                        outside ? 1 : 0, brightness, color, mode.ordinal()}, new float[0]);
    }

    public int crop(Bitmap src, Bitmap dst, Rect frame) {
        if (!usable(src)) {
            return -42;
        }
        Rect r = new Rect(frame);
        if (!r.intersect(0, 0, src.getWidth(), src.getHeight()) || r.isEmpty()) {
            return -43;
        }
        resultBitmap = Bitmap.createBitmap(src, r.left, r.top, r.width(), r.height());
        return 0;
    }

    /**
     * Mirrors (hFlip, vFlip), then turns by degree. With newBitmap the result is a new bitmap of
     * the turned size, else it is drawn into dst, scaled to fit.
     */
    public int rotate(Bitmap src, Bitmap dst, boolean hFlip, boolean vFlip, int degree, boolean newBitmap) {
        if (!usable(src)) {
            return -42;
        }
        Matrix matrix = new Matrix();
        matrix.postScale(hFlip ? -1 : 1, vFlip ? -1 : 1);
        matrix.postRotate(degree);
        Bitmap turned = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
        if (newBitmap || !writable(dst)) {
            resultBitmap = turned;
        } else {
            dst.eraseColor(0);
            new Canvas(dst).drawBitmap(turned, null, new Rect(0, 0, dst.getWidth(), dst.getHeight()),
                    new Paint(Paint.FILTER_BITMAP_FLAG));
            if (turned != src) {
                turned.recycle();
            }
        }
        return 0;
    }

    /**
     * Tilts the image about its centre in 3D (degrees about Y and X, and about Z when rotateZ is
     * set), seen from a camera at camDist; the result is a new bitmap of the source size.
     */
    public int perspective(Bitmap src, Bitmap dst, float rotateY, float rotateX, int camDist, int rotateZ, float rotateZDegree) {
        if (!usable(src)) {
            return -42;
        }
        int w = src.getWidth();
        int h = src.getHeight();
        Camera camera = new Camera();
        if (camDist != 0) {
            camera.setLocation(0, 0, -camDist);
        }
        camera.rotateY(rotateY);
        camera.rotateX(rotateX);
        if (rotateZ != 0) {
            camera.rotateZ(rotateZDegree);
        }
        Matrix matrix = new Matrix();
        camera.getMatrix(matrix);
        matrix.preTranslate(-w / 2f, -h / 2f);
        matrix.postTranslate(w / 2f, h / 2f);
        resultBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        new Canvas(resultBitmap).drawBitmap(src, matrix, new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG));
        return 0;
    }

    public int filmText(Bitmap src, Bitmap dst, int showDate, int dateFontSize, int dateLabelType, int isRandomLabel,
                        int labelPattern, int matchLabelPattern, int selectInd, int labelRandom, int labelSize, int date,
                        int month, int year, int fontStyle, int matrix, int textPattern, String textInput,
                        float xOffset, float yOffset, int camDist) {
        params = textInput;
        return nativeOp(EditConstants.EditJavaOp.EditJava_FilmTxt, src, dst, null,
                new int[]{showDate, dateFontSize, dateLabelType, isRandomLabel, labelPattern, matchLabelPattern,
                        selectInd, labelRandom, labelSize, date, month, year, fontStyle, matrix, textPattern, camDist},
                new float[]{xOffset, yOffset});
    }

    public int liquify(Bitmap src, Bitmap dst, int centerX, int centerY, int radius) {
        return nativeOp(EditConstants.EditJavaOp.EditJava_LiqufySmall, src, dst, null,
                new int[]{centerX, centerY, radius}, new float[0]);
    }

    public int drawBorder(final Bitmap src, final Bitmap dst, final boolean sdcardExist, final Rect leftSrcRect,
                          final Rect rightSrcRect, final int borderInd, final boolean isMaskExist, final String noiseSeed,
                          final Rect framePos, final Rect centerPattern, final Rect curveRim, final int divideStyle,
                          final int blurRadius, final int noiseRadius, final Rect bytePattern, final Rect sizeRange,
                          final int iconLevel, final float iconAngle) {
        return render(new RendererCall() {
            @Override
            public int run(ImageProcessor r) {
                return r.drawColorTextPreview(context, src, dst, sdcardExist, leftSrcRect, rightSrcRect, borderInd,
                        isMaskExist, noiseSeed, framePos, centerPattern, curveRim, divideStyle, blurRadius, noiseRadius,
                        bytePattern, sizeRange, iconLevel, iconAngle);
            }
        });
    }

    /**
     * Stickers: blend mode, opacity (percent), flip, effect, placement and image path of each.
     */
    public int drawStickers(final Context context, final Bitmap src, final Bitmap dst, final int orgWidth,
                            final int orgHeight, int[] blendModes, int[] opacities, Matrix[] matrices, String[] paths,
                            boolean[] flips, int[] effects) {
        final ImageProcessor.StickerStyle[] styles = new ImageProcessor.StickerStyle[paths.length];
        for (int i = 0; i < styles.length; i++) {
            ImageProcessor.StickerStyle style = new ImageProcessor.StickerStyle();
            style.resPath = paths[i];
            style.blendIndex = blendModes[i];
            style.opacity = opacities[i];
            style.matrix = matrices[i];
            style.flip = flips[i];
            style.effectType = effects[i];
            styles[i] = style;
        }
        int status = render(new RendererCall() {
            @Override
            public int run(ImageProcessor r) {
                return r.drawPreOptions(context, src, dst, orgWidth, orgHeight, styles, 0);
            }
        });
        // The sticker mask is white where the photo is painted back over the stickers.
        if (status == 0 && usable(mask)) {
            DecolorProcessImpl.blend(dst, src, mask, dst, 255);
        }
        return status;
    }

    /**
     * Image layers read from the bitmap cache under keys.
     */
    public int drawLayers(final Context context, final Bitmap src, final Bitmap dst, final int orgWidth,
                          final int orgHeight, int[] blendModes, int[] opacities, Matrix[] matrices, String[] keys) {
        final ImageProcessor.LayerItem[] items = new ImageProcessor.LayerItem[keys.length];
        for (int i = 0; i < items.length; i++) {
            ImageProcessor.LayerItem item = new ImageProcessor.LayerItem();
            item.cacheKey = keys[i];
            item.blendIndex = blendModes[i];
            item.opacity = opacities[i];
            item.matrix = matrices[i];
            items[i] = item;
        }
        return render(new RendererCall() {
            @Override
            public int run(ImageProcessor r) {
                return r.drawLayers(context, src, dst, orgWidth, orgHeight, items, 0);
            }
        });
    }

    public int drawHalo(final Context context, final Bitmap src, final Bitmap dst, final String haloPath,
                        final int startX, final int startY, final int endX, final int endY, final float haloScale,
                        final int alpha, final float viewWidth, final float viewHeight) {
        return render(new RendererCall() {
            @Override
            public int run(ImageProcessor r) {
                return r.drawHalo(context, src, dst, haloPath, startX, startY, endX, endY, haloScale, alpha,
                        viewWidth, viewHeight);
            }
        });
    }

    public int drawText(final Context context, final Bitmap src, final Bitmap dst, final int orgWidth,
                        final int orgHeight, final int[] ints, final float[] floats, final String[] strings, final int count) {
        return render(new RendererCall() {
            @Override
            public int run(ImageProcessor r) {
                return r.drawTexts(context, src, dst, orgWidth, orgHeight, r.unpackTextStyle(count, ints, floats, strings), 0);
            }
        });
    }

    public int drawDecals(final Context context, final Bitmap src, final Bitmap dst, final int orgWidth,
                          final int orgHeight, final int[] ints, final float[] floats, final String[] strings, final int count) {
        return render(new RendererCall() {
            @Override
            public int run(ImageProcessor r) {
                return r.drawDecals(context, src, dst, orgWidth, orgHeight, r.unpackTextStyle2(count, ints, floats, strings), 0);
            }
        });
    }

    public int drawShapeMask(final Context context, final Bitmap src, final Bitmap dst, final int orgWidth,
                             final int orgHeight, final int[] ints, final float[] floats, final String[] strings) {
        return render(new RendererCall() {
            @Override
            public int run(ImageProcessor r) {
                return r.drawMaskFrame(context, src, dst, orgWidth, orgHeight, r.unpack(ints, floats, strings));
            }
        });
    }

    public int slim(final Context context, final Bitmap src, final Bitmap dst, final int type, final int[] points,
                    final int radius) {
        return render(new RendererCall() {
            @Override
            public int run(ImageProcessor r) {
                return r.drawGlasBox(context, src, dst, type, points, radius);
            }
        });
    }

    public int lowPoly(Bitmap src, Bitmap dst, float centerX, float centerY) {
        return nativeOp(EditConstants.EditJavaOp.EditJava_LowPoly, src, dst, null, new int[0], new float[]{centerX, centerY});
    }

    public int drawCity(final Context context, final Bitmap src, final Bitmap dst, final int mode, final String path) {
        return render(new RendererCall() {
            @Override
            public int run(ImageProcessor r) {
                return r.drawTextureBlend(context, src, dst, mode, path);
            }
        });
    }

    public int cutoutNext(final Context context, final Bitmap src, final Bitmap dst, final float[] values, final String key) {
        return render(new RendererCall() {
            @Override
            public int run(ImageProcessor r) {
                return r.drawStamp(context, src, dst, values, key);
            }
        });
    }

    public int faceClean(final Context context, final Bitmap src, final Bitmap dst, final String path) {
        return render(new RendererCall() {
            @Override
            public int run(ImageProcessor r) {
                return r.drawPreOver(context, src, dst, path);
            }
        });
    }

    public int drawSketch(final Context context, final Bitmap src, final Bitmap dst, final int[] values, final String path) {
        return render(new RendererCall() {
            @Override
            public int run(ImageProcessor r) {
                return r.drawPreShaderEffect(context, src, dst, values, path);
            }
        });
    }

    public int filterCutting(final Context context, final Bitmap src, final Bitmap dst, final int[] values,
                             final float[] floats, final String path) {
        return render(new RendererCall() {
            @Override
            public int run(ImageProcessor r) {
                return r.drawStarStub(context, src, dst, values, floats, path);
            }
        });
    }

    public int selectiveColor(final Context context, final Bitmap src, final Bitmap dst, final int p1, final int p2,
                              final int p3, final int p4, final int p5, final int p6, final int p7, final int p8,
                              final int p9, final int p10, final int p11, final int p12, final int p13, final int p14,
                              final int p15, final int p16, final int p17, final int p18, final int p19, final int p20,
                              final int p21, final int p22, final int p23, final int p24, final int p25, final int p26,
                              final int p27, final int p28, final int p29, final int p30, final int p31, final int p32,
                              final int p33, final int p34, final int p35, final int p36, final boolean relative) {
        return render(new RendererCall() {
            @Override
            public int run(ImageProcessor r) {
                return r.applyPsEffects(context, src, dst, p1, p2, p3, p4, p5, p6, p7, p8, p9, p10, p11, p12, p13, p14,
                        p15, p16, p17, p18, p19, p20, p21, p22, p23, p24, p25, p26, p27, p28, p29, p30, p31, p32, p33,
                        p34, p35, p36, relative);
            }
        });
    }

    public int channelMixer(final Context context, final Bitmap src, final Bitmap dst, final int p1, final int p2,
                            final int p3, final int p4, final int p5, final int p6, final int p7, final int p8,
                            final int p9, final int p10, final int p11, final int p12) {
        return render(new RendererCall() {
            @Override
            public int run(ImageProcessor r) {
                return r.applyPsTone(context, src, dst, p1, p2, p3, p4, p5, p6, p7, p8, p9, p10, p11, p12);
            }
        });
    }

    /**
     * Hue, saturation and lightness of seven colour ranges (21 ints), the amount and the lock.
     */
    public int adjustHsl(final Context context, final Bitmap src, final Bitmap dst, final int p1, final int p2,
                         final int p3, final int p4, final int p5, final int p6, final int p7, final int p8, final int p9,
                         final int p10, final int p11, final int p12, final int p13, final int p14, final int p15,
                         final int p16, final int p17, final int p18, final int p19, final int p20, final int p21,
                         final int p22, final boolean lock) {
        return render(new RendererCall() {
            @Override
            public int run(ImageProcessor r) {
                return r.applyAdjust(context, src, dst, p1, p2, p3, p4, p5, p6, p7, p8, p9, p10, p11, p12, p13, p14,
                        p15, p16, p17, p18, p19, p20, p21, p22, lock);
            }
        });
    }

    public int collage(final Context context, final Bitmap src, final Bitmap dst, final float scale,
                       final int[] layoutInfo, final int[] cellRects, final float[] cellValues, final String[] imageKeys,
                       final String[] maskKeys, final int[] imageInfo) {
        return render(new RendererCall() {
            @Override
            public int run(ImageProcessor r) {
                return r.drawCollage(context, src, dst, scale, layoutInfo, cellRects, cellValues, imageKeys, maskKeys, imageInfo);
            }
        });
    }

    public int mirrorCollage(final Context context, final Bitmap src, final Bitmap dst, final int mode,
                             final float scale, final int[] layoutInfo, final int[] cellRects, final float[] cellValues,
                             final String[] imageKeys, final String[] maskKeys, final int[] imageInfo) {
        return render(new RendererCall() {
            @Override
            public int run(ImageProcessor r) {
                return r.mirrorSaveFullSize(context, src, dst, mode, scale, layoutInfo, cellRects, cellValues,
                        imageKeys, maskKeys, imageInfo);
            }
        });
    }

    public int cutout(Bitmap src, Bitmap dst, Bitmap cutMask, int blurRadius, float holeValue, int x, int y, int edgeWidth) {
        return nativeOp(EditConstants.EditJavaOp.EditJava_CutoutImage, src, dst, cutMask,
                new int[]{blurRadius, x, y, edgeWidth}, new float[]{holeValue});
    }

    public int doubleMix(Bitmap src, Bitmap dst, Bitmap other, BaseProcess.ProcessMode mode, int color, int alpha,
                         int x, int y, int degree, float scale1, float scale2, int xx, int yy) {
        return nativeOp(EditConstants.EditJavaOp.EditJava_DoubleMixer, src, dst, other,
                new int[]{mode.ordinal(), color, alpha, x, y, degree, xx, yy}, new float[]{scale1, scale2});
    }

    public int doubleExposure(Bitmap src, Bitmap dst, Bitmap other, BaseProcess.ProcessMode mode, int color, int alpha,
                              int x, int y, int degree, float scale, int brightness, int contrast, int elevation,
                              int azimuth, int textureStyle, float opacity1, float opacity2, int xx, int yy) {
        return nativeOp(EditConstants.EditJavaOp.EditJava_DoubleExposure, src, dst, other,
                new int[]{mode.ordinal(), color, alpha, x, y, degree, brightness, contrast, elevation, azimuth,
                        textureStyle, xx, yy}, new float[]{scale, opacity1, opacity2});
    }

    public int applyTexture(Bitmap src, Bitmap dst, Bitmap texture, BaseProcess.ProcessMode mode, boolean mirror,
                            boolean initPattern, int alpha, int blendMode, int degree) {
        return nativeOp(EditConstants.EditJavaOp.EditJava_Texture, src, dst, texture,
                new int[]{mode.ordinal(), mirror ? 1 : 0, initPattern ? 1 : 0, alpha, blendMode, degree}, new float[0]);
    }

    public int applyLight(Bitmap src, Bitmap dst, Bitmap light, BaseProcess.ProcessMode mode, boolean delete,
                          boolean setRefPoint, int alpha, int degree) {
        return nativeOp(EditConstants.EditJavaOp.EditJava_Light, src, dst, light,
                new int[]{mode.ordinal(), delete ? 1 : 0, setRefPoint ? 1 : 0, alpha, degree}, new float[0]);
    }

    /**
     * dst shows src where blend is white (black with reverse) and keeps its pixels elsewhere.
     */
    public int blendMask(Bitmap src, Bitmap dst, Bitmap blend, BaseProcess.ProcessMode mode, boolean reverse) {
        if (!usable(src) || !writable(dst) || !usable(blend)) {
            return -42;
        }
        Bitmap weight = blend;
        if (reverse) {
            weight = blend.copy(Bitmap.Config.ARGB_8888, true);
            int w = weight.getWidth();
            int[] row = new int[w];
            for (int y = 0; y < weight.getHeight(); y++) {
                weight.getPixels(row, 0, w, 0, y, w, 1);
                for (int x = 0; x < w; x++) {
                    row[x] = (row[x] & 0xff000000) | (~row[x] & 0x00ffffff);
                }
                weight.setPixels(row, 0, w, 0, y, w, 1);
            }
        }
        int status = DecolorProcessImpl.blend(dst, src, weight, dst, 255);
        if (weight != blend) {
            weight.recycle();
        }
        return status;
    }

    /**
     * Draws fore over background into out: stretched (pattern 0) or tiled.
     */
    public int drawBitmap(Bitmap background, Bitmap out, Bitmap fore, int pattern) {
        if (!usable(background) || !writable(out) || !usable(fore)) {
            return -42;
        }
        Canvas canvas = new Canvas(out);
        Rect all = new Rect(0, 0, out.getWidth(), out.getHeight());
        if (background != out) {
            canvas.drawBitmap(background, null, all, new Paint(Paint.FILTER_BITMAP_FLAG));
        }
        if (pattern == 0) {
            canvas.drawBitmap(fore, null, all, new Paint(Paint.FILTER_BITMAP_FLAG));
        } else {
            Paint paint = new Paint();
            paint.setShader(new BitmapShader(fore, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
            canvas.drawRect(all, paint);
        }
        return 0;
    }

    /**
     * out = background (stretched, or tiled for pattern != 0) with image drawn over it, so the
     * image's transparent parts show the background.
     */
    public int copyImageWithMask(Bitmap image, Bitmap out, Bitmap background, int pattern) {
        if (!usable(image) || !writable(out) || !usable(background)) {
            return -42;
        }
        Bitmap copy = image == out ? image.copy(Bitmap.Config.ARGB_8888, false) : image;
        out.eraseColor(0);
        int status = drawBitmap(out, out, background, pattern);
        new Canvas(out).drawBitmap(copy, null, new Rect(0, 0, out.getWidth(), out.getHeight()), new Paint(Paint.FILTER_BITMAP_FLAG));
        if (copy != image) {
            copy.recycle();
        }
        return status;
    }

    public int replaceBackground(final Context context, final Bitmap src, final Bitmap dst, final Bitmap background,
                                 final float xPos, final int leftMargin, final boolean needDrawBg, final int xOffset,
                                 final int yOffset, final String text, float m0, float m1, float m2, float m3, float m4,
                                 float m5, float m6, float m7, float m8) {
        final Matrix matrix = new Matrix();
        matrix.setValues(new float[]{m0, m1, m2, m3, m4, m5, m6, m7, m8});
        return render(new RendererCall() {
            @Override
            public int run(ImageProcessor r) {
                return r.drawBackground(context, src, dst, background, xPos, leftMargin, needDrawBg, xOffset, yOffset,
                        text, matrix);
            }
        });
    }

    /**
     * Brush effect (params[0]: blur kind) of src, put over original through the brush mask.
     */
    public int doubleMask(final Context context, final Bitmap src, final Bitmap dst, final Bitmap original, final int[] values) {
        final Bitmap brush = mask;
        mask = null;
        return render(new RendererCall() {
            @Override
            public int run(ImageProcessor r) {
                return r.drawBrushEffect(context, src, dst, original, brush, values);
            }
        });
    }

    public int colorEffect(final Context context, final Bitmap src, final Bitmap dst, final Bitmap original, final int[] values) {
        final Bitmap brush = mask;
        mask = null;
        return render(new RendererCall() {
            @Override
            public int run(ImageProcessor r) {
                return r.drawBrushColor(context, src, dst, original, brush, values);
            }
        });
    }
}
