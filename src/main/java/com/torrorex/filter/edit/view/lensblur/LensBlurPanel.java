/*
 * Stacks the blur view, a letterbox mask and a bottom toolbar over one shared BlurBitmaps state.
 * Toolbar callbacks and outside setters are routed into that state and the blur view. Model and
 * touch-type changes are written to the state because the blur view reads state.mode and
 * state.blurType when it renders and pinches. The getters pass through the parameters of the blur
 * view's most recent render.
 */
package com.torrorex.filter.edit.view.lensblur;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.RelativeLayout;

import com.torrorex.common.util.DensityUtil;
import com.torrorex.photo.image.engine.MaskParams;

public class LensBlurPanel extends RelativeLayout {
	Context context;
	BlurBitmaps state;
	LensBlurView blurView;
	BlurToolBar toolBar;
	ShadeMaskLayout shadeMask;
	public LensBlurPanel(Context context, BlurBitmaps state) {
		super(context);

		this.state = state;
		this.context = context;

        // The blur view and the letterbox mask use the same layout parameters; the mask is added
        // second, so it draws above the photo outside the fitted image.
        RelativeLayout.LayoutParams fillpar = new RelativeLayout.LayoutParams(-1, -1);
		blurView = new LensBlurView(this.context, this.state);
        addView(blurView, fillpar);

		shadeMask = new ShadeMaskLayout(context, state);
		addView(shadeMask, fillpar);

        // A 64 dp tall toolbar, added last so it draws above both full-size layers.
        RelativeLayout.LayoutParams par = new RelativeLayout.LayoutParams(-1, DensityUtil.dip2px(this.context, 64.0F));
		toolBar = new BlurToolBar(this.context, new BlurToolListener() {

			@Override
			public void onModelSelected(int modelType) {
				setModel(modelType);
			}

			@Override
			public void onTouchTypeSelected(int touchType) {
				setTouchType(touchType);
			}

			@Override
			public void onInvertChanged(boolean inverted) {
				// The invert toggle is kept in state.dirty and the mask is re-rendered, which
				// flips the last flag the blur view passes to the engine.
				LensBlurPanel.this.state.dirty = inverted;
				blurView.updateMask();
			}
			
		});
        par.addRule(12);
        addView(toolBar, par);

	}

	public void setPower(int percent) {
		blurView.setPower(percent);
	}
	
	/**
	 * An unchanged model is skipped so the overlay is not rebuilt; state.mode is set first because
	 * renders started by the new overlay's layout read it.
	 */
	public void setModel(int type) {
		if(state.mode != type) {
			state.mode = type;
			blurView.setModel(type);
		}
	}
	
	public void setTouchType(int type) {
		// Touch type 1 makes pinches on the non-linear models resize the focus radius instead of
		// the shade radius.
		state.blurType = type;
	}
	
	public Bitmap getBitmap() {
		// Returns the last bitmap a render stored in the state, not a fresh render.
		return state.getCopy();
	}
	
	/**
	 * The blur view takes focus gestures only while editable.
	 */
	public void setEditable(boolean editable) {
		blurView.setEnabled(editable);
	}

	public void setToolBarVisible(boolean shown) {
		toolBar.setVisibility(shown ? VISIBLE : GONE);
	}

	public void releaseResources() {
		blurView.releaseResources();
	}

	public MaskParams.MaskMode getMaskModel() {
		return blurView.getMaskModel();
	}

	public int getCx() {
		return blurView.getCx();
	}

	public int getCy() {
		return blurView.getCy();
	}

	public int getDegrees() {
		return blurView.getDegrees();
	}

	public int getFocus() {
		return blurView.getFocus();
	}

	public int getShade() {
		return blurView.getShade();
	}

	public int getPower() {
		return blurView.getPower();
	}
}
