package com.pelrelio.activity.main;

/**
 * On the tab's worker thread: counts the alarms per range, then rebuilds the list on the main
 * thread.
 */
class LoadAlarmsRunnable implements Runnable {
    final V2AlarmFragment fragment;

    LoadAlarmsRunnable(V2AlarmFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.reloadAlarms();
    }
}
