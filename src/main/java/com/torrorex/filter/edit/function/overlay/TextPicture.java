/*
 * Renders one or more lines of text into a recorded Picture, as horizontal rows or, with isHV, as
 * vertical columns with one line per column. Constructors configure the shared paint and then call
 * renderWithColor. It splits at newlines, picks the longest line, steps the font size until that
 * line roughly spans the 320-pixel width or height, sizes the Picture to the content and draws
 * into it. toBitmap and the scaled variants rasterise or re-record that Picture, so a render must
 * have run first.
 */
package com.torrorex.filter.edit.function.overlay;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Picture;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.TextUtils;

public class TextPicture {

	String[] lines;
	int width = 320;// 图片宽度
	int height = 320;// 图片高度

	Picture picture;

	float textSize = 10f; // 字体大小

	/**
	 * One paint holds size, style and color for both measuring and drawing; the size search leaves
	 * its last size here, and later measurements read it.
	 */
	TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

	Align align;// 横向垂直排列(剧中、居左、居右)

	String longestLine;// 最长的一行

	public Picture getPicture() {
		return picture;
	}

	public String getLongestLine() {
		return longestLine;
	}

	public String[] getLines() {
		return lines;
	}

	/**
	 * 
	 * @param tf 字体
	 * @param text 内容
	 * @param align 对齐方式
	 * @param isHV 排列方向
	 * @param isBold 字体加粗
	 * @param isSkew 倾斜
	 */
	public TextPicture(Typeface tf, String text, Align align, boolean isHV,
			float blurSize, float optimizeLevel,
			boolean isBold, boolean isSkew) {
		this(tf, text, defaultColor, align, isHV, blurSize, optimizeLevel,
				isBold, isSkew);
	}

	public TextPicture(Typeface tf, String text, boolean blur, float blurSize,
			Align align, boolean isHV, float optimizeLevel, float rotate,
			boolean isBold, boolean isSkew) {
		this(tf, text, defaultColor, blur, blurSize, align,
				isHV, optimizeLevel, rotate, isBold, isSkew);
	}

	public TextPicture(Typeface tf, String text, int color, Align align,
			boolean isHV, float blurSize, float optimizeLevel,
			boolean adjustHeight, boolean isBold) {
		// Delegates with the blur flag off, so no mask filter is set.
		this(tf, text, color, false, 0, align, isHV, blurSize, optimizeLevel,
				adjustHeight, isBold);
	}

	public TextPicture(Typeface tf, String text, int color, boolean blur,
			float blurSize, Align align, boolean isHV, float optimizeLevel,
			float rotate, boolean isBold, boolean isSkew) {
		this();

		// =====================重要的一句话
		this.align = align;

		// In vertical mode each glyph is centered on its x; the stored align then acts along y in
		// drawChars.
		paint.setTextAlign(isHV ? Align.CENTER : align);

		paint.setFakeBoldText(isBold);
		// A negative skew gives an oblique slant.
		paint.setTextSkewX(isSkew ? -0.5f : 0);

		// Blur needs both the flag and a positive size; if the filter cannot be created, the text
		// renders unblurred.
		if (blur && blurSize > 0) {
			try {
				BlurMaskFilter blurFilter = new BlurMaskFilter(blurSize,
						BlurMaskFilter.Blur.NORMAL);
				paint.setMaskFilter(blurFilter);
			} catch (Exception | Error it) {
				// 设置模糊失败时忽略
			}
		}

		// The typeface must be set before rendering because every measurement depends on it.
		paint.setTypeface(tf);
		renderWithColor(text, color, isHV);
	}

	static int defaultColor = 0xFFFFFFFF;

	/**
	 * Defaults shared by every constructor: opaque white, fill-and-stroke with a 1-pixel stroke,
	 * which slightly thickens glyphs.
	 */
	private TextPicture() {
		paint.setColor(defaultColor);
		paint.setAntiAlias(true);
		paint.setStyle(Style.FILL_AND_STROKE);
		paint.setStrokeWidth(1);
	}

	public void render(String text, boolean isHV) {
		renderWithColor(text, defaultColor, isHV);
	}

