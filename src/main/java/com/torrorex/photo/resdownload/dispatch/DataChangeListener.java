/*
 * Callback with no arguments that SelectionState.fireChanged calls on each registered listener.
 */
package com.torrorex.photo.resdownload.dispatch;

public interface DataChangeListener {
    void onChanged();
}
