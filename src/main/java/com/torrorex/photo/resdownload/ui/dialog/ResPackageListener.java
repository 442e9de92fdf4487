/*
 * Receives the package dialog's outcome: confirmed as free or bought, or dismissed without buying.
 */
package com.torrorex.photo.resdownload.ui.dialog;

import com.torrorex.photo.resdownload.model.ResourceItem;

public interface ResPackageListener {

    void onPackageConfirm(ResourceItem resPackage);

    void onPackageDismiss(ResourceItem resPackage);
}
