/*
 * Turns each begin, append or end call into one logging call. The phase entry comes first, then
 * the given pairs in order; end chooses end_failed or end_suc from its flag. The action is passed
 * on by its name.
 */
package logreport;

import com.xm.logger_lib.LogAction;
import com.xm.logger_lib.a_2;
import com.xm.logger_lib.b_2;
import com.xm.logger_lib.c;

/**
 * 一次操作（如登录）的日志上报：开始、追加、结束，交给日志库
 */
public class LogReporter {
    public static void begin(LogAction action, LogParam... params) {
        report(action, "begin", params);
    }

    public static void append(LogAction action, LogParam... params) {
        report(action, "append", params);
    }

    public static void end(LogAction action, boolean failed, LogParam... params) {
        report(action, failed ? "end_failed" : "end_suc", params);
    }

    private static void report(LogAction action, String phase, LogParam[] params) {
        // One slot longer than params so the phase can go first: two params give three entries.
        b_2[] out = new b_2[params.length + 1];
        out[0] = new b_2("phase", phase);
        for (int i = 0; i < params.length; i++) {
            out[i + 1] = new b_2(params[i].key, params[i].value);
        }
        c.c(a_2.valueOf(action.name()), out);
    }
}
