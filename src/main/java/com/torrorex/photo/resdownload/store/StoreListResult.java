/*
 * Carries the parsed store group that StoreListRequest returns and caches.
 */
package com.torrorex.photo.resdownload.store;

import com.torrorex.photo.httplibrary.api.ApiResponse;
import com.torrorex.photo.resdownload.model.ResourceGroup;

public class StoreListResult extends ApiResponse {
    public ResourceGroup data = new ResourceGroup();
}
