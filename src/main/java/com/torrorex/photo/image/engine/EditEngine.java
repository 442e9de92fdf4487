package com.torrorex.photo.image.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;

import com.torrorex.photo.image.BaseProcess;

/**
 * Operations of the Java channel (OP_EDITJAVA).
 */
public interface EditEngine extends ImageOperation {
    int cutoutImage(Bitmap srcBitmap, Bitmap dstBitmap, Bitmap mask, int blurRadius, float holeValue , int x, int y, int edgeWidth);

    int maskBlur(Bitmap srcBitmap, Bitmap dstBitmap, MaskParams.MaskMode maskMode, int x, int y, int startX, int startY, int radius, boolean reverseBrush, int blurRadius, BaseProcess.ProcessMode processMode);

    int maskColor(Bitmap srcBitmap, Bitmap dstBitmap, MaskParams.MaskMode maskMode, int x, int y, int startX, int startY, int radius, boolean reverseBrush, int brightness, int color, BaseProcess.ProcessMode processMode);

    int doubleMixer(Bitmap srcBitmap, Bitmap output, Bitmap tempBitmap, BaseProcess.ProcessMode processMode, int color1, int alpha1 , int x1, int y1, int degree1, float scale1, float scale2, int xx, int yy);

    int doubleExposure(Bitmap srcBitmap, Bitmap output, Bitmap tempBitmap, BaseProcess.ProcessMode mode, int color, int alpha , int x, int y, int degree, float dscale, int brightness, int contrast, int elevation, int azimuth, int mixBgTextureStyle, float opacity1, float opacity2, int xxx, int yyy);

    int texture(Bitmap srcBitmap, Bitmap output, Bitmap tempBitmap, BaseProcess.ProcessMode processMode, boolean clickMirror, boolean initPattern , int alpha, int blendMode, int degree);

    int light(Bitmap srcBitmap, Bitmap output, Bitmap tempBitmap, BaseProcess.ProcessMode processMode, boolean delete, boolean setRefPoint , int alpha, int degree);

    int blendMask(Bitmap srcBitmap, Bitmap output, Bitmap blendBitmap, BaseProcess.ProcessMode processMode, boolean reverse);

    int crop(Bitmap srcBitmap, Bitmap dstBitmap, Rect frame);

    int rotate(Bitmap srcBitmap, Bitmap dstBitmap, boolean hsflip, boolean vsflip, int rotate, boolean m);

    int perspective(Bitmap srcBitmap, Bitmap dstBitmap, float rotateYDegree, float rotateXDegree, int camDist, int isRotateZ, float rotateZDegree);

    int drawBitmap(Bitmap bkground, Bitmap outBitmap, Bitmap foreBitmap, int pattern);

    int filmText(Bitmap srcBitmap, Bitmap dstBitmap, int showDate, int dateFontSize, int dateLabelType, int isRandomLabel, int labelPattern, int matchLabelPattern, int selectInd, int labelRandom, int labelSize, int date, int month, int year, int fontStyle, int matrix, int textPattern, String textInput, float xOffset, float yOffset, int camDist);

    int copyImageWithMask(Bitmap bkground, Bitmap outBitmap, Bitmap foreBitmap, int pattern);

    int liquefySmall(Bitmap bkground, Bitmap outBitmap, int centerX, int centerY, int radius);

    int borderFull(Bitmap bkground, Bitmap outBitmap, boolean sdcardExist, Rect leftSrcRect, Rect rightSrcRect, int borderInd, boolean isMaskExist, String noiseSeed, Rect framePos, Rect centerPattern, Rect curveRim, int divideStyle, int blurRadius, int noiseRadius, Rect bytePattern, Rect sizeRange, int iconLevel, float iconAngle);

    int background(Context context, Bitmap bkground, Bitmap outBitmap, Bitmap effectBitmap, float xPos, int leftMargin, boolean needDrawBg, int xOffset, int yOffset, String textStr, float toaAlpha, float bottomAlpha, float textScale, float centerX, float centerY, float witdhScale, float heightScale, float x, float y);

