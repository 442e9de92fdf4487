/*
 * Runs the lens blur (depth-of-field) screen on top of CommonEditActivity's shared layouts, canvas
 * and slider. The adjust tab shows the radius slider, whose moves reach the blur view through
 * applyCustomConfig. The model tab lazily builds a blur preview from srcBitmap and a mode panel
 * whose buttons come back through EditListener to pick circle, linear or mirror. On confirm, the
 * blur view's mask geometry and power go to an edit engine that renders from the current history
 * step into the next one, and onDestroy releases the preview and its bitmaps.
 */
package com.torrorex.filter.edit.function.lensblur;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.torrorex.filter.edit.function.CommonEditActivity;
import com.torrorex.filter.edit.model.EffectLibrary;
import com.torrorex.filter.edit.view.lensblur.BlurBitmaps;
import com.torrorex.filter.edit.view.lensblur.LensBlurPanel;
import com.torrorex.photo.image.BaseProcess;
import com.torrorex.photo.image.EditConstants;
import com.torrorex.photo.image.engine.BitmapCache;
import com.torrorex.photo.image.engine.CacheManager;
import com.torrorex.photo.image.engine.EditEngine;
import com.torrorex.photo.image.engine.OperationFactory;
import com.torrorex.filter.edit.core.EditHistory;

/**
 * 景深效果
 */
public class LensBlurActivity extends CommonEditActivity {

    /**
     * Built in setupLayout before any tab can open; supplies the tab layout and the power slider
     * item.
     */
    private LensBlurConfigProvider lensBlurConfig;
    private LensBlurModelPanel lensBlurPanel;
    /**
     * Created on the first visit to the model tab and reused after that; it stays null until then,
     * which is why applyCustomConfig and confirmEdit check it.
     */
    private LensBlurPanel lensBlurView;
    /**
     * Created together with lensBlurView in onTabSelected, so code that finds lensBlurView
     * non-null may use this as well.
     */
    private BlurBitmaps blurBackground;

    @Override
    protected void setupLayout() {
        lensBlurConfig = new LensBlurConfigProvider(this);
        lensBlurPanel = new LensBlurModelPanel(context, new EditListener());
        lensBlurPanel.setShapeSource(shapeManager);

        // The tab layout is looked up by image type; with no layout or no items the screen closes.
        tabConfig = lensBlurConfig.getItem(imageType);
        if (tabConfig == null || tabConfig.items == null) {
            finish();
        }
    }

    @Override
    protected void onTabSelected(String tabId) {
        // Shape editing, the plus panel and the slider are hidden on every tab switch so the new
        // tab starts from a clear state.
        slideView(plusLayout, false);
        closePlusButton.setVisibility(View.INVISIBLE);
        shapeDoneButton.setVisibility(View.INVISIBLE);
        canvasView.setDrawShape(false);
        canvasView.cancelShape();

        seekLayout.setVisibility(View.INVISIBLE);
        currentSeekItem = null;

        // -1 is MATCH_PARENT, so each panel fills basicLayout.
        RelativeLayout.LayoutParams basicParams = new RelativeLayout.LayoutParams(-1, -1);
        if ("visual_tab_seek".equals(tabId)) {
            basicLayout.removeAllViews();
            basicLayout.addView(createSeekView(), basicParams);
            canvasView.setIsEdit(false);
        } else if (LensBlurConfigProvider.TAB_MODEL.equals(tabId)) {
            // The preview is built once, from whatever srcBitmap holds on the first visit; later
            // visits only re-attach it to canvasLayout.
            if (null == lensBlurView) {
                blurBackground = new BlurBitmaps(srcBitmap);
                lensBlurView = new LensBlurPanel(context, blurBackground);
                // 25 is the same value used for TOOL_POWER in LensBlurConfigProvider.refresh.
                lensBlurView.setPower(25);
            }
            canvasLayout.removeAllViews();
            RelativeLayout.LayoutParams canvasParams = new RelativeLayout.LayoutParams(-1, -1);
            canvasLayout.addView(lensBlurView, canvasParams);

            basicLayout.removeAllViews();
            RelativeLayout.LayoutParams overlayParams = new RelativeLayout.LayoutParams(-1, -1);
            // Must come after lensBlurView is created: the first createConfigView call clicks the
            // circle button, which runs EditListener.onModelChanged and selectModel, and that
            // calls setModel on this view.
            basicLayout.addView(lensBlurPanel.createConfigView(), overlayParams);
            lensBlurView.setEditable(true);
        }
        highlightTab(tabId, tabViews);
    }

