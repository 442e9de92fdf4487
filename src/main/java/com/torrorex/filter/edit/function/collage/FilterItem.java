/*
 * Holds one filter choice: an id, a display name and a GPUImage filter, plus either a description
 * or an int type depending on which constructor is used. getFilterType reads the type from the
 * filter object itself, not from these fields.
 */
package com.torrorex.filter.edit.function.collage;

import com.torrorex.photo.image.filter.TypedFilter;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

public class FilterItem {
    public int id;
    public String name;
    public String description;
    public int type;
    public GPUImageFilter filter;

    public FilterItem(int id, String name, String desc, GPUImageFilter filter) {
        this.id = id;
        this.name = name;
        this.description = desc;
        this.filter = filter;
    }

    public FilterItem(int id, String name, int type, GPUImageFilter filter) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.filter = filter;
    }

    /**
     * Returns -1 for a null filter or for one that is not a TypedFilter. It never reads the type
     * field set by the constructor.
     */
    public int getFilterType() {
        if (null == this.filter || !(this.filter instanceof TypedFilter)) return -1;
        return ((TypedFilter) this.filter).getFilterType();
    }
}
