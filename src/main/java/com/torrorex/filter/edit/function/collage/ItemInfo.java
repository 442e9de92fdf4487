package com.torrorex.filter.edit.function.collage;

public class ItemInfo {
    public int width;
    public int height;
    public int index;
    public String itemId;
    public String displayId;
    public int rotation;
    public int flipState = 0;

    public ItemInfo(int index, String itemId, int width, int height) {
        this.index = index;
        this.itemId = itemId;
        this.width = width;
        this.height = height;
        // displayId starts out equal to itemId. Identity checks such as isSameItem use itemId.
        displayId = itemId;
    }
}
