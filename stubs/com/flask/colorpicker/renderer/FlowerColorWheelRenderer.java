// Stand-in for the QuadFlask colour-picker library (not served): FlowerColorWheelRenderer (wheel
// type FLOWER).
package com.flask.colorpicker.renderer;

public class FlowerColorWheelRenderer extends SimpleColorWheelRenderer {
    /** Dots grow with saturation, so the outer rings look like petals. */
    @Override
    protected float dotRadius(float step, float saturation) {
        return step * (0.25f + 0.4f * saturation);
    }
}
