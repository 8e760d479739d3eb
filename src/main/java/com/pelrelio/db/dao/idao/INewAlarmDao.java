/*
 * Removal operations on unread alarms, implemented by AlarmDao on its new_alarm table.
 */
package com.pelrelio.db.dao.idao;

/**
 * 未读报警表：时间段为 [start, end)，单位秒
 */
public interface INewAlarmDao {
    void deleteByRecord(long recordId);

    void deleteByTime(int userId, int start, int end);
}
