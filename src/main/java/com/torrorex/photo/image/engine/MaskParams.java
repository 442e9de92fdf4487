package com.torrorex.photo.image.engine;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Focus-mask blur of the lens-blur tool: keeps the source sharp inside a focus shape and blends
 * towards a blurred copy outside it.
 */
public interface MaskParams {
    /**
     * Shape of the focus area: a band mirrored about a line, a circle, or one side of a line.
     */
    enum MaskMode {
        Mirror, Circle, Linear
    }

    boolean init(Context context, int width, int height);

    void setSource(Bitmap source);

    void setOriginal(Bitmap original);

    void setPower(Bitmap blurred, int power);

    /**
     * degree: angle of the line in degrees (Mirror, Linear); focus: sharp radius or half band
     * width; shade: width of the fade to blurred; outside: true blurs outside the focus area,
     * false inside it. Coordinates are in pixels of the source.
     */
    void setMaskParams(MaskMode mode, int centerX, int centerY, int degree, int focus, int shade, boolean outside);

    int process();

    int copyResultTo(Bitmap out);

    void release();
}
