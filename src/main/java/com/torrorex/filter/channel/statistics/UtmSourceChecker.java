/*
 * Asks the open-statistics endpoint for the server's attribution without sending any UTM fields,
 * then stores any non-empty utm_source and utm_medium it returns. Unlike the reply handling in
 * OpenStatisticsReporter, it overwrites stored values whatever they hold and records no date. The
 * single static method posts asynchronously with OkHttp, and the stores happen later on the
 * callback thread.
 */
package com.torrorex.filter.channel.statistics;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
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

import org.json.JSONException;
import org.json.JSONObject;

public class UtmSourceChecker {

    /**
     * Content type for the posted JSON text.
     */
    public static final MediaType MEDIA_TYPE = MediaType.parse("text/x-markdown; charset=utf-8");

    public static void checkUtmSource(final Context context) {
        String hostUrl = ResourceUrls.getResUrl(context);
        // Same path OpenStatisticsReporter uses by default, but the reply is handled here instead.
        String url = hostUrl + "api/artify/sourceopenstatistics.php";
        JSONObject json = new JSONObject();
        String identify = DeviceInfo.getUserId(context);
        // Compared with OpenStatisticsReporter, the body omits android_id, ad_id, mobile_adddate
        // and all UTM fields.
        try {
            json.put("uid", identify);
            json.put("android", identify);
            json.put("sysver", Build.VERSION.RELEASE);
            json.put("ver", DeviceInfo.getVersionCode(context) + "");
            json.put("mobilemodel", Build.DEVICE);
            json.put("installtime", String.valueOf(DeviceInfo.getFirstInstallTime(context)));
            json.put("date", "" + System.currentTimeMillis());
            json.put("channel", "1");
            json.put("source", "1");
            json.put("country", Locale.getDefault().getCountry());
            json.put("product", context.getPackageName());
            // Key uses the same double hash of the user id and suffix.
            json.put("key", HashUtils.hashString(HashUtils.hashString(identify + "KEY_SALT_PLACEHOLDER")));

        } catch (Exception e) {
            // A failure while filling the object still lets the partial request go out.
            e.printStackTrace();
        }
        String postBody = json.toString();

        RequestBody body = RequestBody.create(MEDIA_TYPE, postBody);
        Request request = new Request.Builder().url(url).post(body).build();
        OkHttpClient client = new OkHttpClient();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // Read for every status; a reply that is not JSON goes to the JSONException catch
                // and stores nothing.
                String rlt = response.body().string();
                Log.e("123", "UtmSourceCheck onResponse:" + rlt);
                try {
                    JSONObject json = new JSONObject(rlt);
                    if (json.has("utm_source")) {
                        // getString yields "null" for a JSON null. Example: null or "" is skipped,
                        // while "google" replaces any stored source.
                        String utm_sourceCheck = json.getString("utm_source");
                        if (!TextUtils.isEmpty(utm_sourceCheck) && !"null".equals(utm_sourceCheck)) {
                            Log.e("123", "check utm_source:" + utm_sourceCheck);
                            ChannelInfo.setUtmSource(context, utm_sourceCheck);
                        }
                    }
                    if (json.has("utm_medium")) {
                        // Checked separately, so a reply carrying only utm_medium updates that one
                        // value.
                        String utm_mediumCheck = json.getString("utm_medium");
                        if (!TextUtils.isEmpty(utm_mediumCheck) && !"null".equals(utm_mediumCheck)) {
                            Log.e("123", "check utm_medium:" + utm_mediumCheck);
                            ChannelInfo.setUtmMedium(context, utm_mediumCheck);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
