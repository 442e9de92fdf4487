/*
 * Exposes the EditEngine editing operations by turning each call into one inherited process call.
 * Each method flattens its arguments into an int array and a float array in a fixed slot order,
 * turns booleans into 1 or 0, and chooses an operation code from the EditJavaOp enum. It then
 * passes one to three bitmaps through with these arrays. Text, file paths and joined style lists
 * go through the paramString field. Some methods also build a fresh ScaledParams from the first
 * bitmap's width and height and list which int slots hold pixel positions or sizes. Both fields
 * are set on the instance before process is called.
 */
package com.torrorex.photo.image.effect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.util.Log;

import com.torrorex.photo.image.BaseProcess;
import com.torrorex.photo.image.EditConstants;
import com.torrorex.photo.image.engine.EditEngine;
import com.torrorex.photo.image.engine.MaskParams;

/**
 * Every operation here ends in process with an op code from toOpCode. Any extra inputs travel
 * through the paramString and scaledParams fields set beforehand.
 */
public class EditJavaProcess extends BaseFilterProcessor implements EditEngine {
    /**
     * The superclass constructor must run first; opType is then set to OP_EDITJAVA for the whole
     * life of the instance.
     */
    public EditJavaProcess(Context context, EditConstants.Callback2 callback) {
        super(context, callback);
        this.opType = EditConstants.OpType.OP_EDITJAVA;
    }

    /**
     * The code is the enum constant's ordinal, so it depends on declaration order: inserting or
     * reordering EditJavaOp constants changes the number sent for every operation after that
     * point.
     */
    private int toOpCode(EditConstants.EditJavaOp op) {
        return op.ordinal();
    }

    /**
     * The mask goes in as the third bitmap. The ints are blurRadius, x, y and edgeWidth in slots 0
     * to 3, and holeValue is the only float. scaledParams is not assigned here.
     */
    @Override
    public int cutoutImage(Bitmap srcBitmap, Bitmap dstBitmap, Bitmap mask, int blurRadius, float holeValue
            , int x, int y, int edgeWidth) {
        return process(srcBitmap, dstBitmap, mask, new int[]{
                blurRadius, x, y, edgeWidth,
        }, new float[]{
                holeValue
        }, toOpCode(EditConstants.EditJavaOp.EditJava_CutoutImage), true);
    }

    @Override
    public int maskBlur(Bitmap srcBitmap, Bitmap dstBitmap, MaskParams.MaskMode maskMode,
                        int x, int y, int startX, int startY, int radius,
                        boolean reverseBrush, int blurRadius, BaseProcess.ProcessMode processMode) {
        // Width and height stay 0 when srcBitmap is null, so ScaledParams is still built rather
        // than throwing here.
        int w = 0, h = 0;
        if (srcBitmap != null) {
            w = srcBitmap.getWidth();
            h = srcBitmap.getHeight();
        }
        // Indices 1, 2, 4 and 5 of the int array below are x, y, startY and radius; the other
        // slots are not registered.
        scaledParams = new ScaledParams(w, h)
                .addIntIndex(1).addIntIndex(2)
                .addIntIndex(4).addIntIndex(5);
        // Layout is mode ordinal, x, y, startX, startY, radius, brush flag, blurRadius,
        // processMode ordinal: nine ints and no floats.
        return process(srcBitmap, dstBitmap, new int[]{
                maskMode.ordinal(), x, y, startX, startY,
                radius, reverseBrush ? 1 : 0, blurRadius,
                processMode.ordinal()
        }, new float[]{}, toOpCode(EditConstants.EditJavaOp.EditJava_MaskBlur), true);
    }

    @Override
    public int maskColor(Bitmap srcBitmap, Bitmap dstBitmap, MaskParams.MaskMode maskMode,
                         int x, int y, int startX, int startY, int radius,
                         boolean reverseBrush, int brightness, int color, BaseProcess.ProcessMode processMode) {
        int w = 0, h = 0;
        if (srcBitmap != null) {
            w = srcBitmap.getWidth();
            h = srcBitmap.getHeight();
        }
        // Same registered indices as maskBlur: x, y, startY and radius.
        scaledParams = new ScaledParams(w, h)
                .addIntIndex(1).addIntIndex(2)
                .addIntIndex(4).addIntIndex(5);
        // Logs for example "12:30===40:8" for x 12, y 30, startY 40, radius 8.
        Log.d("pixelkit-maskcolorold", x + ":" + y + "===" + startY + ":" + radius);
        // Ten ints: the maskBlur layout up to the brush flag at slot 6, then brightness at 7,
        // color at 8 and the processMode ordinal at 9.
        return process(srcBitmap, dstBitmap, new int[]{
                maskMode.ordinal(), x, y, startX, startY,
                radius, reverseBrush ? 1 : 0, brightness, color,
                processMode.ordinal()
        }, new float[]{}, toOpCode(EditConstants.EditJavaOp.EditJava_MaskColor), true);
    }

