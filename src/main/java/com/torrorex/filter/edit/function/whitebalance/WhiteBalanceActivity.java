/*
 * Runs the white balance screen, which has three tabs: preset modes, a manual touch point, and the
 * shared shape mask. Presets come from WhiteBalanceParams.buildItems, and picking one runs
 * whiteBalanceModeAsync on srcBitmap. On the manual tab, a VisualTouchView laid over the image
 * sends a lifted touch, mapped into bitmap pixels, to whiteBalanceTempAsync. Both edits return
 * through onBitmapUpdated, which stores the overlay and rebuilds the canvas. currentTab records
 * the previous tab, so switching between presets and manual re-applies or re-samples the result.
 */
package com.torrorex.filter.edit.function.whitebalance;

import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.torrorex.filter.R;
import com.torrorex.filter.edit.function.CommonEditActivity;
import com.torrorex.filter.edit.function.EffectAdapter;
import com.torrorex.filter.edit.function.VisualToolPanel;
import com.torrorex.filter.edit.model.EffectLibrary.EffectItem;
import com.torrorex.filter.edit.model.LayerResource;
import com.torrorex.filter.edit.view.visualtouchview.VisualTouchView;

import java.util.List;

/**
 * <p>白平衡Activity，提供预设白平衡效果及自定义白平衡</p>
 *
 */
public class WhiteBalanceActivity extends CommonEditActivity implements EffectAdapter.OnItemClickListener {

    private WhiteBalanceParams whiteBalanceParams;
    private WhiteBalancePanel whiteBalancePanel;
    private VisualTouchView touchView;
    /**
     * Holds the previously selected tab key; it starts empty, so the first selection neither
     * re-applies a preset nor re-samples the centre.
     */
    private String currentTab = "";

    @Override
    protected void setupLayout() {
        whiteBalanceParams = new WhiteBalanceParams(this);
        whiteBalancePanel = new WhiteBalancePanel(context, new WhiteBalancePanelListener());
        whiteBalancePanel.setShapeSource(shapeManager);

        tabConfig = whiteBalanceParams.getItem(imageType);
        if (tabConfig == null || tabConfig.items == null) {
            finish();
        }
    }

    @Override
    protected void onEditReady() {
        // The touch view goes into layout_other, which is made visible here; it sits over the
        // image and is shown only on the manual tab.
        RelativeLayout otherLayout = (RelativeLayout) findViewById(R.id.layout_other);
        otherLayout.setVisibility(View.VISIBLE);
        touchView = new VisualTouchView(context);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -1);
        otherLayout.addView(touchView, params);
        touchView.setOnTouchListener(new WhiteBalanceTouchListener());

