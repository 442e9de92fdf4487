package com.torrorex.filter.edit.function.collage;

import java.util.ArrayList;

/**
 * The cells of a collage layout, with the layout's width, height and template type.
 * notifyListeners recycles every one of them.
 */
public class CallbackGroup {

    public int width;
    public int height;
    public int type;
    public ArrayList<CollageCell> cells;

    public CallbackGroup(int width, int height, int type) {
        this.width = width;
        this.height = height;
        this.type = type;
        cells = new ArrayList<CollageCell>();
    }

    public void addCell(CollageCell cell) {
        cells.add(cell);
    }

    /**
     * Null entries are skipped, and the list is kept after recycling.
     */
    public void notifyListeners() {
        if (cells != null) {
            for (CollageCell listener : cells) {
                if (listener != null) {
                    listener.recycle();
                }
            }
        }
    }
}
