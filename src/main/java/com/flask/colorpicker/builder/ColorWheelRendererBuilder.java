package com.flask.colorpicker.builder;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.renderer.ColorWheelRenderer;
import com.flask.colorpicker.renderer.FlowerColorWheelRenderer;
import com.flask.colorpicker.renderer.SimpleColorWheelRenderer;

/**
 * A factory to create a color picker renderer from the wheel type
 */
public class ColorWheelRendererBuilder {

    /**
     * @param wheelType The wheel type to use for the renderer
     * @return The renderer constructed from the given wheel type
     */
    public static ColorWheelRenderer getRenderer(ColorPickerView.WHEEL_TYPE wheelType) {
        ColorWheelRenderer renderer;
        // Only CIRCLE and FLOWER map to a renderer; anything else throws. A null wheel type throws
        // NullPointerException at the switch.
        switch (wheelType) {
            case CIRCLE:
                renderer = new SimpleColorWheelRenderer();
                break;
            case FLOWER:
                renderer = new FlowerColorWheelRenderer();
                break;
            default:
                throw new IllegalArgumentException("wrong WHEEL_TYPE");
        }

        return renderer;
    }

}