	// 核心函数
	public void renderWithColor(String text, int color, boolean isHV) {
		int newWidth;
		int newHeight;

		paint.setColor(color);
		// An empty string splits into one empty line.
		lines = text.split("\n");// 把字符串用换行分片，放入数组

		// The longest line is chosen at size 10, before any fitting.
		longestLine = chooseLongestLine(isHV);

		if (isHV) {
			try {
				// The search starts at height divided by the character count; a 4-character column
				// starts at 80. An empty longest line causes an integer division by zero, which
				// the catch absorbs, leaving size 10.
				fitTextSize(longestLine, height / longestLine.length(),
						height, 0, 0);
			} catch (Throwable e) {
				e.printStackTrace();
			}

			// Column layout: width is one line height per line, and height is the longest line's
			// character count times the line height.
			newWidth = (int) (getLineHeight(paint) * lines.length + 0.5f);
			newHeight = (int) (longestLine.length() * getLineHeight(paint) + 0.5f);
		} else {
			try {
				fitTextSizeByWidth(longestLine, width
						/ longestLine.length(), width, 0, 0);
			} catch (Throwable e) {
				e.printStackTrace();
			}
			
			newWidth = (int)(measureTextWidth(longestLine,paint) + 0.5f);
			newHeight = (int)(lines.length * getLineHeight(paint)+0.5f);
		}

		picture = new Picture();
		Canvas cacs = picture.beginRecording(newWidth, newHeight);
		if (isHV) {
			drawChars(cacs);
		} else {
			drawLines(cacs);
		}
		picture.endRecording();
	}

	// 从行中找出最长的一行
	private String chooseLongestLine(boolean isHV) {
		// Vertical mode compares character counts because each character takes one line height;
		// horizontal mode compares widths measured at size 10; ties keep the earlier line.
		paint.setTextSize(10);
		String result = lines[0];
		int maxWidth;
		if (isHV) {// 纵向排列
			int maxLen = result.length();
			for (int i = 1; i < lines.length; ++i) {
				if (maxLen < lines[i].length()) {
					maxLen = lines[i].length();
					result = lines[i];
				}
			}
		} else {
			maxWidth = measureTextWidth(result, paint);
			for (int i = 1; i < lines.length; ++i) {
				int tmp = measureTextWidth(lines[i], paint);
				if (maxWidth < tmp) {
					maxWidth = tmp;
					result = lines[i];
				}
			}
		}
		return result;
	}

	// 基于高度来调（纵向）
	private float fitTextSize(String text, float textSize, int height,
			int dir, float prev) {
		// Steps the size by 1 and never reverses, with dir recording the direction. If the text is
		// too big, it shrinks to the first size that fits and returns it; if too small, it grows,
		// and at the first overshoot returns the previous size. Example: 80 measures 300 against
		// 320, then 81 measures 324, so 80 is returned while the paint stays at 81.
		paint.setTextSize(textSize);// 这里是重点

		int ltsHeight = measureStringWidth(text, paint);

		if (ltsHeight > height) {
			return dir == -1 ? prev : fitTextSize(text, textSize - 1, height,
					1, textSize);
		} else if (ltsHeight < height) {
			return dir == 1 ? textSize : fitTextSize(text, textSize + 1, height,
					-1, textSize);
		} else {
			return textSize;
		}
	}

	// 基于宽度来调（横向）
	private float fitTextSizeByWidth(String text, float textSize, int width,
			int dir, float prev) {
		// Same stepping search as fitTextSize, measured against width with measureTextWidth.
		paint.setTextSize(textSize);

		int ltsHeight;

		ltsHeight = measureTextWidth(text, paint);

		if (ltsHeight > width) {
			return dir == -1 ? prev : fitTextSizeByWidth(text, textSize - 1,
					width, 1, textSize);
		} else if (ltsHeight < width) {
			return dir == 1 ? textSize : fitTextSizeByWidth(text, textSize + 1,
					width, -1, textSize);
		} else {
			return textSize;
		}
	}

	// 测高
	private int measureStringWidth(String text, TextPaint ts) {
		// Vertical extent: one line height per character, rounded; null or empty text counts as 0.
		int len = TextUtils.isEmpty(text) ? 0 : text.length();
		return (int) ((len * getLineHeight(ts)) + 0.5f);
	}

	// 计算横向放置的占有像素
	private int measureTextWidth(String text, TextPaint ts) {
		float result = 0;
		int len = TextUtils.isEmpty(text) ? 0 : text.length();

		for (int i = 0; i < len; i++) {
			char c = text.charAt(i);
			result += measureCharWidths(ts, String.valueOf(c));
		}
		// Adds a third of the text size as padding: glyphs totalling 300 at size 30 give 310.
		return (int) (result + ts.getTextSize() / 3 +  0.5f);
	}

