/*
 * Plain data for one template item as parsed by AdRequestTemplate; fields stay at their defaults
 * when the JSON lacks them.
 */
package com.torrorex.game.ad.model;

/**
 * 静态资源实体
 */
public class AdItem {

    public enum CacheState {
        NONE,
        CACHING,
        CACHED,
    }

    /**
     * 类型
     */
    public String category;
    /**
     * 价格（金币）
     */
    public int coin;
    /**
     * 图片
     */
    public String image;

    /**
     * Hash of image, used as the local cache file name.
     */
    public String imageFileName;
    /**
     * 模版ID
     */
    public int tplId;
    /**
     * 下载链接
     */
    public String zipLink;

    public CacheState state = CacheState.NONE;


}
