package com.torrorex.photo.resdownload.filter;

import java.io.File;
import java.io.FileFilter;

/**
 * 只保留相框目录；其他文件（如下载中的 frameN.zip）不处理也不删除
 */
public class FrameFileFilter implements FileFilter {
    @Override
    public boolean accept(File pathname) {
        return pathname != null && pathname.isDirectory();
    }
}
