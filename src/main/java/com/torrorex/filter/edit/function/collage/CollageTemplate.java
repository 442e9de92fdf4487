/*
 * Holds one collage layout: its id and display fields, file paths, a list of grid cells, and flags
 * for where it came from and whether it can be used. The loader fills these fields from a
 * template's JSON. Equality and hashing use only id, so two instances with the same id count as
 * the same template in lists and sets.
 */
package com.torrorex.filter.edit.function.collage;

import java.util.ArrayList;
import java.util.List;

public class CollageTemplate {
    /**
     * The adapter treats -1 as an entry with no layout yet and shows a download image for it; the
     * loader also uses -1 as a type or count wildcard.
     */
    public static final int TYPE_ANY = -1;
    public static final int TYPE_1 = 1;
    public static final int TYPE_2 = 2;
    public static final int TYPE_3 = 3;
    public static final int STATE_ASSET = 100;
    public static final int STATE_LOCAL = 101;
    public int id;
    public int type = TYPE_1;
    public String name;
    public String description;
    public String bgPath;
    public String thumbPath;
    public String author;
    public long updateTime;
    public long downloadTime;
    public int version;
    /**
     * Starts as a bundled asset. The loader switches templates read from disk to STATE_LOCAL, and
     * only those can be removed through applyTemplate.
     */
    public int state = STATE_ASSET;
    public boolean ready = false;
    public List<LayerInfo> grids = new ArrayList();
    private String extraData;

    public String getExtraData() {
        return extraData;
    }

    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }

    public String fileName;

    public CollageTemplate() {

    }

    public CollageTemplate(int index, String name, String path) {
        this.id = index;
        this.name = name;
        this.bgPath = path;
    }

    public void addGrid(LayerInfo grid) {
        grids.add(grid);
    }

    /**
     * Recycles the bitmap of each grid but keeps the grid list and its entries.
     */
    public void release() {
        if (grids != null && !grids.isEmpty()) {
            for (LayerInfo info : grids) {
                info.recycleBitmap();
            }
        }
    }

    @Override
    public boolean equals(Object o) {
        boolean e = false;
        if (o instanceof CollageTemplate) {
            CollageTemplate t = (CollageTemplate) o;
            e = t.id == id;
        }
        return e;
    }

    @Override
    public int hashCode() {
        return id;
    }
}
