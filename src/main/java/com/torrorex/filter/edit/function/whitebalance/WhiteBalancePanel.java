/*
 * Extends VisualToolPanel with the manual white balance tab's view, inflated on first request and
 * reused after that.
 */
package com.torrorex.filter.edit.function.whitebalance;

import android.content.Context;
import android.view.View;

import com.torrorex.filter.R;
import com.torrorex.filter.edit.function.VisualToolPanel;

public class WhiteBalancePanel extends VisualToolPanel {

    private View touchLayout;

    public WhiteBalancePanel(Context context, ToolCallback listener) {
        super(context, listener);
    }

    public View createConfigView() {
        // Inflates only once, so every later call returns the same view instance, which the
        // activity re-adds after clearing basicLayout.
        if (touchLayout == null) {
            createMaskView();
        }
        return touchLayout;
    }

    private void createMaskView() {
        touchLayout = inflater.inflate(R.layout.edit_layout_visual_white_balance_touch, null);
    }
}
