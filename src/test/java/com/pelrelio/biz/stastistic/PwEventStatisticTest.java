/*
 * Checks that event ids come from one counter shared by reportEvent2 and reportEventToBigData.
 * reportEvent2 reaches both registered reporters, in the order they were registered, while
 * reportEventToBigData reaches only the one registered as BigDataEventReporter.
 */
package com.pelrelio.biz.stastistic;

import static org.junit.Assert.assertEquals;

import com.pelrelio.entity.web.LogEventEntity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import statistic.EventReporter;

@RunWith(RobolectricTestRunner.class)
public class PwEventStatisticTest {
    @Test
    public void reportsToAllOrToBigDataWithIncreasingIds() {
        PwEventStatistic statistic = new PwEventStatistic();
        List<String> got = new ArrayList<>();
        LogEventEntity entity = new LogEventEntity();
        // No reporter is registered yet, but id 1 is still used up, so the next event gets 2.
        assertEquals("1", statistic.reportEventToBigData("none", entity));
        statistic.registerReporter("Umeng", (id, name, attrs) -> got.add("umeng " + id + " " + name));
        EventReporter bigData = (id, name, attrs) -> got.add("big " + id + " " + name);
        statistic.registerReporter("BigDataEventReporter", bigData);

        assertEquals("2", statistic.reportEvent2("login", entity));
        assertEquals("3", statistic.reportEventToBigData("bind", entity));
        assertEquals(List.of("umeng 2 login", "big 2 login", "big 3 bind"), got);
    }
}
