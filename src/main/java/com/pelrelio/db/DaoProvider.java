/*
 * Hands out one shared AlarmDao through both of its interfaces, so alarm and unread-alarm calls
 * use the same database helper and its lock.
 */
package com.pelrelio.db;

import android.content.Context;

import com.pelrelio.db.dao.AlarmDao;
import com.pelrelio.db.dao.idao.IAlarmDao;
import com.pelrelio.db.dao.idao.INewAlarmDao;

/**
 * 报警数据库的访问对象：每个应用一个，两张表共用
 */
public class DaoProvider {
    private static AlarmDao sAlarmDao;

    /**
     * Synchronized, so concurrent first calls create only one helper.
     */
    private static synchronized AlarmDao alarmDao(Context context) {
        // Builds a new helper when there is none, or when the caller's application context is not
        // the same object as the stored one (compared by identity).
        if (sAlarmDao == null || sAlarmDao.mContext != context.getApplicationContext()) {
            sAlarmDao = new AlarmDao(context);
        }
        return sAlarmDao;
    }

    public static INewAlarmDao getNewAlarmDao(Context context) {
        return alarmDao(context);
    }

    public static IAlarmDao getAlarmDao(Context context) {
        return alarmDao(context);
    }
}
