/*
 * Runs the brightness and contrast tool on top of the shared edit screen. setupLayout builds the
 * option set and the panel, and closes the screen if there is no tab config for the image type.
 * Tab and panel callbacks switch the bottom area between the mask view and the slider strip. Each
 * change to either slider starts one async adjustment that uses both slider values. The finished
 * bitmap comes back through onBitmapUpdated, which redraws the overlay and rebuilds the canvas.
 */
package com.torrorex.filter.edit.function.brightness;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.torrorex.filter.edit.function.CommonEditActivity;
import com.torrorex.filter.edit.function.VisualToolPanel;
import com.torrorex.filter.edit.model.EffectLibrary;

public class BrightnessActivity extends CommonEditActivity {
    private BrightnessOptions options;
    private BrightnessPanel tool;

    @Override
    protected void setupLayout() {
        // options must exist before the panel and before the tab lookup, because both callbacks
        // and getItem read it.
        options = new BrightnessOptions(this);
        tool = new BrightnessPanel(context, new ToolListener());
        tool.setShapeSource(shapeManager);
        tabConfig = options.getItem(imageType);
        // finish() only asks the activity to close, so this method still returns normally.
        if (tabConfig == null || tabConfig.items == null) {
            finish();
        }
    }

    /**
     * Forwards panel events: picking an item opens its slider, picking a config leaves shape mode,
     * and picking a mask opens the panel for that tag.
     */
    private class ToolListener implements VisualToolPanel.ToolCallback {
        @Override
        public void onItemSelected(String tag) {
            EffectLibrary.EffectItem config = options.getConfig(tag);
            showSeekBar(config);
        }

        @Override
        public void onConfigSelected(String tag) {
            // This is the same reset onTabSelected does, except that editing stays on.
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
        public void onMaskSelected(String tag) {
            showPanel(tool, tag);
        }
    }

    @Override
    protected void onTabSelected(String tag) {
        slideView(plusLayout, false);
        closePlusButton.setVisibility(View.INVISIBLE);
        shapeDoneButton.setVisibility(View.INVISIBLE);
        canvasView.setDrawShape(false);
        canvasView.cancelShape();
        seekLayout.setVisibility(View.INVISIBLE);
        currentSeekItem = null;

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // "visual_tab_seek" is the id BrightnessOptions gives its slider category. Any other tag
        // only changes the tab highlight.
        if ("visual_tab_mask".equals(tag)) {
            basicLayout.removeAllViews();
            basicLayout.addView(tool.getMaskView(), params);
            canvasView.setIsEdit(true);
            showMaskGuide(tool.getMaskView());
        } else if ("visual_tab_seek".equals(tag)) {
            basicLayout.removeAllViews();
            basicLayout.addView(loadAd(), params);
            canvasView.setIsEdit(false);
        }
        highlightTab(tag, tabViews);
    }

    /**
     * Each slider move is mirrored into the panel's stored value for that key.
     */
    @Override
    protected void onConfigChanged(String key, int progress) {
        tool.setConfigValue(key, progress);
    }

    @Override
    protected void applyCustomConfig(String key, int progress) {
        // Both keys lead to the same call, with the lineSpacing of both configs, so each
        // adjustment always sees the current value of the other slider.
        if (BrightnessOptions.BOOST_LIGHT_1_KEY.equals(key)
                || BrightnessOptions.BOOST_LIGHT_2_KEY.equals(key)) {
            editManager.adjustSingleAsync(context, editCallback, srcBitmap,
                options.getConfig(BrightnessOptions.BOOST_LIGHT_1_KEY).lineSpacing,
                options.getConfig(BrightnessOptions.BOOST_LIGHT_2_KEY).lineSpacing
            );
        }
    }

    @Override
    protected void onBitmapUpdated(Bitmap srcBitmap) {
        progressDialog.dismiss();
        if (overlayBitmap != srcBitmap) {
            overlayBitmap = srcBitmap;
        }
        redrawOverlay(options.getConfig("SEEK_VISUAL_MAIN").lineSpacing);
        setupCanvasView(this.srcBitmap, this.editBitmap);
    }

    /**
     * Returns the slider tab strip, not an ad. The cast needs getTabView to hand back a
     * LinearLayout.
     */
    private View loadAd() {
        View tabView = tool.getTabView(subTabs, false);
        showParamsGuide((LinearLayout) tabView);
        return tabView;
    }
}
