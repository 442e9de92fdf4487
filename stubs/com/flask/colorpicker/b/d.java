// Stand-in for the QuadFlask colour-picker library (not served): FlowerColorWheelRenderer (wheel
// type FLOWER), under the shortened name the project's fork calls.
package com.flask.colorpicker.b;

import com.flask.colorpicker.renderer.SimpleColorWheelRenderer;

public class d extends SimpleColorWheelRenderer {
    /** Dots grow with saturation, so the outer rings look like petals. */
    @Override
    protected float dotRadius(float step, float saturation) {
        return step * (0.25f + 0.4f * saturation);
    }
}
