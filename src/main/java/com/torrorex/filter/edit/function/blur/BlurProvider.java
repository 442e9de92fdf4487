/*
 * Defines the blur screen's tabs, its config items and its blur variants. refresh fills
 * configsByKey with six items built from fixed numbers. init calls refresh first so that getConfig
 * can fill the seek tab, then stores the library under id 302 with the effect, seek and mask tabs
 * in that order. createFilterTypes returns a new eleven-entry list on each call, which
 * BlurActivity indexes by list position.
 */
package com.torrorex.filter.edit.function.blur;

import android.content.Context;

import com.torrorex.filter.R;
import com.torrorex.filter.edit.function.VisualToolBase;
import com.torrorex.filter.edit.model.EffectLibrary;
import com.torrorex.filter.edit.model.LayerResource;

import java.util.ArrayList;
import java.util.List;

public class BlurProvider extends VisualToolBase {
	/**
	 * Keys shared with BlurActivity and BlurPanel; each must match the key under which refresh
	 * stores its item.
	 */
	public static final String KEY_RADIUS = "SEEK_BLUR_RADIUS";
	public static final String KEY_DIRECTION = "SEEK_BLUR_DIRECTION";
	public static final String KEY_PERCENT = "SEEK_BLUR_PERCENT";
	public static final String KEY_FACE_RADIUS = "SEEK_BLUR_FACE_RADIUS";
	public static final String KEY_FACE_THRESHOLD = "SEEK_BLUR_FACE_THRESHOLD";
	public static final String KEY_KALEIDOSCOPE_LOCATION = "SEEK_KALEIDOSCOPE_LOCATION";
	public static final int DEFAULT_RADIUS = 25;
	public static final int DEFAULT_DIRECTION = 0;
	public BlurProvider(Context context) {
		super(context);
	}

	@Override
	protected void init() {
		// Must come before the getConfig calls below, which read the items refresh stores.
		refresh();
		EffectLibrary.EffectCategory configs = createMaskTab();
		EffectLibrary.EffectCategory filters = new EffectLibrary.EffectCategory("visual_tab_icon", context.getString(R.string.visual_tab_effect));
		EffectLibrary effectLibrary = new EffectLibrary("","");
		EffectLibrary.EffectCategory seekBar = new EffectLibrary.EffectCategory("visual_tab_seek", context.getString(R.string.visual_tab_seek));
		// loadAd in BlurActivity toggles the seek tab's children by positions 0 to 5, so this
		// order decides which setting each position refers to.
		seekBar.children.add(getConfig(KEY_RADIUS));
		seekBar.children.add(getConfig(KEY_DIRECTION));
		seekBar.children.add(getConfig(KEY_FACE_RADIUS));
		seekBar.children.add(getConfig(KEY_FACE_THRESHOLD)) ;
		seekBar.children.add(getConfig(KEY_KALEIDOSCOPE_LOCATION));
		seekBar.children.add(getConfig(KEY_PERCENT));

		effectLibrary.items.add(filters);
		effectLibrary.items.add(seekBar);
		effectLibrary.items.add(configs);
		itemsById.put(302, effectLibrary);
	}

	@Override
	protected void refresh() {
		this.configsByKey.put(KEY_RADIUS, new EffectLibrary.EffectItem(KEY_RADIUS, context.getString(R.string.radius) , 1, 50, DEFAULT_RADIUS));
		this.configsByKey.put(KEY_DIRECTION, new EffectLibrary.EffectItem(KEY_DIRECTION, context.getString(R.string.angle), 0, 180, DEFAULT_DIRECTION));
		this.configsByKey.put(KEY_FACE_RADIUS, new EffectLibrary.EffectItem(KEY_FACE_RADIUS, context.getString(R.string.radius), 1, 127, 10));
		this.configsByKey.put(KEY_FACE_THRESHOLD, new EffectLibrary.EffectItem(KEY_FACE_THRESHOLD, context.getString(R.string.threshold), 2, 255, 32));
		this.configsByKey.put(KEY_PERCENT, new EffectLibrary.EffectItem(KEY_PERCENT, context.getString(R.string.visual_value), 0, 100, 50));

		// Location takes its value from a touch point rather than a seek bar, so all three of its
		// numbers are 0.
		this.configsByKey.put(KEY_KALEIDOSCOPE_LOCATION, new EffectLibrary.EffectItem(KEY_KALEIDOSCOPE_LOCATION, context.getString(R.string.location), 0, 0, 0));
	}

	public List<LayerResource> createFilterTypes(Context context) {
		List<LayerResource> filterTypes = new ArrayList<>();
		// Index 6 is skipped, so from the sports entry on the index is one above the list
		// position. Position 6 has index 7 and count 6, and position 10 has index 11 and count 10.
		// The count is the blur action sent to blurModeAsync.
		filterTypes.add(new LayerResource(0, context.getString(R.string.filter_type_default), -1));
		filterTypes.add(new LayerResource(1, context.getString(R.string.edit_boost_blur_block), 1));
		filterTypes.add(new LayerResource(2, context.getString(R.string.edit_boost_blur_stack), 2));
		filterTypes.add(new LayerResource(3, context.getString(R.string.edit_boost_blur_gauss), 3));
		filterTypes.add(new LayerResource(4, context.getString(R.string.edit_boost_blur_zoom), 4));
		filterTypes.add(new LayerResource(5, context.getString(R.string.edit_boost_blur_glass), 5));
		filterTypes.add(new LayerResource(7, context.getString(R.string.edit_boost_blur_sports), 6));
		filterTypes.add(new LayerResource(8, context.getString(R.string.edit_boost_blur_cross), 7));
		filterTypes.add(new LayerResource(9, context.getString(R.string.edit_boost_blur_prospect), 8));
		filterTypes.add(new LayerResource(10, context.getString(R.string.edit_boost_blur_surface), 9));
		filterTypes.add(new LayerResource(11, context.getString(R.string.edit_boost_blur_median), 10));
		return filterTypes;
	}
}
