/*
 * Contract for brush engines working in one of three PaintModes. A StrokeSource supplies its
 * bitmap and writes its settings into an int array. The stroke methods take points or bitmaps with
 * that source, getState and reset expose and clear engine state, and BrushFactory calls init
 * before an engine is used.
 */
package com.torrorex.photo.image.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;

public interface PaintEngine {
    // 笔刷处理模式
    enum PaintMode {
        PAINT_DODGEBURN, PAINT_SPONGE, PAINT_BLURSHAPEN,
    }

    interface StrokeSource {
        // 笔画数据写入int[]的pos位置
        void writeParams(int[] value, int pos);

        // 获取处理的素材图片
        Bitmap getBitmap();
    }


    boolean init(Context context);

    int startStroke(int x, int y, StrokeSource stroke);

    int continueStroke(int x, int y, StrokeSource stroke);

    int drawStroke(Bitmap dst, Bitmap src, int left, int top, StrokeSource stroke, Point prevPoint, Point currentPoint);

    int renderStroke(Bitmap dst, StrokeSource stroke);

    int getState();

    void reset();
}
