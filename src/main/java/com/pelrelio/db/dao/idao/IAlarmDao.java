/*
 * Query and removal operations on stored alarms, implemented by AlarmDao.
 */
package com.pelrelio.db.dao.idao;

import com.pelrelio.db.model.DbXmAlarm;

import java.util.List;

/**
 * 报警表：时间段为 [start, end)，单位秒
 */
public interface IAlarmDao {
    /**
     * Returns 0 when the user has no alarm in the window.
     */
    int queryCountByTime(int userId, long start, long end);

    /**
     * 时间段内最新一条报警的时间，没有时为 0
     */
    int queryLatestTime(int userId, long start, long end);

    List<DbXmAlarm> queryAllByUserId(int userId);

    /**
     * AlarmDao returns these newest first.
     */
    List<DbXmAlarm> queryByTime(int userId, long start, long end);

    void removeByRecordId(long recordId);

    void remove(List<DbXmAlarm> alarms);
}
