// Stand-in for the QuadFlask colour-picker library (not served): SimpleColorWheelRenderer (wheel
// type CIRCLE).
package com.flask.colorpicker.renderer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

public class SimpleColorWheelRenderer implements ColorWheelRenderer {
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float[] hsv = new float[3];

    @Override
    public void draw(Canvas canvas, float cx, float cy, float radius, int density, float lightness, float alpha) {
        int rings = Math.max(2, density);
        float step = radius / (rings - 0.5f);
        for (int ring = 0; ring < rings; ring++) {
            float r = ring * step;
            // ring 0 is the single white centre dot; outer rings hold more dots
            int dots = ring == 0 ? 1 : (int) (2 * Math.PI * r / step);
            for (int i = 0; i < dots; i++) {
                double angle = 2 * Math.PI * i / dots;
                hsv[0] = (float) Math.toDegrees(angle);
                hsv[1] = r / radius;
                hsv[2] = lightness;
                paint.setColor(Color.HSVToColor((int) (alpha * 255), hsv));
                canvas.drawCircle(cx + (float) (r * Math.cos(angle)), cy - (float) (r * Math.sin(angle)),
                        dotRadius(step, hsv[1]), paint);
            }
        }
    }

    /** Every dot has the same size on the simple wheel. */
    protected float dotRadius(float step, float saturation) {
        return step * 0.45f;
    }
}
