// Stand-in for the QuadFlask colour-picker library (not served): ColorPickerClickListener.
package com.flask.colorpicker.builder;

import android.content.DialogInterface;

public interface ColorPickerClickListener {
    /** Confirm button: the selected colour and every colour slot of the picker. */
    void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors);
}
