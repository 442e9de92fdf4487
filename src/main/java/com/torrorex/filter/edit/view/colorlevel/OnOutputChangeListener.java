/*
 * Callbacks that ColorOutputView fires when a thumb is pressed, dragged and released, passing the
 * thumb view and its value.
 */
package com.torrorex.filter.edit.view.colorlevel;

import android.view.View;

public interface OnOutputChangeListener {

    void onPress(View currentView);

    void onMove(View currentView, float value);

    void onRelease(View currentView, float value);
}
