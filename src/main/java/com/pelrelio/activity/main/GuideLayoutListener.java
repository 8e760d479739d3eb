package com.pelrelio.activity.main;

import com.pelrelio.widget.HighLight.HighLight;

/**
 * The share guide is on screen: it counts as shown for good ("sp_key_device_guide"), and scrolling
 * asks for no guide until it is closed.
 */
class GuideLayoutListener extends HighLight.OnLayoutCallback {
    private final V2DeviceListFragment fragment;

    GuideLayoutListener(V2DeviceListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onLayouted() {
        V2DeviceListFragment.guideShown = true;
        fragment.scrollGuideBlocked = true;
        fragment.mActivity.saveBooleanInSharedPreferences("sp_key_device_guide", true);
    }
}
