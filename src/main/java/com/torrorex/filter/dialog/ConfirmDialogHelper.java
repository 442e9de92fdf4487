/*
 * Keeps at most one ConfirmDialog per helper, created on the first showDialog and reused
 * afterwards, and shows or dismisses it for the given Activity.
 */
package com.torrorex.filter.dialog;

import android.app.Activity;

import com.torrorex.filter.R;

public class ConfirmDialogHelper {
    private Activity activity;
    private String message;

    public ConfirmDialogHelper(Activity activity, String message) {
        this.activity = activity;
        this.message = message;
    }

    private ConfirmDialog dialog;

    public ConfirmDialog showDialog(ConfirmDialog.OnConfirmListener listener) {

        // The listener is bound only when the dialog is created, so listeners passed to later
        // showDialog calls have no effect.
        if (dialog == null) {
            dialog = new ConfirmDialog(activity, message, listener);
            dialog.setCancelable(true);
            // The back key can cancel the dialog, but touches outside it do not.
            dialog.setCanceledOnTouchOutside(false);
        }
        // Skips show while the activity is finishing or the dialog is already showing.
        if (dialog != null && !activity.isFinishing() && !dialog.isShowing()) {
            dialog.show();
        }
        return dialog;
    }

    public void showSavingTitle(ConfirmDialog.OnConfirmListener listener) {
        if (dialog != null && !activity.isFinishing()) {
            dialog.setTitle(R.string.saving);
        }
    }

    public void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            // Dismissal also happens while the activity is finishing, so the window is not leaked.
            dialog.dismiss();
        }
    }
}
