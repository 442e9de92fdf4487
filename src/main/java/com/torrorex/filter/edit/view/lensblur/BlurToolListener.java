/*
 * Callbacks from the blur toolbar for model, touch type and invert changes.
 */
package com.torrorex.filter.edit.view.lensblur;

public interface BlurToolListener {
	void onModelSelected(int modelType);
	void onTouchTypeSelected(int touchType);
	void onInvertChanged(boolean inverted);
}