    @Override
    public int doubleMixer(Bitmap srcBitmap, Bitmap output, Bitmap tempBitmap, BaseProcess.ProcessMode processMode, int color1, int alpha1
            , int x1, int y1, int degree1, float scale1, float scale2, int xx, int yy) {
        // Eight ints starting with the mode ordinal, and the two scales as floats. tempBitmap goes
        // in as the third bitmap.
        return process(srcBitmap, output, tempBitmap, new int[]{
                processMode.ordinal(), color1, alpha1, x1, y1, degree1, xx, yy
        }, new float[]{
                scale1, scale2
        }, toOpCode(EditConstants.EditJavaOp.EditJava_DoubleMixer), true);
    }

    @Override
    public int doubleExposure(Bitmap srcBitmap, Bitmap output, Bitmap tempBitmap, BaseProcess.ProcessMode mode, int color, int alpha
            , int x, int y, int degree, float dscale, int brightness, int contrast,
            int elevation, int azimuth, int mixBgTextureStyle, float opacity1, float opacity2, int xxx, int yyy) {
        // Thirteen ints, with xxx and yyy in the last two slots (11 and 12), and floats dscale,
        // opacity1, opacity2 in that order.
        return process(srcBitmap, output, tempBitmap, new int[]{
                        mode.ordinal(), color, alpha, x, y, degree, brightness, contrast, elevation, azimuth,
                        mixBgTextureStyle, xxx, yyy
                }, new float[]{
                        dscale, opacity1, opacity2
                }, toOpCode(EditConstants.EditJavaOp.EditJava_DoubleExposure),
                true);
    }

    @Override
    public int texture(Bitmap srcBitmap, Bitmap output, Bitmap tempBitmap, BaseProcess.ProcessMode processMode, boolean clickMirror, boolean initPattern
            , int alpha, int blendMode, int degree) {
        // Six ints: mode ordinal, mirror flag, pattern flag, alpha, blendMode, degree. The float
        // array is empty but not null.
        return process(srcBitmap, output, tempBitmap, new int[]{
                processMode.ordinal(), clickMirror ? 1 : 0, initPattern ? 1 : 0,
                alpha, blendMode, degree
        }, new float[]{
        }, toOpCode(EditConstants.EditJavaOp.EditJava_Texture), true);
    }

    @Override
    public int light(Bitmap srcBitmap, Bitmap output, Bitmap tempBitmap, BaseProcess.ProcessMode processMode, boolean delete, boolean setRefPoint
            , int alpha, int degree) {
        // Five ints: mode ordinal, delete flag, reference-point flag, alpha and degree.
        return process(srcBitmap, output, tempBitmap, new int[]{
                processMode.ordinal(), delete ? 1 : 0, setRefPoint ? 1 : 0,
                alpha, degree
        }, new float[]{
        }, toOpCode(EditConstants.EditJavaOp.EditJava_Light), true);
    }

    @Override
    public int blendMask(Bitmap srcBitmap, Bitmap output, Bitmap blendBitmap, BaseProcess.ProcessMode processMode, boolean reverse) {
        // blendBitmap is the third bitmap; the ints are only the mode ordinal and reverse as 1 or
        // 0.
        return process(srcBitmap, output, blendBitmap, new int[]{
                processMode.ordinal(), reverse ? 1 : 0
        }, new float[]{
        }, toOpCode(EditConstants.EditJavaOp.EditJava_BlendMask), true);
    }

    @Override
    public int crop(Bitmap srcBitmap, Bitmap dstBitmap, Rect frame) {
        // The crop is sent as left, top, width and height, not right and bottom; for frame (10,
        // 20, 110, 70) the ints are 10, 20, 100, 50. A null frame throws NullPointerException
        // here.
        int left, top, width, height;
        left = frame.left;
        top = frame.top;
        width = frame.width();
        height = frame.height();
        if (srcBitmap != null) {
            srcBitmap.getWidth();
            srcBitmap.getHeight();
        }
        return process(srcBitmap, dstBitmap, new int[]{
                left, top, width, height
        }, new float[]{}, toOpCode(EditConstants.EditJavaOp.EditJava_Crop), true);
    }

    @Override
    public int rotate(Bitmap srcBitmap, Bitmap dstBitmap, boolean hsflip, boolean vsflip, int rotate, boolean m) {
        // Both flip flags and m become 1 or 0 around the raw rotate value: four ints, no floats.
        return process(srcBitmap, dstBitmap, new int[]{
                hsflip ? 1 : 0, vsflip ? 1 : 0,
                rotate, m ? 1 : 0
        }, new float[]{

        }, toOpCode(EditConstants.EditJavaOp.EditJava_Roation), true);
    }

