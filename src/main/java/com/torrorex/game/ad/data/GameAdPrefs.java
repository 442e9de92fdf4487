/*
 * Typed getters and setters over AdPrefs for game-ad state: coin counts, sign-in days and date,
 * the server user id, display flags and a list of saved template entries. Each getter casts the
 * result of AdPrefs.getValue to the type of its default, so every key must be written with that
 * same type. saveTempData keeps the template list in two places: a CacheManager entry under an MD5
 * key and the game_ad_temp_data preference. It updates each one by reading the existing JSON
 * array, appending one entry and writing the array back.
 */
package com.torrorex.game.ad.data;

import android.content.Context;
import android.util.Log;

import com.torrorex.common.util.CacheManager;
import com.torrorex.photo.resdownload.model.ResourceItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameAdPrefs {

    public static int getAllCoin(Context context) {
        // The cast throws ClassCastException if AdPrefs returns anything other than an Integer for
        // this key.
        return (Integer) AdPrefs.getValue(context, "game_ad_all_coin", 0);
    }

    public static void setAllCoin(Context context, int allCoin) {
        AdPrefs.putValue(context, "game_ad_all_coin", allCoin);
    }

    public static int getAddCoin(Context context) {
        return (Integer) AdPrefs.getValue(context, "game_ad_add_coin", 0);
    }

    public static void setAddCoin(Context context, int addCount) {
        AdPrefs.putValue(context, "game_ad_add_coin", addCount);
    }

    public static int getBuyCoin(Context context) {
        return (Integer) AdPrefs.getValue(context, "game_ad_buy_coin", 0);
    }

    /**
     * Adds addCount to the stored total, or resets it to 0 when isCleanAll is set, ignoring
     * addCount. Example: a stored 30 with addCount 5 becomes 35; with isCleanAll it becomes 0. A
     * sum past Integer.MAX_VALUE wraps to a negative number.
     */
    public static void updateBuyCoin(Context context, int addCount, boolean isCleanAll) {
        int baseCount = getBuyCoin(context);
        AdPrefs.putValue(context, "game_ad_buy_coin", isCleanAll? 0 : (baseCount + addCount));
    }

    public static String getTempData(Context context) {
        String temp= (String) AdPrefs.getValue(context, "game_ad_temp_data", (Object) "");
        return temp;
    }




    /**
     * With isCleanAll, only the preference copy is cleared and the CacheManager copy keeps its
     * entries. Otherwise both copies get the new entry appended, the cache first. Nothing checks
     * for duplicates, so saving the same gid twice stores two entries. Parse errors from either
     * stored copy surface as JSONException.
     */
    public static void saveTempData(Context context, String  gname , int gid,String img,String link,boolean isCleanAll) throws JSONException {
        Log.e("editTempData", "group_name||" + gname + "||tplid||" + gid);
        if(isCleanAll){
            AdPrefs.putValue(context, "game_ad_temp_data", (Object) "");
        }else{
            String jsonCache=buildCacheJson(context, gname, gid,img,link);
            // The key is the MD5 hex of a fixed string, so every call reads and writes the same
            // cache entry.
            CacheManager.getInstance(context).put(HashUtils.hashString("RES_GET_CACHE_ID"), jsonCache);
            String json=buildTempJson(context, gname, gid,img,link);
            AdPrefs.putValue(context, "game_ad_temp_data", (Object) json);
        }




    }

    /**
     * Builds the new array text from the cached list plus one entry and returns it without writing
     * anything. Field mapping: description goes to group_name, thumbUrl to img, id to tplid and
     * md5 to zip_link.
     */
    private static String buildCacheJson(Context context, String gname, int id,String img,String linkUrl) throws JSONException {
        List<ResourceItem> list = new ArrayList<>();
        String resultData = CacheManager.getInstance(context).get(HashUtils.hashString("RES_GET_CACHE_ID"));

        // A missing or empty cache entry starts a new list. A cached value that is not a JSON
        // array makes parseTempList throw.
        if (resultData != null && !resultData.isEmpty()) {
            list=parseTempList(resultData);
        }

        ResourceItem resourceItem=new ResourceItem();

        resourceItem.description = gname;
        resourceItem.id = id;
        resourceItem.thumbUrl = img;
        resourceItem.md5 = linkUrl;
        list.add(resourceItem);
        JSONArray jsonArray = new JSONArray();
        for (ResourceItem Template : list) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("group_name", Template.description);
                jsonObject.put("img",Template.thumbUrl);
                jsonObject.put("tplid", Template.id);
                jsonObject.put("zip_link", Template.md5);;
                jsonArray.put(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        String Json = jsonArray.toString();

        Log.e("craeatJson", "" + Json);
        return Json;
    }

    /**
     * Same steps as buildCacheJson, but it starts from the preference copy returned by
     * getTempData. After a clear, the two stored lists therefore differ.
     */
    private static String buildTempJson(Context context, String gname, int id,String img,String linkUrl) throws JSONException {
        List<ResourceItem> list = new ArrayList<>();
        String resultData = getTempData(context);

        if (!resultData.isEmpty()) {
            list=parseTempList(resultData);
        }

        ResourceItem resourceItem=new ResourceItem();

        resourceItem.description = gname;
        resourceItem.id = id;
        resourceItem.thumbUrl = img;
        resourceItem.md5 = linkUrl;
        list.add(resourceItem);
        JSONArray jsonArray = new JSONArray();
        for (ResourceItem Template : list) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("group_name", Template.description);
                jsonObject.put("img",Template.thumbUrl);
                jsonObject.put("tplid", Template.id);
                jsonObject.put("zip_link", Template.md5);;
                jsonArray.put(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        String Json = jsonArray.toString();

        Log.e("craeatJson", "" + Json);
        return Json;
    }

    /**
     * Each array element becomes one ResourceItem in order, and absent keys leave that field as a
     * new ResourceItem has it. Example: [{"tplid":7,"img":"a.png"}] gives one item with id 7 and
     * thumbUrl "a.png". An element that is not an object throws JSONException.
     */
    public static List<ResourceItem> parseTempList(String json) throws JSONException {

        List<ResourceItem> list = new ArrayList<>();
        JSONArray jsaData = new JSONArray(json);

        for (int i = 0; i < jsaData.length(); i++) {
            ResourceItem template = new ResourceItem();
            JSONObject jsoTemplate = jsaData.getJSONObject(i);
            if (jsoTemplate.has("group_name")) {
                template.description = jsoTemplate.getString("group_name");
            }
            if (jsoTemplate.has("tplid")) {
                template.id = jsoTemplate.getInt("tplid");
            }

            if (jsoTemplate.has("img")) {
                template.thumbUrl = jsoTemplate.getString("img");
            }

            if (jsoTemplate.has("zip_link")) {
                template.md5 = jsoTemplate.getString("zip_link");
            }
            list.add(template);

        }
        return list;
    }

    //签到天数
    public static int getSignDays(Context context){
        return (Integer) AdPrefs.getValue(context, "game_ad_sign_days", 0);
    }
    public static void setSignDays(Context context, int days) {
        AdPrefs.putValue(context, "game_ad_sign_days", days);
    }


    /**
     * The sign-in date is stored and returned as given; nothing here parses or compares dates.
     */
    public static String getSignDate(Context context){
        return (String) AdPrefs.getValue(context, "game_ad_sign_date", (Object) "");
    }
    public static void setSignDate(Context context, String date) {
        AdPrefs.putValue(context, "game_ad_sign_date", (Object) date);
    }

    /**
     * CheckinRequest stores the server's userid here when its reply contains one; the value is 0
     * until then.
     */
    public static int getUserId(Context context){
        return (Integer) AdPrefs.getValue(context, "game_ad_userid", 0);
    }

    public static void setUserId(Context context,int userId){
        AdPrefs.putValue(context,"game_ad_userid",userId);
    }

    /**
     * CoinConfigRequest writes this from open_slot_machine; the value is false until a reply has
     * been parsed.
     */
    public static boolean isAdShown(Context context) {
        return (Boolean) AdPrefs.getValue(context, "game_ad_isshow", false);
    }

    public static void setAdShown(Context context, boolean isShown) {
        AdPrefs.putValue(context, "game_ad_isshow", isShown);
    }

    /**
     * A one-time flag (the guide keys): true until disable is called for the key. The key shares
     * this preference file, so it must not name a non-boolean entry.
     */
    public static boolean isEnabled(Context context, String key) {
        return (Boolean) AdPrefs.getValue(context, key, true);
    }

    public static void disable(Context context, String key) {
        AdPrefs.putValue(context, key, false);
    }

    public static boolean isFloatTipsShown(Context context) {
        return (Boolean) AdPrefs.getValue(context, "FloatTipsShow", false);
    }

    public static void setFloatTipsShown(Context context, boolean isShown) {
        AdPrefs.putValue(context, "FloatTipsShow", isShown);
    }
}
