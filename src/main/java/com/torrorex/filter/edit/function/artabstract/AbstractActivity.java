/*
 * Runs the abstraction effect screen, using AbstractConfigProvider for its tab tree, its five
 * slider settings and its filter list, and swapping the contents of basicLayout on each tab
 * change. Choosing a filter in the icon tab goes through setFilterType, which restores default
 * settings and starts a morphOrScaleAsync run. A slider change goes through applyCustomConfig,
 * which reruns it with the stored values. selectedIndex, the list position of the chosen filter,
 * is shared by these paths and decides which seek controls appear.
 */
package com.torrorex.filter.edit.function.artabstract;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.torrorex.filter.edit.function.CommonEditActivity;
import com.torrorex.filter.edit.function.EffectAdapter;
import com.torrorex.filter.edit.function.VisualToolPanel;
import com.torrorex.filter.edit.model.EffectLibrary;
import com.torrorex.filter.edit.model.LayerResource;

import java.util.ArrayList;
import java.util.List;

public class AbstractActivity extends CommonEditActivity {

    /** 配置数据提供者 */
    private AbstractConfigProvider configProvider;

    /** 可视化工具面板控制器 */
    private VisualToolPanel panelController;

    @Override
    protected void setupLayout() {
        // The provider has to exist before the tab lookup below, and the panel callbacks read
        // settings from it later.
        configProvider = new AbstractConfigProvider(this);
        panelController = new VisualToolPanel(context, new ToolCallbackAdapter());
        panelController.setShapeSource(shapeManager);

        // Looks up the tab tree by imageType; if the tree or its item list is missing, the
        // activity is finished.
        tabConfig = configProvider.getItem(Integer.valueOf(imageType));
        if (null == tabConfig || null == tabConfig.items) {
            finish();
        }
    }

    @Override
    protected void onTabSelected(String tab) {
        // Every tab switch first clears shared editing state (plus panel, shape drawing, active
        // seek bar), so no control from the previous tab stays live.
        slideView(plusLayout, false);
        closePlusButton.setVisibility(View.INVISIBLE);
        shapeDoneButton.setVisibility(View.INVISIBLE);
        canvasView.setDrawShape(false);
        canvasView.cancelShape();

        seekLayout.setVisibility(View.INVISIBLE);
        currentSeekItem = null;

        // Each branch replaces basicLayout's content with a full-size view and decides whether the
        // canvas accepts edits; only the mask tab turns editing on.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        if ("visual_tab_mask".equals(tab)) {
            basicLayout.removeAllViews();
            basicLayout.addView(panelController.getMaskView(), params);

            canvasView.setIsEdit(true);
        }
        else if ("visual_tab_seek".equals(tab)) {
            basicLayout.removeAllViews();
            basicLayout.addView(loadAd(), params);

            canvasView.setIsEdit(false);
        }
        else if ("visual_tab_icon".equals(tab)) {
            // Any filter above position 0 brings back the main seek bar; the default entry at
            // position 0 gets none.
            if(selectedIndex > 0) {
                showSeekBar(configProvider.getConfig("SEEK_VISUAL_MAIN"));
            }

            basicLayout.removeAllViews();

            // getFilterTypes builds a new list on each call; the position a click reports becomes
            // selectedIndex through setFilterType.
            List<LayerResource> datas = configProvider.getFilterTypes(context);
            View view = panelController.getItemsView(datas, imageType, new FilterItemClickListener());
            basicLayout.addView(view, params);

            canvasView.setIsEdit(false);
        }

