/*
 * Adapter list entry that is either a header carrying a title, thumbnail and name, or a row
 * wrapping one ResourceItem.
 */
package com.torrorex.photo.resdownload.model;

import com.chad.library.adapter.base.entity.SectionEntity;

public class ResourceSection extends SectionEntity<ResourceItem> {

    public String thumbUrl;
    public String name;

    public ResourceSection(boolean isHeader, String header, String thumbUrl, String name) {
        super(isHeader, header);
        this.thumbUrl = thumbUrl;
        this.name = name;
    }

    /**
     * Item rows leave thumbUrl and name null.
     */
    public ResourceSection(ResourceItem item) {
        super(item);
    }
}
