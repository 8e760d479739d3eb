/*
 * Keeps a caller-owned map of gallery files, grouped by date, in step with media scanner
 * broadcasts. The constructor registers a receiver on the given activity, and each broadcast with
 * a URI goes to onFileChanged. That method drops any entry with the same path, drops days left
 * empty, then re-adds the file under its modification date if the file still exists, so one path
 * handles both saves and deletes. Observers are notified only when the file is an image or video
 * in the current account's photo folders. stop is the only place that unregisters the receiver.
 */
package com.pelrelio.media;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.nordaren.core.model.XmAccount;
import com.nordaren.core.sys.XmSystem;
import com.nordaren.utils.StringUtil;
import com.pelrelio.base.FileSuffix;
import com.pelrelio.model.MediaFileInfo;
import com.pelrelio.myutil.AlarmTimeUtil;
import com.pelrelio.myutil.file.FilePathUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Observable;

/**
 * 相册文件的变化：应用保存或删除文件后发出的媒体扫描广播（MEDIA_SCANNER_SCAN_FILE），
 * 凡是当前账号相册目录中的文件，就更新按日期分组的文件表并通知观察者
 */
public class MediaMonitor extends Observable {
    private final HashMap<String, ArrayList<MediaFileInfo>> mFilesByDate;
    private final Activity mActivity;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts without a data URI are ignored.
            if (intent.getData() != null && onFileChanged(new File(intent.getData().getPath()))) {
                setChanged();
                notifyObservers();
            }
        }
    };

    public MediaMonitor(HashMap<String, ArrayList<MediaFileInfo>> filesByDate, Activity activity) {
        mFilesByDate = filesByDate;
        mActivity = activity;
        IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        // With the file scheme, only intents carrying a file: URI match, and the path is read from
        // that URI.
        filter.addDataScheme("file");
        // From Android 13 (TIRAMISU) on, a receiver flag is required; RECEIVER_NOT_EXPORTED keeps
        // other apps' broadcasts out.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity.registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            activity.registerReceiver(mReceiver, filter);
        }
    }

    public void stop() {
        mActivity.unregisterReceiver(mReceiver);
    }

    private boolean onFileChanged(File file) {
        XmAccount account = XmSystem.getInstance().xmGetCurAccount();
        String dir = file.getParent();
        // Rejects the file when no account is signed in, when its suffix is not in ALL_MEDIA, or
        // when its folder is neither of the account's two photo folders.
        if (account == null || !StringUtil.checkFileEnd(file.getName(), FileSuffix.ALL_MEDIA)
                || !(dir.equals(FilePathUtil.getPhotoDir(account.getmUsername()))
                || dir.equals(FilePathUtil.getWifiPhotoDir(account.getmUsername())))) {
            return false;
        }
        // Scans every day, not only the file's current date, because an older entry for the path
        // may sit under another key. Emptied days are removed through the iterator, which avoids
        // ConcurrentModificationException.
        for (Iterator<ArrayList<MediaFileInfo>> days = mFilesByDate.values().iterator(); days.hasNext(); ) {
            ArrayList<MediaFileInfo> files = days.next();
            for (Iterator<MediaFileInfo> it = files.iterator(); it.hasNext(); ) {
                if (it.next().getPath().equals(file.getAbsolutePath())) {
                    it.remove();
                }
            }
            if (files.isEmpty()) {
                days.remove();
            }
        }
        // A missing file means a delete, so the removal above is the whole update.
        if (file.exists()) {
            MediaFileInfo info = new MediaFileInfo();
            info.setPath(file.getAbsolutePath());
            info.setName(file.getName());
            info.setLastModified(file.lastModified());
            // The key is the local yyyy-MM-dd date of the modification time, the same format the
            // map is grouped by.
            info.setDateKey(AlarmTimeUtil.formatDate(file.lastModified()));
            ArrayList<MediaFileInfo> day = mFilesByDate.get(info.getDateKey());
            if (day == null) {
                day = new ArrayList<>();
                mFilesByDate.put(info.getDateKey(), day);
            }
            day.add(info);
        }
        // Returns true even if the path was neither listed nor present, so observers can be
        // notified without a visible change.
        return true;
    }
}
