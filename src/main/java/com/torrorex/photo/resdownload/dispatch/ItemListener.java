package com.torrorex.photo.resdownload.dispatch;

import com.torrorex.photo.resdownload.model.ResourceItem;

/**
 * Receives selection, removal and change events for a single item from SelectionState.
 */
public interface ItemListener {
    void onItemSelected(ResourceItem item);

    void onItemRemoved(ResourceItem item);

    void onItemChanged(ResourceItem item);
}
