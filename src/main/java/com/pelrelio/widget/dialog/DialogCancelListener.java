/*
 * No-argument callback for PwInfoDialog's cancel button; it runs after the dialog is dismissed.
 */
package com.pelrelio.widget.dialog;

public interface DialogCancelListener {
    void onClick();
}
