/*
 * Uploads the Firebase push token to the server as JSON, with the same device fields, hashed key
 * and source values that message reports use. The request runs asynchronously. Only a 2xx response
 * saves the token through ChannelInfo.setPushToken, and that saved value is what the token-change
 * check compares against. A failed or rejected upload therefore leaves the old value in place, so
 * the next check uploads again.
 */
package com.torrorex.filter.message.upload;

import android.content.Context;

import com.torrorex.ad.util.ChannelInfo;
import com.torrorex.ad.util.DeviceInfo;
import com.torrorex.game.ad.data.HashUtils;
import com.torrorex.filter.message.log.FileLogger;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.Locale;

import org.json.JSONObject;

public class TokenUploader {
    private static final MediaType JSON_MEDIA_TYPE = MediaType.parse("text/x-markdown; charset=utf-8");

    /**
     * 上传消息token
     *
     * @param token   消息token
     */
    public static void uploadToken(final Context context, final String token) {
        OkHttpClient client = new OkHttpClient();
        // If building the JSON throws, this "" is posted as the body and the response still
        // decides whether the token is saved.
        String psJSON = "";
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
            job.put("token", token);
            psJSON = job.toString();
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(JSON_MEDIA_TYPE, psJSON);
        Request request = new Request.Builder()
                .url("http://en.server.example/api/artify/savetoken.php")
                .post(body)
                .build();

        // Runs asynchronously, so the token is not saved yet when uploadToken returns.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                FileLogger.writeLog("sendFirebaseId failure!");
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // onResponse also runs for HTTP error codes; the body is read here and logged
                // before the status is checked.
                FileLogger.writeLog("sendFirebaseId success!" + response.body().string());
                // Saving only on a 2xx status means a server error leaves the old stored token, so
                // checkTokenChanged will upload this token again.
                if (response.isSuccessful()) {
                    ChannelInfo.setPushToken(context, token);
                }
            }
        });
    }
}
