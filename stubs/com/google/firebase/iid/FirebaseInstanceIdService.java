// Stand-in for Firebase Instance ID's service (firebase-iid, not served): an INSTANCE_ID_EVENT intent
// carrying a "token" extra makes that the current token and calls onTokenRefresh, as the SDK does
// when it issues a new token.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class FirebaseInstanceIdService extends Service {
    public static final String ACTION_INSTANCE_ID_EVENT = "com.google.firebase.INSTANCE_ID_EVENT";
    public static final String EXTRA_TOKEN = "token";

    public abstract void onTokenRefresh();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_INSTANCE_ID_EVENT.equals(intent.getAction())
                && intent.hasExtra(EXTRA_TOKEN)) {
            FirebaseInstanceId.getInstance().setToken(intent.getStringExtra(EXTRA_TOKEN));
            onTokenRefresh();
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
