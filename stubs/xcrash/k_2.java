// Stand-in for the crash-capture library xCrash, which is not available here (no native crash
// handlers): b(...) keeps the parameters it is given and reports success, under the names the
// app calls.
package xcrash;

import android.content.Context;

public class k_2 {
    public static volatile a_2 sParams;

    public static int b(Context context, a_2 params) {
        sParams = params;
        return 0;
    }

    /** The parameters, each setter keeping its value under its own name. */
    public static class a_2 {
        public e a, e, k;
        public int b, f, g, j, l, m;
        public boolean c, h, n;
        public String d, i;

        public a_2 a(e v) { a = v; return this; }
        public a_2 b(int v) { b = v; return this; }
        public a_2 c(boolean v) { c = v; return this; }
        public a_2 d(String v) { d = v; return this; }
        public a_2 e(e v) { e = v; return this; }
        public a_2 f(int v) { f = v; return this; }
        public a_2 g(int v) { g = v; return this; }
        public a_2 h(boolean v) { h = v; return this; }
        public a_2 i(String v) { i = v; return this; }
        public a_2 j(int v) { j = v; return this; }
        public a_2 k(e v) { k = v; return this; }
        public a_2 l(int v) { l = v; return this; }
        public a_2 m(int v) { m = v; return this; }
        public a_2 n(boolean v) { n = v; return this; }
    }
}
