/*
 * Plain sticker record. StickerAdapter loads path according to source, and ResourceTimeComparator
 * sorts by timestamp.
 */
package com.torrorex.filter.edit.function.sticker;

public class StickerResource {
    public String url;
    public String path;
    public long timestamp;

    public ResourceSource source;
    public int id;

    public enum ResourceSource {
        LOCAL,
        NET,
        DISK,
        MORE;
    }
}
