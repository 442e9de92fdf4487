/*
 * Runs the crystallize edit screen on top of the shared edit activity. It has a size tab, whose
 * slider re-renders the effect from srcBitmap through editManager.sharpAsync, and a mask tab that
 * limits where the effect applies. CrystallizeTabs supplies the tab list and slider configs.
 * VisualToolPanel builds the tab views and reports picks to CrystallizeListener. Each finished
 * render returns through onBitmapUpdated, which stores it as overlayBitmap and redraws the canvas.
 * setupLayout must run before any tab is selected, because it creates the tabs and panel that the
 * other methods use.
 */
package com.torrorex.filter.edit.function.crystallize;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.torrorex.filter.edit.function.CommonEditActivity;
import com.torrorex.filter.edit.function.VisualToolPanel;
import com.torrorex.filter.edit.model.EffectLibrary;

public class CrystallizeActivity extends CommonEditActivity {
    private CrystallizeTabs tabs;
    private VisualToolPanel panel;

    @Override
    protected void setupLayout() {
        tabs = new CrystallizeTabs(this);
        panel = new VisualToolPanel(context, new CrystallizeListener());
        panel.setShapeSource(shapeManager);
        // The tab list is looked up by imageType; with no matching entry, or an entry without
        // items, the activity finishes.
        tabConfig = tabs.getItem(imageType);
        if (tabConfig == null || tabConfig.items == null) {
            finish();
        }
    }

    @Override
    protected void onTabSelected(String key) {
        // Every tab switch first resets the shared edit state: it hides the plus panel and shape
        // buttons, cancels any shape in progress and drops the active slider, so nothing from the
        // previous tab stays active.
        slideView(plusLayout, false);
        closePlusButton.setVisibility(View.INVISIBLE);
        shapeDoneButton.setVisibility(View.INVISIBLE);
        canvasView.setDrawShape(false);
        canvasView.cancelShape();
        seekLayout.setVisibility(View.INVISIBLE);
        currentSeekItem = null;
        final RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        if ("visual_tab_mask".equals(key)) {
            basicLayout.removeAllViews();
            basicLayout.addView(panel.getMaskView(), lp);
            canvasView.setIsEdit(true);
            showMaskGuide(panel.getMaskView());
        } else if ("visual_tab_seek".equals(key)) {
            basicLayout.removeAllViews();
            basicLayout.addView(createSeekView(), lp);
            canvasView.setIsEdit(false);
            // Opening the size tab renders at once from srcBitmap with the slider's stored config
            // value, so the preview matches the slider before it is moved.
            editManager.sharpAsync(context, editCallback, srcBitmap, tabs.getConfig(CrystallizeTabs.SEEK_KEY).lineSpacing);
        }
        highlightTab(key, tabViews);
    }

    @Override
    protected void onConfigChanged(String key, int progress) {
        panel.setConfigValue(key, progress);
    }

    @Override
    protected void applyCustomConfig(String key, int progress) {
        // Only the size slider re-renders, again from srcBitmap, so repeated changes do not
        // stack; the main slider only sets the overlay alpha.
        if (CrystallizeTabs.SEEK_KEY.equals(key)) {
            editManager.sharpAsync(context, editCallback, srcBitmap, progress);
        }
    }

    @Override
    protected void onBitmapUpdated(Bitmap bitmap) {
        progressDialog.dismiss();
        // Only the latest render result is kept as overlayBitmap. The overlay is then redrawn with
        // the spacing of the SEEK_VISUAL_MAIN config, and the canvas is rebuilt from srcBitmap and
        // editBitmap.
        if (overlayBitmap != bitmap) {
            overlayBitmap = bitmap;
        }
        int thinkness = tabs.getConfig("SEEK_VISUAL_MAIN").spacing;
        redrawOverlay(thinkness);
        setupCanvasView(srcBitmap, editBitmap);
    }

    private View createSeekView() {
        // showParamsGuide needs a LinearLayout, so this cast relies on getTabView returning one.
        View v = panel.getTabView(subTabs, false);
        showParamsGuide((LinearLayout) v);
        return v;
    }

    private class CrystallizeListener implements VisualToolPanel.ToolCallback {
        @Override
        public void onItemSelected(String key) {
            // Picking a slider item looks up its config by key and shows the seek bar for it.
            EffectLibrary.EffectItem item = tabs.getConfig(key);
            showSeekBar(item);
        }

        @Override
        public void onConfigSelected(String key) {
            // Choosing a config closes the plus panel and the slider, and puts the canvas in edit
            // mode with shape drawing off.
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
            showPanel(panel, key);
        }
    }
}
