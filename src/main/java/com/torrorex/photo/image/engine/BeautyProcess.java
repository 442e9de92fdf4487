package com.torrorex.photo.image.engine;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.torrorex.photo.face.FacePoints;

import java.util.List;

/**
 * Face and beauty operations (OP_BEAUTY).
 */
public interface BeautyProcess extends ImageOperation {
    int removeAcneAndFreckle(Bitmap src, Bitmap dst, int mode, int blur, int retain);

    int zoomEyes(Bitmap src, Bitmap dst, int size, int ovalFactor, int sigma, int sparse);

    int autoZoomEyes(Bitmap src, Bitmap dst, FacePoints facePoints, int size);

    int autoZoomEyesEx(Bitmap src, Bitmap dst, List<FacePoints> facePoints);

    int autoTeethWhitening(Bitmap src, Bitmap dst, FacePoints facePoints, int size);

    int autoTeethWhiteningEx(Bitmap src, Bitmap dst, List<FacePoints> facePoints);

    int removeRedEyes(Bitmap src, Bitmap dst, int size, int gain, int sparse);

    int autoRemoveRedEyes(Bitmap src, Bitmap dst, FacePoints facePoints);

    int brightenEyes(Bitmap src, Bitmap dst, int size, int compensation, int sparse, int flag);

    int autoBrightenEyes(Bitmap src, Bitmap dst, FacePoints facePoints, int size);

    int autoBrightenEyesEx(Bitmap src, Bitmap dst, List<FacePoints> facePoints);

    int heightAdjustment(Bitmap src, Bitmap dst, int[] origPoint, int stretch, int[] newPoint);

    int slim(Bitmap src, Bitmap dst, int[] lip, int stretch, int[] newPoint);

    int faceLift(Bitmap src, Bitmap dst, int left, int width, int right, int flag, int height);

    int autoFaceLift(Bitmap src, Bitmap dst, FacePoints facePoints, int size);

    int autoFaceLiftEx(Bitmap src, Bitmap dst, List<FacePoints> facePoints);

    int resampleWithMask(Bitmap src, Bitmap dst, Bitmap mask, int flag, int size, Rect newRect);
}
