package com.torrorex.photo.resdownload.dispatch;

import com.torrorex.photo.resdownload.model.ResourceItem;

/**
 * Receives download-finished, removal (back to not downloaded) and progress events for a single item
 * from SelectionState.
 */
public interface ItemListener {
    void onItemDownloaded(ResourceItem item);

    void onItemRemoved(ResourceItem item);

    void onItemChanged(ResourceItem item);
}
