/*
 * Lazily creates and caches the level view and the channel view that ColorLevelActivity places
 * into its layouts, on top of the shared VisualToolPanel behaviour. Each getter builds its view on
 * the first call only, so the listener passed on that call stays attached and listeners passed
 * later are ignored.
 */
package com.torrorex.filter.edit.function.colorlevel;

import android.content.Context;
import android.view.View;

import com.torrorex.filter.edit.function.VisualToolPanel;
import com.torrorex.filter.edit.view.colorlevel.ColorChannelView;
import com.torrorex.filter.edit.view.colorlevel.ColorLevelListener;
import com.torrorex.filter.edit.view.colorlevel.ColorLevelView;
import com.torrorex.filter.edit.view.colorlevel.OnOutputChangeListener;

public class ColorLevelController extends VisualToolPanel {
    private ColorLevelView colorLevelView;
    private ColorChannelView colorChannelView;

    public ColorLevelController(Context context, VisualToolPanel.ToolCallback callback) {
        super(context, callback);
    }

    public ColorLevelView getColorLevelView(OnOutputChangeListener touchListener) {
        if (colorLevelView == null) initColorLevelView(touchListener);
        return colorLevelView;
    }

    private void initColorLevelView(OnOutputChangeListener touchListener) {
        colorLevelView = new ColorLevelView(context);
        colorLevelView.setTouchListener(touchListener);
    }

    public View getColorChannelView(ColorLevelListener listener) {
        if (colorChannelView == null) initColorChannelView(listener);
        return colorChannelView;
    }

    private void initColorChannelView(ColorLevelListener listener) {
        colorChannelView = new ColorChannelView(context);
        colorChannelView.setChannelListener(listener);
    }
}
