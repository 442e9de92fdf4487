/*
 * Requests the full item list behind one store section, choosing the endpoint from the area type
 * and the section id, and caches the raw reply for an hour. The constructor fixes the URL and a
 * cache key. getParams adds device, auth and section fields, and rewrites sid -1 and -2 for the
 * new and hot lists. parseResponse caches each non-empty body under the hashed key and then parses
 * it, and loadCached reads the same entry back through the same parser.
 */
package com.torrorex.photo.resdownload.more;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.torrorex.common.util.CacheManager;
import com.torrorex.photo.httplibrary.api.ApiRequest;
import com.torrorex.photo.httplibrary.api.ApiResponse;
import com.torrorex.photo.httplibrary.api.RequestParams;
import com.torrorex.photo.resdownload.ResDownloadConfig;
import com.torrorex.photo.resdownload.model.ResourceItem;
import com.torrorex.photo.resdownload.util.ResourceUrls;
import com.squareup.okhttp.Response;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.torrorex.game.ad.data.DeviceUtils;
import com.torrorex.game.ad.data.HashUtils;

/**
 * 更多列表请求
 */
public class ResMoreRequest extends ApiRequest {

    private Context context;
    /**
     * Area type from 0 to 4; it picks the URL, the extra params and each item's description.
     */
    private int type;
    private String sectionId;
    private String cacheKey = "";
    private boolean bought;

    public ResMoreRequest(Context context, String sid, int type, boolean bought) {
        super();
        this.context = context;
        this.requestTag = 10005;
        this.endpoint = "more";
        // No branch here assigns fullUrl for a type outside 0 to 4.
        if (type == 0) {
            //素材中心
            fullUrl = "" + ResourceUrls.getResUrl(context);
        } else if (type == 1) {
            //贴纸区 getphotos_stickers_more
            fullUrl = ResourceUrls.getResUrl(context) + "api/getphotos_stickers_more.php";
        } else if (type == 2) {
            //拼图区
            fullUrl = ResourceUrls.getResUrl(context) + "api/puzzle_new.php";
        } else if (type == 3) {
            //拼图pip区 cid=3 type=2
            fullUrl = ResourceUrls.getResUrl(context) + "api/puzzle.php";
        } else if (type == 4) {
            //相框区
            fullUrl = ResourceUrls.getResUrl(context) + "api/frame_info.php";
        }
        // The new and hot sids override the type's URL for every type.
        if ("-1".equals(sid) || "-2".equals(sid)) {
            //sid=new或者hot
            fullUrl = ResourceUrls.getResUrl(context) + "api/getphotos_store_newhot.php";
        }
        this.sectionId = sid;
        this.type = type;
        // sectionId must already be set here. For example, sid 12, type 2 and bought false give
        // <base>api/puzzle_new.php_12_2false.
        this.cacheKey = fullUrl + "_" + sectionId + "_" + type + bought;
        this.bought = bought;
    }

    @Override
    public RequestParams getParams() {
        RequestParams params = new RequestParams();
        String userId = DeviceUtils.getUserId(context);
        params.put("uid", userId);
        params.put("android_id", DeviceUtils.getAndroidId(context));
        params.put("sysver", Build.VERSION.RELEASE);
        params.put("ver", DeviceUtils.getVersionCode(context) + "");
        params.put("mobilemodel", Build.DEVICE);
        params.put("installtime", getFirstInstallTime(context));
        params.put("date", System.currentTimeMillis() + "");
        params.put("channel", "1");
        params.put("country", Locale.getDefault().getCountry());
        params.put("key", HashUtils.hashString(HashUtils.hashString(userId+ResDownloadConfig.CIPHER_KEY)));
        // The "" + turns a null sid into the text null.
        params.put("sid", "" + sectionId);
        params.put("product", context.getPackageName());
        // Here type is put as the int 2; for sid -2 it is put again below as the string 2.
        if (type == 3) {
            //拼图pip区
            params.put("cid", "3");
            params.put("type", 2);
        }
        // The sids -1 and -2 come from the store parser's headers. The server is sent sid, type
        // and pkg_type 1 for new and 2 for hot, plus a group_name taken from the area type.
        if ("-1".equals(sectionId) || "-2".equals(sectionId)) {
            //sid=new或者sid=hot
            if ("-1".equals(sectionId)) {//new
                params.put("sid", "1");
                params.put("type", "1");
                params.put("pkg_type", "1");
            } else if ("-2".equals(sectionId)) {//hot
                params.put("sid", "2");
                params.put("type", "2");
                params.put("pkg_type", "2");
            }
            if (type == 0) {
                params.put("group_name", "Featured");
            } else if (type == 1) {
                params.put("group_name", "Stickers");
            } else if (type == 2) {
                params.put("group_name", "Puzzle");
            } else if (type == 3) {
                params.put("group_name", "PIP");
            } else if (type == 4) {
                params.put("group_name", "Frame");
            }
        }
        // Same mapping as the store request: 0 when bought, else 1.
        params.put("if_buy", bought ? 0 : 1);
        return params;
    }