    @Override
    public int perspective(Bitmap srcBitmap, Bitmap dstBitmap,
                           float rotateYDegree, float rotateXDegree, int camDist, int isRotateZ, float rotateZDegree) {
        // The angles go as floats in Y, X, Z order, which differs from the parameter order of X
        // and Y. camDist and isRotateZ are the two ints.
        return process(srcBitmap, dstBitmap, new int[]{
                camDist, isRotateZ
        }, new float[]{
                rotateYDegree, rotateXDegree, rotateZDegree
        }, toOpCode(EditConstants.EditJavaOp.EditJava_Perspective), true);
    }

    @Override
    public int drawBitmap(Bitmap bkground, Bitmap outBitmap, Bitmap foreBitmap, int pattern) {
        // bkground is the first bitmap and foreBitmap the third; pattern is the single int.
        return process(bkground, outBitmap, foreBitmap, new int[]{pattern}, new float[]{

        }, toOpCode(EditConstants.EditJavaOp.EditJava_DrawBmp), true);
    }

    @Override
    public int filmText(Bitmap srcBitmap, Bitmap dstBitmap, int showDate, int dateFontSize, int dateLabelType,
                        int isRandomLabel, int labelPattern, int matchLabelPattern, int selectInd,
                        int labelRandom, int labelSize, int date, int month, int year, int fontStyle,
                        int matrix, int textPattern, String textInput,
                        float xOffset, float yOffset, int camDist) {
        // The text reaches process only through paramString, not through the arrays.
        this.paramString = textInput;

        int w = 0, h = 0;
        if (srcBitmap != null) {
            w = srcBitmap.getWidth();
            h = srcBitmap.getHeight();
        }
        // Indices 0 to 13 are registered, covering showDate through matrix; textPattern at 14 and
        // camDist at 15 are not.
        scaledParams = new ScaledParams(w, h)
                .addIntIndex(0).addIntIndex(1).addIntIndex(2).addIntIndex(3);
        scaledParams.addIntIndex(4).addIntIndex(5).addIntIndex(6).addIntIndex(7);
        scaledParams.addIntIndex(8).addIntIndex(9).addIntIndex(10);
        scaledParams.addIntIndex(11).addIntIndex(12).addIntIndex(13);
        // Sixteen ints in parameter order except camDist, which is moved to the end after
        // textPattern. The two offsets are the floats.
        return process(srcBitmap, dstBitmap, new int[]{
                showDate, dateFontSize, dateLabelType,
                isRandomLabel, labelPattern, matchLabelPattern,
                selectInd, labelRandom, labelSize,
                date, month, year, fontStyle,
                matrix, textPattern, camDist
        }, new float[]{
                xOffset, yOffset
        }, toOpCode(EditConstants.EditJavaOp.EditJava_FilmTxt), true);
    }

    @Override
    public int copyImageWithMask(Bitmap bkground, Bitmap outBitmap, Bitmap foreBitmap, int pattern) {
        // Same argument shape as drawBitmap, one int and no floats, but with a different op code.
        return process(bkground, outBitmap, foreBitmap, new int[]{pattern}, new float[]{

        }, toOpCode(EditConstants.EditJavaOp.EditJava_CopyImageWithMask), true);
    }

    @Override
    public int liquefySmall(Bitmap bkground, Bitmap outBitmap, int centerX, int centerY,
                            int radius) {
        // Three ints: centerX, centerY, radius. scaledParams is not assigned here.
        return process(bkground, outBitmap, new int[]{centerX, centerY, radius
        }, new float[]{

        }, toOpCode(EditConstants.EditJavaOp.EditJava_LiqufySmall), true);
    }

    /**
     * Writes four consecutive slots as left, top, right, bottom, so the caller must leave room at
     * offset to offset + 3. A null rect throws NullPointerException.
     */
    private void setRectAt(int[] array, Rect r, int offset) {
        array[offset] = r.left;
        array[offset + 1] = r.top;
        array[offset + 2] = r.right;
        array[offset + 3] = r.bottom;
    }

