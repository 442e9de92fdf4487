// Stand-in for the QuadFlask colour-picker library (not served): ColorWheelRenderer, under the
// shortened name the project's fork calls.
package com.flask.colorpicker.b;

import android.graphics.Canvas;

public interface c {
    /**
     * Draws the wheel centred on cx, cy: hue runs round the circle, saturation grows outwards,
     * density rings of dots, each dot at the given lightness (HSV value) and alpha.
     */
    void a(Canvas canvas, float cx, float cy, float radius, int density, float lightness, float alpha);
}
