// Stand-in for the crash-capture library xCrash, which is not available here: the callback type
// CrashReporter passes, under the name the app calls it by.
package xcrash;

public interface e {
    void a(String logPath, String emergency);
}
