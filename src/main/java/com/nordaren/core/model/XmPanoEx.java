/*
 * Can be set through the setters or all at once in the constructor. The correction bytes are
 * stored as given, not copied, so later changes to the caller's array show up in this object.
 */
package com.nordaren.core.model;

/**
 * Panorama lens parameters of one sensor and lens pair, with its correction data.
 */
public class XmPanoEx {
    /**
     * A long, unlike the sensor and lens names, which are strings.
     */
    private long mPanoTypeEx;
    private String mSensor;
    private String mLens;
    private byte[] mCorrectData;

    public XmPanoEx() {
    }

    public XmPanoEx(long panoTypeEx, String sensor, String lens, byte[] correctData) {
        mPanoTypeEx = panoTypeEx;
        mSensor = sensor;
        mLens = lens;
        mCorrectData = correctData;
    }

    public void setmPanoTypeEx(long panoTypeEx) {
        mPanoTypeEx = panoTypeEx;
    }

    public void setmSensor(String sensor) {
        mSensor = sensor;
    }

    public void setmLens(String lens) {
        mLens = lens;
    }

    public void setmCorrectData(byte[] correctData) {
        mCorrectData = correctData;
    }
}
