/*
 * Group with an index and size that holds its LayerShape children in insertion order, with
 * duplicates allowed.
 */
package com.torrorex.filter.edit.model;

import java.util.ArrayList;
import java.util.List;

public class LayerGroup {
    public int index;
    public int width;
    public int height;
    public List<LayerShape> children;

    public LayerGroup(int index, int width, int height) {
        this.index = index;
        this.width = width;
        this.height = height;
        this.children = new ArrayList<LayerShape>();
    }

    public void addChild(LayerShape view) {
        children.add(view);
    }
}
