/*
 * Requests the item list of one group, sending the same device and hash parameters as
 * GroupListRequest plus the group id and type-specific extras. Each raw reply is cached under a
 * key built from the url, group id, type and sub-type. Fresh and cached replies both go through
 * parseResult into an ItemListResult whose resultFlag carries the group id.
 */
package com.torrorex.photo.resdownload.item;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.torrorex.common.util.CacheManager;
import com.torrorex.photo.httplibrary.api.ApiRequest;
import com.torrorex.photo.httplibrary.api.ApiResponse;
import com.torrorex.photo.httplibrary.api.RequestParams;
import com.torrorex.photo.resdownload.ResDownloadConfig;
import com.torrorex.photo.resdownload.ResDownloadConfig.ResourceType;
import com.torrorex.photo.resdownload.model.ResourceItem;
import com.squareup.okhttp.Response;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.torrorex.game.ad.data.DeviceUtils;
import com.torrorex.game.ad.data.HashUtils;

public class ItemListRequest extends ApiRequest {
    private Context context;
    private ResourceType type;
    private int groupId = 0;
    private int subType = 0;
    public String cacheKey = "";

    public ItemListRequest(Context context, int requestTag, String method,
                           String fullUrl, int sid, ResourceType type, int subType) {
        this.context = context;
        this.endpoint = method;
        this.requestTag = requestTag;
        this.fullUrl = fullUrl;
        this.groupId = sid;
        this.type = type;
        this.subType = subType;
        // No separator sits between type and subType: fullUrl u, sid 7 and subType 2 give u_7_,
        // then the type's string form, then 2.
        cacheKey = this.fullUrl + "_" + groupId + "_" + this.type + subType;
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
        String string = HashUtils.hashString(uid + ResDownloadConfig.CIPHER_KEY);
        result.put("key", HashUtils.hashString(string));
        // sid is always sent; each branch below adds extras for exactly one type, and types not
        // named add nothing.
        result.put("sid", groupId + "");
        // Transform face sends the group id again as fid and fixes page to 1.
        if (type == ResourceType.TYPE_TRANSFORM_FACE) {
            result.put("fid", groupId + "");
            result.put("page", "1");
        }
        // PIP and mirror send the fixed cid values 3 and 4 with type 2, ignoring groupId and
        // subType.
        if (type == ResourceType.TYPE_PIP) {
            result.put("cid", 3);
            result.put("type", 2);
        }
        if (type == ResourceType.TYPE_MIRROR) {
            result.put("cid", 4);
            result.put("type", 2);
        }
        // Collage passes groupId as an int cid and subType as type.
        if (type == ResourceType.TYPE_COLLAGE) {
            result.put("cid", groupId);
            result.put("type", subType);
        }
        return result;
    }

    public ItemListResult loadCachedResult() {
        // An empty cacheKey skips the lookup and returns null, as does a missing entry or content
        // that fails to parse.
        if (!TextUtils.isEmpty(cacheKey)) {
            String content = CacheManager.getInstance(context).get(HashUtils.hashString(cacheKey));
            if (!TextUtils.isEmpty(content)) {
                try {
                    return parseResult(content);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    @Override
    protected ApiResponse parseResponse(Response response) throws Exception {
        // An empty body is not cached but still goes to parseResult, whose JSONObject constructor
        // throws on it.
        String content = response.body().string();
        if (!TextUtils.isEmpty(content)) {
            CacheManager.getInstance(context).put(HashUtils.hashString(cacheKey),
                    content, 24 * 60 * 60);
        }
        return parseResult(content);
    }

    private ItemListResult parseResult(String response) throws JSONException {
        ItemListResult result = new ItemListResult();
        JSONObject jsonObject = new JSONObject(
                response);
        // 判断是否有错误
        if (jsonObject.has("errorcode")) {
            result.resultCode = -1;
        } else {
            result.resultCode = 200;
            if (jsonObject.has("data")) {
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                result.items = new ArrayList<ResourceItem>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Only per-item parse errors are caught; a non-object array element escapes
                    // and aborts the whole parse.
                    JSONObject info = jsonArray
                            .getJSONObject(i);
                    try {
                        ResourceItem downloadResource = parseItem(info);
                        result.items.add(downloadResource);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            if (jsonObject.has("check")) {
                result.checkCode = jsonObject.getString("check");
            }
            // resultFlag echoes the requested group id; items keep server order because nothing
            // sorts them.
            result.resultFlag = groupId;
        }
        return result;
    }

    private ResourceItem parseItem(JSONObject info) throws JSONException {
        ResourceItem resourceItem = new ResourceItem();
        // Any exception is logged and handed to parseResult's catch as a JSONException, so a
        // partly filled item is never returned.
        try {
            // id comes from aid and is overridden by id for the three types below; missing keys
            // leave defaults.
            if (info.has("aid")) {
                resourceItem.id = info.getInt("aid");
            }
            if (type == ResourceType.TYPE_TRANSFORM_FACE
                    || type == ResourceType.TYPE_FACE_PLUS
                    || type == ResourceType.TYPE_NEW_FILTER) {
                if (info.has("id")) {
                    resourceItem.id = info.getInt("id");
                }
            }
            if (info.has("img")) {
                resourceItem.thumbUrl = info.getString("img");
            }
            // md5 takes the url value, and for TTF a font_zip value replaces it.
            if (info.has("url")) {
                resourceItem.md5 = info.getString("url");
            }
            if (type == ResourceType.TYPE_TTF && info.has("font_zip")) {
                String value = info.getString("font_zip");
                resourceItem.md5 = value;
            }
            // selected is true only when is_vip is exactly 1; integral fills fileSize and coin
            // fills version.
            if (info.has("is_vip")) {
                resourceItem.selected = (info.getInt("is_vip") == 1);
            }
            if (info.has("integral")) {
                resourceItem.fileSize = info.getInt("integral");
            }
            if (info.has("name")) {
                resourceItem.title = info.getString("name");
            }
            if (info.has("coin")) {
                resourceItem.version = info.getInt("coin");
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A JSONException thrown by getInt is also wrapped here in a new one, with the
            // original as its cause.
            JSONException je = new JSONException(String.valueOf(e));
            je.initCause(e);
            throw je;
        }
        return resourceItem;
    }

}
