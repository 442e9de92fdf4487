/*
 * Face and body retouching operations that build int parameter blocks, often sized from the source
 * bitmap and filled from FacePoints, and pass them to the inherited process with opType OP_BEAUTY.
 * Many methods first replace the inherited scaledParams with one built from the source width and
 * height, and mark which parameter indices it should cover. The Ex variants pack one 100-int block
 * per face into a 1000-int array and send the face count as the single float. Some operations read
 * results back out of the params array after process returns, to update the caller's newPoint or
 * newRect.
 */
package com.torrorex.photo.image.effect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.Log;

import com.torrorex.photo.face.FacePoints;
import com.torrorex.photo.image.EditConstants;
import com.torrorex.photo.image.engine.BeautyProcess;
import com.torrorex.photo.image.engine.BitmapCache;
import com.torrorex.photo.image.engine.CacheManager;

import java.util.List;

public class BeautyEffect extends BaseFilterProcessor implements BeautyProcess {

    public BeautyEffect(Context context, EditConstants.Callback2 callback) {
        super(context, callback);
        opType = EditConstants.OpType.OP_BEAUTY;
    }

    /**
     * The op index is the BeautyOp declaration position, so reordering those constants changes the
     * requested operation.
     */
    private int opIndex (EditConstants.BeautyOp op) {
        return op.ordinal();
    }

    @Override
    public int removeAcneAndFreckle(Bitmap src, Bitmap dst, int mode, int blur, int retain) {
        // A null source gives a 0x0 size here rather than throwing, so the null reaches process
        // unchanged.
        int w = src == null ? 0 : src.getWidth();
        int h = src == null ? 0 : src.getHeight();
        // Int index 0 and float indices 1 and 2 are registered on a ScaledParams for the source
        // size, replacing any earlier one, before process is called.
        scaledParams = new ScaledParams(w, h)
                .addIntIndex(0).addFloatIndex(1).addFloatIndex(2);
        return process(src, dst, new int[]{mode, blur, retain}, new float[0], opIndex(EditConstants.BeautyOp.Bea_RemoveAcneAndFreckle), true);
    }

    @Override
    public int zoomEyes(Bitmap src, Bitmap dst, int size, int ovalFactor, int sigma, int sparse) {
        int w = src == null ? 0 : src.getWidth();
        int h = src == null ? 0 : src.getHeight();
        scaledParams = new ScaledParams(w, h)
                .addIntIndex(0).addFloatIndex(1).addFloatIndex(2);
        return process(src, dst, new int[]{size, ovalFactor, sigma, sparse}, new float[0], opIndex(EditConstants.BeautyOp.Bea_ZoomEyes), true);
    }

    @Override
    public int autoZoomEyes(Bitmap src, Bitmap dst, FacePoints facePoints, int size) {
        int w = src == null ? 0 : src.getWidth();
        int h = src == null ? 0 : src.getHeight();
        scaledParams = new ScaledParams(w, h);
        // Slot 0 holds size, slots 1 to 9 stay zero, and the rest of the 100 ints are left for
        // facePoints to fill.
        int[] params = new int[100];
        params[0] = size;
        // facePoints gets the positions 10 and 60, the values 10 and 12, and the new scaledParams;
        // facePoints must be non-null.
        facePoints.fillParams(params, 10, 60, 10, 12, scaledParams);
        return process(src, dst, params,
                new float[0], opIndex(EditConstants.BeautyOp.Bea_AutoZoomEyes), true);
    }

    @Override
    public int autoZoomEyesEx(Bitmap src, Bitmap dst, List<FacePoints> facePoints) {
        int w = src == null ? 0 : src.getWidth();
        int h = src == null ? 0 : src.getHeight();
        scaledParams = new ScaledParams(w, h);
        // 100 ints per face means at most 10 faces fit; an eleventh would write at index 1000 and
        // throw.
        int[] params = new int[1000];
        for (int i = 0; i < facePoints.size(); i++) {
            FacePoints points = facePoints.get(i);
            final int off = i*100;
            // Integer arithmetic: size 4 gives 5*30/5 = 30, and size 0 gives 30/5 = 6.
            params[off] = (points.getSize()+1)*30/5;
            Log.e("123", "TP_AutoZoomEyes:" + params[off]);
            points.fillParams(params, off+10, off+60, 10, 12, scaledParams);
        }
        // The face count is passed as the single float so the engine knows how many 100-int blocks
        // are filled.
        return process(src, dst, params, new float[]{facePoints.size()},
                opIndex(EditConstants.BeautyOp.Bea_AutoZoomEyesEx), true);
    }