    @Override
    public int borderFull(Bitmap bkground, Bitmap outBitmap, boolean sdcardExist, Rect leftSrcRect, Rect rightSrcRect,
                          int borderInd, boolean isMaskExist, String noiseSeed,
                          Rect framePos, Rect centerPattern, Rect curveRim, int divideStyle,
                          int blurRadius, int noiseRadius, Rect bytePattern, Rect sizeRange,
                          int iconLevel, float iconAngle) {
        // Bitmap size feeds ScaledParams; it is 0 by 0 when bkground is null.
        int w = 0, h = 0;
        if (bkground != null) {
            w = bkground.getWidth();
            h = bkground.getHeight();
        }
        scaledParams = new ScaledParams(w, h);
        this.paramString = noiseSeed;
        // Thirty-five slots: 0 storage flag, 1-4 and 5-8 the two source rects, 9 borderInd, 10
        // mask flag, and 11-14, 15-18, 19-22 framePos, centerPattern, curveRim. Slots 23 to 25
        // hold divideStyle, blurRadius and noiseRadius, 26-29 and 30-33 bytePattern and sizeRange,
        // and 34 iconLevel.
        int[] params = new int[35];
        params[0] = sdcardExist ? 1 : 0;
        setRectAt(params, leftSrcRect, 1);
        setRectAt(params, rightSrcRect, 5);
        // Each rect's four slots are registered right after it is written. Only the flags,
        // borderInd, divideStyle and iconLevel slots (0, 9, 10, 23, 34) stay out.
        scaledParams.addIntIndex(1).addIntIndex(2)
                .addIntIndex(3).addIntIndex(4);
        scaledParams.addIntIndex(5).addIntIndex(6)
                .addIntIndex(7).addIntIndex(8);
        params[9] = borderInd;
        params[10] = isMaskExist ? 1 : 0;
        setRectAt(params, framePos, 11);
        setRectAt(params, centerPattern, 15);
        setRectAt(params, curveRim, 19);
        scaledParams.addIntIndex(11).addIntIndex(12)
                .addIntIndex(13).addIntIndex(14);
        scaledParams.addIntIndex(15).addIntIndex(16)
                .addIntIndex(17).addIntIndex(18);
        scaledParams.addIntIndex(19).addIntIndex(20)
                .addIntIndex(21).addIntIndex(22);
        params[23] = divideStyle;
        params[24] = blurRadius;
        params[25] = noiseRadius;
        // blurRadius and noiseRadius are registered with the rect slots; divideStyle at 23 is not.
        scaledParams.addIntIndex(24).addIntIndex(25);
        setRectAt(params, bytePattern, 26);
        setRectAt(params, sizeRange, 30);
        scaledParams.addIntIndex(26).addIntIndex(27)
                .addIntIndex(28).addIntIndex(29);
        scaledParams.addIntIndex(30).addIntIndex(31)
                .addIntIndex(32).addIntIndex(33);
        params[34] = iconLevel;
        // iconAngle is the only float.
        return process(bkground, outBitmap, params, new float[]{iconAngle
        }, toOpCode(EditConstants.EditJavaOp.EditJava_BorderFull), true);
    }

    @Override
    public int background(Context context, Bitmap bkground, Bitmap outBitmap, Bitmap effectBitmap, float xPos, int leftMargin, boolean needDrawBg,
                          int xOffset, int yOffset, String textStr,
                          float toaAlpha, float bottomAlpha, float textScale, float centerX, float centerY, float witdhScale,
                          float heightScale, float x, float y) {
        // The text goes through paramString; w and h stay 0 when bkground is null.
        int w = 0, h = 0;
        this.paramString = textStr;
        if (bkground != null) {
            w = bkground.getWidth();
            h = bkground.getHeight();
        }
        scaledParams = new ScaledParams(w, h);
        // Index 2 is xOffset. The other three ints (leftMargin, the draw flag and yOffset) are not
        // registered.
        scaledParams.addIntIndex(2);

        // Ten floats, with xPos placed last after x and y even though it comes first among the
        // parameters.
        return process(bkground, outBitmap, effectBitmap, new int[]{
                leftMargin, needDrawBg ? 1 : 0, xOffset, yOffset
        }, new float[]{toaAlpha, bottomAlpha, textScale, centerX, centerY, witdhScale, heightScale
                , x, y, xPos
        }, toOpCode(EditConstants.EditJavaOp.EditJava_Backgroud), true);
    }

    @Override
    public int halo(Context context, Bitmap bkground, Bitmap outBitmap, String maskPath, int haloDegree,
                    int haloType, int alpha, int alpha2, float bottomSize, int blurRadius, float ref_x, float ref_y) {
        // The mask path goes through paramString. scaledParams is built with the bitmap size but
        // no indices.
        this.paramString = maskPath;
        int w = 0, h = 0;
        if (bkground != null) {
            w = bkground.getWidth();
            h = bkground.getHeight();
        }
        scaledParams = new ScaledParams(w, h);
        // Five ints (haloDegree, haloType, alpha, alpha2, blurRadius) and three floats
        // (bottomSize, ref_x, ref_y).
        return process(bkground, outBitmap, new int[]{
                haloDegree, haloType, alpha,
                alpha2, blurRadius
        }, new float[]{bottomSize, ref_x, ref_y
        }, toOpCode(EditConstants.EditJavaOp.EditJava_Halo), true);
    }

