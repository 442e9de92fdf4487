/*
 * Reconciles server resource lists with locally downloaded items. Two entries count as the same
 * resource only when their ids are equal and the downloaded entry's description is non-empty and
 * equal to the other's. The clearFlags methods set version to 0 on a match, while
 * copyDownloadState also copies download fields across; the list-based methods skip downloaded
 * entries whose source is SAVE_STATE_ASSET. getBoughtItems reads the JSON array that
 * GameAdStore.saveTempData keeps in CacheManager and filters it by group name.
 */
package com.torrorex.photo.resdownload.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.torrorex.common.util.CacheManager;
import com.torrorex.photo.resdownload.model.ResourceGroup;
import com.torrorex.photo.resdownload.model.ResourceItem;
import com.torrorex.photo.resdownload.model.ResourceSection;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.torrorex.game.ad.data.HashUtils;

public class ResourceListUtils {

    /**
     * 将结果中属于downloaded列表中的值设为0
     *
     * @param downloadedList downloaded列表
     * @param list           结果值列表
     */
    public static void clearFlagsInResult(List<ResourceItem> downloadedList, ResourceGroup list) {
        // downloadedList is iterated without a null check, so it must be non-null whenever list
        // has items or sections. Unlike clearFlagsInList, asset-sourced entries are not excluded
        // here.
        if (null != list.items) {
            for (ResourceItem group : list.items) {
                for (ResourceItem downloaded : downloadedList) {
                    if (downloaded.id == group.id) {
                        if (!TextUtils.isEmpty(downloaded.description)
                                && downloaded.description.equals(group.description)) {
                            group.version = 0;
                            // The break stops at the first match for this item, so later
                            // duplicates in downloadedList change nothing.
                            break;
                        }
                    }
                }
            }
        }

        if (null != list.sections) {
            for (ResourceSection section : list.sections) {
                for (ResourceItem group : downloadedList) {
                    // Sections without a t object are skipped, and only the section's t item is
                    // compared.
                    if (null != section.t && group.id == section.t.id) {
                        if (!TextUtils.isEmpty(group.description)
                                && group.description.equals(section.t.description)) {
                            section.t.version = 0;
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * 将结果中属于downloaded列表中的值设为0
     *
     * @param downloadedList downloaded列表
     * @param list           结果值列表
     */
    public static void clearFlagsInList(List<ResourceItem> downloadedList, List<ResourceItem> list) {
        if (null != list) {
            for (ResourceItem group : list) {
                for (ResourceItem downloaded : downloadedList) {
                    // Assets bundled with the app are left out of the match, so an item whose only
                    // downloaded counterpart is an asset keeps its version.
                    if (downloaded.id == group.id && downloaded.source != ResourceItem.DataSource.SAVE_STATE_ASSET) {
                        if (!TextUtils.isEmpty(downloaded.description)
                                && downloaded.description.equals(group.description)) {
                            group.version = 0;
                            break;
                        }
                    }
                }
            }
        }
    }

    /*
      * 获取已经购买过的item
      * */
    public static List<ResourceItem> getBoughtItems(Context $context,String $group_name){
        List<ResourceItem> $items = new ArrayList<>();
        String $data=CacheManager.getInstance($context).get(HashUtils.hashString("RES_GET_CACHE_ID"));
        if($data!=null) {
            try {
                // If the JSON fails to parse, the exception is printed and the empty list created
                // above is returned. A null cache entry also yields an empty list.
                $items=parseBoughtItems($data,$group_name);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return $items;
    }
    /*
    * 解析json
    * */
    public static List<ResourceItem> parseBoughtItems(String $json,String $group_name) throws JSONException {
        List<ResourceItem> $list=new ArrayList<>();
        Log.e("BUY","获取已购买数据"+$json);
        JSONArray $arry=new JSONArray($json);
        for(int $i=0;$i<$arry.length();$i++){
            JSONObject $obj=$arry.getJSONObject($i);
            ResourceItem $item=new ResourceItem();
            if($obj.has("group_name"))
                $item.description=$obj.getString("group_name");
            if($obj.has("tplid"))
                $item.id=$obj.getInt("tplid");
            if($obj.has("img"))
                $item.thumbUrl=$obj.getString("img");
            if($obj.has("zip_link"))
                $item.md5=$obj.getString("zip_link");
            // The group-name match is exact and case-sensitive; records from other groups are
            // parsed but dropped.
            if($item.description.equals($group_name))
                $list.add($item);
        }
        return $list;
    }


    /*
    * 复制downloaded list
    * */
    public static void copyDownloadState(List<ResourceItem> src, List<ResourceItem> target) {
        if (null != src) {
            // target is iterated directly, so it must be non-null whenever src is non-null.
            for (ResourceItem aTarget : target) {
                for (ResourceItem aSrc : src) {
                    if (aSrc.id == aTarget.id && aSrc.source != ResourceItem.DataSource.SAVE_STATE_ASSET) {
                        if (!TextUtils.isEmpty(aSrc.description)
                                && aSrc.description.equals(aTarget.description)) {
                            // A matched target gets sortIndex 100, DOWNLOADED status, and the
                            // source, category, title and url of its local counterpart. Unmatched
                            // targets are left untouched.
                            aTarget.sortIndex = 100;
                            aTarget.status = ResourceItem.DownloadState.DOWNLOADED;
                            aTarget.source = aSrc.source;
                            aTarget.category = aSrc.category;
                            aTarget.title = aSrc.title;
                            aTarget.version = 0;
                            aTarget.url = aSrc.url;
                            break;
                        }
                    }
                }
            }
        }
    }
}
