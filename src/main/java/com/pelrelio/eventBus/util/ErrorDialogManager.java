/*
 * Keeps the bridge fragments registered on the EventBus from factory.config only while they are
 * active. Both fragments read the static factory, so it must be assigned before either is created
 * or resumed. Each fragment unregisters in onPause and registers again on a later resume.
 */
package com.pelrelio.eventBus.util;

import android.annotation.TargetApi;
import android.app.Fragment;
import android.os.Build;
import android.os.Bundle;

import com.pelrelio.eventBus.EventBus;

public class ErrorDialogManager {
    public static ErrorDialogFragmentFactory<?> factory;

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static class HoneycombManagerFragment extends Fragment {
        private EventBus eventBus;

        @Override
        public void onResume() {
            super.onResume();
            eventBus = factory.config.getEventBus();
            eventBus.register(this);
        }

        @Override
        public void onPause() {
            eventBus.unregister(this);
            super.onPause();
        }
    }

    public static class SupportManagerFragment extends android.support.v4.app.Fragment {
        private EventBus eventBus;
        /**
         * The support fragment registers in onCreate and sets this flag so the following onResume
         * does not register it a second time.
         */
        private boolean skipNextResume;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            eventBus = factory.config.getEventBus();
            eventBus.register(this);
            skipNextResume = true;
        }

        @Override
        public void onResume() {
            super.onResume();
            if (skipNextResume) {
                skipNextResume = false;
                return;
            }
            eventBus = factory.config.getEventBus();
            eventBus.register(this);
        }

        @Override
        public void onPause() {
            eventBus.unregister(this);
            super.onPause();
        }
    }
}
