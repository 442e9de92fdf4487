// Stand-in for the QuadFlask colour-picker library (not served): ColorPickerClickListener, under
// the shortened name the project's fork calls.
package com.flask.colorpicker.a;

import android.content.DialogInterface;

public interface a_2 {
    /** Confirm button: the selected colour and every colour slot of the picker. */
    void a(DialogInterface dialog, int selectedColor, Integer[] allColors);
}
