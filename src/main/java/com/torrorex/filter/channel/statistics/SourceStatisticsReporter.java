/*
 * Sends an install-source report holding device and app fields, the caller's UTM values, referrer,
 * imei and gid, to the source-statistics path under the ResourceUrls host. The request is posted
 * asynchronously with OkHttp. On a 2xx reply ChannelInfo records that the report was sent, and the
 * flag is not otherwise touched. Callers return before the network work finishes.
 */
package com.torrorex.filter.channel.statistics;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.torrorex.ad.util.ChannelInfo;
import com.torrorex.ad.util.DeviceInfo;
import com.torrorex.game.ad.data.HashUtils;
import com.torrorex.photo.resdownload.util.ResourceUrls;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.Locale;

import org.json.JSONObject;

public class SourceStatisticsReporter {

    /**
     * Content type for the posted body, which holds JSON text.
     */
    public static final MediaType MEDIA_TYPE = MediaType.parse("text/x-markdown; charset=utf-8");

    public void sendSourceStatistics(final Context context, String utm_source, String utm_medium, String utm_term,
                                     String utm_content, String utm_campaign, String referrer, String imei, String gid) {
        String hostUrl = ResourceUrls.getResUrl(context);
        // Fixed path under the configured host; unlike OpenStatisticsReporter there is no overload
        // for another URL.
        String url = hostUrl + "api/artify/sourcestatistics.php";
        JSONObject json = new JSONObject();
        String identify = DeviceInfo.getUserId(context);
        try {
            json.put("uid", identify);
            json.put("android", identify);
            json.put("android_id", DeviceInfo.getAndroidId(context));
            json.put("sysver", Build.VERSION.RELEASE);
            json.put("ver", DeviceInfo.getVersionCode(context) + "");
            json.put("mobilemodel", Build.DEVICE);
            json.put("installtime", String.valueOf(DeviceInfo.getFirstInstallTime(context)));
            json.put("date", "" + System.currentTimeMillis());
            json.put("channel", "1");
            json.put("source", "1");
            json.put("country", Locale.getDefault().getCountry());
            json.put("product", context.getPackageName());
            // Same double hash of the user id and suffix as the other statistics reporters.
            json.put("key", HashUtils.hashString(HashUtils.hashString(identify + "KEY_SALT_PLACEHOLDER")));

            // A null argument here or below removes that key rather than sending a JSON null.
            json.put("utm_source", utm_source);
            json.put("utm_medium", utm_medium);
            json.put("utm_term", utm_term);
            json.put("utm_content", utm_content);
            json.put("utm_campaign", utm_campaign);
            json.put("referrer", referrer);
            json.put("imei", imei);
            json.put("gid", gid);

        } catch (Exception e) {
            // Errors are printed and the partly filled object is still posted.
            e.printStackTrace();
        }
        String postBody = json.toString();

        RequestBody body = RequestBody.create(MEDIA_TYPE, postBody);
        Request request = new Request.Builder().url(url).post(body).build();
        // A fresh client for each report; enqueue returns immediately.
        OkHttpClient client = new OkHttpClient();
        Call call = client.newCall(request);
        // The sent flag is set only for a successful HTTP response. An error status, a network
        // failure, or an IOException while reading the body, leaves it unset.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                // Only logs, so a later call can try again while the sent flag stays false.
                Log.e("123", "SourceStatistics onFailure:" + request.toString());
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // Body is read and logged for every status, error pages included.
                String rlt = response.body().string();
                Log.e("123", "SourceStatistics onResponse:" + rlt);
                // isSuccessful means a 2xx status: 200 sets the flag, while 404 or 500 leave it as
                // before.
                if (response.isSuccessful()) {
                    ChannelInfo.setSourceStatisticsSent(context, true);
                }
            }
        });
    }
}
