package com.torrorex.photo.resdownload.model;

import java.util.List;

/**
 * One downloadable resource, with its server data and its local download state.
 */
public class ResourceItem {

    //数据来源
    public enum DataSource {
        NET,//网络获取
        SAVE_STATE_DISK,//缓存获取
        SAVE_STATE_ASSET//Asset获取
    }

    /**
     * Together with status below, a freshly built item reads as a network resource that is not
     * downloaded.
     */
    public DataSource source = DataSource.NET;

    //下载状态
    public enum DownloadState {
        NONE,//未下载
        DOWNLOADING,//下载中
        DOWNLOADED//已下载
    }

    //资源ID
    public int id;
    //名称
    public String title;
    //版本
    public int version;
    //缩略图地址
    public String thumbUrl;
    //资源地址
    public String url;
    //资源描述
    public String description;
    //资源包名
    public String packageName;
    //资源大小
    public long fileSize;
    public String md5;
    //下载时间
    public long downloadTime;
    //排序字段
    public int sortIndex;
    //更新时间
    public long updateTime;
    //预览地址
    public List<String> images;

    //本地存储路径
    public String localPath;
    //状态
    public DownloadState status = DownloadState.NONE;
    public int flag;
    //资源分类
    public String category;
    //资源是否需要解锁
    public boolean locked;
    //资源是否被隐藏
    public boolean hidden;

    /**
     * Categories are plain strings, and String equality is case sensitive, so "PIP" and "Pip"
     * differ.
     */
    public static final String CATEGORY_FEATURED = "Featured";//精选
    public static final String CATEGORY_PUZZLE = "Puzzle";//拼图
    public static final String CATEGORY_PIP = "PIP";//画中画
    public static final String CATEGORY_STICKERS = "Stickers";//贴纸
    public static final String CATEGORY_FRAME = "Frame";//边框

    /**
     * Selection is kept apart from status, so selecting an item leaves its download state
     * unchanged.
     */
    public boolean selected;

}
