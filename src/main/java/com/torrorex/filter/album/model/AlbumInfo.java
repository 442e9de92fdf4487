/*
 * Plain data for one album: bucket id, display name, cover image path and photo count.
 */
package com.torrorex.filter.album.model;

public class AlbumInfo {
    public long bucketId;
    public String name;
    public String cover;
    public int count;
}
