/*
 * Brightness panel that adds nothing to VisualToolPanel; it only passes on the context and
 * callback.
 */
package com.torrorex.filter.edit.function.brightness;

import android.content.Context;

import com.torrorex.filter.edit.function.VisualToolPanel;

public class BrightnessPanel extends VisualToolPanel {
    public BrightnessPanel(Context context, ToolCallback callback) {
        super(context, callback);
    }
}
