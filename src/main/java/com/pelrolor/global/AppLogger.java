/*
 * Static logging facade in which every public method forwards, directly or through another public
 * method, to one of two private sinks, logPlain or logWithThrowable, along with an
 * android.util.Log level. logDefault, logMessage and logErrorWithThrowable pass level 0 rather
 * than a Log constant.
 */
package com.pelrolor.global;

import android.util.Log;

/**
 * Logging entry points; output is disabled.
 */
public class AppLogger {

    public static void logVerbose(String tag, String message) {
        logPlain(Log.VERBOSE, tag, message);
    }

    public static void logDefault(String tag, String message) {
        logPlain(0, tag, message);
    }

    private static void logPlain(int logLevel, String tag, String message) {
    }

    public static void logErrorWithThrowable(String tag, String message, Throwable throwable) {
        logWithThrowable(0, tag, message, throwable);
    }

    private static void logWithThrowable(int logLevel, String tag, String message, Throwable throwable) {
    }

    public static void log(String tag, String message) {
        logPlain(Log.DEBUG, tag, message);
    }

    public static void logVERBOSE(String tag, String message) { logVerbose(tag, message); }

    public static void logMessage(String tag, String message) { logDefault(tag, message); }

    public static void logError(String tag, String message) { logPlain(Log.ERROR, tag, message); }

    /**
     * This overload routes through logErrorWithThrowable, so it reaches logWithThrowable with
     * level 0, not Log.ERROR.
     */
    public static void logError(String tag, String message, Throwable throwable) { logErrorWithThrowable(tag, message, throwable); }

    public static void debug(String tag, String message) { log(tag, message); }

    public static void info(String tag, String message) { logPlain(Log.INFO, tag, message); }

    public static void error(String tag, String message) { logError(tag, message); }

    public static void warn(String tag, String message) { logPlain(Log.WARN, tag, message); }
}
