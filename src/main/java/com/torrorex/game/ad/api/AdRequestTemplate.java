/*
 * Loads the template list from getresources, caches the raw JSON and parses it into a
 * GameDataResponse. parseResponse first replaces the cached text and then parses it, while
 * getCachedTemplate parses the cached copy the same way, so both paths give the same shape.
 * Parsing walks the top-level list of groups, sorts items from four named groups into four lists,
 * and reads the user's coin from userinfo. Each item also gets a hashed file name and a check for
 * a matching image file under external storage, which marks it CACHED.
 */
package com.torrorex.game.ad.api;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.torrorex.common.util.CacheManager;
import com.torrorex.game.ad.data.FileUtils;
import com.torrorex.game.ad.data.HashUtils;
import com.torrorex.game.ad.model.AdItem;
import com.torrorex.photo.httplibrary.api.ApiResponse;
import com.torrorex.photo.httplibrary.api.RequestParams;
import com.torrorex.photo.resdownload.util.ResourceUrls;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取模版列表
 */
public class AdRequestTemplate extends ApiRequest {
    private Context context;
    public int id;


    public AdRequestTemplate(Context context, int id) {
        super(context);
        this.context = context;
        this.id = id;
        this.requestTag = 10001;
        this.endpoint = "getresources";
        this.fullUrl = ResourceUrls.getResUrl(context) + "api/artify/getresources.php";
    }

    @Override
    public RequestParams getParams() {
        RequestParams params = buildCommonParams();
        Log.e("08211","AllTemplateRequest");
        return params;
    }

    public GameDataResponse getCachedTemplate() {
        String cacheKey = "TEMPLATE_TIGER_CACHE_ID";
        if (TextUtils.isEmpty(cacheKey)) {
            return null;
        }
        String json = CacheManager.getInstance(context).get(HashUtils.hashString(cacheKey));
        if (TextUtils.isEmpty(json)) {
            return null;
        }

        // Cached text that fails to parse is logged and null is returned, the same as when nothing
        // is cached.
        GameDataResponse response = null;
        try {
            response = parseGameData(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return response;
    }

    public void clearCachedTemplate() {
        CacheManager.getInstance(context).remove(HashUtils.hashString("TEMPLATE_TIGER_CACHE_ID"));
    }

    /**
     * A reply without list yields empty lists, because GameDataResponse starts them empty.
     */
    private GameDataResponse parseGameData(String jsonStr) throws JSONException {
        GameDataResponse response = new GameDataResponse();
        JSONObject jsonObject = new JSONObject(jsonStr);
        if (jsonObject.has("errorcode")) {
            response.errorCode = jsonObject.getInt("errorcode");
        }
        // Groups are matched by exact, case-sensitive group_name; groups with other names or no
        // group_name are skipped. A matched group without its own list array throws and aborts the
        // whole parse.
        if (jsonObject.has("list")) {
            JSONArray jsonArray = jsonObject.getJSONArray("list");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject array = jsonArray.getJSONObject(i);
                if (array.has("group_name")) {
                    String group_name = array.getString("group_name");
                    if (group_name.equals("Puzzle")) {
                        JSONArray iArray = array.getJSONArray("list");
                        for (int j = 0; j < iArray.length(); j++) {
                            JSONObject item = iArray.getJSONObject(j);
                            Log.e("72402", "" + item.toString());
                            // A failing item is logged and skipped, so one bad entry does not drop
                            // the rest of its group.
                            try {
                                response.puzzles.add(parseItem(item, "Puzzle"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    if (group_name.equals("Frame")) {
                        JSONArray iArray = array.getJSONArray("list");
                        for (int j = 0; j < iArray.length(); j++) {
                            JSONObject item = iArray.getJSONObject(j);
                            try {
                                response.frames.add(parseItem(item, "Frame"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    if (group_name.equals("Stickers")) {
                        JSONArray iArray = array.getJSONArray("list");
                        for (int j = 0; j < iArray.length(); j++) {
                            JSONObject item = iArray.getJSONObject(j);
                            try {
                                response.stickers.add(parseItem(item, "Stickers"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    if (group_name.equals("PIP")) {
                        JSONArray iArray = array.getJSONArray("list");
                        for (int j = 0; j < iArray.length(); j++) {
                            JSONObject item = iArray.getJSONObject(j);
                            try {
                                response.pips.add(parseItem(item, "PIP"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                }

            }
        }
        // Missing userinfo or coin leaves response.coin at 0.
        if (jsonObject.has("userinfo")){
            JSONObject userObject = jsonObject.getJSONObject("userinfo");
            if (userObject.has("coin")){
                response.coin = userObject.getInt("coin");
            }
        }
        return response;
    }

    private AdItem parseItem(JSONObject jsonObject, String category) throws JSONException {
        AdItem item = new AdItem();
        item.category = category;
        try {
            if (jsonObject.has("coin")) {
                item.coin = jsonObject.getInt("coin");
            }
            if (jsonObject.has("tplid")) {
                item.tplId = jsonObject.getInt("tplid");
            }
            // The image URL is hashed to form its local file name, and the picture directory under
            // external storage is created when missing.
            if (jsonObject.has("img")) {
                item.image = jsonObject.getString("img");
                item.imageFileName = HashUtils.hashString(item.image);
                String dirPath = FileUtils.getExternalStoragePath() +
                        "/"
                        + "game"
                        + "/"
                        + "ad"
                        + "/"
                        + "cache"
                        + "/"
                        + "pic";
                File dirFile = new File(dirPath);
                if (!dirFile.exists()) {
                    dirFile.mkdirs();
                }
                // 图片已缓存到本地
                File fontFile = new File(dirPath, item.imageFileName);
                // An existing file marks the item CACHED; otherwise state keeps its NONE default.
                if (fontFile.exists()) {
                    item.state = AdItem.CacheState.CACHED;
                }
            }
            if (jsonObject.has("zip_link")) {
                item.zipLink = jsonObject.getString("zip_link");
            }
        } catch (Exception e) {
            e.printStackTrace();
            JSONException je = new JSONException(String.valueOf(e));
            je.initCause(e);
            throw je;
        }
        return item;
    }


    @Override
    protected ApiResponse parseResponse(Response response) throws JSONException, IOException {
        String jsonStr = response.body().string();
        Log.e("奖品模版","jsonStr"+jsonStr);
        // The raw body is cached before parsing, so the cache can hold text that later fails to
        // parse, in which case getCachedTemplate returns null.
        CacheManager.getInstance(context).remove(HashUtils.hashString("TEMPLATE_TIGER_CACHE_ID"));
        CacheManager.getInstance(context).put(HashUtils.hashString("TEMPLATE_TIGER_CACHE_ID"), jsonStr, 60 * 60 * 24);
        return parseGameData(jsonStr);
    }
}
