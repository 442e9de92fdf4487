/*
 * Runs the blur editing screen with an effect tab of blur variants, a seek tab of blur settings
 * and a mask tab. Choosing a variant resets the settings, moves the blur point to the bitmap
 * center and starts blurModeAsync. Seek changes arrive through applyCustomConfig and touch
 * releases through onTouchMoved; both rerun the blur with the current settings and point. Results
 * return to onBitmapUpdated, which redraws the overlay and reloads the canvas. selectedIndex3
 * drives the blur action and the visible seek bars in the selection, seek, touch and tab paths.
 */
package com.torrorex.filter.edit.function.blur;

import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.torrorex.filter.R;
import com.torrorex.filter.edit.function.CommonEditActivity;
import com.torrorex.filter.edit.function.EffectAdapter;
import com.torrorex.filter.edit.function.VisualToolPanel;
import com.torrorex.filter.edit.model.EffectLibrary;
import com.torrorex.filter.edit.model.LayerResource;
import com.torrorex.filter.edit.view.visualtouchview.VisualTouchView;

import java.util.ArrayList;
import java.util.List;

public class BlurActivity extends CommonEditActivity {
	private BlurProvider provider;
	private BlurPanel panel;
	private LayerResource selectedFilter;
	/**
	 * List position in createFilterTypes, used to look up the variant's count: -1 until the first
	 * pick and 0 for the default entry.
	 */
	private int selectedIndex3 = -1;
	/**
	 * Blur center in bitmap pixels, not view pixels.
	 */
	private int pointX;
	private int pointY;

	@Override
	protected void setupLayout() {
		provider = new BlurProvider(this);
		panel = new BlurPanel(context, new BlurToolListener());
		panel.setShapeSource(shapeManager);
		tabConfig = provider.getItem(imageType);
		if (tabConfig == null || tabConfig.items == null) {
			finish();
		}
	}
	@Override
	protected void onEditReady() {
		RelativeLayout layoutLayer = findViewById(R.id.layout_other);
		layoutLayer.setVisibility(View.VISIBLE);
		touchView = new VisualTouchView(context);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		layoutLayer.addView(touchView, layoutParams);
		touchView.setOnTouchListener(new VisualTouchListener());
		// Delayed because the new view has no width or height until it is laid out, so centering
		// at once would put the marker at 0, 0.
		handler2.postDelayed(new Runnable() {
			@Override
			public void run() {
				touchView.setTouchPosition(touchView.getWidth() / 2, touchView.getHeight() / 2);
			}
		}, 200);
	}

