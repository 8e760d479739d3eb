package statistic;

import com.pelrelio.entity.web.LogEventEntity;

/**
 * Sends one statistics event somewhere, e.g. to the big-data server.
 */
public interface EventReporter {
    void report(String eventId, String eventName, LogEventEntity attrs);
}
