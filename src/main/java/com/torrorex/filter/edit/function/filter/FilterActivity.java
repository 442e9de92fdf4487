/*
 * Runs the filter edit screen. FilterManager2 supplies tabs, filter lists and the exposure and
 * intensity settings, FilterPanel shows the mask, filter grid and slider views, and the inherited
 * editManager applies the chosen filter to srcBitmap. A filter tap goes through FilterItemHandler
 * to applyFilter, which records the choice, resets the settings and starts the matching async
 * edit. Later exposure or intensity changes re-run that filter through applyCustomConfig.
 * selectedIndex5 and selectedFilter are shared state read by the tab, slider and edit paths, and
 * onBitmapUpdated stores each result as the overlay and rebuilds the canvas.
 */
package com.torrorex.filter.edit.function.filter;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.torrorex.filter.edit.function.CommonEditActivity;
import com.torrorex.filter.edit.function.VisualToolPanel;
import com.torrorex.filter.edit.model.EffectLayer;
import com.torrorex.filter.edit.model.EffectLibrary;

import java.util.ArrayList;
import java.util.List;

public class FilterActivity extends CommonEditActivity {

    private FilterManager2 filterOptions;
    private FilterPanel filterViewController;

    /**
     * Index of the applied filter, -1 until one is picked. Only values above 0 open the seek bar
     * and the settings tab, so index 0 is handled like no choice.
     */
    private int selectedIndex5 = -1;
    /**
     * Filter last passed to applyFilter, reused by applyCustomConfig when the sliders change.
     */
    private EffectLayer selectedFilter;

    @Override
    protected void setupLayout() {
        filterOptions = new FilterManager2(this);
        filterViewController = new FilterPanel(context, new FilterListener());
        filterViewController.setShapeSource(shapeManager);
        tabConfig = filterOptions.getItem(imageType);
        // Closes the screen when imageType has no entry or the entry has no items.
        if (tabConfig == null || tabConfig.items == null) {
            finish();
        }
    }

    @Override
    protected void onBitmapUpdated(Bitmap resultBitmap) {
        progressDialog.dismiss();
        if (overlayBitmap != resultBitmap) {
            overlayBitmap = resultBitmap;
        }
        redrawOverlay(filterOptions.getConfig("SEEK_VISUAL_MAIN").lineSpacing);
        setupCanvasView(srcBitmap, editBitmap);
    }

