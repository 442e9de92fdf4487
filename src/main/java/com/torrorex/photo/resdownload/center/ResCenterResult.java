/*
 * Holds the parsed store groups in reply order; the list starts empty and is never null.
 */
package com.torrorex.photo.resdownload.center;

import com.torrorex.photo.httplibrary.api.ApiResponse;
import com.torrorex.photo.resdownload.model.ResourceGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 素材中心数据
 */
public class ResCenterResult extends ApiResponse {

    public List<ResourceGroup> groups = new ArrayList<>();

    /**
     * Scans every group, so with duplicate titles the last match wins; a null title throws.
     */
    public ResourceGroup findGroup(String title) {
        ResourceGroup group = null;
        for (ResourceGroup g : groups) {
            if (title.equals(g.title)) {
                group = g;
            }
        }
        return group;
    }
}
