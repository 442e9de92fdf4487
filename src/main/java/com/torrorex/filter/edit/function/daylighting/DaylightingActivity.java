/*
 * Wires the daylighting edit screen. DaylightingOptions supplies the tab set and the brightness
 * and darkness settings, VisualToolPanel shows the mask and slider views, and the inherited
 * editManager runs the toning. setupLayout must run first, because it creates both helpers that
 * every later callback reads. Opening the slider tab or changing any setting re-tones srcBitmap
 * with both current values, and onBitmapUpdated stores the result as the overlay and rebuilds the
 * canvas. ToolListener turns panel events back into seek bar, reset and mask panel calls on this
 * screen.
 */
package com.torrorex.filter.edit.function.daylighting;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.torrorex.filter.edit.function.CommonEditActivity;
import com.torrorex.filter.edit.function.VisualToolPanel;
import com.torrorex.filter.edit.model.EffectLibrary;

/**
 * 补光顶部功能接入 入口 业务
 */
public class DaylightingActivity extends CommonEditActivity {

    private DaylightingOptions options;// 逻辑源
    private VisualToolPanel maskController;// 蒙版显示

    @Override
    protected void setupLayout() {

        options = new DaylightingOptions(this);
        maskController = new VisualToolPanel(context, new ToolListener());
        maskController.setShapeSource(shapeManager);
        // DaylightingOptions.init stores its tab set only under 211, and this lookup is keyed by
        // imageType. A missing entry, or one without items, closes the screen.
        tabConfig = options.getItem(imageType);// 根据effectId在指定的配置集合中 取值

        if (tabConfig == null || tabConfig.items == null) {
            finish();
        }
    }

    @Override
    protected void onTabSelected(String itemId) {
        // Clears what the previous tab left behind: the plus panel, its buttons, any shape in
        // progress and the open slider. The new tab then starts without a stale seek item.
        slideView(plusLayout, false);
        closePlusButton.setVisibility(View.INVISIBLE);
        shapeDoneButton.setVisibility(View.INVISIBLE);

        canvasView.setDrawShape(false);
        canvasView.cancelShape();
        seekLayout.setVisibility(View.INVISIBLE);
        currentSeekItem = null;

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);

        if ("visual_tab_mask".equals(itemId)) {
            basicLayout.removeAllViews();
            basicLayout.addView(maskController.getMaskView(), params);// 蒙版
            canvasView.setIsEdit(true);
            showMaskGuide(maskController.getMaskView());
        } else if ("visual_tab_seek".equals(itemId)) {
            basicLayout.removeAllViews();
            basicLayout.addView(loadAd(), params);
            canvasView.setIsEdit(false);
            // Entering the slider tab re-runs toning at once with the stored brightness and
            // darkness values, so the preview matches the sliders before any of them is moved.
            editManager.toneAsync(context, editCallback, srcBitmap,
                    options.getConfig(DaylightingOptions.BRIGHTNESS_KEY).lineSpacing,
                    options.getConfig(DaylightingOptions.DARKNESS_KEY).lineSpacing);
        }
        // Runs for every id. An id matched by neither branch leaves basicLayout unchanged.
        highlightTab(itemId, tabViews);
    }

    @Override
    protected void onConfigChanged(String key, int value) {
        maskController.setConfigValue(key, value);
    }

    @Override
    protected void applyCustomConfig(String key, int value) {
        // key and value are not used. Both stored values are read again and toning always starts
        // from srcBitmap, so repeated changes don't stack on the last result.
        editManager.toneAsync(context, editCallback, srcBitmap,
                options.getConfig(DaylightingOptions.BRIGHTNESS_KEY).lineSpacing,
                options.getConfig(DaylightingOptions.DARKNESS_KEY).lineSpacing);
    }


    @Override
    protected void onBitmapUpdated(Bitmap resultBitmap) {
        progressDialog.dismiss();
        // overlayBitmap is reassigned only when a different bitmap arrives, and the overlay is
        // redrawn either way.
        if (overlayBitmap != resultBitmap) {
            overlayBitmap = resultBitmap;
        }
        redrawOverlay(options.getConfig("SEEK_VISUAL_MAIN").lineSpacing);
        setupCanvasView(srcBitmap, editBitmap);
    }

    private View loadAd() {
        // The cast requires getTabView to return a LinearLayout, which showParamsGuide is given.
        LinearLayout container = (LinearLayout) maskController.getTabView(subTabs, false);
        showParamsGuide(container);
        return container;
    }

    // 部分实现转发
    private class ToolListener implements VisualToolPanel.ToolCallback {

        @Override
        public void onItemSelected(String key) {
            // Looks the tapped key up in DaylightingOptions and opens the seek bar for that
            // setting.
            EffectLibrary.EffectItem item = options.getConfig(key);
            showSeekBar(item);
        }

        @Override
        public void onConfigSelected(String key) {
            // Same reset as onTabSelected, except the canvas is left in edit mode for mask work.
            slideView(plusLayout, false);
            closePlusButton.setVisibility(View.INVISIBLE);
            shapeDoneButton.setVisibility(View.INVISIBLE);
            seekLayout.setVisibility(View.INVISIBLE);
            currentSeekItem = null;
            canvasView.setIsEdit(true);
            canvasView.cancelShape();
            canvasView.setDrawShape(false);
        }

        @Override
        public void onMaskSelected(String shapeId) {
            showPanel(maskController, shapeId);
        }
    }
}
