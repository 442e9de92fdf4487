/*
 * Plain data for one recommended entry; RecommendAdapter hides the install icon when installed is
 * true.
 */
package com.torrorex.filter.recommend;

public class RecommendItem {
    public int id;
    public String imageUrl;
    public String name;
    public String subtitle;
    public String content;
    public String linkUrl;
    public boolean installed;
}
