/*
 * Turns a TextStyle into a bitmap of styled text, laid out either in horizontal rows or in
 * vertical columns. setStyle must run first: computeMetrics splits the text into lines, converts
 * the spacing settings, picks the widest line and fixes the canvas width and height. toBitmap or
 * renderBitmap then records drawContent into a Picture at that size, scales it if another size is
 * asked for, and paints it into an ARGB_8888 bitmap. Each drawing step builds a fresh copy of the
 * base textPaint, so the settings of one layer never reach another. Style changes made after
 * setStyle are drawn, but the bounds stay stale until setStyle is called again.
 */
package com.torrorex.filter.edit.function.text;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.EmbossMaskFilter;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Picture;
import android.graphics.Rect;
import android.graphics.Shader;
import android.os.Build;
import android.text.TextPaint;
import android.text.TextUtils;

import com.torrorex.common.util.DensityUtil;
import com.torrorex.filter.R;
import com.torrorex.filter.util.BitmapCache;
import com.torrorex.filter.util.TextWidthUtils;

import java.io.InputStream;

public class TextRenderer {
    // Shader
    private BitmapShader textureShader = null;
    // 文字渲染风格属性
    TextStyle style;
    // 文字拆行数组
    String[] lines;
    // 最长行文字
    String longestLine;
    // 文字之间的间距
    float spacingX;
    // 行之间的间距
    float spacingY;
    // 文字渲染造成的边界
    int width;
    /**
     * Set only by computeBounds; recordPicture uses this pair as the canvas size, so every layout
     * formula below must fit inside it.
     */
    int height;
    // 阴影图层相对于原图层的移位，左右/上下（像素点）
    float shadowOffsetX;
    float shadowOffsetY;
    // 纹理Bitmap缓存
    BitmapCache bitmapCache;
    // 文字渲染所处的上下文
    Context context;
    // 文字渲染通用画笔
    TextPaint textPaint;

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Base paint with anti-aliasing only. createTextPaint copies it for every use, so this object
     * itself is never changed later.
     */
    public TextRenderer(Context context) {
        this.context = context;
        this.textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        this.textPaint.setAntiAlias(true);
    }

    public void setStyle(TextStyle style) {
        this.style = style;
        computeMetrics();
    }


    /**
     * Order matters: the spacings come first, because createTextPaint reads spacingX for letter
     * spacing. The lines come next, because findLongestLine and computeBounds need them.
     */
    private void computeMetrics() {
        spacingX = 0;
        spacingY = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 纵排时字间距按行高换算为像素
            if (style.isVertical()) {
                // In vertical mode spacingX becomes a pixel gap above and below each character.
                // With a line height of 100 px and a setting of 70, the gap is 100 * 0.4 * 50 /
                // 100 = 20 px.
                spacingX = getLineHeight(createTextPaint())  * 0.4f * (style.getSpacingX() - 20) / 100;
            } else {
                // In horizontal mode spacingX is a letter spacing in ems for
                // Paint.setLetterSpacing. A setting of 20 gives 0, and a setting of 30 gives 0.1.
                spacingX = (style.getSpacingX() - 20)/ 100f;
            }
            // Pixel gap above and below each line. It works like the vertical spacingX, so a
            // setting of 20 adds nothing. Below Lollipop both spacings stay 0.
            spacingY = getLineHeight(createTextPaint()) * 0.4f * (style.getSpacingY() - 20) / 100;
        }

        // 拆分文字为多个单行文字
        lines = null;
        longestLine = null;
        width = 0;
        height = 0;
        shadowOffsetX = 0;
        shadowOffsetY = 0;
        String text = style.getText();
        // Null or empty text leaves lines null, which every later step treats as zero lines.
        if (!TextUtils.isEmpty(text)) {
            lines = text.split("\n");
        }

        // 寻找所有行中最长的文字，用作之后的排版基准
        longestLine = findLongestLine();

