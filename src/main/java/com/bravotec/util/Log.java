/*
 * The Level order lets DEBUG pass both the d and w checks, while WARNING passes only w; e always
 * logs, whatever the level.
 */
package com.bravotec.util;

/** The app's log: android.util.Log filtered by a level that PapActivity sets (DEBUG in DEV mode). */
public class Log {

    /**
     * Keep DEBUG first: every check uses compareTo, which follows declaration order.
     */
    public enum Level { DEBUG, WARNING }

    public static Level level = Level.WARNING;

    public static boolean hasDebug() {
        return level == Level.DEBUG;
    }

    public static void d(String tag, String msg) {
        if (level.compareTo(Level.DEBUG) <= 0) android.util.Log.d(tag, msg);
    }

    public static void w(String tag, String msg) {
        if (level.compareTo(Level.WARNING) <= 0) android.util.Log.w(tag, msg);
    }

    public static void w(String tag, String msg, Throwable t) {
        if (level.compareTo(Level.WARNING) <= 0) android.util.Log.w(tag, msg, t);
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, msg);
    }
}
