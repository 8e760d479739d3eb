/*
 * Launches the manifest's launcher activity through AppHost and waits a fixed 3 s while services
 * and the main looper run. It then prints the text of every shown TextView, first in the screen's
 * window and then in each open dialog. The screen and its dialogs are drawn into one PNG, each
 * dialog centred over a dimmed copy of the screen, in the order ShadowDialog lists them.
 */
package com.pelrelio;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

/**
 * The start command (left out of the normal test run): launches the app as the phone's launcher
 * does, lets its background work settle, prints the visible texts and draws the screen to
 * target/screen.png. Run: mvn -B -o test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        Activity activity = AppHost.launch().get();
        // The condition never holds, so settle always runs for the full 3 s, and its false result
        // is ignored.
        AppHost.settle(3000, () -> false);
        View root = activity.getWindow().getDecorView();
        System.out.println("Screen: " + activity.getClass().getName());
        printTexts(root);
        Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(b);
        root.draw(canvas);
        // ShadowDialog's list keeps dismissed dialogs too, so each one is checked with isShowing
        // before it is printed or drawn.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (!dialog.isShowing()) {
                continue;
            }
            System.out.println("Dialog:");
            View d = dialog.getWindow().getDecorView();
            printTexts(d);
            canvas.drawColor(Color.argb(100, 0, 0, 0));
            canvas.save();
            // Centres the dialog on the screen. A 1080-wide screen and a 900-wide dialog give an x
            // offset of (1080 - 900) / 2 = 90 px. The save and restore around this keep the shift
            // from carrying over to the next dialog.
            canvas.translate((root.getWidth() - d.getWidth()) / 2f, (root.getHeight() - d.getHeight()) / 2f);
            d.draw(canvas);
            canvas.restore();
        }
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: target/screen.png " + root.getWidth() + "x" + root.getHeight());
    }

    private static void printTexts(View v) {
        // isShown is false when this view or any ancestor is hidden, so a hidden subtree is
        // skipped whole.
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            // An empty field prints its hint instead, so input boxes still show what they ask for.
            CharSequence s = t.getText().length() > 0 ? t.getText() : t.getHint();
            if (s != null && s.length() > 0) {
                System.out.println("  " + s);
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                printTexts(g.getChildAt(i));
            }
        }
    }
}