	private class VisualTouchListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int action = event.getActionMasked();
			// MOVE only moves the marker, while UP also converts the point and reruns the blur, so
			// one drag starts one job rather than one per move.
			switch (action) {
				case MotionEvent.ACTION_MOVE:
					onTouchMoved(event.getX(), event.getY(), false);
					break;
				case MotionEvent.ACTION_UP:
					onTouchMoved(event.getX(), event.getY(), true);
					break;
			}
			// Returning true for every event, ACTION_DOWN included, keeps the rest of the gesture
			// coming to this listener.
			return true;
		}
	}

	@Override
	protected void onTabSelected(String tabId) {
		slideView(plusLayout, false);
		closePlusButton.setVisibility(View.INVISIBLE);
		shapeDoneButton.setVisibility(View.INVISIBLE);
		canvasView.setDrawShape(false);
		canvasView.cancelShape();
		seekLayout.setVisibility(View.INVISIBLE);
		// touchView is created in onEditReady, so tab switches must come after it; the marker
		// shows again only when the location item is picked.
		touchView.setVisibility(View.INVISIBLE);
		currentSeekItem = null;
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		if ("visual_tab_seek".equals(tabId)) {
			basicLayout.removeAllViews();
			View adView = loadAd();
			basicLayout.addView(adView, layoutParams);
			canvasView.setIsEdit(false);
		} else if ("visual_tab_mask".equals(tabId)) {
			basicLayout.removeAllViews();
			basicLayout.addView(panel.getMaskView(), layoutParams);
			canvasView.setIsEdit(true);
			showMaskGuide(panel.getMaskView());
		} else if ("visual_tab_icon".equals(tabId)) {
			if (selectedIndex3 > 0) {
				showSeekBar(provider.getConfig("SEEK_VISUAL_MAIN"));
			}
			basicLayout.removeAllViews();
			List<LayerResource> filterTypes = provider.createFilterTypes(context);
			View view = panel.getItemsView(filterTypes, imageType, new BlurFilterChangeListener());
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
		// Any of the three shared settings reruns the blur with all three current values and the
		// stored point; other keys, such as the main seek, do nothing here.
		if (BlurProvider.KEY_RADIUS.equals(key)
				|| BlurProvider.KEY_DIRECTION.equals(key)
				|| BlurProvider.KEY_PERCENT.equals(key)) {
			int blurRadius = provider.getConfig(BlurProvider.KEY_RADIUS).lineSpacing;
			int blurAngle = provider.getConfig(BlurProvider.KEY_DIRECTION).lineSpacing;
			int blurPercent = provider.getConfig(BlurProvider.KEY_PERCENT).lineSpacing;
			int bluraction = provider.createFilterTypes(context).get(selectedIndex3).count;
			editManager.blurModeAsync(context, editCallback, srcBitmap, blurRadius, blurAngle, blurPercent, bluraction, pointX, pointY);
		} else if (BlurProvider.KEY_FACE_RADIUS.equals(key)
				|| BlurProvider.KEY_FACE_THRESHOLD.equals(key)) {
			// The face keys send face radius and threshold in the radius and angle slots of
			// blurModeAsync.
			int burrad  = provider.getConfig(BlurProvider.KEY_FACE_RADIUS).lineSpacing;
			int burthd  = provider.getConfig(BlurProvider.KEY_FACE_THRESHOLD).lineSpacing;
			int blurPercent = provider.getConfig(BlurProvider.KEY_PERCENT).lineSpacing;
			int bluraction = provider.createFilterTypes(context).get(selectedIndex3).count;
			editManager.blurModeAsync(context, editCallback, srcBitmap, burrad, burthd, blurPercent, bluraction,pointX,pointY);
		}
	}

	@Override
	protected void onBitmapUpdated(Bitmap bitmap) {
		progressDialog.dismiss();
		if (overlayBitmap != bitmap) {
			overlayBitmap = bitmap;
		}
		redrawOverlay(provider.getConfig("SEEK_VISUAL_MAIN").lineSpacing);
		setupCanvasView(srcBitmap, editBitmap);
	}

	private class BlurFilterChangeListener implements EffectAdapter.OnItemClickListener {
		@Override
		public void onItemClick(int position, LayerResource layerResource) {
			onFilterSelected(position, layerResource);
		}
	}

	public void onFilterSelected(int position, LayerResource layerResource) {
		if (selectedIndex3 != position) {
			selectedIndex3 = position;
			selectedFilter = layerResource;
			// Each new variant starts from reset settings, and the panel gets the reset values so
			// its seek bars match.
			provider.resetConfigs();
			panel.setConfigValue(BlurProvider.KEY_RADIUS, provider.getConfig(BlurProvider.KEY_RADIUS).spacing);
			panel.setConfigValue(BlurProvider.KEY_DIRECTION, provider.getConfig(BlurProvider.KEY_DIRECTION).spacing);
			panel.setConfigValue(BlurProvider.KEY_PERCENT, provider.getConfig(BlurProvider.KEY_PERCENT).spacing);
			panel.setConfigValue(BlurProvider.KEY_FACE_RADIUS, provider.getConfig(BlurProvider.KEY_FACE_RADIUS).spacing);
			panel.setConfigValue(BlurProvider.KEY_FACE_THRESHOLD, provider.getConfig(BlurProvider.KEY_FACE_THRESHOLD).spacing);
			if (selectedIndex3 > 0) {
				showSeekBar(provider.getConfig("SEEK_VISUAL_MAIN"));
			} else {
				seekLayout.setVisibility(View.INVISIBLE);
			}
			// The point returns to the bitmap center, for example 500, 250 for a 1000 by 500
			// image.
			pointX = srcBitmap.getWidth() / 2;
			pointY = srcBitmap.getHeight() / 2;
			int bluraction = provider.createFilterTypes(context).get(selectedIndex3).count;
			int blurRadius = provider.getConfig(BlurProvider.KEY_RADIUS).lineSpacing;
			int blurAngle = provider.getConfig(BlurProvider.KEY_DIRECTION).lineSpacing;
			int blurPercent = provider.getConfig(BlurProvider.KEY_PERCENT).lineSpacing;
			editManager.blurModeAsync(context, editCallback, srcBitmap, blurRadius, blurAngle, blurPercent, bluraction,pointX,pointY);
		}
	}
	private VisualTouchView touchView;

	private class BlurToolListener implements VisualToolPanel.ToolCallback {

		@Override
		public void onItemSelected(String key) {
			// Location shows the centered, draggable marker in place of a seek bar.
			if (BlurProvider.KEY_KALEIDOSCOPE_LOCATION.equals(key)) {
				seekLayout.setVisibility(View.INVISIBLE);
				touchView.setVisibility(View.VISIBLE);
				touchView.setTouchPosition(touchView.getWidth() / 2, touchView.getHeight() / 2);
			} else {
				touchView.setVisibility(View.INVISIBLE);
				EffectLibrary.EffectItem effectItem = provider.getConfig(key);
				showSeekBar(effectItem);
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

		@Override
		public void onMaskSelected(String key) {
			showPanel(panel, key);
		}
	}

	/**
	 * Moves the marker on every call; only when confirm is set does it map the point into bitmap
	 * pixels and rerun the blur.
	 */
	public void onTouchMoved(float eventX, float eventY, boolean confirm) {
		touchView.setTouchPosition(eventX, eventY);
		if (confirm) {
			// map the touch point from view coordinates to bitmap coordinates
			int vw = srcBitmap.getWidth();
			int vh = srcBitmap.getHeight();
			int tw = touchView.getWidth();
			int th = touchView.getHeight();
			float size = 1.0f;
			// Treats the bitmap as scaled to fit and centered. Example: a 1000 by 500 bitmap in a
			// 1080 by 1080 view gives 1.0, not above 2.0, so size is 1.08. The image then stands
			// 540 pixels tall with 270 above it, and a touch at 540, 540 maps to 500, 250.
			if ((float) tw / th > (float) vw / vh) {
				size = (float) th / vh;
			} else {
				size = (float) tw / vw;
			}
			// A touch in an empty band maps to a value below 0 or beyond the bitmap size, which is
			// passed on unchanged.
			float ly = eventY - (float) (th - size * vh) / 2;
			ly = ly / size;
			float lx = eventX - (float) (tw - size * vw) / 2;
			lx = lx / size;
			pointX = (int) lx;
			pointY = (int) ly;
			int bluraction = provider.createFilterTypes(context).get(selectedIndex3).count;
			int blurRadius = provider.getConfig(BlurProvider.KEY_RADIUS).lineSpacing;
			int blurAngle = provider.getConfig(BlurProvider.KEY_DIRECTION).lineSpacing;
			int blurPercent = provider.getConfig(BlurProvider.KEY_PERCENT).lineSpacing;
			editManager.blurModeAsync(context, editCallback, srcBitmap, blurRadius, blurAngle, blurPercent, bluraction,pointX,pointY);
		}
	}

	/**
	 * A non-default variant gets the settings tab with only its own children shown; no variant or
	 * the default gets a tab with no nodes.
	 */
	private View loadAd() {
		View view;
		if (selectedIndex3 > 0) {
			view = panel.getTabView(subTabs, false);
			if (view instanceof LinearLayout) {
				LinearLayout layout = (LinearLayout) view;
				// show only the seek bars that apply to the selected blur type
				if (layout.getChildCount() == 6) {
					// Child positions follow the seek tab's order in BlurProvider.init: 0 radius,
					// 1 angle, 2 and 3 face radius and threshold, 4 location, 5 percent. Angle
					// shows only for list position 6 (sports), and the face settings replace
					// radius for position 9 (surface). Location shows for positions 4 and 5 (zoom,
					// glass), and percent only for 10 (median).
					layout.getChildAt(1).setVisibility(selectedIndex3 == 6 ?  View.VISIBLE : View.GONE);
					layout.getChildAt(0).setVisibility(selectedIndex3 == 9 ? View.GONE : View.VISIBLE);
					layout.getChildAt(2).setVisibility(selectedIndex3 == 9 ? View.VISIBLE : View.GONE);
					layout.getChildAt(3).setVisibility(selectedIndex3 == 9 ? View.VISIBLE : View.GONE);
					layout.getChildAt(4).setVisibility((selectedIndex3 == 4 || selectedIndex3 == 5) ?  View.VISIBLE : View.GONE);
					layout.getChildAt(5).setVisibility(selectedIndex3 == 10 ?  View.VISIBLE : View.GONE);
				}
				if (selectedIndex3 == 9) {

					// The surface variant hides the radius child, so the third item, the face
					// radius, is selected instead.
					panel.createConfigView();
				}
				showParamsGuide(layout);
			}
		} else {
			ArrayList<EffectLibrary.EffectNode> nods = new ArrayList<>();
			view  = panel.getTabView(nods, false);
		}
		return view;
	}

}
