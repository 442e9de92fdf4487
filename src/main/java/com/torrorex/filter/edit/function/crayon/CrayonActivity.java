/*
 * Applies a single crayon effect to a photo, with an effect tab and a mask tab. CrayonFilter
 * supplies the tab set and item list, and VisualToolPanel builds the views. Item clicks go through
 * CrayonFilterSelectListener to applyEffect, which renders from srcBitmap with
 * editManager.gpuMagicAsync. New bitmaps are handled in onBitmapUpdated. There is no seek tab, so
 * the config hooks do nothing.
 */
package com.torrorex.filter.edit.function.crayon;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.RelativeLayout;

import com.torrorex.filter.edit.function.CommonEditActivity;
import com.torrorex.filter.edit.function.EffectAdapter;
import com.torrorex.filter.edit.function.VisualToolPanel;
import com.torrorex.filter.edit.model.EffectLibrary;
import com.torrorex.filter.edit.model.LayerResource;

import java.util.List;

//蜡笔画
public class CrayonActivity extends CommonEditActivity {
    private CrayonFilter crayonManager;
    private VisualToolPanel crayonPanel;
    /**
     * Index of the chosen item; it starts at -1 so the first click, even on index 0, always
     * renders.
     */
    private int selectedIndex4 = -1;

    @Override
    protected void setupLayout() {
        crayonManager = new CrayonFilter(this);

        crayonPanel = new VisualToolPanel(context, new CrayonPanelListener());
        crayonPanel.setShapeSource(shapeManager);

        // Closes the activity when CrayonFilter has no tab set for this image type; its init
        // registers only id 401.
        tabConfig = crayonManager.getItem(Integer.valueOf(imageType));
        if (tabConfig == null || tabConfig.items == null) {
            finish();
        }
    }

    @Override
    protected void onTabSelected(String key) {
        // Clears the previous tab's plus layout, shape controls and seek bar before the new tab is
        // shown.
        slideView(plusLayout, false);
        closePlusButton.setVisibility(View.INVISIBLE);
        shapeDoneButton.setVisibility(View.INVISIBLE);
        canvasView.setDrawShape(false);
        canvasView.cancelShape();
        seekLayout.setVisibility(View.INVISIBLE);
        currentSeekItem = null;
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(-1, -1);
        if ("visual_tab_mask".equals(key)) {
            basicLayout.removeAllViews();
            basicLayout.addView(crayonPanel.getMaskView(), lp);
            canvasView.setIsEdit(true);
            showMaskGuide(crayonPanel.getMaskView());
        } else if ("visual_tab_icon".equals(key)) {
            // Shows the main seek bar again when a non-default item is active.
            if (selectedIndex4 > 0) {
                showSeekBar(crayonManager.getConfig("SEEK_VISUAL_MAIN"));
            }
            basicLayout.removeAllViews();
            List<LayerResource> items = crayonManager.createFilterItems(context);
            basicLayout.addView(crayonPanel.getItemsView(items, imageType, new CrayonFilterSelectListener()), lp);
            canvasView.setIsEdit(false);
        }
        highlightTab(key, tabViews);
    }

    /**
     * CrayonFilter.refresh adds no configs, so this hook and applyCustomConfig have nothing to
     * sync or apply.
     */
    @Override
    protected void onConfigChanged(String key, int value) {
    }

    @Override
    protected void applyCustomConfig(String key, int value) {
    }

    @Override
    protected void onBitmapUpdated(Bitmap editBitmap) {
        progressDialog.dismiss();
        if (overlayBitmap != editBitmap) {
            overlayBitmap = editBitmap;
        }

        EffectLibrary.EffectItem shapeConfig = crayonManager.getConfig("SEEK_VISUAL_MAIN");
        redrawOverlay(shapeConfig.lineSpacing);

        setupCanvasView(srcBitmap, this.editBitmap);
    }

    public void applyEffect(int index, LayerResource resource) {
        // Clicks on the active item are ignored. Otherwise the seek bar is shown for an index
        // above 0 and hidden for the default item. A render then starts from srcBitmap with the
        // clicked resource's count, so the default item also goes through gpuMagicAsync.
        if (selectedIndex4 != index) {
            selectedIndex4 = index;
            if (selectedIndex4 > 0) {
                showSeekBar(crayonManager.getConfig("SEEK_VISUAL_MAIN"));
            } else {
                seekLayout.setVisibility(View.INVISIBLE);
            }

            editManager.gpuMagicAsync(context, editCallback, srcBitmap, resource.count);
        }
    }

    private class CrayonFilterSelectListener implements EffectAdapter.OnItemClickListener {
        @Override
        public void onItemClick(int index, LayerResource resource) {
            applyEffect(index, resource);
        }
    }

    /**
     * Handles mask, item and config taps from the panel; an item tap opens the seek bar for the
     * tapped config key.
     */
    private class CrayonPanelListener implements VisualToolPanel.ToolCallback {

        @Override
        public void onMaskSelected(String key) {
            showPanel(crayonPanel, key);
        }

        @Override
        public void onItemSelected(String key) {
            EffectLibrary.EffectItem shapeConfig = crayonManager.getConfig(key);
            showSeekBar(shapeConfig);
        }

        @Override
        public void onConfigSelected(String key) {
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
}
