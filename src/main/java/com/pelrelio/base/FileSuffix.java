/*
 * File-name endings that gallery code matches; ALL_MEDIA also covers both video lists.
 */
package com.pelrelio.base;

/**
 * 相册文件的后缀：图片、本地录像、云录像
 */
public class FileSuffix {
    public static final String[] LOCAL_VIDEO = {".mp4"};
    public static final String[] CLOUD_VIDEO = {".h264"};
    public static final String[] ALL_MEDIA = {".jpg", ".png", ".mp4", ".h264"};
}
