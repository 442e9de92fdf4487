// Stand-in for the QuadFlask colour-picker library (not served): LightnessSlider.
package com.flask.colorpicker.slider;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;

/** Sets the HSV value (lightness) of the picked colour, from black to full brightness. */
public class LightnessSlider extends AbsCustomSlider {
    private final float[] hsv = new float[3];

    public LightnessSlider(Context context) {
        super(context);
    }

    @Override
    protected float valueOf(int color) {
        Color.colorToHSV(color, hsv);
        return hsv[2];
    }

    @Override
    protected Shader barShader(float left, float right) {
        Color.colorToHSV(color, hsv);
        hsv[2] = 1f;
        return new LinearGradient(left, 0, right, 0, Color.BLACK, Color.HSVToColor(hsv), Shader.TileMode.CLAMP);
    }

    @Override
    protected void onValueChanged(float value) {
        if (picker != null) {
            picker.setLightness(value);
        }
    }
}
