package com.nordaren.utils;

import java.io.File;

/**
 * Checks and prepares folders on the phone's storage.
 */
public class FileUtils {

    /**
     * True if the storage that holds path (or its nearest existing parent) has at least mb MB free.
     */
    public static boolean haveMemory(String path, int mb) {
        File f = new File(path).getAbsoluteFile();
        while (f != null && !f.exists()) {
            f = f.getParentFile();
        }
        return f != null && f.getUsableSpace() >= mb * 1024L * 1024L;
    }

    /**
     * Makes the folder path, or with isFilePath the folder that would hold the file path. True if
     * the folder exists afterwards.
     */
    public static boolean createDir(String path, boolean isFilePath) {
        File dir = isFilePath ? new File(path).getAbsoluteFile().getParentFile() : new File(path);
        return dir != null && (dir.isDirectory() || dir.mkdirs());
    }
}
