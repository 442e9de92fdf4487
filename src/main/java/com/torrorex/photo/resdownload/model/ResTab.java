package com.torrorex.photo.resdownload.model;

/**
 * One tab of the resource centre: id (also its page index), label and icon.
 */
public class ResTab {
    public int id;
    public String name;
    public int iconResId;

    public ResTab(int id, String name, int iconResId) {
        this.id = id;
        this.name = name;
        this.iconResId = iconResId;
    }
}