    /**
     * Returns null when nothing is cached or when the cached text fails to parse.
     */
    public ResMoreResult loadCached() {
        if (!TextUtils.isEmpty(cacheKey)) {
            String cachedResult = CacheManager.getInstance(context).get(HashUtils.hashString(cacheKey));
            if (!TextUtils.isEmpty(cachedResult)) {
                try {
                    return parseResult(cachedResult);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    @Override
    protected ApiResponse parseResponse(Response response) throws Exception {
        String result = response.body().string();
        if (!TextUtils.isEmpty(result)) {
            // 缓存一小时
            CacheManager.getInstance(context).put(HashUtils.hashString(cacheKey), result, 3600);
        }
        return parseResult(result);
    }

    /**
     * Any non-zero errorcode gives resultCode -1 and leaves resources and check null; otherwise
     * resultCode is 200. resources stays null when data is absent and is an empty list when data
     * is empty.
     */
    private ResMoreResult parseResult(String json) throws JSONException {
        Log.e("demo1", "ResMore:" + json);
        ResMoreResult result = new ResMoreResult();
        JSONObject jsonObject = new JSONObject(json);
        if (jsonObject.has("errorcode") && (0 != jsonObject.getInt("errorcode"))) {
            result.resultCode = -1;
        } else {
            result.resultCode = 200;

            if (jsonObject.has("data")) {
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                result.resources = new ArrayList<ResourceItem>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject item = jsonArray.getJSONObject(i);
                    try {
                        ResourceItem resItem = parseResource(item);
                        result.resources.add(resItem);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            if (jsonObject.has("check")) {
                result.check = jsonObject.getString("check");
            }
        }
        return result;
    }

    /**
     * Unlike the store parser, a usable big_img goes into packageName, and thumbUrl keeps the img
     * value.
     */
    private ResourceItem parseResource(JSONObject jsonObject) throws JSONException {
        ResourceItem item = new ResourceItem();
        try {
            if (jsonObject.has("aid")) {
                item.id = jsonObject.getInt("aid");
            } else if (jsonObject.has("id")) {
                item.id = jsonObject.getInt("id");
            }
            if (jsonObject.has("img")) {
                item.thumbUrl = jsonObject.getString("img");
            }
            if (jsonObject.has("big_img")) {
                String bigImg = jsonObject.getString("big_img");
                if (!TextUtils.isEmpty(bigImg) && !"null".equals(bigImg)) {
                    item.packageName = bigImg;
                }
            }
            if (jsonObject.has("zip_link")) {
                item.md5 = jsonObject.getString("zip_link");
            } else if (jsonObject.has("font_zip")) {
                item.md5 = jsonObject.getString("font_zip");
            } else if (jsonObject.has("url")) {
                item.md5 = jsonObject.getString("url");
            }

            if (jsonObject.has("is_vip")) {
                item.selected = (jsonObject.getInt("is_vip") == 1);
            }
            if (jsonObject.has("integral")) {
                item.fileSize = jsonObject.getInt("integral");
            }
            if (jsonObject.has("name")) {
                item.title = jsonObject.getString("name");
            }
            if (jsonObject.has("coin")) {
                item.version = jsonObject.getInt("coin");
            }
            // Each thumb_list entry adds its img, or empty text when img is missing; a non-object
            // entry throws and drops the whole item.
            if (jsonObject.has("thumb_list")) {
                item.images = new ArrayList<>();
                JSONArray jsonArray = jsonObject.getJSONArray("thumb_list");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jobj = jsonArray.getJSONObject(i);
                    String id = jobj.optString("img", "");
                    item.images.add(id);
                }
            }

            // Type 0 leaves description at its default.
            if (type == 1) {//区分子类型
                item.description = "Stickers";
            } else if (type == 2) {
                item.description = "Puzzle";
            } else if (type == 3) {
                item.description = "PIP";
            } else if (type == 4) {
                item.description = "Frame";
            }
        } catch (JSONException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
        return item;
    }

}
