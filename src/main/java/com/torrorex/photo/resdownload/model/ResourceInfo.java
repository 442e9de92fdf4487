/*
 * Data holder for one downloadable resource whose natural order puts higher priority first, so
 * sorting a list of these yields descending priority.
 */
package com.torrorex.photo.resdownload.model;

import android.support.annotation.NonNull;

import com.torrorex.photo.resdownload.ResDownloadConfig.ResourceType;

import java.util.ArrayList;
import java.util.List;

public class ResourceInfo implements Comparable {
    //资源ID
    public int id;
    //资源名称
    public String name;
    //资源类型
    public ResourceType type;
    //下载地址
    public String url;
    //资源优先级
    public int priority;
    //ICON
    public String thumbUrl;
    //版本
    public int version;
    //列表
    public List<ResourceItem> items = new ArrayList<>();

    @Override
    public int compareTo(@NonNull Object o) {
        // The cast means comparing with anything other than a ResourceInfo throws
        // ClassCastException.
        return comparePriority((ResourceInfo) o);
    }

    public int comparePriority(@NonNull ResourceInfo o) {
        // Example: priorities 5 and 2 give -1, so 5 sorts ahead of 2; equal priorities give 0.
        return this.priority > o.priority ? -1 : (this.priority < o.priority ? 1 : 0);
    }
}
