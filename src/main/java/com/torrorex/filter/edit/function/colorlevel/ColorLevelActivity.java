/*
 * Runs the color-level editing screen. setupLayout builds the tab config from ColorLevelMenu and a
 * ColorLevelController, and onTabSelected then swaps either the mask panel or the level view and
 * channel view into the layouts. A finished drag on the level view stores the new level and
 * submits an adjustLargeAsync job over srcBitmap, and onBitmapUpdated redraws with the result.
 * Histograms are drawn asynchronously into a reused 512x256 bitmap, and pendingHistogramJobs
 * counts the jobs in flight so HistogramCallback knows when the old bitmap may be recycled.
 * colorLevelView is set only when the color-level tab is first shown, and loadAd,
 * HistogramCallback and ChannelListener use it.
 */
package com.torrorex.filter.edit.function.colorlevel;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.RelativeLayout;

import com.torrorex.common.util.DensityUtil;
import com.torrorex.filter.edit.callback.ImageCallback;
import com.torrorex.filter.edit.function.CommonEditActivity;
import com.torrorex.filter.edit.function.VisualToolPanel;
import com.torrorex.filter.edit.model.EffectLibrary;
import com.torrorex.filter.edit.view.colorlevel.ColorLevelListener;
import com.torrorex.filter.edit.view.colorlevel.ColorLevelView;
import com.torrorex.filter.edit.view.colorlevel.OnOutputChangeListener;
import com.torrorex.photo.image.BitmapHolder;

public class ColorLevelActivity extends CommonEditActivity {
    private ColorLevelMenu colorLevelMenu;
    private ColorLevelController colorLevelController;
    private ColorLevelView colorLevelView;

    private Bitmap histogramBitmap = null;
    /**
     * Incremented just before each tintMaskAsync call and decremented in HistogramCallback, so it
     * stays equal to the number of histogram jobs still drawing into a bitmap.
     */
    private int pendingHistogramJobs = 0;
    HistogramCallback histogramCallback;

    @Override
    protected void setupLayout() {
        colorLevelMenu = new ColorLevelMenu(this);
        colorLevelController = new ColorLevelController(context, new ControlListener());
        colorLevelController.setShapeSource(shapeManager);

        tabConfig = colorLevelMenu.getItem(imageType);
        if (tabConfig == null || tabConfig.items == null) {
            // finish() does not end this method, so histogramCallback is still created below even
            // when the config is missing.
            finish();
        }
        histogramCallback = new HistogramCallback();
    }

    @Override
    protected void onConfigChanged(String type, int progress) {
        colorLevelController.setConfigValue(type, progress);
    }

