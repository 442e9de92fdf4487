package com.torrorex.photo.image.engine;

import android.graphics.Bitmap;

/**
 * Photoshop-style filters (OP_PS).
 */
public interface PsProcess extends ImageOperation {
    int photoCopy(Bitmap srcBitmap, Bitmap outBitmap, int threshold, int opacity, int smoothness, int denoise);

    int splash(Bitmap srcBitmap, Bitmap maskBitmap, int threshold);

    int selectiveColor(Bitmap srcBitmap, Bitmap outBitmap, int reds, int yellows, int greens, int cyans, int blues, int magentas, int whites, int neutrals, int blacks, int redv, int yellowv, int greenv, int cyanv, int bluev, int magentav, int whitev, int neutralv, int blackv, int rrv, int ryv, int rgv, int rcv, int rbv, int rmv, int ryv1, int yyv, int ygv, int ycv, int ybv, int ymv, int ywv, int yyv1, int gyv, int ggv, int gcv, int gbv, boolean adop);

    int linearGradient(Bitmap srcBitmap, Bitmap maskBitmap, int sx, int sy, int ex, int ey, int opacity, int dithering, boolean revert, boolean transparency, int[] points, float[] colors, int count);

    int radialGradient(Bitmap srcBitmap, Bitmap maskBitmap, int sx, int sy, int ex, int ey, int opacity, int dithering, boolean revert, boolean transparency, int[] points, float[] colors, int count);

    int medianBlur(Bitmap srcBitmap, Bitmap outBitmap, int radius, int intensity);

    int unsharpMask(Bitmap srcBitmap, Bitmap outBitmap, int amount, int radius, int threshold);

    int cloud(Bitmap srcBitmap, Bitmap outBitmap, int opacity, int clustering, int coverage, int light, int cloud, int resetSeed, int seed);

    int differentCloud(Bitmap srcBitmap, Bitmap outBitmap, float loCut, float hiCut, int smooth, int bright, int seed);

    int fragment(Bitmap srcBitmap, Bitmap outBitmap, int offset, int count, int feather);

    int findEdges(Bitmap srcBitmap, Bitmap outBitmap, int intensity);

    int glowingEdges(Bitmap srcBitmap, Bitmap outBitmap, int edgeWidth, int edgeBright, int smooth);

    int maxValue(Bitmap srcBitmap, Bitmap outBitmap, int radius);

    int minValue(Bitmap srcBitmap, Bitmap outBitmap, int radius);

    int rangeFilter(Bitmap srcBitmap, Bitmap outBitmap, int intensity, int caliber);

    int plasma(Bitmap srcBitmap, Bitmap outBitmap, int type, int seed, int density, int maxCell);

    int generator2DTerrain(Bitmap srcBitmap, Bitmap outBitmap, boolean saveSeam, int width, int height, int blendWith2DTerrain);

    int zoomEyes(Bitmap srcBitmap, Bitmap outBitmap, int eye_x, int eye_y, int smooth, int airBibm);

    int removeAcneAndFreckle(Bitmap srcBitmap, Bitmap outBitmap, int red, int green, int blue);

    int lensBlur(Bitmap srcBitmap, Bitmap outBitmap, int radius, int gap, int factor, int rotate, int brightness);

    int addCloud(Bitmap inputBmp, Bitmap outputBmp, int _density);

    int addHaze(Bitmap inputBmp, Bitmap outputBmp, int density);

    int waterReflection(Bitmap srcBitmap, Bitmap resBitmap, Bitmap maskBitmap, int dis, int paraBright);

    int waterReflectionEx(Bitmap srcBitmap, Bitmap blurWaterBitmap, Bitmap blurMaskBitmap, Bitmap maskBitmap, int dis, int paraBright, int seed);

    int handPainting(Bitmap srcBitmap, Bitmap outBitmap, float para);

    int gradientMapFile(Bitmap inputBmp, Bitmap outputBmp, String gradfilex, int dithering);

    int chrome(Bitmap srcBitmap, Bitmap outBitmap, int detail, int smoothness, int insection, int dohigh);

    int texturixer(Bitmap srcBitmap, Bitmap desBitmap, Bitmap pengBitmap, int dark, int bright, int smooth, int hardy);

    int pencilSketch(Bitmap srcBitmap, Bitmap outBitmap, Bitmap pengBitmap, int alpha, int darks, int detail, int insect, int motion, int wdth, int hegt, boolean color);

    int urban(Bitmap srcBitmap, Bitmap outBitmap, Bitmap pengwei, int amount);

    int blackAndWhite(Bitmap srcBitmap, Bitmap outBitmap, int autolevel, int blackdelt, int whitedelt, int layerModel, int colorSeg1, int colorSeg2, boolean delRed, int redDelt, int colorMode);

    int channelMix(Bitmap srcBitmap, Bitmap outBitmap, int redsX, int redsY, int redsZ, int greensX, int greensY, int greensZ, int bluesX, int bluesY, int bluesZ, int consV, int desaturateX, int desaturateY);

    int lineDrawEx(Bitmap srcBitmap, Bitmap outBitmap, float tpRange, float rateFactor, boolean needTromp, int direction);

    int dodge(Bitmap srcBitmap, Bitmap outBitmap, int type, int mode);

    int burn(Bitmap srcBitmap, Bitmap outBitmap, int type, int mode);

    int sponge(Bitmap srcBitmap, Bitmap outBitmap, int style, int amount);

    int blur(Bitmap srcBitmap, Bitmap outBitmap, int distance, int quality);

    int sharpen(Bitmap srcBitmap, Bitmap outBitmap, int type, int detail);
}
