package com.torrorex.filter.main.model;

/**
 * One entry of the home page's function grid: the type the click switches on, and the resource
 * ids of its name, icon, background and shadow.
 */
public class FilterItem {
    public int type;
    /** String resource id of the name. */
    public int name;
    public int imageRes;
    public int backgroundRes;
    public int shadowRes;

    public FilterItem(int type, int name, int imageRes, int backgroundRes, int shadowRes) {
        this.type = type;
        this.name = name;
        this.imageRes = imageRes;
        this.backgroundRes = backgroundRes;
        this.shadowRes = shadowRes;
    }
}
