/*
 * Orders stickers by getSize from largest to smallest.
 */
package com.torrorex.filter.edit.function.sticker;

import java.util.Comparator;

public class StickerComparator implements Comparator {
    @Override
    public int compare(Object lhs, Object rhs) {
        return compareSticker((StickerInfo) lhs, (StickerInfo) rhs);
    }

    /**
     * The sign is reversed: sizes 5 and 9 give 1, so the size-9 sticker sorts first, and equal
     * sizes keep their order under Collections.sort.
     */
    public int compareSticker(StickerInfo lhs, StickerInfo rhs) {
        int result = 0;
        if (lhs.getSize() < rhs.getSize()) {
            result = 1;
        } else if (lhs.getSize() > rhs.getSize()) {
            result = -1;
        } else {
            result = 0;
        }
        return result;
    }
}
