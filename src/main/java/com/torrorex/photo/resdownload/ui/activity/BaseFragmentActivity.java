/*
 * Same as the plain base activity, but built on the support FragmentActivity. It hides the title
 * bar and forwards each message posted to the shared handler to the overridable onMessage hook.
 */
package com.torrorex.photo.resdownload.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.Window;

public class BaseFragmentActivity extends FragmentActivity {
    protected Context context;
    /**
     * The no-argument constructor binds this handler to the looper of the thread that builds the
     * activity, during field initialisation.
     */
    protected Handler handler = new MessageHandler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = this;
        // Has to run before the subclass calls setContentView, which happens after super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    protected void onMessage(Message msg) {
    }

    private class MessageHandler extends Handler {
        MessageHandler() {
            super();
        }

        @Override
        public void handleMessage(Message msg) {
            onMessage(msg);
        }
    }
}
