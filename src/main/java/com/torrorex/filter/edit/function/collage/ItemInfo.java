package com.torrorex.filter.edit.function.collage;

public class ItemInfo {
    public int width;
    public int height;
    public int index;
    public String key;
    public String displayId;
    public int rotation;
    public int flipState = 0;

    public ItemInfo(int index, String key, int width, int height) {
        this.index = index;
        this.key = key;
        this.width = width;
        this.height = height;
        // displayId starts out equal to key. Identity checks such as isSameItem use key.
        displayId = key;
    }
}
