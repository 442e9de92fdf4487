package com.torrorex.photo.image.javachannel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.text.TextUtils;

import com.torrorex.photo.image.EditConstants;
import com.torrorex.photo.image.engine.BitmapCache;
import com.torrorex.photo.image.engine.CacheManager;
import com.torrorex.photo.image.impl.DecolorProcessImpl;

/**
 * Back end of the Java channel: unpacks an operation's arrays and runs it on bitmaps in memory
 * (run) or on cache entries (runFiles). Subclasses handle the operations; an operation they don't
 * handle gives -31, an exception -32.
 */
public abstract class EditProcessBase {
    protected Context context;
    protected EditConstants.OpType opType;
    /**
     * Brush masks handed to the operation. maskA, when still set after the operation, limits its
     * result: the source shows where maskA is white (the edit screens' masks).
     */
    protected Bitmap maskA;
    protected Bitmap maskB;
    protected String params;
    /**
     * A new bitmap made by the operation (e.g. a crop); null when it drew into the destination.
     */
    protected Bitmap resultBitmap;
    protected int level;

    public EditProcessBase() {
    }

    public void setup(Context context, EditConstants.OpType opType, int level, String params) {
        this.context = context;
        this.opType = opType;
        this.level = level;
        this.params = params;
    }

    public void setMask(Bitmap mask) {
        if (maskA == null) {
            maskA = mask;
        } else {
            maskB = mask;
        }
    }

    protected abstract boolean isEditJavaOp(int op_index);

    protected int processEdit(Bitmap mSrc, Bitmap mDst, int[] value, float[] flValue, String[] strValue, int op_index, boolean b) {
        return -31;
    }

    protected int processBitmaps(Bitmap mSrc, Bitmap mDst, Bitmap mMask, int[] value, float[] flValue, String[] path, int op_index, boolean b) {
        return -31;
    }

    /**
     * Runs the operation on the cache entry imgIn and stores the result under imgOut.
     */
    protected int processFile(String imgIn, String imgOut, int[] value, float[] flValue, String[] strValue, int op_index, boolean b) {
        return processCached(imgIn, imgOut, null, value, flValue, strValue, op_index, b);
    }

    /**
     * As processFile, with the cache entry maskPath as the operation's extra bitmap, or, for an
     * operation on two bitmaps, as the mask that limits its result.
     */
    protected int processFileWithMask(String imgIn, String imgOut, String maskPath, int[] p_nValue, float[] possParams,
                                      String[] strParams, int nParam, boolean bRet) {
        return processCached(imgIn, imgOut, maskPath, p_nValue, possParams, strParams, nParam, bRet);
    }

    private int processCached(String imgIn, String imgOut, String maskPath, int[] value, float[] flValue,
                              String[] strValue, int op_index, boolean b) {
        if (TextUtils.isEmpty(imgIn) || TextUtils.isEmpty(imgOut)) {
            return -21;
        }
        BitmapCache cache = CacheManager.getInstance(context);
        Bitmap src = cache.loadBitmap(imgIn);
        if (src == null) {
            return -22;
        }
        Bitmap mask = null;
        if (maskPath != null) {
            mask = cache.loadBitmap(maskPath);
            if (mask == null) {
                src.recycle();
                return -23;
            }
        }
        Bitmap dst = src.copy(Bitmap.Config.ARGB_8888, true);
        int status = dispatch(src, dst, mask, value, flValue, strValue, op_index, b);
        if (status == 0) {
            postProcess(src, dst);
            if (!cache.saveBitmap(takeResult(dst), imgOut)) {
                status = -24;
            }
        }
        src.recycle();
        dst.recycle();
        if (mask != null) {
            if (maskA == mask) {
                maskA = null;
            }
            mask.recycle();
        }
        if (resultBitmap != null) {
            resultBitmap.recycle();
        }
        return status;
    }

    private int dispatch(Bitmap src, Bitmap dst, Bitmap mask, int[] value, float[] flValue, String[] strValue,
                         int op_index, boolean b) {
        try {
            int status = -31;
            if (mask != null) {
                status = processBitmaps(src, dst, mask, value, flValue, strValue, op_index, b);
            }
            if (status == -31) {
                // A two-bitmap operation: the extra bitmap, if any, limits its result.
                if (mask != null) {
                    maskA = mask;
                }
                status = processEdit(src, dst, value, flValue, strValue, op_index, b);
            }
            return status;
        } catch (Exception e) {
            e.printStackTrace();
            return -32;
        }
    }

    /**
     * The bitmap to keep: a result of another size than dst (a crop, a rotation), else dst.
     */
    private Bitmap takeResult(Bitmap dst) {
        if (resultBitmap != null && !resultBitmap.isRecycled()
                && (resultBitmap.getWidth() != dst.getWidth() || resultBitmap.getHeight() != dst.getHeight())) {
            return resultBitmap;
        }
        return dst;
    }

    /**
     * Brings a result bitmap of the destination's size into dst, then limits dst by maskA.
     */
    protected void postProcess(Bitmap mSrc, Bitmap mDst) {
        if (resultBitmap != null && !resultBitmap.isRecycled() && resultBitmap != mDst
                && resultBitmap.getWidth() == mDst.getWidth() && resultBitmap.getHeight() == mDst.getHeight()) {
            new Canvas(mDst).drawBitmap(resultBitmap, 0, 0, null);
        }
        if (maskA != null && !maskA.isRecycled()) {
            new DecolorProcessImpl().render(mSrc, mDst, maskA, mDst, 0);
        }
    }

    /**
     * Runs operation op_index on bitmaps in memory; mMask is the operation's extra bitmap.
     */
    public int run(Bitmap mSrc, Bitmap mDst, Bitmap mMask, int[] value, float[] flValue, int op_index, boolean b) {
        if (!isEditJavaOp(op_index)) {
            return -31;
        }
        int status = dispatch(mSrc, mDst, mMask, value, flValue, null, op_index, b);
        if (status == 0 && mDst != null && !mDst.isRecycled() && mDst.isMutable()) {
            if (resultBitmap != null && !resultBitmap.isRecycled() && resultBitmap != mDst
                    && (resultBitmap.getWidth() != mDst.getWidth() || resultBitmap.getHeight() != mDst.getHeight())) {
                new Canvas(mDst).drawBitmap(resultBitmap, null, new Rect(0, 0, mDst.getWidth(), mDst.getHeight()), null);
            }
            postProcess(mSrc, mDst);
        }
        return status;
    }

    /**
     * Runs operation op_index on the cache entries imgIn into imgOut; maskPath names the cached
     * extra bitmap, or is empty.
     */
    public int runFiles(String imgIn, String imgOut, String maskPath, int[] value, float[] flValue, int op_index, boolean b) {
        if (!isEditJavaOp(op_index)) {
            return -31;
        }
        if (TextUtils.isEmpty(maskPath)) {
            return processFile(imgIn, imgOut, value, flValue, null, op_index, b);
        }
        return processFileWithMask(imgIn, imgOut, maskPath, value, flValue, null, op_index, b);
    }
}
