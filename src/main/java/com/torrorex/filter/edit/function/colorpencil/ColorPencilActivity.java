/*
 * Runs the color-pencil filter screen. setupLayout builds the tab config and a plain
 * VisualToolPanel, and onTabSelected shows either the mask panel or a list of pencil filters from
 * ColorPencilMenu. A click in that list goes through FilterSelectHandler to applyFilter, which
 * submits a textureOrFlipAsync job over srcBitmap, and onBitmapUpdated later redraws the overlay
 * and canvas with the result. currentFilter holds the list position last applied and decides
 * whether the main seek bar is shown.
 */
package com.torrorex.filter.edit.function.colorpencil;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.RelativeLayout;

import com.torrorex.filter.edit.function.CommonEditActivity;
import com.torrorex.filter.edit.function.EffectAdapter;
import com.torrorex.filter.edit.function.VisualToolPanel;
import com.torrorex.filter.edit.model.EffectLibrary;
import com.torrorex.filter.edit.model.LayerResource;

import java.util.List;

public class ColorPencilActivity extends CommonEditActivity {
    private ColorPencilMenu colorPencilMenu;
    private VisualToolPanel colorPencilController;

    /**
     * -1 matches no list position, so the first click on any entry, including position 0, always
     * applies a filter.
     */
    private int currentFilter = -1;

    @Override
    protected void setupLayout() {
        colorPencilMenu = new ColorPencilMenu(this);
        colorPencilController = new VisualToolPanel(context, new ColorPencilControlListener());
        colorPencilController.setShapeSource(shapeManager);

        tabConfig = colorPencilMenu.getItem(imageType);
        if (tabConfig == null || tabConfig.items == null) {
            finish();
        }
    }

    @Override
    protected void onTabSelected(String tag) {
        slideView(plusLayout, false);
        closePlusButton.setVisibility(View.INVISIBLE);
        shapeDoneButton.setVisibility(View.INVISIBLE);
        canvasView.setDrawShape(false);
        canvasView.cancelShape();
        // 初始化seekbar
        seekLayout.setVisibility(View.INVISIBLE);
        currentSeekItem = null;
        // 加载tab页
        RelativeLayout.LayoutParams adParam = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        if ("visual_tab_mask".equals(tag)) {
            basicLayout.removeAllViews();
            basicLayout.addView(colorPencilController.getMaskView(), adParam);
            canvasView.setIsEdit(true);
            showMaskGuide(colorPencilController.getMaskView());
        } else if ("visual_tab_icon".equals(tag)) {
            // When the effect tab is reopened with a filter past position 0 active, the seek bar
            // comes back so that filter stays adjustable.
            if (currentFilter > 0) showSeekBar(colorPencilMenu.getConfig("SEEK_VISUAL_MAIN"));
            basicLayout.removeAllViews();
            // The filter list is rebuilt on each visit, and its order gives the positions that
            // applyFilter receives.
            List<LayerResource> items = colorPencilMenu.getPencilFilters(context);
            View view = colorPencilController.getItemsView(items, imageType, new FilterSelectHandler());
            basicLayout.addView(view, adParam);
            canvasView.setIsEdit(false);
        }

        highlightTab(tag, tabViews);
    }

    @Override
    protected void onConfigChanged(String type, int progress) {
    }

    @Override
    protected void applyCustomConfig(String type, int value) {
    }

    @Override
    protected void onBitmapUpdated(Bitmap bitmap) {
        progressDialog.dismiss();

        if (overlayBitmap != bitmap) overlayBitmap = bitmap;
        redrawOverlay(colorPencilMenu.getConfig("SEEK_VISUAL_MAIN").lineSpacing);

        setupCanvasView(srcBitmap, editBitmap);
    }

    public void applyFilter(int position, LayerResource item) {
        // A repeat click on the entry already applied returns here without starting another job.
        if (currentFilter == position) return;
        currentFilter = position;
        // Position 0 is the first, default entry, so it hides the seek bar; every later position
        // shows it.
        if (currentFilter > 0) showSeekBar(colorPencilMenu.getConfig("SEEK_VISUAL_MAIN"));
        else seekLayout.setVisibility(View.INVISIBLE);
        // item.count from the clicked LayerResource is the only value taken from the item and
        // passed to the job.
        editManager.textureOrFlipAsync(context, editCallback, srcBitmap, item.count);
    }

    /**
     * 监听选项栏变化
     */
    private class ColorPencilControlListener implements VisualToolPanel.ToolCallback {
        @Override
        public void onItemSelected(String type) {
            EffectLibrary.EffectItem item = colorPencilMenu.getConfig(type);
            showSeekBar(item);
        }

        @Override
        public void onConfigSelected(String type) {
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
        public void onMaskSelected(final String tag) {
            showPanel(colorPencilController, tag);
        }
    }

    /** 点击滤镜效果 */
    private class FilterSelectHandler implements EffectAdapter.OnItemClickListener {
        @Override
        public void onItemClick(int position, final LayerResource item) {
            applyFilter(position, item);
        }
    }
}
