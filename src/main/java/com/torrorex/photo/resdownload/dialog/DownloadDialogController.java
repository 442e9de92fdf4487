/*
 * Owns one lazily created progress dialog for an activity and exposes show, advance and dismiss on
 * it. It passes the handler and download flag through to the dialog, and reuses the same dialog
 * across showDialog calls.
 */
package com.torrorex.photo.resdownload.dialog;

import android.app.Activity;
import android.os.Handler;

public class DownloadDialogController {
    private Activity activity;
    private Handler handler;
    private String flag;
    private DownloadProgressDialog dialog;

    public DownloadDialogController(Activity activity, Handler handler,String flag) {
        this.activity = activity;
        this.handler = handler;
        this.flag=flag;
    }

    /**
     * 显示进度对话框
     */
    public DownloadProgressDialog showDialog() {
        if (dialog == null) {
            dialog = new DownloadProgressDialog(activity, handler,flag);
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(false);
        }
        // Skips showing when the activity is finishing; a dialog that is already visible is left
        // as is, so repeated calls do not restart it.
        if (null != dialog && !activity.isFinishing()) {
            if (!dialog.isShowing()) {
                dialog.setProgress(0);
                dialog.show();
            }
        }
        return dialog;
    }

    /**
     * Requires an earlier showDialog call, since that is the only place the dialog is created.
     */
    public void advanceProgress() {
        dialog.advanceProgress();
    }

    public void dismissDialog() {
        if (null != dialog && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

}
