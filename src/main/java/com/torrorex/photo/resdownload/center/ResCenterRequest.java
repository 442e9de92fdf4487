/*
 * Fetches the resource store listing, caches the raw JSON reply, and turns it into groups of
 * sections and banner items. The constructor builds the endpoint URL and a cache key from that URL
 * plus the bought flag, and getParams supplies the device and auth fields for the call.
 * parseResponse stores each non-empty body under the hashed key before parsing it. loadCached
 * reads that same entry back through the same parser, so a cached read only hits after an earlier
 * network reply with the same bought flag. Parsing logs and skips bad entries rather than failing
 * the whole reply, within the limits noted below.
 */
package com.torrorex.photo.resdownload.center;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.torrorex.common.util.CacheManager;
import com.torrorex.photo.httplibrary.api.ApiRequest;
import com.torrorex.photo.httplibrary.api.ApiResponse;
import com.torrorex.photo.httplibrary.api.RequestParams;
import com.torrorex.photo.resdownload.ResDownloadConfig;
import com.torrorex.photo.resdownload.model.ResourceGroup;
import com.torrorex.photo.resdownload.model.ResourceItem;
import com.torrorex.photo.resdownload.model.ResourceSection;
import com.torrorex.photo.resdownload.util.ResourceUrls;
import com.squareup.okhttp.Response;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.torrorex.game.ad.data.DeviceUtils;
import com.torrorex.game.ad.data.HashUtils;

/**
 * 素材中心请求
 */
public class ResCenterRequest extends ApiRequest {

    /**
     * Used both for the device fields in getParams and for reaching the cache in loadCached and
     * parseResponse.
     */
    private Context context;
    private boolean bought;
    /**
     * Source of the cache key; it is empty only until the constructor assigns it, which is the
     * case loadCached's emptiness check covers.
     */
    private String requestUrl = "";

    public ResCenterRequest(Context context, boolean bought) {
        super();
        this.context = context;
        this.bought = bought;
        requestTag = 10004;
        endpoint = "getphotos_store";
        fullUrl = ResourceUrls.getResUrl(context) + "api/" + endpoint + ".php";
        // Appending the boolean keeps bought and not-bought replies apart in the cache. For
        // example, <base>api/getphotos_store.php plus true gives
        // <base>api/getphotos_store.phptrue.
        requestUrl = fullUrl + bought;
    }

    @Override
    public RequestParams getParams() {
        RequestParams params = new RequestParams();
        // The same userId feeds both uid and the key hash below, so both come from one read.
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
        // key is the hash of the hash of userId joined with the shared CIPHER_KEY.
        params.put("key",
                HashUtils.hashString(HashUtils.hashString(userId + ResDownloadConfig.CIPHER_KEY)));
        // if_buy is sent as 0 when bought is true and as 1 otherwise.
        params.put("if_buy", bought ? 0 : 1);

        return params;
    }

