/*
 * Runs the Java-channel image edits by mapping an EditJavaOp ordinal to one branch, unpacking
 * positional int, float and string arguments, and passing them to a newly built JavaEditProcessor.
 * processEdit handles edits on a source and destination bitmap, and processBitmaps handles edits
 * that also take a mask bitmap. processFile and processFileWithMask wrap a few ops with loading
 * from and saving to paths through the shared BitmapCache, and hand every other op to the base
 * class. Output travels back as an int status, where 0 is treated as success, and through the
 * inherited resultBitmap field when a processor supplies a separate result. The inherited maskA
 * and maskB fields are handed to processors and maskA is cleared after some successful ops.
 */
package com.torrorex.photo.image.javachannel;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.Log;

import com.torrorex.photo.image.BaseProcess.ProcessMode;
import com.torrorex.photo.image.BitmapEngine;
import com.torrorex.photo.image.EditConstants;
import com.torrorex.photo.image.EditConstants.EditJavaOp;
import com.torrorex.photo.image.engine.BitmapCache;
import com.torrorex.photo.image.engine.CacheManager;
import com.torrorex.photo.image.engine.MaskParams;

/**
 * Java效果操作处理类
 */
public class EditJavaProcess extends EditProcessBase {

    /**
     * Accepts an op only when this process is set to the OP_EDITJAVA type and the index lies
     * strictly between the EditJava_None and EditJava_Test ordinals, so both boundary entries and
     * anything after Test are rejected.
     */
    @Override
    protected boolean isEditJavaOp(int op_index) {
        return opType == EditConstants.OpType.OP_EDITJAVA && op_index > EditConstants.EditJavaOp.EditJava_None.ordinal() && op_index < EditConstants.EditJavaOp.EditJava_Test.ordinal();
    }