        highlightTab(tab, tabViews);
    }

    @Override
    protected void onConfigChanged(String key, int position) {
        panelController.setConfigValue(key, position);
    }

    @Override
    protected void applyCustomConfig(String key, int progress) {
        // Reads the stored value of all five settings, not just the changed key, so each run gets
        // the full parameter set; lineSpacing is the field passed as each setting's value.
        EffectLibrary.EffectItem blockSizeConfig = configProvider.getConfig(AbstractConfigProvider.BLOCK_SIZE_KEY);
        EffectLibrary.EffectItem kerSizeConfig = configProvider.getConfig(AbstractConfigProvider.KER_SIZE_KEY);
        EffectLibrary.EffectItem iterateConfig = configProvider.getConfig(AbstractConfigProvider.ITERATE_KEY);
        EffectLibrary.EffectItem optionConfig = configProvider.getConfig(AbstractConfigProvider.OPACITY_KEY);
        EffectLibrary.EffectItem radiusConfig = configProvider.getConfig(AbstractConfigProvider.RADIUS_KEY);

        List<LayerResource> types = configProvider.getFilterTypes(context);
        // selectedIndex is a list position: position 0 is the default entry, and positions 1 to 3
        // pick the filters whose count is passed last.
        LayerResource filterType = types.get(selectedIndex);

        editManager.morphOrScaleAsync(context, editCallback, srcBitmap, // 图像
                blockSizeConfig.lineSpacing, // 块大小
                kerSizeConfig.lineSpacing, // 核大小
                iterateConfig.lineSpacing, // 迭代
                optionConfig.lineSpacing, // 不透明度
                radiusConfig.lineSpacing, // 半径
                filterType.count
                );
    }

    @Override
    protected void onBitmapUpdated(Bitmap editBitmap) {
        // Keeps the new bitmap as overlayBitmap and redraws it with the main seek item's value;
        // the canvas is then set up from srcBitmap and the inherited editBitmap field, not the
        // parameter.
        progressDialog.dismiss();
        if (overlayBitmap != editBitmap) {
            overlayBitmap = editBitmap;
        }
        EffectLibrary.EffectItem item = configProvider.getConfig("SEEK_VISUAL_MAIN");
        redrawOverlay(item.lineSpacing);

        setupCanvasView(srcBitmap, this.editBitmap);
    }

    /**
     * Builds the seek tab content: with the default filter it shows an empty tab view, otherwise
     * the sub-tabs.
     */
    private View loadAd() {
        View view = null;
        if (selectedIndex > 0) {
            view = panelController.getTabView(subTabs, false);

            if (view instanceof LinearLayout) {
                LinearLayout tabLayout = (LinearLayout)view;
                // Visibility changes only when there are exactly five tabs: for position 3
                // children 0 to 3 are hidden and child 4 is shown and selected; for positions 1
                // and 2 the first four show and tab 0 is selected.
                if (tabLayout.getChildCount() == 5) {
                    tabLayout.getChildAt(0).setVisibility(selectedIndex == 3 ? View.GONE:View.VISIBLE);
                    tabLayout.getChildAt(1).setVisibility(selectedIndex == 3 ? View.GONE:View.VISIBLE);
                    tabLayout.getChildAt(2).setVisibility(selectedIndex == 3 ? View.GONE:View.VISIBLE);
                    tabLayout.getChildAt(3).setVisibility(selectedIndex == 3 ? View.GONE:View.VISIBLE);

                    tabLayout.getChildAt(4).setVisibility(selectedIndex == 3 ? View.VISIBLE:View.GONE);

                    panelController.selectTab(selectedIndex == 3 ? 4:0);
                }

                showParamsGuide(tabLayout);
            }
        }
        else {
            ArrayList<EffectLibrary.EffectNode> configs = new ArrayList<EffectLibrary.EffectNode>();
            view = panelController.getTabView(configs, true);
        }

        return view;
    }

    /**
     * Does nothing when the same position is chosen again. Otherwise it calls resetConfigs, pushes
     * 11, 5, 4, 50 and 25 to the panel (the same starting values AbstractConfigProvider.refresh
     * assigns) and starts a run with those values and the entry's count; for example, position 2
     * passes count 2.
     */
    public void setFilterType(int type, LayerResource layerRes) {
        if (selectedIndex != type) {
            selectedIndex = type;

            if (selectedIndex > 0) {
                showSeekBar(configProvider.getConfig("SEEK_VISUAL_MAIN"));
            }
            else {
                seekLayout.setVisibility(View.INVISIBLE);
            }

            configProvider.resetConfigs();
            panelController.setConfigValue(AbstractConfigProvider.BLOCK_SIZE_KEY, 11);
            panelController.setConfigValue(AbstractConfigProvider.KER_SIZE_KEY, 5);
            panelController.setConfigValue(AbstractConfigProvider.ITERATE_KEY, 4);
            panelController.setConfigValue(AbstractConfigProvider.OPACITY_KEY, 50);
            panelController.setConfigValue(AbstractConfigProvider.RADIUS_KEY, 25);

            editManager.morphOrScaleAsync(context, editCallback, srcBitmap, // 图像
                    11, // 块大小
                    5, // 核大小
                    4, // 迭代
                    50, // 不透明度
                    25, // 半径
                    layerRes.count
                    );
        }
    }

    /**
     * Forwards icon-grid taps to setFilterType with the tapped item's list position.
     */
    private class FilterItemClickListener implements EffectAdapter.OnItemClickListener {

        @Override
        public void onItemClick(int pos, LayerResource item) {
            setFilterType(pos, item);
        }
    }

    /**
     * 可视化工具面板回调适配器
     */
    private class ToolCallbackAdapter implements VisualToolPanel.ToolCallback {

        @Override
        public void onItemSelected(String key) {
            // Shows the seek bar for the stored item of the chosen setting.
            EffectLibrary.EffectItem item = configProvider.getConfig(key);
            showSeekBar(item);
        }

        @Override
        public void onConfigSelected(String key) {
            // Clears the same state as onTabSelected, but always turns canvas editing on.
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
        public void onMaskSelected(String maskKey) {
            // Opens the mask panel for maskKey through panelController.
            showPanel(panelController, maskKey);
        }
    }
}
