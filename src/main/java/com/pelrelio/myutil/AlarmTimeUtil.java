/*
 * Builds the eight day buckets used to group alarms and gallery files, and formats times for
 * display. Bucket bounds are in seconds, while the formatters take milliseconds. Day boundaries
 * come from local midnight, found by a yyyy-MM-dd round trip.
 */
package com.pelrelio.myutil;

import android.content.Context;

import com.nordaren.utils.TimeUtil;
import com.pelrelio.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 报警与相册的时间：八个时间段（今天、昨天、前 2 到 6 天各一天、更早）及日期格式
 */
public class AlarmTimeUtil {
    public static final int RANGE_COUNT = 8;
    /**
     * One day in seconds: 86400.
     */
    private static final long DAY = 24 * 60 * 60;

    /**
     * [0][i] 为第 i 段的开始，[1][i] 为其结束（不含），单位秒；第 0 段最新，第 7 段从 0 起
     */
    public static long[][] getTimeRanges() throws ParseException {
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        // Formatting now as a date and parsing it back gives local midnight in milliseconds;
        // dividing by 1000 gives seconds.
        long today = day.parse(day.format(new Date())).getTime() / 1000;
        long[][] ranges = new long[2][RANGE_COUNT];
        for (int i = 0; i < RANGE_COUNT; i++) {
            // With today's midnight at T, bucket 0 is [T, T+86400), bucket 1 is [T-86400, T), and
            // bucket 2 is [T-172800, T-86400).
            ranges[0][i] = today - i * DAY;
            ranges[1][i] = ranges[0][i] + DAY;
        }
        // Bucket 7 keeps its end at T-518400 (six days back), so it now covers everything before
        // bucket 6.
        ranges[0][RANGE_COUNT - 1] = 0;
        return ranges;
    }

    public static String[] getRangeTitles(Context context) {
        String[] titles = new String[RANGE_COUNT];
        long now = System.currentTimeMillis();
        // Indices 2 to 6 get dates, while 0, 1 and 7 get text labels; for example, i = 2 gives the
        // date two days before now.
        for (int i = 2; i < RANGE_COUNT - 1; i++) {
            // DAY * 1000 converts seconds to milliseconds, and the arithmetic stays in long.
            titles[i] = formatDate(now - i * DAY * 1000);
        }
        titles[0] = context.getString(R.string.today);
        titles[1] = context.getString(R.string.yesterday);
        titles[RANGE_COUNT - 1] = context.getString(R.string.earlier);
        return titles;
    }

    public static String formatTime(long ms) {
        return new SimpleDateFormat("HH:mm:ss", Locale.US).format(new Date(ms));
    }

    public static String formatDateTime(long ms) {
        return TimeUtil.formatToMs1(ms);
    }

    public static String formatDate(long ms) {
        // A new formatter is created per call, so no SimpleDateFormat instance is shared, since
        // that class is not thread-safe.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(ms));
    }
}
