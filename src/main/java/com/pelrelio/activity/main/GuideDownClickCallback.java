package com.pelrelio.activity.main;

/**
 * The share guide above a row in the lower half of the list was closed: as for the upper half.
 */
class GuideDownClickCallback extends GuideUpClickCallback {
    GuideDownClickCallback(V2DeviceListFragment fragment) {
        super(fragment);
    }
}
