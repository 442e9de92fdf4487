package com.torrorex.filter.util;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.io.IOException;
import java.util.regex.Pattern;

public class DeviceUtils {
    public static final int DEFAULT_INTERVAL = 250;

    private static final String TAG = "deviceutils";

    private ConnectivityManager connectivityManager;


    private WifiManager wifiManager;

    private Context context;

    /**
     * Looked up on first use and then reused.
     */
    public ConnectivityManager getConnectivityManager() {
        if (connectivityManager == null) {
            connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        }
        return connectivityManager;
    }

    public DeviceUtils(Context context) {
        this.context = context;
    }

    /**
     * available comes from ActivityManager and total from /proc/meminfo. If the file cannot be
     * read, total stays 0 and usedPercent stays 0.
     */
    public static MemoryState getMemoryState(Context context) {
        MemoryState memState = new MemoryState();
        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        am.getMemoryInfo(memInfo);
        memState.setAvailable(memInfo.availMem);

        long total = 0;
        // read total memory from /proc/meminfo
        try {
            // The first line reads "MemTotal: <n> kB", field 1 is the number, and multiplying by
            // 1024 gives bytes. For example, 3882008 kB becomes 3975176192 bytes.
            BufferedReader localBufferedReader = new BufferedReader(new FileReader("/proc/meminfo"), 8192);
            // 这里读取文件第一行: MemTotal: * kB
            String mem = localBufferedReader.readLine().split("\\s+")[1];
            // 转换为byte单位
            total = 1024L * Long.valueOf(mem);
            localBufferedReader.close();
        } catch (IOException localIOException) {
        }

        memState.setTotal(total);
        long used = 0;
        if (total > 0) {
            // Integer division truncates. For example, 1 GB available of 4 GB gives 100 - 25 = 75.
            used = 100 - (int) (memState.getAvailable() * 100L / total);
        }

        memState.setUsedPercent((int) used);
        return memState;
    }

    /**
     * Flips the system auto-rotate setting. Any stored value other than 1 turns it on. Writing
     * needs the WRITE_SETTINGS permission.
     */
    public void toggleAutoRotate() {
        int autoRotate = Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
        Settings.System.putInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, (autoRotate != 1) ? 1 : 0);
    }

    /**
     * Gets the number of cores available in this device, across all processors.
     * Requires: Ability to peruse the filesystem at "/sys/devices/system/cpu"
     *
     * @return The number of cores, or 1 if failed to get result
     */
    public static int getCpuCount() {

        // Private Class to display only CPU devices in the directory listing
        class CpuDirFilter implements FileFilter {
            /**
             * Matches cpu0 through cpu9 only. cpu10 and above, cpufreq and cpuidle are not
             * counted.
             */
            @Override
            public boolean accept(File pathname) {
                // Check if filename is "cpu", followed by a single digit number
                return Pattern.matches("cpu[0-9]", pathname.getName());
            }
        }

        // A directory that cannot be listed throws and yields 1. A directory with no matches
        // yields 0.
        try {
            // Get directory containing CPU info
            File dir = new File("/sys/devices/system/cpu/");
            // Filter to only list the devices we care about
            File[] files = dir.listFiles(new CpuDirFilter());
            // Return the number of cores (virtual CPU devices)
            return files.length;

        } catch (Exception e) {
            // Return 1 if failed to get number of cores
            return 1;
        }

    }

    public static class MemoryState {
        public static long BYTES_PER_MB = 1024 * 1024;
        private long available = 0;
        private long total = 0;
        private int usedPercent = 0;

        /**
         * Has no effect until total is known. With at most 513 MB total, available is capped at
         * 400 MB, and usedPercent is held at 10 or more. For example, 450 MB available of 512 MB
         * is capped to 400, giving 100 - 78 = 22.
         */
        public void accumulate(long memory) {
            if (total > 0) {
                available += memory;
                if (total <= BYTES_PER_MB * 513 && available > 400 * BYTES_PER_MB) {
                    available = 400 * BYTES_PER_MB;
                }
                usedPercent = 100 - (int) (available * 100 / total);
                if (usedPercent < 10) {
                    usedPercent = 10;
                }
            }
        }

        public void onMemoryChanged(long memory) {

        }

        public int getUsedPercent() {
            return usedPercent;
        }

        public void setUsedPercent(int usedPercent) {
            this.usedPercent = usedPercent;
        }

        public long getTotal() {
            return total;
        }

        public void setTotal(long total) {
            this.total = total;
        }

        public long getAvailable() {
            return available;
        }

        /**
         * Can be negative if available has grown past total.
         */
        public long getUsed() {
            return total - available;
        }

        public void setAvailable(long available) {
            this.available = available;
        }

        public void addSample(long memory) {
            accumulate(memory);
        }
    }

}
