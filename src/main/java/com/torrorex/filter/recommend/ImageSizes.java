/*
 * Holds the ImageSize enum of three size categories: normal, middle and small.
 */
package com.torrorex.filter.recommend;

public class ImageSizes {
    /**
     * 大小类型
     */
    public static enum ImageSize {normal, middle, small}
}
