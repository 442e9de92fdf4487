/*
 * Orders StickerResource objects newest first by timestamp.
 */
package com.torrorex.filter.edit.function.sticker;

import java.util.Comparator;

public class ResourceTimeComparator implements Comparator {
    @Override
    public int compare(Object o, Object o2) {
        // The casts allow use on raw lists; any other element type throws ClassCastException.
        return this.compareByTime((StickerResource) o, (StickerResource) o2);
    }

    //按照时间降序排序
    public int compareByTime(StickerResource p1, StickerResource p2) {
        //当前时间小于之前的时间,返回正数进行排序
        if (p1.timestamp < p2.timestamp) {
            // An older p1 sorts after p2.
            return 1;
        }
        if (p1.timestamp > p2.timestamp) {
            return -1;
        }
        return 0;
    }

}
