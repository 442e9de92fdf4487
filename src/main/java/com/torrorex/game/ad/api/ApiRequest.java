/*
 * Base for this package's requests: it keeps the context and builds the parameters every request
 * sends, which subclasses extend in getParams.
 */
package com.torrorex.game.ad.api;

import android.content.Context;
import android.os.Build;

import com.torrorex.game.ad.data.DeviceUtils;
import com.torrorex.game.ad.data.HashUtils;
import com.torrorex.photo.httplibrary.api.RequestParams;

import java.util.Locale;

/**
 * 接口请求基类，组装通用参数
 */
public abstract class ApiRequest extends com.torrorex.photo.httplibrary.api.ApiRequest {
    Context context;

    public ApiRequest(Context context) {
        this.context = context;
    }

    public RequestParams buildCommonParams() {
        RequestParams params = new RequestParams();
        String userId = DeviceUtils.getUserId(this.context);
        // The same user id fills both uid and android; date below is the current time in
        // milliseconds, and channel and source are fixed at "1".
        params.put("uid", userId);
        params.put("android", userId);
        String androidId = DeviceUtils.getAndroidId(this.context);
        params.put("android_id", androidId);
        params.put("sysver", Build.VERSION.RELEASE);
        int verCode = DeviceUtils.getVersionCode(this.context);
        params.put("ver", "" + verCode);
        params.put("mobilemodel", Build.DEVICE);
        params.put("installtime", getFirstInstallTime(context));
        params.put("date", "" + System.currentTimeMillis());
        params.put("channel", "1");
        String country = Locale.getDefault().getCountry();
        params.put("country", country);
        // key is the user id joined to a fixed suffix and hashed twice with HashUtils.hashString.
        params.put("key", HashUtils.hashString(HashUtils.hashString(
                userId
                        + "SIGN_SALT_PLACEHOLDER")));
        params.put("source", "1");
        return params;
    }

}