    /**
     * Dispatches one single-bitmap edit: the op ordinal picks a branch, and each branch reads its
     * arguments from fixed positions in value, flValue and params. An unmatched op returns -31.
     * Branches that copy the processor's result bitmap into the inherited resultBitmap field let
     * processFile save that bitmap instead of mDst.
     */
    @Override
    protected int processEdit(Bitmap mSrc, Bitmap mDst, int[] value, float[] flValue, String[] strValue, int op_index, boolean b) {
        int status = 0;
        // values()[op_index] throws ArrayIndexOutOfBoundsException for an ordinal outside the
        // enum, so callers must pass a valid EditJavaOp ordinal.
        EditJavaOp op = EditJavaOp.values()[op_index];
        if (op == EditJavaOp.EditJava_MaskBlur) {
            // value[0] is a MaskMode ordinal and value[8] a ProcessMode ordinal; the seven ints
            // between them are passed through in order, with value[6] turned into a flag by
            // testing for a positive number.
            MaskParams.MaskMode maskMode = MaskParams.MaskMode.values()[value[0]];
            int nMaskColor = value[1];
            int nMaskAlpha = value[2];
            int nBtWidth = value[3];
            int nBtRadius = value[4];
            int nBtAlpha = value[5];
            boolean bBtHard = value[6] > 0;
            int nFtSize = value[7];
            ProcessMode modeSetp = ProcessMode.values()[value[8]];
            // A fresh processor is built for every call, so nothing carries over between edits
            // apart from the masks, params and resultBitmap held on this object.
            JavaEditProcessor app = new JavaEditProcessor(context, EditConstants.Callback2.Channel_Java);
            status = app.maskBlur(mSrc, mDst, maskMode, nMaskColor, nMaskAlpha, nBtWidth, nBtRadius, nBtAlpha, bBtHard, nFtSize, modeSetp);
        } else if (op == EditJavaOp.EditJava_MaskColor) {
            MaskParams.MaskMode maskMode = MaskParams.MaskMode.values()[value[0]];
            int nMaskColor = value[1];
            int nMaskAlpha = value[2];
            int nBtWidth = value[3];
            int nBtRadius = value[4];
            int nBtAlpha = value[5];
            boolean bBtHard = value[6] > 0;
            int nFtSize = value[7];
            int nFtFeather = value[8];
            // This branch reads ten ints: value[8] is the feather size, and the ProcessMode
            // ordinal moves to value[9].
            int noSerr = value[9];
            Log.d("editor-maskcolornew", "wh" + mSrc.getWidth() + ":" + mSrc.getHeight() + "===" + nMaskColor + ":" + nMaskAlpha + "===" + nBtRadius + ":" + nBtAlpha);
            ProcessMode modeSetp = ProcessMode.values()[noSerr];
            JavaEditProcessor app = new JavaEditProcessor(context, EditConstants.Callback2.Channel_Java);
            status = app.maskColor(mSrc, mDst, maskMode, nMaskColor, nMaskAlpha, nBtWidth, nBtRadius, nBtAlpha, bBtHard, nFtSize, nFtFeather, modeSetp);
        } else if (op == EditJavaOp.EditJava_Crop) {
            JavaEditProcessor app = new JavaEditProcessor(context, EditConstants.Callback2.Channel_Java);
            // Both inherited masks are handed to the processor in this order, maskA first and then
            // maskB, before the crop runs.
            app.setMask(maskA);
            app.setMask(maskB);
            int nLeft = value[0];
            int nTop = value[1];
            int nWidth = value[2];
            int nHeight = value[3];
            // The crop arrives as left, top, width, height and is turned into edge coordinates;
            // for example {10, 20, 100, 50} becomes Rect(10, 20, 110, 70).
            Rect rtCrop = new Rect(nLeft, nTop, nLeft + nWidth, nTop + nHeight);
            status = app.crop(mSrc, mDst, rtCrop);
            resultBitmap = app.getResultBitmap();
        } else if (op == EditJavaOp.EditJava_Roation) {
            JavaEditProcessor app = new JavaEditProcessor(context, EditConstants.Callback2.Channel_Java);
            // value[0] and value[1] become direction flags by testing for a positive number,
            // value[2] is the angle passed as nDegree, and value[3] is one more flag.
            boolean bLeft = (value[0] > 0);
            boolean bVertical = (value[1] > 0);
            int nDegree = value[2];
            status = app.rotate(mSrc, mDst, bLeft, bVertical, nDegree, value[3] > 0);
            resultBitmap = app.getResultBitmap();
        } else if (op == EditJavaOp.EditJava_Perspective) {
            JavaEditProcessor app = new JavaEditProcessor(context, EditConstants.Callback2.Channel_Java);
            // The three floats come from flValue[0..2], while the two ints passed between roty and
            // k1 are value[0] and value[1].
            float rotx = flValue[0];
            float roty = flValue[1];
            float k1 = flValue[2];
            status = app.perspective(mSrc, mDst, rotx, roty, value[0], value[1], k1);
            resultBitmap = app.getResultBitmap();
        } else if (op == EditJavaOp.EditJava_FilmTxt) {
            JavaEditProcessor app = new JavaEditProcessor(context, EditConstants.Callback2.Channel_Java);
            // Reads ints value[0] through value[14], then params, flValue[0] and flValue[1], then
            // value[15]. processFile also treats value[2] and value[3] as the output width and
            // height for this op.
            status = app.filmText(mSrc, mDst, value[0], value[1], value[2], value[3], value[4], value[5], value[6], value[7]
                    , value[8], value[9], value[10], value[11], value[12], value[13], value[14], params, flValue[0], flValue[1], value[15]);
            // The processor's result is kept only on success, so a failed run leaves resultBitmap
            // as it was.
            if (status == 0) {
                resultBitmap = app.getResultBitmap();
            }
        } else if (op == EditJavaOp.EditJava_LiqufySmall) {
            JavaEditProcessor app = new JavaEditProcessor(context, EditConstants.Callback2.Channel_Java);
            status = app.liquify(mSrc, mDst, value[0], value[1], value[2]);
        } else if (op == EditJavaOp.EditJava_BorderFull) {
            JavaEditProcessor app = new JavaEditProcessor(context, EditConstants.Callback2.Channel_Java);
            app.setParams(params);
            // toRect reads four consecutive ints, so value is laid out as a flag at 0, rects at 1
            // and 5, an int at 9, a flag at 10, rects at 11, 15 and 19, ints at 23 to 25, rects at
            // 26 and 30, and an int at 34, which makes 35 ints in all.
            status = app.drawBorder(mSrc, mDst,   value[0]>0, toRect(value, 1), toRect(value, 5), value[9], value[10] > 0,
                 params, toRect(value, 11), toRect(value, 15), toRect(value, 19), value[23], value[24], value[25],
                 toRect(value, 26),  toRect(value, 30),value[34],flValue[0]);
            if (status == 0) {
                resultBitmap = app.getResultBitmap();
            }
        }else if (op == EditJavaOp.EditJava_StickerDraw) {
            JavaEditProcessor app = new JavaEditProcessor(context, EditConstants.Callback2.Channel_Java);
            app.setMask(maskA);
            app.setMask(maskB);

            String[] strsId;
            // The empty check gives a zero-length id array, because splitting an empty string
            // would return one empty element instead.
            if (TextUtils.isEmpty(params)) {
                strsId = new String[0];
            } else {
                // split takes a regular expression, and "_,=" has no special characters, so it
                // splits on that exact three-character sequence and drops trailing empty pieces.
                strsId = params.split("_,=");
            }
            int bottomBlack = value[0];
            int topBlack = value[1];
            // After the two black values, value[2] holds the sticker count n, followed by four
            // blocks of n ints each: indexes, drawable indexes, align flags and layer positions.
            // For n = 2, the indexes sit at 3–4, drawables at 5–6, flags at 7–8 and positions at
            // 9–10.
            int sCount = value[2];
            int[] sIndex = new int[sCount];
            int[] sDrawableIndex = new int[sCount];
            boolean[] orAlign = new boolean[sCount];
            int[] sLayerPos = new int[sCount];
            for (int i = 0; i < sCount; i++) {
                sIndex[i] = value[3 + i];
                sDrawableIndex[i] = value[3 + i + sCount];
                orAlign[i] = value[3 + i + sCount * 2] > 0;
                sLayerPos[i] = value[3 + i + sCount * 3];
            }
            // Each sticker takes nine consecutive floats from flValue as a 3x3 matrix in the
            // row-major order that Matrix.setValues expects. Sticker i reads flValue[9i] to
            // flValue[9i+8], so flValue must hold at least 9n entries.
            Matrix[] matrixs = new Matrix[sCount];
            for (int i = 0; i < sCount; i++) {
                float[] values = new float[9];
                for (int j = 0; j < 9; j++) {
                    values[j] = flValue[i * 9 + j];
                }
                matrixs[i] = new Matrix();
                matrixs[i].setValues(values);
            }

            status = app.drawStickers(context, mSrc, mDst, bottomBlack, topBlack, sIndex, sDrawableIndex, matrixs, strsId, orAlign, sLayerPos);
            if (status == 0) maskA = null; // drawStickers applies the sticker mask itself
        } else if (op == EditJavaOp.EditJava_LayerDraw) {
            JavaEditProcessor app = new JavaEditProcessor(context, EditConstants.Callback2.Channel_Java);
            app.setMask(maskA);
            app.setMask(maskB);
            String[] strsId;
            if (TextUtils.isEmpty(params)) {
                strsId = new String[0];
            } else {
                strsId = params.split("_,=");
            }
            int bottomBlack = value[0];
            int topBlack = value[1];
            // This uses the same value and flValue layout as the sticker branch, but maskA is kept
            // after the call.
            int sCount = value[2];
            int[] sIndex = new int[sCount];
            int[] sDrawableIndex = new int[sCount];
            boolean[] orAlign = new boolean[sCount];
            int[] sLayerPos = new int[sCount];
            for (int i = 0; i < sCount; i++) {
                sIndex[i] = value[3 + i];
                sDrawableIndex[i] = value[3 + i + sCount];
                orAlign[i] = value[3 + i + sCount * 2] > 0;
                sLayerPos[i] = value[3 + i + sCount * 3];
            }
            Matrix[] matrixs = new Matrix[sCount];
            for (int i = 0; i < sCount; i++) {
                float[] values = new float[9];
                for (int j = 0; j < 9; j++) {
                    values[j] = flValue[i * 9 + j];
                }
                matrixs[i] = new Matrix();
                matrixs[i].setValues(values);
            }

            status = app.drawLayers(context, mSrc, mDst, bottomBlack, topBlack, sIndex, sDrawableIndex, matrixs, strsId);
        } else if (op == EditJavaOp.EditJava_Halo) {
            JavaEditProcessor app = new JavaEditProcessor(context, EditConstants.Callback2.Channel_Java);
            // The same params string is given to the processor through setParams and also passed
            // directly as an argument.
            app.setParams(params);
            // The argument order mixes the two arrays: ints value[0..3], then flValue[0],
            // value[4], flValue[1] and flValue[2].
            status = app.drawHalo(context, mSrc, mDst, params, value[0], value[1], value[2], value[3], flValue[0], value[4], flValue[1], flValue[2]);
        } else if (op == EditJavaOp.EditJava_TextDraw) {
            JavaEditProcessor app = new JavaEditProcessor(context, EditConstants.Callback2.Channel_Java);
            int bottomBlack = value[0];
            int topBlack = value[1];
            // Unlike the sticker layout, every int from index 3 onward goes into sLayerPos, and
            // the count is passed on separately.
            int sCount = value[2];
            int[] sLayerPos = new int[value.length - 3];
            for (int i = 0; i < sLayerPos.length; i++) {
                sLayerPos[i] = value[i + 3];
            }
            String[] path = params.split("_,=");
            status = app.drawText(context, mSrc, mDst, bottomBlack, topBlack, sLayerPos, flValue, path, sCount);
        } else if (op == EditJavaOp.EditJava_DecalsDraw) {
            JavaEditProcessor app = new JavaEditProcessor(context, EditConstants.Callback2.Channel_Java);
            int bottomBlack = value[0];
            int topBlack = value[1];
            int sCount = value[2];
            int[] sLayerPos = new int[value.length - 3];
            for (int i = 0; i < sLayerPos.length; i++) {
                sLayerPos[i] = value[i + 3];
            }
            String[] path = params.split("_,=");
            status = app.drawDecals(context, mSrc, mDst, bottomBlack, topBlack, sLayerPos, flValue, path, sCount);
        } else if (op == EditJavaOp.EditJava_ShapeMaskDraw) {
            JavaEditProcessor app = new JavaEditProcessor(context, EditConstants.Callback2.Channel_Java);
            int bottomBlack = value[0];
            int topBlack = value[1];
            // There is no count here, so sLayerPos takes every int after the two black values.
            int[] sLayerPos = new int[value.length - 2];
            for (int i = 0; i < sLayerPos.length; i++) {
                sLayerPos[i] = value[i + 2];
            }
            String[] path = params.split("_,=");
            status = app.drawShapeMask(context, mSrc, mDst, bottomBlack, topBlack, sLayerPos, flValue, path);
        } else if (op == EditJavaOp.EditJava_Slim) {
            JavaEditProcessor app = new JavaEditProcessor(context, EditConstants.Callback2.Channel_Java);
            int sSlimType = value[0];
            int sSlimRadius = value[1];
            // value[0] is the slim type and value[1] the radius, and all remaining ints become
            // layer positions.
            int[] sLayerPos = new int[value.length - 2];
            for (int i = 0; i < sLayerPos.length; i++) {
                sLayerPos[i] = value[i + 2];
            }
            status = app.slim(context, mSrc, mDst, sSlimType, sLayerPos, sSlimRadius);
            if (status == 0) {
                resultBitmap = app.getResultBitmap();
            }
        }else if(op==EditJavaOp.EditJava_LowPoly){
            JavaEditProcessor app = new JavaEditProcessor(context, EditConstants.Callback2.Channel_Java);
            // Only the first two floats are used, and resultBitmap is not touched.
            status = app.lowPoly(mSrc, mDst, flValue[0], flValue[1]);
        }else if(op==EditJavaOp.EditJava_DrawCity){
            JavaEditProcessor app = new JavaEditProcessor(context, EditConstants.Callback2.Channel_Java);
            int order = value[0];
            status = app.drawCity(context, mSrc, mDst, order, params);
        }else if(op==EditJavaOp.EditJava_DrawCutoutNext){
            JavaEditProcessor app = new JavaEditProcessor(context, EditConstants.Callback2.Channel_Java);
            // flValue and params are passed whole, and the processor's result is kept only when
            // the call returns 0.
            status = app.cutoutNext(context, mSrc, mDst, flValue, params);
            if (status == 0) {
                resultBitmap = app.getResultBitmap();
            }
        }else if(op==EditJavaOp.EditJava_DrawFaceClean){
            JavaEditProcessor app = new JavaEditProcessor(context, EditConstants.Callback2.Channel_Java);
            status = app.faceClean(context, mSrc, mDst, params);
        }else if(op==EditJavaOp.EditJava_DrawSketch){
            JavaEditProcessor app = new JavaEditProcessor(context, EditConstants.Callback2.Channel_Java);
            status = app.drawSketch(context, mSrc, mDst, value, params);
        }
        else if(op==EditJavaOp.EditJava_FilterCutting) {
            JavaEditProcessor app = new JavaEditProcessor(context, EditConstants.Callback2.Channel_Java);
            status = app.filterCutting(context, mSrc, mDst, value, flValue, params);
        }else if(op==EditJavaOp.EditJava_SelectiveColor){
            JavaEditProcessor app = new JavaEditProcessor(context, EditConstants.Callback2.Channel_Java);
            // Passes value[0] through value[35] in order as ints, and value[36] as a flag, so
            // value must hold at least 37 entries.
            status = app.selectiveColor(context, mSrc, mDst,value[0],value[1],value[2],value[3],value[4],
                    value[5],value[6],value[7],value[8],value[9],value[10],value[11],value[12],
                    value[13],value[14],value[15],value[16],value[17],value[18],value[19],
                    value[20],value[21],value[22],value[23],value[24],value[25],value[26],
                    value[27],value[28],value[29],value[30],value[31],value[32],value[33],
                    value[34],value[35],value[36]>0);
        }else if(op==EditJavaOp.EditJava_ChannelMixer){
            JavaEditProcessor app = new JavaEditProcessor(context, EditConstants.Callback2.Channel_Java);
            // Passes exactly twelve ints, value[0] through value[11], in order.
            status = app.channelMixer(context, mSrc, mDst, value[0], value[1], value[2], value[3], value[4],
                    value[5], value[6], value[7], value[8], value[9], value[10], value[11]);
        }else if(op==EditJavaOp.EditJava_HSL){
            JavaEditProcessor app = new JavaEditProcessor(context, EditConstants.Callback2.Channel_Java);
            // Passes value[0] through value[21] as ints and value[22] as a flag, so value must
            // hold at least 23 entries.
            status = app.adjustHsl(context, mSrc, mDst,value[0],value[1],value[2],value[3],value[4],
                    value[5],value[6],value[7],value[8],value[9],value[10],value[11],value[12],
                    value[13],value[14],value[15],value[16],value[17],value[18],value[19],
                    value[20],value[21],value[22]>0);
        }else if(op==EditJavaOp.EditJava_Collage){
            JavaEditProcessor app = new JavaEditProcessor(context, EditConstants.Callback2.Channel_Java);
            // flValue[0] is the single scale, and the remaining floats are copied as they are into
            // scale2.
            float scale = flValue[0];
            float[] scale2 = new float[flValue.length-1];
            System.arraycopy(flValue,1,scale2,0,flValue.length-1);
            int idxInt1 = 0;
            int idxInt2 = 0;
            int idxInt3 = 0;
            // -999 separates the three int groups
            for (int i=0; i<value.length; ++i) {
                // The first separator's index is the length of group one, and the gap before the
                // second separator is the length of group two. For {1, 2, -999, 3, -999, 4, 5, 6},
                // idxInt1 is 2 and idxInt2 is 4 − 3 = 1. Any separators after the second are
                // ignored.
                if (value[i]==-999) {
                    if (idxInt1==0) idxInt1 = i;
                    else if (idxInt2==0) idxInt2 = i-(idxInt1+1);
                }
            }
            // Group three is whatever remains after both groups and two separators, so the example
            // gives 8 − (1 + 2 + 2) = 3. That splits the array into {1, 2}, {3} and {4, 5, 6}.
            idxInt3 = value.length-(idxInt2+idxInt1+2);
            int[] value1 = new int[idxInt1];
            int[] value2 = new int[idxInt2];
            int[] value3 = new int[idxInt3];
            System.arraycopy(value,0,value1,0,idxInt1);
            System.arraycopy(value,idxInt1+1,value2,0,idxInt2);
            System.arraycopy(value,idxInt1+1+idxInt2+1,value3,0,idxInt3);
            // strs[1] is read, so params must contain at least one "&&"; the -1 limit keeps an
            // empty second list ("a;&&") as "". Each side is a ";"-separated list.
            String[] strs = params.split("&&", -1);
            String[] path1 = strs[0].split(";");
            String[] path2 = strs[1].split(";");
            status = app.collage(context,mSrc, mDst, scale, value1, value2, scale2, path1, path2, value3);
            if(status==0){
                resultBitmap= app.getResultBitmap();
            }
        }else if(op==EditJavaOp.EditJava_Collage_Mirror){
            JavaEditProcessor app = new JavaEditProcessor(context, EditConstants.Callback2.Channel_Java);
            float scale = flValue[0];
            float[] scale2 = new float[flValue.length-1];
            System.arraycopy(flValue,1,scale2,0,flValue.length-1);
            int idxInt1 = 0;
            int idxInt2 = 0;
            int idxInt3 = 0;
            // value[0] is taken out as bottomBlack, so the separator scan starts at index 1 and
            // every offset below is shifted by one.
            int bottomBlack = value[0];
            for (int i=1; i<value.length; ++i) {
                if (value[i]==-999) {
                    // Worked through for {9, 1, 2, -999, 3, -999, 4, 5}: the first separator at 3
                    // gives idxInt1 = 2, and the second at 5 gives idxInt2 = 5 − 3 − 1 = 1.
                    if (idxInt1==0) idxInt1 = i-1;
                    else if (idxInt2==0) idxInt2 = i-(idxInt1+1)-1;
                }
            }
            // This subtracts the extra leading entry, giving 8 − (1 + 2 + 2) − 1 = 2 for the
            // example above. The copies then take {1, 2} from index 1, {3} from index 4 and {4, 5}
            // from index 6.
            idxInt3 = value.length-(idxInt2+idxInt1+2)-1;
            int[] value1 = new int[idxInt1];
            int[] value2 = new int[idxInt2];
            int[] value3 = new int[idxInt3];
            System.arraycopy(value,1,value1,0,idxInt1);
            System.arraycopy(value,1+idxInt1+1,value2,0,idxInt2);
            System.arraycopy(value,1+idxInt1+1+idxInt2+1,value3,0,idxInt3);
            // Same "&&" and ";" layout as the plain collage, so params must again contain "&&" for
            // strs[1] to exist.
            String[] strs = params.split("&&", -1);
            String[] path1 = strs[0].split(";");
            String[] path2 = strs[1].split(";");
            status = app.mirrorCollage(context,mSrc, mDst, bottomBlack, scale, value1, value2, scale2, path1, path2, value3);
            if(status==0){
                resultBitmap= app.getResultBitmap();
            }
        }
        else status = -31;
        return status;
    }

