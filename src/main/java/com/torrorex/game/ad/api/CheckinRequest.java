/*
 * Builds the check-in call and reads its reply. getParams adds the login date and login count to
 * the shared parameters from buildCommonParams. parseResponse reads the body and hands it to
 * parseCheckin, which fills a CheckinResponse. When the reply carries a userid, it is also written
 * to GameAdPrefs, so the stored user id changes as soon as the reply is parsed.
 */
package com.torrorex.game.ad.api;

import android.content.Context;
import android.util.Log;

import com.torrorex.game.ad.data.DeviceUtils;
import com.torrorex.game.ad.data.GameAdPrefs;
import com.torrorex.photo.httplibrary.api.ApiResponse;
import com.torrorex.photo.httplibrary.api.RequestParams;
import com.torrorex.photo.resdownload.util.ResourceUrls;
import com.squareup.okhttp.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckinRequest extends ApiRequest {
    Context context;
    public int userId;

    public String loginDate;

    public int loginCount;

    public CheckinRequest(Context context, int userId, String loginDate, int loginCount) {
        super(context);
        this.context=context;
        this.userId=userId;
        this.loginDate=loginDate;
        this.loginCount=loginCount;
        // requestTag, endpoint and fullUrl are ApiRequest fields set for this call; fullUrl joins
        // the base from ResourceUrls with the check-in script path.
        requestTag=10002;
        endpoint = "checkin";
        fullUrl = ResourceUrls.getResUrl(context) + "api/artify/checkin.php";

    }

    @Override
    public RequestParams getParams() {
        RequestParams params = buildCommonParams();
        params.put("logindate", loginDate);
        params.put("lcount", loginCount);

        Log.e("", "params" + userId + "|" + loginDate +
                "|" + loginCount + "|" + DeviceUtils.getAndroidId(context));
        return params;
    }

    @Override
    protected ApiResponse parseResponse(Response response) throws Exception {
        ApiResponse resp = null;
        String json = response.body().string();
        Log.e("123", "72406:" + json);
        resp = parseCheckin(json);
        return resp;
    }

    /**
     * A key missing from the reply leaves its field at 0. A key with a non-integer value makes
     * getInt throw JSONException, which leaves parseResponse uncaught.
     */
    private CheckinResponse parseCheckin(String json) throws JSONException {
        CheckinResponse response = new CheckinResponse();
        JSONObject jsonObject = new JSONObject(json);
        if(jsonObject.has("errorcode")){
            response.errorCode=jsonObject.getInt("errorcode");
        }
        if(jsonObject.has("userid")){
            response.userId=jsonObject.getInt("userid");
            // The id is persisted during parsing, before the caller receives the response object.
            GameAdPrefs.setUserId(context,response.userId);
        }

        return response;
    }

}
