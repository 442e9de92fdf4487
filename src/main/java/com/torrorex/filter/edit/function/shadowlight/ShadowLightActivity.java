/*
 * Runs the shadow, midtone and highlight edit screen. A ShadowLightFilter provides the tab tree
 * and three sliders, and a VisualToolPanel reports mask, item and config picks back through
 * ShadowLightPanelListener. Moving any of the three sliders reaches applyCustomConfig, which
 * starts adjustTrioToneAsync with all three current values. The finished bitmap returns through
 * onBitmapUpdated, which redraws the overlay and resets the canvas. There is no effect list here,
 * so only the seek and mask tabs are handled.
 */
package com.torrorex.filter.edit.function.shadowlight;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.torrorex.filter.edit.function.CommonEditActivity;
import com.torrorex.filter.edit.function.VisualToolPanel;
import com.torrorex.filter.edit.model.EffectLibrary;

public class ShadowLightActivity extends CommonEditActivity {
    private VisualToolPanel panelController;
    private ShadowLightFilter filter;

    @Override
    protected void setupLayout() {
        filter = new ShadowLightFilter(context);
        panelController = new VisualToolPanel(context, new ShadowLightPanelListener());
        panelController.setShapeSource(shapeManager);

        // The tabs are built from this config, so a missing entry or item list closes the screen.
        tabConfig = filter.getItem(imageType);
        if (tabConfig == null || tabConfig.items == null) {
            finish();
        }
    }

    /**
     * Item picks open the slider for that key from ShadowLightFilter. Config picks close slider
     * mode and put the canvas back into edit mode with any shape cancelled.
     */
    private class ShadowLightPanelListener implements VisualToolPanel.ToolCallback {
        @Override
        public void onMaskSelected(String tabKey) {
            showPanel(panelController, tabKey);
        }

        @Override
        public void onItemSelected(String itemKey) {
            EffectLibrary.EffectItem eh = filter.getConfig(itemKey);
            showSeekBar(eh);
        }

        @Override
        public void onConfigSelected(String configKey) {
            slideView(plusLayout, false);
            closePlusButton.setVisibility(View.INVISIBLE);
            shapeDoneButton.setVisibility(View.INVISIBLE);
            seekLayout.setVisibility(View.INVISIBLE);
            currentSeekItem = null;
            canvasView.setIsEdit(true);
            canvasView.cancelShape();
            canvasView.setDrawShape(false);
        }
    }

    @Override
    protected void onTabSelected(String key) {
        // Each switch resets the plus panel, shape drawing and slider first. Keys other than mask
        // and seek only get that reset and the highlight.
        slideView(plusLayout, false);
        closePlusButton.setVisibility(View.INVISIBLE);
        shapeDoneButton.setVisibility(View.INVISIBLE);
        canvasView.setDrawShape(false);
        canvasView.cancelShape();
        seekLayout.setVisibility(View.INVISIBLE);
        currentSeekItem = null;
        RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        if ("visual_tab_mask".equals(key)) {
            basicLayout.removeAllViews();
            basicLayout.addView(panelController.getMaskView(), rllp);
            canvasView.setIsEdit(true);
            showMaskGuide(panelController.getMaskView());
        } else if ("visual_tab_seek".equals(key)) {
            basicLayout.removeAllViews();
            // The seek tab always shows the subTabs view, since this screen has no effect
            // selection.
            basicLayout.addView(loadAd(), rllp);
            canvasView.setIsEdit(false);
        }
        highlightTab(key, tabViews);
    }

    @Override
    protected void onConfigChanged(String configKey, int value) {
        panelController.setConfigValue(configKey, value);
    }

    @Override
    protected void applyCustomConfig(String configKey, int value) {
        // Only the three tone keys start work. Each run sends all three lineSpacing values, so
        // changing one slider reapplies the other two at their current settings.
        if (ShadowLightFilter.SEEK_SHADOW_LIGHT_SHADOW.equals(configKey)
                || ShadowLightFilter.SEEK_SHADOW_LIGHT_MIDDLE.equals(configKey)
                || ShadowLightFilter.SEEK_SHADOW_LIGHT_LIGHT.equals(configKey)) {
            editManager.adjustTrioToneAsync(context, editCallback, srcBitmap,
                    filter.getConfig(ShadowLightFilter.SEEK_SHADOW_LIGHT_SHADOW).lineSpacing,
                    filter.getConfig(ShadowLightFilter.SEEK_SHADOW_LIGHT_MIDDLE).lineSpacing,
                    filter.getConfig(ShadowLightFilter.SEEK_SHADOW_LIGHT_LIGHT).lineSpacing
            );
        }
    }

    @Override
    protected void onBitmapUpdated(Bitmap bitmap) {
        // The progress dialog closes first. The overlay is then redrawn from the SEEK_VISUAL_MAIN
        // config and the canvas reloaded from srcBitmap and editBitmap.
        progressDialog.dismiss();
        if (overlayBitmap != bitmap) {
            overlayBitmap = bitmap;
        }
        redrawOverlay(filter.getConfig("SEEK_VISUAL_MAIN").lineSpacing);
        setupCanvasView(srcBitmap, editBitmap);
    }

    private View loadAd() {
        // The cast lets the view go to showParamsGuide, which takes a LinearLayout, so getTabView
        // must return that type here.
        LinearLayout ll_ad = (LinearLayout) panelController.getTabView(subTabs, false);
        showParamsGuide(ll_ad);
        return ll_ad;
    }

}
