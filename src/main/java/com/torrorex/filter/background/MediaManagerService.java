package com.torrorex.filter.background;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

public class MediaManagerService extends Service {

    // 监听到媒体文件变化时发出，用于弹出悬浮提示框
    public static final int MSG_SHOW_TIPS = 0x65;
    private Context context;
    private MediaChangeObserver observer;

    public MediaManagerService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        // Registered once per service instance and unregistered in onDestroy; the Handler is
        // created here on the main thread, so observer callbacks and tips run there.
        observer = MediaChangeObserver.registerObserver(this, new TipsHandler());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getContentResolver().unregisterContentObserver(observer);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("qq123", "onStartCommand!---------------------------");
        // START_STICKY makes the system restart the service and call this again.
        return START_STICKY;
    }

    class TipsHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_SHOW_TIPS) {
                Log.i("qq123", "handleMessage:" + msg.obj);
                // context is set in onCreate, before the observer is registered.
                new TipsOverlay(context).showTips((String) msg.obj);
            }
        }
    }

}
