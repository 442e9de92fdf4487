package com.torrorex.filter.edit.function.collage;

import java.util.ArrayList;

/**
 * Collects cells under one type, order and layer index. notifyListeners recycles every one of
 * them.
 */
public class CallbackGroup {

    public int typeId;
    public int orderIndex;
    public int layerIndex;
    public ArrayList<CollageCell> listeners;

    public CallbackGroup(int typeId, int orderIndex, int layerIndex) {
        this.typeId = typeId;
        this.orderIndex = orderIndex;
        this.layerIndex = layerIndex;
        listeners = new ArrayList<CollageCell>();
    }

    public void addListener(CollageCell listener) {
        listeners.add(listener);
    }

    /**
     * Null entries are skipped, and the list is kept after recycling.
     */
    public void notifyListeners() {
        if (listeners != null) {
            for (CollageCell listener : listeners) {
                if (listener != null) {
                    listener.recycle();
                }
            }
        }
    }
}