    @Override
    protected void onConfigChanged(String key, int progress) {
        lensBlurPanel.setConfigValue(key, progress);
    }

    @Override
    protected void applyCustomConfig(String key, int progress) {
        // The slider sits on the adjust tab, which can be used before the model tab has created
        // the view; moves made then are not applied to it.
        if (LensBlurConfigProvider.TOOL_POWER.equals(key) && lensBlurView != null) {
            lensBlurView.setPower(progress);
        }
    }

    @Override
    protected void onBitmapUpdated(Bitmap result) {

    }

    /**
     * Maps panel keys to mode numbers, circle 0, linear 1 and mirror 2; any other key leaves the
     * mode unchanged. lensBlurView already exists here, because the mode buttons are only attached
     * after it is created.
     */
    private void selectModel(String key) {
        if ((LensBlurModelPanel.KEY_MODEL_CIRCLE.equals(key))) {// 圆形
            lensBlurView.setModel(0);
        } else if (LensBlurModelPanel.KEY_MODEL_LINEAR.equals(key)) {// 线性
            lensBlurView.setModel(1);
        } else if (LensBlurModelPanel.KEY_MODEL_MIRROR.equals(key)) {// 镜面
            lensBlurView.setModel(2);
        }
    }

    private View createSeekView() {
        View panelView = lensBlurPanel.getTabView(subTabs, false);
        showParamsGuide((LinearLayout) panelView);
        return panelView;
    }

    /**
     * Handles lensBlurPanel callbacks: an item pick opens the slider for that item, a config pick
     * closes panels and turns canvas editing on, a mask pick opens a panel, and a mode change sets
     * the blur shape.
     */
    private class EditListener implements LensBlurModelPanel.ModelListener {
        @Override
        public void onItemSelected(String key) {
            EffectLibrary.EffectItem parent = lensBlurConfig.getConfig(key);
            showSeekBar(parent);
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
            showPanel(lensBlurPanel, key);
        }

        @Override
        public void onModelChanged(String key) {
            selectModel(key);
        }
    }

    @Override
    protected void confirmEdit() {
        // Before the first preview render there are no mask values to save: the screen closes
        // without a step, as CommonEditActivity does when no operation is pending.
        if (lensBlurView == null || lensBlurView.getMaskModel() == null) {
            finish();
            return;
        }
        loadSourceImage();
    }

    /**
     * Sends the blur job to an edit engine that reads the current history index and writes the
     * next one, e.g. index 3 gives Cache_Src "3" and Cache_Dest "4". If the factory returns null,
     * nothing happens and the screen stays open.
     */
    private void loadSourceImage() {
        BitmapCache bitmapCache = CacheManager.getInstance(context);
        EditEngine localOperation = (EditEngine) OperationFactory.createRemoteOperation(context, EditConstants.OpType.OP_EDITJAVA);
        if (null != localOperation) {
            int srcImageIndex = EditHistory.getInstance().getCurrentIndex();
            localOperation.setCallback(LensBlurActivity.this);
            localOperation.setCache(EditConstants.CacheKey.Cache_Path, bitmapCache.getCachePath());
            localOperation.setCache(EditConstants.CacheKey.Cache_Src, String.valueOf(srcImageIndex));
            localOperation.setCache(EditConstants.CacheKey.Cache_Dest, String.valueOf(srcImageIndex + 1));
            // Width and height stay 0 when srcBitmap is null.
            int width = 0;
            int height = 0;
            if (srcBitmap != null) {
                width = srcBitmap.getWidth();
                height = srcBitmap.getHeight();
            }

            localOperation.setRegion(width, height, imageSize[0], imageSize[1]);
            // blurBackground is non-null here, since confirmEdit only gets this far once
            // lensBlurView exists; its dirty flag is passed negated.
            int res = localOperation.maskBlur(null, null,
                    lensBlurView.getMaskModel(),
                    lensBlurView.getCx(),
                    lensBlurView.getCy(),
                    lensBlurView.getDegrees(),
                    lensBlurView.getFocus(),
                    lensBlurView.getShade(),
                    !blurBackground.dirty,
                    lensBlurView.getPower(),
                    BaseProcess.ProcessMode.Normal);
            // Only a result of 0 shows the progress dialog; any other value leaves the screen
            // unchanged.
            if (0 == res) {
                progressDialog.show();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Either object may still be null if the model tab was never opened.
        super.onDestroy();
        if (null != blurBackground) {
            blurBackground.recycle();
        }
        if (null != lensBlurView) {
            lensBlurView.releaseResources();
        }
    }
}
