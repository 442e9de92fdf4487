/*
 * Integer start point and length plus a view class. Cloning is a shallow field copy.
 */
package com.torrorex.filter.edit.model;

public class LayerShape implements Cloneable {
    public int startX;
    public int startY;
    public int length;
    public Class viewClass;

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Delegates to copy, so this never throws; the copy shares the same viewClass reference.
        return this.copy();
    }

    public LayerShape(int startX, int startY, int length, Class viewClass) {
        super();
        this.startX = startX;
        this.startY = startY;
        this.length = length;
        this.viewClass = viewClass;
    }

    public LayerShape copy() {
        LayerShape view = null;
        try {
            // Always succeeds because the class implements Cloneable, so the null fallback is not
            // reached.
            view = (LayerShape) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return view;
    }
}
