/*
 * Maps an integer resource type to the zip path of one item, or to the folder that holds that
 * type, by delegating to ResourcePaths2.
 */
package com.torrorex.photo.resdownload.dispatch;

import com.torrorex.photo.resdownload.model.ResourceItem;
import com.torrorex.photo.resdownload.util.ResourcePaths2;

public class ResourcePathHelper {

    /**
     * Types 2 and 3 share the template path; any type outside 1 to 4 returns null, and item is
     * read only for those four types.
     */
    public static String getPath(ResourceItem item, int type) {
        String path = null;
        switch (type) {
            case 1:
                path = ResourcePaths2.getStickerZipPath(item.id);
                break;
            case 2:
                path = ResourcePaths2.getTemplateZipPath(item.id);
                break;
            case 3:
                path = ResourcePaths2.getTemplateZipPath(item.id);
                break;
            case 4:
                path = ResourcePaths2.getFrameZipPath(item.id);
                break;
        }
        return path;
    }

    /**
     * Uses the same type codes as getPath, so types 2 and 3 give one directory and unknown types
     * give null.
     */
    public static String getDirectory(int type) {
        String path = null;
        switch (type) {
            case 1:
                path = ResourcePaths2.getStickerPackagePath();
                break;
            case 2:
                path = ResourcePaths2.getTemplatePath();
                break;
            case 3:
                path = ResourcePaths2.getTemplatePath();
                break;
            case 4:
                path = ResourcePaths2.getFramePath();
                break;
        }
        return path;
    }

}
