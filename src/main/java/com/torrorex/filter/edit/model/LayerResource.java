/*
 * Identifies a layer source by id, path and count; the source starts as assets unless changed to
 * disk.
 */
package com.torrorex.filter.edit.model;

public class LayerResource {
    public static enum SourceType {
        TYPE_ASSETS, TYPE_DISK
    }

    public int id;
    public String path;
    public SourceType source = SourceType.TYPE_ASSETS;
    public int count;

    public LayerResource(int id, String path, int count) {
        super();
        this.id = id;
        this.path = path;
        this.count = count;
    }

}
