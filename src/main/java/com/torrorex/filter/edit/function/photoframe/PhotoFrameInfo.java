/*
 * Plain data holder for one frame-list entry, including the synthetic More entry that the activity
 * puts first.
 */
package com.torrorex.filter.edit.function.photoframe;

public class PhotoFrameInfo {
    public static final int SOURCE_LOCAL = 1;
    public static final int SOURCE_REMOTE = 2;
    /**
     * TYPE_MORE marks the entry that opens the resource center; real frames use TYPE_USER or
     * TYPE_DEFAULT.
     */
    public static final int TYPE_MORE = 3;
    public static final int TYPE_USER = 1;
    public static final int TYPE_DEFAULT = 0;

    public int frameId;
    public String thumbPath;
    public String iconPath;
    public String localPath;
    public String url;
    public String extraPath;
    public boolean selected = false;
    public boolean locked = false;
    public int type = TYPE_DEFAULT;
    public String md5;
    public long fileSize;
    public int sortOrder;
    public long timestamp;
    /**
     * Two-element pairs that the activity's converter copies into the frame's single collage
     * layer.
     */
    public int[] sizeRatio = new int[2];
    public int[] offsetRatio = new int[2];
    private String label;
    private boolean visible;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }


    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

}
