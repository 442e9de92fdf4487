package com.torrorex.common.dialog;

import android.app.Activity;
import android.content.DialogInterface;

import com.afollestad.materialdialogs.MaterialDialog;
import com.torrorex.filter.R;

/**
 * One screen's dialogs: a loading dialog with a 0..100 progress bar, and the two coin dialogs
 * ("not enough coins, play the game?" and "spend coins?") whose builders the caller completes
 * with its button callbacks.
 */
public class DialogHelper {
    private final Activity activity;
    private MaterialDialog loadingDialog;
    private boolean cancelable = true;
    private MaterialDialog adDialog;
    private MaterialDialog coinDialog;

    public DialogHelper(Activity activity) {
        this.activity = activity;
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        if (loadingDialog != null) {
            loadingDialog.setCancelable(cancelable);
        }
    }

    /** Shows the loading dialog, creating it on first use. */
    public void show() {
        if (activity.isFinishing()) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new MaterialDialog.Builder(activity)
                    .content(R.string.dialog_loading)
                    .progress(false, 100)
                    .cancelable(cancelable)
                    .build();
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    public void setProgress(int progress) {
        if (loadingDialog != null) {
            loadingDialog.setProgress(progress);
        }
    }

    public void dismiss() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /** "Not enough coins": the positive button is meant to open the game. */
    public MaterialDialog.Builder getAdDialogBuilder() {
        return new MaterialDialog.Builder(activity)
                .title(R.string.coin_dialog_title)
                .content(R.string.coin_dialog_not_enough)
                .positiveText(R.string.coin_dialog_play)
                .negativeText(R.string.res_cancel)
                .showListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        adDialog = (MaterialDialog) dialog;
                    }
                });
    }

    /** "Spend coins": the positive button is meant to charge and unlock. */
    public MaterialDialog.Builder getCoinDialogBuilder() {
        return new MaterialDialog.Builder(activity)
                .title(R.string.coin_dialog_title)
                .content(R.string.coin_dialog_buy)
                .positiveText(R.string.coin_dialog_unlock)
                .negativeText(R.string.res_cancel)
                .showListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        coinDialog = (MaterialDialog) dialog;
                    }
                });
    }

    public void dismissAdDialog() {
        if (adDialog != null && adDialog.isShowing()) {
            adDialog.dismiss();
        }
        adDialog = null;
    }

    public void dismissCoinDialog() {
        if (coinDialog != null && coinDialog.isShowing()) {
            coinDialog.dismiss();
        }
        coinDialog = null;
    }
}