    @Override
    public int collage(Context context, Bitmap bkground, Bitmap outBitmap, float angle
            , int[] path1, int[] path2, float[] originPos, String[] samplePath, String[] path22, int[] sampleFormat) {
        // Holds path1, the value -999, path2, -999, then sampleFormat. With lengths 3, 2 and 1 the
        // array has 8 slots: 0-2 path1, 3 is -999, 4-5 path2, 6 is -999, 7 sampleFormat. Any null
        // array throws NullPointerException.
        int[] newPath = new int[path1.length + path2.length + sampleFormat.length + 2];
        System.arraycopy(path1, 0, newPath, 0, path1.length);
        newPath[path1.length] = -999;
        System.arraycopy(path2, 0, newPath, path1.length + 1, path2.length);
        newPath[path1.length + 1 + path2.length] = -999;

        System.arraycopy(sampleFormat, 0, newPath, path1.length + 1 + path2.length + 1, sampleFormat.length);

        // angle is slot 0 and originPos follows from slot 1, so the array is one longer than
        // originPos.
        float[] newOriginPos = new float[originPos.length + 1];
        newOriginPos[0] = angle;
        System.arraycopy(originPos, 0, newOriginPos, 1, originPos.length);

        // Each sample path is followed by ";", then "&&", then each path22 entry with ";". For
        // {"a","b"} and {"c"} the string is "a;b;&&c;", and with both arrays empty it is just
        // "&&".
        int len = samplePath.length;
        StringBuilder strBuilder = new StringBuilder();
        for (int i = 0; i < len; ++i) {
            strBuilder.append(samplePath[i]);
            strBuilder.append(";");
        }
        strBuilder.append("&&");
        for (int i = 0; i < path22.length; ++i) {
            strBuilder.append(path22[i]);
            strBuilder.append(";");
        }
        this.paramString = strBuilder.toString();

        return process(bkground, outBitmap, newPath, newOriginPos, toOpCode(EditConstants.EditJavaOp.EditJava_Collage), true);
    }

    @Override
    public int collageMirror(Context context, Bitmap bkground, Bitmap outBitmap, int styleNo, float angle
            , int[] path1, int[] path2, float[] originPos, String[] samplePath, String[] path22, int[] sampleFormat) {
        // Same layout as collage shifted by one with styleNo in slot 0. With lengths 3, 2, 1 there
        // are 9 slots: 0 styleNo, 1-3 path1, 4 is -999, 5-6 path2, 7 is -999, 8 sampleFormat.
        int[] newPath = new int[path1.length + path2.length + sampleFormat.length + 2 + 1];
        newPath[0] = styleNo;
        System.arraycopy(path1, 0, newPath, 1, path1.length);
        newPath[path1.length + 1] = -999;
        System.arraycopy(path2, 0, newPath, path1.length + 2, path2.length);
        newPath[path1.length + 2 + path2.length] = -999;

        System.arraycopy(sampleFormat, 0, newPath, path1.length + 2 + path2.length + 1, sampleFormat.length);

        // As in collage, angle leads the float array ahead of originPos.
        float[] newOriginPos = new float[originPos.length + 1];
        newOriginPos[0] = angle;
        System.arraycopy(originPos, 0, newOriginPos, 1, originPos.length);

        // Builds the string the same way as collage: ";" after each entry, with "&&" between the
        // two lists.
        int len = samplePath.length;
        StringBuilder strBuilder = new StringBuilder();
        for (int i = 0; i < len; ++i) {
            strBuilder.append(samplePath[i]);
            strBuilder.append(";");
        }
        strBuilder.append("&&");
        for (int i = 0; i < path22.length; ++i) {
            strBuilder.append(path22[i]);
            strBuilder.append(";");
        }
        this.paramString = strBuilder.toString();

        return process(bkground, outBitmap, newPath, newOriginPos, toOpCode(EditConstants.EditJavaOp.EditJava_Collage_Mirror), true);
    }