    int halo(Context context, Bitmap bkground, Bitmap outBitmap, String maskPath, int haloDegree, int haloType, int alpha, int alpha2, float bottomSize, int blurRadius, float ref_x, float ref_y);

    int collage(Context context, Bitmap bkground, Bitmap outBitmap, float angle , int[] path1, int[] path2, float[] originPos, String[] samplePath, String[] path22, int[] sampleFormat);

    int collageMirror(Context context, Bitmap bkground, Bitmap outBitmap, int styleNo, float angle , int[] path1, int[] path2, float[] originPos, String[] samplePath, String[] path22, int[] sampleFormat);

    int selectiveColor(Context context, Bitmap bkground, Bitmap outBitmap, int redC, int redM, int redY, int redK, int yellowC, int yellowM, int yellowY, int yellowK, int greenC, int greenM, int greenY, int greenK, int cyanC, int cyanM, int cyanY, int cyanK, int blueC, int blueM, int blueY, int blueK, int magentaC, int magentaM, int magentaY, int magentaK, int whiteC, int whiteM, int whiteY, int whiteK, int neutralC, int neutralM, int neutralY, int neutralK, int blackC, int blackM, int blackY, int blackK, boolean relative);

    int channelMixer(Context context, Bitmap bkground, Bitmap outBitmap, int rr, int rg, int rb, int ra, int gr, int gg, int gb, int ga, int br, int bg, int bb, int ba);

    int hsl(Context context, Bitmap bkground, Bitmap outBitmap, int hh, int hs, int hl, int rh, int rs, int rl, int yh, int ys, int yl, int gh, int gs, int gl, int ch, int cs, int cl, int bh, int bs, int bl, int ph, int ps, int pl, int amount, boolean hslLock);

    int shapeMaskDraw(Context context, Bitmap bkground, Bitmap outBitmap, int textOriginX, int textOriginY, int[] text, float[] textParam, String[] textStyle);

    int resampleWithMask(Bitmap bkground, Bitmap outBitmap, Bitmap foreBitmap, int isFront, int convertMask, Rect out);

    int doubleMask(Context context, Bitmap bkground, Bitmap outBitmap, Bitmap foreBitmap, int[] params);

    int colorEffect(Context context, Bitmap bkground, Bitmap outBitmap, Bitmap foreBitmap, int[] params);

    int decalsDraw(Context context, Bitmap bkground, Bitmap outBitmap, int posX, int posY, int[] intParams, float[] floatParams, String[] decalsStyle, int layerNo);

    int drawCutoutNext(Context context, Bitmap bkground, Bitmap outBitmap, float[] floatParams, String httpPath);

    int drawCity(Context context, Bitmap bkground, Bitmap outBitmap, int isFront, String httpPath);

    int drawSketch(Context context, Bitmap bkground, Bitmap outBitmap, int[] params, String httpPath);

    int filterCutting(Context context, Bitmap bkground, Bitmap outBitmap, int[] params, float[] floatParams, String httpPath);

    int slim(Context context, Bitmap bkground, Bitmap outBitmap, int mode, int[] points, int burshRadius);

    int layerDraw(Context context, Bitmap bkground, Bitmap outBitmap, int x, int y, int[] primitive, int[] alpha, Matrix[] matrix, String[] texture_path);

    int stickerDraw(Context context, Bitmap bkground, Bitmap outBitmap, int x, int y, int[] primitive, int[] alpha, Matrix[] matrix, String[] texture_path, boolean[] framed, int[] frame_color);

    int textDraw(Context context, Bitmap bkground, Bitmap outBitmap, int x, int y, int[] text_param, float[] angle, String[] text, int gravity);

    int drawFaceClean(Context contex, Bitmap srcBitmap, Bitmap dstBitmap, String httpPath);

    int lowPoly(Bitmap srcBitmap, Bitmap dstBitmap, float centerX, float centerY);
}
