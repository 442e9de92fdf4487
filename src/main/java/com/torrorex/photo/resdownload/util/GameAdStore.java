/*
 * Persists ad-related state in the default GameAdPrefs file: coin totals, a shown flag, per-key
 * enable flags and a JSON list of template records. saveTempData appends one record to two
 * separate JSON arrays: one held by CacheManager under the hashed "RES_GET_CACHE_ID" key, and one
 * in the "game_ad_temp_data" preference. Each array is rebuilt by parsing the existing one with
 * parseItems, adding the item and re-serialising. A reset empties only the preference copy, so the
 * cache array that ResourceListUtils.getBoughtItems reads keeps growing.
 */
package com.torrorex.photo.resdownload.util;

import android.content.Context;
import android.util.Log;

import com.torrorex.common.util.CacheManager;
import com.torrorex.photo.resdownload.model.ResourceItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.torrorex.game.ad.data.HashUtils;

public class GameAdStore {

    // 广告总金币
    public static int getAllCoin(Context $context){
        // The Integer default makes GameAdPrefs use getInt, so the result unboxes to 0 when
        // nothing was stored.
        return (Integer) GameAdPrefs.getDefault($context,"game_ad_all_coin",0);
    }

    public static void setAllCoin(Context $context,int $num){
        GameAdPrefs.putDefault($context,"game_ad_all_coin",$num);
    }

    // 购买所用的金币
    public static int getBuyCoin(Context $context){
        return (Integer) GameAdPrefs.getDefault($context,"game_ad_buy_coin",0);
    }

    public static void addBuyCoin(Context $context,int $num){
        int $d=getBuyCoin($context);
        // Read-modify-write across two preference calls: with 30 stored, addBuyCoin(ctx, 20)
        // stores 50.
        GameAdPrefs.putDefault($context,"game_ad_buy_coin",$d+$num);
    }

    /**
     *  获取临时模板数据
     * */
    public static String getTempData(Context $context){
        // Returns "" when unset, which build_tmpJSON treats as an empty list.
        return (String) GameAdPrefs.getDefault($context,"game_ad_temp_data","");
    }

    // 存储临时模板数据  $need_reset == true:数据恢复到idle状态
    public static void saveTempData(Context $context,String $group_name,int $tplid,String $img,String $zip_link,boolean $need_reset) throws JSONException {
        Log.e("editTempData","group_name||"+$group_name+"||tplid||"+$tplid);
        if($need_reset) {
            GameAdPrefs.putDefault($context, "game_ad_temp_data", "");
        }
        else {
            // Each array is built from its own source, so the two can differ. For example, after a
            // reset with three cached records, the next save stores four records in the cache and
            // one in the preference.
            String $json_data=build_createJSON($context,$group_name,$tplid,$img,$zip_link);
            CacheManager.getInstance($context).put(HashUtils.hashString("RES_GET_CACHE_ID"),$json_data);

            $json_data=build_tmpJSON($context,$group_name,$tplid,$img,$zip_link);
            GameAdPrefs.putDefault($context,"game_ad_temp_data",$json_data);
        }
    }


    /**
     * save数据源并解析
     * */
    private static String build_createJSON(Context $context,String $group_name,int $tplid,String $img,String $zip_link) throws JSONException{
        // Each record maps group_name to description, tplid to id, img to thumbUrl and zip_link to
        // md5, the same mapping parseItems uses when reading it back.
        List<ResourceItem> $list=new ArrayList<>();
        String $data=CacheManager.getInstance($context).get(HashUtils.hashString("RES_GET_CACHE_ID"));
        // A null or empty cache entry starts a fresh list. Otherwise malformed JSON makes
        // parseItems throw, and the exception propagates out of saveTempData before anything is
        // written.
        if($data!=null&&!$data.isEmpty())
            $list= parseItems($data);
        // 添加新item
        ResourceItem $item=new ResourceItem();
        $item.description=$group_name;
        $item.id=$tplid;
        $item.thumbUrl=$img;
        $item.md5=$zip_link;
        $list.add($item);
        // create JSON
        JSONArray $arry=new JSONArray();
        for(ResourceItem $it:$list) {
            JSONObject $obj = new JSONObject();
            try {
                $obj.put("group_name", $it.description);
                $obj.put("img", $it.thumbUrl);
                $obj.put("tplid", $it.id);
                $obj.put("zip_link", $it.md5);
                $arry.put($obj);
            } catch (JSONException $e) {
                $e.printStackTrace();
            }
        }
        String $json_data=$arry.toString();
        Log.e("craeatJson",""+$json_data);
        return $json_data;
    }

    private static String build_tmpJSON(Context $context,String $group_name,int $tplid,String $img,String $zip_link) throws JSONException{
        List<ResourceItem> $list=new ArrayList<>();
        String $data=getTempData($context);
        // No null check is needed here because getTempData supplies "" for an unset key.
        if(!$data.isEmpty())
            $list= parseItems($data);
        // 添加新item
        ResourceItem $item=new ResourceItem();
        $item.description=$group_name;
        $item.id=$tplid;
        $item.thumbUrl=$img;
        $item.md5=$zip_link;
        $list.add($item);
        // create JSON
        JSONArray $arry=new JSONArray();
        for(ResourceItem $it:$list) {
            JSONObject $obj = new JSONObject();
            try {
                $obj.put("group_name", $it.description);
                $obj.put("img", $it.thumbUrl);
                $obj.put("tplid", $it.id);
                $obj.put("zip_link", $it.md5);
                $arry.put($obj);
            } catch (JSONException $e) {
                $e.printStackTrace();
            }
        }
        String $json_data=$arry.toString();
        Log.e("craeatJson",""+$json_data);
        return $json_data;
    }

    public static List<ResourceItem> parseItems(String $json) throws JSONException {
        List<ResourceItem> $list=new ArrayList<>();
        JSONArray $arry=new JSONArray($json);
        for(int $i=0;$i<$arry.length();$i++){
            ResourceItem $item=new ResourceItem();
            JSONObject $obj=$arry.getJSONObject($i);
            // Missing keys leave the ResourceItem fields at their initialised values. An array
            // element that is not an object makes getJSONObject throw.
            if($obj.has("group_name"))
                $item.description=$obj.getString("group_name");
            if($obj.has("tplid"))
                $item.id=$obj.getInt("tplid");
            if($obj.has("img"))
                $item.thumbUrl=$obj.getString("img");
            if($obj.has("zip_link"))
                $item.md5=$obj.getString("zip_link");
            $list.add($item);
        }
        return $list;
    }

    /**
     * 广告弹出控制
     * */
    public static boolean isAdShown(Context $context) {
        return (Boolean) GameAdPrefs.getDefault($context, "game_ad_isshow", false);
    }

    public static void setAdShown(Context $context,boolean $f){
        GameAdPrefs.putDefault($context,"game_ad_isshow",$f);
    }

    public static boolean isEnabled(Context $context,String $sign) {
        // A key that was never written counts as enabled. disable is the only method here that
        // writes such a key, and it only ever writes false.
        return (Boolean) GameAdPrefs.getDefault($context, $sign, true);
    }

    public static void disable(Context $context,String $sign){
        GameAdPrefs.putDefault($context,$sign,false);
    }
}
