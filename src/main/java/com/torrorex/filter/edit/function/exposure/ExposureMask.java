/*
 * Mask and slider panel for the exposure screen, adding nothing to VisualToolPanel beyond its
 * constructor.
 */
package com.torrorex.filter.edit.function.exposure;

import android.content.Context;

import com.torrorex.filter.edit.function.VisualToolPanel;

/**
 * 曝光强化蒙版控制类
 */
public class ExposureMask extends VisualToolPanel {

    public ExposureMask(Context context, VisualToolPanel.ToolCallback callback) {
        super(context, callback);
    }

}
