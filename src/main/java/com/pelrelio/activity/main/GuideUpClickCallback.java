package com.pelrelio.activity.main;

import com.pelrelio.widget.HighLight.HighLight;

/**
 * The share guide below a row in the upper half of the list was closed: scrolling is free again.
 */
class GuideUpClickCallback implements HighLight.OnClickCallback {
    final V2DeviceListFragment fragment;

    GuideUpClickCallback(V2DeviceListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick() {
        fragment.scrollGuideBlocked = false;
    }
}