        /** 延迟设置触摸圈初始位置 */
        handler2.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The 200 ms delay lets the view be laid out first; before layout getWidth and
                // getHeight return 0 and the circle would sit at the corner.
                touchView.setTouchPosition(touchView.getWidth() / 2, touchView.getHeight() / 2);
            }
        }, 200);
    }

    @Override
    protected void onTabSelected(String tabType) {
        slideView(plusLayout, false);
        closePlusButton.setVisibility(View.INVISIBLE);
        shapeDoneButton.setVisibility(View.INVISIBLE);
        canvasView.setDrawShape(false);
        canvasView.cancelShape();
        seekLayout.setVisibility(View.INVISIBLE);
        currentSeekItem = null;

        // The touch circle is hidden on every tab and shown again only in the manual branch below.
        touchView.setVisibility(View.INVISIBLE);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -1);
        if ("visual_tab_mask".equals(tabType)) {
            basicLayout.removeAllViews();
            basicLayout.addView(whiteBalancePanel.getMaskView(), params);
            canvasView.setIsEdit(true);
            showMaskGuide(whiteBalancePanel.getMaskView());
        } else if ("visual_tab_icon".equals(tabType)) {
            // The slider is reopened only for a real preset; entry 0 is the default item.
            if (selectedIndex > 0) {
                showSeekBar(whiteBalanceParams.getConfig("SEEK_VISUAL_MAIN"));
            }
            basicLayout.removeAllViews();
            // buildItems creates a new list on each call, so the items view and the re-apply step
            // each get their own copy.
            basicLayout.addView(whiteBalancePanel.getItemsView(whiteBalanceParams.buildItems(context), imageType, this), params);
            canvasView.setIsEdit(false);
            // Returning from the manual tab re-applies the selected preset, because the touch
            // result replaced it. A negative selectedIndex falls back to entry 0.
            if (WhiteBalanceParams.TOUCH_TAB_KEY.equals(currentTab)) {
                List<LayerResource> items = whiteBalanceParams.buildItems(context);
                applyWhiteBalance(selectedIndex < 0 ? 0 : selectedIndex, items.get(selectedIndex >= 0 ? selectedIndex : 0));
            }
        } else if (WhiteBalanceParams.TOUCH_TAB_KEY.equals(tabType)) {
            basicLayout.removeAllViews();
            basicLayout.addView(whiteBalancePanel.createConfigView(), params);
            canvasView.setIsEdit(false);
            touchView.setVisibility(View.VISIBLE);
            // Coming from the presets tab, the centre point is sampled at once with isUp true, so
            // the manual result replaces the preset right away.
            if ("visual_tab_icon".equals(currentTab)) {
                moveTouchPoint(touchView.getWidth() / 2, touchView.getHeight() / 2, true);
            }
        }
        highlightTab(tabType, tabViews);
        // Recorded last, so the checks above still see the tab being left.
        currentTab = tabType;
    }

    @Override
    protected void onConfigChanged(String key, int value) {
    }

    @Override
    protected void applyCustomConfig(String key, int value) {

    }

    @Override
    protected void onBitmapUpdated(Bitmap result) {
        progressDialog.dismiss();
        if (overlayBitmap != result) {
            overlayBitmap = result;
        }
        // Redraws the overlay with the SEEK_VISUAL_MAIN item's lineSpacing, then rebuilds the
        // canvas.
        redrawOverlay(whiteBalanceParams.getConfig("SEEK_VISUAL_MAIN").lineSpacing);
        setupCanvasView(srcBitmap, editBitmap);
    }

    /**
     * 预设效果应用
     * @param index 获取当前预设索引
     * @param layer 预设数据
     */
    public void applyWhiteBalance(int index, LayerResource layer) {
        // Stores the index so tab switches and later clicks know the active preset; the progress
        // dialog shown here is dismissed in onBitmapUpdated.
        selectedIndex = index;
        progressDialog.show();
        editManager.whiteBalanceModeAsync(context, editCallback, srcBitmap, layer.count);
    }

    /**
     * <p>白平衡自定义调整</p>
     * @param x 触摸坐标
     * @param y 触摸坐标
     * @param isUp 手指是否抬起
     */
    public void moveTouchPoint(float x, float y, boolean isUp) {
        // The circle follows every move, but the edit runs only when isUp is true.
        touchView.setTouchPosition(x, y);
        if (isUp) {
            int cw = srcBitmap.getWidth();
            int ch = srcBitmap.getHeight();
            int sw = touchView.getWidth();
            int sh = touchView.getHeight();

            float scale;
            // Maps view coordinates to bitmap pixels for an image fitted inside the view and
            // centred. Example: bitmap 1000x500 in an 800x800 view gives 1 > 2 false, so scale =
            // 0.8, the image spans 800x400, sx = 0 and sy = 200, and a touch at (400,400) becomes
            // (500,250), the bitmap centre. Touches in the empty bands map outside the bitmap and
            // are passed on unclamped.
            if ((float) sw / sh > (float) cw / ch) {
                scale = (float) sh / ch;
            } else {
                scale = (float) sw / cw;
            }

            float sx = (sw - cw * scale) / 2;
            float sy = (sh - ch * scale) / 2;

            int x1 = (int) ((x - sx) / scale);
            int y1 = (int) ((y - sy) / scale);

            editManager.whiteBalanceTempAsync(context, editCallback, srcBitmap, x1, y1);
        }
    }

    @Override
    public void onItemClick(int pos, LayerResource item) {
        // Tapping the preset that is already selected does nothing, so no duplicate edit is
        // started.
        if (selectedIndex != pos) {
            selectedIndex = pos;
            whiteBalanceParams.resetConfigs();
            // Position 0 is the default entry, which has no slider, so the slider is hidden for
            // it.
            if (selectedIndex > 0) {
                showSeekBar(whiteBalanceParams.getConfig("SEEK_VISUAL_MAIN"));
            } else {
                seekLayout.setVisibility(View.INVISIBLE);
            }
            applyWhiteBalance(pos, item);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (whiteBalancePanel != null) {
            // Calls refreshShapeAdapter only when setupLayout got as far as creating the panel.
            whiteBalancePanel.refreshShapeAdapter();
        }
    }

    /**
     * Routes panel events: an item tap opens its slider, a config tap closes overlays and
     * re-enables canvas editing, and a mask tap opens the shape panel.
     */
    private class WhiteBalancePanelListener implements VisualToolPanel.ToolCallback {
        @Override
        public void onItemSelected(String itemKey) {
            EffectItem config = whiteBalanceParams.getConfig(itemKey);
            showSeekBar(config);
        }

        @Override
        public void onConfigSelected(String itemKey) {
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
        public void onMaskSelected(String itemKey) {
            showPanel(whiteBalancePanel, itemKey);
        }
    }

    private class WhiteBalanceTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // ACTION_DOWN is ignored but still consumed by the true return, which the view needs
            // in order to keep getting MOVE and UP events for the gesture.
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_UP:
                    moveTouchPoint(event.getX(), event.getY(), true);
                    break;
                case MotionEvent.ACTION_MOVE:
                    moveTouchPoint(event.getX(), event.getY(), false);
                    break;
            }
            return true;
        }
    }
}