    @Override
    public int selectiveColor(Context context, Bitmap bkground, Bitmap outBitmap,
                              int redC, int redM, int redY, int redK,
                              int yellowC, int yellowM, int yellowY, int yellowK,
                              int greenC, int greenM, int greenY, int greenK,
                              int cyanC, int cyanM, int cyanY, int cyanK,
                              int blueC, int blueM, int blueY, int blueK,
                              int magentaC, int magentaM, int magentaY, int magentaK,
                              int whiteC, int whiteM, int whiteY, int whiteK,
                              int neutralC, int neutralM, int neutralY, int neutralK,
                              int blackC, int blackM, int blackY, int blackK,
                              boolean relative) {
        // Nine colour groups of C, M, Y, K give 36 ints in red-to-black order, and the relative
        // flag lands at slot 36.
        return process(bkground, outBitmap,
                new int[]{
                        redC, redM, redY, redK,
                        yellowC, yellowM, yellowY, yellowK,
                        greenC, greenM, greenY, greenK,
                        cyanC, cyanM, cyanY, cyanK,
                        blueC, blueM, blueY, blueK,
                        magentaC, magentaM, magentaY, magentaK,
                        whiteC, whiteM, whiteY, whiteK,
                        neutralC, neutralM, neutralY, neutralK,
                        blackC, blackM, blackY, blackK,
                        relative ? 1 : 0
                }, new float[]{

        }, toOpCode(EditConstants.EditJavaOp.EditJava_SelectiveColor), true);
    }

    @Override
    public int channelMixer(Context context, Bitmap bkground, Bitmap outBitmap,
                            int rr,
                            int rg,
                            int rb,
                            int ra,
                            int gr,
                            int gg,
                            int gb,
                            int ga,
                            int br,
                            int bg,
                            int bb,
                            int ba) {
        // Twelve ints, row by row: the red-output four, then green, then blue, each ordered r, g,
        // b, a.
        return process(bkground, outBitmap,
                new int[]{
                        rr, rg, rb, ra,
                        gr, gg, gb, ga,
                        br, bg, bb, ba
                }, new float[]{

        }, toOpCode(EditConstants.EditJavaOp.EditJava_ChannelMixer), true);
    }

    @Override
    public int hsl(Context context, Bitmap bkground, Bitmap outBitmap,
                   int hh, int hs, int hl,
                   int rh, int rs, int rl,
                   int yh, int ys, int yl,
                   int gh, int gs, int gl,
                   int ch, int cs, int cl,
                   int bh, int bs, int bl,
                   int ph, int ps, int pl,
                   int amount, boolean hslLock) {
        // Seven groups of hue, saturation and lightness (21 ints), the amount at slot 21, then the
        // lock flag at slot 22.
        return process(bkground, outBitmap,
                new int[]{
                        hh, hs, hl,
                        rh, rs, rl,
                        yh, ys, yl,
                        gh, gs, gl,
                        ch, cs, cl,
                        bh, bs, bl,
                        ph, ps, pl,
                        amount, hslLock ? 1 : 0
                }, new float[]{

        }, toOpCode(EditConstants.EditJavaOp.EditJava_HSL), true);
    }

    @Override
    public int shapeMaskDraw(Context context, Bitmap bkground, Bitmap outBitmap,
                             int textOriginX, int textOriginY,
                             int[] text, float[] textParam, String[] textStyle) {
        // Each style is followed by the three characters "_,=", including the last, so {"x","y"}
        // becomes "x_,=y_,=". An empty array gives an empty string.
        int len = textStyle.length;
        StringBuilder strBuilder = new StringBuilder();
        for (int i = 0; i < len; ++i) {
            strBuilder.append(textStyle[i]);
            strBuilder.append("_,=");
        }

        this.paramString = strBuilder.toString();
        // The origin takes slots 0 and 1 and the text values are copied from slot 2. textParam is
        // passed as the float array as given.
        int[] params = new int[text.length + 2];
        params[0] = textOriginX;
        params[1] = textOriginY;
        for (int i = 0; i < text.length; ++i) {
            params[i + 2] = text[i];
        }
        return process(bkground, outBitmap, params, textParam, toOpCode(EditConstants.EditJavaOp.EditJava_ShapeMaskDraw), true);
    }

    @Override
    public int resampleWithMask(Bitmap bkground, Bitmap outBitmap, Bitmap foreBitmap,
                                int isFront, int convertMask, Rect out) {
        // Six slots: the two inputs, then four result slots cleared to 0 before the call.
        int[] params = new int[6];
        params[0] = isFront;
        params[1] = convertMask;
        // params[2..5] are filled by the processing call with left, top, width and height
        params[2] = 0;
        params[3] = 0;
        params[4] = 0;
        params[5] = 0;
        int result = process(bkground, outBitmap, foreBitmap, params, new float[0],
                toOpCode(EditConstants.EditJavaOp.EditJava_ResampleWithMask), true);
        // The four slots are read back from the same array after process returns. Right and bottom
        // are rebuilt from width and height: left 10 and width 50 give right 60.
        out.left = params[2];
        out.top = params[3];
        out.right = out.left + params[4];
        out.bottom = out.top + params[5];
        return result;
    }

