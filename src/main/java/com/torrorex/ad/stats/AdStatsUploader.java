/*
 * Records ad events and uploads per-day totals. addRecord runs an AddRecordTask on the calling
 * thread, which stores one state 0 row stamped with today's date. uploadRecords runs an UploadTask
 * on the calling thread. The task marks pending rows ready, reads every ready row and counts them
 * by ad key, type, source and date. It then posts the counts with device details as one JSON
 * object. Ready rows are deleted only when the server accepts them; otherwise they stay ready and
 * go out with a later upload.
 */
package com.torrorex.ad.stats;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.torrorex.ad.db.AdRecord;
import com.torrorex.ad.db.AdStatsDao;
import com.torrorex.ad.util.ChannelInfo;
import com.torrorex.ad.util.DeviceInfo;
import com.torrorex.common.util.AppInfo;
import com.torrorex.common.util.DateFormatter;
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
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdStatsUploader {

    public static final int TYPE_BANNER = 1;
    public static final int TYPE_INTERSTITIAL =2;
    public static final int TYPE_NATIVE = 3;
    public static final int TYPE_REWARD = 4;

    public static final int SOURCE_ADMOB = 1;
    public static final int SOURCE_FACEBOOK = 2;
    public static final int SOURCE_MOPUB = 3;
    public static final int SOURCE_INMOBI = 4;
    public static final int SOURCE_VUNGLE = 5;
    public static final int SOURCE_UNITY = 6;
    public static final int SOURCE_APPLOVIN = 7;
    public static final int SOURCE_CHARTBOOST = 8;
    public static final int SOURCE_FLURRY = 9;
    public static final int SOURCE_OTHER = 11;

    public static final MediaType JSON_MEDIA_TYPE = MediaType.parse("text/x-markdown; charset=utf-8");

    /**
     * Set just before the request is queued and cleared in both callbacks. While it is true,
     * uploadRecords returns at once.
     */
    public static boolean uploading = false;

    public static void addRecord(Context context, String adKey, int type, int source) {
        AddRecordTask addRecordTask = new AddRecordTask(context, adKey, type, source);
        // run() is called directly, so the database insert happens on the caller's thread.
        addRecordTask.run();
    }

    public static void uploadRecords(Context context) {
        // Returns without doing anything while an earlier request is unanswered.
        if (uploading) {
            Log.e("123", "");
            return;
        }
        UploadTask uploadTask = new UploadTask(context);
        uploadTask.run();
    }

    private static class AddRecordTask implements Runnable {

        Context context;
        String adKey;
        int adType;
        int adSource;

        public AddRecordTask(Context context, String adKey, int adType, int adSource) {
            this.context = context;
            this.adKey = adKey;
            this.adType = adType;
            this.adSource = adSource;
        }

        @Override
        public void run() {
            // The date has day precision, so every event of one ad on one day falls in the same
            // group.
            String now = DateFormatter.format(new Date(), "yyyy-MM-dd");
            long addResult = AdStatsDao.insertRecord(context, adKey, adType, adSource, now);
            Log.e("123", "addResult:" + addResult);
        }
    }

    private static class UploadTask implements Runnable {

        Context context;

        public UploadTask(Context context) {
            this.context = context;
        }

        @Override
        public void run() {
            // Marking first lets newly pending rows join any rows left ready by an earlier failed
            // upload, so a single query returns both.
            int readyResult = AdStatsDao.markReady(context);
            Log.e("123", "readyResult:" + readyResult);
            List<AdRecord> recordList = AdStatsDao.queryReadyRecords(context);
            Log.e("123", "ready length:" + recordList.size());
            if (recordList.size() > 0) {
                // For example, three ready rows, two for ad "a" with type 1 and source 1 today and
                // one for ad "b", give two entries counted 2 and 1.
                HashMap<String, AdRecord> resultMap = new HashMap<>();
                for (AdRecord record : recordList) {
                    String key = record.groupKey();
                    AdRecord newRecord = resultMap.get(key);
                    if (newRecord == null) {
                        // A fresh copy starts usedCount at 0. The first row read supplies the
                        // group's rowId and remarks, so datetime is that row's insertion time.
                        newRecord = new AdRecord(record.rowId, record.adKey, record.type, record.adsSource, record.date, record.state, record.remarks);
                        resultMap.put(key, newRecord);
                    }
                    newRecord.usedCount++;
                }
                JSONArray usedArray = new JSONArray();
                for (AdRecord record : resultMap.values()) {
                    JSONObject object = new JSONObject();
                    try {
                        object.put("adkey", record.adKey);
                        object.put("type", record.type);
                        object.put("adssource", record.adsSource);
                        object.put("date", record.date);
                        object.put("total", record.usedCount);
                        object.put("datetime", record.remarks);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // If a put throws, the partly filled object is still added to the array.
                    usedArray.put(object);
                }

                String utm_source = ChannelInfo.getUtmSource(context);
                String utm_medium = ChannelInfo.getUtmMedium(context);

                // The endpoint path is appended to the base URL from ResourceUrls, which is
                // expected to end with a slash.
                String server = ResourceUrls.getResUrl(context) + "api/demo/adsdata_and_total.php";
                JSONObject object = new JSONObject();
                String userId = DeviceInfo.getUserId(context);
                try {
                    //设备唯一id
                    object.put("uid", userId);
                    //设备唯一id
                    object.put("android", userId);
                    //原android_id
                    object.put("android_id", DeviceInfo.getAndroidId(context));
                    //系统版本号
                    object.put("sysver", Build.VERSION.RELEASE);
                    object.put("vername", "" + AppInfo.getVersionName(context));
                    //设备型号
                    object.put("mobilemodel", Build.DEVICE);
                    //时间字符串
                    object.put("installtime", String.valueOf(DeviceInfo.getFirstInstallTime(context)));
                    object.put("date", "" + System.currentTimeMillis());
                    object.put("channel", "1");
                    object.put("source", "1");
                    //国家
                    object.put("country", Locale.getDefault().getCountry());
                    //包名
                    object.put("product", context.getPackageName());
                    // The key is the user id with a fixed suffix, hashed twice through
                    // HashUtils.hashString.
                    String keyValue = HashUtils.hashString(HashUtils.hashString(userId + "YOUR_KEY_SALT"));
                    object.put("key", keyValue);
                    object.put("utm_source", utm_source);
                    object.put("utm_medium", utm_medium);
                    object.put("gaid", DeviceInfo.getGoogleAdId(context));
                    // The records go out as one string field holding the serialised array, not as
                    // a nested JSON array.
                    object.put("data", usedArray.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                RequestBody body = RequestBody.create(JSON_MEDIA_TYPE, object.toString());
                Request request = new Request.Builder().url(server).post(body).build();
                OkHttpClient client = new OkHttpClient();
                Call call = client.newCall(request);
                uploading = true;
                // OkHttp runs the callbacks on its own thread after run() has returned.
                call.enqueue(new Callback() {

                    @Override
                    public void onFailure(Request request, IOException e) {
                        // The rows stay ready, so the next upload sends them again.
                        uploading = false;
                    }

                    @Override
                    public void onResponse(Response response) throws IOException {
                        String reply = response.body().string();
                        Log.e("123", "AdsStatistics onResponse:" + reply);
                        // A nonzero errorcode means the server did not take the records: they stay
                        // ready and go with the next upload.
                        boolean accepted = response.isSuccessful();
                        try {
                            // A missing errorcode counts as 0, so an HTTP success without that
                            // field is accepted. A reply that is not JSON keeps the HTTP result
                            // alone.
                            accepted = accepted && new JSONObject(reply).optInt("errorcode", 0) == 0;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (accepted) {
                            // Events added during the request are still state 0, so this delete
                            // leaves them in place.
                            int deleteResult = AdStatsDao.deleteByState(context, 1);
                            Log.e("123", "deleteResult:" + deleteResult);
                        }
                        uploading = false;
                    }
                });
            }
        }
    }
}
