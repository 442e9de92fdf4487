/*
 * Endpoints for the recommended-downloads list, one per content language.
 */
package com.torrorex.filter.recommend;

public class RecommendUrls {
    // 中文内容
    public static final String ZH_DOWNLOADS_URL = "http://zh.server.example/api/moments/getdownloads.php";
    // 英文内容
    public static final String EN_DOWNLOADS_URL = "http://en.server.example/api/moments/getdownloads.php";
}