    @Override
    public int doubleMask(Context context, Bitmap bkground, Bitmap outBitmap, Bitmap foreBitmap, int[] params) {
        // params goes through as the caller's array. This and colorEffect are the only methods
        // here that pass false as the last argument of process.
        return process(bkground, outBitmap, foreBitmap, params, new float[0],
                toOpCode(EditConstants.EditJavaOp.EditJava_DoubleMask), false);
    }

    @Override
    public int colorEffect(Context context, Bitmap bkground, Bitmap outBitmap, Bitmap foreBitmap, int[] params) {
        // Same call shape as doubleMask, with its own op code and false as the last argument.
        return process(bkground, outBitmap, foreBitmap, params, new float[0],
                toOpCode(EditConstants.EditJavaOp.EditJava_ColorEffect), false);
    }

    @Override
    public int decalsDraw(Context context, Bitmap bkground, Bitmap outBitmap,
                          int posX, int posY, int[] intParams, float[] floatParams, String[] decalsStyle, int layerNo) {
        // Joined with "_,=" after each entry, as in shapeMaskDraw.
        int len = decalsStyle.length;
        StringBuilder strBuilder = new StringBuilder();
        for (int i = 0; i < len; ++i) {
            strBuilder.append(decalsStyle[i]);
            strBuilder.append("_,=");
        }
        this.paramString = strBuilder.toString();

        // posX, posY and layerNo fill slots 0 to 2, and intParams is copied from slot 3.
        // floatParams goes through as given.
        int[] params = new int[intParams.length + 3];
        params[0] = posX;
        params[1] = posY;
        params[2] = layerNo;
        for (int i = 0; i < intParams.length; ++i) {
            params[i + 3] = intParams[i];
        }
        return process(bkground, outBitmap, params, floatParams, toOpCode(EditConstants.EditJavaOp.EditJava_DecalsDraw), true);
    }

    @Override
    public int drawCutoutNext(Context context, Bitmap bkground, Bitmap outBitmap,
                              float[] floatParams, String httpPath) {
        // The path goes through paramString. The int array is empty, and floatParams goes through
        // as given.
        this.paramString = httpPath;
        return process(bkground, outBitmap, new int[]{

        }, floatParams, toOpCode(EditConstants.EditJavaOp.EditJava_DrawCutoutNext), true);
    }

    @Override
    public int drawCity(Context context, Bitmap bkground, Bitmap outBitmap,
                        int isFront, String httpPath) {
        // One int, isFront; the path travels through paramString.
        this.paramString = httpPath;
        return process(bkground, outBitmap, new int[]{
                        isFront
                }, new float[]{

                }, toOpCode(EditConstants.EditJavaOp.EditJava_DrawCity),
                true);
    }

    @Override
    public int drawSketch(Context context, Bitmap bkground, Bitmap outBitmap,
                          int[] params, String httpPath) {
        // params is passed as the caller's array with an empty float array.
        this.paramString = httpPath;
        return process(bkground, outBitmap, params, new float[0]
                , toOpCode(EditConstants.EditJavaOp.EditJava_DrawSketch), true);
    }

    @Override
    public int filterCutting(Context context, Bitmap bkground, Bitmap outBitmap,
                             int[] params, float[] floatParams, String httpPath) {
        // Both arrays come from the caller unchanged, and the path goes through paramString.
        this.paramString = httpPath;
        return process(bkground, outBitmap, params, floatParams
                , toOpCode(EditConstants.EditJavaOp.EditJava_FilterCutting), true);
    }

    @Override
    public int slim(Context context, Bitmap bkground, Bitmap outBitmap,
                    int mode, int[] points, int burshRadius) {
        int w = 0, h = 0;
        if (bkground != null) {
            w = bkground.getWidth();
            h = bkground.getHeight();
        }
        // Built with the bitmap size but no indices, so no slot in params is registered.
        scaledParams = new ScaledParams(w, h);
        // mode and brush radius take slots 0 and 1, and points follows from slot 2; four point
        // values give six ints.
        int[] params = new int[points.length + 2];
        params[0] = mode;
        params[1] = burshRadius;
        for (int i = 2; i < params.length; ++i) {
            params[i] = points[i - 2];
        }

        return process(bkground, outBitmap, params, new float[0]
                , toOpCode(EditConstants.EditJavaOp.EditJava_Slim), true);
    }

