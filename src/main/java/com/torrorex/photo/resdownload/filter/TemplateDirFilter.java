package com.torrorex.photo.resdownload.filter;

import java.io.File;
import java.io.FileFilter;

/**
 * 只保留模板目录，其他文件会被删除
 */
public class TemplateDirFilter implements FileFilter {
    /**
     * Filtering has a side effect: every rejected non-null entry is deleted while the listing is
     * being filtered, except .zip files, which may be downloads still in progress.
     */
    @Override
    public boolean accept(File pathname) {
        if (pathname == null || !(pathname.exists() && pathname.isDirectory() && pathname.getName().contains("template"))) {
            if (pathname != null && !pathname.getName().endsWith(".zip")) {
                pathname.delete();
            }
            return false;
        }
        return true;
    }
}
