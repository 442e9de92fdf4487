/*
 * Loading dialog that also closes itself after delayMillis, default 5000 ms. It uses its own
 * handler, which an ad load does not cancel, unlike the parent's five-second message.
 */
package com.torrorex.filter.recommend.dialog;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

public class AutoDismissDialog extends AdProcessDialog {
    int delayMillis = 5000;
    public AutoDismissDialog(Context context, String title, String message) {
        super(context, title, message);
    }
    public AutoDismissDialog(Context context, String title, String message, int delayMillis) {
        super(context, title, message);
        this.delayMillis = delayMillis;
        handler6 = new Handler();
    }
    Handler handler6;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The three-argument constructor leaves handler6 null, so it is created here.
        if (handler6 == null) {
            handler6 = new Handler();
        }
        handler6.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, delayMillis);
    }
}
