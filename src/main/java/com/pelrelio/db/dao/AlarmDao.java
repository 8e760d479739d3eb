/*
 * Keeps two SQLite tables in one database, both keyed by record_id: alarm rows with an image path,
 * and new_alarm rows for unread alarms. Time filters use RANGE, a half-open window with start <=
 * time < end, and range() builds its arguments. Reads on alarm return the newest first. Removals
 * from alarm and from new_alarm are separate methods, so deleting an alarm leaves its unread row
 * in place. Every database access runs under the instance lock.
 */
package com.pelrelio.db.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelrelio.db.dao.idao.IAlarmDao;
import com.pelrelio.db.dao.idao.INewAlarmDao;
import com.pelrelio.db.model.DbXmAlarm;

import java.util.ArrayList;
import java.util.List;

/**
 * 报警数据库（SQLite）：报警表 alarm 与未读报警表 new_alarm，按 record_id 对应
 */
public class AlarmDao extends SQLiteOpenHelper implements IAlarmDao, INewAlarmDao {
    public static final String TABLE = "alarm";
    public static final String TABLE_NEW = "new_alarm";
    private static final String RANGE = "user_id = ? AND time >= ? AND time < ?";
    /**
     * The application context; DaoProvider compares it by identity to decide whether to reuse this
     * instance.
     */
    public final Context mContext;

    public AlarmDao(Context context) {
        super(context.getApplicationContext(), "pelrelio_alarm.db", null, 1);
        mContext = context.getApplicationContext();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (record_id INTEGER PRIMARY KEY, user_id INTEGER, camera_id INTEGER, time INTEGER, path TEXT)");
        db.execSQL("CREATE TABLE " + TABLE_NEW + " (record_id INTEGER PRIMARY KEY, user_id INTEGER, camera_id INTEGER, time INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    private static String[] range(int userId, long start, long end) {
        // Arguments are bound as strings, and SQLite applies numeric affinity against the INTEGER
        // columns, so they compare as numbers. For example, user 7 with start 100 and end 200
        // gives {"7","100","200"}.
        return new String[]{String.valueOf(userId), String.valueOf(start), String.valueOf(end)};
    }

    @Override
    public synchronized int queryCountByTime(int userId, long start, long end) {
        try (Cursor c = getReadableDatabase().rawQuery("SELECT COUNT(*) FROM " + TABLE + " WHERE " + RANGE,
                range(userId, start, end))) {
            // COUNT(*) always yields one row, so the 0 fallback is only a guard.
            return c.moveToFirst() ? c.getInt(0) : 0;
        }
    }

    @Override
    public synchronized int queryLatestTime(int userId, long start, long end) {
        try (Cursor c = getReadableDatabase().rawQuery("SELECT MAX(time) FROM " + TABLE + " WHERE " + RANGE,
                range(userId, start, end))) {
            // MAX over no rows gives NULL, which the Android SQLite cursor reads as 0, the value
            // that means none.
            return c.moveToFirst() ? c.getInt(0) : 0;
        }
    }

    @Override
    public List<DbXmAlarm> queryAllByUserId(int userId) {
        return query("user_id = ?", new String[]{String.valueOf(userId)});
    }

    @Override
    public List<DbXmAlarm> queryByTime(int userId, long start, long end) {
        return query(RANGE, range(userId, start, end));
    }

    private synchronized List<DbXmAlarm> query(String where, String[] args) {
        ArrayList<DbXmAlarm> list = new ArrayList<>();
        try (Cursor c = getReadableDatabase().query(TABLE, new String[]{"record_id", "user_id", "camera_id", "time", "path"},
                where, args, null, null, "time DESC")) {
            while (c.moveToNext()) {
                // record_id and time are read as long; user_id and camera_id are read as int.
                list.add(new DbXmAlarm(c.getLong(0), c.getInt(1), c.getInt(2), c.getLong(3), c.getString(4)));
            }
        }
        return list;
    }

    @Override
    public synchronized void removeByRecordId(long recordId) {
        getWritableDatabase().delete(TABLE, "record_id = ?", new String[]{String.valueOf(recordId)});
    }

    @Override
    public synchronized void remove(List<DbXmAlarm> alarms) {
        for (DbXmAlarm alarm : alarms) {
            // Each record is its own DELETE under the lock already held, since Java locks are
            // reentrant. Only alarm rows are removed.
            removeByRecordId(alarm.getRecordId());
        }
    }

    @Override
    public synchronized void deleteByRecord(long recordId) {
        // Touches new_alarm only; the alarm row stays.
        getWritableDatabase().delete(TABLE_NEW, "record_id = ?", new String[]{String.valueOf(recordId)});
    }

    @Override
    public synchronized void deleteByTime(int userId, int start, int end) {
        // The int bounds widen to long in range(), then go through the same half-open filter.
        getWritableDatabase().delete(TABLE_NEW, RANGE, range(userId, start, end));
    }
}
