/*
 * Confirmation dialog with cancel and OK buttons, shown in the DownloadAllDialog style. Both
 * buttons close the dialog, and OK then calls the stored callback's confirm.
 */
package com.torrorex.photo.resdownload.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.torrorex.photo.resdownload.R;

public class DownloadAllDialog extends Dialog implements View.OnClickListener {

    DownloadAllCallback callback;
    TextView confirmButton;
    TextView cancelButton;

    /**
     * Goes through the private themed constructor, then keeps the callback. OK calls the callback
     * without a null check, so it must be non-null.
     */
    public DownloadAllDialog(Context context, DownloadAllCallback callback) {
        this(context, R.style.DownloadAllDialog);
        this.callback = callback;
    }

    private DownloadAllDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_download_all);
        cancelButton = (TextView) findViewById(R.id.txt_cancel);
        confirmButton = (TextView) findViewById(R.id.txt_ok);

        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.txt_cancel) {
            dismiss();
        } else if (id == R.id.txt_ok) {
            // The dialog is dismissed before confirm runs, so it is already closing while the
            // callback does its work.
            dismiss();
            callback.confirm();
        }
    }

    /**
     * Implemented by whoever opens the dialog. It is called only when OK is pressed.
     */
    public interface DownloadAllCallback {
        void confirm();
    }
}