    /**
     * Returns null when the URL is empty, when nothing is cached, or when the cached text is not
     * valid JSON; a hit needs an earlier parseResponse that wrote under the same hashed
     * requestUrl.
     */
    public ResCenterResult loadCached() {
        if (!TextUtils.isEmpty(requestUrl)) {
            String cachedResult = CacheManager.getInstance(context).get(HashUtils.hashString(requestUrl));
            Log.e("读取缓存素材中心数据", cachedResult + "");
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
        // The body is read once here. An empty body is not cached and then fails in parseResult,
        // because new JSONObject throws on empty text.
        String result = response.body().string();
        if (!TextUtils.isEmpty(result)) {
            // 缓存一小时
            CacheManager.getInstance(context).put(HashUtils.hashString(requestUrl), result, 3600);
        }
        return parseResult(result);
    }

    /**
     * A reply without data gives a result with an empty groups list. Each data element must be an
     * object: getJSONObject sits outside the inner try, so a non-object element throws out of the
     * whole parse.
     */
    private ResCenterResult parseResult(String json) throws JSONException {
        Log.e("123", "ResCenterRequest:" + json);
        ResCenterResult result = new ResCenterResult();
        JSONObject jsonObject = new JSONObject(json);
        if (jsonObject.has("data")) {
            JSONArray jsonArray = jsonObject.getJSONArray("data");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject item = jsonArray.getJSONObject(i);
                try {
                    ResourceGroup group = parseResource(item);
                    result.groups.add(group);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Builds one group in a fixed order: a New header with sid -1 and its items, then a Hot header
     * with sid -2 and its items, then the sections from arr. Banners go to group.items, not to
     * sections. Because of the outer catch, the first exception stops all later keys and the group
     * is returned with whatever was added so far. For example, a new value that is not an array
     * skips hot, arr and banner.
     */
    private ResourceGroup parseResource(JSONObject jsonObject) throws JSONException {
        ResourceGroup group = new ResourceGroup();
        try {
            if (jsonObject.has("name")) {
                group.title = jsonObject.getString("name");
            }
            if (jsonObject.has("new")) {
                // The sids -1 and -2 are the values ResMoreRequest maps to the new/hot endpoint
                // and rewrites in its params.
                group.sections.add(new ResourceSection(true, "New", "new", "-1"));
                JSONArray jsonArray = jsonObject.getJSONArray("new");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject item = jsonArray.getJSONObject(i);
                    try {
                        ResourceSection topResItem = parseBigImageItem(item, group.title);
                        group.sections.add(topResItem);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            if (jsonObject.has("hot")) {
                group.sections.add(new ResourceSection(true, "Hot", "hot", "-2"));
                JSONArray jsonArray = jsonObject.getJSONArray("hot");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject item = jsonArray.getJSONObject(i);
                    try {
                        ResourceSection topResItem = parseBigImageItem(item, group.title);
                        group.sections.add(topResItem);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            if (jsonObject.has("arr")) {
                JSONArray jsonArray = jsonObject.getJSONArray("arr");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject item = jsonArray.getJSONObject(i);
                    try {
                        // If a section's list has a non-object element, parseSection throws, so
                        // that whole section, header included, is dropped.
                        List<ResourceSection> sections = parseSection(item, group.title);
                        group.sections.addAll(sections);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            if (jsonObject.has("banner")) {
                JSONArray jsonArray = jsonObject.getJSONArray("banner");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject item = jsonArray.getJSONObject(i);
                    try {
                        ResourceItem bannerResItem = parseBanner(item, group.title);
                        group.items.add(bannerResItem);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
        return group;
    }

    /**
     * Returns a header section followed by one section per list entry; a missing or non-array list
     * yields only the header.
     */
    private List<ResourceSection> parseSection(JSONObject jsonObject, String groupName) throws JSONException {
        List<ResourceSection> resourceGroups = new ArrayList<ResourceSection>();

        int orderval = jsonObject.optInt("orderval");
        String sid = jsonObject.optString("sid");
        String name = jsonObject.optString("name");
        String group = groupName;
        // Featured groups label their sections with the section's own group_name, or empty text if
        // it is absent; other groups use the group title.
        if ("Featured".equals(group)) {
            group = jsonObject.optString("group_name", "");
        }
        JSONArray jsonArray = jsonObject.optJSONArray("list");
        ResourceSection rs = new ResourceSection(true, name, group, sid);
        resourceGroups.add(rs);
        for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
            JSONObject item = jsonArray.getJSONObject(i);
            try {
                rs = parseItem(item, group);
                resourceGroups.add(rs);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return resourceGroups;
    }

    /**
     * Wraps one item as a non-header section. The download link is taken from zip_link, else
     * font_zip, else url, and is stored in md5. is_vip == 1 sets selected, integral goes to
     * fileSize and coin to version. A JSONException is thrown, so the item is left out; any other
     * exception leaves all later fields at their defaults.
     */
    private ResourceSection parseItem(JSONObject jsonObject, String groupName) throws JSONException {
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
            if (jsonObject.has("zip_link")) {
                item.md5 = jsonObject.getString("zip_link");
            } else if (jsonObject.has("font_zip")) {
                item.md5 = jsonObject.getString("font_zip");
            } else if (jsonObject.has("url")) {
                item.md5 = jsonObject.getString("url");
            }

            if (jsonObject.has("is_vip")) {
                int vip = jsonObject.getInt("is_vip");
                item.selected = vip == 1;
            }
            if (jsonObject.has("integral")) {
                item.fileSize = jsonObject.getInt("integral");
            }
            if (jsonObject.has("name")) {
                item.title = jsonObject.getString("name");
            }
            if (jsonObject.has("coin")) {
                item.version = jsonObject.getInt("coin");
                Log.e("726051", jsonObject.getInt("coin") + "");
            }
            // For Featured groups this is the section's group_name, picked in parseSection.
            item.description = groupName;
        } catch (JSONException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
        ResourceSection rs = new ResourceSection(item);
        return rs;
    }

    /**
     * Same field mapping as parseItem, with two differences: a big_img that is non-empty and not
     * the literal text null replaces img as thumbUrl, and Featured items take their description
     * from their own group_name.
     */
    private ResourceSection parseBigImageItem(JSONObject jsonObject, String groupName) throws JSONException {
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
            if (jsonObject.has("big_img")) {//优先加载大图
                String bigImg = jsonObject.getString("big_img");
                if (!TextUtils.isEmpty(bigImg) && !"null".equals(bigImg)) {
                    item.thumbUrl = bigImg;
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
                int vip = jsonObject.getInt("is_vip");
                item.selected = vip == 1;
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
            if ("Featured".equals(groupName)) {
                item.description = jsonObject.optString("group_name", "");
            } else {
                item.description = groupName;
            }
        } catch (JSONException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
        ResourceSection rs = new ResourceSection(item);
        return rs;
    }

    /**
     * Maps a banner the same way as parseBigImageItem, but returns a plain ResourceItem. Any
     * big_img, even empty or the text null, replaces img.
     */
    private ResourceItem parseBanner(JSONObject jsonObject, String groupName) throws JSONException {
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
            if (jsonObject.has("big_img")) {//优先加载大图
                item.thumbUrl = jsonObject.getString("big_img");
            }
            if (jsonObject.has("zip_link")) {
                item.md5 = jsonObject.getString("zip_link");
            } else if (jsonObject.has("font_zip")) {
                item.md5 = jsonObject.getString("font_zip");
            } else if (jsonObject.has("url")) {
                item.md5 = jsonObject.getString("url");
            }
            if (jsonObject.has("is_vip")) {
                int vip = jsonObject.getInt("is_vip");
                item.selected = vip == 1;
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
            if ("Featured".equals(groupName)) {
                item.description = jsonObject.optString("group_name", "");
            } else {
                item.description = groupName;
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
