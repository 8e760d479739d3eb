package com.nordaren.utils.hook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class HookUtilTest {
    @Test
    public void activityStartsAreLoggedAndForwarded() {
        Instrumentation original = ReflectUtil.getACInstrumentation();
        XmInstrumentationProxy proxy = new XmInstrumentationProxy(original);
        assertTrue(HookUtil.hookAcInstrumentation(proxy));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Intent intent = new Intent("com.pelrelio.TEST");
        try {
            activity.startActivity(intent);
        } finally {
            HookUtil.hookAcInstrumentation(original);
        }
        // The shadow reads the starts that reached the original Instrumentation.
        assertSame(intent, shadowOf(activity).getNextStartedActivity());
        assertEquals(1, ShadowLog.getLogsForTag(HookConstants.TAG).stream()
                .filter(l -> l.msg.startsWith("====execStartActivity=== ")).count());
    }
}
