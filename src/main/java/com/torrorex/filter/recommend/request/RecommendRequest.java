/*
 * Describes the device and app in POST parameters, signs them with a hashed key, and turns the
 * server's JSON into a RecommendResponse. ApiClient sends it and calls parseResponse, which reads
 * the body as text. parseItems then maps each element of the "data" array to a RecommendItem.
 */
package com.torrorex.filter.recommend.request;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.torrorex.game.ad.data.HashUtils;
import com.torrorex.game.ad.data.DeviceUtils;
import com.torrorex.filter.recommend.RecommendItem;
import com.torrorex.photo.httplibrary.api.ApiRequest;
import com.torrorex.photo.httplibrary.api.ApiResponse;
import com.torrorex.photo.httplibrary.api.RequestParams;
import com.squareup.okhttp.Response;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendRequest extends ApiRequest {
    Context context;
    @Override
    protected ApiResponse parseResponse(Response response) throws Exception {
        return readResponse(response);
    }

    public RecommendRequest(Context context, String url){
        this.fullUrl = url;
        this.context=context;
    }

    @Override
    public RequestParams getParams() {
        RequestParams params = new RequestParams();
        // One id fills both uid and android and is also the input for key.
        String inst = DeviceUtils.getUserId(context);
        params.put("uid", inst);
        params.put("android", inst);
        params.put("sysver", Build.VERSION.RELEASE);
        params.put("ver", ""+ DeviceUtils.getVersionCode(context));
        params.put("mobilemodel", Build.DEVICE);
        params.put("installtime", String.valueOf(DeviceUtils.getFirstInstallTime(context)));
        params.put("date", ""+System.currentTimeMillis());
        params.put("channel", "1");
        params.put("package_name", context.getPackageName());
        params.put("country", Locale.getDefault().getCountry());
        // The id plus a fixed suffix, passed through HashUtils.hashString twice. Changing the suffix
        // or the number of passes changes the key.
        params.put("key", HashUtils.hashString(HashUtils.hashString(inst+ "KEY_SALT_PLACEHOLDER")));
        return params;
    }

    protected RecommendResponse readResponse(Response response) throws Exception {
        // The body can be read only once, so it is read here and then parsed from the string.
        String res = response.body().string();
        Log.e("123", "response:"+res);
        return parseItems(res);
    }

    private RecommendResponse parseItems(String res) throws JSONException {
        RecommendResponse response = new RecommendResponse();
        // An empty body gives a response with no items; a body that is not a JSON object throws
        // JSONException to the caller.
        if (!TextUtils.isEmpty(res)) {
            JSONObject root = new JSONObject(res);
            JSONArray array = null;
            // A missing "data" field, or one that is not an array, gives null and so an empty
            // result. An element that is not an object makes getJSONObject throw.
            array = root.optJSONArray("data");
            if (array != null && array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    RecommendItem navItem = new RecommendItem();
                    JSONObject item = array.getJSONObject(i);
                    // optString gives an empty string for any missing field, so items are always
                    // filled, though maybe with blanks.
                    navItem.name = item.optString("appname");
                    navItem.imageUrl = item.optString("img");
                    // The activity relies on this package name to spot installed apps and to build
                    // store links.
                    navItem.subtitle = item.optString("packagename");
                    navItem.linkUrl = item.optString("url");
                    navItem.content = item.optString("content");
                    response.items.add(navItem);
                }
            }
        }
        return response;
    }
}
