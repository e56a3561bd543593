package mun.common.manager;

import android.util.Log;

/**
 * The app's logging helper: each call writes one line to android.util.Log under the given tag.
 */
public class LogManager {

    public static void log(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void trace(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
    }

    public static void logEvent(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }
}
