/*
 * Posts a JSON report to the server saying that a pushed message reached a given state, where
 * state 1 marks display. The report carries device fields from DeviceInfo, the OS version, the
 * locale country and a hashed key. The request runs asynchronously, and its outcome is only
 * written to the Android log.
 */
package com.torrorex.filter.message.upload;

import android.content.Context;
import android.util.Log;

import com.torrorex.ad.util.DeviceInfo;
import com.torrorex.game.ad.data.HashUtils;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.Locale;

import org.json.JSONObject;

public class MessageReporter {
    /**
     * Media type sent with the report body.
     */
    private static final MediaType JSON_MEDIA_TYPE = MediaType.parse("text/x-markdown; charset=utf-8");

    /**
     * 上传报告状态
     * @param messageId 消息ID
     * @param state 状态 1显示
     */
    public static void reportMessage(final Context context, int messageId, int state) {
        // A new client is created for every report.
        OkHttpClient client = new OkHttpClient();
        String psJSON = "";
        // If building the JSON throws, psJSON stays "" and an empty body is still posted.
        try {
            JSONObject job = new JSONObject();
            job.put("uid", DeviceInfo.getUserId(context));
            job.put("android", DeviceInfo.getUserId(context));
            job.put("sysver", android.os.Build.VERSION.RELEASE);
            job.put("ver", "" + DeviceInfo.getVersionCode(context));
            job.put("mobilemodel", android.os.Build.DEVICE);
            job.put("installtime", "" + DeviceInfo.getFirstInstallTime(context));
            job.put("date", "" + System.currentTimeMillis());
            job.put("channel", "" + "1");
            job.put("country", Locale.getDefault().getCountry());
            // The key is HashUtils.hashString applied twice to the user id joined with a fixed
            // suffix.
            job.put("key", HashUtils.hashString(HashUtils.hashString(DeviceInfo.getUserId(context) + "YOUR_AUTH_KEY")));
            job.put("source", "" + "1");
            job.put("messageid", messageId);
            // The state argument is sent under the name "opentype".
            job.put("opentype", state);
            psJSON = job.toString();
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(JSON_MEDIA_TYPE, psJSON);
        Request request = new Request.Builder()
                .url("http://en.server.example/api/artify/savereqmsg.php")
                .post(body)
                .build();

        // enqueue returns at once and OkHttp calls back on its own thread. A failure is only
        // logged and is not retried.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                Log.e("123", "CallBackMessage failure");
            }

            @Override
            public void onResponse(Response response) throws IOException {
                Log.e("123", "CallBackMessage:" + response.body().string());
            }
        });
    }
}
