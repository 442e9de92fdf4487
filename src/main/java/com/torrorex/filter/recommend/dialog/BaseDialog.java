/*
 * Base dialog that keeps the context, removes the title bar, records whether its window is
 * attached, and passes messages on its own handler to handleMessage2 for subclasses. attached is
 * true only between onAttachedToWindow and onDetachedFromWindow, and dismissIfAttached relies on
 * it.
 */
package com.torrorex.filter.recommend.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.view.WindowManager;

public class BaseDialog extends Dialog {

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
        // Window features must be requested before content is set, so this is done in the
        // constructor.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }
    protected Context context = null;
    protected boolean attached = false;

    public interface ActionCallback {
        public void onAction();
    }

    /**
     * Uses the dialog's window attributes. The translucent navigation flag is only set from KitKat
     * on, since it exists only from that API level.
     */
    public void setFullScreenFlags() {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(lp);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
    }

    private class DialogHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            BaseDialog.this.handleMessage2(msg);
        }
    }

    /**
     * Made with the default Handler constructor during construction, so it uses the looper of the
     * thread that builds the dialog.
     */
    protected Handler handler = new DialogHandler();

    protected void handleMessage2(Message msg) {
        // override this with each usage
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
    }

    @Override
    public void onDetachedFromWindow() {
        attached = false;
        super.onDetachedFromWindow();
    }

    /**
     * Dismisses only while the dialog is both on a window and showing; otherwise it does nothing.
     */
    protected void dismissIfAttached() {
        if (attached && isShowing()) {
            dismiss();
        }
    }
}
