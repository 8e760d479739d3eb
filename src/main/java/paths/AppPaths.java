/*
 * Returns the absolute path of the crash folder under the app's private files directory, creating
 * the folder first if needed.
 */
package paths;

import android.content.Context;

import java.io.File;

public class AppPaths {
    public static String getCrashLogDir(Context context) {
        File dir = new File(context.getFilesDir(), "crash");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
