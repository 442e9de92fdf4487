/*
 * Accepts directory entries whose name is non-empty and ends with the lowercase .json suffix,
 * whatever the directory.
 */
package com.torrorex.photo.resdownload.filter;

import android.text.TextUtils;

import java.io.File;
import java.io.FilenameFilter;

/**
 * 过滤JSON文件
 */
public class JsonFileFilter implements FilenameFilter {
    @Override
    public boolean accept(File dir, String name) {
        return !TextUtils.isEmpty(name) && name.endsWith(".json");
    }
}
