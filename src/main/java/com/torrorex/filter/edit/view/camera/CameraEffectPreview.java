/*
 * Post-processes the bitmap returned by the parent preview. If a sticker is set, it is painted
 * rotated about the center of that bitmap. When the saved camera rect setting is 1, the result is
 * center-cropped to a square. The setters store the sticker and orientation, and processBitmap
 * reads them each time it runs.
 */
package com.torrorex.filter.edit.view.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.torrorex.filter.util.CameraSettings;
import com.torrorex.xcamera.view.CameraFilterPreview;

public class CameraEffectPreview extends CameraFilterPreview{

    /**
     * Rotation in degrees applied to the sticker about its own center.
     */
    int orientation;
    Bitmap  stickerBitmap;

    public CameraEffectPreview(Context context) {
        super(context);
    }

    public CameraEffectPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public Bitmap processBitmap(Bitmap data, boolean release) {
        Bitmap psdBitmap = super.processBitmap(data, release);
        Bitmap smallMapping = null;
        if (psdBitmap != null && !psdBitmap.isRecycled()) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
            if ( stickerBitmap != null && !stickerBitmap.isRecycled() ) {
                // Draws straight into psdBitmap, so that bitmap must be mutable for the Canvas to
                // accept it.
                Canvas canvas = new Canvas(psdBitmap);
                Matrix matrix = new Matrix();
                // Moves the sticker center to the origin, rotates by orientation, then moves it to
                // the bitmap center; a 100x100 sticker on a 1080x1440 bitmap ends up centered at
                // (540, 720).
                matrix.postTranslate(- stickerBitmap.getWidth() / 2f, - stickerBitmap.getHeight() / 2f);
                matrix.postRotate(orientation);
                matrix.postTranslate(psdBitmap.getWidth() / 2f, psdBitmap.getHeight() / 2f);
                canvas.drawBitmap(stickerBitmap, matrix, paint);
            }

            int cameraRect = CameraSettings.getCameraRect(getContext());
            if ( cameraRect == 1 ){
                // The square side is the shorter edge and the offset is half the excess on the
                // longer edge; a 1440x1080 bitmap gives side 1080, x 180, y 0.
                int side = Math.min(psdBitmap.getWidth(), psdBitmap.getHeight());
                int x = 0;
                int y = 0;
                if ( psdBitmap.getWidth() > psdBitmap.getHeight() ) {
                    x = (psdBitmap.getWidth()  - psdBitmap.getHeight()) /2;
                } else {
                    y = (psdBitmap.getHeight()  - psdBitmap.getWidth()) /2;
                }
                smallMapping = Bitmap.createBitmap(psdBitmap, x, y, side, side);
                psdBitmap.recycle();
                psdBitmap = null;
            } else {
                smallMapping = psdBitmap;
            }

        }
        // Null when the parent returned null or a recycled bitmap.
        return smallMapping;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public void setStickerBitmap(Bitmap stickerBitmap) {
        this.stickerBitmap = stickerBitmap;
    }
}