    /**
     * Builds a Rect from four consecutive ints starting at index, read as left, top, right and
     * bottom, so value needs at least index + 4 entries.
     */
    private Rect toRect(int[] value, int index){
        return new Rect(value[0+index],value[1+index],value[2+index],value[3+index]);
    }

    /**
     * Handles only the film-text op itself: it checks that both paths are non-empty (-21
     * otherwise) and that the requested size is positive (-25). It then loads the source (-22 if
     * that fails), renders into a new ARGB_8888 bitmap, and saves on success. Every other op is
     * handed to the base class.
     */
    @Override
    protected int processFile(String imgIn,
                              String imgOut, int[] value, float[] flValue, String[] strValue,
                              int op_index, boolean b) {
        if (EditJavaOp.values()[op_index] == EditJavaOp.EditJava_FilmTxt){
            if (TextUtils.isEmpty(imgIn) ||  TextUtils.isEmpty(imgOut)){
                return -21;
            }
            // value[2] and value[3] are the output width and height, and processEdit receives the
            // same array, so these entries serve both the canvas size and the film-text call.
            int nWidth = value[2], nHeight = value[3];
            if (nWidth <= 0 || nHeight <= 0) {
                return -25;
            }

            BitmapCache cache = CacheManager.getInstance(context);
            Bitmap mSrc = cache.loadBitmap(imgIn);
            if (mSrc == null){
                return -22;
            }
            Bitmap mDst = Bitmap.createBitmap(nWidth, nHeight, Bitmap.Config.ARGB_8888);
            int status = processEdit(mSrc, mDst, value, flValue, strValue, op_index, b);
            if (status == 0){
                // The isRecycled check matters because this method recycles resultBitmap after
                // saving without clearing the field, so a later call can still find the old,
                // recycled bitmap there. In that case mDst is saved instead.
                if (resultBitmap == null || resultBitmap.isRecycled()){
                    cache.saveBitmap(mDst, imgOut);
                }else{
                    cache.saveBitmap(resultBitmap, imgOut);
                }
            }
            // The source, the destination and any result bitmap are recycled whether or not the
            // edit succeeded.
            if (mSrc != null ){
                mSrc.recycle();
            }
            if (mDst != null){
                mDst.recycle();
            }
            if (resultBitmap != null){
                resultBitmap.recycle();
            }
            return status;
        }else{
            return super.processFile(imgIn, imgOut, value, flValue, strValue, op_index, b);
        }
    }

