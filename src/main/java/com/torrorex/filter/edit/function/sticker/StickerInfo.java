/*
 * Serializable description of a sticker package with plain getters and setters. Only progress has
 * a rule: it is clamped to 0 to 100 when set.
 */
package com.torrorex.filter.edit.function.sticker;

import java.io.Serializable;

public class StickerInfo implements Serializable {

    /**
     * sticker的名称.
     */
    private String title;
    /**
     * sticker的大小.
     */
    private long size;

    /**
     * Kept within 0 to 100 by setProgress; for example, 150 is stored as 100 and -5 as 0.
     */
    private long progress;

    /**
     * Not read by StickerListAdapter, which fetches thumbnails by author name instead.
     */
    private String thumbnailPath;
    /**
     * sticker的排序序列.
     */
    private int order;
    /**
     * sticker的版本号.
     */
    private int version;
    /**
     * sticker的包名称.
     */
    private String packageName;
    /**
     * sticker的作者名称.
     */
    private String authorName;

    /**
     * Where the sticker comes from. Unlike StickerResource.ResourceSource, this enum also has
     * BACK.
     */
    private StickerSource source;

    public String getTitle() {
        return this.title;
    }

    public void setTitle(final String title) {
        this.title = title;
    }

    public long getSize() {
        return this.size;
    }

    public void setSize(final long size) {
        this.size = size;
    }

    public String getThumbnailPath() {
        return this.thumbnailPath;
    }

    public void setThumbnailPath(final String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    public int getOrder() {
        return this.order;
    }

    public void setOrder(final int order) {
        this.order = order;
    }

    public int getVersion() {
        return this.version;
    }

    public void setVersion(final int version) {
        this.version = version;
    }

    public String getPackageName() {
        return this.packageName;
    }

    public void setPackageName(final String packageName) {
        this.packageName = packageName;
    }

    public String getAuthorName() {
        return this.authorName;
    }

    public void setAuthorName(final String authorName) {
        this.authorName = authorName;
    }

    public StickerSource getSource() {
        return this.source;
    }

    public void setSource(final StickerSource source) {
        this.source = source;
    }

    /**
     * Clamps before storing, so callers may pass raw values without checking. Any long ends up
     * within 0 to 100.
     */
    public void setProgress(long progress) {
        if (progress > 100) {
            progress = 100;
        }
        if (progress < 0) {
            progress = 0;
        }
        this.progress = progress;
    }

    public long getProgress() {
        return progress;
    }

    public enum StickerSource {
        LOCAL,
        NET,
        DISK,
        MORE,
        BACK;
    }

}
