/*
 * Plain data tree for an effect catalog: a library with title and subtitle holds categories, each
 * category holds nodes, and nodes may nest further nodes. EffectLeaf adds an index, and EffectItem
 * adds grid columns, rows and spacing.
 */
package com.torrorex.filter.edit.model;

import java.util.ArrayList;

public class EffectLibrary {
    public String title;
    public String subtitle;

    public ArrayList<EffectCategory> items = new ArrayList<EffectLibrary.EffectCategory>();

    public EffectLibrary(String title, String subtitle) {
        super();
        this.title = title;
        this.subtitle = subtitle;
    }

    public static class EffectNode {
        public String label;
        public String key;
        public int value;
        /**
         * Null until assigned, unlike EffectCategory.children, which starts as an empty list;
         * callers must check before iterating.
         */
        public ArrayList<EffectNode> children;

        public EffectNode(String label, String key, int value) {
            super();
            this.label = label;
            this.value = value;
            this.key = key;
        }
    }

    public static class EffectLeaf extends EffectNode {
        public int index;

        public EffectLeaf(String label, String key, int value, int index) {
            super(label, key, value);
            this.index = index;
        }
    }

    public static class EffectCategory {
        public String name;
        public String description;

        public ArrayList<EffectNode> children = new ArrayList<EffectLibrary.EffectNode>();

        public EffectCategory(String name, String description) {
            super();
            this.name = name;
            this.description = description;
        }
    }

    public static class EffectItem extends EffectLeaf {
        public int columns;
        public int rows;
        public int spacing;
        public int lineSpacing;

        public EffectItem(String label, String key, int value, int index, int columns, int rows, int spacing) {
            super(label, key, value, index);
            this.columns = columns;
            this.rows = rows;
            this.spacing = spacing;
            // Line spacing always starts equal to spacing; only later assignment makes them
            // differ.
            this.lineSpacing = this.spacing;
        }

        public EffectItem(String label, String key, int columns, int rows, int spacing) {
            // Value and index are both set to -1 to mark them as unset.
            super(label, key, -1, -1);
            this.columns = columns;
            this.rows = rows;
            this.spacing = spacing;
            this.lineSpacing = this.spacing;
        }

        /**
         * This form leaves columns, rows, spacing and lineSpacing at 0.
         */
        public EffectItem(String label, String key, int value) {
            super(label, key, value, -1);
        }
    }

}
