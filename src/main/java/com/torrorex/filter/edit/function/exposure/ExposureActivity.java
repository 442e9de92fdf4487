/*
 * Wires the exposure edit screen. ExposureOptions supplies the tab set and three settings,
 * ExposureMask shows the mask and slider views, and the inherited editManager processes srcBitmap.
 * setupLayout must run first, because every later callback uses the helpers it creates. Unlike
 * daylighting, opening the slider tab triggers no processing. Only a setting change calls
 * adjustThreeAsync with all three current values, and onBitmapUpdated stores the result as the
 * overlay and rebuilds the canvas. ExposureListener relays panel events to the seek bar, the reset
 * steps and the mask panel.
 */
package com.torrorex.filter.edit.function.exposure;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.torrorex.filter.edit.function.CommonEditActivity;
import com.torrorex.filter.edit.function.VisualToolPanel;
import com.torrorex.filter.edit.model.EffectLibrary;

/**
 * 曝光加强顶部内容接入
 */
public class ExposureActivity extends CommonEditActivity {

    private ExposureOptions options;
    private ExposureMask exposureMask;

    @Override
    protected void setupLayout() {

        options = new ExposureOptions(this);
        exposureMask = new ExposureMask(context, new ExposureListener());
        exposureMask.setShapeSource(shapeManager);
        // ExposureOptions.init registers its tab set only under 202, and this lookup is keyed by
        // imageType. A missing entry, or one without items, closes the screen.
        tabConfig = options.getItem(imageType);// 根据效果类型在缓存中获取配置类型的数据

        // 参数比对，有误 finish
        if (tabConfig == null || tabConfig.items == null) {
            finish();
        }
    }

    @Override
    protected void onTabSelected(String itemId) {
        // Resets the plus panel, its buttons, shape drawing and the slider left by the previous
        // tab before the new content is shown.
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
            basicLayout.addView(exposureMask.getMaskView(), params);
            canvasView.setIsEdit(true);
            showMaskGuide(exposureMask.getMaskView());// 蒙版引导
        }
        else if ("visual_tab_seek".equals(itemId)) {
            basicLayout.removeAllViews();
            basicLayout.addView(loadAd(), params);
            // The slider tab only swaps the view and takes the canvas out of edit mode. The image
            // is reprocessed only once a setting changes.
            canvasView.setIsEdit(false);
        }
        highlightTab(itemId, tabViews);
    }

    @Override
    protected void onConfigChanged(String key, int value) {
        exposureMask.setConfigValue(key, value);
    }

    @Override
    protected void applyCustomConfig(String key, int value) {
        // key and value are ignored. All three stored values are read again and the edit starts
        // from srcBitmap, so changes don't compound.
        editManager.adjustThreeAsync(context, editCallback, srcBitmap,
                options.getConfig(ExposureOptions.EXPOSURE_1_KEY).lineSpacing,
                options.getConfig(ExposureOptions.EXPOSURE_2_KEY).lineSpacing,
                options.getConfig(ExposureOptions.EQUALIZE_KEY).lineSpacing);
    }


    @Override
    protected void onBitmapUpdated(Bitmap resultBitmap) {
        progressDialog.dismiss();
        if (overlayBitmap != resultBitmap) {
            overlayBitmap = resultBitmap;
        }
        redrawOverlay(options.getConfig("SEEK_VISUAL_MAIN").lineSpacing);
        setupCanvasView(srcBitmap, editBitmap);// 回调后、 刷新画布
    }

    // 曝光加强页面
    private View loadAd() {
        // The cast assumes getTabView returns a LinearLayout.
        LinearLayout home = (LinearLayout) exposureMask.getTabView(subTabs, false);
        showParamsGuide(home);
        return home;
    }

    // ExposureMask 操作后回调
    private class ExposureListener implements VisualToolPanel.ToolCallback {

        @Override
        public void onItemSelected(String key) { // item or brush 选中后执行
            EffectLibrary.EffectItem item = options.getConfig(key);
            showSeekBar(item);
        }

        @Override
        public void onConfigSelected(String key) { // SeekLayout选中后执行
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
        public void onMaskSelected(String shapeId) { // 蒙版选中后执行
            showPanel(exposureMask, shapeId);
        }
    }
}