    @Override
    protected void applyCustomConfig(String type, int value) {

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
        RelativeLayout.LayoutParams adParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // The mask tab shows the shared mask panel and turns canvas editing on; the color-level
        // tab turns it off, since its edits come from the level and channel views.
        if ("visual_tab_mask".equals(tag)) {
            basicLayout.removeAllViews();
            basicLayout.addView(colorLevelController.getMaskView(), adParam);
            canvasView.setIsEdit(true);
            showMaskGuide(colorLevelController.getMaskView());
        } else if (ColorLevelMenu.TAB_COLOR_LEVEL.equals(tag)) {
            RelativeLayout.LayoutParams plusParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    DensityUtil.dip2px(context, 120.0F));
            // The controller caches this view, so each later visit gets the same instance, and the
            // TouchListener from the first call is the one that stays attached.
            colorLevelView = colorLevelController.getColorLevelView(new TouchListener());
            // the histogram is only calculated when the level view is first added
            boolean needCal = superPlusLayout.getChildCount() == 0;
            superPlusLayout.removeAllViews();
            superPlusLayout.setVisibility(View.VISIBLE);
            superPlusLayout.addView(colorLevelView, plusParam);
            basicLayout.removeAllViews();
            basicLayout.addView(colorLevelController.getColorChannelView(new ChannelListener()), adParam);
            canvasView.setIsEdit(false);
            if (needCal) {
                // The existing bitmap is reused unless it is missing or was recycled by
                // HistogramCallback or onDestroy.
                if (histogramBitmap == null || histogramBitmap.isRecycled()) {
                    histogramBitmap = Bitmap.createBitmap(512, 256, Bitmap.Config.ARGB_8888);
                }
                pendingHistogramJobs++;
                // Channel 0 is requested here; later channel switches go through
                // ChannelListener.onLevel with the chosen channel.
                editManager.tintMaskAsync(context, histogramCallback, new BitmapHolder(srcBitmap), 0, 80, new BitmapHolder(histogramBitmap));
            }
        }
        highlightTab(tag, tabViews);
    }

    @Override
    protected void onBitmapUpdated(Bitmap bitmap) {
        progressDialog.dismiss();

        // overlayBitmap is replaced with the new result before redrawOverlay uses it, with the
        // line spacing of the main seek config.
        if (overlayBitmap != bitmap) overlayBitmap = bitmap;
        redrawOverlay(colorLevelMenu.getConfig("SEEK_VISUAL_MAIN").lineSpacing);

        setupCanvasView(srcBitmap, editBitmap);
    }

    private void loadAd() {
        // Sends all twenty level values positionally: in-low, gamma, in-high, out-low and out-high
        // for red, then green, blue and the combined rgb channel. The order must match the
        // adjustLargeAsync parameters.
        editManager.adjustLargeAsync(context, editCallback, srcBitmap,
                colorLevelView.redInLow, colorLevelView.redGamma, colorLevelView.redInHigh,
                colorLevelView.redOutLow, colorLevelView.redOutHigh,
                colorLevelView.greenInLow, colorLevelView.greenGamma, colorLevelView.greenInHigh,
                colorLevelView.greenOutLow, colorLevelView.greenOutHigh,
                colorLevelView.blueInLow, colorLevelView.blueGamma, colorLevelView.blueInHigh,
                colorLevelView.blueOutLow, colorLevelView.blueOutHigh,
                colorLevelView.rgbInLow, colorLevelView.rgbGamma, colorLevelView.rgbInHigh,
                colorLevelView.rgbOutLow, colorLevelView.rgbOutHigh);
    }

    /**
     * Only onRelease acts, so a drag starts one adjust job when the finger lifts, not one for each
     * move event.
     */
    private class TouchListener implements OnOutputChangeListener {
        @Override
        public void onPress(View ch) {
        }

        @Override
        public void onMove(View ch, float value) {
        }

        @Override
        public void onRelease(View ch, float value) {
            colorLevelView.updateLevel(ch, value);
            loadAd();
        }
    }

    /**
     * Null or invalid results are ignored. A different result bitmap takes the field's place, and
     * the old one is recycled when no other job still draws into it, so the field must not be
     * used elsewhere once a result arrives.
     */
    private class HistogramCallback implements ImageCallback {
        @Override
        public void onImage(BitmapHolder holder) {
            // The guard keeps the count from going below zero if more results arrive than jobs
            // were counted.
            if (pendingHistogramJobs > 0) pendingHistogramJobs--;
            if (holder != null && holder.isValid()) {
                Bitmap bitmap = holder.getBitmap();

                if (histogramBitmap != bitmap) {
                    // For example, with two jobs pending, the first result returns a new bitmap
                    // while one job is still pending, so the old bitmap is not recycled because
                    // the second job still draws into it.
                    if (histogramBitmap != null && pendingHistogramJobs == 0) {
                        histogramBitmap.recycle();
                    }
                    histogramBitmap = bitmap;
                }
                // The re-check keeps a bitmap that has already been recycled from being handed to
                // the view.
                if (histogramBitmap != null && !histogramBitmap.isRecycled()) {
                    colorLevelView.setHistogram(histogramBitmap);
                }
            }
        }
    }

    /**
     * 监听选项栏变化
     */
    private class ControlListener implements VisualToolPanel.ToolCallback {
        @Override
        public void onItemSelected(String type) {
            EffectLibrary.EffectItem item = colorLevelMenu.getConfig(type);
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
            showPanel(colorLevelController, tag);
        }
    }

    /**
     * A channel switch updates the level view's channel and then requests a new histogram for that
     * channel, reusing the shared bitmap the same way as the first calculation.
     */
    private class ChannelListener implements ColorLevelListener {
        @Override
        public void onLevel(int channel) {
            colorLevelView.setChannel(channel);
            if (histogramBitmap == null || histogramBitmap.isRecycled()) {
                histogramBitmap = Bitmap.createBitmap(512, 256, Bitmap.Config.ARGB_8888);
            }
            pendingHistogramJobs++;
            editManager.tintMaskAsync(context, histogramCallback, new BitmapHolder(srcBitmap), channel, 80, new BitmapHolder(histogramBitmap));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers a screen closed before the color-level tab was ever shown.
        if (colorLevelView != null) colorLevelView.recycleHistogram();
    }
}
