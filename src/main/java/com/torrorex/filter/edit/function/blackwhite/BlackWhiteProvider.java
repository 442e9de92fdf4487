/*
 * Supplies the black-and-white screen's tab layout and its list of tone variants. init registers
 * an effect tab and then the mask tab under id 303, and createFilterTypes builds a new list on
 * each call.
 */
package com.torrorex.filter.edit.function.blackwhite;

import android.content.Context;

import com.torrorex.filter.R;
import com.torrorex.filter.edit.function.VisualToolBase;
import com.torrorex.filter.edit.model.EffectLibrary;
import com.torrorex.filter.edit.model.LayerResource;

import java.util.ArrayList;
import java.util.List;

public class BlackWhiteProvider extends VisualToolBase {

	public BlackWhiteProvider(Context context) {
		super(context);
	}

	@Override
	protected void init() {
		EffectLibrary.EffectCategory configs = createMaskTab();
		EffectLibrary.EffectCategory filters = new EffectLibrary.EffectCategory("visual_tab_icon", context.getString(R.string.visual_tab_effect));
		// No seek tab is added, so this screen has only the effect and mask tabs.
		EffectLibrary effectLibrary = new EffectLibrary("","");
		effectLibrary.items.add(filters);
		effectLibrary.items.add(configs);
		itemsById.put(303, effectLibrary);
	}
	@Override
	protected void refresh() {
	}

	public List<LayerResource> createFilterTypes(Context context) {
		List<LayerResource> filterTypes = new ArrayList<>();
		// Post-increment gives the indexes -1, 0, 1, 2, 3 and 4, while the counts run -1 and then
		// 1 to 5; the count is what decolorModeAsync receives.
		int index = -1;
		filterTypes.add(new LayerResource(index ++, context.getString(R.string.filter_type_default), -1));
		filterTypes.add(new LayerResource(index ++, context.getString(R.string.classics), 1));
		filterTypes.add(new LayerResource(index ++, context.getString(R.string.contrast), 2));
		filterTypes.add(new LayerResource(index ++, context.getString(R.string.light), 3));
		filterTypes.add(new LayerResource(index ++, context.getString(R.string.dark), 4));
		filterTypes.add(new LayerResource(index, context.getString(R.string.desaturate), 5));//去色
		return filterTypes;
	}
}
