/*
 * Name and value come from the constructor; key stays null and flags stays 0.
 */
package com.torrorex.filter.edit.model;

public class LayerTag {
    public LayerTag(String name, int value) {
        super();
        this.name = name;
        this.value = value;
    }

    public String key;
    public String name;
    public int flags;
    public int value;
}
