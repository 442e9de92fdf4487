/*
 * Orders resource items newest download first by comparing their downloadTime values, for sorting
 * lists of items.
 */
package com.torrorex.photo.resdownload.sort;

import com.torrorex.photo.resdownload.model.ResourceItem;

import java.util.Comparator;

/**
 *  排序方法，先下载的自动排在最后面
 */

public class EntryComparator implements Comparator<Object> {

    /**
     * 比较两个资源的下载时间，先下载的排在最后面。
     */
    @Override
    public int compare(Object obj1, Object obj2) {
        // Any element that is not a ResourceItem makes this cast throw ClassCastException.
        ResourceItem item1 = (ResourceItem) obj1;
        ResourceItem item2 = (ResourceItem) obj2;
        return compareEntries(item1, item2);
    }

    // 比较两个Entry, 按下载时间倒序
    public int compareEntries(ResourceItem entry1, ResourceItem entry2) {
        // Returns only -1, 0 or 1; e.g. times 5 and 9 give 1, so the item downloaded at 9 sorts
        // ahead.
        if (entry1.downloadTime < entry2.downloadTime) {
            return 1;
        } else if (entry1.downloadTime > entry2.downloadTime) {
            return -1;
        }
        return 0;
    }
}
