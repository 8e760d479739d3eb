/*
 * Checks TextHelper's span colouring, its day index file name and its email and phone checks, with
 * Robolectric supplying the context that turns colour resources into colours.
 */
package com.pelrelio.myutil;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TextHelperTest {
    @Test
    public void colorsEachRangeUpToTheLastCharacter() {
        Context context = RuntimeEnvironment.getApplication();
        // Cut points 2 and 4 split the six characters into [0,2), [2,4) and [4,6), each with the
        // colour at the same index; the last range runs to the string's end.
        SpannableString span = TextHelper.applyColorSpans(context, "abcdef", new int[]{2, 4},
                new int[]{android.R.color.black, android.R.color.white, android.R.color.black});
        ForegroundColorSpan[] spans = span.getSpans(0, span.length(), ForegroundColorSpan.class);
        // Flattened into triples of start, end and colour, so a single array comparison checks
        // every span.
        int[] ranges = new int[spans.length * 3];
        for (int i = 0; i < spans.length; i++) {
            ranges[3 * i] = span.getSpanStart(spans[i]);
            ranges[3 * i + 1] = span.getSpanEnd(spans[i]);
            ranges[3 * i + 2] = spans[i].getForegroundColor();
        }
        assertArrayEquals(new int[]{0, 2, Color.BLACK, 2, 4, Color.WHITE, 4, 6, Color.BLACK}, ranges);
    }

    @Test
    public void namesAndValidates() {
        assertEquals("puwell_day_20240102.index", TextHelper.getDayIndexFileName("20240102"));
        assertTrue(TextHelper.isValidEmail("user_1@mail.example.com"));
        // Rejected because the domain has no dot.
        assertFalse(TextHelper.isValidEmail("user@examplecom"));
        assertTrue(TextHelper.isValidPhone("13812345678"));
        // Same length as the accepted number but with a leading 2; the next line shows that a
        // letter is refused as well.
        assertFalse(TextHelper.isValidPhone("23812345678"));
        assertFalse(TextHelper.isValidPhone("1381234567a"));
    }
}
