/*
 * Handles incoming Firebase messages by reading each data value as JSON with a messageid and a
 * message. Each entry with a positive id and a non-empty message becomes a notification that opens
 * SplashActivity. That entry is then logged to file and reported to the server through
 * MessageReporter with state 1. All notifications share one id, so a newer one replaces the one
 * already shown.
 */
package com.torrorex.filter.message;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.torrorex.filter.R;
import com.torrorex.filter.main.SplashActivity;
import com.torrorex.filter.message.log.FileLogger;
import com.torrorex.filter.message.upload.MessageReporter;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * A single fixed id for every notification, so each notify call replaces the notification
     * shown before it.
     */
    public static final int NOTIFICATION_ID = 2005;

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        handleMessage(remoteMessage);
    }

    public void handleMessage(RemoteMessage remoteMessage) {
        try {
            // Messages with no data map, such as notification-only payloads, are ignored here.
            if (remoteMessage.getData().size() > 0) {
                processData(remoteMessage.getData());
            }
        } catch (Exception e) {
            // Catches anything thrown while processing, so one bad message does not escape the
            // Firebase callback.
            e.printStackTrace();
        }
    }

    /**
     * 每个值是包含 messageid 和 message 的 JSON 数据
     */
    private void processData(Map<String, String> data) {
        Iterator<String> itt = data.keySet().iterator();
        JSONObject jo = null;
        String item;
        // Keys are only used for lookup; every value is handled on its own, so one message can
        // show and report several entries.
        while (itt.hasNext()) {
            item = data.get(itt.next());
            Log.e("123", "messageBody:" + item);
            try {
                // A value that is not valid JSON, or an id that getInt cannot read as a number,
                // throws JSONException; it is caught below and only that entry is skipped.
                jo = new JSONObject(item);
                int messageid = -1;
                String message = null;
                if (jo.has("messageid")) {
                    messageid = jo.getInt("messageid");
                }
                if (jo.has("message")) {
                    message = jo.getString("message");
                }
                // The id defaults to -1 when missing, so both fields are required:
                // {"messageid":0,"message":"hi"} is dropped, while {"messageid":7,"message":"hi"}
                // is shown and reported as id 7 with state 1.
                if (messageid > 0 && !TextUtils.isEmpty(message)) {
                    // 显示通知并上报
                    showNotification(getApplicationContext(), message, SplashActivity.class);
                    FileLogger.writeLog("show notify msg id:" + messageid);
                    MessageReporter.reportMessage(getApplicationContext(), messageid, 1);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 显示通知
     */
    public static void showNotification(Context context, String message, Class activityClass) {

        Intent intent = new Intent(context, activityClass);
        // With CLEAR_TOP, if the target activity is already in the task, the activities above it
        // are closed instead of a new copy being stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // FLAG_ONE_SHOT lets this PendingIntent be sent only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0 /* Request code */, intent, PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // From Android 8 a notification is only shown on a channel.
        String channelId = "messages";
        // Notification channels exist only from API 26. Creating a channel that already exists
        // with the same values does nothing, so calling this on every notification is allowed.
        if (Build.VERSION.SDK_INT >= 26) {
            notificationManager.createNotificationChannel(new NotificationChannel(channelId,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        // The title is the app name; auto-cancel removes the notification when the user taps it.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(message)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
    }
}
