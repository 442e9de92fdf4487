/*
 * Holds a parsed item list reply: the check string and the items in server order, each null when
 * absent.
 */
package com.torrorex.photo.resdownload.item;

import com.torrorex.photo.httplibrary.api.ApiResponse;
import com.torrorex.photo.resdownload.model.ResourceItem;

import java.util.List;

public class ItemListResult extends ApiResponse {

    // 校验码
    public String checkCode;
    // 资源数据
    public List<ResourceItem> items;

}
