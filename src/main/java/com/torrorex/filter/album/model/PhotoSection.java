/*
 * Wraps either a date header string or a PhotoItem as one entry of a sectioned list, using
 * SectionEntity's two constructors.
 */
package com.torrorex.filter.album.model;

import com.chad.library.adapter.base.entity.SectionEntity;

public class PhotoSection extends SectionEntity<PhotoItem> {

    public PhotoSection(boolean isHeader,  String header) {
        super(isHeader, header);
    }

    public PhotoSection(PhotoItem item) {
        super(item);
    }
}