    /**
     * Handles the copy-with-mask and background-replacement ops from files; all others go to the
     * base class. The status codes match processFile, plus -23 when the mask copy cannot be made.
     * For both ops, the mask bitmap starts as a mutable copy of the source and is then passed to
     * cache.readBitmap with maskPath.
     */
    @Override
    protected int processFileWithMask(String imgIn, String imgOut,
                                      String maskPath, int[] p_nValue, float[] possParams,
                                      String[] strParams, int nParam, boolean bRet) {
        EditJavaOp op = EditJavaOp.values()[nParam];
        if (op == EditJavaOp.EditJava_CopyImageWithMask){
            if (TextUtils.isEmpty(imgIn) ||  TextUtils.isEmpty(imgOut )){
                return -21;
            }
            BitmapCache cache = CacheManager.getInstance(context);
            Bitmap mSrc = cache.loadBitmap(imgIn);
            if (mSrc == null){
                return -22;
            }
            Bitmap mDst = mSrc.copy(Bitmap.Config.ARGB_8888, true);
            // The mask bitmap is allocated with the same size and config as the source, so
            // whatever readBitmap places in it has source dimensions when processBitmaps receives
            // it.
            Bitmap mBackground = mSrc.copy(Bitmap.Config.ARGB_8888, true);
            if (mBackground == null){
                mSrc.recycle();
                if (mDst != null){
                    mDst.recycle();
                }
                return -23;
            }
            cache.readBitmap(mBackground, maskPath);
            int status = processBitmaps(mSrc, mDst, mBackground, p_nValue, possParams, strParams, nParam, bRet);
            if (status == 0){
                // On success, this op runs postProcess on the source and destination before mDst
                // is saved.
                postProcess(mSrc, mDst);
                cache.saveBitmap(mDst, imgOut);
            }

            if (mSrc != null ){
                mSrc.recycle();
            }
            if (mDst != null){
                mDst.recycle();
            }
            if (mBackground != null){
                mBackground.recycle();
            }
            if (resultBitmap != null){
                resultBitmap.recycle();
            }
            return status;
        }else if(op==EditJavaOp.EditJava_Backgroud){
            if (TextUtils.isEmpty(imgIn) ||  TextUtils.isEmpty(imgOut )){
                return -21;
            }
            BitmapCache cache = CacheManager.getInstance(context);
            Bitmap mSrc = cache.loadBitmap(imgIn);
            if (mSrc == null){
                return -22;
            }
            Bitmap mDst = mSrc.copy(Bitmap.Config.ARGB_8888, true);
            Bitmap mBackground = mSrc.copy(Bitmap.Config.ARGB_8888, true);
            if (mBackground == null){
                mSrc.recycle();
                if (mDst != null){
                    mDst.recycle();
                }
                return -23;
            }
            cache.readBitmap(mBackground, maskPath);
            int status = processBitmaps(mSrc, mDst, mBackground, p_nValue, possParams, strParams, nParam, bRet);
            if (status == 0){
                // For this op the saved image is resultBitmap, which processBitmaps sets only when
                // replaceBackground returns 0, so the save runs only under that same condition.
                cache.saveBitmap(resultBitmap, imgOut);
            }

            if (mSrc != null ){
                mSrc.recycle();
            }
            if (mDst != null){
                mDst.recycle();
            }
            if (mBackground != null){
                mBackground.recycle();
            }
            if (resultBitmap != null){
                resultBitmap.recycle();
            }
            return status;
        }
        return super.processFileWithMask(imgIn, imgOut, maskPath, p_nValue,
                possParams, strParams, nParam, bRet);
    }

