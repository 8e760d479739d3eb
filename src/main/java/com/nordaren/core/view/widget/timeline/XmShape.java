/*
 * Contract for an element that renders itself onto a supplied Canvas.
 */
package com.nordaren.core.view.widget.timeline;

import android.graphics.Canvas;

public interface XmShape
{
    void onDraw(Canvas canvas);
}