    @Override
    public int autoTeethWhitening(Bitmap src, Bitmap dst, FacePoints facePoints, int size) {
        int w = src == null ? 0 : src.getWidth();
        int h = src == null ? 0 : src.getHeight();
        scaledParams = new ScaledParams(w, h);
        int[] params = new int[100];
        params[0] = size;
        // Same block layout as the eye calls, but with the values 36 and 8 in place of 10 and 12.
        facePoints.fillParams(params, 10, 60, 36, 8, scaledParams);
        return process(src, dst, params, new float[0],
                opIndex(EditConstants.BeautyOp.Bea_AutoTeethWhitening), true);
    }

    @Override
    public int autoTeethWhiteningEx(Bitmap src, Bitmap dst, List<FacePoints> facePoints) {
        int w = src == null ? 0 : src.getWidth();
        int h = src == null ? 0 : src.getHeight();
        scaledParams = new ScaledParams(w, h);
        int[] params = new int[1000];
        for (int i = 0; i < facePoints.size(); i++) {
            FacePoints points = facePoints.get(i);
            final int off = i*100;
            // For example, size 2 gives 2*100/4 = 50, and size 1 gives 25.
            params[off] = (points.getSize())*100/4;
            points.fillParams(params, off+10, off+60, 36, 8, scaledParams);
        }
        return process(src, dst, params, new float[]{facePoints.size()},
                opIndex(EditConstants.BeautyOp.Bea_AutoTeethWhiteningEx), true);
    }

    @Override
    public int removeRedEyes(Bitmap src, Bitmap dst, int size, int gain, int sparse) {
        int w = src == null ? 0 : src.getWidth();
        int h = src == null ? 0 : src.getHeight();
        scaledParams = new ScaledParams(w, h);
        // Only size (0) and gain (1) are registered for scaling; sparse at index 2 is not.
        scaledParams.addIntIndex(0).addIntIndex(1);
        return process(src, dst, new int[]{size, gain, sparse}, new float[0],
                opIndex(EditConstants.BeautyOp.Bea_RemoveRedEyes), true);
    }

    @Override
    public int autoRemoveRedEyes(Bitmap src, Bitmap dst, FacePoints facePoints) {
        int w = src == null ? 0 : src.getWidth();
        int h = src == null ? 0 : src.getHeight();
        scaledParams = new ScaledParams(w, h);
        int[] params = new int[100];
        // No size argument here, so slot 0 stays zero.
        facePoints.fillParams(params, 10, 60, 10, 12, scaledParams);
        return process(src, dst, params, new float[0],
                opIndex(EditConstants.BeautyOp.Bea_AutoRemoveRedEyes), true);
    }

    @Override
    public int brightenEyes(Bitmap src, Bitmap dst, int size, int compensation, int sparse, int flag) {
        // No ScaledParams is built here, so scaledParams keeps whatever an earlier call on this
        // object set.
        return process(src, dst, new int[]{size, compensation, sparse, flag}, new float[0],
                opIndex(EditConstants.BeautyOp.Bea_BrightenEyes), true);
    }

    @Override
    public int autoBrightenEyes(Bitmap src, Bitmap dst, FacePoints facePoints, int size) {
        int w = src == null ? 0 : src.getWidth();
        int h = src == null ? 0 : src.getHeight();
        scaledParams = new ScaledParams(w, h);
        int[] params = new int[100];
        params[0] = size;
        facePoints.fillParams(params, 10, 60, 10, 12, scaledParams);
        return process(src, dst, params, new float[0],
                opIndex(EditConstants.BeautyOp.Bea_AutoBrightenEyes), true);
    }

    @Override
    public int autoBrightenEyesEx(Bitmap src, Bitmap dst, List<FacePoints> facePoints) {
        int w = src == null ? 0 : src.getWidth();
        int h = src == null ? 0 : src.getHeight();
        scaledParams = new ScaledParams(w, h);
        int[] params = new int[1000];
        for (int i = 0; i < facePoints.size(); i++) {
            FacePoints points = facePoints.get(i);
            final int off = i*100;
            // Integer division before the +1: size 3 gives 27/4 = 6, plus 1, which is 7.
            params[off] = (points.getSize())*9/4 + 1;
            points.fillParams(params, off+10, off+60, 10, 12, scaledParams);
        }
        return process(src, dst, params, new float[]{facePoints.size()},
                opIndex(EditConstants.BeautyOp.Bea_AutoBrightenEyesEx), true);
    }

