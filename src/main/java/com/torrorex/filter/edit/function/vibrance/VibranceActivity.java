/*
 * Runs the vibrance editing screen. VibranceParams supplies the tab library and the vibrance
 * slider item, and VisualToolPanel builds the slider and mask views. The slider tab only shows
 * controls. Moving the vibrance slider starts an async edit on srcBitmap, whose result comes back
 * through onBitmapUpdated to become the overlay and rebuild the canvas. The mask tab puts the
 * canvas into edit mode for shape masks. setupLayout must run before the other methods, because
 * they use the params and panel it creates.
 */
package com.torrorex.filter.edit.function.vibrance;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.torrorex.filter.edit.function.CommonEditActivity;
import com.torrorex.filter.edit.function.VisualToolPanel;
import com.torrorex.filter.edit.model.EffectLibrary.EffectItem;

/**
 * <p>自然饱和度Activity,提供自然饱和度及mask功能</p>
 *
 */
public class VibranceActivity extends CommonEditActivity {

    private VibranceParams vibranceParams;
    private VisualToolPanel panelController;

    @Override
    protected void setupLayout() {
        vibranceParams = new VibranceParams(this);
        panelController = new VisualToolPanel(context, new VibrancePanelListener());
        panelController.setShapeSource(shapeManager);

        // Finishes the activity when imageType has no library or the library has no items.
        tabConfig = vibranceParams.getItem(imageType);
        if (tabConfig == null || tabConfig.items == null) {
            finish();
        }
    }

    @Override
    protected void onTabSelected(String tabType) {
        // Each tab switch resets the plus panel, the shape buttons, the slider and any shape in
        // progress before the new tab's view is installed.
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
            basicLayout.addView(panelController.getMaskView(), params);
            canvasView.setIsEdit(true);
            showMaskGuide(panelController.getMaskView());
        } else if ("visual_tab_seek".equals(tabType)) {
            basicLayout.removeAllViews();
            basicLayout.addView(loadAd(), params);
            canvasView.setIsEdit(false);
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
        // Only the vibrance slider triggers an edit; its value goes unchanged to
        // editManager.contrastAsync with srcBitmap as input.
        if (VibranceParams.VIBRANCE_KEY.equals(key)) {
            editManager.contrastAsync(context, editCallback, srcBitmap, value);
        }
    }

    @Override
    protected void onBitmapUpdated(Bitmap result) {
        progressDialog.dismiss();
        if (overlayBitmap != result) {
            overlayBitmap = result;
        }
        // Redraws the overlay with the SEEK_VISUAL_MAIN item's lineSpacing, then rebuilds the
        // canvas from srcBitmap and editBitmap.
        redrawOverlay(vibranceParams.getConfig("SEEK_VISUAL_MAIN").lineSpacing);
        setupCanvasView(srcBitmap, editBitmap);
    }

    private View loadAd() {
        // Builds the slider view from subTabs and shows the parameter guide over it; the view
        // returned is the one the guide was attached to.
        View tabView = panelController.getTabView(subTabs, false);
        View adView = tabView;
        showParamsGuide((LinearLayout) adView);
        return tabView;
    }

    /**
     * Routes panel events: an item tap opens its slider, a config tap closes all overlays and
     * re-enables canvas editing, and a mask tap opens the shape panel.
     */
    private class VibrancePanelListener implements VisualToolPanel.ToolCallback {
        @Override
        public void onItemSelected(String itemKey) {
            EffectItem config = vibranceParams.getConfig(itemKey);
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
