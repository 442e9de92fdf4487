/*
 * Builds a JSON snapshot of device, app and campaign fields and posts it asynchronously with
 * OkHttp, then handles the reply according to which statistics path the URL ends with. The short
 * overload targets the open-statistics path under the ResourceUrls host, and the long overload
 * accepts any URL. On the open path the reply stamps today's date in ChannelInfo and may replace
 * the stored utm_source and utm_medium. On the back path it stamps only a date. Everything after
 * enqueue runs later on OkHttp's callback thread, so callers return before any of it happens.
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
import com.torrorex.common.util.DateFormatter;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class OpenStatisticsReporter {

    /**
     * Content type sent with every request body this class posts; the payload itself is the JSON
     * string built in sendOpenStatistics.
     */
    public static final MediaType MEDIA_TYPE = MediaType.parse("text/x-markdown; charset=utf-8");

    public void sendOpenStatistics(final Context context, String utm_source, String utm_medium, String utm_term,
                                   String utm_content, String utm_campaign) {
        // Appending the open-statistics path here makes the response handler take the branch that
        // reads UTM values back from the server.
        sendOpenStatistics(context, utm_source, utm_medium, utm_term, utm_content, utm_campaign,
                ResourceUrls.getResUrl(context) + "api/artify/sourceopenstatistics.php");
    }

    public void sendOpenStatistics(final Context context, String utm_source, String utm_medium, String utm_term,
                                   String utm_content, String utm_campaign, final String url) {
        JSONObject json = new JSONObject();
        // One user id is sent under both uid and android and also seeds the key hash below.
        String identify = DeviceInfo.getUserId(context);
        // Fields are put one after another, so an exception partway leaves only the earlier fields
        // in the object, and the request is still sent with them.
        try {
            json.put("uid", identify);
            json.put("android", identify);
            json.put("android_id", DeviceInfo.getAndroidId(context));
            json.put("sysver", Build.VERSION.RELEASE);
            json.put("ver", DeviceInfo.getVersionCode(context) + "");
            json.put("mobilemodel", Build.DEVICE);
            json.put("installtime", String.valueOf(DeviceInfo.getFirstInstallTime(context)));
            // Epoch milliseconds as text, while mobile_adddate below carries the DateFormatter
            // form of the same moment.
            json.put("date", "" + System.currentTimeMillis());
            json.put("channel", "1");
            json.put("source", "1");
            json.put("country", Locale.getDefault().getCountry());
            json.put("product", context.getPackageName());
            // Key is HashUtils.hashString applied twice to the user id joined with a fixed suffix,
            // the same rule the other two reporters use.
            json.put("key", HashUtils.hashString(HashUtils.hashString(identify + "KEY_SALT_PLACEHOLDER")));
            json.put("mobile_adddate", DateFormatter.format(new Date()));

            // JSONObject.put with a null value removes the key, so a null UTM argument is simply
            // absent from the posted body.
            json.put("utm_source", utm_source);
            json.put("utm_medium", utm_medium);
            json.put("utm_term", utm_term);
            json.put("utm_content", utm_content);
            json.put("utm_campaign", utm_campaign);
            // Fetched last, so if it throws, every other field is already in the object.
            String adId = DeviceInfo.getGoogleAdId(context);
            json.put("ad_id", adId);

        } catch (Exception e) {
            // Errors are only printed; the post below still goes out.
            e.printStackTrace();
        }
        String postBody = json.toString();
        Log.e("123", "OpenStatistics Param:" + postBody);

        RequestBody body = RequestBody.create(MEDIA_TYPE, postBody);
        Request request = new Request.Builder().url(url).post(body).build();
        // A new client is built for each call; enqueue returns at once and the callback fires on a
        // background thread.
        OkHttpClient client = new OkHttpClient();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // url is the final parameter captured by this callback, and an empty one skips
                // every branch.
                if (!TextUtils.isEmpty(url)) {
                    if (url.endsWith("api/artify/sourceopenstatistics.php")) {
                        // Date is stored before the body is read and without checking the HTTP
                        // status, so an error reply also marks the day as reported.
                        ChannelInfo.setOpenStatisticsDate(context, DateFormatter.format(new Date()));
                        // string() reads the whole body and closes it; a body that is not JSON
                        // ends in the JSONException catch with nothing stored.
                        String rlt = response.body().string();
                        Log.e("123", "OpenStatistics onResponse:" + rlt);
                        try {
                            JSONObject json = new JSONObject(rlt);
                            // Server values only replace empty or purely numeric stored values
                            if (json.has("utm_source")) {
                                // getString turns a JSON null into the text "null", which the
                                // check below rejects. Example: stored "123" and server "google"
                                // gives "google"; stored "facebook" keeps "facebook".
                                String utm_sourceCheck = json.getString("utm_source");
                                String utm_sourceSP = ChannelInfo.getUtmSource(context);
                                if (!TextUtils.isEmpty(utm_sourceCheck) && !"null".equals(utm_sourceCheck)
                                        && (TextUtils.isEmpty(utm_sourceSP) || TextUtils.isDigitsOnly(utm_sourceSP))) {
                                    Log.e("123", "edit utm_source:" + utm_sourceCheck);
                                    ChannelInfo.setUtmSource(context, utm_sourceCheck);
                                }
                            }
                            if (json.has("utm_medium")) {
                                // Handled independently of utm_source, so one field may be
                                // replaced while the other stays.
                                String utm_mediumCheck = json.getString("utm_medium");
                                String utm_mediumSP = ChannelInfo.getUtmMedium(context);
                                if (!TextUtils.isEmpty(utm_mediumCheck) && !"null".equals(utm_mediumCheck)
                                        && (TextUtils.isEmpty(utm_mediumSP) || TextUtils.isDigitsOnly(utm_mediumSP))) {
                                    Log.e("123", "edit utm_medium:" + utm_mediumCheck);
                                    ChannelInfo.setUtmMedium(context, utm_mediumCheck);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if (url.endsWith("api/artify/sourcebackstatistics.php")) {
                        // Back branch records only its own date and closes the body unread.
                        ChannelInfo.setBackStatisticsDate(context, DateFormatter.format(new Date()));
                        response.body().close();
                    } else {
                        response.body().close();
                    }
                }
            }
        });
    }
}