        computeBounds();
    }

    /**
     * Horizontal width is the widest line plus 0.2 line height of margin on each side. Vertical
     * height counts display cells of the widest column, each one line height tall plus two
     * character gaps.
     */
    private void computeBounds() {
        // 计算文本绘制的大体范围
        final TextPaint textPaint = createTextPaint();
        int lineCount = lines == null? 0: lines.length;
        float lineHeight = getLineHeight(textPaint);
        if (style.isVertical()) {
            // Each column takes a line height plus 2 * spacingY. Example: 2 columns, line height
            // 100, spacingY 20 give 2 * 40 + 200 + 40 = 320 px.
            width = Math.round((float) lineCount * 2 * spacingY + lineCount * lineHeight + 0.4f * lineHeight);
            int count = TextWidthUtils.getDisplayWidth(longestLine);
            height = Math.round((float) count * 2 * spacingX + count * lineHeight);
        } else {
            // Example: the widest line measures 500 px and the line height is 100, so the width is
            // 540. Height is lineCount * (lineHeight + 2 * spacingY).
            width = Math.round(measureTextWidth(longestLine, textPaint) + 0.4f * lineHeight);
            height = Math.round((float) lineCount * 2 * spacingY + lineCount * lineHeight);
        }
    }

    private String findLongestLine() {
        String longestLine;
        // With zero or one line the whole text is used, so this may return null when the text is
        // null.
        if (lines == null || lines.length <= 1) {
            longestLine = style.getText();
        } else {
            final TextPaint textPaint = createTextPaint();
            longestLine = lines[0];
            if(style.isVertical()) {
                int max = TextWidthUtils.getDisplayWidth(longestLine);
                for (int i = 1; i < lines.length; i++) {
                    int codeWidth = TextWidthUtils.getDisplayWidth(lines[i]);
                    // The strict comparison keeps the earliest line when two lines tie.
                    if (max < codeWidth) {
                        longestLine = lines[i];
                        max = codeWidth;
                    }
                }
            } else {
                int max = measureTextWidth(longestLine, textPaint);
                for (int i = 1; i < lines.length; i++) {
                    int w = measureTextWidth(lines[i], textPaint);
                    if (max < w) {
                        longestLine = lines[i];
                        max = w;
                    }
                }
            }
        }
        return longestLine;
    }

    private float getAscent(TextPaint textPaint) {
        // Font ascent is negative (above the baseline), so its absolute value is the distance from
        // the top of a line to its baseline.
        return Math.abs(textPaint.getFontMetricsInt().ascent);
    }

    private float getLineHeight(TextPaint textPaint) {
        final Paint.FontMetricsInt fontMetricsInt = textPaint.getFontMetricsInt();
        // Line height is ascent plus descent only; font leading is not added.
        return Math.abs(fontMetricsInt.descent) + Math.abs(fontMetricsInt.ascent);
    }

    /**
     * Sums the per-character advances from getTextWidths and rounds the total. Null or empty input
     * gives 0.
     */
    private int measureTextWidth(String line, TextPaint textPaint) {
        float result = 0;
        if (!TextUtils.isEmpty(line)) {
            float[] chrs = new float[line.length()];
            textPaint.getTextWidths(line, chrs);
            for (float r : chrs) {
                result += r;
            }
        }
        return Math.round(result);
    }

    // 根据原始风格生产用于绘制的画笔
    private TextPaint createTextPaint() {
        // The copy keeps per-layer changes (colour, style, shaders, mask filters) out of the
        // shared base paint.
        final TextPaint paint = new TextPaint(textPaint);
        paint.setTypeface(style.getTypeface());
        // The sp size is converted to pixels and tripled. Example: 15 sp at density 2 gives 30 * 3
        // = 90 px.
        paint.setTextSize(DensityUtil.sp2px(context, style.getTextSize()) * 3);
        if (style.isVertical()) {
            paint.setTextAlign(Paint.Align.CENTER);
        } else {
            paint.setTextAlign(style.getAlign());
        }
        paint.setFakeBoldText(style.isBold());
        // A negative skew slants the glyphs to the right, giving the italic look.
        paint.setTextSkewX(style.isItalic() ? -0.3f : 0);
        paint.setUnderlineText(style.isUnderline());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            // Vertical text gets no letter spacing, because drawVerticalLines places each
            // character itself using the pixel spacingX.
            paint.setLetterSpacing(style.isVertical() ? 0 : spacingX);
        }
        return paint;
    }

    // 生产阴影图层可用画笔
    private TextPaint createShadowPaint() {
        TextPaint shadow = null;
        // A distance of 0 or less returns null, and drawContent then skips the shadow layer.
        if (style.getBlurRadius() > 0) {
            shadow = createTextPaint();
            // The blur setting is scaled down: the default 50 gives a 3 px normal blur. A setting
            // of 0 leaves the shadow sharp.
            float shadowSize = (float) style.getShadowBlur() * 0.06f;
            if (shadowSize > 0) {
                try {
                    shadow.setMaskFilter(new BlurMaskFilter(shadowSize, BlurMaskFilter.Blur.NORMAL));
                } catch (Exception ignore) {
                } catch (Error ignore) {}
            }
        }
        return shadow;
    }

    /**
     * Replays the picture stretched into a width by height rectangle, with anti-aliasing and
     * bitmap filtering turned on for the replay.
     */
    public Picture scalePicture(Picture picture, int width, int height) {
        final Rect endRect = new Rect(0, 0, width, height);
        Picture result = new Picture();
        Canvas canvas = result.beginRecording(width, height);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(
                0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        canvas.drawPicture(picture, endRect);
        result.endRecording();
        return result;
    }

    /**
     * Records at the width and height from computeBounds, so setStyle must have run before this.
     */
    private Picture recordPicture() {
        Picture result = new Picture();
        Canvas canvas = result.beginRecording(width, height);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(
                0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        drawContent(canvas);
        result.endRecording();
        return result;
    }

    /**
     * The background fill comes first, then the shadow, so the text covers both. Alpha settings of
     * 0 to 100 map to 0 to 255, so 50 gives 127.
     */
    private void drawContent(Canvas canvas) {
        int lineCount = lines == null? 0: lines.length;
        if (style.getBgAlpha() > 0) {
            canvas.drawColor((style.getBgColor() & 0xFFFFFF) | (255 * style.getBgAlpha() / 100) << 24);
        }
        // 绘制阴影图层
        final TextPaint shadowPaint = createShadowPaint();
        if(shadowPaint != null) {
            // The offset is recomputed on every draw, so changes to the angle or distance since
            // setStyle still apply.
            computeShadowOffset();
            canvas.save();
            canvas.translate(shadowOffsetX, shadowOffsetY);
            final int shadowAlpha = (int) ((float) 255 * style.getShadowAlpha() / 100f);
            drawLayer(canvas, shadowPaint, lineCount, style.getShadowColor(), shadowAlpha, true);
            canvas.restore();
        }

        // 绘制文本内容图层
        final TextPaint textPaint = createTextPaint();
        final int fillAlpha = (int) ((float) 255 * style.getFillAlpha() / 100f);
        drawLayer(canvas, textPaint, lineCount, style.getTextColor(), fillAlpha, false);
    }

    private void computeShadowOffset() {
        // Example: distance 50 and angle 0 give 50 * 5 / 100 = 2.5, so the offset is (-2.5, 0).
        float PERCENT_DIS = style.getBlurRadius() * 5f / 100;
        shadowOffsetX = (float) Math.abs(PERCENT_DIS * Math.cos(Math.toRadians(style.getShadowAngle())));
        shadowOffsetY = (float) Math.abs(PERCENT_DIS * Math.sin(Math.toRadians(style.getShadowAngle())));
        // Angles from 90 to 180 change no sign, so both offsets stay positive. Angles outside 0 to
        // 360 also keep both positive.
        if (style.getShadowAngle() >= 0 && style.getShadowAngle() < 90) {
            shadowOffsetX *= -1;
        } else if (style.getShadowAngle() > 180 && style.getShadowAngle() < 270) {
            shadowOffsetY *= -1;
        } else if (style.getShadowAngle() >= 270 && style.getShadowAngle() < 360) {
            shadowOffsetX *= -1;
            shadowOffsetY *= -1;
        } else if(style.getShadowAngle() == 360) {
            shadowOffsetX *= -1;
        }
    }

    // 绘制通用图层
    private void drawLayer(Canvas canvas, TextPaint layerPaint, int lineCount, int layerColor, int layerAlpha, boolean shadow) {
        // 文本描边处理
        float strokeWidth = style.getStrokeWidth() * 0.1f;
        // Stroke setting is in tenths of a pixel: 30 gives 3 px. The outline is drawn before the
        // fill, so the fill covers its inner half.
        if (strokeWidth > 0) {
            // The shadow's outline takes the shadow colour, so the shadow has the same outlined
            // shape as the text.
            if (shadow) {
                layerPaint.setColor(layerColor);
            } else {
                layerPaint.setColor(style.getStrokeColor());
            }
            layerPaint.setAlpha(layerAlpha);
            layerPaint.setStyle(Paint.Style.STROKE);
            layerPaint.setStrokeWidth(strokeWidth);
            if (style.isVertical()) {
                drawVerticalLines(canvas, layerPaint, lineCount);
            } else {
                drawHorizontalLines(canvas, layerPaint, lineCount);
            }
        }
        // 绘制填充文本
        layerPaint.setColor(layerColor);
        layerPaint.setAlpha(layerAlpha);
        layerPaint.setStyle(Paint.Style.FILL);
        layerPaint.setStrokeWidth(0f);

        // Only the text layer is textured. The value "gradient" selects the rainbow; any other
        // value except "none" is read as an asset path.
        if (!shadow && !TextUtils.isEmpty(style.getTexture()) && !"none".equals(style.getTexture())) {
            if ("gradient".equals(style.getTexture())) {
                applyRainbow(layerPaint);
            } else {
                applyTexture(layerPaint);
            }
        }
        // 浮雕效果
        if (style.getEffect() == 1) {
            applyEmbossLight(layerPaint);
        } else if (style.getEffect() == 2) {
            applyEmbossDark(layerPaint);
        }
        if (style.isVertical()) {
            drawVerticalLines(canvas, layerPaint, lineCount);
        } else {
            drawHorizontalLines(canvas, layerPaint, lineCount);
        }
    }

    // 绘制高光风格
    private void applyEmbossLight(TextPaint paint) {
        try {
            paint.setMaskFilter(new EmbossMaskFilter(new float[]{0, 1, 0.5f}, 0.8f, 3, 3));
        } catch (Exception ignore) {
        } catch (Error ignore) {}
    }

    // 绘制阴影风格
    private void applyEmbossDark(TextPaint paint) {
        try {
            paint.setMaskFilter(new EmbossMaskFilter(new float[]{0, -1, 0.5f}, 0.8f, 3, 3));
        } catch (Exception ignore) {
        } catch (Error ignore) {}
    }

    // 绘制自定义纹理字
    private void applyTexture(TextPaint paint) {
        // Created on first use and kept for the life of the renderer, with bitmaps keyed by asset
        // path.
        if (bitmapCache == null) {
            bitmapCache = new BitmapCache();
        }
        String path = style.getTexture();
        Bitmap bmp = bitmapCache.get(path);
        if (bmp == null) {
            InputStream in = null;
            try {
                in = context.getAssets().open(path);
            } catch (Exception ignore) {}
            // If the asset cannot be opened or decoded, no shader is set and the fill falls back
            // to the plain text colour.
            if (in == null) {
                return;
            }
            bmp = BitmapFactory.decodeStream(in);
            try {
                in.close();
            } catch (Exception ignore) {}
            if (bmp == null) {
                return;
            }
            bitmapCache.put(path, bmp);
        }

        // Tiles the texture in both directions from the canvas origin, so large text repeats the
        // image.
        textureShader = new BitmapShader(bmp, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        paint.setShader(textureShader);
    }

    // 绘制彩虹字
    private void applyRainbow(TextPaint paint) {
        final Resources res = context.getResources();
        int[] colors = new int[]{
                res.getColor(R.color.rainbow_red),
                res.getColor(R.color.rainbow_yellow),
                res.getColor(R.color.rainbow_green),
                res.getColor(R.color.rainbow_blue),
                res.getColor(R.color.rainbow_purple)
        };
        Shader shader;
        // Vertical text gets bands that change down the canvas height. For horizontal text the
        // gradient spans the width and is rotated 90 degrees so the bands change across it.
        if (style.isVertical()) {
            shader = new LinearGradient(0, 0, 0, height, colors, null, Shader.TileMode.MIRROR);
        } else {
            shader = new LinearGradient(0, 0, 0, width, colors, null, Shader.TileMode.MIRROR);
            Matrix matrix = new Matrix();
            matrix.setRotate(90);
            shader.setLocalMatrix(matrix);
        }
        paint.setShader(shader);
    }

    // 绘制一个图层的竖排文字
    private void drawVerticalLines(Canvas canvas, TextPaint paint, int lineCount) {
        final float lineHeight = getLineHeight(paint);
        for(int i = 0; i < lineCount; i++) {
            // Column centre: a 0.2 line height margin, the earlier columns and their gaps, then
            // 0.55 of the text size.
            final float startX = lineHeight * 0.2f + i * lineHeight + paint.getTextSize() * 0.55f + (2 * i + 1) * spacingY;
            String line = lines[i];
            final boolean wideChar = TextWidthUtils.containsWideChar(line);
            // 已绘制的字符个数（代理对计为一个）
            int index = 0;
            final int length = TextWidthUtils.getDisplayWidth(line);
            // Space left below this column in the canvas. CENTER adds half of it to each y and
            // RIGHT adds all of it, so right alignment sits the column at the bottom.
            final float startY = canvas.getHeight() - length * lineHeight - length * 2 * spacingX;
            for (int j = 0; j < line.length(); j++) {
                float y = index * lineHeight + getAscent(paint) + (2 * index + 1) * spacingX;
                if (style.getAlign() == Paint.Align.CENTER) {
                    y += startY /2f;
                } else if (style.getAlign() == Paint.Align.RIGHT) {
                    y += startY;
                }
                String str = line.substring(j, j + 1);
                // An emoji code point takes two chars, so both are drawn as one glyph and j skips
                // the second. Every other char is drawn on its own.
                if(wideChar){
                    int codePoint = line.codePointAt(j);
                    if(TextWidthUtils.isWideCodePoint(codePoint)){
                        if(TextWidthUtils.isEmojiCodePoint(codePoint)){
                            str = line.substring(j, j + 2);
                            j++;
                        }
                    }
                }
                canvas.drawText(str, startX, y, paint);
                index++;
            }
        }
    }

    // 绘制一个图层的横排文字
    private void drawHorizontalLines(Canvas canvas, TextPaint paint, int lineCount) {
        float lineHeight = getLineHeight(paint);
        for (int i = 0; i < lineCount; i++) {
            float x = 0;
            float y = lineHeight * i + getAscent(paint);
            y += (2 * i + 1) * spacingY;
            x += lineHeight * 0.2f;
            // The x anchors match the paint's text alignment: the left margin, the canvas centre,
            // or the right edge less the margin.
            if (style.getAlign() == Paint.Align.CENTER) {
                x = canvas.getWidth() * 0.5f;
            } else if (style.getAlign() == Paint.Align.RIGHT) {
                x = canvas.getWidth() - lineHeight * 0.2f;
            }
            canvas.drawText(lines[i], x, y, paint);
        }
    }

    /**
     * 获取最终生成的图片
     */
    public Bitmap toBitmap() {
        return renderBitmap(width, height);
    }

    /**
     * Records at the natural size, then stretches to the requested size, so the aspect ratio
     * changes if the new size is out of proportion.
     */
    public Bitmap renderBitmap(int newWidth, int newHeight) {
        Picture srcPicture = recordPicture();
        Rect endRect = new Rect(0, 0, newWidth, newHeight);
        // At the natural size, scaling is skipped and the recorded picture is drawn directly.
        Picture dstPicture = width == newWidth && height == newHeight? srcPicture: scalePicture(srcPicture, newWidth, newHeight);

        Bitmap bitmap = null;
        try {
            // Bitmap creation fails on a zero size (for example, empty horizontal text has height
            // 0) or on running out of memory, and this method then returns null.
            bitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
        } catch (Exception e) {
            return null;
        } catch (Error e) {
            return null;
        }
        Canvas canvas = new Canvas(bitmap);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(
                0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        canvas.drawPicture(dstPicture, endRect);
        return bitmap;
    }
}
