// Stand-in for the QuadFlask colour-picker library (not served): OnColorSelectedListener.
package com.flask.colorpicker;

public interface OnColorSelectedListener {
    /** Called with each colour the user picks, before the dialog is confirmed. */
    void onColorSelected(int color);
}