	private float getAscent() {
		return Math.abs(paint.getFontMetricsInt().ascent);
	}

	// 获取高度
	private float getLineHeight(TextPaint ts) {
		Paint.FontMetricsInt metrics = ts.getFontMetricsInt();
		// Absolute values are taken because ascent is negative; leading is not added.
		return Math.abs(metrics.descent) + Math.abs(metrics.ascent);
	}

	// 通过字符得到像素
	private float measureCharWidths(TextPaint ts, String ch) {
		float result = 0;
		int wcnt = ch.length();
		float[] widths = new float[wcnt];
		ts.getTextWidths(ch, widths);
		for (float item : widths) {
			result += item;
		}
		return result;
	}

	// 横向排列
	private void drawLines(Canvas cacs) {
		float lineHeight = getLineHeight(paint);
		for (int i = 0; i < lines.length; ++i) {
			// The baseline of row i is the ascent plus i line heights, so the first row starts at
			// the canvas top.
			float _y = getAscent() + lineHeight * i;
			float _x = 0;
			// Left and right alignment keep a margin of a sixth of the text size from the edge;
			// with the paint aligned the same way, x is the anchor on that side.
			int space = (int) (paint.getTextSize() / 6f);

			if (align == Align.CENTER) {// 居中
				_x = cacs.getWidth() / 2;
			} else if (align == Align.RIGHT) {// 居右
				_x = cacs.getWidth() - space;
			} else {
				_x = space;
			}
			cacs.drawText(lines[i], _x, _y, paint);
		}
	}

	// 纵向排列
	private void drawChars(Canvas cacs) {
		float lineHeight = getLineHeight(paint);

		for (int i = 0; i < lines.length; ++i) {
			String line = lines[i];
			for (int j = 0; j < line.length(); ++j) {
				// Column i is placed i line heights in, plus 0.6 of the text size so the first
				// centered glyph is not cut off at the left edge.
				float _x = i * lineHeight + paint.getTextSize() * 0.6f;// 控制在一边
				float _y = j * lineHeight + getAscent();
				if (align == Align.CENTER) {
					// CENTER adds half the unused column height, RIGHT pushes the column to the
					// bottom, and LEFT keeps it at the top.
					_y += (cacs.getHeight() - line.length() * lineHeight) / 2;
				} else if (align == Align.RIGHT) {
					_y = _y + (cacs.getHeight() - line.length() * lineHeight);
				}
				cacs.drawText(String.valueOf(line.charAt(j)), _x, _y, paint);
			}
		}
	}

	/**
	 * Rasterises the Picture at its recorded size in ARGB_8888.
	 */
	public Bitmap toBitmap() {
		final Bitmap bitmap = Bitmap.createBitmap(picture.getWidth(),
				picture.getHeight(), Config.ARGB_8888);

		Canvas canvas = new Canvas(bitmap);
		canvas.drawPicture(picture);

		return bitmap;
	}

	/**
	 * Draws the re-recorded scaled picture into a new bitmap; returns null if creating the bitmap
	 * throws an Exception.
	 */
	public Bitmap toScaledBitmap(int scaleWidth, int scaleHeight) {
		Rect target = new Rect(0, 0, scaleWidth, scaleHeight);
		Picture newPicture = toScaledPicture(scaleWidth, scaleHeight);

		final Bitmap bitmap;
		try {
			bitmap = Bitmap.createBitmap(scaleWidth, scaleHeight,
					Config.ARGB_8888);
		} catch (Exception e) {
			return null;
		}

		Canvas canvas = new Canvas(bitmap);
		canvas.drawPicture(newPicture, target);

		return bitmap;
	}

	/**
	 * Re-records the picture stretched to the given size, with no aspect-ratio correction.
	 */
	public Picture toScaledPicture(int scaleWidth, int scaleHeight) {
		Rect target = new Rect(0, 0, scaleWidth, scaleHeight);
		Picture newPicture = new Picture();
		newPicture.beginRecording(scaleWidth, scaleHeight).drawPicture(picture,
				target);
		newPicture.endRecording();
		return newPicture;
	}
}
