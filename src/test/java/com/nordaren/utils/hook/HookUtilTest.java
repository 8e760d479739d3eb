/*
 * Checks that an XmInstrumentationProxy installed by HookUtil logs each activity start under
 * HookConstants.TAG and passes it on to the Instrumentation it wraps. One start goes through a
 * real Robolectric activity. Then, with the application shadow checking that activities resolve, a
 * start with no matching activity must throw through the proxy. The original Instrumentation is
 * put back in finally.
 */
package com.nordaren.utils.hook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class HookUtilTest {
    @Test
    public void activityStartsAreLoggedAndForwarded() {
        // The current Instrumentation, which the proxy wraps and which is restored at the end.
        Instrumentation original = ReflectUtil.getACInstrumentation();
        XmInstrumentationProxy proxy = new XmInstrumentationProxy(original);
        // hookAcInstrumentation is expected to return true when it installs the proxy.
        assertTrue(HookUtil.hookAcInstrumentation(proxy));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Intent intent = new Intent("com.pelrelio.TEST");
        try {
            // Activity checks are still off here, so this start is only recorded.
            activity.startActivity(intent);
            // A start the wrapped Instrumentation refuses (its check is set while it is in place) throws to the caller.
            HookUtil.hookAcInstrumentation(original);
            shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
            HookUtil.hookAcInstrumentation(proxy);
            assertThrows(ActivityNotFoundException.class, () -> activity.startActivity(new Intent("com.pelrelio.NONE")));
        } finally {
            HookUtil.hookAcInstrumentation(original);
        }
        // The shadow reads the starts that reached the original Instrumentation.
        assertSame(intent, shadowOf(activity).getNextStartedActivity());
        // Both starts are logged, the refused one included, so two lines carry this prefix.
        assertEquals(2, ShadowLog.getLogsForTag(HookConstants.TAG).stream()
                .filter(l -> l.msg.startsWith("====execStartActivity=== ")).count());
    }
}
