/*
 * Edit screen for the invert effect, with a filter-list tab and a mask tab. setupLayout builds an
 * InverseFilterManager and a VisualToolPanel, then loads the tab config for imageType. It closes
 * the screen when that config is missing. Tapping a filter tile goes through InverseFilterListener
 * to onFilterSelected, which shows or hides the slider and starts editManager.enhanceAsync with
 * the tile's count. onBitmapUpdated stores a new overlay bitmap and redraws the canvas.
 * PanelListener answers the panel's item, config and mask callbacks.
 */
package com.torrorex.filter.edit.function.inverse;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.torrorex.filter.edit.function.CommonEditActivity;
import com.torrorex.filter.edit.function.EffectAdapter;
import com.torrorex.filter.edit.function.VisualToolPanel;
import com.torrorex.filter.edit.model.EffectLibrary;
import com.torrorex.filter.edit.model.LayerResource;

import java.util.List;

public class InverseActivity extends CommonEditActivity {
    private VisualToolPanel filterPanel;
    private InverseFilterManager filterManager;

    @Override
    protected void setupLayout() {
        filterManager = new InverseFilterManager(this);
        filterPanel = new VisualToolPanel(context,new PanelListener());
        filterPanel.setShapeSource(shapeManager);
        tabConfig = filterManager.getItem(imageType);
        // finish() only schedules closing the screen; setupLayout still returns normally
        // afterwards.
        if (tabConfig == null || tabConfig.items == null) {
            this.finish();
        }
    }

    @Override
    protected void onConfigChanged(String key, int progress) {

    }

    @Override
    protected void onTabSelected(String key) {
        // Resets shared state before switching tabs: the plus layout and its buttons are hidden,
        // the slider is cleared and any shape in progress is cancelled.
        slideView(plusLayout,false);
        closePlusButton.setVisibility(View.INVISIBLE);
        shapeDoneButton.setVisibility(View.INVISIBLE);
        canvasView.setDrawShape(false);
        canvasView.cancelShape();
        seekLayout.setVisibility(View.INVISIBLE);
        currentSeekItem = null;
        RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        if("visual_tab_mask".equals(key)){
            basicLayout.removeAllViews();
            basicLayout.addView(filterPanel.getMaskView(),rl);
            canvasView.setIsEdit(true);
            showMaskGuide(filterPanel.getMaskView());
        }else if("visual_tab_icon".equals(key)){
            // Index 0 is the default entry in getFilterList, so the slider reappears only when the
            // inverse filter (index 1) is selected.
            if(selectedIndex > 0){
                EffectLibrary.EffectItem item = filterManager.getConfig("SEEK_VISUAL_MAIN");
                showSeekBar(item);
            }
            basicLayout.removeAllViews();
            List<LayerResource> items = filterManager.getFilterList(context);
            basicLayout.addView(filterPanel.getItemsView(items,imageType, new InverseFilterListener()),rl);
            canvasView.setIsEdit(false);
        }
        highlightTab(key,tabViews);
    }

    @Override
    protected void onBitmapUpdated(Bitmap bitmap) {
        progressDialog.dismiss();
        if(overlayBitmap != bitmap){
            overlayBitmap = bitmap;
        }
        EffectLibrary.EffectItem item = filterManager.getConfig("SEEK_VISUAL_MAIN");
        // The overlay is redrawn with the lineSpacing of the main slider config before the canvas
        // is set up again with the source and edit bitmaps.
        redrawOverlay(item.lineSpacing);
        setupCanvasView(srcBitmap,editBitmap);
    }

    public void onFilterSelected(int pos,LayerResource item) {
        // A repeat tap on the selected tile starts no second async run. Position 0 hides the
        // slider; position 1 shows it; both then start enhanceAsync with the item's count.
        if (selectedIndex != pos) {
            selectedIndex = pos;
            if(selectedIndex > 0){
                EffectLibrary.EffectItem seekItem = filterManager.getConfig("SEEK_VISUAL_MAIN");
                showSeekBar(seekItem);
            }else{
                seekLayout.setVisibility(View.INVISIBLE);
            }
            editManager.enhanceAsync(context,editCallback,srcBitmap,item.count);
        }
    }

    @Override
    protected void applyCustomConfig(String key,int progress){
    }

    private class InverseFilterListener implements EffectAdapter.OnItemClickListener {
        @Override
        public void onItemClick(int pos, LayerResource item) {
            onFilterSelected(pos, item);
        }
    }

    private class PanelListener implements VisualToolPanel.ToolCallback {
        @Override
        public void onItemSelected(String key){
            EffectLibrary.EffectItem item = filterManager.getConfig(key);
            showSeekBar(item);
        }
        @Override
        public void onConfigSelected(String key){
            // Same reset as on a tab switch, except that the canvas stays in edit mode.
            slideView(plusLayout,false);
            closePlusButton.setVisibility(View.INVISIBLE);
            shapeDoneButton.setVisibility(View.INVISIBLE);
            seekLayout.setVisibility(View.INVISIBLE);
            currentSeekItem = null;
            canvasView.setIsEdit(true);
            canvasView.cancelShape();
            canvasView.setDrawShape(false);
        }
        @Override
        public void onMaskSelected(String key){
            showPanel(filterPanel,key);
        }
    }
}
