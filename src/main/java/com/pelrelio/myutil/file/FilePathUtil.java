/*
 * Builds a per-account folder under the app's external files directory, creates it on disk if it
 * is absent, and returns its absolute path; photo and wifiphoto are the two subfolders used.
 */
package com.pelrelio.myutil.file;

import com.pelrelio.base.PelrelioApplication;

import java.io.File;

/**
 * 每个账号的相册目录（应用的外部文件目录下）：截图与录像，及 Wi-Fi 直连时保存的文件
 */
public class FilePathUtil {
    public static String getPhotoDir(String username) {
        return dir(username, "photo");
    }

    public static String getWifiPhotoDir(String username) {
        return dir(username, "wifiphoto");
    }

    private static String dir(String username, String name) {
        File dir = new File(new File(PelrelioApplication.sInstance.getExternalFilesDir(null), username), name);
        // mkdirs returns false when the folder already exists or cannot be made; the result is
        // ignored, so the path is returned either way.
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
