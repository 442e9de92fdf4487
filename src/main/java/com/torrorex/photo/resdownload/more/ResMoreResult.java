/*
 * Holds a section list reply; resources is null when the reply had no data.
 */
package com.torrorex.photo.resdownload.more;

import com.torrorex.photo.httplibrary.api.ApiResponse;
import com.torrorex.photo.resdownload.model.ResourceItem;

import java.util.List;

public class ResMoreResult extends ApiResponse {

    public String check;

    public List<ResourceItem> resources;
}
