/*
 * Immutable key and value pair passed to LogReporter.
 */
package logreport;

public class LogParam {
    public final String key;
    public final String value;

    public LogParam(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
