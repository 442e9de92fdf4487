/*
 * Runs the black-and-white editing screen. It has an effect tab listing the tone variants from
 * BlackWhiteProvider and a mask tab hosting the shared mask tools of VisualToolPanel. Picking a
 * variant passes its count to decolorModeAsync on the source bitmap. The result returns through
 * onBitmapUpdated, which redraws the overlay at the main seek value and reloads the canvas.
 * setupLayout must run first because it creates the provider and panel that every other method
 * uses.
 */
package com.torrorex.filter.edit.function.blackwhite;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.RelativeLayout;

import com.torrorex.filter.edit.function.EffectAdapter;
import com.torrorex.filter.edit.function.CommonEditActivity;
import com.torrorex.filter.edit.function.VisualToolPanel;
import com.torrorex.filter.edit.model.EffectLibrary;
import com.torrorex.filter.edit.model.LayerResource;

import java.util.List;

public class BlackWhiteActivity extends CommonEditActivity {
	private BlackWhiteProvider provider;
	private VisualToolPanel panel;
	/**
	 * List position of the chosen variant: -1 until the first pick and 0 for the default entry, so
	 * only values above 0 get a strength seek bar.
	 */
	private int selectedIndex2 = -1;
	@Override
	protected void setupLayout() {
		provider = new BlackWhiteProvider(this);
		panel = new VisualToolPanel(context, new ToolListener());
		panel.setShapeSource(shapeManager);
		tabConfig = provider.getItem(imageType);
		// Without a tab configuration for this image type there is nothing to show, so the screen
		// closes.
		if (tabConfig == null || tabConfig.items == null) {
			finish();
		}
	}

	@Override
	protected void onTabSelected(String tabId) {
		// Any open shape tool and seek bar are closed before the new tab's view replaces the old
		// one.
		slideView(plusLayout, false);
		closePlusButton.setVisibility(View.INVISIBLE);
		shapeDoneButton.setVisibility(View.INVISIBLE);
		canvasView.setDrawShape(false);
		canvasView.cancelShape();
		seekLayout.setVisibility(View.INVISIBLE);
		currentSeekItem = null;
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		if ("visual_tab_mask".equals(tabId)) {
			basicLayout.removeAllViews();
			basicLayout.addView(panel.getMaskView(), layoutParams);
			canvasView.setIsEdit(true);
			showMaskGuide(panel.getMaskView());
		} else if ("visual_tab_icon".equals(tabId)) {
			// Coming back to the effect tab restores the strength seek bar while a non-default
			// variant is active.
			if (selectedIndex2 > 0) {
				showSeekBar(provider.getConfig("SEEK_VISUAL_MAIN"));
			}
			basicLayout.removeAllViews();
			List<LayerResource> filterTypes = provider.createFilterTypes(context);
			View view = panel.getItemsView(filterTypes, imageType, new FilterChangeListener());
			basicLayout.addView(view, layoutParams);
			canvasView.setIsEdit(false);
		}

		highlightTab(tabId, tabViews);
	}
	@Override
	protected void onConfigChanged(String key, int value) {
		panel.setConfigValue(key, value);
	}
	@Override
	protected void applyCustomConfig(String key, int value) {

	}

	@Override
	protected void onBitmapUpdated(Bitmap bitmap) {
		progressDialog.dismiss();
		if (overlayBitmap != bitmap) {
			overlayBitmap = bitmap;
		}
		// The overlay is redrawn with the current main seek value, so switching variants keeps the
		// chosen strength.
		redrawOverlay(provider.getConfig("SEEK_VISUAL_MAIN").lineSpacing);
		setupCanvasView(srcBitmap, editBitmap);
	}

	private class FilterChangeListener implements EffectAdapter.OnItemClickListener {
		@Override
		public void onItemClick(int position, LayerResource layerResource) {
			onFilterSelected(position, layerResource);
		}
	}

	public void onFilterSelected(int position, LayerResource layerResource) {
		// Tapping the already chosen variant again starts no new decolor job.
		if (selectedIndex2 != position) {
			selectedIndex2 = position;
			if (selectedIndex2 > 0) {
				showSeekBar(provider.getConfig("SEEK_VISUAL_MAIN"));
			} else {
				seekLayout.setVisibility(View.INVISIBLE);
			}
			// For example, the contrast entry passes count 2 and the default entry passes -1.
			editManager.decolorModeAsync(context, editCallback, srcBitmap, layerResource.count);
		}
	}

	private class ToolListener implements VisualToolPanel.ToolCallback {

		@Override
		public void onItemSelected(String key) {
			// Every tool item here just opens a seek bar for its config key.
			EffectLibrary.EffectItem effectItem = provider.getConfig(key);
			showSeekBar(effectItem);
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
			showPanel(panel, key);
		}
	}
}
