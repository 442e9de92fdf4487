// Stand-in for the QuadFlask colour-picker library (not served): OnColorSelectedListener, under
// the shortened name the project's fork calls.
package com.flask.colorpicker;

public interface e {
    /** Called with each colour the user picks, before the dialog is confirmed. */
    void a(int color);
}
