package com.torrorex.photo.image.filter;

/**
 * A filter that reports a numeric filter type (FilterItem.getFilterType reads it).
 */
public interface TypedFilter {
    int getFilterType();
}
