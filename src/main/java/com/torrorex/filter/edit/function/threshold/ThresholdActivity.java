/*
 * Runs the threshold editing screen. ThresholdParams supplies the tab library and the threshold
 * slider item, and VisualToolPanel builds the slider and mask views that the inherited
 * CommonEditActivity machinery shows. Opening the slider tab, or moving the threshold slider,
 * starts editManager.decolorSimpleAsync on srcBitmap. The result comes back through
 * onBitmapUpdated, which stores it as the overlay and rebuilds the canvas. The mask tab instead
 * puts the canvas into edit mode for shape masks. setupLayout must run before the other methods,
 * because they all use the params and panel it creates.
 */
package com.torrorex.filter.edit.function.threshold;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.torrorex.filter.edit.function.CommonEditActivity;
import com.torrorex.filter.edit.function.VisualToolPanel;
import com.torrorex.filter.edit.model.EffectLibrary.EffectItem;

public class ThresholdActivity extends CommonEditActivity {

    private ThresholdParams thresholdParams;
    private VisualToolPanel panelController;

    @Override
    protected void setupLayout() {
        thresholdParams = new ThresholdParams(this);
        panelController = new VisualToolPanel(context, new ThresholdPanelListener());
        panelController.setShapeSource(shapeManager);

        // Looks up the tab library for imageType; if there is none, or it has no items, the
        // activity is finished.
        tabConfig = thresholdParams.getItem(imageType);
        if (tabConfig == null || tabConfig.items == null) {
            finish();
        }
    }

    @Override
    protected void onTabSelected(String tabType) {
        // Each tab switch first closes the plus panel, the shape buttons and the slider, and drops
        // any shape being drawn, so nothing from the previous tab stays active.
        slideView(plusLayout, false);
        closePlusButton.setVisibility(View.INVISIBLE);
        shapeDoneButton.setVisibility(View.INVISIBLE);
        canvasView.setDrawShape(false);
        canvasView.cancelShape();
        seekLayout.setVisibility(View.INVISIBLE);
        currentSeekItem = null;

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -1);
        if ("visual_tab_mask".equals(tabType)) {
            basicLayout.removeAllViews();
            // The mask view is placed full size (-1 is MATCH_PARENT), and the canvas is switched
            // into edit mode so shapes can be drawn on it.
            basicLayout.addView(panelController.getMaskView(), params);
            canvasView.setIsEdit(true);
            showMaskGuide(panelController.getMaskView());
        } else if ("visual_tab_seek".equals(tabType)) {
            basicLayout.removeAllViews();
            basicLayout.addView(loadAd(), params);
            canvasView.setIsEdit(false);
            // Entering the slider tab runs the effect at once, passing the threshold item's
            // spacing field as the level, so a result is produced before the slider is moved.
            editManager.decolorSimpleAsync(context, editCallback, srcBitmap, thresholdParams.getConfig(ThresholdParams.THRESHOLD_KEY).spacing);
        }
        // The chosen tab is highlighted whatever its type.
        highlightTab(tabType, tabViews);
    }

    @Override
    protected void onConfigChanged(String key, int value) {
        panelController.setConfigValue(key, value);
    }

    @Override
    protected void applyCustomConfig(String key, int value) {
        // Only the threshold slider re-runs the effect; the opacity slider only redraws.
        if (ThresholdParams.THRESHOLD_KEY.equals(key)) {
            // The slider value goes to the effect with srcBitmap as input.
            editManager.decolorSimpleAsync(context, editCallback, srcBitmap, value);
        }
    }

    @Override
    protected void onBitmapUpdated(Bitmap result) {
        progressDialog.dismiss();
        if (overlayBitmap != result) {
            overlayBitmap = result;
        }
        // Redraws the overlay with the lineSpacing of the SEEK_VISUAL_MAIN item, then rebuilds the
        // canvas from srcBitmap and editBitmap.
        redrawOverlay(thresholdParams.getConfig("SEEK_VISUAL_MAIN").lineSpacing);
        setupCanvasView(srcBitmap, editBitmap);
    }

    private View loadAd() {
        // Builds the slider view from subTabs and shows the parameter guide over it before
        // onTabSelected adds it to basicLayout.
        View paramsView = panelController.getTabView(subTabs, false);
        showParamsGuide((LinearLayout) paramsView);
        return paramsView;
    }

    /**
     * Routes panel events: an item tap opens that item's slider, a config tap closes every overlay
     * and returns the canvas to edit mode, and a mask tap opens the shape panel for that key.
     */
    private class ThresholdPanelListener implements VisualToolPanel.ToolCallback {
        @Override
        public void onItemSelected(String itemKey) {
            EffectItem config = thresholdParams.getConfig(itemKey);
            showSeekBar(config);
        }

        @Override
        public void onConfigSelected(String itemKey) {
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
        public void onMaskSelected(String itemKey) {
            showPanel(panelController, itemKey);
        }
    }
}
