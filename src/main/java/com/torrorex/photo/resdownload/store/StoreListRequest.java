/*
 * Builds the store-list API request for one tab, sends device and app details with a hashed
 * signature, and turns the JSON reply into a ResourceGroup. The constructor fixes the URL, tab
 * name and cache key, and getParams supplies the request fields. parseResponse stores the raw body
 * in CacheManager under a hash of the cache key before parsing it, and fetchCached reads that same
 * entry back so a list can be built without a network call. Both go through parseJson and then
 * parseData, which flattens the new, hot and arr lists into header and item sections and gathers
 * banners separately.
 */
package com.torrorex.photo.resdownload.store;

import android.content.Context;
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

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.torrorex.game.ad.data.DeviceUtils;
import com.torrorex.game.ad.data.HashUtils;

public class StoreListRequest extends ApiRequest {
    private Context context;
    private String cacheKey = "";
    /**
     * Tab name chosen from the constructor's type; it is sent as group_name and is part of the
     * cache key.
     */
    private String groupName;
    private boolean isPurchased;

    /**
     * type picks the tab: 0 Featured, 1 Stickers, 2 Puzzle, 3 PIP, 4 Frame; any other value leaves
     * groupName null.
     */
    public StoreListRequest(Context context, int type, boolean isPurchased) {
        this.context = context;
        this.isPurchased = isPurchased;
        this.requestTag = 10006;
        this.endpoint = "getphotos_store_new";
        fullUrl = ResourceUrls.getResUrl(this.context) + "api/" + endpoint + ".php";
        switch (type) {
            case 0:
                groupName = "Featured";
                break;
            case 1:
                groupName = "Stickers";
                break;
            case 2:
                groupName = "Puzzle";
                break;
            case 3:
                groupName = "PIP";
                break;
            case 4:
                groupName = "Frame";
                break;
        }
        // Each tab and purchased-flag pair gets its own entry, e.g. type 1 with isPurchased true
        // gives fullUrl + "Stickers" + "true"; an unknown type puts the text "null" in place of
        // the name.
        cacheKey = fullUrl + groupName + isPurchased;
    }

    @Override
    public RequestParams getParams() {
        RequestParams params = new RequestParams();
        // Read once so the uid field and the signature below are built from the same value.
        String uid = DeviceUtils.getUserId(context);

        params.put("uid", uid);
        params.put("android_id", DeviceUtils.getAndroidId(context));
        params.put("sysver", android.os.Build.VERSION.RELEASE);
        params.put("ver", "" + DeviceUtils.getVersionCode(context));
        params.put("mobilemodel", android.os.Build.DEVICE);
        params.put("installtime", getFirstInstallTime(context));
        // Current time in epoch milliseconds, sent as text.
        params.put("date", "" + System.currentTimeMillis());
        params.put("channel", "1");
        params.put("country", Locale.getDefault().getCountry());
        // request signature: double hash of the uid joined with the shared key
        params.put("key", HashUtils.hashString(HashUtils.hashString(uid + ResDownloadConfig.CIPHER_KEY)));
        params.put("if_buy", isPurchased ? 0 : 1);
        params.put("group_name", groupName);
        return params;
    }

