/*
 * Base dialog that removes the title bar, can switch its window to full screen and tracks whether
 * it is attached to a window. It forwards messages from its own handler to an overridable
 * onMessage hook. Subclasses call dismissIfShowing to avoid dismissing a dialog whose window is
 * gone.
 */
package com.torrorex.photo.resdownload.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.view.WindowManager;

/**
 * 下载中界面base
 */
public class BaseDialog extends Dialog {

    public interface Callback2 {
        void onDone();
    }

    /**
     * Built with the no-argument Handler constructor, so it is bound to the looper of the thread
     * that constructs the dialog; every message it receives is passed to onMessage.
     */
    protected Handler handler = new BaseDialogHandler();
    protected Context context;
    protected boolean attached = false;

    public BaseDialog(Context context, int style) {
        super(context, style);
        this.context = context;
        // Must run before any content view is set, because window features can only be requested
        // before the window decor is created.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * Adds full-screen and no-limits layout flags, plus translucent navigation on API 19 and
     * later; call it after the window exists.
     */
    public void applyWindowFlags() {
        // Display the dialog in full screen
        WindowManager.LayoutParams winParams = getWindow().getAttributes();
        winParams.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(winParams);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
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

    protected void onMessage(Message msg) {
        // Override to handle handler messages
    }

    /**
     * Dismisses only while the window is attached and showing, so a call after detachment does
     * nothing.
     */
    protected void dismissIfShowing() {
        if (attached && isShowing()) {
            dismiss();
        }
    }

    private class BaseDialogHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            onMessage(msg);
        }
    }
}
