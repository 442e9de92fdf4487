/*
 * Holds every setting for one piece of styled text, which TextRenderer reads when it measures and
 * draws. Most setters only store a value, but a few change other settings too. Setting the text
 * colour clears any texture, and setEffect limits the effect code. The shadow setters give a
 * default shadow distance of 50 the first time any of them runs, unless a distance was already
 * set. setShadowOffset turns a pixel offset into the angle and distance pair that TextRenderer
 * turns back into an offset.
 */
package com.torrorex.filter.edit.function.text;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

public class TextStyle {
    // 文字样式资源路径
    String fontPath;
    // 文字对齐方式,包括左对齐、居中对齐、右对齐
    Paint.Align align = Paint.Align.CENTER;
    // 是否纵向排列
    boolean vertical = false;
    // 是否使用加粗风格
    boolean bold = false;
    // 是否使用斜体风格
    boolean italic = false;
    // underlined text
    boolean underline = false;
    // 字体大小
    int textSize = 15;
    // 字体填充颜色着色
    int textColor = Color.parseColor("#ffac00");
    // 字体颜色透明度
    int fillAlpha = 100;
    // 是否设置模糊度
    boolean blurSet = false;
    // 字体阴影颜色
    int shadowColor = Color.BLACK;
    // 阴影偏移距离，为0时不绘制阴影
    int blurRadius = 0;
    // 阴影透明度
    int shadowAlpha = 100;
    // 阴影角度
    int shadowAngle = 0;
    // 高斯模糊半径
    int shadowBlur = 50;
    // 边框颜色
    int strokeColor = Color.WHITE;
    // 边框宽度
    int strokeWidth = 0;
    // 横向间距比例
    int spacingX = 20;
    // 纵向间距比例
    int spacingY = 20;
    // background fill behind the text, and its alpha (0 draws none)
    int bgColor = Color.WHITE;
    /**
     * Alpha values here, like fillAlpha and shadowAlpha, use a 0 to 100 scale; TextRenderer maps
     * them to 0 to 255.
     */
    int bgAlpha = 0;
    // 效果属性
    int effect = 0;
    // 自定义资产纹理路径
    String texture = "none";
    // 使用的字体
    Typeface typeface;
    // 内容区域的文字
    String text;

    public boolean isBlurSet() {
        return blurSet;
    }

    public void setBlurSet(boolean blurSet) {
        this.blurSet = blurSet;
    }

    public String getTexture() {
        return texture;
    }

    public void setTexture(String texture) {
        this.texture = texture;
    }

    public int getEffect() {
        return effect;
    }

    public void setEffect(int effect) {
        // Any code outside 0 to 2 falls back to 0, so no emboss is drawn.
        if (effect >= 0 && effect < 3) {
            this.effect = effect;
        } else {
            this.effect = 0;
        }
    }

    public void setFontPath(String fontPath){
        this.fontPath = fontPath;
    }

    public String getFontPath() {
        return fontPath;
    }

    public Typeface getTypeface() {
        return typeface;
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Paint.Align getAlign() {
        return align;
    }

    public void setAlign(Paint.Align align) {
        this.align = align;
    }

    public boolean isVertical() {
        return vertical;
    }

    public void setVertical(boolean vertical) {
        this.vertical = vertical;
    }

    public boolean isBold() {
        return bold;
    }

    public void setBold(boolean bold) {
        this.bold = bold;
    }

    public boolean isItalic() {
        return italic;
    }

    public void setItalic(boolean italic) {
        this.italic = italic;
    }

    public boolean isUnderline() {
        return underline;
    }

    public void setUnderline(boolean underline) {
        this.underline = underline;
    }

    public int getBgColor() {
        return bgColor;
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
    }

    public int getBgAlpha() {
        return bgAlpha;
    }

    public void setBgAlpha(int bgAlpha) {
        this.bgAlpha = bgAlpha;
    }

    public int getTextSize() {
        return textSize;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        // Picking a plain colour turns off any texture or gradient, so the fill shows the colour.
        this.texture = "none";
        this.textColor = textColor;
    }

    public int getFillAlpha() {
        return fillAlpha;
    }

    public void setFillAlpha(int fillAlpha) {
        this.fillAlpha = fillAlpha;
    }


    public int getShadowColor() {
        return shadowColor;
    }

    public boolean setShadowColor(int shadowColor) {
        this.shadowColor = shadowColor;
        // Returns true only on the first shadow change made before any distance is set, when the
        // default distance is applied.
        return applyDefaultBlur();
    }

    public int getBlurRadius() {
        return blurRadius;
    }

    public void setBlurRadius(int blurRadius) {
        // Marks the distance as chosen, so later shadow setters no longer replace it with the
        // default.
        this.blurSet = true;
        this.blurRadius = blurRadius;
    }

    public int getShadowAlpha() {
        return shadowAlpha;
    }

    public boolean setShadowAlpha(int shadowAlpha) {
        this.shadowAlpha = shadowAlpha;
        return applyDefaultBlur();
    }

    public int getShadowAngle() {
        return shadowAngle;
    }

    public boolean setShadowAngle(int shadowAngle) {
        this.shadowAngle = shadowAngle;
        return applyDefaultBlur();
    }

    public int getShadowBlur() {
        return shadowBlur;
    }

    public boolean setShadowBlur(int shadowBlur) {
        this.shadowBlur = shadowBlur;
        return applyDefaultBlur();
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
    }

    public int getStrokeWidth() {
        return strokeWidth;
    }

    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public int getSpacingX() {
        return spacingX;
    }

    public void setSpacingX(int spacingX) {
        this.spacingX = spacingX;
    }

    public int getSpacingY() {
        return spacingY;
    }

    public void setSpacingY(int spacingY) {
        this.spacingY = spacingY;
    }

    /**
     * Sets the shadow angle and distance so that TextRenderer offsets the shadow by (dx, dy) px: the
     * offset is distance * 5 / 100, and the angle's quadrant gives the signs (0-90: -x +y, 90-180:
     * +x +y, 180-270: +x -y, 270-360: -x -y).
     */
    public void setShadowOffset(int dx, int dy) {
        // Example: dx = 3, dy = -4 give a = 53.13, which takes the third branch and gives angle
        // 233. The distance hypot(3, -4) = 5 gives 5 * 100 / 5 = 100, and the renderer turns these
        // back into about (3.01, -3.99).
        double a = Math.toDegrees(Math.atan2(Math.abs(dy), Math.abs(dx)));
        if (dx <= 0 && dy >= 0) {
            shadowAngle = (int) Math.round(a);
        } else if (dx > 0 && dy >= 0) {
            shadowAngle = (int) Math.round(180 - a);
        } else if (dx > 0) {
            shadowAngle = (int) Math.round(180 + a);
        } else {
            shadowAngle = (int) Math.round(360 - a);
        }
        // A zero offset gives distance 0, which turns the shadow off. Either way this counts as
        // setting the distance.
        setBlurRadius((int) Math.round(Math.hypot(dx, dy) * 100 / 5));
    }

    // 未设置过阴影距离时使用默认值，返回是否进行了设置
    private boolean applyDefaultBlur() {
        // Distance 50 produces an offset of 2.5 px once TextRenderer converts it.
        if(!blurSet) {
            setBlurRadius(50);
            return true;
        }
        return false;
    }

}
