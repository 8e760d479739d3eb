/*
 * Mutable start and end times; nothing checks that start comes before end.
 */
package com.pelrelio.widget.timeline;

/**
 * 时间段（毫秒），start 到 end
 */
public class TimeRange {
	public long start;
	public long end;

	public TimeRange(long start, long end) {
		this.start = start;
		this.end = end;
	}
}
