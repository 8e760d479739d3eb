/*
 * Callback that SelectionHelper calls once per removeEntries, after the adapter is refreshed.
 */
package com.pelrelio.myview.selection;

/**
 * SelectionHelper 删掉选中的行之后的通知
 */
public interface SelectionListener {
    void onItemsRemoved();
}
