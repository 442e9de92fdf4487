/*
 * Sends one statistics event to the resource server as a POST without waiting for the reply.
 * report() builds the URL from the configured base plus a fixed path. postEvent() fills a JSON
 * object with identifiers, device and time data, the event name and the five utm channel values.
 * It then enqueues the request on a new OkHttpClient. The result is never passed back to the
 * caller.
 */
package com.torrorex.filter.stats;

import android.content.Context;
import android.os.Build;

import com.torrorex.photo.resdownload.util.ResourceUrls;
import com.torrorex.ad.util.DeviceInfo;
import com.torrorex.game.ad.data.HashUtils;
import com.torrorex.common.util.DateFormatter;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

public class StatisticsReporter {

    /**
     * Content type attached to every report body.
     */
    private final static MediaType JSON_TYPE = MediaType.parse("text/x-markdown; charset=utf-8");


    public void report(Context context, String utmSource, String utmMedium, String utmTerm, String utmContent, String utmCampaign, String event){
        StringBuilder sb = new StringBuilder();
        // No separator is added, so the base returned here must already end with a slash for the
        // path to join correctly.
        sb.append(ResourceUrls.getResUrl(context));
        sb.append("api/artify/sourceopenstatistics_new.php");
        postEvent(context, utmSource, utmMedium, utmTerm, utmContent, utmCampaign, sb.toString(), event);
    }

    private void postEvent(Context context, String utmSource, String utmMedium, String utmTerm, String utmContent, String utmCampaign, String url, String event){
        JSONObject jsonObject = new JSONObject();
        // The same user id fills both "uid" and "android", and it also feeds the key below.
        String uid = DeviceInfo.getUserId(context);
        try {
            jsonObject.put("uid", uid);
            jsonObject.put("android", uid);
            jsonObject.put("android_id", DeviceInfo.getAndroidId(context));
            jsonObject.put("sysver", Build.VERSION.RELEASE);
            jsonObject.put("ver", "" + DeviceInfo.getVersionCode(context));
            jsonObject.put("mobilemodel", Build.DEVICE);
            jsonObject.put("installtime", String.valueOf(DeviceInfo.getFirstInstallTime(context)));
            jsonObject.put("channel", "1");
            jsonObject.put("source", "1");
            jsonObject.put("country", Locale.getDefault().getCountry());
            jsonObject.put("product", context.getPackageName());
            // The key is the user id joined with a fixed salt string, then hashed twice with
            // HashUtils.
            jsonObject.put("key", HashUtils.hashString(HashUtils.hashString(uid + "YOUR_KEY_SALT")));
            // The local wall-clock time, epoch milliseconds and time-zone id are all sent, so the
            // server can place the event in time.
            jsonObject.put("mobile_date", DateFormatter.format(new Date(), "yyyy-MM-dd HH:mm:ss"));
            jsonObject.put("mobile_time", System.currentTimeMillis() + "");
            jsonObject.put("mobile_timezone", TimeZone.getDefault().getID());

            jsonObject.put("event", event);
            //渠道信息
            jsonObject.put("utm_source", utmSource);
            jsonObject.put("utm_medium", utmMedium);
            jsonObject.put("utm_term", utmTerm);
            jsonObject.put("utm_content", utmContent);
            jsonObject.put("utm_campaign", utmCampaign);

        }catch (Exception e){
            // A failing put ends filling at that point, and the partly filled object is still sent
            // below.
            e.printStackTrace();
        }
        String reportJsonStr = jsonObject.toString();
        RequestBody body = RequestBody.create(JSON_TYPE, reportJsonStr);
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();
        OkHttpClient client = new OkHttpClient();
        // enqueue returns at once and runs the call on OkHttp's own threads; failures are dropped
        // without any retry.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {

            }

            @Override
            public void onResponse(Response response) throws IOException {
                // Closing the body releases the connection even though the reply is ignored.
                response.body().close();

            }
        });
    }
}
