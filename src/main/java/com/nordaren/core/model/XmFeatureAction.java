package com.nordaren.core.model;

/**
 * Features a camera may or may not support.
 */
public enum XmFeatureAction {
    Feature_perspectGet
}
