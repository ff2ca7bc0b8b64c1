/*
 * Lists storage roots, reports internal storage space, and formats byte counts for display.
 */
package com.youdao.hanyu.com.youdao.hanyu.utils;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Storage paths and their sizes.
 */
public class SystemFileSizeUtils {

    /** The primary external storage first, then each other readable volume under /storage. */
    public static List<String> getExtSDCardPaths() {
        List<String> paths = new ArrayList<String>();
        String primary = Environment.getExternalStorageDirectory().getPath();
        paths.add(primary);
        // listFiles gives null when /storage cannot be read, leaving the list with the primary
        // path alone.
        File[] volumes = new File("/storage").listFiles();
        if (volumes != null) {
            for (File v : volumes) {
                String name = v.getName();
                // emulated and self are skipped by name, and so is any volume whose path is a
                // prefix of the primary path, so the primary storage is not listed twice.
                if (v.isDirectory() && v.canRead() && !name.equals("emulated") && !name.equals("self")
                        && !primary.startsWith(v.getPath())) {
                    paths.add(v.getPath());
                }
            }
        }
        return paths;
    }

    public static long getAvailableInternalMemorySize() {
        // Both sizes are for the volume holding the data directory.
        return new StatFs(Environment.getDataDirectory().getPath()).getAvailableBytes();
    }

    public static long getTotalInternalMemorySize() {
        return new StatFs(Environment.getDataDirectory().getPath()).getTotalBytes();
    }

    /** Bytes in B, KB, MB or GB (1024 steps); isShort drops the decimals. */
    public static String formatFileSize(long size, boolean isShort) {
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        double value = size;
        int unit = 0;
        // Divides by 1024 until the value is below 1024 or the unit is TB: 1536 gives 1.5 and KB,
        // shown as 1.50KB or, short, 2KB. Negative sizes stay in B.
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        // Locale.US fixes the decimal point as a period.
        return String.format(Locale.US, isShort ? "%.0f%s" : "%.2f%s", value, units[unit]);
    }
}
