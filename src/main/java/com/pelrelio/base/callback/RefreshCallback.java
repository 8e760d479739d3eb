/*
 * A single-method callback interface between a host screen and its tabs.
 */
package com.pelrelio.base.callback;

/**
 * 宿主界面交给页签的刷新回调；页签处理了刷新时返回 true
 */
public interface RefreshCallback {
    boolean handleRefresh(int refreshType, int oldSize);
}