    /**
     * Dispatches edits that take a third bitmap, mMask, alongside source and destination. An
     * unmatched op returns -31, and the resample branch returns -32 if it throws.
     */
    @Override
    protected int processBitmaps(Bitmap mSrc, Bitmap mDst, Bitmap mMask,
                                 int[] value, float[] flValue, String[] path, int op_index, boolean b) {
        int status = 0;
        EditConstants.EditJavaOp op = EditJavaOp.values()[op_index];
        if (op == EditJavaOp.EditJava_CutoutImage) {
            JavaEditProcessor app = new JavaEditProcessor(context, EditConstants.Callback2.Channel_Java);
            app.setMask(maskA);
            app.setMask(maskB);
            // value[0], flValue[0] and value[1..3] are passed in that interleaved order after the
            // three bitmaps.
            status = app.cutout(mSrc, mDst, mMask,
                    value[0], flValue[0], value[1], value[2], value[3]);
        } else if (op == EditJavaOp.EditJava_DoubleMixer) {
            JavaEditProcessor app = new JavaEditProcessor(context, EditConstants.Callback2.Channel_Java);
            app.setMask(maskA);
            app.setMask(maskB);
            // value[0] is a ProcessMode ordinal; after it come value[1..5], flValue[0..1] and
            // value[6..7].
            ProcessMode mode = ProcessMode.values()[value[0]];
            status = app.doubleMix(mSrc, mDst, mMask,
                    mode, value[1], value[2], value[3], value[4], value[5],
                    flValue[0], flValue[1], value[6], value[7]);
        } else if (op == EditJavaOp.EditJava_DoubleExposure) {
            JavaEditProcessor app = new JavaEditProcessor(context, EditConstants.Callback2.Channel_Java);
            app.setMask(maskA);
            app.setMask(maskB);
            ProcessMode Mode = ProcessMode.values()[value[0]];
            status = app.doubleExposure(mSrc, mDst, mMask,
                    Mode, value[1], value[2], value[3], value[4], value[5],
                    flValue[0], value[6], value[7], value[8], value[9], value[10],
                    flValue[1], flValue[2], value[11], value[12]);
            // Unlike most branches, the result bitmap is taken whenever the processor has one,
            // without checking status.
            if (app.getResultBitmap() != null) {
                resultBitmap = app.getResultBitmap();
            }
        } else if (op == EditJavaOp.EditJava_Texture) {
            JavaEditProcessor app = new JavaEditProcessor(context, EditConstants.Callback2.Channel_Java);
            app.setMask(maskA);
            app.setMask(maskB);
            ProcessMode Mode = ProcessMode.values()[value[0]];
            status = app.applyTexture(mSrc, mDst, mMask,
                    Mode, value[1] > 0, value[2] > 0, value[3], value[4], value[5]);
        } else if (op == EditJavaOp.EditJava_Light) {
            JavaEditProcessor app = new JavaEditProcessor(context, EditConstants.Callback2.Channel_Java);
            app.setMask(maskA);
            app.setMask(maskB);
            ProcessMode Mode = ProcessMode.values()[value[0]];
            status = app.applyLight(mSrc, mDst, mMask,
                    Mode, value[1] > 0, value[2] > 0, value[3], value[4]);
        } else if (op == EditJavaOp.EditJava_BlendMask) {
            JavaEditProcessor app = new JavaEditProcessor(context, EditConstants.Callback2.Channel_Java);
            ProcessMode Mode = ProcessMode.values()[value[0]];
            // This branch uses neither maskA nor maskB, and value[1] becomes a flag by testing for
            // a positive number.
            status = app.blendMask(mSrc, mDst, mMask, Mode, value[1] > 0);
        } else if (op == EditJavaOp.EditJava_DrawBmp) {
            JavaEditProcessor app = new JavaEditProcessor(context, EditConstants.Callback2.Channel_Java);
            status = app.drawBitmap(mSrc, mDst, mMask, value[0]);
        } else if (op == EditJavaOp.EditJava_CopyImageWithMask) {
            JavaEditProcessor app = new JavaEditProcessor(context, EditConstants.Callback2.Channel_Java);
            app.setMask(maskA);
            app.setMask(maskB);
            status = app.copyImageWithMask(mSrc, mDst, mMask, value[0]);
        } else if (op == EditJavaOp.EditJava_ResampleWithMask) {
            try {
                // The mask is redrawn into a bitmap the size of the source, with the full source
                // rectangle as the destination, so an mMask of any size is stretched to match
                // mSrc.
                Bitmap mask = Bitmap.createBitmap(mSrc.getWidth(), mSrc.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas c = new Canvas(mask);
                c.drawBitmap(mMask, null, new Rect(0, 0, mSrc.getWidth(), mSrc.getHeight()), null);
                // The resampling itself runs through BitmapEngine as a beauty op, with the
                // inherited level and params passed along.
                status = BitmapEngine.process(mSrc, mDst, mask, value, flValue, EditConstants.OpType.OP_BEAUTY,
                        EditConstants.BeautyOp.Bea_ResampleWithMask.ordinal(), b, level, params);
                // value[2..5] give the sample rectangle as left, top, width and height. For {50,
                // 40, 200, 100}, the area (50, 40, 250, 140) of mDst is copied into a new 200x100
                // resultBitmap.
                int sampleLeft = value[2];
                int sampleTop = value[3];
                int sampleWidth = value[4];
                int sampleHeight = value[5];
                resultBitmap = Bitmap.createBitmap(sampleWidth, sampleHeight, Bitmap.Config.ARGB_8888);
                Canvas cDst = new Canvas(resultBitmap);
                cDst.drawBitmap(mDst, new Rect(sampleLeft, sampleTop, sampleLeft + sampleWidth
                        , sampleTop + sampleHeight), new Rect(0, 0, sampleWidth, sampleHeight), null);
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception in this branch, including a bitmap allocation refused for a
                // non-positive size, is reported as -32 instead of being thrown.
                status = -32;
            }

        } else if (op == EditJavaOp.EditJava_Backgroud) {
            JavaEditProcessor app = new JavaEditProcessor(context, EditConstants.Callback2.Channel_Java);
            app.setParams(params);
            // flValue[9] is passed ahead of the ints, and flValue[0..8] come after params, so
            // flValue needs at least ten entries.
            status = app.replaceBackground(context, mSrc, mDst, mMask,
                    flValue[9], value[0], value[1] > 0, value[2], value[3], params,
                    flValue[0], flValue[1], flValue[2], flValue[3], flValue[4], flValue[5], flValue[6], flValue[7], flValue[8]);
            if (status == 0) resultBitmap = app.getResultBitmap();
        } else if (op == EditJavaOp.EditJava_DoubleMask) {
            JavaEditProcessor app = new JavaEditProcessor(context, EditConstants.Callback2.Channel_Java);
            app.setParams(params);
            app.setMask(maskA);
            status = app.doubleMask(context, mSrc, mDst, mMask, value);
            // maskA is cleared only after a successful run, so a failed call leaves it in place
            // for the next attempt.
            if (status == 0) maskA = null;
        }else if (op == EditJavaOp.EditJava_ColorEffect) {
            JavaEditProcessor app = new JavaEditProcessor(context, EditConstants.Callback2.Channel_Java);
            app.setParams(params);
            app.setMask(maskA);
            status = app.colorEffect(context, mSrc, mDst, mMask, value);
            if (status == 0) maskA = null;
        }
        else {
            status = -31;
        }

        return status;
    }
}
