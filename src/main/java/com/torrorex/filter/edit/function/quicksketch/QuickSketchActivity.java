/*
 * Runs the quick-sketch edit screen. A QuickSketchFilter supplies the tab tree and slider configs,
 * and a VisualToolPanel reports panel picks back to drive the inherited seek bar, mask and canvas
 * state. Picking an effect in the icon tab goes through FilterTypeHandler to onFilterTypeSelected,
 * which resets the configs and starts invertOrLevelAsync. Slider changes reach applyCustomConfig,
 * which reruns the effect with the current radius, and each result comes back through
 * onBitmapUpdated. selectedType is the shared state: it starts at -1, decides whether the seek bar
 * and seek tab appear, and indexes the list from buildFilterTypes.
 */
package com.torrorex.filter.edit.function.quicksketch;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.torrorex.filter.edit.function.CommonEditActivity;
import com.torrorex.filter.edit.function.EffectAdapter;
import com.torrorex.filter.edit.function.VisualToolPanel;
import com.torrorex.filter.edit.model.EffectLibrary;
import com.torrorex.filter.edit.model.LayerResource;

import java.util.ArrayList;
import java.util.List;

public class QuickSketchActivity extends CommonEditActivity {
    /**
     * Position of the chosen effect in the buildFilterTypes list. Because it starts at -1, the
     * first pick, even of position 0, passes the change check in onFilterTypeSelected.
     */
    private int selectedType = -1;
    private VisualToolPanel panelController;
    private QuickSketchFilter filter;

    @Override
    protected void setupLayout() {
        filter = new QuickSketchFilter(context);
        panelController = new VisualToolPanel(context, new QuickSketchPanelListener());
        panelController.setShapeSource(shapeManager);

        // The tabs are built from this config, so a missing entry or item list closes the screen.
        tabConfig = filter.getItem(imageType);
        if (tabConfig == null || tabConfig.items == null) {
            finish();
        }
    }

    /**
     * Mask tab picks open the mask panel. Item picks show the slider for that config key. Config
     * picks leave slider mode and put the canvas back into edit mode with no shape in progress.
     */
    private class QuickSketchPanelListener implements VisualToolPanel.ToolCallback {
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
            // Cleared at the same time as the seek layout is hidden, so no slider item stays
            // current once the panel changes.
            currentSeekItem = null;
            canvasView.setIsEdit(true);
            canvasView.cancelShape();
            canvasView.setDrawShape(false);
        }
    }

    @Override
    protected void onTabSelected(String key) {
        // Every tab switch first closes the plus panel, drops any shape in progress and hides the
        // slider, so each branch below starts from the same state.
        slideView(plusLayout, false);
        closePlusButton.setVisibility(View.INVISIBLE);
        shapeDoneButton.setVisibility(View.INVISIBLE);
        canvasView.setDrawShape(false);
        canvasView.cancelShape();
        seekLayout.setVisibility(View.INVISIBLE);
        currentSeekItem = null;
        // One full-size params object serves whichever view replaces basicLayout's content.
        RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // These keys match the category keys built in QuickSketchFilter.init. An unknown key only
        // gets the reset above and the highlight below.
        if ("visual_tab_mask".equals(key)) {
            basicLayout.removeAllViews();
            basicLayout.addView(panelController.getMaskView(), rllp);
            canvasView.setIsEdit(true);
            showMaskGuide(panelController.getMaskView());
        } else if ("visual_tab_icon".equals(key)) {
            // Position 0 has no slider, so the main slider comes back only when selectedType is
            // above 0.
            if (selectedType > 0)
                showSeekBar(filter.getConfig("SEEK_VISUAL_MAIN"));
            basicLayout.removeAllViews();
            // A new list is built on each visit; it is linked to selectedType by position, not by
            // object identity.
            List<LayerResource> list = filter.buildFilterTypes(context);
            basicLayout.addView(panelController.getItemsView(list, imageType, new FilterTypeHandler()), rllp);
            canvasView.setIsEdit(false);
        } else if ("visual_tab_seek".equals(key)) {
            basicLayout.removeAllViews();
            // loadAd supplies the seek-tab content, which differs depending on whether an effect
            // is chosen.
            basicLayout.addView(loadAd(), rllp);
            canvasView.setIsEdit(false);
        }
        highlightTab(key, tabViews);
    }

    @Override
    protected void onConfigChanged(String configKey, int value) {
        // Mirrors a slider value into the panel so its display matches the config.
        panelController.setConfigValue(configKey, value);
    }

    @Override
    protected void applyCustomConfig(String configKey, int value) {
        // Rebuilds the effect list to look up the count at the chosen position, then reruns
        // invertOrLevelAsync with the radius config's lineSpacing. For example, with selectedType
        // 2 the count is 102. configKey and value are not read, so any slider change reruns the
        // whole effect.
        List<LayerResource> list = filter.buildFilterTypes(context);
        editManager.invertOrLevelAsync(context, editCallback, srcBitmap, list.get(selectedType).count, filter.getConfig(QuickSketchFilter.SEEK_RADIUS).lineSpacing);
    }

    @Override
    protected void onBitmapUpdated(Bitmap bitmap) {
        // Called when the async edit delivers a bitmap. It closes the progress dialog, redraws the
        // overlay with the main slider's lineSpacing, and resets the canvas to the source and
        // edited bitmaps.
        progressDialog.dismiss();
        if (overlayBitmap != bitmap) {
            overlayBitmap = bitmap;
        }
        redrawOverlay(filter.getConfig("SEEK_VISUAL_MAIN").lineSpacing);
        setupCanvasView(srcBitmap, editBitmap);
    }

    /**
     * With an effect chosen, it returns the subTabs view and shows the params guide on it.
     * Otherwise it passes an empty node list with the second argument true.
     */
    private View loadAd() {
        View ll_ad;
        if (selectedType > 0) {
            ll_ad = panelController.getTabView(subTabs, false);
            showParamsGuide((LinearLayout) ll_ad);
        } else {
            ArrayList<EffectLibrary.EffectNode> list = new ArrayList<>();
            ll_ad = panelController.getTabView(list, true);
        }
        return ll_ad;
    }

    /**
     * Repeat taps on the current position do nothing. Otherwise it shows the seek tab only for
     * positions 2 and 4, resets the configs and pushes the radius spacing into the panel. It then
     * starts the effect with the item's count and a fixed 25, the same number refresh gives
     * SEEK_RADIUS last.
     */
    public void onFilterTypeSelected(int position, LayerResource item) {
        if (selectedType != position) {
            selectedType = position;
            if (selectedType > 0)
                showSeekBar(filter.getConfig("SEEK_VISUAL_MAIN"));
            else
                seekLayout.setVisibility(View.INVISIBLE);
            if (selectedType == 2 || selectedType == 4)
                seekTab.setVisibility(View.VISIBLE);
            else
                seekTab.setVisibility(View.GONE);
            filter.resetConfigs();
            panelController.setConfigValue(QuickSketchFilter.SEEK_RADIUS, filter.getConfig(QuickSketchFilter.SEEK_RADIUS).spacing);
            editManager.invertOrLevelAsync(context, editCallback, srcBitmap, item.count, 25);
        }
    }

    /**
     * Forwards clicks from the effect list adapter to onFilterTypeSelected.
     */
    private class FilterTypeHandler implements EffectAdapter.OnItemClickListener {
        @Override
        public void onItemClick(int position, LayerResource item) {
            onFilterTypeSelected(position, item);
        }
    }

}
