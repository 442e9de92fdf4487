/*
 * Lets the user tint a photo by colour temperature, with a row of presets, an intensity slider, a
 * colour picker and a mask tab. ColorTemperatureFilter supplies the tab set and slider configs,
 * and ColorTemperatureAdapter builds the panel views. Every change is rendered from srcBitmap by
 * editManager.effectHueAsync, using the shared colorTemperature and intensity fields. Choosing a
 * preset resets intensity and takes a colour from KELVIN_COLORS. The slider and the picker each
 * change one of the two values and re-render with the other as it stands. Each new bitmap is
 * handled in onBitmapUpdated, which redraws the overlay and the canvas.
 */
package com.torrorex.filter.edit.function.colortemperature;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.torrorex.filter.R;
import com.torrorex.filter.edit.function.CommonEditActivity;
import com.torrorex.filter.edit.function.EffectAdapter;
import com.torrorex.filter.edit.function.VisualToolPanel;
import com.torrorex.filter.edit.model.EffectLibrary;
import com.torrorex.filter.edit.model.LayerResource;
import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.flask.colorpicker.OnColorSelectedListener;

import java.util.ArrayList;

/**
 * Acts as its own item-click listener for the preset row built in onTabSelected.
 */
public class ColorTemperatureActivity extends CommonEditActivity implements EffectAdapter.OnItemClickListener {
    private ColorTemperatureFilter temperatureManager;
    private ColorTemperatureAdapter optionPanel;

    /**
     * Slider value passed to every render; starts at DEFAULT_INTENSITY (32) and is set back to it
     * whenever a new preset is chosen.
     */
    int intensity = ColorTemperatureFilter.DEFAULT_INTENSITY;
    /**
     * Colour handed to effectHueAsync: 0 for the default item, a KELVIN_COLORS entry after a
     * preset click, or the picker's colour after the dialog is confirmed.
     */
    int colorTemperature;

    @Override
    protected void setupLayout() {
        temperatureManager = new ColorTemperatureFilter(this);

        optionPanel = new ColorTemperatureAdapter(context, new ColorTemperaturePanelListener());
        optionPanel.setShapeSource(shapeManager);

        // Looks up the tab set that ColorTemperatureFilter.init registered, keyed by image type;
        // if none exists for imageType the activity closes.
        tabConfig = temperatureManager.getItem(Integer.valueOf(imageType));
        if (tabConfig == null || tabConfig.items == null) {
            finish();
        }
    }

    @Override
    protected void onTabSelected(String key) {
        // Each tab switch first clears the previous tab's state (plus layout, shape buttons, shape
        // drawing, seek bar), so a slider from one tab does not stay on screen in another.
        slideView(plusLayout, false);
        closePlusButton.setVisibility(View.INVISIBLE);
        shapeDoneButton.setVisibility(View.INVISIBLE);
        canvasView.setDrawShape(false);
        canvasView.cancelShape();
        seekLayout.setVisibility(View.INVISIBLE);
        currentSeekItem = null;
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(-1, -1);
        // The mask tab is the only one that turns canvas editing on; the seek and effect tabs turn
        // it off.
        if ("visual_tab_mask".equals(key)) {
            basicLayout.removeAllViews();
            basicLayout.addView(optionPanel.getMaskView(), lp);
            canvasView.setIsEdit(true);
            showMaskGuide(optionPanel.getMaskView());
        } else if ("visual_tab_seek".equals(key)) {
            basicLayout.removeAllViews();
            basicLayout.addView(loadAd(), lp);
            canvasView.setIsEdit(false);
        } else if ("visual_tab_icon".equals(key)) {
            // Shows the main seek bar again only while a preset other than the default (index 0)
            // is active.
            if (selectedIndex > 0) {
                showSeekBar(temperatureManager.getConfig("SEEK_VISUAL_MAIN"));
            }
            basicLayout.removeAllViews();
            basicLayout.addView(optionPanel.getItemsView(temperatureManager.createFilterItems(context), imageType, this), lp);
            canvasView.setIsEdit(false);
        }
        highlightTab(key, tabViews);

    }

    /**
     * Builds the seek tab's content. With a preset active, it shows subTabs with the intensity
     * slider and its guide. Otherwise it builds the tab view from an empty node list.
     */
    private View loadAd() {
        View child;
        if (selectedIndex > 0) {
            child = optionPanel.getTabView(subTabs, false);
            showSeekBar(temperatureManager.getConfig("seek_color_temperature"));
            showParamsGuide((LinearLayout) child);
        } else {
            ArrayList<EffectLibrary.EffectNode> children = new ArrayList<>();
            child = optionPanel.getTabView(children, true);
        }
        return child;
    }

