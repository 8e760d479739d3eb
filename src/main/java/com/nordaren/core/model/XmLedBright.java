package com.nordaren.core.model;

/**
 * The infrared LED: mode 2 carries a brightness (0..100), mode 0 carries the LED mode in led.
 */
public class XmLedBright {
    private int mLed;
    private int mMode;
    private int mLedBrightness;

    public int getLed() {
        return mLed;
    }

    public void setLed(int led) {
        mLed = led;
    }

    public int getMode() {
        return mMode;
    }

    public void setMode(int mode) {
        mMode = mode;
    }

    public int getLedBrightness() {
        return mLedBrightness;
    }

    public void setLedBrightness(int ledBrightness) {
        mLedBrightness = ledBrightness;
    }
}
