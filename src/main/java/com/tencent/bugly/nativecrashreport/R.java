package com.tencent.bugly.nativecrashreport;

public final class R {

    private R() {
    }

    public static final class string {
        public static int app_name = 2131755342;

        private string() {
        }
    }
}
