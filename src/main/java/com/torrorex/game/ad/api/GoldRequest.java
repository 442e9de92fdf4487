/*
 * Sends a coin_enter request for a user with the common parameters plus userid, under request tag
 * 10007, and keeps only the reply's error code.
 */
package com.torrorex.game.ad.api;

import android.content.Context;

import com.torrorex.photo.httplibrary.api.ApiResponse;
import com.torrorex.photo.httplibrary.api.RequestParams;
import com.torrorex.photo.resdownload.util.ResourceUrls;
import com.squareup.okhttp.Response;

import org.json.JSONObject;

/**
 * coin_enter 接口请求
 */
public class GoldRequest extends ApiRequest {
    private Context context;
    public int userId;

    public GoldRequest(Context context, int userId) {
        super(context);
        this.context = context;
        this.userId = userId;
        this.requestTag = 10007;
        this.endpoint = "coin_enter";
        this.fullUrl = ResourceUrls.getResUrl(this.context) + "api/artify/coin_enter.php";
    }

    @Override
    public RequestParams getParams() {
        RequestParams params = buildCommonParams();
        params.put("userid", userId);
        return params;
    }

    @Override
    protected ApiResponse parseResponse(Response response) throws Exception {
        // The caller only logs the reply; its error code is kept.
        AdResponseCoin result = new AdResponseCoin();
        // optInt returns -1 when errorcode is absent or not a number, unlike the other parsers
        // here, which leave 0; a non-JSON body still throws.
        result.errorCode = new JSONObject(response.body().string()).optInt("errorcode", -1);
        return result;
    }
}
