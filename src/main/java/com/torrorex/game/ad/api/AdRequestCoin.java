/*
 * Fetches the coin_gettpl data for a user and keeps its data string in CacheManager under a hashed
 * fixed key. parseResponse clears the old entry, parses errorcode and data into an
 * AdResponseCache, and stores data again only if the reply had one. getCachedResId reads that
 * entry back and clearCachedResId removes it, so callers can reuse the last reply without a new
 * request.
 */
package com.torrorex.game.ad.api;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.torrorex.common.util.CacheManager;
import com.torrorex.game.ad.data.HashUtils;
import com.torrorex.photo.httplibrary.api.ApiResponse;
import com.torrorex.photo.httplibrary.api.RequestParams;
import com.torrorex.photo.resdownload.util.ResourceUrls;
import com.squareup.okhttp.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * coin_gettpl 接口请求
 */
public class AdRequestCoin extends ApiRequest {
    Context context;
    //用户UID
    public int userId;


    public AdRequestCoin(Context context, int userId) {
        super(context);
        this.context = context;
        this.userId = userId;
        this.requestTag = 10005;
        this.endpoint = "coin_gettpl";
        this.fullUrl = ResourceUrls.getResUrl(context) + "api/artify/coin_gettpl.php";
    }

    @Override
    public RequestParams getParams() {
        RequestParams params = buildCommonParams();
        params.put("userid", userId);
        return params;
    }



    /**
     * 获取缓存的数据
     */
    public String getCachedResId() {
        String cacheKey = "RES_GET_CACHE_ID";
        if (TextUtils.isEmpty(cacheKey)) {
            return null;
        }
        String json = CacheManager.getInstance(context).get(HashUtils.hashString(cacheKey));
        if (TextUtils.isEmpty(json)) {
            // An empty or absent entry returns null rather than an empty string.
            return null;
        }
        return json;
    }

    /**
     * 清理缓存的数据
     */
    public void clearCachedResId() {
        CacheManager.getInstance(context).remove(HashUtils.hashString("RES_GET_CACHE_ID"));
    }

    @Override
    protected ApiResponse parseResponse(Response response) throws Exception {
        String jsonStr = response.body().string();
       // The old entry is removed before parsing, so a reply without data, or one that fails to
       // parse, leaves nothing cached rather than stale data.
       CacheManager.getInstance(context).remove(HashUtils.hashString("RES_GET_CACHE_ID"));
        AdResponseCache cache = parseCache(jsonStr);
        if (cache.data != null) {
            // The key text is hashed with HashUtils.hashString the same way in all three cache
            // methods, so they must keep using the same text to reach one entry.
            CacheManager.getInstance(context).put(HashUtils.hashString(
                     "RES_GET_CACHE_ID"),
                     cache.data,
                     3600 * 24);
             Log.e("缓存网络购买数据",cache.data);
        }
        return cache;
    }

    private AdResponseCache parseCache(String jsonStr) throws JSONException {
        Log.e("123", "all bay request:" + jsonStr);
        AdResponseCache response = new AdResponseCache();
        JSONObject jsonObject = new JSONObject(jsonStr);
        if (jsonObject.has("errorcode")) {
            response.errorCode = jsonObject.getInt("errorcode");
        }
        if (jsonObject.has("data")) {
            response.data = jsonObject.getString("data");
        }
        return response;
    }

}
