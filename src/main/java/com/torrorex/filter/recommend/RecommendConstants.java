/*
 * Server path fragments and numeric ids for two statistics endpoints, plus a relative cache
 * directory. Both paths end in ".php", but only SOURCE_STATISTICS_PAGE carries the suffix itself.
 */
package com.torrorex.filter.recommend;

public class RecommendConstants {
    public static final String SOURCE_STATISTICS_PAGE = "sourcestatistics.php";
    public static final String SOURCE_STATISTICS_PATH = "api/applock/"+SOURCE_STATISTICS_PAGE;
    public static final int SOURCE_STATISTICS_ID = 10030;

    /**
     * Unlike SOURCE_STATISTICS_PAGE this has no ".php"; the path adds it, giving
     * "api/applock/sourceopenstatistics.php".
     */
    public static final String SOURCE_OPEN_STATISTICS_PAGE = "sourceopenstatistics";
    public static final String SOURCE_OPEN_STATISTICS_PATH = "api/applock/"+SOURCE_OPEN_STATISTICS_PAGE+".php";
    public static final int SOURCE_OPEN_STATISTICS_ID = 10038;

    public static final String CACHE_DIR = ".photocat/cache";
}
