/*
 * Parsed recommended items; the list starts empty, so callers can check its size without a null
 * check.
 */
package com.torrorex.filter.recommend.request;

import com.torrorex.filter.recommend.RecommendItem;
import com.torrorex.photo.httplibrary.api.ApiResponse;

import java.util.ArrayList;
import java.util.List;

public class RecommendResponse extends ApiResponse {
    public List<RecommendItem> items = new ArrayList<>();
}