    @Override
    protected void onConfigChanged(String key, int value) {
        optionPanel.setConfigValue(key, value);
    }

    @Override
    protected void applyCustomConfig(String key, int value) {
        if (ColorTemperatureFilter.SEEK_KEY.equals(key)) {
            intensity = value;
            editManager.effectHueAsync(context, editCallback, srcBitmap, colorTemperature, intensity);
        }
    }

    @Override
    protected void onBitmapUpdated(Bitmap editBitmap) {
        progressDialog.dismiss();
        if (overlayBitmap != editBitmap) {
            overlayBitmap = editBitmap;
        }

        EffectLibrary.EffectItem shapeConfig = temperatureManager.getConfig("SEEK_VISUAL_MAIN");
        redrawOverlay(shapeConfig.lineSpacing);

        setupCanvasView(srcBitmap, this.editBitmap);
    }

    @Override
    public void onItemClick(int index, LayerResource resource) {
        // Clicking the already active item does nothing, so the same effect is not rendered twice.
        if (selectedIndex == index) return;
        selectedIndex = index;
        // Index 0 is the default item: it clears the slider and colour and shows the untouched
        // source without an async render.
        if (selectedIndex == 0) {
            seekLayout.setVisibility(View.INVISIBLE);
            currentSeekItem = null;
            colorTemperature = 0;
            onBitmapUpdated(srcBitmap);
        } else {
            // Resets the configs and the panel's intensity value, so the slider starts from
            // DEFAULT_INTENSITY for every new preset.
            temperatureManager.resetConfigs();
            optionPanel.setConfigValue(ColorTemperatureFilter.SEEK_KEY, ColorTemperatureFilter.DEFAULT_INTENSITY);
            if (selectedIndex > 0) {
                showSeekBar(temperatureManager.getConfig("SEEK_VISUAL_MAIN"));
            } else {
                seekLayout.setVisibility(View.INVISIBLE);
            }

            intensity = ColorTemperatureFilter.DEFAULT_INTENSITY;
            // Requires an index from 1 to 6, which maps to KELVIN_COLORS entries 0 to 5; for
            // example, index 3 uses KELVIN_COLORS[2].
            colorTemperature = ColorTemperatureFilter.KELVIN_COLORS[selectedIndex - 1];
            editManager.effectHueAsync(context, editCallback, srcBitmap, ColorTemperatureFilter.KELVIN_COLORS[selectedIndex - 1], ColorTemperatureFilter.DEFAULT_INTENSITY);
        }
    }

    /**
     * Receives taps from the option panel for mask shapes, seek-tab items and config choices.
     */
    private class ColorTemperaturePanelListener implements VisualToolPanel.ToolCallback {

        @Override
        public void onMaskSelected(String key) {
            showPanel(optionPanel, key);
        }

        @Override
        public void onItemSelected(String key) {
            // The colour item opens a colour picker dialog instead of a slider; its config in
            // ColorTemperatureFilter has a range of 0 to 0.
            if (ColorTemperatureFilter.SEEK_COLOR_KEY.equals(key)) {
                ColorPickerListener listener = new ColorPickerListener();
                // The dialog starts at white with a circular wheel and only a lightness slider;
                // one listener handles confirm, cancel and colour changes.
                ColorPickerDialogBuilder builder = ColorPickerDialogBuilder.with(context, srcBitmap).setTitle(context.getString(R.string.color_pick)).initialColor(Color.WHITE)
                        .wheelType(ColorPickerView.WHEEL_TYPE.CIRCLE)
                        .density(12).lightnessSliderOnly().setOnColorSelectedListener(listener)
                        .setPositiveButton(context.getString(R.string.btn_sure), listener)
                        .setNegativeButton(context.getString(R.string.btn_cancel), listener);
                builder.build().show();
            } else {
                EffectLibrary.EffectItem shapeConfig = temperatureManager.getConfig(key);
                showSeekBar(shapeConfig);
            }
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
    }

    /**
     * Only the confirm callback, registered as the positive button's ColorPickerClickListener,
     * changes anything. Cancel and the single-colour callback do nothing.
     */
    private class ColorPickerListener implements DialogInterface.OnClickListener, ColorPickerClickListener, OnColorSelectedListener {
        @Override
        public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {
            // The picked colour replaces the preset colour, while the current intensity is kept.
            colorTemperature = selectedColor;
            editManager.effectHueAsync(context, editCallback, srcBitmap, colorTemperature, intensity);
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {

        }

        @Override
        public void onColorSelected(int color) {

        }
    }
}
