/*
 * Asks the server's coin_recharge endpoint to add coins to a user: getParams sends the common
 * parameters plus userid and coin, and parseResponse reads the JSON reply into an AdResponseCoin.
 * The request tag and the URL are fixed in the constructor, with the host taken from ResourceUrls.
 */
package com.torrorex.game.ad.api;

import android.content.Context;
import android.util.Log;

import com.torrorex.photo.httplibrary.api.ApiResponse;
import com.torrorex.photo.httplibrary.api.RequestParams;
import com.torrorex.photo.resdownload.util.ResourceUrls;
import com.squareup.okhttp.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 增加金币
 * 请求参数：
 * 通用参数
 * userid [int] 用户UID；
 * coin [int] 赠送的金币数量；
 */
public class AdRequestBanner extends ApiRequest {

    Context context;
    //赠送的金币个数
    public int coin;
    //用户UID
    public int userId;

    @Override
    protected ApiResponse parseResponse(Response response) throws Exception {
        String jsonStr = response.body().string();
        Log.e("123", "AddCoinRequest||" + jsonStr);
        return parse(jsonStr);
    }

    private ApiResponse parse(String jsonStr) throws JSONException {
        AdResponseCoin response = new AdResponseCoin();
        JSONObject jsonObject = new JSONObject(jsonStr);
        // A reply without errorcode leaves the field at 0; a body that is not JSON throws
        // JSONException to the caller.
        if (jsonObject.has("errorcode")){
            response.errorCode = jsonObject.getInt("errorcode");
        }
        return response;
    }

    public AdRequestBanner(Context context, int userId, int coin) {
        super(context);
        this.context = context;
        this.coin = coin;
        this.userId = userId;
        // Tag 10003 sets this request apart from the other requests here, which use 10001, 10004,
        // 10005 and 10007.
        this.requestTag = 10003;
        this.endpoint = "coin_recharge";
        this.fullUrl = ResourceUrls.getResUrl(context) + "api/artify/coin_recharge.php";
    }

    @Override
    public RequestParams getParams() {
        RequestParams params = buildCommonParams();
        params.put("userid", userId);
        params.put("coin", coin);
        return params;
    }
}
