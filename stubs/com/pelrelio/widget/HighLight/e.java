// Stand-in for the guide-overlay library's position helper, which the app calls under the
// obfuscated name com.pelrelio.widget.HighLight.e: gives a view's bounds in an ancestor's
// coordinates.
package com.pelrelio.widget.HighLight;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

public class e {
    public e(Context context) {
    }

    public Rect a(View parent, View child) {
        Rect rect = new Rect();
        child.getDrawingRect(rect);
        ((ViewGroup) parent).offsetDescendantRectToMyCoords(child, rect);
        return rect;
    }
}
