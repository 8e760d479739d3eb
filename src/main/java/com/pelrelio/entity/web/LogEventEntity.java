package com.pelrelio.entity.web;

/**
 * The attributes of a statistics event.
 */
public class LogEventEntity {
}
