/*
 * Builds the form parameters for a resource download API call. Every call sends device and app
 * details, a key derived from the user id, and the resource id, type code and a caller-given
 * milliseconds value. The constructor stores the endpoint, tag and API name in the inherited
 * request fields, and getParams assembles a fresh parameter set each time it is called.
 */
package com.torrorex.photo.resdownload.request;

import android.content.Context;
import android.os.Build;

import com.torrorex.photo.httplibrary.api.ApiRequest;
import com.torrorex.photo.httplibrary.api.ApiResponse;
import com.torrorex.photo.httplibrary.api.RequestParams;
import com.torrorex.photo.resdownload.ResDownloadConfig;
import com.squareup.okhttp.Response;

import java.util.Locale;
import com.torrorex.game.ad.data.DeviceUtils;
import com.torrorex.game.ad.data.HashUtils;

public class DownloadParamsRequest extends ApiRequest {

    private Context context;
    private int id;
    private int milliseconds;
    private ResDownloadConfig.ResourceType type;

    public DownloadParamsRequest(Context context, int id, int milliseconds, int requestTag, String endPoint, String apiName, ResDownloadConfig.ResourceType type) {
        this.context = context;
        this.id = id;
        this.milliseconds = milliseconds;
        this.endpoint = endPoint;
        this.requestTag = requestTag;
        this.fullUrl = apiName;
        this.type = type;
    }

    @Override
    public RequestParams getParams() {

        RequestParams params = new RequestParams();
        String uid = DeviceUtils.getUserId(context);
        params.put("uid", uid);
        params.put("sysver", Build.VERSION.RELEASE);
        params.put("ver", DeviceUtils.getVersionCode(context) + "");
        params.put("mobilemodel", Build.DEVICE);
        params.put("installtime", getFirstInstallTime(context));
        // Set at the moment the parameters are built, so two calls never send quite the same set.
        params.put("date", System.currentTimeMillis() + "");
        params.put("channel", "1");
        params.put("country", Locale.getDefault().getCountry());
        // The key is a hash of a hash of the user id joined with the config constant, so it
        // changes whenever the user id does.
        params.put("key", HashUtils.hashString(HashUtils.hashString(uid + ResDownloadConfig.CIPHER_KEY)));

        params.put("id", id);
        // type must not be null; the server receives its apiType value, not the enum name.
        params.put("type", type.apiType);
        params.put("milliseconds", milliseconds);
        return params;
    }

    @Override
    protected ApiResponse parseResponse(Response response) throws Exception {
        response.body().string();
        return null;
    }

}