    @Override
    protected void onTabSelected(String itemId) {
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
            basicLayout.addView(filterViewController.getMaskView(), params);
            canvasView.setIsEdit(true);
            showMaskGuide(filterViewController.getMaskView());
        }
        else if ("visual_tab_icon".equals(itemId)) {
            // Returning to the filter grid reopens the main slider when a filter above index 0 is
            // active.
            if(selectedIndex5 > 0) {
                showSeekBar(filterOptions.getConfig("SEEK_VISUAL_MAIN"));
            }

            basicLayout.removeAllViews();
            // The filter list depends on imageType and is fetched each time this tab opens. Taps
            // on it reach applyFilter through FilterItemHandler.
            List<EffectLayer> effects = filterOptions.getFiltersForType(context, imageType);

            basicLayout.addView(filterViewController.getFilterView(effects, imageType, new FilterItemHandler()), params);
            canvasView.setIsEdit(false);
        }
        else if ("visual_tab_seek".equals(itemId)) {
            basicLayout.removeAllViews();
            basicLayout.addView(loadAd(), params);
            canvasView.setIsEdit(false);
        }
        highlightTab(itemId, tabViews);
    }

    @Override
    protected void onConfigChanged(String key, int value) {
        filterViewController.setConfigValue(key, value);
    }

    @Override
    protected void applyCustomConfig(String key, int value) {
        // Only these two settings re-run the filter, and any other key changes nothing here.
        // Unlike applyFilter, the current exposure and intensity values are passed instead of 0.0F
        // and 50.
        if ("SEEK_OTHER_FILTER_EXPOSURE".equals(key) || "SEEK_OTHER_FILTER_LUMINTENSITY".equals(key)) {
            editManager.applyFilterAsync(context, editCallback, imageType, srcBitmap,
                    filterOptions.getConfig("SEEK_OTHER_FILTER_EXPOSURE").lineSpacing,
                    filterOptions.getConfig("SEEK_OTHER_FILTER_LUMINTENSITY").lineSpacing,
                    selectedFilter
            );
        }
    }

    public void applyFilter(int index, EffectLayer effect) {
        // Tapping the filter that is already applied returns here, so no edit is restarted.
        if (selectedIndex5 == index) {
            return;
        }
        selectedIndex5 = index;
        selectedFilter = effect;

        // Settings are reset for each new filter and the panel is given the reset values, so the
        // sliders don't carry values over from the previous filter.
        filterOptions.resetConfigs();

        filterViewController.setConfigValue("SEEK_OTHER_FILTER_EXPOSURE",
                filterOptions.getConfig("SEEK_OTHER_FILTER_EXPOSURE").spacing);

        filterViewController.setConfigValue("SEEK_OTHER_FILTER_LUMINTENSITY",
                filterOptions.getConfig("SEEK_OTHER_FILTER_LUMINTENSITY").spacing);

        // Index 0 hides the slider. For example, tapping index 3 and then index 0 closes the seek
        // bar that index 3 opened.
        if (selectedIndex5 > 0) {
            showSeekBar(filterOptions.getConfig("SEEK_VISUAL_MAIN"));
        } else {
            seekLayout.setVisibility(View.INVISIBLE);
        }

        // imageType 100 takes its own path with no exposure or intensity arguments. Otherwise the
        // effect type only decides seekTab visibility: TYPE_COMMON and TYPE_FAST hide it, any
        // other type shows it, and both branches then apply with 0.0F and 50.
        if (imageType == 100) {
            editManager.applyFilterItemAsync(context, editCallback, imageType, srcBitmap, effect);
        }
        else if (effect.type == EffectLayer.EffectType.TYPE_COMMON || effect.type == EffectLayer.EffectType.TYPE_FAST) {
            // seekTab can be null, so its visibility is toggled only when it exists and is in the
            // other state.
            if (seekTab != null && seekTab.getVisibility() == View.VISIBLE) {
                seekTab.setVisibility(View.GONE);
            }
            editManager.applyFilterAsync(context, editCallback, imageType, srcBitmap, 0.0F, 50, effect);
        } else {
            if (seekTab != null && seekTab.getVisibility() == View.GONE) {
                seekTab.setVisibility(View.VISIBLE);
            }
            editManager.applyFilterAsync(context, editCallback, imageType, srcBitmap, 0.0F, 50, effect);
        }
    }

    private View loadAd() {
        View view;
        // With a filter above index 0, the settings tab opens on the exposure slider. Otherwise an
        // empty node list and the true flag are passed to getTabView.
        if (selectedIndex5 > 0) {
            view = filterViewController.getTabView(subTabs, false);
            showSeekBar(filterOptions.getConfig("SEEK_OTHER_FILTER_EXPOSURE"));
            // This cast needs getTabView to return a LinearLayout.
            showParamsGuide((LinearLayout) view);
        } else {
            ArrayList<EffectLibrary.EffectNode> emptyNode = new ArrayList<>();
            view = filterViewController.getTabView(emptyNode, true);
        }
        return view;
    }

    private class FilterItemHandler implements FilterAdapter.OnFilterClickListener {

        @Override
        public void onFilterClick(int index, EffectLayer effect) {
            applyFilter(index, effect);
        }
    }

    private class FilterListener implements VisualToolPanel.ToolCallback {

        @Override
        public void onItemSelected(String key) {
            EffectLibrary.EffectItem item = filterOptions.getConfig(key);
            showSeekBar(item);
        }

        @Override
        public void onConfigSelected(String key) {
            // Same reset as onTabSelected, but the canvas stays in edit mode.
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
            showPanel(filterViewController, shapeId);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // filterViewController stays null until setupLayout assigns it, and the check keeps
        // teardown from failing in that case.
        if (filterViewController != null) {
            filterViewController.refreshShapeAdapter();
        }
    }
}
