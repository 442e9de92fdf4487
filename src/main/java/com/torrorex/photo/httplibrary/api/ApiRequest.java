/*
 * Base for one API call: subclasses supply the params and turn the server response into an
 * ApiResponse. This class derives the URL and carries an integer tag that ApiClient uses to match
 * callbacks. The URL is built once from the endpoint and cached in fullUrl.
 */
package com.torrorex.photo.httplibrary.api;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.torrorex.photo.httplibrary.HttpConfig;
import com.squareup.okhttp.Response;

/**
 * Api请求体
 */
public abstract class ApiRequest {
    protected String endpoint;
    protected String fullUrl;
    protected RequestParams params = new RequestParams();
    protected int requestTag;

    /**
     * 获取接口路径
     *
     * @return the full path which was used to response this request
     */
    public String getUrl() throws Exception {
        // A non-empty fullUrl is used as is; otherwise endpoint "user/info" gives BASE_URL +
        // "user/info.php". If neither is set it throws, and ApiClient reports that as a failure.
        if (TextUtils.isEmpty(fullUrl)) {
            if (TextUtils.isEmpty(endpoint)) {
                throw new Exception("没有正确的接口名称...");
            }

            fullUrl = HttpConfig.BASE_URL+endpoint + ".php";

        }
        return fullUrl;
    }

    /**
     * 获取请求体参数
     * @return params
    **/
    public abstract RequestParams getParams();
    public void setTag(int tag){
        requestTag = tag;
    }
    public int getTag(){
        return requestTag;
    }

    /**
     * 解析返回数据
     *
     * @param response 服务器返回的原始数据
     * @return the parsed data
     */
    protected abstract ApiResponse parseResponse(Response response) throws Exception;

    protected long getFirstInstallTime(Context context) {
        // Stays 0 when the package lookup fails.
        long firstInstallTime = 0;

        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            firstInstallTime = packageInfo.firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return firstInstallTime;
    }
}
