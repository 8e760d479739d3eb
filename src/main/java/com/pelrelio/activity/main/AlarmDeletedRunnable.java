package com.pelrelio.activity.main;

/**
 * After the alarm-delete broadcast, on the worker thread: loads the alarms again.
 */
class AlarmDeletedRunnable extends LoadAlarmsRunnable {
    AlarmDeletedRunnable(V2AlarmFragment fragment) {
        super(fragment);
    }
}