    /**
     * Returns null when the key is empty, nothing is cached, or the cached text is not a JSON
     * object, so callers must handle null before the first network reply arrives.
     */
    public StoreListResult fetchCached() {
        StoreListResult result = null;
        if (!TextUtils.isEmpty(cacheKey)) {
            CacheManager cacheManager = CacheManager.getInstance(context);
            // Same hashed key that parseResponse writes under, so a hit returns the last raw body
            // stored for this tab and flag.
            String json = cacheManager.get(HashUtils.hashString(cacheKey));
            if (!TextUtils.isEmpty(json)) {
                try {
                    result = parseJson(json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Errors inside the "data" object are logged and skipped, so only a top-level parse failure
     * reaches the caller.
     */
    private StoreListResult parseJson(String json) throws JSONException {
        StoreListResult result = new StoreListResult();

        JSONObject jsonObject = new JSONObject(json);
        // Without a "data" key, result.data stays the empty group StoreListResult creates, never
        // null.
        if (jsonObject.has("data")) {
            JSONObject dataJson = jsonObject.getJSONObject("data");
            try {
                result.data = parseData(dataJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    @Override
    protected ApiResponse parseResponse(com.squareup.okhttp.Response response) throws Exception {
        String json = response.body().string();
        // An empty body or the literal text "null" is not cached, and parseJson then throws for
        // either because neither is a JSON object.
        if (!TextUtils.isEmpty(json) && !"null".equals(json)) {
            CacheManager cacheManager = CacheManager.getInstance(context);
            // Expiry is 60 * 60 = 3600 in CacheManager's time unit.
            cacheManager.put(HashUtils.hashString(cacheKey), json, 60 * 60);
        }
        StoreListResult result = parseJson(json);

        return result;
    }

    /**
     * Fills group.sections in a fixed order: the New header and its items, the Hot header and its
     * items, then each arr group's header and items; banners go to group.items instead.
     */
    private ResourceGroup parseData(JSONObject jsonObject) throws JSONException {
        ResourceGroup group = new ResourceGroup();
        try {
            if (jsonObject.has("name")) {
                String groupName = jsonObject.getString("name");
                group.title = groupName;
            }
            if (jsonObject.has("new")) {
                // Header sections carry the ids "-1" for new and "-2" for hot, with their items
                // added directly after.
                group.sections.add(new ResourceSection(true, "New", "new", "-1"));
                JSONArray newArray = jsonObject.getJSONArray("new");
                for (int i = 0; i < newArray.length(); ++i) {
                    JSONObject itemObject = newArray.getJSONObject(i);
                    try {
                        // group.title (the reply's "name") is passed as sectionGroup; a bad item
                        // is skipped and the loop goes on.
                        group.sections.add(parseFeaturedItem(itemObject, group.title));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            if (jsonObject.has("hot")) {
                group.sections.add(new ResourceSection(true, "Hot", "hot", "-2"));
                JSONArray newArray = jsonObject.getJSONArray("hot");
                for (int i = 0; i < newArray.length(); ++i) {
                    JSONObject itemObject = newArray.getJSONObject(i);
                    try {
                        group.sections.add(parseFeaturedItem(itemObject, group.title));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }


            // Each arr element adds one header section plus one section per listed item.
            if (jsonObject.has("arr")) {
                JSONArray groupArray = jsonObject.getJSONArray("arr");
                for (int i = 0; i < groupArray.length(); ++i) {
                    JSONObject itemObject = groupArray.getJSONObject(i);
                    try {
                        group.sections.addAll(parseGroupItems(itemObject, group.title));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            if (jsonObject.has("banner")) {
                JSONArray bannerArray = jsonObject.getJSONArray("banner");
                for (int i = 0; i < bannerArray.length(); ++i) {
                    JSONObject itemObject = bannerArray.getJSONObject(i);
                    try {
                        // Banners are kept as plain items, apart from the section list.
                        group.items.add(parseBanner(itemObject, group.title));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error error) {
            error.printStackTrace();
        }
        return group;
    }

    /**
     * Returns the group's header followed by its items; the header is added even when "list" is
     * missing or null.
     */
    private List<ResourceSection> parseGroupItems(JSONObject jsonObject, String groupName) throws JSONException {
        List<ResourceSection> resourceSections = new ArrayList<>();
        String sid = jsonObject.optString("sid");
        String name = jsonObject.optString("name");
        // On the Featured tab the group's own group_name replaces the tab name for the header and
        // its items; e.g. a group with group_name "Frame" tags them "Frame".
        if ("Featured".equals(groupName)) {
            groupName = jsonObject.optString("group_name", "");
        }

        JSONArray listArray = jsonObject.optJSONArray("list");
        resourceSections.add(new ResourceSection(true, name, groupName, sid));
        for (int i = 0; listArray != null && i < listArray.length(); ++i) {
            JSONObject itemObject = listArray.getJSONObject(i);
            try {
                resourceSections.add(parseItem(itemObject, groupName));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return resourceSections;
    }

    /**
     * Items inside an "arr" group: description is the group name already resolved by
     * parseGroupItems. A field that fails to read as JSON throws, so the item is left out.
     */
    private ResourceSection parseItem(JSONObject jsonObject, String sectionGroup) throws JSONException {
        ResourceItem item = new ResourceItem();
        try {
            // aid wins over id when both are present; with neither, id keeps ResourceItem's
            // default.
            if (jsonObject.has("aid")) {
                item.id = jsonObject.getInt("aid");
            } else if (jsonObject.has("id")) {
                item.id = jsonObject.getInt("id");
            }
            if (jsonObject.has("img")) {
                item.thumbUrl = jsonObject.getString("img");
            }
            // big_img fills packageName and serves as thumbnail only when img was absent, e.g.
            // {"big_img":"a.png"} sets both fields to "a.png"; an empty value or the text "null"
            // is ignored.
            if (jsonObject.has("big_img")) {
                String packageName = jsonObject.getString("big_img");
                if (!TextUtils.isEmpty(packageName) && !"null".equals(packageName)) {
                    item.packageName = packageName;
                    if (item.thumbUrl == null) {
                        item.thumbUrl = packageName;
                    }
                }
            }
            // Only the first present of zip_link, font_zip and url is stored in md5.
            if (jsonObject.has("zip_link")) {
                item.md5 = jsonObject.getString("zip_link");
            } else if (jsonObject.has("font_zip")) {
                item.md5 = jsonObject.getString("font_zip");
            } else if (jsonObject.has("url")) {
                item.md5 = jsonObject.getString("url");
            }
            if (jsonObject.has("is_vip")) {
                // Only is_vip equal to 1 marks the item selected; other numbers give false.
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
                Log.e("726051", "" + jsonObject.getInt("coin"));
            }
            if (jsonObject.has("thumb_list")) {
                item.images = new ArrayList<>();
                JSONArray thumbArray = jsonObject.getJSONArray("thumb_list");
                for (int i = 0; i < thumbArray.length(); ++i) {
                    JSONObject thumbObject = thumbArray.getJSONObject(i);
                    // A thumb entry without img adds an empty string, so images keeps one entry
                    // per element of thumb_list.
                    String thumbUrl = thumbObject.optString("img", "");
                    item.images.add(thumbUrl);
                }
            }
            item.description = sectionGroup;
        } catch (JSONException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error error) {
            error.printStackTrace();
        }
        return new ResourceSection(item);
    }

    /**
     * Same field mapping as parseItem, used for the new and hot lists, except that on the Featured
     * tab each item takes its own group_name as description.
     */
    private ResourceSection parseFeaturedItem(JSONObject jsonObject, String sectionGroup) throws JSONException {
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
                String packageName = jsonObject.getString("big_img");
                if (!TextUtils.isEmpty(packageName) && !"null".equals(packageName)) {
                    item.packageName = packageName;
                    if (item.thumbUrl == null) {
                        item.thumbUrl = packageName;
                    }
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
            if (jsonObject.has("thumb_list")) {
                item.images = new ArrayList<>();
                JSONArray thumbArray = jsonObject.getJSONArray("thumb_list");
                for (int i = 0; i < thumbArray.length(); ++i) {
                    JSONObject thumbObject = thumbArray.getJSONObject(i);
                    String thumbUrl = thumbObject.optString("img", "");
                    item.images.add(thumbUrl);
                }
            }
            // If the reply had no "name", sectionGroup is null, this test fails and the
            // description is null.
            if ("Featured".equals(sectionGroup)) {
                item.description = jsonObject.optString("group_name", "");
            } else {
                item.description = sectionGroup;
            }

        } catch (JSONException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error error) {
            error.printStackTrace();
        }
        return new ResourceSection(item);
    }

    /**
     * Same field mapping and description rule as parseFeaturedItem, but returns the bare item for
     * group.items rather than wrapping it in a section.
     */
    private ResourceItem parseBanner(JSONObject jsonObject, String sectionGroup) throws JSONException {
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
                String packageName = jsonObject.getString("big_img");
                if (!TextUtils.isEmpty(packageName) && !"null".equals(packageName)) {
                    item.packageName = packageName;
                    if (item.thumbUrl == null) {
                        item.thumbUrl = packageName;
                    }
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
            if (jsonObject.has("thumb_list")) {
                item.images = new ArrayList<>();
                JSONArray thumbArray = jsonObject.getJSONArray("thumb_list");
                for (int i = 0; i < thumbArray.length(); ++i) {
                    JSONObject thumbObject = thumbArray.getJSONObject(i);
                    String thumbUrl = thumbObject.optString("img", "");
                    item.images.add(thumbUrl);
                }
            }
            if ("Featured".equals(sectionGroup)) {
                item.description = jsonObject.optString("group_name", "");
            } else {
                item.description = sectionGroup;
            }
        } catch (JSONException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error error) {
            error.printStackTrace();
        }
        return item;
    }
}
