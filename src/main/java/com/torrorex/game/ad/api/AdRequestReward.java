/*
 * Sends a coin_buy request that spends coins on a list of templates: getParams adds userid, coin
 * and tpllist to the common parameters, and the reply's errorcode and coin become an
 * AdResponseTemplate. The URL and request tag 10004 are set in the constructor.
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
 * 减去金币兑换奖品
 */
public class AdRequestReward extends ApiRequest {

    Context context;
    //金币个数
    public int coin;
    //用户UID
    public int userId;
    //兑换的模版ID列表
    public String tplList;

    @Override
    protected ApiResponse parseResponse(Response response) throws Exception {
        String jsonStr = response.body().string();
        Log.e("123", "BuyRequest||" + jsonStr);
        return parseBuy(jsonStr);
    }

    private ApiResponse parseBuy(String jsonStr) throws JSONException {
        AdResponseTemplate response = new AdResponseTemplate();
        JSONObject jsonObject = new JSONObject(jsonStr);
        if (jsonObject.has("errorcode")) {
            response.errorCode = jsonObject.getInt("errorcode");
        }
        // Each field is read only if present, so missing keys leave 0; a non-JSON body throws
        // JSONException.
        if (jsonObject.has("coin")) {
            response.coin = jsonObject.getInt("coin");
        }
        return response;
    }

    public AdRequestReward(Context context, int userId, int coin, String tplList) {
        super(context);
        this.context = context;
        this.coin = coin;
        this.tplList = tplList;
        this.userId = userId;
        this.requestTag = 10004;
        this.endpoint = "coin_buy";
        this.fullUrl = ResourceUrls.getResUrl(context) + "api/artify/coin_buy.php";
    }

    @Override
    public RequestParams getParams() {
        RequestParams params = buildCommonParams();
        params.put("userid",userId);
        params.put("coin",coin);
        // tplList is sent as the single string it was given; no list formatting happens here.
        params.put("tpllist",tplList);
        return params;
    }
}
