package com.pelrelio.activity.main;

/**
 * Marks a host that hands the back key to its tabs.
 */
public interface OnKeyBackListener {
}
