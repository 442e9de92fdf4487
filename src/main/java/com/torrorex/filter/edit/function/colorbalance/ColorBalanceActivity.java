/*
 * Runs the color balance editing screen. The user picks shadow, middle or light tones and moves
 * red, green and blue sliders for that zone, and each slider release re-renders the image.
 * ColorBalanceView reports button presses and slider releases through SeekListener: zone and keep
 * presses come back into showPanel, while slider values land in the nine zone fields. Each change
 * calls applyBalance, which sends all nine values plus the keep flag for an async adjustment of
 * the source bitmap. onBitmapUpdated then takes a finished bitmap as the new overlay.
 */
package com.torrorex.filter.edit.function.colorbalance;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.torrorex.common.util.DensityUtil;
import com.torrorex.filter.edit.function.CommonEditActivity;
import com.torrorex.filter.edit.function.VisualToolPanel;
import com.torrorex.filter.edit.model.EffectLibrary;

/**
 * 调色平衡
 */
public class ColorBalanceActivity extends CommonEditActivity {
    private ColorBalanceTabs tabs;
    private ColorBalanceView balanceView;

    /**
     * Flipped by each keep button press and sent with every adjustment.
     */
    boolean keepEnabled = false;
    /**
     * The zone whose sliders are showing. Both showPanel and onTabChanged set it.
     */
    String currentTab = ColorBalanceTabs.SHADOW_KEY;
    // 暗部
    int shadowR = 0;
    int shadowG = 0;
    int shadowB = 0;
    // 中间
    int middleR = 0;
    int middleG = 0;
    int middleB = 0;
    // 高光
    int lightR = 0;
    int lightG = 0;
    int lightB = 0;

    /**
     * A tab configuration must exist for the current imageType; when none does, the screen is
     * closed.
     */
    @Override
    protected void setupLayout() {
        tabs = new ColorBalanceTabs(this);
        balanceView = new ColorBalanceView(context, new SeekListener());
        balanceView.setShapeSource(shapeManager);
        // 初始化配置区域
        tabConfig = tabs.getItem(imageType);
        if (null == tabConfig || null == tabConfig.items) {
            finish();
        }
    }

    @Override
    protected void onTabSelected(String tab) {
        // Switching tabs first closes the plus panel, hides the shape buttons and cancels any
        // shape, so no drawing state from the previous tab stays open.
        slideView(plusLayout, false);
        closePlusButton.setVisibility(View.INVISIBLE);
        shapeDoneButton.setVisibility(View.INVISIBLE);
        canvasView.setDrawShape(false);
        canvasView.cancelShape();

        // 清除seek
        seekLayout.setVisibility(View.INVISIBLE);
        currentSeekItem = null;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Only these two tabs swap the content area. Any other tab is just highlighted and keeps
        // the current content.
        if ("visual_tab_mask".equals(tab)) {
            basicLayout.removeAllViews();
            basicLayout.addView(balanceView.getMaskView(), params);
            // Canvas editing is on for the mask tab and off for the balance tab.
            canvasView.setIsEdit(true);
            showMaskGuide(balanceView.getMaskView());
        } else if (ColorBalanceTabs.TAB_COLOR_BALANCE.equals(tab)) {
            basicLayout.removeAllViews();
            View view = balanceView.createConfigView();
            basicLayout.addView(view, params);
            canvasView.setIsEdit(false);
        }
        highlightTab(tab, tabViews);
    }

    @Override
    protected void onConfigChanged(String title, int value) {
    }

    @Override
    protected void applyCustomConfig(String tabKey, int progress) {
    }

    @Override
    protected void onBitmapUpdated(Bitmap bitmap) {
        progressDialog.dismiss();
        // Keeps the new bitmap as the overlay, redraws it with the line spacing from the main seek
        // config, and then resets the canvas with the source and edited bitmaps.
        if (overlayBitmap != bitmap) {
            overlayBitmap = bitmap;
        }
        EffectLibrary.EffectItem config = tabs.getConfig("SEEK_VISUAL_MAIN");
        redrawOverlay(config.lineSpacing);
        setupCanvasView(srcBitmap, editBitmap);
    }

    @Override
    protected void showPanel(VisualToolPanel toolPanel, String key) {
        super.showPanel(toolPanel, key);
        // Zone keys arrive here from the view's zone buttons through onMaskSelected. That zone's
        // three sliders replace the super panel's content at a fixed height of 126dp.
        if (ColorBalanceTabs.SHADOW_KEY.equals(key) || ColorBalanceTabs.MIDDLE_KEY.equals(key) || ColorBalanceTabs.LIGHT_KEY.equals(key)) {
            final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(context, 126.0F));
            superPlusLayout.removeAllViews();
            View view = balanceView.findTabView(key);
            superPlusLayout.addView(view, params);
            currentTab = key;
            slideView(superPlusLayout, true, true);
            // While the zone sliders are shown, any generic seek bar is hidden and its item is
            // forgotten.
            seekLayout.setVisibility(View.INVISIBLE);
            currentSeekItem = null;
        } else if (ColorBalanceTabs.KEEP_KEY.equals(key)) {
            // The keep key toggles the flag and re-renders at once with the current nine offsets.
            keepEnabled = !keepEnabled;
            applyBalance();
        }
    }

    /**
     * Groups the values per color, indexed shadow, middle, light, so rs[1] is middleR. The
     * adjustment always starts from srcBitmap, so each call rebuilds the result from all nine
     * current values rather than adding to the last output.
     */
    private void applyBalance() {
        int[] rs = {shadowR, middleR, lightR};
        int[] gs = {shadowG, middleG, lightG};
        int[] bs = {shadowB, middleB, lightB};
        editManager.adjustLevelsAsync(context, editCallback, srcBitmap, rs, gs, bs, keepEnabled, true);
    }

    private class SeekListener implements ColorBalanceView.Callback2 {
        @Override
        public void onItemSelected(String tab) {
            EffectLibrary.EffectItem effectItem = tabs.getConfig(tab);
            showSeekBar(effectItem);
        }

        @Override
        public void onConfigSelected(String tab) {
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
        public void onMaskSelected(String mask) {
            // Routes the view's zone buttons and keep button into showPanel.
            showPanel(balanceView, mask);
        }

        @Override
        public void onTabChanged(String tabKey) {
            currentTab = tabKey;
        }

        @Override
        public void onChannelValueChanged(int channel, int value) {
            // Channels 1 to 3 are shadow, 4 to 6 middle and 7 to 9 light, each in R, G, B order.
            // Each value is the released slider position minus 100, and all fields start at 0. For
            // example, releasing the middle green slider at 130 gives channel 5 and value 30, so
            // gs becomes {shadowG, 30, lightG}. Any other channel number changes no field but
            // still re-renders.
            switch (channel) {
                case 1:
                    shadowR = value;
                    break;
                case 2:
                    shadowG = value;
                    break;
                case 3:
                    shadowB = value;
                    break;
                case 4:
                    middleR = value;
                    break;
                case 5:
                    middleG = value;
                    break;
                case 6:
                    middleB = value;
                    break;
                case 7:
                    lightR = value;
                    break;
                case 8:
                    lightG = value;
                    break;
                case 9:
                    lightB = value;
                    break;
            }
            applyBalance();
        }
    }
}
