/*
 * Copies files, creating the target folder on the way, and deletes files or whole folder trees,
 * reporting every failure as an IOException.
 */
package com.youdao.hanyu.com.youdao.hanyu.utils.io;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * File copy and delete helpers.
 */
public class FileUtils {

    /** Copies src over dest, making dest's folder if needed. */
    public static void copyFile(File src, File dest) throws IOException {
        if (!src.isFile()) {
            // Also thrown when src is a folder, since isFile is false for it.
            throw new FileNotFoundException(src.getPath());
        }
        File parent = dest.getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            throw new IOException("cannot create " + parent);
        }
        // REPLACE_EXISTING overwrites an existing dest instead of failing.
        Files.copy(src.toPath(), dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    /** Copies src into the folder destDir under its own name. */
    public static void copyFileToDirectory(File src, File destDir) throws IOException {
        copyFile(src, new File(destDir, src.getName()));
    }

    /** Deletes a file, or a folder with all it holds. */
    public static void forceDelete(File file) throws IOException {
        // A missing file throws, so calling this on an already deleted path fails.
        if (!file.exists()) {
            throw new FileNotFoundException(file.getPath());
        }
        // listFiles returns null for a plain file, so only folders recurse; children go first
        // because a folder must be empty to be deleted.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                forceDelete(child);
            }
        }
        if (!file.delete()) {
            throw new IOException("cannot delete " + file);
        }
    }
}