    @Override
    public int layerDraw(Context context, Bitmap bkground, Bitmap outBitmap, int x,
                         int y, int[] primitive, int[] alpha, Matrix[] matrix, String[] texture_path) {
        // Length of texture_path sets the layer count. primitive, alpha and matrix must each have
        // at least that many entries, or indexing throws ArrayIndexOutOfBoundsException.
        int len = texture_path.length;

        StringBuilder strBuilder = new StringBuilder();
        for (int i = 0; i < len; ++i) {
            strBuilder.append(texture_path[i]);
            strBuilder.append("_,=");
        }

        this.paramString = strBuilder.toString();

        // Slot 2 holds the count. primitive fills 3 to 2+len and alpha the next len slots. The
        // array is sized for four groups like stickerDraw, so the last 2*len slots stay 0.
        int[] params = new int[len * 4 + 3];
        params[0] = x;
        params[1] = y;
        params[2] = len;
        for (int i = 0; i < len; ++i) {
            params[3 + i] = primitive[i];
            params[3 + i + len] = alpha[i];
        }
        // Each Matrix gives its nine values from getValues in the row-major 3x3 order Android
        // uses. Layer i takes floats i*9 to i*9+8, so two layers give 18 floats.
        float[] matrixValues = new float[len * 9];
        for (int i = 0; i < len; ++i) {
            float[] values = new float[9];
            matrix[i].getValues(values);
            for (int j = 0; j < 9; ++j) {
                matrixValues[i * 9 + j] = values[j];
            }
        }
        return process(bkground, outBitmap, params, matrixValues, toOpCode(EditConstants.EditJavaOp.EditJava_LayerDraw), true);
    }

    @Override
    public int stickerDraw(Context context, Bitmap bkground, Bitmap outBitmap, int x, int y,
                           int[] primitive, int[] alpha, Matrix[] matrix, String[] texture_path, boolean[] framed, int[] frame_color) {
        int len = texture_path.length;

        StringBuilder strBuilder = new StringBuilder();
        for (int i = 0; i < len; ++i) {
            strBuilder.append(texture_path[i]);
            strBuilder.append("_,=");
        }

        this.paramString = strBuilder.toString();
        // Four groups of len after x, y and count. With two stickers: 3-4 primitive, 5-6 alpha,
        // 7-8 framed as 1 or 0, 9-10 frame_color, 11 ints in all.
        int[] params = new int[len * 4 + 3];
        params[0] = x;
        params[1] = y;
        params[2] = len;
        for (int i = 0; i < len; ++i) {
            params[3 + i] = primitive[i];
            params[3 + i + len] = alpha[i];
            params[3 + i + len * 2] = framed[i] ? 1 : 0;
            params[3 + i + len * 3] = frame_color[i];
        }
        // Same nine-values-per-matrix packing as layerDraw.
        float[] matrixValues = new float[len * 9];
        for (int i = 0; i < len; ++i) {
            float[] values = new float[9];
            matrix[i].getValues(values);
            for (int j = 0; j < 9; ++j) {
                matrixValues[i * 9 + j] = values[j];
            }
        }
        return process(bkground, outBitmap, params, matrixValues, toOpCode(EditConstants.EditJavaOp.EditJava_StickerDraw), true);
    }

    @Override
    public int textDraw(Context context, Bitmap bkground, Bitmap outBitmap, int x, int y, int[] text_param, float[] angle, String[] text, int gravity) {
        // Each text entry is followed by "_,=", and the joined string goes through paramString.
        int len = text.length;

        StringBuilder strBuilder = new StringBuilder();
        for (int i = 0; i < len; ++i) {
            strBuilder.append(text[i]);
            strBuilder.append("_,=");
        }

        this.paramString = strBuilder.toString();
        // x, y and gravity fill slots 0 to 2 and text_param follows from slot 3. angle goes
        // through as the float array.
        int[] params = new int[text_param.length + 3];
        params[0] = x;
        params[1] = y;
        params[2] = gravity;
        for (int i = 0; i < text_param.length; ++i) {
            params[3 + i] = text_param[i];
        }
        return process(bkground, outBitmap, params, angle, toOpCode(EditConstants.EditJavaOp.EditJava_TextDraw), true);
    }

    @Override
    public int drawFaceClean(Context contex, Bitmap srcBitmap, Bitmap dstBitmap, String httpPath) {
        // The path is the only input besides the bitmaps; both arrays are empty.
        this.paramString = httpPath;
        return process(srcBitmap, dstBitmap, new int[]{

        }, new float[0]
                , toOpCode(EditConstants.EditJavaOp.EditJava_DrawFaceClean), true);
    }

    @Override
    public int lowPoly(Bitmap srcBitmap, Bitmap dstBitmap,
            float centerX, float centerY) {
        // No ints; the centre goes as two floats, and paramString and scaledParams are not
        // assigned.
        return process(srcBitmap, dstBitmap, new int[]{

        }, new float[] { centerX, centerY }
                , toOpCode(EditConstants.EditJavaOp.EditJava_LowPoly), true);
    }
}
