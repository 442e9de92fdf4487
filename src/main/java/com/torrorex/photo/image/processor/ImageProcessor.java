package com.torrorex.photo.image.processor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;

/**
 * Java drawing callbacks of the image engine (stickers, texts, decals, frames, collages, brush
 * blends), registered through ImageRenderConfig.
 */
public interface ImageProcessor {

    /**
     * Placement and look of one frame or mask layer.
     */
    class ProcessParams {
        public Matrix matrix;
        public float scale;
        public float tranX;
        public float tranY;
        public float angle;
        public float scaleX;
        public float scaleY;
        public int blend;
        public int opacity;
        public int flipH;
        public int enhance;
        public int fillColor;
        public String frameId;
        public String framePath;
        public String frameType;
        public String texturePath;
    }

    /**
     * One text layer.
     */
    class TextItem {
        public Matrix matrix;
        public float centerX;
        public float centerY;
        public float rotation;
        public float scale;
        public float scaleX;
        public float scaleY;
        public int blendIndex;
        public int align;
        public boolean bold;
        public boolean italic;
        public boolean underline;
        public int textColor;
        public int textAlpha;
        public int strokeColor;
        public int strokeWidth;
        public int shadowColor;
        public int shadowRadius;
        public int shadowDx;
        public int shadowDy;
        public int bgColor;
        public int bgAlpha;
        public int letterSpacing;
        public int lineSpacing;
        public int styleIndex;
        public String fontPath;
        public String text;
        public String texturePath;
    }

    /**
     * One sticker: its image (resPath), effect, placement, blend mode and opacity in percent.
     */
    class StickerStyle {
        public String resPath;
        public int effectType;
        public Matrix matrix;
        public boolean flip;
        public int blendIndex;
        public int opacity;
    }

    /**
     * One decal.
     */
    class StickerStyle2 {
        public Matrix matrix;
        public float scale;
        public float centerX;
        public float centerY;
        public float rotation;
        public float scaleX;
        public float scaleY;
        public int blendIndex;
        public int color;
        public int alpha;
        public int strokeColor;
        public int strokeWidth;
        public int shadowColor;
        public int shadowRadius;
        public int spacing;
        public int flip;
        public String decalId;
        public String decalPath;
        public String decalType;
    }

    /**
     * One image layer, read from the bitmap cache under cacheKey.
     */
    class LayerItem {
        public String cacheKey;
        public Matrix matrix;
        public int blendIndex;
        public int opacity;
    }

    Bitmap getBitmap();

    ProcessParams unpack(int[] params, float[] paramsF, String[] paramsS);

    int pack(ProcessParams params, int[] intP, float[] floatP, String[] strP);

    int saveImage(String name, int savePath, int compressRatio, String strPath);

    int drawPreview(Context context, Bitmap input, Bitmap output, int ditherType, int smooth, int smoothType, int vagus, int src, int dst, int width, int heigh, int dop1, int dp1X, int dp1Y, int dop2, int dp2X, int dp2Y, int filter, String op1, String op2, float in, int coolType);

    int drawColorTextPreview(Context context, Bitmap background, Bitmap coloredText, boolean isColor, Rect rectType, Rect textBounds, int isPattern, boolean color, String composition, Rect effectType, Rect colorType, Rect speed, int imageBitmap, int blendMode, int sourceType, Rect imageBounds, Rect text1, int text2, float amount);

    int drawBackground(Context context, Bitmap background, Bitmap bgDecoration, Bitmap background1, float org, int backRes, boolean opacity, int dst, int src1, String maskShape, Matrix maskColor);

    int drawHalo(Context context, Bitmap background, Bitmap output, String haloPath, int startX, int startY, int endX, int endY, float haloScale, int alpha, float viewWidth, float viewHeight);

    int drawGlasBox(Context context, Bitmap background, Bitmap sticker, int srcMode, int[] textStroke, int differenc);

    int drawPreOptions(Context context, Bitmap background, Bitmap sticker, int orgWidth, int orgHeight, StickerStyle[] stickerStyles, int type);

    int drawLayers(Context context, Bitmap background, Bitmap output, int orgWidth, int orgHeight, LayerItem[] layerItems, int type);

    int packTextStyle(TextItem[] textItems, int[] params, float[] paramsF, String[] paramsS);

    TextItem[] unpackTextStyle(int length, int[] params, float[] paramsF, String[] paramsS);

    int drawTexts(Context context, Bitmap background, Bitmap output, int orgWidth, int orgHeight, TextItem[] textItems, int type);

    int packTextStyle2(StickerStyle2[] stickerStyles, int[] params, float[] paramsF, String[] paramsS);

    StickerStyle2[] unpackTextStyle2(int length, int[] params, float[] paramsF, String[] paramsS);

    int drawDecals(Context context, Bitmap background, Bitmap output, int orgWidth, int orgHeight, StickerStyle2[] stickerStyles, int type);

    int applyPsEffects(Context context, Bitmap background, Bitmap output, int p1, int p2, int p3, int p4, int p5, int p6, int p7, int p8, int p9, int p10, int p11, int p12, int p13, int p14, int p15, int p16, int p17, int p18, int p19, int p20, int p21, int p22, int p23, int p24, int p25, int p26, int p27, int p28, int p29, int p30, int p31, int p32, int p33, int p34, int p35, int p36, boolean flag);

    int applyPsTone(Context context, Bitmap background, Bitmap output, int p1, int p2, int p3, int p4, int p5, int p6, int p7, int p8, int p9, int p10, int p11, int p12);

    int applyAdjust(Context context, Bitmap background, Bitmap output, int p1, int p2, int p3, int p4, int p5, int p6, int p7, int p8, int p9, int p10, int p11, int p12, int p13, int p14, int p15, int p16, int p17, int p18, int p19, int p20, int p21, int p22, boolean flag);

    int drawStamp(Context context, Bitmap background, Bitmap output, float[] values, String stampKey);

    int drawBrushEffect(Context context, Bitmap source, Bitmap output, Bitmap original, Bitmap mask, int[] params);

    int drawBrushColor(Context context, Bitmap source, Bitmap output, Bitmap original, Bitmap mask, int[] params);

    int drawTextureBlend(Context context, Bitmap source, Bitmap output, int mode, String texturePath);

    int drawPreOver(Context context, Bitmap background, Bitmap sticker, String fontType);

    int drawStarStub(Context context, Bitmap background, Bitmap sticker, int[] textStroke, float[] textBounds, String fontType);

    int drawPreShaderEffect(Context context, Bitmap background, Bitmap sticker, int[] textStroke, String fontType);

    int drawMaskFrame(Context context, Bitmap background, Bitmap output, int orgWidth, int orgHeight, ProcessParams params);

    int drawCollage(Context context, Bitmap background, Bitmap output, float scale, int[] layoutInfo, int[] cellRects, float[] cellValues, String[] imageKeys, String[] maskKeys, int[] imageInfo);

    int mirrorSaveFullSize(Context context, Bitmap background, Bitmap output, int mode, float scale, int[] layoutInfo, int[] cellRects, float[] cellValues, String[] imageKeys, String[] maskKeys, int[] imageInfo);
}
