/*
 * Sets up the brightness tool's two slider configs, light and contrast, each built with -100, 100
 * and 0. It puts them in a slider category next to the shared mask tab and stores that group under
 * 201 in itemsById.
 */
package com.torrorex.filter.edit.function.brightness;

import android.content.Context;

import com.torrorex.filter.R;
import com.torrorex.filter.edit.function.VisualToolBase;
import com.torrorex.filter.edit.model.EffectLibrary;

public class BrightnessOptions extends VisualToolBase {
    public static final String BOOST_LIGHT_1_KEY = "SEEK_BOOST_LIGHT_1";
    public static final String BOOST_LIGHT_2_KEY = "SEEK_BOOST_LIGHT_2";

    public BrightnessOptions(Context context) {
        super(context);
    }

    @Override
    protected void init() {
        // refresh has to run first, or getConfig below would not find either key.
        refresh();
        EffectLibrary.EffectCategory itemContrast = createMaskTab();
        EffectLibrary visualItem = new EffectLibrary("", "");

        EffectLibrary.EffectCategory seekBox = new EffectLibrary.EffectCategory("visual_tab_seek", context.getString(R.string.visual_tab_seek));
        seekBox.children.add(getConfig(BOOST_LIGHT_1_KEY));
        seekBox.children.add(getConfig(BOOST_LIGHT_2_KEY));

        // The slider category is added before the mask category, which fixes their order in the
        // group.
        visualItem.items.add(seekBox);
        visualItem.items.add(itemContrast);

        itemsById.put(201, visualItem);
    }

    @Override
    protected void refresh() {
        configsByKey.put(BOOST_LIGHT_1_KEY, new EffectLibrary.EffectItem(BOOST_LIGHT_1_KEY, context.getString(R.string.color_light), -100, 100, 0));
        configsByKey.put(BOOST_LIGHT_2_KEY, new EffectLibrary.EffectItem(BOOST_LIGHT_2_KEY, context.getString(R.string.color_contrast), -100, 100, 0));
    }

}
