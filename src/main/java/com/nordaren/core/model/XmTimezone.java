/*
 * Holds the zone as a nullable Integer. The no-argument constructor leaves it null, so check it
 * before unboxing.
 */
package com.nordaren.core.model;

/**
 * The camera's time zone, one number.
 */
public class XmTimezone {
    private Integer mZoneType;

    public XmTimezone() {
    }

    public XmTimezone(Integer value) {
        mZoneType = value;
    }

    public Integer getZoneType() {
        return mZoneType;
    }

    public void setZoneType(Integer value) {
        mZoneType = value;
    }
}
