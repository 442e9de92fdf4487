/*
 * Callback receiving the value of the log entry a user tapped.
 */
package com.torrorex.filter.edit.view.logger;

public interface OnLogSelectListener {

    void onLogSelected(int id);
}
