/*
 * Sends named events with a LogEventEntity to EventReporter instances registered on the shared
 * INSTANCE. registerReporter stores each reporter twice: under its name in a map and in a list
 * that keeps registration order. reportEvent2 dispatches to the whole list, while
 * reportEventToBigData dispatches only to the reporter named "BigDataEventReporter". Both go
 * through dispatchEvent, which draws a fresh id from the atomic counter and returns it whether or
 * not any reporter received the event.
 */
package com.pelrelio.biz.stastistic;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.puwell.util.log.LogUtil;

import com.pelrelio.entity.web.LogEventEntity;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import statistic.EventReporter;

public class PwEventStatistic {
    public static final PwEventStatistic INSTANCE = new PwEventStatistic();

    /**
     * Starts at 0 and is incremented before use, so the first id is "1". After Integer.MAX_VALUE
     * it wraps to negative values.
     */
    public final AtomicInteger idCounter;
    public final Map<String, EventReporter> reporters;
    /**
     * Lets dispatchEvent iterate a snapshot while another thread registers. Registering a name
     * twice replaces the map entry but appends to this list again, so reportEvent2 calls both
     * reporters.
     */
    public final CopyOnWriteArrayList<EventReporter> reporterList;

    public PwEventStatistic() {
        reporters = new ConcurrentHashMap<>();
        reporterList = new CopyOnWriteArrayList<>();
        idCounter = new AtomicInteger(0);
    }

    public static PwEventStatistic getInstance() {
        return INSTANCE;
    }

    @NonNull
    public final String nextEventId() {
        return String.valueOf(idCounter.incrementAndGet());
    }

    public void registerReporter(@ReporterName @NonNull String name, @NonNull EventReporter reporter) {
        Objects.requireNonNull(name, "name == null");
        Objects.requireNonNull(reporter, "reporter == null");

        reporters.put(name, reporter);
        reporterList.add(reporter);

        LogUtil.i("[PwEventStatistic]registerReporter() name=[" + name + "], reporter=[" + reporter + "]");
    }

    @NonNull
    public String reportEvent2(@NonNull final String eventName,
                               @NonNull final LogEventEntity eventEntity) {
        return dispatchEvent(eventName, eventEntity, reporterList);
    }

    @NonNull
    public final String dispatchEvent(@NonNull final String eventName,
                                      @NonNull final LogEventEntity eventAttrs,
                                      @Nullable final List<EventReporter> eventReporters) {
        Objects.requireNonNull(eventName, "eventName == null");
        Objects.requireNonNull(eventAttrs, "eventAttrs == null");

        // The id is drawn before the null and empty checks, so every call advances the counter
        // even when nothing is reported.
        String eventId = nextEventId();

        if (eventReporters == null) {
            LogUtil.i("[PwEventStatistic]reportEvent() reporter list is null. id=[" + eventId + "], eventName=[" + eventName + "], eventData=[" + eventAttrs + "].");
            return eventId;
        }

        int size = eventReporters.size();
        if (size == 0) {
            LogUtil.i("[PwEventStatistic]reportEvent() reporter list is empty, id=[" + eventId + "], eventName=[" + eventName + "], eventData=[" + eventAttrs + "].");
            return eventId;
        }

        // An exception from one reporter propagates out of this loop, leaving later reporters
        // uncalled and skipping the summary log.
        for (EventReporter reporter : eventReporters) {
            reporter.report(eventId, eventName, eventAttrs);
        }
        LogUtil.i("[PwEventStatistic]reportEvent() id=[" + eventId + "], reporterCount=[" + size + "], eventName=[" + eventName + "], eventData=[" + eventAttrs + "].");
        return eventId;
    }

    @NonNull
    public String reportEventToBigData(@NonNull final String eventName,
                                       @NonNull final LogEventEntity eventAttrs) {
        Objects.requireNonNull(eventName, "eventName == null");
        Objects.requireNonNull(eventAttrs, "eventAttrs == null");

        // A fixed key; if nothing was registered under it, the null list makes dispatchEvent log
        // the null case and return the id only.
        EventReporter reporter = reporters.get("BigDataEventReporter");
        List<EventReporter> eventReporters;
        if (reporter != null) {
            eventReporters = new ArrayList<>();
            eventReporters.add(reporter);
        } else {
            eventReporters = null;
        }

        return dispatchEvent(eventName, eventAttrs, eventReporters);
    }

    /**
     * SOURCE retention drops the annotation at compile time; it only marks the name parameter for
     * tools and places no limit on its values.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ReporterName {
    }
}
