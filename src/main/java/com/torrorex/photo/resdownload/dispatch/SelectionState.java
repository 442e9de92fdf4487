/*
 * Process-wide holder for the current mode, the selected, pending and last items, a dirty flag and
 * the item list, plus two listener registries; the instance is created on the first getInstance
 * call. Callers write the state through setters. They broadcast item events or a general change
 * through the fire methods, which call each registered listener in registration order on the
 * calling thread.
 */
package com.torrorex.photo.resdownload.dispatch;

import com.torrorex.photo.resdownload.model.ResourceItem;

import java.util.ArrayList;
import java.util.List;

public class SelectionState {
    private static SelectionState instance = null;

    public int mode;
    private ResourceItem lastItem;

    private ResourceItem selectedItem;
    private ResourceItem pendingItem;
    private boolean dirty;
    private List<ResourceItem> itemList;

    /**
     * Both listener lists start as null and are created by the first add; fire and remove do
     * nothing until then.
     */
    private List<ItemListener> itemListeners;
    private List<DataChangeListener> changeListeners;

    public static SelectionState getInstance() {
        if (instance == null) {
            instance = new SelectionState();
        }
        return instance;
    }

    public boolean isDirty() {
        return dirty;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public void setSelectedItem(ResourceItem item) {
        selectedItem = item;
    }

    public ResourceItem getSelectedItem() {
        return selectedItem;
    }

    public void setPendingItem(ResourceItem item) {
        pendingItem = item;
    }

    public ResourceItem getPendingItem() {
        return pendingItem;
    }

    public List<ResourceItem> getItemList() {
        return itemList;
    }

    public void setItemList(List<ResourceItem> itemList) {
        // Stores the caller's list reference, so later changes to that list show through
        // getItemList.
        this.itemList = itemList;
    }

    public ResourceItem getLastItem() {
        return lastItem;
    }

    public void setLastItem(ResourceItem item) {
        lastItem = item;
    }

    /**
     * Switching mode clears every per-mode item and the dirty flag, but itemList and the listeners
     * survive.
     */
    public void setMode(int mode) {
        this.mode = mode;
        lastItem = null;
        selectedItem = null;
        pendingItem = null;
        dirty = false;
    }

    /**
     * Unlike setMode, keeps lastItem, pendingItem and itemList; only mode goes back to 0, and the
     * selection and dirty flag are cleared.
     */
    public void reset() {
        this.mode = 0;
        selectedItem = null;
        dirty = false;
    }

    public void addItemListener(ItemListener listener) {
        if (itemListeners == null) {
            itemListeners = new ArrayList<>();
        }
        // Duplicates are allowed, so a listener added twice is called twice per event and needs
        // two removals.
        itemListeners.add(listener);
    }

    public void removeItemListener(ItemListener listener) {
        if (itemListeners != null) {
            itemListeners.remove(listener);
        }
    }

    public void fireItemDownloaded(ResourceItem item) {
        if (itemListeners != null) {
            // A listener that adds or removes a listener from inside its callback makes the
            // ArrayList iterator throw ConcurrentModificationException.
            for (ItemListener listener : itemListeners) {
                listener.onItemDownloaded(item);
            }
        }
    }

    public void fireItemRemoved(ResourceItem item) {
        if (itemListeners != null) {
            for (ItemListener listener : itemListeners) {
                listener.onItemRemoved(item);
            }
        }
    }

    public void fireItemChanged(ResourceItem item) {
        if (itemListeners != null) {
            for (ItemListener listener : itemListeners) {
                listener.onItemChanged(item);
            }
        }
    }

    public void addChangeListener(DataChangeListener listener) {
        if (changeListeners == null) {
            changeListeners = new ArrayList<>();
        }
        changeListeners.add(listener);
    }

    public void removeChangeListener(DataChangeListener listener) {
        if (changeListeners != null) {
            changeListeners.remove(listener);
        }
    }

    public void fireChanged() {
        if (changeListeners != null) {
            for (DataChangeListener listener : changeListeners) {
                listener.onChanged();
            }
        }
    }
}
