// Stand-in for the guide-overlay library that the app calls under the obfuscated names of
// com.pelrelio.widget.HighLight.HighLight: dims a root view, marks each highlighted view and lays
// its tip layout below it (upper half) or above it (lower half); a touch closes the overlay.
package com.pelrelio.widget.HighLight;

import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class HighLight {
    /** Told once the overlay has been added to the root view. (A class, so that a(View) and
     * a(OnLayoutCallback) stay apart for the generic findViewById.) */
    public abstract static class OnLayoutCallback {
        public abstract void onLayouted();
    }

    /** Told when a touch has closed the overlay. */
    public interface OnClickCallback {
        void onClick();
    }

    private static class Target {
        View view;
        int tipLayout;
        OnClickCallback callback;
    }

    private final Context mContext;
    private final List<Target> mTargets = new ArrayList<>();
    private ViewGroup mRoot;
    private boolean mCloseOnTouch;
    private OnLayoutCallback mLayoutCallback;
    private FrameLayout mOverlay;

    public HighLight(Context context) {
        mContext = context;
    }

    /** Removes the overlay when it shows. */
    public HighLight c() {
        if (mOverlay != null) {
            mRoot.removeView(mOverlay);
            mOverlay = null;
        }
        return this;
    }

    /** Forgets the highlighted views. */
    public HighLight d() {
        mTargets.clear();
        return this;
    }

    /** The view the overlay covers. */
    public HighLight a(View root) {
        mRoot = (ViewGroup) root;
        return this;
    }

    /** Whether a touch anywhere on the overlay closes it (else only a touch on a tip). */
    public HighLight a(boolean closeOnTouch) {
        mCloseOnTouch = closeOnTouch;
        return this;
    }

    public HighLight a(OnLayoutCallback callback) {
        mLayoutCallback = callback;
        return this;
    }

    public HighLight a(View view, int tipLayout, OnClickCallback callback) {
        Target target = new Target();
        target.view = view;
        target.tipLayout = tipLayout;
        target.callback = callback;
        mTargets.add(target);
        return this;
    }

    /** Shows the overlay. */
    public void b() {
        c();
        mOverlay = new FrameLayout(mContext);
        mOverlay.setBackgroundColor(0xB3000000);
        e calc = new e(mContext);
        for (Target target : mTargets) {
            Rect rect = calc.a(mRoot, target.view);
            View mark = new View(mContext);
            mark.setBackgroundColor(0x66FFFFFF);
            FrameLayout.LayoutParams markParams = new FrameLayout.LayoutParams(rect.width(), rect.height());
            markParams.leftMargin = rect.left;
            markParams.topMargin = rect.top;
            mOverlay.addView(mark, markParams);
            View tip = LayoutInflater.from(mContext).inflate(target.tipLayout, mOverlay, false);
            FrameLayout.LayoutParams tipParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            if (rect.centerY() < mRoot.getHeight() / 2) {
                tipParams.gravity = Gravity.TOP | Gravity.END;
                tipParams.topMargin = rect.bottom;
            } else {
                tipParams.gravity = Gravity.BOTTOM | Gravity.END;
                tipParams.bottomMargin = mRoot.getHeight() - rect.top;
            }
            mOverlay.addView(tip, tipParams);
            tip.setOnClickListener(new Closer());
        }
        if (mCloseOnTouch) {
            mOverlay.setOnClickListener(new Closer());
        }
        mRoot.addView(mOverlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        if (mLayoutCallback != null) {
            mLayoutCallback.onLayouted();
        }
    }

    private class Closer implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            c();
            for (Target target : mTargets) {
                if (target.callback != null) {
                    target.callback.onClick();
                }
            }
        }
    }
}
