/*
 * No-argument callback for PwInfoDialog's confirm button; it runs after the dialog is dismissed.
 */
package com.pelrelio.widget.dialog;

public interface DialogConfirmListener {
    void onClick();
}