    @Override
    public int heightAdjustment(Bitmap src, Bitmap dst, int[] origPoint, int stretch, int[] newPoint) {
        int len = origPoint.length;
        // Layout: stretch at 0, newPoint[0] at 1, the origPoint count at 2, and the points from
        // slot 3. That leaves room for at most 97 values.
        int params[] = new int[100];
        params[0] = stretch;
        params[1] = newPoint[0];
        params[2] = len;
        for (int i = 0; i < len; i++) {
            params[i + 3] = origPoint[i];
        }
        int result = process(src, dst, params, new float[0], opIndex(EditConstants.BeautyOp.Bea_HeightAdjustment), true);
        // params[1] is read back after process, so anything written there during process becomes
        // the caller's newPoint[0]; the result code is returned separately.
        newPoint[0] = params[1];
        return result;
    }

    @Override
    public int slim(Bitmap src, Bitmap dst, int[] lip, int stretch, int[] newPoint) {
        int len = lip.length;
        // Layout: stretch at 0, newPoint[0] and newPoint[1] at 1 and 2, the lip count at 3, and
        // the lip values from slot 4, with room for at most 96.
        int params[] = new int[100];
        params[0] = stretch;
        params[1] = newPoint[0];
        params[2] = newPoint[1];
        params[3] = len;
        for (int i = 0; i < len; i++) {
            params[i + 4] = lip[i];
        }
        int result = process(src, dst, params, new float[0], opIndex(EditConstants.BeautyOp.Bea_Slim), true);
        // Both newPoint entries are read back from slots 1 and 2 after process, so newPoint must
        // have at least two elements.
        newPoint[0] = params[1];
        newPoint[1] = params[2];
        return result;
    }

    @Override
    public int faceLift(Bitmap src, Bitmap dst, int left, int width, int right, int flag, int height) {
        int w = src == null ? 0 : src.getWidth();
        int h = src == null ? 0 : src.getHeight();
        scaledParams = new ScaledParams(w, h);
        // Indices 0 to 3 (left, width, right, flag) are registered for scaling; height at index 4
        // is not.
        scaledParams.addIntIndex(0).addIntIndex(1).addIntIndex(2).addIntIndex(3);
        return process(src, dst, new int[]{left, width, right, flag, height}, new float[0],
                opIndex(EditConstants.BeautyOp.Bea_FaceLift), true);
    }

    @Override
    public int autoFaceLift(Bitmap src, Bitmap dst, FacePoints facePoints, int size) {
        int w = src == null ? 0 : src.getWidth();
        int h = src == null ? 0 : src.getHeight();
        scaledParams = new ScaledParams(w, h);
        int[] params = new int[100];
        params[0] = size;
        // Uses the values 5 and 5 where the eye calls use 10 and 12.
        facePoints.fillParams(params, 10, 60, 5, 5, scaledParams);
        return process(src, dst, params, new float[0],
                opIndex(EditConstants.BeautyOp.Bea_AutoFaceLift), true);
    }

    @Override
    public int autoFaceLiftEx(Bitmap src, Bitmap dst, List<FacePoints> facePoints) {
        int w = src == null ? 0 : src.getWidth();
        int h = src == null ? 0 : src.getHeight();
        scaledParams = new ScaledParams(w, h);
        int[] params = new int[1000];
        for (int i = 0; i < facePoints.size(); i++) {
            FacePoints points = facePoints.get(i);
            final int off = i*100;
            // For example, size 2 gives 3 in the block's first slot.
            params[off] = points.getSize()+1;
            points.fillParams(params, off+10, off+60, 5, 5, scaledParams);
        }
        return process(src, dst, params, new float[]{facePoints.size()},
                opIndex(EditConstants.BeautyOp.Bea_AutoFaceLiftEx), true);
    }

    @Override
    public int resampleWithMask(Bitmap src, Bitmap dst, Bitmap mask, int flag, int size, Rect newRect) {
        // When useMaskCache is set, the mask is saved in the shared cache under MASK_CACHE_TMP,
        // and that name is stored in both maskCacheName and paramString, which stay set for later
        // calls on this object.
        if (useMaskCache) {
            BitmapCache cache = CacheManager.getInstance(context);
            maskCacheName = "MASK_CACHE_TMP";
            paramString = "MASK_CACHE_TMP";
            cache.saveBitmap(mask, maskCacheName);
        }
        // Slots 2 to 5 start at zero and are read back after process as left, top, width and
        // height.
        int[] params = {flag, size, 0, 0, 0, 0};
        // Uses the process overload that also takes the mask bitmap.
        int result = process(src, dst, mask, params, new float[0],
                opIndex(EditConstants.BeautyOp.Bea_ResampleWithMask), true);
        // right and bottom are offsets from left and top. For example, slots 2 to 5 of 10, 20,
        // 100, 50 give Rect(10, 20, 110, 70). newRect must be non-null.
        newRect.left = params[2];
        newRect.top = params[3];
        newRect.right = newRect.left + params[4];
        newRect.bottom = newRect.top + params[5];
        return result;
    }
}
