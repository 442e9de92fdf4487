/*
 * Appends lines prefixed with an "HH:mm:ss" time to a text file under a "message" folder in the
 * logger path. The file name is built from DateFormatter.format of the current date. Any failure
 * is printed and swallowed, so logging never throws to callers.
 */
package com.torrorex.filter.message.log;

import android.text.TextUtils;

import com.torrorex.common.util.DateFormatter;
import com.torrorex.photo.resdownload.util.ResourcePaths2;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;

public class FileLogger {
    /**
     * Setting this to false makes writeLog return at once without touching the disk.
     */
    public static boolean enabled = true;
    /**
     * Fixed when the class loads, from ResourcePaths2.getLoggerPath().
     */
    private static String logDir = ResourcePaths2.getLoggerPath() + "/message";
    // 获取日志文件路径
    public static String getLogFilePath() {
        String filename = "LOG_" + DateFormatter.format(new Date()) + ".txt";
        File f = new File(logDir);
        boolean hasD = true;
        // If the directory is missing and mkdirs fails, null is returned and writeLog skips
        // writing.
        if (!f.exists()) {
            hasD = f.mkdirs();
        }
        if (hasD) {
            return new File(f + "/" + filename).getAbsolutePath();
        } else {
            return null;
        }
    }

    // 输出日志
    public static void writeLog(String log) {
        if (!enabled) {
            return;
        }
        try {
            String path = getLogFilePath();
            if (!TextUtils.isEmpty(path)) {
                // Opened in append mode; try-with-resources closes the stream even if the write
                // fails.
                try (FileOutputStream fos = new FileOutputStream(path, true)) {
                    fos.write((DateFormatter.format(new Date(), "HH:mm:ss") + "\t" + log + "\n").getBytes());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
