/*
 * Runs the line drawing screen, with an effects tab and a mask tab, on top of CommonEditActivity.
 * Picking an effect records its list position, shows or hides the SEEK_VISUAL_MAIN slider and
 * starts an asynchronous filter on srcBitmap. The result comes back through onBitmapUpdated, which
 * keeps it as the overlay and redraws the canvas. The mask tab places linePanel's mask view in
 * basicLayout and turns canvas editing on.
 */
package com.torrorex.filter.edit.function.linedrawing;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.RelativeLayout;

import com.torrorex.filter.edit.function.CommonEditActivity;
import com.torrorex.filter.edit.function.EffectAdapter;
import com.torrorex.filter.edit.function.VisualToolPanel;
import com.torrorex.filter.edit.model.LayerResource;

import java.util.List;

/**
 * Line Drawing Activity
 */
public class LineDrawingActivity extends CommonEditActivity {

    private LineDrawingConfigProvider lineDrawingConfig;
    private VisualToolPanel linePanel;
    /**
     * List position of the chosen effect, -1 until the first pick; position 0 is the default entry
     * and hides the slider.
     */
    private int selectedIndex6 = -1;

    @Override
    protected void setupLayout() {
        lineDrawingConfig = new LineDrawingConfigProvider(this);
        linePanel = new VisualToolPanel(context, new EditListener());
        linePanel.setShapeSource(shapeManager);

        tabConfig = lineDrawingConfig.getItem(imageType);
        if (tabConfig == null || tabConfig.items == null) {
            finish();
        }
    }

    @Override
    protected void onTabSelected(String tabId) {
        slideView(plusLayout, false);
        closePlusButton.setVisibility(View.INVISIBLE);
        shapeDoneButton.setVisibility(View.INVISIBLE);
        canvasView.setDrawShape(false);
        canvasView.cancelShape();

        seekLayout.setVisibility(View.INVISIBLE);
        currentSeekItem = null;

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -1);
        if ("visual_tab_mask".equals(tabId)) {
            basicLayout.removeAllViews();
            basicLayout.addView(linePanel.getMaskView(), params);
            canvasView.setIsEdit(true);
            showMaskGuide(linePanel.getMaskView());
        } else if ("visual_tab_icon".equals(tabId)) {
            // The slider was hidden just above, so it is shown again when the user returns to
            // effects with a non-default effect chosen.
            if (selectedIndex6 > 0) {
                showSeekBar(lineDrawingConfig.getConfig("SEEK_VISUAL_MAIN"));
            }
            basicLayout.removeAllViews();
            // A fresh list of nine entries is built on each visit to this tab.
            List<LayerResource> maskList = lineDrawingConfig.loadFilters(context);
            basicLayout.addView(linePanel.getItemsView(maskList, imageType, new FilterSelectListener()), params);
            canvasView.setIsEdit(false);
        }
        highlightTab(tabId, tabViews);
    }

    @Override
    protected void onConfigChanged(String key, int progress) {

    }

    @Override
    protected void applyCustomConfig(String key, int progress) {

    }

    @Override
    protected void onBitmapUpdated(Bitmap result) {
        progressDialog.dismiss();
        if (overlayBitmap != result) {
            overlayBitmap = result;
        }
        // Redraws with the lineSpacing stored on the SEEK_VISUAL_MAIN item, then resets the canvas
        // with the source and edited bitmaps.
        redrawOverlay(lineDrawingConfig.getConfig("SEEK_VISUAL_MAIN").lineSpacing);
        setupCanvasView(srcBitmap, editBitmap);
    }

    public void selectFilter(int itemIndex, LayerResource item) {
        // Picking the current position again does nothing, so the same filter is not started
        // twice. From -1, picking position 3 stores 3, shows the slider and starts the filter;
        // picking 3 again is ignored; picking 0 hides the slider and still runs the filter for the
        // default entry.
        if (selectedIndex6 != itemIndex) {
            selectedIndex6 = itemIndex;
            if (selectedIndex6 > 0) {
                showSeekBar(lineDrawingConfig.getConfig("SEEK_VISUAL_MAIN"));
            } else {
                seekLayout.setVisibility(View.INVISIBLE);
            }
            editManager.psFilterAsync(context, editCallback, srcBitmap, item.count);
        }
    }


    private class FilterSelectListener implements EffectAdapter.OnItemClickListener {
        @Override
        public void onItemClick(int position, LayerResource item) {
            selectFilter(position, item);
        }
    }

    /**
     * Only config and mask picks act here; item picks are ignored.
     */
    private class EditListener implements VisualToolPanel.ToolCallback {
        @Override
        public void onItemSelected(String key) {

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

        @Override
        public void onMaskSelected(String key) {
            showPanel(linePanel, key);
        }
    }
}
