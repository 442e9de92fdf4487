/*
 * Panel for the colour temperature tool that changes only how the colour item's tab looks: after
 * the base binding, the SEEK_COLOR_KEY tab shows a colour button icon and hides its name text.
 */
package com.torrorex.filter.edit.function.colortemperature;

import android.content.Context;
import android.view.View;

import com.torrorex.filter.R;
import com.torrorex.filter.edit.function.VisualToolPanel;
import com.torrorex.filter.edit.model.EffectLibrary;

public class ColorTemperatureAdapter extends VisualToolPanel {

    public ColorTemperatureAdapter(Context context, ToolCallback callback) {
        super(context, callback);
    }

    @Override
    protected void bindTab(TabItemHolder holder, EffectLibrary.EffectNode item) {
        super.bindTab(holder, item);
        // Every other tab keeps the base binding unchanged.
        if (ColorTemperatureFilter.SEEK_COLOR_KEY.equals(item.label)) {
            holder.iconView.setImageResource(R.drawable.btn_bottom_color_selector);
            holder.iconView.setVisibility(View.VISIBLE);
            holder.nameText.setVisibility(View.GONE);

        }
    }
}
