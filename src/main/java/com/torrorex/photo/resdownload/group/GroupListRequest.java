/*
 * Describes one resource group list request. The constructor turns the resource type into a server
 * group code and a cache key. getParams sends device, version and locale data, plus a double hash
 * of the user id joined with a config key. parseResponse caches the raw body before turning it
 * into a GroupListResult, and loadCachedResult reads that same entry back through the same parser,
 * so cached and fresh replies give the same shape of result.
 */
package com.torrorex.photo.resdownload.group;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.torrorex.common.util.CacheManager;
import com.torrorex.photo.httplibrary.api.ApiRequest;
import com.torrorex.photo.httplibrary.api.ApiResponse;
import com.torrorex.photo.httplibrary.api.RequestParams;
import com.torrorex.photo.resdownload.ResDownloadConfig;
import com.torrorex.photo.resdownload.ResDownloadConfig.ResourceType;
import com.torrorex.photo.resdownload.model.ResourceInfo;
import com.squareup.okhttp.Response;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.torrorex.game.ad.data.DeviceUtils;
import com.torrorex.game.ad.data.HashUtils;

public class GroupListRequest extends ApiRequest {

    private Context context;
    private ResourceType type;
    String groupType = "";
    private int index = 0;
    public String cacheKey = "";
    String tag = "";

    public GroupListRequest(Context context, int requestTag, String method, String fullUrl, ResourceType type, int index) {
        this.context = context;
        this.requestTag = requestTag;
        this.endpoint = method;
        this.fullUrl = fullUrl;
        this.type = type;
        this.index = index;
        // Several types share a code: sticker, frame and any unlisted type send 1, while halo, ttf
        // and clip text send 5.
        if (type == ResourceType.TYPE_STICKER) {
            groupType = "1";
        } else if (type == ResourceType.TYPE_FRAME) {
            groupType = "1";
        } else if (type == ResourceType.TYPE_LIGHT) {
            groupType = "3";
        } else if (type == ResourceType.TYPE_TEXTURE) {
            groupType = "2";
        } else if (type == ResourceType.TYPE_HALO) {
            groupType = "5";
        } else if (type == ResourceType.TYPE_BACKGROUND) {
            groupType = "10";
        } else if (type == ResourceType.TYPE_TTF) {
            groupType = "5";
        } else if (type == ResourceType.TYPE_CLIPIC) {
            groupType = "14";
        } else if (type == ResourceType.TYPE_CITY) {
            groupType = "15";
        } else if (type == ResourceType.TYPE_TEXTURE_RENDER) {
            groupType = "16";
        } else if (type == ResourceType.TYPE_EMOJI) {
            groupType = "17";
        } else if (type == ResourceType.TYPE_POLAR) {
            groupType = "18";
        } else if (type == ResourceType.TYPE_CLIPICT_TEXT) {
            groupType = "5";
        } else {
            groupType = "1";
        }
        // index only feeds this key, so pages of one group code get separate cache entries; for
        // example, fullUrl u, TYPE_LIGHT and index 2 give u_3_2.
        this.cacheKey = this.fullUrl + "_" + groupType + "_" + index;
        Log.e("123", "group url:" + this.fullUrl);
    }

    @Override
    public RequestParams getParams() {
        RequestParams result = new RequestParams();
        String uid = DeviceUtils.getUserId(context);
        result.put("uid", uid);
        result.put("sysver", Build.VERSION.RELEASE);
        result.put("ver", "" + DeviceUtils.getVersionCode(context));
        result.put("mobilemodel", Build.DEVICE);
        long firsttime = getFirstInstallTime(context);
        result.put("installtime", firsttime);
        result.put("date", "" + System.currentTimeMillis());
        result.put("channel", "1");
        result.put("country", Locale.getDefault().getCountry());
        // The key parameter is the hash applied twice to uid followed by
        // ResDownloadConfig.CIPHER_KEY.
        String string = HashUtils.hashString(uid + ResDownloadConfig.CIPHER_KEY);
        result.put("key", HashUtils.hashString(string));
        result.put("group", groupType);
        return result;
    }

    public String getGroupType() {
        return groupType;
    }

    public GroupListResult loadCachedResult() {
        // Entries are stored under the hash of cacheKey, matching the put in parseResponse; an
        // absent entry or content that fails to parse returns null.
        String content = CacheManager.getInstance(context).get(HashUtils.hashString(cacheKey));
        if (!TextUtils.isEmpty(content)) {
            try {
                return parseResult(content);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    protected ApiResponse parseResponse(Response response) throws Exception {
        // The body is read once here; an empty body skips the cache write but still reaches
        // parseResult, where the JSONObject constructor throws on an empty string.
        String content = response.body().string();
        if (!TextUtils.isEmpty(content)) {
            CacheManager.getInstance(context).put(HashUtils.hashString(cacheKey),
                    content, 24 * 60 * 60);
        }
        return parseResult(content);
    }

    private GroupListResult parseResult(String response) throws JSONException {
        GroupListResult result = new GroupListResult();
        JSONObject jsonObject = new JSONObject(
                response);
        // 判断是否有错误
        if (jsonObject.has("errorcode")) {
            result.resultCode = -1;
        } else {
            result.resultCode = 200;
            if (jsonObject.has("data")) {
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                result.groups = new ArrayList<ResourceInfo>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    // getJSONObject sits outside the per-entry try, so a non-object element aborts
                    // the whole parse, while a bad field inside an object drops only that entry.
                    JSONObject info = jsonArray
                            .getJSONObject(i);
                    try {
                        ResourceInfo downloadResource = parseGroup(info);
                        result.groups.add(downloadResource);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            if (jsonObject.has("check")) {
                result.checkCode = jsonObject.getString("check");
            }
            // Sorting relies on ResourceInfo's natural order; groups stays null when the reply has
            // no data key.
            if (result.groups != null && ! result.groups.isEmpty()) {
                Collections.sort(result.groups);
            }
        }
        return result;
    }

    private ResourceInfo parseGroup(JSONObject info) throws JSONException {
        ResourceInfo downloadResource = new ResourceInfo();
        // Missing keys leave the field at its default; a value that getInt cannot convert throws,
        // and parseResult then drops this group.
        if (info.has("sid")) {
            downloadResource.id = info.getInt("sid");
        }
        // For these three types an id key overrides the sid-based id.
        if (type == ResourceType.TYPE_TRANSFORM_FACE
                || type == ResourceType.TYPE_FACE_PLUS
                || type == ResourceType.TYPE_NEW_FILTER) {
            if (info.has("id"))
                downloadResource.id = info.getInt("id");
        }
        if (info.has("name")) {
            downloadResource.name = info.getString("name");
        }
        if (info.has("fid")) {
            downloadResource.version = info.getInt("fid");
        }
        if (info.has("txt")) {
            downloadResource.thumbUrl = info.getString("txt");
        }
        if (info.has("url")) {
            downloadResource.url = info.getString("url");
        }
        if (info.has("flag")) {
            downloadResource.priority = info.getInt("flag");
        }
        // type comes from the request, not from the JSON.
        downloadResource.type = type;
        return downloadResource;
    }

}
