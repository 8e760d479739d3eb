package com.pelrelio.activity.main;

/**
 * On resume: reloads the alarms once the list has been shown (the first load is in progress
 * otherwise).
 */
class ResumeRefreshRunnable implements Runnable {
    private final V2AlarmFragment fragment;

    ResumeRefreshRunnable(V2AlarmFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.alarmAdapter != null) {
            fragment.requestReload(true);
        }
    }
}
