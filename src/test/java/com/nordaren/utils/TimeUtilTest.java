/*
 * Checks TimeUtil's parsing and formatting under a fixed default time zone, and that its NTP time
 * falls back to the local clock when no server resolves.
 */
package com.nordaren.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class TimeUtilTest {
    /**
     * The zone in effect before the test, put back afterwards.
     */
    private TimeZone saved;

    @Before
    public void fixZone() {
        saved = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        // TimeUtil keeps a static formatter; nulling it makes the next call build one under the
        // zone just set instead of reusing one from an earlier test.
        TimeUtil.mSimpleDateFormat = null;
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(saved);
        TimeUtil.mSimpleDateFormat = null;
    }

    @Test
    public void parsesAndFormats() {
        // 2015/08/04 16:26:28 in UTC+8 is 08:26:28 UTC.
        assertEquals(1438676788000L, TimeUtil.parse("2015/08/04 16:26:28").getTime());
        // A string in another pattern yields null rather than an exception.
        assertNull(TimeUtil.parse("04.08.2015"));
        assertEquals("2015/08/04 16:26:28,005", TimeUtil.formatToMs(1438676788005L));
        assertEquals("2015-08-04 16:26:28", TimeUtil.formatToMs1(1438676788005L));
        // Seconds are shown as UTC wall time.
        assertEquals("2015/08/04 08:26:28", TimeUtil.format(1438676788L));
        assertEquals("08/04/2015 08:26:28", TimeUtil.int2String(1438676788));
    }

    /**
     * The 60 s limit bounds the time spent trying every server in turn.
     */
    @Test(timeout = 60000)
    public void ntpTimeFallsBackToLocalClock() {
        // Names under .invalid never resolve, so no time server answers.
        TimeUtil.NTP_GOV = TimeUtil.NTP_POOL = TimeUtil.NTP_POOL_JP = TimeUtil.NTP_CN = "ntp.invalid";
        TimeUtil.NTP_US = TimeUtil.NTP_SG = TimeUtil.NTP_KR = TimeUtil.NTP_DE = "ntp.invalid";
        long before = System.currentTimeMillis();
        // All eight server names are unresolvable, so the result must come from the local clock,
        // bounded by readings taken just before and just after.
        long ntp = TimeUtil.getNtpTime();
        assertTrue(before <= ntp && ntp <= System.currentTimeMillis());
    }
}
