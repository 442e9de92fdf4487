// Stand-in for the QuadFlask colour-picker library (not served): ColorWheelRenderer. The library's
// draw() takes its settings from a render option; this one takes them as parameters.
package com.flask.colorpicker.renderer;

import android.graphics.Canvas;

public interface ColorWheelRenderer {
    /**
     * Draws the wheel centred on cx, cy: hue runs round the circle, saturation grows outwards,
     * density rings of dots, each dot at the given lightness (HSV value) and alpha.
     */
    void draw(Canvas canvas, float cx, float cy, float radius, int density, float lightness, float alpha);
}
